#!/usr/bin/env bash
# io.tormera.sdk: the package's files are copied to target/generated-sources/tormera, a source root of
# the Kotlin and Java compiles (the Kotlin plugin takes no excludes), all but those that
# build/tormera-left-out.txt names (paths under src/main/java/io/tormera); the originals stay. The copies
# lie without the io/tormera folders, so the compiler's exclude of io/tormera/** skips only the originals.
set -euo pipefail
out=$1/generated-sources/tormera
rm -rf "$out"
mkdir -p "$out"
cp -r src/main/java/io/tormera/. "$out/"
grep -v '^\s*\(#\|$\)' build/tormera-left-out.txt | while read -r f; do
  rm "$out/$f"
done
