#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources).
# 1. puts each AAR's classes.jar (and libs/*.jar) on the class path by unpacking it
#    into target/classes (main AARs) or target/test-classes (test-only AARs);
# 2. compiles the AARs' res/ and the app's res/ with aapt2 and links them into
#    target/aapt/resources.ap_ plus R.java for the app and every library package;
# 3. writes com/android/tools/test_config.properties so Robolectric (binary
#    resources, its default mode) finds the resource APK and the manifest.
# Args: <basedir> <builddir> <android jar or framework-res.apk to link against>
# Inputs: <builddir>/aar-main.txt and aar-all.txt, written by
#   dependency:build-classpath (the AAR files in Maven's resolution order).
set -euo pipefail
BASE=$1; OUT=$2; FW=$3
AAPT2=${AAPT2:-aapt2}
APT=$OUT/aapt
GEN=$OUT/generated-sources/r
command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FW" ] || { echo "link target $FW not found" >&2; exit 1; }
rm -rf "$APT" "$GEN"
mkdir -p "$APT/compiled" "$APT/aars" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
mapfile -t MAIN < <(split "$OUT/aar-main.txt")
mapfile -t ALL < <(split "$OUT/aar-all.txt")

unpack_classes() { # aar dest
  local tmp j; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -rf "$tmp" "$2/META-INF/MANIFEST.MF"
}

# Debian's aapt2 (Android 10) knows no <macro> (Material >= 1.7 uses them):
# expand each @macro/NAME to its text and drop the <macro> definitions.
expand_macros() { # resdir
  local res=$1
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res" > "$res.macros" 2>/dev/null || true
  [ -s "$res.macros" ] || return 0
  grep -rlE '@macro/|<macro ' "$res" | MACROS="$res.macros" xargs perl -i -pe '
    BEGIN { open(my $f, "<", $ENV{MACROS}) or die; while (<$f>) { $m{$1} = $2 if /<macro name="([^"]+)">([^<]*)<\/macro>/ } }
    s/<macro name="[^"]+">[^<]*<\/macro>//g;
    for my $i (1..5) { s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }'
}

declare -A IS_MAIN=()
for a in "${MAIN[@]}"; do IS_MAIN[$a]=1; unpack_classes "$a" "$OUT/classes"; done
for a in "${ALL[@]}"; do if [ -z "${IS_MAIN[$a]:-}" ]; then unpack_classes "$a" "$OUT/test-classes"; fi; done

# Library resources. Maven lists direct dependencies first; aapt2 overlays (-R)
# given later win, so link them in reverse order and the app's own res last.
OVERLAYS=(); PKGS=()
for (( i=${#MAIN[@]}-1; i>=0; i-- )); do
  a=${MAIN[$i]}; name=$(basename "$a" .aar); d=$APT/aars/$name
  mkdir -p "$d"; unzip -qo "$a" 'AndroidManifest.xml' 'res/*' 'assets/*' -d "$d" 2>/dev/null || true
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ]; then
    expand_macros "$d/res"
    "$AAPT2" compile --dir "$d/res" -o "$APT/compiled/$name.zip"
    OVERLAYS+=(-R "$APT/compiled/$name.zip")
  fi
done
"$AAPT2" compile --dir "$BASE/src/main/res" -o "$APT/compiled/app.zip"
ASSETS=(); if [ -d "$BASE/src/main/assets" ]; then ASSETS=(-A "$BASE/src/main/assets"); fi
for d in "$APT"/aars/*/; do if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi; done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
"$AAPT2" link -I "$FW" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${OVERLAYS[@]}" -R "$APT/compiled/app.zip" \
  "${ASSETS[@]}" --extra-packages "$EXTRA" --java "$GEN" -o "$APT/resources.ap_"

APP_PKG=$(grep -o 'package="[^"]*"' "$BASE/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APT/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-res: ${#MAIN[@]} main AARs, $(( ${#ALL[@]} - ${#MAIN[@]} )) test-only AARs, ${#PKGS[@]} R packages"
