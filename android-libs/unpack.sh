#!/usr/bin/env bash
# Unzips each copied AAR into TARGET/aar/NAME, and its classes.jar and libs/*.jar into TARGET/classes.
set -euo pipefail
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  touch "$dir/.done"
done
# Debian's aapt (aapt1, framework API 29) does not know android:lStar (API 31), the <id> tag, or a format
# on a framework attribute: drop, spell out and strip them in the unpacked copies.
sed -i '/android:lStar/d' "$target"/aar/core-1.9.0/res/values/values.xml
find "$target/aar" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
