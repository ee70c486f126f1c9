#!/bin/bash
# Makes the app's resources with Debian's aapt2: R classes into $1/generated-sources/r and the resource package
# $1/resources.ap_, from src/main (manifest, res, assets) and the res/ of each AAR that deps/ unpacked into $2
# (overlays in turn, the app's own last, so that it wins).
# R classes that the first commit holds stay the R of their package (res/values/public.xml keeps their ids).
# Then writes Robolectric's test_config.properties and builds the stand-in native library (stubs/native).
set -e
t=$1; aar=$2; here=$(cd "$(dirname "$0")/.." && pwd); main=$here/src/main
# Packages of the project whose R aapt makes (they have no R.java of their own)
own="jp.valnerio com.jalreza.develop.adstirwebviewsdk org.devio.rn.splashscreen"
rm -rf "$t/flat"; mkdir -p "$t/flat"
res=(); i=0
for d in "$aar"/*/res "$t"/npm/*/android/src/main/res "$main/res"; do
  [ -d "$d" ] || continue
  i=$((i+1)); aapt2 compile --dir "$d" -o "$t/flat/$i.zip"; res+=(-R "$t/flat/$i.zip")
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
pkgs=$( (cat "$aar/packages.txt"; echo $own | tr ' ' '\n') | paste -sd: -)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
# this aapt2 doesn't know <queries> (API 30): its manifest check only warns of it
aapt2 link --auto-add-overlay --non-final-ids --warn-manifest-validation --manifest "$main/AndroidManifest.xml" \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk --java "$t/generated-sources/r" \
  -o "$t/resources.ap_" --extra-packages "$pkgs"
(cd "$here/src/main/java" && find . -name R.java) | while read -r r; do rm -f "$t/generated-sources/r/$r"; done
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=jp.co.calralio.milemobile
PROPS
mkdir -p "$t/native"
for c in "$here"/stubs/native/*.c; do
  [ -f "$c" ] && gcc -shared -fPIC -o "$t/native/lib$(basename "$c" .c).so" "$c"
done
exit 0
