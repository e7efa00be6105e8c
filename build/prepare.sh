#!/usr/bin/env bash
# Unpacks the support-library AARs, makes R (the app's and each AAR's) with aapt, and writes
# the file by which Robolectric finds the manifest and resources. Run by pom.xml (generate-sources).
set -euo pipefail
target=$1
framework=$2
aar=$target/aar
res_args=()
packages=()
for f in "$aar"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case "$d" in
      *androidx.test*monitor*) unzip -q -o "$d/classes.jar" -d "$target/test-classes" ;;
      *) unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*' ;;
    esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
{
  echo "android_merged_manifest=src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=clouds.inc.jp.bpvdiary"
  if [ -d src/main/assets ]; then echo "android_merged_assets=src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
