#!/usr/bin/env bash
# Android build steps that Maven has no plugin for.
#   unpack (run in aars/): each AAR's classes into target/classes, its res, R.txt and manifest
#          into target/aar/<name>.
#   aapt   (run in app/):  R classes for the app and each library that reads its own R, and the
#          resource apk that Robolectric loads.
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() {
    mkdir -p target/classes target/aar
    for aar in target/aar-files/*.aar; do
        local dir="target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qq -o "$aar" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
        if [ -f "$dir/classes.jar" ]; then
            unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d target/classes 2>/dev/null
        fi
    done
}

aapt_package() {
    local res_args=() packages=()
    rm -rf target/aar-res target/generated-sources/r && mkdir -p target/aar-res target/generated-sources/r
    for dir in ../aars/target/aar/*; do
        local name; name=$(basename "$dir")
        if [ -d "$dir/res" ]; then
            cp -r "$dir/res" "target/aar-res/$name"
            # aapt 1 knows neither the <id/> shorthand nor android:lStar (API 31).
            find "target/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' \
                -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
            res_args+=(-S "target/aar-res/$name")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
    aapt package -f -m --auto-add-overlay --non-constant-id \
        -M ../src/main/AndroidManifest.xml -I "$FRAMEWORK" \
        -S ../src/main/res "${res_args[@]}" -A ../src/main/assets \
        -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -F target/resources.apk
}

case "$1" in
    unpack) unpack ;;
    aapt) aapt_package ;;
esac
