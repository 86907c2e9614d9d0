#!/usr/bin/env bash
# Makes R (the app's and each library's that reads its own R) and the resource APK with Debian's aapt,
# and tells Robolectric where the resources are (com/android/tools/test_config.properties).
# Usage: aapt.sh REPO_DIR AAR_DIR TARGET_DIR
set -euo pipefail
repo=$1; aars=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
args=(-S "$repo/src/main/res")
pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
  fi
done
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$framework" -M "$repo/src/main/AndroidManifest.xml" \
  "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/resources.ap_"
# core's classes still read the android:lStar index that was dropped for aapt; point it at lStar.
core="$gen/androidx/core/R.java"
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$core"
conf="$target/test-classes/com/android/tools"
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<PROPS
android_merged_manifest=$repo/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alverel.ipxdroid
PROPS
