#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Needs Debian's aapt and android-framework-res.
#  in : target/aar/main/*.aar, target/aar/test/*.aar  (copied there by maven-dependency-plugin)
#  out: classes of main AARs -> target/classes, of test AARs -> target/test-classes
#       R.java of com.main.kdtesla and of each main AAR package with resources -> target/generated-sources/r
#       target/resources.ap_ (compiled resources + binary manifest, read by Robolectric)
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs aapt and $FRAMEWORK_RES: apt-get install aapt android-framework-res" >&2
  exit 1
fi
T=$PWD/target
unzip_to() {  # ZIP DIR: unzip if installed, else the JDK's jar tool
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
  if [ "$scope" = main ]; then out=$T/classes; else out=$T/test-classes; fi
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    unzip_to "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip_to "$jar" "$out"; fi
    done
    [ "$scope" = main ] || continue
    has_res=
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then has_res=1; fi
    if [ -s "$dir/R.txt" ] || [ -n "$has_res" ]; then  # the library's code reads its own R class
      pkgs+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    if [ -n "$has_res" ]; then
      # AARs are built by aapt2, which writes <id name="x"/>; aapt (1) only reads <item type="id" name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
echo "android-res.sh: R classes for com.main.kdtesla:$extra"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
