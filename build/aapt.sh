#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and generates R with Debian's aapt.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
lib_res=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  if [ ! -f "$target/classes/.aar-$name" ] || [ "$aar" -nt "$target/classes/.aar-$name" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
    touch "$target/classes/.aar-$name"
  fi
  [ -d "$dir/res" ] && lib_res+=(-S "$dir/res")
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${lib_res[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview:com.ralvanix.boost.clean.save.antivirus.monster \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
