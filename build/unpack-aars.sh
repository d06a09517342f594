#!/usr/bin/env bash
# Unpacks every AAR that Maven copied: classes onto the class paths, resources rewritten into the
# spelling Debian's aapt v1 reads, and the list of AAR manifests for the manifest merger.
set -euo pipefail
target=$1
out=$target/aar-unpacked
mkdir -p "$out" "$target/classes" "$target/test-classes"
manifests=()
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$target/aar" ] && [ -e "$target/aar/$(basename "$aar")" ] && continue
    dir=$out/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' > /dev/null
    done
    [ "$1" = "$target/aar" ] && manifests+=("$dir/AndroidManifest.xml")
  done
  return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
(IFS=:; echo "aar.manifests=${manifests[*]}") > "$target/aar.properties"
