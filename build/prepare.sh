#!/usr/bin/env bash
# Lays out what the Maven build needs before it starts (maven-dependency-plugin knows no 'aar' archiver,
# and a system-scoped jar must exist when a compiling Maven run starts):
#  1. the AARs' classes.jar (and libs/*.jar) merged into target/aar/aar-classes.jar;
#  2. their res/ with the three fixes aapt1 needs, then R for the app and every library package with
#     resources, and target/aar/resources.ap_ that Robolectric loads (test_config.properties);
#  3. target/java-src: src/main/java and stubs/java less the files named in build/not-compiling.txt (the
#     first commit's files that don't compile yet) and build/not-compiling-new.txt (new ones still in work).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $T/aar-classes.jar ] || [ pom.xml -nt $T/aar-classes.jar ]; then
  rm -rf target/aars $T
  mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aars
  mkdir -p $T/classes $T/res $T/tmp
  : > $T/packages
  for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf $T/tmp/*
    unzip -q -o "$aar" -d $T/tmp
    [ -f $T/tmp/classes.jar ] && unzip -q -o $T/tmp/classes.jar -d $T/classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    for j in $T/tmp/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; done
    if [ -d $T/tmp/res ] && [ -n "$(ls -A $T/tmp/res)" ]; then
      mv $T/tmp/res $T/res/$name
      sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/tmp/AndroidManifest.xml | head -1 >> $T/packages
    fi
  done
  rm -rf $T/tmp
  # fix 1: <id name="x"/> -> <item type="id" name="x"/>; fix 2: no format on android: attrs in a
  # declare-styleable; fix 3: forward @id/ references in layouts -> @+id/
  python3 - $T/res <<'PY'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        s = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'(<attr\s[^>]*name="android:[^"]+"[^>]*?)\s+format="[^"]*"', r'\1', t)
        t = re.sub(r'(<attr\s[^>]*?)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', t)
        if os.path.basename(root).startswith('layout'):
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
PY
  (cd $T/classes && jar cf ../aar-classes.jar .)
  rm -rf $T/classes
fi

# R and the resource package
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
RES_ARGS=()
for d in $T/res/*; do RES_ARGS+=(-S "$d"); done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$(sort -u $T/packages | grep -v '^de.norlania.f3.de.full$' | paste -sd:)" \
  -I $FRAMEWORK -F $T/resources.ap_
mkdir -p target/robolectric-config/com/android/tools
cat > target/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=de.norlania.f3.de.full
PROPS

# the sources that compile
rm -rf target/java-src && cp -al src/main/java target/java-src
[ -d stubs/java ] && cp -al stubs/java/. target/java-src/
cat build/not-compiling.txt build/not-compiling-new.txt 2>/dev/null | grep -v '^\s*#' | grep -v '^\s*$' \
  | sed 's#^#target/java-src/#' | xargs -r rm -f  || true
