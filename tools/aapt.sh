#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin at generate-sources): unpacks the
# library AARs that maven-dependency-plugin copied, puts their classes on the class paths, and runs
# Debian's aapt to make R and the resource apk that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for f in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $dest; fi
    done
  done
done
res=()
for r in $t/aar/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.cardview:androidx.coordinatorlayout:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material:com.google.android.gms.base:com.google.android.gms.common
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=net.fendevo.app
PROPS
