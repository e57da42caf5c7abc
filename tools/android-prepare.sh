#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR dependency into
# target/classes and runs Debian's aapt once over the app's and the AARs' resources, which makes
# every R class (target/generated-sources/r) and the resource package Robolectric loads
# (target/app.ap_, named in src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT=target
mkdir -p "$OUT/classes" "$OUT/aar-x" "$OUT/generated-sources/r"

res_args=()
packages=(com.pelrivo.library com.pelrivo.data.library com.pelrivo.tools.library com.pelrivo.android.library)
for aar in "$OUT"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$OUT/aar-x/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes"
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK" \
    -J "$OUT/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$OUT/app.ap_"
