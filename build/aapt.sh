#!/usr/bin/env bash
# Makes R (app package, com.briviza.srm4m.android and each library's package) and the resource apk
# that Robolectric reads, from the manifest, src/main/res, src/main/assets and the unpacked AARs' res/.
# Each AAR is unpacked beside itself and its classes go into the class output folder.
# Usage: aapt.sh <folder of the AARs> <R source dir> <resources.ap_> <classes dir>
set -euo pipefail
aars=$1; rdir=$2; apk=$3; classes=$4
cd "$(dirname "$0")/.."
mkdir -p "$classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$classes" && jar xf "$j"); done
  fi
done
args=(); pkgs=com.briviza.srm4m.android
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" --extra-packages "$pkgs" -F "$apk"
