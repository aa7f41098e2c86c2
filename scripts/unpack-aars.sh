#!/usr/bin/env bash
# Makes the Android libraries (AARs) usable by javac, aapt and Robolectric.
#   main: unzips each AAR that Maven copied to target/aars, puts its classes into target/classes
#         and compiles the app's resources with theirs into R classes and target/iac.ap_.
#   test: puts the classes of the test AARs (target/test-aars) into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [ "$1" = test ]; then
    mkdir -p $T/test-classes
    for aar in $T/test-aars/*.aar; do
        d=$T/test-aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        unzip -qo "$d/classes.jar" -d $T/test-classes
    done
    exit 0
fi
mkdir -p $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/iac.ap_
