#!/usr/bin/env bash
# The resource step: unpacks the AARs that Maven copied to target/aars, compiles src/main/res with their res
# (Debian's aapt 1, API 29 framework) into target/resources.ap_, writes the library R classes, checks that
# the first commit's R.java holds aapt's ids, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-classes $T/generated-sources/aapt $T/test-config $T/lstar
mkdir -p $T/aar $T/aar-classes $T/generated-sources/aapt $T/test-config/com/android/tools $T/lstar/res/values

res_args=(); packages=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt 1 does not know two aapt2-era forms: <id name=".."/> and format= on android: attrs in styleables
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$d/res")
    fi
done

# android:lStar (API 31), declared by androidx.core's res, at its real id for the API-29 aapt
cat > $T/lstar/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/lstar/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FW -F $T/lstar/lstar.apk

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FW -I $T/lstar/lstar.apk -J $T/generated-sources/aapt --extra-packages "$extra" \
    -F $T/resources.ap_ 2> >(grep -v "entry count inconsistent\|beyond type entryCount" >&2)

# the first commit's R.java is the app's R: every id that aapt gave must be the one it holds
ids() { awk '/static final class/ { t = $5 } /public static final int [a-zA-Z_0-9]+ = 0x/ { sub(";", "", $7); print t "." $5, $7 }' "$1" | sort; }
gen=$T/generated-sources/aapt/mykj/muchun/com/R.java
diff=$(join <(ids src/main/java/mykj/muchun/com/R.java) <(ids $gen) | awk '$1 !~ /^(anim|attr|styleable)\./ && $2 != $3')
rm "$gen"
if [ -n "$diff" ]; then echo "R.java differs from aapt's ids (name, R.java, aapt):"; echo "$diff"; exit 1; fi

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=mykj.muchun.com
PROPS
