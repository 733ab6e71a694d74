#!/usr/bin/env bash
# Run by Maven before the compilers: unpacks the AARs that Maven copied into target/aar and
# target/aar-test (their classes go to the class paths), has Debian's aapt write R for the app and
# the libraries and pack the resources and assets, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/classes
    if [[ $aar == $T/aar-test/* ]]; then
        [[ -f $T/aar/$name.aar ]] && continue
        out=$T/test-classes
    fi
    dir=$T/aar-unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d $out
    done
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    [[ -s $dir/R.txt ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -J $T/generated-sources/r \
    -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valsadex.valsadex_camera
EOF
