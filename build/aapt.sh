#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied into target/, puts their classes on the class path
# and links their res/ with the app's res/ in one aapt (v1) run: R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aars $T/test-aars build -newer $T/resources.ap_ 2>/dev/null)" ]; then
    exit 0
fi
rm -rf $T/aar $T/generated-sources/r $T/ids-res
mkdir -p $T/aar $T/generated-sources/r $T/ids-res/values $T/classes $T/test-classes

unpack() { # aar file, folder its classes go to
    local d=$T/aar/$(basename "$1" .aar)
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    return 0
}
for a in $T/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
res_args=() packages=()
for a in $T/aars/*.aar; do
    unpack "$a" $T/classes
    d=$T/aar/$(basename "$a" .aar)
    [ -d "$d/res" ] || continue
    # aapt v1 knows the framework of API 29: newer folders and newer syntax are taken out or rewritten.
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# Ids referenced before they are declared (@id/...) are declared once in an extra folder.
{
    echo '<resources>'
    grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res $T/aar/*/res 2>/dev/null | sort -u | sed -E 's#@id/(.*)#  <item type="id" name="\1"/>#'
    echo '</resources>'
} > $T/ids-res/values/ids.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -S $T/ids-res \
    -I $FW -J $T/generated-sources/r -F $T/resources.ap_
# R.java carries megabytes of comments: stripped, javac is twice as fast.
find $T/generated-sources/r -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\/ *$/d' -e '/^ *\/\//d' {} +
