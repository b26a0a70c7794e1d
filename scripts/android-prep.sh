#!/usr/bin/env bash
# Android resources and AAR classes for a Maven build without the Android Gradle plugin.
# Called by exec-maven-plugin in generate-sources:  android-prep.sh <basedir> <build dir> <app package>
# In:  <build>/aar/main/*.aar (compile/runtime AARs), <build>/aar/test/*.aar (all AARs)
# Out: <build>/classes/**           classes.jar (+libs/*.jar) of every AAR, unzipped
#      <build>/generated-sources/r  R.java for the app (final) and the libraries (non-final)
#      <build>/android/resources.ap_, R.txt
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXPL=$OUT/aar-exploded; CLASSES=$OUT/classes; GEN=$OUT/generated-sources/r; APKDIR=$OUT/android
rm -rf "$EXPL" "$GEN" "$APKDIR"; mkdir -p "$EXPL" "$GEN" "$APKDIR" "$CLASSES"

RES_ARGS=(); PKGS=()
# AARs' res/ is written for aapt2; rewrite the two forms aapt v1 rejects
aapt1_fix() {
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
}
explode() {  # $1 = aar file, $2 = main|test
  local aar=$1 name; name=$(basename "$1" .aar)
  local dir=$EXPL/$name
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  # jetify AARs whose bytecode still names the old support library (never one that has androidx classes)
  if [ -f "$dir/classes.jar" ] && ! unzip -Z1 "$dir/classes.jar" | grep -c '^androidx/' >/dev/null && unzip -p "$dir/classes.jar" '*.class' 2>/dev/null | grep -ac 'android/support/' >/dev/null; then
    echo "jetifying $name"
    java -cp "$OUT/jetifier-lib/*" "$BASE/scripts/Jetify.java" "$aar" "$EXPL/$name-jetified.aar"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$EXPL/$name-jetified.aar" -d "$dir"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$CLASSES"
    # Kotlin module files newer than kotlinc 1.7 can parse
    unzip -Z1 "$j" | grep '^META-INF/.*\.kotlin_module$' | sed "s#^#$CLASSES/#" | xargs -r rm -f || true
  done
  if [ "$2" = main ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then aapt1_fix "$dir/res"; RES_ARGS+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      local p; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
    fi
  fi
}
for a in "$OUT"/aar/main/*.aar; do [ -e "$a" ] && explode "$a" main; done
for a in "$OUT"/aar/test/*.aar; do [ -e "$a" ] && explode "$a" test; done

# the app's code imports one R under three more package names
EXTRA=$(printf '%s\n' cn.welretix.common cn.welretix.ui com.mobile.auth "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" -F "$APKDIR/resources.ap_" --output-text-symbols "$APKDIR" \
  --extra-packages "$EXTRA"
# library R classes non-final, like AGP's; the app's R keeps final ids
APP_R=$GEN/$(echo "$PKG" | tr . /)/R.java
find "$GEN" -name R.java ! -path "$APP_R" -exec sed -i 's/public static final int \([A-Za-z0-9_]*\)=/public static int \1=/' {} +
echo "android-prep: $(find "$GEN" -name R.java | wc -l) R.java, $(ls "$EXPL" | wc -l) AARs"
