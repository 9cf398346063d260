#!/usr/bin/env bash
# Build step (Maven generate-sources): puts each AAR's classes on the class path
# and links the app's resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar-x"

unpack() { # $1 aar, $2 classes folder
    local d="$T/aar-x/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        unzip -qo "$1" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
        done
    fi
    echo "$d"
}

res=() pkgs=()
for a in "$T"/aar/*.aar; do
    d=$(unpack "$a" "$T/classes")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # androidx resources repeat the support library's attributes in a form aapt refuses
    case "$(basename "$a")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
for a in "$T"/aar-test/*.aar; do
    [ -f "$a" ] && unpack "$a" "$T/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# the app keeps its own Manifest class with its permission names, so aapt's copy is dropped
rm -f "$T/generated-sources/r/com/welbelix/gaian/welbelix/Manifest.java"
