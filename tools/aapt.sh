#!/bin/bash
# Android build steps that Maven has no plugin for: puts the classes of the AARs that Maven copied
# to target/aar on the class path (target/classes), and has Debian's aapt make R.java for the app
# and for every AAR with resources, and the resources package that Robolectric loads.
set -e
base=$1
target=$2
aars=$target/aar
gen=$target/generated-sources/r
work=$target/aar-unpacked
mkdir -p "$gen" "$target/classes" "$work"
# unzip answers 11 when a jar has no META-INF to leave out.
classes() { unzip -qo "$1" -d "$target/classes" -x 'META-INF/*' > /dev/null 2>&1 || [ $? = 11 ]; }
res=()
packages=()
for aar in "$aars"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || classes "$jar"
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_"
# Robolectric reads this to load the app's resources and manifest.
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.app.djx.gxqc
CONFIG
