#!/usr/bin/env bash
# Called by the pom (maven-antrun-plugin) with the build folder: unpacks the AARs that
# maven-dependency-plugin copied into <build>/aar/<scope>/, puts their classes on the class path
# (compile scope: classes/, test scope: test-classes/), compiles res/ with every library's res/ by
# Debian's aapt into R sources and resources.ap_, and tells Robolectric where that apk is.
set -e
target=$1
top=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
libraries="" packages=""
for scope in compile test; do
  out=classes
  [ "$scope" = test ] && out=test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/$out"
    if [ "$scope" = compile ] && [ -d "$dir/res" ]; then
      libraries="$libraries -S $dir/res"
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S res $libraries \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "${packages#:}" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/AndroidManifest.xml
android_custom_package=nl.brasalix.android.brasalix_home
PROPERTIES
