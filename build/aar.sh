#!/usr/bin/env bash
# Android libraries (AARs) under Maven: Maven copies them into target/aar/{main,test}; this unpacks
# their classes into target/classes (test ones into target/test-classes), compiles the app's resources
# (src/main/AndroidManifest.xml, src/main/res) with the libraries' res/ through Debian's aapt into
# target/resources.ap_ (read by Robolectric, see src/test/resources/com/android/tools), and writes the
# R classes of the libraries' packages to target/generated-sources/aapt. Packages whose R.java ships in
# src/main/java keep theirs; their ids are pinned by src/main/res/values/public.xml.
set -euo pipefail
target=$1 framework=$2
work=$target/aar-unpacked gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work/main" "$work/test" "$gen" "$target/classes" "$target/test-classes"
res_args=() packages=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    # The test copy also holds the main AARs: unpack those once (a second unzip undoes the fix below).
    [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -e "src/main/java/${package//.//}/R.java" ] || packages+=("$package")
    if [ -d "$dir/res" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> tag.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done

# androidx.core needs android:attr/lStar, which the API 29 framework-res.apk lacks: a tiny framework
# package declares it at its value in Android 15, given before the real one.
lstar=$work/lstar
mkdir -p "$lstar/res/values"
echo '<manifest package="android"/>' > "$lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$lstar/res/values/attrs.xml"
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$framework" -F "$lstar/lstar.apk"

app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  "${app_res[@]}" "${res_args[@]}" -I "$lstar/lstar.apk" -I "$framework" -J "$gen" "${extra[@]}" \
  -F "$target/resources.ap_"
# Keep the R.java files that ship in the tree.
(cd "$gen" && find . -name R.java) | while read -r r; do
  if [ -e "src/main/java/$r" ]; then rm "$gen/$r"; fi
done
exit 0
