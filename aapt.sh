#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AAR dependencies, puts their classes in
# target/classes, and links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ (read by Robolectric) and R.java files.
set -e
cd target/aar
res=() pkgs=()
for aar in *.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d ../classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res+=(-S "target/aar/$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
