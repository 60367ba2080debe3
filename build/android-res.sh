#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# every AAR to target/aar-files/<groupId>.<artifactId>.aar (test ones: target/test-aar-files/).
#  - unzips each AAR into target/aars/<groupId>.<artifactId>/ (test: target/test-aars/)
#  - unzips each AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: target/test-classes)
#  - runs aapt (v1, Debian) once: R.java for the app package + every library package, and target/resources.ap_
set -euo pipefail
BASE=$1; T=$2; PKG=$3; FW=$4
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

for kind in aar test-aar; do
  rm -rf "$T/${kind}s"; mkdir -p "$T/${kind}s"
  for f in "$T/${kind}-files"/*.aar; do
    [ -f "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$T/${kind}s/$n"; unzip -qo "$f" -d "$T/${kind}s/$n"
  done
done

# aapt1 (unlike aapt2) rejects a format= on a reference to a framework attr inside <declare-styleable>
# ('Attribute "android:translationZ" has already been defined', constraintlayout 2.0.x): drop the format.
# aapt1 also doesn't know aapt2's short <id name="x"/> ('Found tag id where item is expected',
# lifecycle-runtime/-viewmodel 2.3.x, savedstate 1.1.0): rewrite it to <item type="id" name="x"/>.
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes"

unzip_classes() { # $1 = unpacked aar dir, $2 = destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit 11 = only the "excluded filename not matched" caution (jar without META-INF)
    unzip -qo "$j" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || [ $? -eq 11 ] || { echo "unzip $j failed" >&2; exit 1; }
  done
  return 0
}

# Library order matters only for overrides (first -S wins); put dependents before their dependencies,
# as Gradle does. Libraries not named here go after, alphabetically.
ORDER="com.google.android.material.material com.google.android.flexbox.flexbox androidx.constraintlayout.constraintlayout androidx.paging.paging-runtime androidx.viewpager2.viewpager2 androidx.swiperefreshlayout.swiperefreshlayout androidx.appcompat.appcompat androidx.appcompat.appcompat-resources androidx.fragment.fragment androidx.activity.activity androidx.recyclerview.recyclerview androidx.coordinatorlayout.coordinatorlayout androidx.transition.transition androidx.cardview.cardview androidx.drawerlayout.drawerlayout androidx.viewpager.viewpager androidx.customview.customview androidx.vectordrawable.vectordrawable-animated androidx.vectordrawable.vectordrawable androidx.core.core"

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=()
declare -A SEEN=()
add_lib() {
  local d=$1 name; name=$(basename "$d")
  [ -n "${SEEN[$name]:-}" ] && return 0
  SEEN[$name]=1
  unzip_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    local p
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] || { echo "no package in $d/AndroidManifest.xml" >&2; exit 1; }
    RES_ARGS+=(-S "$d/res")
    EXTRA+=("$p")
  fi
}
for n in $ORDER; do [ -d "$T/aars/$n" ] && add_lib "$T/aars/$n"; done
for d in "$T"/aars/*/; do add_lib "${d%/}"; done
for d in "$T"/test-aars/*/; do [ -d "$d" ] && unzip_classes "${d%/}" "$T/test-classes"; done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

EXTRA_CSV=$(IFS=:; echo "${EXTRA[*]}")
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --custom-package "$PKG" \
  --extra-packages "$EXTRA_CSV" \
  -J "$GEN" \
  -F "$T/resources.ap_"
