#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Before it, maven-dependency-plugin
# (build-classpath, includeTypes=aar) wrote the paths of every resolved AAR, direct and
# transitive, to $MAIN_AARS (compile/provided scope) and $TEST_AARS (runtime/test scope).
#
#  1. unzips each AAR, then its classes.jar (and libs/*.jar) into the Maven output
#     directories -- main AARs into target/classes, test AARs into target/test-classes --
#     so javac, Surefire and Robolectric see the classes (Maven never puts an AAR on the
#     class path, and maven-dependency-plugin has no unarchiver for .aar);
#  2. runs Debian's aapt (API 29) once over src/main/res plus every main AAR's res/,
#     writing R.java for the manifest package, for $EXTRA_PACKAGES and for every AAR's
#     package, and the binary resources APK (.ap_) that Robolectric loads.
set -euo pipefail

: "${AAPT:=aapt}"
: "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${RES_DIR:?}" "${MAIN_AARS:?}" "${TEST_AARS:?}" "${UNPACK_DIR:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${GEN_DIR:?}" "${APK_OUT:?}"
: "${EXTRA_PACKAGES:=}"

die() { echo "android-resources.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null 2>&1 || die "'$AAPT' not found: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES not found: apt-get install -y android-framework-res"
command -v unzip >/dev/null 2>&1 || die "unzip not found: apt-get install -y unzip"

# Unzip a jar's classes (not its META-INF) into a directory.
unzip_classes() { # <jar> <dest>
  if unzip -Z1 "$1" | grep '^META-INF/' >/dev/null; then
    unzip -qo "$1" -x 'META-INF/*' -d "$2"
  else
    unzip -qo "$1" -d "$2"
  fi
}
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$UNPACK_DIR"
mkdir -p "$UNPACK_DIR"
n=0
main_aar_dirs=()

# unpack_aars <list file> <classes destination> <kind>
unpack_aars() {
  local list=$1 dest=$2 kind=$3 aar dir jar
  [ -s "$list" ] || return 0
  mkdir -p "$dest"
  while IFS= read -r -d: aar || [ -n "$aar" ]; do
    aar=${aar%$'\n'}
    [ -n "$aar" ] || continue
    n=$((n + 1))
    dir="$UNPACK_DIR/$kind/$(printf '%02d' "$n")-$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_classes "$jar" "$dest"; fi
    done
    if [ "$kind" = main ]; then main_aar_dirs+=("$dir"); fi
  done < "$list"
}
unpack_aars "$MAIN_AARS" "$CLASSES_DIR" main
unpack_aars "$TEST_AARS" "$TEST_CLASSES_DIR" test

app_package=$(manifest_package "$MANIFEST")
[ -n "$app_package" ] || die "no package attribute in $MANIFEST"

res_args=(-S "$RES_DIR")   # the app's own res/ first: on a clash the first -S wins
packages=()
if [ -n "$EXTRA_PACKAGES" ]; then IFS=: read -r -a packages <<< "$EXTRA_PACKAGES"; fi
for dir in "${main_aar_dirs[@]}"; do
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -F "$app_package" | grep -v '^$' | sort -u | paste -sd: - || true)

rm -rf "$GEN_DIR"
mkdir -p "$GEN_DIR" "$(dirname "$APK_OUT")"
rm -f "$APK_OUT"

set -x
"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" "${res_args[@]}" \
  ${ASSETS_DIR:+$( [ -d "$ASSETS_DIR" ] && echo -A "$ASSETS_DIR")} \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_DIR" -F "$APK_OUT" \
  ${extra:+--extra-packages "$extra"}
