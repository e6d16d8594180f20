#!/bin/bash
# android-prep.sh BASEDIR BUILDDIR
# 1. unzips each BUILDDIR/aar-files/*.aar into BUILDDIR/aars/<name>/
# 2. merges every AAR's classes.jar and libs/*.jar into BUILDDIR/aar-classes (javac/surefire class path)
# 3. compiles src/main/res + every AAR's res/ with Debian's aapt: R.java for the app package and each
#    AAR package (--extra-packages) into BUILDDIR/generated-sources/r, binary resources into BUILDDIR/resources.ap_
set -euo pipefail
shopt -s extglob nullglob
B=$1; T=$2
AARS=$T/aars; CLS=$T/aar-classes; GEN=$T/generated-sources/r
mkdir -p "$AARS" "$CLS" "$GEN"
for f in "$T"/aar-files/*.aar; do
  d=$AARS/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d"; (cd "$d" && jar xf "$f")
  # aapt2-only syntax that Debian's aapt (v1) rejects: <id name=".."/> and a format on android: attrs
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
done
if [ ! -f "$CLS/.done" ]; then
  # old support-v4 (for Glide 3) first, so androidx's copies of android.support.v4.{media,os,app.INotification..} win

  for j in "$AARS"/support-v4-*/classes.jar "$AARS"/support-v4-*/libs/*.jar \
           "$AARS"/!(support-v4-*)/classes.jar "$AARS"/!(support-v4-*)/libs/*.jar; do
    [ -f "$j" ] && (cd "$CLS" && jar xf "$j")
  done
  rm -rf "$CLS/META-INF"; touch "$CLS/.done"
fi
S=(-S "$B/src/main/res")
# the app's assets (fonts read by Typeface.createFromAsset) go into the resources too
[ -d "$B/src/main/assets" ] && S+=(-A "$B/src/main/assets")
# the launcher's files use an R of their own package
PKGS=(com.midatia.calribex.player.launcher)
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
exec aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -J "$GEN" -F "$T/resources.ap_"
