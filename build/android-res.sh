#!/usr/bin/env bash
# Prepares AndroidX AARs and runs Debian's aapt (v1) for a Maven build.
# usage: android-res.sh <basedir> <target-dir> [app-extra-packages, colon-separated]
#   expects: <target>/aar-files/*.aar       (compile+runtime AARs, copied by maven-dependency-plugin)
#            <target>/aar-test-files/*.aar  (test-only AARs, e.g. androidx.test:monitor pulled by Robolectric)
#   makes:   <target>/aars/<name>/          unpacked AARs (res patched for aapt v1)
#            <target>/classes/              classes.jar + libs/*.jar of every main AAR, unzipped
#            <target>/test-classes/         classes.jar of every test-only AAR, unzipped
#            <target>/generated-sources/r/  R.java for the app package and every AAR package with an R.txt
#            <target>/resources.ap_         compiled resources (binary manifest + resources.arsc + res/)
#            <target>/R.txt                 text symbols
set -euo pipefail
BASE="$1"; T="$2"; APP_EXTRA="${3:-}"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

AARS="$T/aars"; rm -rf "$AARS"; mkdir -p "$AARS" "$T/classes" "$T/test-classes"

# 1. unpack each AAR into its own dir; put its classes on the main classpath (target/classes)
for f in "$T"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
done
rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"
# test-only AARs (e.g. androidx.test:monitor, which Robolectric needs at run time): classes only, into
# target/test-classes. copy-dependencies' excludeScope does not drop the main AARs, so skip those here.
for f in "$T"/aar-test-files/*.aar; do
  [ -e "$f" ] || continue
  [ -e "$T/aar-files/$(basename "$f")" ] && continue
  tmp="$T/aar-test-unpacked/$(basename "$f" .aar)"; rm -rf "$tmp"; mkdir -p "$tmp"; unzip -q -o "$f" -d "$tmp"
  for j in "$tmp/classes.jar" "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/test-classes"; fi
  done
done
rm -f "$T/test-classes/module-info.class" "$T/test-classes/META-INF/MANIFEST.MF"

# 2. make AAR resources digestible for aapt v1 + API-29 framework-res
#    a) <id name="x"/> is aapt2-only syntax -> <item type="id" name="x"/>
#    b) <attr name="android:X"/> in a declare-styleable, where X is newer than API 29 (e.g. lStar in core 1.9.0)
#       -> <attr name="android_X" format="float"/> (same R.styleable field name, so library bytecode still links)
#    c) <attr format=".." name="android:X"/> (constraintlayout) redefines a framework attr in aapt v1 -> drop the format
FWATTRS="$T/fw-attrs.txt"
aapt dump resources "$FW" 2>/dev/null | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' | sed 's#.*android:attr/##' | sort -u > "$FWATTRS"
for x in $(find "$AARS" -path '*/res/values*' -name '*.xml'); do
  grep -q '<id name=' "$x" && sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$x"
  grep -q '<attr format="[^"]*" name="android:' "$x" && sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' "$x"
  for a in $(grep -oE '<attr name="android:[A-Za-z0-9_]+"[[:space:]]*/>' "$x" | sed -E 's#.*android:([A-Za-z0-9_]+).*#\1#' | sort -u); do
    grep -qx "$a" "$FWATTRS" || { echo "android-res: $x: android:$a unknown to API-29 framework-res -> android_$a" >&2
      sed -i -E "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"float\"/>#g" "$x"; }
  done
done

# 3. aapt: app res first (wins), then every AAR res as overlay; R for the app and for each AAR package with an R.txt
RES=(); PKGS=()
[ -n "$APP_EXTRA" ] && IFS=: read -r -a PKGS <<< "$APP_EXTRA"
for d in "$AARS"/*; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" \
  -J "$GEN" "${EXTRA[@]}" \
  --output-text-symbols "$T" \
  -F "$T/resources.ap_"
