#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin):
#  1. copies src/main/java and stubs/ minus excluded-sources.txt into target/src-main (what javac and kotlinc compile)
#  2. unpacks the AARs Maven resolved; their classes go to target/classes (main) or target/test-classes (test-only AARs)
#  3. builds R.java + target/app.ap_ with Debian's aapt, and Robolectric's test_config.properties
# usage: tools/android-prepare.sh <basedir> <build-dir>
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
# 1. sources minus the exclude list (paths relative to src/main/java or src/main/kotlin; globs allowed; # comments)
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
for d in "$B/src/main/java" "$B/stubs"; do [ -d "$d" ] && cp -pR "$d/." "$T/src-main/"; done
if [ -f "$B/excluded-sources.txt" ]; then
  sed -e 's/#.*//' -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$B/excluded-sources.txt" |
    while read -r pat; do pat=${pat#src/main/java/}; (cd "$T/src-main" && rm -rf -- "$pat"); done
fi
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes" "$T/generated-test-resources/com/android/tools"
# aapt's framework (Android 10) lacks android:lStar (API 31), which androidx.core's ColorStateListItem styleable names:
# a one-attribute "android" package with lStar's real public id, passed as a second -I.
mkdir -p "$T/fwext/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/fwext/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/fwext/res/values/attrs.xml"
aapt package -f -x -M "$T/fwext/AndroidManifest.xml" -S "$T/fwext/res" -F "$T/fwext.apk" >/dev/null
S_ARGS=(); PKGS=()
unpack() { # $1 aar, $2 class output dir
  local aar=$1 out=$2 d
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do   # keeps META-INF/*.kotlin_module (kotlinc needs them for top-level functions)
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
tr ':' '\n' < "$T/aar-main.txt" | grep . > "$T/aar-main.lst" || true
for aar in $(cat "$T/aar-main.lst"); do unpack "$aar" "$T/classes"; done
# test-only AARs (e.g. androidx.test:monitor from Robolectric): classes onto the test class path only
for aar in $(tr ':' '\n' < "$T/aar-all.txt" | grep . | grep -vxF -f "$T/aar-main.lst" || true); do unpack "$aar" "$T/test-classes"; done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class" "$T/test-classes/META-INF/MANIFEST.MF" "$T/test-classes/module-info.class"
RES=(); for ((k=1; k<${#S_ARGS[@]}; k+=2)); do RES+=("${S_ARGS[k]}"); done
python3 "$B/tools/fixres.py" "${RES[@]}"
rm -f "$T/app.ap_"
if ! aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S_ARGS[@]}" \
  -I "$FW" -I "$T/fwext.apk" -J "$T/generated-sources/r" \
  -F "$T/app.ap_" > "$T/aapt.log" 2>&1; then cat "$T/aapt.log" >&2; exit 1; fi
grep -vE 'is beyond type entryCount|entry count inconsistent' "$T/aapt.log" || true   # expected warnings about the lStar stub
# Library R classes: instead of aapt --extra-packages (a 2.7 MB copy of R.java per library package, ~12 s of javac),
# each library package gets R whose nested classes extend the app's (JVM field resolution walks up to the superclass).
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
sed -i -E 's/public static final class ([A-Za-z_]+) \{/public static class \1 {/' "$APP_R"
NESTED=$(grep -oE 'public static class [A-Za-z_]+' "$APP_R" | awk '{print $4}')
# the app's other R packages (one resource table, as the app ships it)
APP_R_PKGS=(com.login.nativesso com.melnoto.andbeyondmedia in.slike.player.ui in.slike.player.v3core in.slike.player.v3)
for pkg in $(printf '%s\n' "${PKGS[@]}" "${APP_R_PKGS[@]}" | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for c in $NESTED; do echo "  public static final class $c extends $APP_PKG.R.$c { }"; done
    echo "}"; } > "$T/generated-sources/r/${pkg//.//}/R.java"
done
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS
