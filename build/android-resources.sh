#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes into the class
# paths), then runs Debian's aapt over the app's and the libraries' resources: R for com.valmevo and
# every library package, and the resource apk that Robolectric reads.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p $out
  for aar in $t/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar/unpacked/$name
    if [ $scope = test ] && [ -e $t/aar/main/$name.aar ]; then continue; fi
    if [ ! -d $x ]; then
      mkdir -p $x && unzip -qo "$aar" -d $x
      unzip -qo $x/classes.jar -d $out
      for jar in $x/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    fi
    [ $scope = test ] && continue
    [ -d $x/res ] && res+=(-S $x/res)
    [ -s $x/R.txt ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1)")
  done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valmevo
PROPS
