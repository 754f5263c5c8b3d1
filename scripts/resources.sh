#!/usr/bin/env bash
# Run by Maven at generate-sources. Puts the classes of the AAR libraries (copied to target/aars)
# on the class path, and links the app's and the libraries' resources with Debian's aapt2 into
# target/resources.ap_, keeping the ids of the committed R.java files and generating the R
# classes of the libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res $T/generated-sources/r
mkdir -p $T/aar $T/res $T/classes $T/generated-sources/r

libs=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
        libs+=(-R $T/res/$name.zip)
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case $package in
        androidx.recyclerview|androidx.cardview) ;;   # their R.java files are committed
        *) [ -s "$dir/R.txt" ] && packages+=("$package") ;;
    esac
done
rm -rf $T/classes/META-INF

# framework-res.apk is API 29 and lacks android:attr/lStar (API 31), which androidx.core uses:
# a tiny package "android" defines it under its real public id.
mkdir -p $T/res/lstar/values
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > $T/res/lstar/values/lstar.xml
echo '<manifest package="android"/>' > $T/res/lstar.xml
aapt2 compile --dir $T/res/lstar -o $T/res/lstar.zip
aapt2 link -o $T/res/lstar.apk --manifest $T/res/lstar.xml $T/res/lstar.zip

# The ids of the committed R.java files (hexadecimal in the app's, decimal in the libraries').
find src/main/java -name R.java | xargs awk '
    /class [a-z]+/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1) }
    type != "styleable" && /static final int[ \t]/ {
        sub(/;.*/, ""); name = $(NF - 2); id = $NF
        if (id !~ /^0x/) id = sprintf("0x%08x", id)
        print "com.fenvetix.edgevolume:" type "/" name " = " id
    }' > $T/res/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/res/app.zip
extra=$(IFS=:; echo "${packages[*]:1}")
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK -I $T/res/lstar.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R $T/res/app.zip \
    -A src/main/assets --stable-ids $T/res/stable-ids.txt --emit-ids $T/res/ids.txt \
    --java $T/generated-sources/r --custom-package "${packages[0]}" --extra-packages "$extra"

# Every resource that the app defines must have kept its committed id.
changed=$(awk 'NR == FNR { id[$1] = $3; next } ($1 in id) && id[$1] != $3' \
    $T/res/ids.txt $T/res/stable-ids.txt)
if [ -n "$changed" ]; then
    echo "resource ids differ from the committed R.java: $changed" >&2
    exit 1
fi
