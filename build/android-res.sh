#!/usr/bin/env bash
# Android resource step for the Maven build (bound to generate-sources by exec-maven-plugin).
# Input : target/aar-files/*.aar       (copied by maven-dependency-plugin; main scope)
#         target/aar-files-test/*.aar  (test scope only, e.g. androidx.test:monitor)
#         src/main/AndroidManifest.xml, src/main/res
# Output: target/classes/...            classes.jar (+ libs/*.jar) of each main AAR
#         target/test-classes/...       classes.jar of each test-only AAR
#         target/generated-sources/aapt R.java for the app package and every AAR package
#         target/android/AndroidManifest.xml  merged manifest (app + <application> children of AARs)
#         target/android/resources.ap_        resource APK built by aapt v1
#         target/test-classes/com/android/tools/test_config.properties  (read by Robolectric)
#         target/android/public/res/values/public.xml, target/android/public/skipped.txt (4th argument only)
set -euo pipefail
BASEDIR=${1:?basedir}
APP_PACKAGE=${2:?app package}
EXTRA_R_PACKAGES=${3:-}   # optional, colon-separated: more packages that get an R class with the app's ids
PUBLIC_HOLDERS=${4:-}     # optional, colon-separated .java files whose int constants are resource ids to pin
EDITION=${5:-F}           # F free, P paid: the action prefix (as Screen.actionFor gives it) and app_modification
T=$BASEDIR/target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
extract() { # extract ZIP DIR [excludes...]
  local z=$1 d=$2; shift 2; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -qo "$z" "$@" -d "$d"; else (cd "$d" && jar xf "$z" && rm -rf META-INF); fi
}
uses_own_r() { # AAR_DIR PACKAGE: do the AAR's classes refer to PACKAGE.R?
  [ -f "$1/classes.jar" ] || return 1
  command -v unzip >/dev/null || return 0   # cannot look inside: assume yes
  unzip -p "$1/classes.jar" | grep -caF "${2//.//}/R\$" >/dev/null   # -c reads all: no SIGPIPE under pipefail
}
GEN=$T/generated-sources/aapt
OUT=$T/android
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$T/classes" "$T/test-classes"

# 1. Unzip each AAR; its classes onto the class paths (Maven puts no AAR on a class path).
shopt -s nullglob
rm -rf "$T/aars" "$T/aars-test"
for a in "$T"/aar-files/*.aar; do extract "$a" "$T/aars/$(basename "$a" .aar)"; done
for a in "$T"/aar-files-test/*.aar; do extract "$a" "$T/aars-test/$(basename "$a" .aar)"; done
for d in "$T"/aars/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do extract "$j" "$T/classes" -x 'META-INF/*'; done
done
for d in "$T"/aars-test/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do extract "$j" "$T/test-classes" -x 'META-INF/*'; done
done

# Edition: the action prefix comes from Screen.actionFor; a paid build overlays app_modification.
case $EDITION in F) BRANCH=FREE ;; P) BRANCH=PAID ;; *) echo "android-res.sh: edition is F or P" >&2; exit 1 ;; esac
PREFIX=$(awk -v b="PriceType.$BRANCH" 'index($0, b) { f=1 } f && /return "/ { match($0, /"[^"]*"/)
  s=substr($0, RSTART+1, RLENGTH-2); sub(/\.$/, "", s); print s; exit }' "$BASEDIR/src/main/java/com/dorsanex/Screen.java")
EDITION_RES=()
if [ "$EDITION" != F ]; then
  mkdir -p "$OUT/edition/res/values"
  printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n    <string name="app_modification">%s</string>\n</resources>\n' \
    "$EDITION" > "$OUT/edition/res/values/edition.xml"
  EDITION_RES=(-S "$OUT/edition/res")
fi

# 2. Each AAR's res/ goes to aapt as it is (this AAR set needs no rewriting for aapt v1).
RES_ARGS=("${EDITION_RES[@]}" -S "$BASEDIR/src/main/res")
PACKAGES=()
MANIFEST_PARTS=()
for d in "$T"/aars/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  MANIFEST_PARTS+=("$d/AndroidManifest.xml")
  [ -d "$d/assets" ] && RES_ARGS+=(-A "$d/assets")   # its assets go into the apk, as an Android build merges them
  # an R class for the AAR's package if it has resources or if its classes use its own R
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    PACKAGES+=("$pkg"); RES_ARGS+=(-S "$d/res")
  elif uses_own_r "$d" "$pkg"; then
    PACKAGES+=("$pkg")
  fi
done

# Pinned ids: a public.xml generated from the holder classes, as the last -S (src/main/res may have its own).
if [ -n "$PUBLIC_HOLDERS" ]; then
  bash "$(dirname "$0")/public-xml.sh" "$OUT/public" "$PUBLIC_HOLDERS" \
    "$BASEDIR/src/main/res" "$T"/aars/*/res
  RES_ARGS+=(-S "$OUT/public/res")
fi

# 3. Merged manifest: app manifest + the <application> children and <uses-permission> of every AAR.
{
  for m in "${MANIFEST_PARTS[@]}"; do
    awk '/<uses-permission/,/>/' "$m"
  done
} > "$OUT/perms.xml"
{
  for m in "${MANIFEST_PARTS[@]}"; do
    awk 'BEGIN{s=0} /<\/application>/{s=0} s==2{print} s==1&&/>/{s=2} /<application/{ if ($0 ~ /\/>/) s=0; else if ($0 ~ />/) s=2; else s=1 }' "$m"
  done
} | sed "s/\${applicationId}/$APP_PACKAGE/g" > "$OUT/app-parts.xml"
awk -v perms="$OUT/perms.xml" -v parts="$OUT/app-parts.xml" '
  /<application/ && !p { while ((getline l < perms) > 0) print l; p=1 }
  /<\/application>/ { while ((getline l < parts) > 0) print l }
  { print }' "$BASEDIR/src/main/AndroidManifest.xml" | sed "s/\${actionPrefix}/$PREFIX/g" > "$OUT/AndroidManifest.xml"

# 4. aapt v1: R.java for the app and for each library package (same ids), and the resource APK.
[ -n "$EXTRA_R_PACKAGES" ] && PACKAGES+=($(echo "$EXTRA_R_PACKAGES" | tr ':' ' '))
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# 5. Robolectric's "build system API": com/android/tools/test_config.properties on the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
P
echo "android-res.sh: edition $EDITION, $(find "$GEN" -name R.java | wc -l) R classes, $(ls -d "$T"/aars/*/ | wc -l) AARs, apk $(stat -c %s "$OUT/resources.ap_") bytes"
