#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class paths and links the app's resources with aapt.
# Usage: unpack-aars.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

# unzip exits 1 on a mere warning (an empty jar): only more is a failure
quiet_unzip() { unzip -qo "$@" || [ $? -le 1 ]; }

res_args=()
packages=()
unpack() { # $1 folder of AARs, $2 classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        quiet_unzip "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && quiet_unzip "$jar" -d "$2"
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 expects <item type="id"> where newer values files write <id>
            grep -rl '<id name=' "$dir/res" 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
    rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}

unpack "$target/aar-files/main" "$target/classes"
unpack "$target/aar-files/test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    -A "$base/src/main/assets" -S "$base/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"}

mkdir -p "$target/test-classes/com/android/tools" "$target/tmp"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" \
    > "$target/test-classes/com/android/tools/test_config.properties"
