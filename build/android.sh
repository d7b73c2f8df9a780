#!/bin/bash
# Build step for Maven (no Android Gradle plugin here): explodes the AARs that the dependency
# plugin copied, puts their classes on the class path, and makes R and the resource apk with
# Debian's aapt (API 29 framework).
set -e
T=target
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    mkdir -p $out
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aars-x/$scope/$(basename "$aar" .aar)
        [ -d "$d" ] && continue
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        # AAR resources are written for aapt2; two rewrites make aapt 10 accept them.
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's/<id name=("[^"]*")\/>/<item type="id" name=\1\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        fi
    done
done

res=(-S src/main/res)
pkgs=()
for d in $T/aars-x/main/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
