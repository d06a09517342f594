#!/usr/bin/env bash
# Debian's aapt makes R (the app's and every library's with resources) and the resource package
# that Robolectric loads, from the app's resources first, then each AAR's.
set -euo pipefail
target=$1
framework=$2
res=(-S src/main/res)
packages=()
for dir in "$target"/aar-unpacked/*/; do
  aar=$(basename "$dir")
  [ -f "$target/aar/$aar.aar" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -0 "" --auto-add-overlay -M "$target/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
