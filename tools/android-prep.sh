#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
# In:  target/aar-main.txt, target/aar-all.txt (AAR paths, from dependency:build-classpath), src/main/{AndroidManifest.xml,res,assets}
# Out: target/aar/<name>/ (unpacked AARs), AAR classes in target/classes (test-only AARs: target/test-classes),
#      target/generated-sources/aapt (R.java: app + each AAR package with an R.txt), target/android/resources.ap_,
#      target/test-classes/com/android/tools/test_config.properties (read by Robolectric)
set -euo pipefail
B=$(cd "$1" && pwd); T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
A=$T/aar; GEN=$T/generated-sources/aapt; OUT=$T/android
mkdir -p "$A" "$GEN" "$OUT" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = .aar; $2 = class dir; prints unpacked dir
  local d=$A/$(basename "$1" .aar)
  if [ ! -f "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -Eac 'android/support/(annotation|v7|design)/')" != 0 ]; then
      echo "jetifying $(basename "$1")" >&2   # pre-androidx AAR (ucrop 2.2.0)
      java "$B/tools/Jetify.java" "$d/classes.jar" "$d/classes-x.jar" && mv "$d/classes-x.jar" "$d/classes.jar"
      [ -d "$d/res" ] && grep -rl 'android\.support\.v7\.widget\.' "$d/res" | xargs -r sed -i 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
    fi
    touch "$d/.unpacked"
  fi
  if [ ! -f "$2/.aar-$(basename "$d")" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    touch "$2/.aar-$(basename "$d")"
  fi
  echo "$d"
}

RES=(); declare -A TXT=()
rm -rf "$OUT/assets"; mkdir -p "$OUT/assets"
[ -d "$B/src/main/assets" ] && cp -r "$B/src/main/assets/." "$OUT/assets/"
for f in $(tr ':' ' ' < "$T/aar-main.txt"); do
  d=$(unpack "$f" "$T/classes")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$OUT/assets/"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -s "$d/R.txt" ] && TXT[$p]+=" $d/R.txt"
done
for f in $(tr ':' ' ' < "$T/aar-all.txt"); do          # test-scope AARs (androidx.test:monitor ...)
  grep -q "$f" "$T/aar-main.txt" || unpack "$f" "$T/test-classes" > /dev/null
done

STAMP=$OUT/resources.ap_
if [ ! -f "$STAMP" ] || [ -n "$(find "$B/src/main/res" "$B/src/main/assets" "$B/src/main/AndroidManifest.xml" "$T/aar-main.txt" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
    -S "$B/src/main/res" "${RES[@]}" -A "$OUT/assets" \
    -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
  # R class of each AAR package: the symbols of its R.txt (merged if AARs share a package),
  # with the values of the app's final R.txt, so they match resources.ap_
  for p in "${!TXT[@]}"; do
    mkdir -p "$GEN/${p//.//}"
    { echo "package $p;"; echo "public final class R {"
      cat ${TXT[$p]} | sort -s -k2,2 | awk 'NR==FNR { v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3]=v; next }
        !(($2 " " $3) in val) || (($2 " " $3) in seen) { next }
        $2 != cur { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur=$2 }
        { seen[$2 " " $3]=1; print "    public static final " $1 " " $3 " = " val[$2 " " $3] ";" }
        END { if (cur != "") print "  }" }' "$OUT/R.txt" -
      echo "}"; } > "$GEN/${p//.//}/R.java"
  done
fi

# javac's staleness check does not see changed Kotlin classes: drop its state when a .kt file changed
for k in main:compile test:testCompile; do
  st=$T/.kotlin-${k%%:*}
  if [ ! -f "$st" ] || [ -n "$(find "$B/src/${k%%:*}" "$B/stubs" -name '*.kt' -newer "$st" 2>/dev/null | head -1)" ]; then
    rm -rf "$T/maven-status/maven-compiler-plugin/${k#*:}"; touch "$st"
  fi
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
P
