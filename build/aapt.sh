#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar-files, links all resources with Debian's aapt
# against framework-res (API 29), writes R.java for the app and every AAR package, the resource
# apk Robolectric loads, and unpacks the AARs' classes.jar (and libs/*.jar) into target/classes.
set -euo pipefail
BASE=${1:?basedir}; T=${2:?builddir}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: run build/install-deps.sh" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: run build/install-deps.sh" >&2; exit 1; }

rm -rf "$T/aars" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/aapt" "$T/classes"

# aapt 10 (AAPT1) rejects some things newer AGP writes into AAR values files; rewrite them.
patch_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>##g'
}

res_args=(); pkgs=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aars/$name"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    patch_res "$d/res"
    res_args+=(-S "$d/res")
  fi
  # library classes go where javac and surefire both see them
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done; fi
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^sa\.evlevio\.thobiapp$' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  -F "$T/aapt/resources.ap_" \
  --extra-packages "$extra"
# androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar (android:lStar is API 31,
# unknown to framework-res 29, so it was dropped above): alias it to the index of app:lStar.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 -r sed -i -E \
  's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#'
echo "aapt: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files, apk $(stat -c %s "$T/aapt/resources.ap_") bytes"
