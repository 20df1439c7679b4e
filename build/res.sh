# Unpacks the AARs that Maven copied to target/aar, links the resources with aapt into R and
# target/resources.ap_, and tells Robolectric where they are.
set -e
cd target
res=() pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  sed -i 's|<id name=\("[^"]*"\) */>|<item type="id" name=\1/>|g' "$d"/res/values*/*.xml 2>/dev/null || true
  sed -i -E 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$d"/res/values*/*.xml 2>/dev/null || true
  sed -i 's|"@id/|"@+id/|g' "$d"/res/layout*/*.xml 2>/dev/null || true
  res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=shagerdavalha.com.gambegam12_ensani
END
