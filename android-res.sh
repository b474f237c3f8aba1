#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml); args: <basedir> <build dir>.
# Expects maven-dependency-plugin to have copied the AARs to <build dir>/aar/{main,test}/*.aar.
#  1. explodes each AAR into <build dir>/aar/<scope>/<name>/
#  2. unzips the AARs' classes.jar (+ libs/*.jar) into target/classes (main) or
#     target/test-classes (test), so they are on javac's and surefire's class path
#  3. runs aapt 1 over our res/ + every AAR's res/ -> R.java for our package and for each
#     library package (--extra-packages), plus the binary resource APK resources.ap_ (and
#     resources-wear.ap_ under the watch app's manifest)
#  4. writes com/android/tools/test_config.properties that points Robolectric at it
set -euo pipefail
base=$1
out=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
apk=$out/resources.ap_

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# 1 + 2
for scope in main test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  mkdir -p "$dest"
  for aar in "$out"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir" && touch "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
  done
done

# 3. our res/ first (wins), then each AAR's res/ as an overlay. Library R classes are needed
#    for every AAR whose R.txt is non-empty (its classes.jar references <package>.R).
res=(-S "$base/src/main/res")
pkgs=()
for dir in "$out"/aar/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' com.welvator.common "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$gen.tmp" && mkdir -p "$gen.tmp" "$gen"
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$gen.tmp" -F "$apk"
# copy only R.java files whose content changed, so an unchanged build recompiles nothing
(cd "$gen.tmp" && find . -name '*.java') | while read -r f; do
  cmp -s "$gen.tmp/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")" && cp "$gen.tmp/$f" "$gen/$f"; }
done
rm -rf "$gen.tmp"
# the watch app: the same resources under its own manifest (src/wear, run by WearRunner)
"$aapt" package -f --auto-add-overlay \
  -M "$base/src/wear/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" -F "$out/resources-wear.ap_"

# 4
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
EOF
