#!/bin/sh
# Build step (generate-sources): unpacks every AAR that Maven copied to <target>/aar, puts its classes
# into <target>/classes, then runs one aapt call that makes R for the app and for each AAR package
# with resources, and the resource APK that Robolectric reads (<target>/resources.ap_).
set -e
target="$1"
framework="$2"
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"
resdirs=""
packages=""
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt wants <item type="id"> where some AARs write <id>.
        find "$dir/res" -name '*.xml' -path '*values*' 2>/dev/null | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs="$resdirs -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview.R is part of the sources, with its own ids (pinned in res/values/public.xml).
        if [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ]; then
            packages="$packages${packages:+:}$pkg"
        fi
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $resdirs \
    -A "$base/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${packages:+--extra-packages "$packages"}
# com.cn.melnorix.Manifest is part of the sources too.
rm -f "$target/generated-sources/r/com/cn/melnorix/Manifest.java"
