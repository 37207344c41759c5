#!/bin/bash
# Unpacks the AAR libraries, puts their classes beside the app's, and links all resources
# (the app's, the stand-ins' in stubs/res and every AAR's): R classes for every package,
# and the resource table that Robolectric loads.
set -e
cd "$(dirname "$0")"
res=""; pkgs=""
for f in target/aar/*.aar target/aar-test/*.aar; do
  [ -e "$f" ] || continue
  d="${f%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case "$f" in target/aar-test/*) out=target/test-classes;; *) out=target/classes;; esac
  mkdir -p $out; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
[ -d stubs/res ] && res="-S stubs/res $res"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  $assets -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "${pkgs#:}"
