#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs into target/aars.
# Unpacks each AAR, puts its classes into target/classes (Maven puts no AAR on a class path) and runs
# aapt once over the app's resources and the AARs' ones: R.java for the app and the library packages
# that read their own R, and target/resources.ap_ that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

libraries=()
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ]; then libraries+=(-S "$dir/res"); fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.recyclerview:androidx.transition:com.google.android.gms.common:com.google.android.material

root="$(pwd)/$target"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$root/resources.ap_
android_custom_package=com.briridor.mobileapp
EOF
