#!/usr/bin/env bash
# Puts the classes of every AAR on the class path (target/classes) and makes the R classes and the
# resource APK with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/classes/com/android/tools"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 wants <item type="id"> where AARs write <id>.
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" "${extra[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
