#!/bin/bash
# Unpacks the AARs into target/classes, makes R and the resource apk with aapt, and builds the
# C stand-ins in stubs/native into target/native. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
java_home="$1"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    2> >(grep -v "libpng warning" >&2)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
for c in stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/lib$(basename "$c" .c).so" "$c"
done
