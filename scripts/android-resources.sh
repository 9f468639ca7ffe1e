#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, res/ for aapt) and the test AARs
# (classes for surefire), then runs aapt to build R and target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  out=$t/classes; case $aar in $t/aar/test/*) out=$t/test-aar-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" && rm -f "$out/META-INF/MANIFEST.MF"
  case $aar in $t/aar/main/*)
    [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")");;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
