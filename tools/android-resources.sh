#!/usr/bin/env bash
# Android's build steps that Maven lacks: unpack the AARs that the pom copied to target/aars
# (main) and target/aars-test (test scope), put their classes where javac and surefire see them,
# make aapt1 accept their resources, and link the app's resources with Debian's aapt into R
# classes and a resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() {  # unpack each AAR of folder $1 and its classes into folder $2
    for f in "$1"/*.aar; do
        d="$T/aar/$(basename "$f" .aar)"
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    return 0
}
unpack "$T/aars" "$T/classes"
unpack "$T/aars-test" "$T/test-classes"

# aapt1 reads neither the aapt2-era forms nor the Android 12 folders of some libraries.
res_args=(-S src/main/res)
packages=()
for d in "$T"/aar/*; do
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v31
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    package=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    case "$package" in
        androidx.cardview|com.google.android.play.core.client) ;;  # their R is kept in src/main/java
        *) [ -s "$d/R.txt" ] && packages+=("$package") ;;
    esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dravevia.nosmoking
PROPS
