#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run from pom.xml (maven-antrun-plugin).
#   android.sh main FRAMEWORK_RES KOTLINC_CP COMPILE_CP : AARs, aapt (R + resources.ap_), javac R, kotlinc app + stubs
#   android.sh test FRAMEWORK_RES KOTLINC_CP TEST_CP    : kotlinc tests, Robolectric's test_config.properties
set -euo pipefail
step=$1 framework=$2 kotlinc_cp=$3 cp=$4
cd "$(dirname "$0")/.."
T=target
pkg=br.com.dortetia.countdown

kotlinc() { # OUT_DIR CLASSPATH SOURCES...
  local out=$1 classpath=$2; shift 2
  local ext; ext=$(tr ':' '\n' <<<"$kotlinc_cp" | grep '/kotlin-android-extensions-[0-9]')
  java -cp "$kotlinc_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$out" -cp "$classpath" \
    -no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -nowarn \
    -Xnullability-annotations=@android.annotation:warn \
    -Xplugin="$ext" -P "plugin:org.jetbrains.kotlin.android:package=$pkg" \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" "$@"
}

if [ "$step" = main ]; then
  rm -rf $T/aar $T/aar-classes $T/generated-sources/r
  mkdir -p $T/aar $T/aar-classes $T/generated-sources/r $T/classes
  res=() packages=()
  for a in $(find $T/aars -name '*.aar' | sort); do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    # aapt 1 rejects <id name="x"/> and formats on re-declared android: attributes
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
      -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' {} + 2>/dev/null || true
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    # androidx.test's classes carry Kotlin 2 module files that kotlinc 1.7 cannot read
    x=(); case "$a" in */androidx/test/*) x=(-x 'META-INF/*.kotlin_module');; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d $T/aar-classes "${x[@]}" || [ $? = 11 ]; }
    done
  done
  extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$pkg" | paste -sd:)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
  javac -nowarn -d $T/classes $(find $T/generated-sources/r -name '*.java')
  (cd stubs && find . -type f ! -name "*.kt" -exec cp --parents {} "../$T/classes/" \;)
  kotlinc $T/classes "$cp:$T/aar-classes" src/main/java stubs
else
  mkdir -p $T/test-classes/com/android/tools
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$pkg
PROPS
  mkdir -p $T/assets
  kotlinc $T/test-classes "$cp:$T/aar-classes" src/test/java
fi
