#!/usr/bin/env bash
# Unzips the classes of every copied AAR and jar into target/classes, and each AAR's res/ into
# target/aar-res/<name>; writes the AARs' packages (for aapt's --extra-packages) to aar-packages.txt.
set -euo pipefail
target=$1
cd "$target"
rm -rf aar-res aar-tmp && mkdir -p classes aar-res aar-tmp
: > aar-packages.txt
for f in deps/*.jar; do unzip -qo "$f" -x 'META-INF/*' -d classes || true; done
for f in deps/*.aar; do
  name=$(basename "$f" .aar)
  rm -rf aar-tmp/* && unzip -qo "$f" -d aar-tmp
  if [ -f aar-tmp/classes.jar ]; then unzip -qo aar-tmp/classes.jar -x "META-INF/*" -d classes || true; fi
  for j in aar-tmp/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d classes || true; done
  pkg=$(grep -o 'package="[^"]*"' aar-tmp/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  echo "$pkg $name" >> aar-packages.txt
  if [ -d aar-tmp/res ] && [ -n "$(ls -A aar-tmp/res)" ]; then mv aar-tmp/res "aar-res/$name"; fi
done
rm -rf aar-tmp
