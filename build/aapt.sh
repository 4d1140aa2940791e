#!/usr/bin/env bash
# Makes R (app package, com.briviza.srm4m.android and each library's package) and the resource apk
# that Robolectric reads, from the manifest, src/main/res, target/assets and the unpacked AARs' res/.
# Each AAR is unpacked beside itself and its classes are packed into one jar (Kotlin does not
# resolve nested classes from its own output folder). The AARs that only the tests use
# (Robolectric's) go into the test classes folder.
# Usage: aapt.sh <folder of the AARs> <R source dir> <resources.ap_> <classes jar> <folder of all AARs> <test classes dir>
set -euo pipefail
aars=$1; rdir=$2; apk=$3; classjar=$4; testaars=$5; testclasses=$6
classes=${classjar%.jar}
cd "$(dirname "$0")/.."
unpack() { # <aar> <classes dir>
  local d=${1%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" "$2" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
  fi
  return 0
}
for a in "$aars"/*.aar; do unpack "$(realpath "$a")" "$classes"; done
[ -f "$classjar" ] || (cd "$classes" && jar cf "$classjar" .)
for a in "$testaars"/*.aar; do [ -f "$aars/$(basename "$a")" ] || unpack "$(realpath "$a")" "$testclasses"; done
args=(); pkgs=com.briviza.srm4m.android
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d target/assets ] && assets=(-A target/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" --extra-packages "$pkgs" -F "$apk"
