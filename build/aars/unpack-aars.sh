#!/usr/bin/env bash
# Unpacks each AAR under target/aar-files into target/unpacked/<its repository path>, puts the classes of
# the app's AARs into target/classes (Robolectric's androidx ones into target/robolectric-classes), and lists the
# res/ folders and R packages that aapt needs (target/aapt-res.txt, target/aapt-packages.txt).
set -e
cd "$(dirname "$0")/target"
rm -rf unpacked; : > aapt-res.txt; : > aapt-packages.txt; mkdir -p classes robolectric-classes
for f in $(cd aar-files && find . -name '*.aar' | sort); do
  d=unpacked/${f%.aar}; mkdir -p "$d"; unzip -qo "aar-files/$f" -d "$d"
  case $f in ./androidx/*) out=robolectric-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
  done
  [ $out = classes ] || continue
  if [ -d "$d/res" ]; then echo "-S $PWD/$d/res" >> aapt-res.txt; fi
  if [ -s "$d/R.txt" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> aapt-packages.txt; fi
done
