#!/bin/sh
# Unpacks each AAR in target/aar: its classes (and libs/*.jar) into target/classes, its res/ into
# aapt's resource list. Then aapt merges this module's resources with the libraries' (this
# module's first, so they win), writes R for the app, the SDK and each library, and packs the
# compiled resources into target/resources.ap_, which Robolectric reads.
set -e
mkdir -p target/classes target/generated-sources/r
res=""
packages="de.obvero.sdk"
for aar in target/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../$(basename "$aar")")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      (cd target/classes && jar xf "../../$jar")
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$packages"
