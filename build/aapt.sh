#!/bin/sh
# Usage: sh build/aapt.sh <target dir>, from the project folder, after maven-dependency-plugin
# copied the AARs into <target>/aars. Unzips each AAR next to itself, puts its classes.jar
# (and libs/*.jar) into <target>/classes, compiles the app's and every AAR's resources with aapt
# into <target>/resources.ap_ and R.java files (app package plus each AAR package whose R.txt
# is not empty), and writes Robolectric's com/android/tools/test_config.properties.
set -e
TARGET=$(cd "$1" && pwd); PROJECT=$(pwd)
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/r"
extract() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }
RES=""; PKGS=""; [ -d src/main/res ] && RES="-S src/main/res"
for a in $(find "$TARGET/aars" -name '*.aar' | sort); do
  d=${a%.aar}
  [ "$d" -nt "$a" ] || { rm -rf "$d"; extract "$a" "$d"; touch "$d"; }
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$TARGET/classes"; done
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -s "$d/R.txt" ] && PKGS="$PKGS $(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" \
  --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$PROJECT/src/main/AndroidManifest.xml
android_custom_package=com.quamero.fontstore
EOF
