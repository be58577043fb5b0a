#!/usr/bin/env bash
# Unpacks the library AARs, puts their classes on the class path, and has aapt make R and the resource APK.
# Arguments: the build directory, the aapt command, the framework-res.apk to link against.
set -euo pipefail
target=$1; aapt=$2; framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    [ -f "$dir/.unpacked" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 fix-ups: <id name=".."/>, format on android: attrs in styleables, "@id/ in non-values XML.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.unpacked"
done

# The first commit holds R for these two packages itself.
own="androidx.cardview androidx.lifecycle.viewmodel.savedstate"
res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [[ " $own " != *" $pkg "* ]] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
"$aapt" package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" -A "$base/src/main/assets" "${res[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$extra" \
    2>&1 | grep -v 'Invalid ID 0x00000000' || true
[ -f "$target/generated-sources/r/com/pridalor/nm/R.java" ] || { echo "aapt made no R" >&2; exit 1; }

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.pridalor.nm
android_merged_assets=$base/src/main/assets
PROPS
