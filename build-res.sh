# Puts the AARs' classes on the class path and makes every R class with Debian's aapt.
set -e
T=target
rm -rf $T/aar $T/r
mkdir -p $T/aar $T/r $T/classes
for a in "$@"; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    # for aapt v1, which reads neither <id name=...> nor android:lStar (API 31)
    [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g; s/name="android:lStar"/name="android_lStar" format="float"/g' "$d/res/values/values.xml"
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/res.apk --extra-packages "${PKGS#:}"
javac -nowarn --release 8 -d $T/classes $(find $T/r -name '*.java')
