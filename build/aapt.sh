#!/bin/sh
# Unpacks the AARs that Maven copied into $1/aars, puts their classes on the class path
# (main ones into target/classes, test-only ones into target/test-aar-classes) and runs
# Debian's aapt once to make R for the app and every library package, and the resource
# table (target/app.ap_) that Robolectric reads.
set -e
target="$1"
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/aarclasses"
mkdir -p "$target/aar" "$target/aarclasses" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
res_args=""
packages=""
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/aarclasses"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/aarclasses"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
  fi
done
cp -R "$target/aarclasses/." "$target/classes/"
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] && continue
  dir="$target/aar/test-$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-aar-classes"
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res_args \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$packages"
