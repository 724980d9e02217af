#!/bin/bash
# Unpacks the support library AARs onto the class path and runs Debian's aapt over the app's
# resources and theirs: it writes R for the app and for the libraries' packages, and the resource
# package that Robolectric loads (target/littledoctor.ap_).
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview \
    -M src/main/AndroidManifest.xml -S src/main/res \
    -S target/aar/appcompat-v7/res -S target/aar/support-compat/res -S target/aar/recyclerview-v7/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/littledoctor.ap_
rm -f target/generated-sources/r/com/valtaren/littledoctor/Manifest.java  # the app keeps its own Manifest class
