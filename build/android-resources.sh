#!/usr/bin/env bash
# Build step called by Maven (exec-maven-plugin, generate-sources) in place of the Android Gradle plugin:
# - unpacks each AndroidX AAR listed in target/aars.txt; its classes.jar and libs/*.jar go into
#   target/classes, so kotlinc, javac and surefire see them;
# - links the app's res/ and every AAR's res/ with Debian's aapt v1 into R.java files (one per
#   package) and target/app.ap_, the resource apk with the assets that Robolectric loads;
# - writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail

target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
work="$target/aars"
rdir="$target/generated-sources/r"

rm -rf "$work" "$rdir" "$target/app.ap_"
mkdir -p "$work" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
IFS=":" read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
    name="$(basename "$aar" .aar)"
    dir="$work/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 wants ids declared as items
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# androidx.core uses android:lStar (API 31), which the API 29 framework apk lacks: a tiny extra
# framework package declares it under its real id.
lstar="$target/lstar"
mkdir -p "$lstar/res/values"
cat > "$lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" -I "$lstar/lstar.apk" \
    --extra-packages "$extra" \
    -J "$rdir" -F "$target/app.ap_" 2>&1 | grep -v -E 'entry count inconsistent|beyond type entryCount' || true
[ -f "$target/app.ap_" ] && [ -f "$rdir/com/example/R.java" ]

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.example
EOF
