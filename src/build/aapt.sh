#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (the app's libraries' classes into
# target/classes, where they would be bundled; androidx.test's stay for the test class path), then
# makes R.java and the
# resource package target/resources.ap_ from src/main/res and each AAR's res, and writes
# Robolectric's test_config.properties that points at them.
set -euo pipefail
cd "$(dirname "$0")/../.."
target="$PWD/target"
args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in */androidx.test.*) ;; *) mkdir -p "$target/classes" && unzip -qo "$dir/classes.jar" -d "$target/classes" ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
config="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=vvv.locationtracker
PROPS
