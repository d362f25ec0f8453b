#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources are compiled with the app's by aapt v1 into R classes and target/resources.ap_.
# Usage: sh aapt.sh <R package>
set -e
pkg="$1"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r"
res=""; pkgs="co.omise.android"
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar-x/$name"
  mkdir -p "$d"
  (cd "$d" && jar xf "../../../$aar")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "../../$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    for f in "$d"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i 's/<id name=/<item type="id" name=/g' "$f"
    done
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package "$pkg" \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
