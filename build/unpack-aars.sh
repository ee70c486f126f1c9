#!/bin/bash
# Unpacks the AARs that deps/ copied to $1/aars: each one's classes.jar and libs/*.jar into $1/classes (the deps jar),
# its res/ into $1/aar/<name>/res for aapt, and its manifest package into $1/aar/packages.txt.
set -e
t=$1
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes"
: > "$t/aar/packages.txt"
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/$n"
  mkdir -p "$d"
  unzip -qqo "$f" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" || [ $? = 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' 'module-info.class' -d "$t/classes" || [ $? = 11 ]; }
    # Kotlin's top-level functions (e.g. androidx.work.workDataOf) resolve only through META-INF/*.kotlin_module
    [ -f "$j" ] && { unzip -qqo "$j" 'META-INF/*.kotlin_module' -d "$t/classes" || [ $? = 11 ]; }
  done
  rm -rf "$d"/classes.jar "$d"/libs
  [ -d "$d/res" ] || rmdir "$d" 2>/dev/null || true
  { unzip -p "$f" AndroidManifest.xml | tr '\n' ' ' | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p'; echo; } >> "$t/aar/packages.txt"
done
sed -i '/^$/d' "$t/aar/packages.txt"
sort -u -o "$t/aar/packages.txt" "$t/aar/packages.txt"
