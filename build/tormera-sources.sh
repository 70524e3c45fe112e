#!/usr/bin/env bash
# io.tormera.sdk comes into the build file by file: the files named in build/tormera-sources.txt
# (paths under src/main/java/io/tormera) are copied to target/generated-sources/tormera, a source root
# of the Kotlin and Java compiles; the originals stay where they are. Goes away once the whole package
# compiles.
set -euo pipefail
out=$1/generated-sources/tormera
rm -rf "$out"
grep -v '^\s*\(#\|$\)' build/tormera-sources.txt | while read -r f; do
  mkdir -p "$out/$(dirname "$f")"
  cp "src/main/java/io/tormera/$f" "$out/$f"
done
