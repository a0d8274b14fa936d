#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied the AARs to target/aars/main (compile scope) and target/aars/test (test scope only).
#  - puts every AAR's classes.jar on the class path (main -> target/classes, test -> target/test-classes)
#  - compiles the app's res/ plus every main AAR's res/ with aapt (v1) into target/demo-res.ap_
#  - writes R.java for the library packages to target/generated-sources/r (the app's own
#    committed R.java stays; the generated copy is checked against it and then removed)
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
APP_PKG=com.cyrorel.demo
FW=/usr/share/android-framework-res/framework-res.apk
T=target
GEN=$T/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$GEN" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$GEN"
# assets: the app's own plus require.js from the org.webjars:requirejs jar
cp -r src/main/assets "$T/assets"
unzip -p "$T/webjars/org.webjars.requirejs.jar" '*/require.js' > "$T/assets/www/require.js"
S_ARGS=(); PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in "$T/aars/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ $scope = main ] && [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      S_ARGS+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${S_ARGS[@]}" -A "$T/assets" \
  -I "$FW" -J "$GEN" "${EXTRA[@]}" -F "$T/demo-res.ap_"
{ set +x; } 2>/dev/null

# Each resource the app defines must keep its id in the committed R.java; then drop the generated copy.
ids() { awk '/static final class/{c=$5} /static final int [A-Za-z0-9_]+=0x/{sub(/;.*/,"");split($5,a,"=");print c"."a[1]"="a[2]}' "$1" | sort -t= -k1,1; }
APP_R=${APP_PKG//.//}/R.java
MISMATCH=$(join -t= <(ids "src/main/java/$APP_R") <(ids "$GEN/$APP_R") | awk -F= '$2 != $3')
if [ -n "$MISMATCH" ]; then
  echo "resource ids differ from the committed R.java (name=committed=aapt; fix res/values/public.xml):" >&2
  echo "$MISMATCH" >&2; exit 1
fi
rm "$GEN/$APP_R" "$GEN/${APP_PKG//.//}/Manifest.java"  # both are committed
