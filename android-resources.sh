#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts: puts the classes of the AAR libraries on the
# class paths, makes R for the app and the libraries with Debian's aapt, and tells Robolectric where
# the compiled resources and the manifest are.
set -eu
target=$1
top=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"
res_args=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dest=classes
  case $name in monitor-*|espresso-*) dest=test-classes ;; esac
  unzip -qo "$aar" classes.jar -d "$target/aar-res/$name" 2>/dev/null || continue
  unzip -qo "$target/aar-res/$name/classes.jar" -d "$target/$dest"
  case $name in core-[0-9]*|fragment-[0-9]*)
    unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name"
    res_args+=(-S "$target/aar-res/$name/res") ;;
  esac
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages pt.brileza.android.gestechtransport:androidx.activity:androidx.core:androidx.customview:androidx.fragment:androidx.loader:androidx.viewpager \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=pt.brileza.android.gestechtransport.activities
PROPS
