#!/usr/bin/env bash
# Links src/main/res and the manifest with Debian's aapt2, keeping R.java's numbers,
# and writes the test_config.properties through which Robolectric finds the resources.
# Usage: link-res.sh FRAMEWORK_RES_APK OUT_DIR CONFIG_CLASSES_DIR
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
framework=$1 out=$2 config=$3
mkdir -p "$out" "$config/com/android/tools"
# R.java stays the R class that compiles: every int field but styleable's becomes a stable id.
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
       v = $7; sub(";", "", v); printf "com.jalnerio.dginfinite:%s/%s = 0x%08x\n", type, $5, v }' \
  "$base/src/main/java/com/jalnerio/dginfinite/R.java" > "$out/stable-ids.txt"
rm -f "$out/compiled.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/compiled.zip"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$out/stable-ids.txt" --auto-add-overlay "${assets[@]}" \
  -o "$out/res.apk" "$out/compiled.zip"
cat > "$config/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$out/res.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.jalnerio.dginfinite
CONF
