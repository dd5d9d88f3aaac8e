#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and links the app's resources with theirs
# (Debian's aapt against framework-res.apk), making R and the .ap_ that Robolectric reads.
set -euo pipefail
base=$1 out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
res=() pkgs=()
for aar in "$out"/aar/*.aar "$out"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}; rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  case $aar in */aar-test/*) cls=$out/test-classes ;; *) cls=$out/classes ;; esac
  mkdir -p "$cls"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$cls"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")")
done
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" \
  > "$out/test-classes/com/android/tools/test_config.properties"
