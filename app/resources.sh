#!/usr/bin/env bash
# Makes R (for the app package and every package whose R the code names) with Debian's aapt,
# the resource apk Robolectric reads, and com/android/tools/test_config.properties.
set -euo pipefail
root=$1; target=$2
libs=$root/libs/target
out=$target/generated-sources/r
rm -rf "$out" && mkdir -p "$out" "$target/robolectric/com/android/tools"
res_args=(-S "$root/src/main/res")
pkgs=""
while read -r pkg name; do
  pkgs="$pkgs:$pkg"
  case "$name" in *-28.0.0) continue;; esac   # the support library's res clash with androidx's; its R comes from the same names
  [ -d "$libs/aar-res/$name" ] && res_args+=(-S "$libs/aar-res/$name")
done < "$libs/aar-packages.txt"
for p in android.support.v7.appcompat android.support.design com.google.android.gms com.facebook androidx.media \
    com.mukesh com.selvotro.cropper co.lorretia.core co.lorretia.note ablack13.blackhole_core ablack13.bulletor.android \
    com.taldevo.backup com.lorretia.presentation com.norneno.nimbussdk; do
  pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$root/src/main/assets" \
  -J "$out" --extra-packages "${pkgs#:}" \
  -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.bvblogic.nimbusnote
PROPS
