#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their classes on the
# compile class path (target/classes) and hands their res/, assets/ and packages to aapt, which writes R and the
# resource package. Test-scope AARs go to target/test-classes. Also writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r $T/assets
mkdir -p $T/aar $T/assets $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
aar_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1; }
res_args=(); packages=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
  packages+=("$(aar_package "$d")")
done
cp -r src/main/assets/. $T/assets/
for f in $T/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$f")" ] && continue
  d=$T/aar/test-$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/test-classes
done
# viewpagerindicator is served only as an apklib: the sources the app uses are compiled, its res/ goes to aapt
rm -rf $T/apklib $T/apklib-src; unzip -q -o $T/apklibs/*.apklib -d $T/apklib
mkdir -p $T/apklib-src/com/viewpagerindicator
cp $T/apklib/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/apklib-src/com/viewpagerindicator/
res_args+=(-S $T/apklib/res); packages+=(com.viewpagerindicator)
extra=$(printf '%s\n' "${packages[@]}" | grep -v -x -e com.example.ivbaranov.ma -e weldatro.com.view.charts | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A $T/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.velralia
PROPS
