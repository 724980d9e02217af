#!/bin/bash
# Unpacks the support library AARs onto the class path and runs Debian's aapt over the app's
# resources and theirs: it writes R for the app and for the libraries' packages, and the resource
# package that Robolectric loads (<build dir>/littledoctor.ap_).
set -e
cd "$(dirname "$0")/.."
out=${1:-target}
mkdir -p "$out/classes" "$out/generated-sources/r"
for aar in "$out"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview \
    -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res \
    -S "$out/aar/appcompat-v7/res" -S "$out/aar/support-compat/res" -S "$out/aar/recyclerview-v7/res" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/littledoctor.ap_"
rm -f "$out/generated-sources/r/com/valtaren/littledoctor/Manifest.java"  # the app keeps its own Manifest class
