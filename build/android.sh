#!/bin/bash
# Android resources without the SDK, run by pom.xml in generate-sources (argument: manifest merger class path).
# Unpacks the AARs that maven-dependency-plugin copied, patches what Debian's aapt (v1) rejects, puts the AARs'
# classes on the class paths (target/classes, target/test-classes), merges the manifests, runs aapt and writes
# R classes: the app's full one, and for each library one with only its own symbols (R.txt).
set -euo pipefail; shopt -s nullglob
T=target; GEN=$T/generated-sources/r; PKG=com.privavia.msafe
rm -rf $T/aars $GEN $T/rtxt && mkdir -p $T/aars $T/merged $GEN $T/rtxt $T/classes $T/test-classes/com/android/tools

for f in $T/aar/*.aar $T/aar-test/*.aar; do
  d=$T/aars/$(basename "$f" .aar); unzip -q "$f" -d "$d"
  case $f in */aar-test/*) out=$T/test-classes; rm -rf "$d/res" "$d/AndroidManifest.xml";; *) out=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d $out; done
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF

# aapt v1 rejects: <id name=".."/> (lifecycle, savedstate); a format on android: attrs (constraintlayout);
# @id/x before @+id/x (material's time picker and navigation item layouts)
sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' $T/aars/*/res/values/values.xml
sed -i 's#"@id/#"@+id/#g' $T/aars/*material-1*/res/layout*/*.xml

java -cp "$1" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml --remove-tools-declarations \
  --libs "$(ls $T/aars/*/AndroidManifest.xml | paste -sd:)" --placeholder applicationId=$PKG \
  --out $T/merged/AndroidManifest.xml --log WARNING

S=(-S src/main/res); for d in $T/aars/*/res; do S+=(-S "$d"); done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -I /usr/share/android-framework-res/framework-res.apk \
  -M $T/merged/AndroidManifest.xml "${S[@]}" "${A[@]}" -J $GEN --output-text-symbols $T/merged -F $T/resources.ap_

# Library R classes: the library's R.txt names its symbols, the app's R.txt gives their values.
for d in $T/aars/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" = "$PKG" ] || cat "$d/R.txt" >> $T/rtxt/"$p"
done
for f in $T/rtxt/*; do
  p=$(basename "$f"); mkdir -p $GEN/"${p//.//}"
  awk -v p="$p" 'NR==FNR { k[$2" "$3]; next } ($2" "$3) in k {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      s[$2] = s[$2] "    public static " $1 " " $3 " = " v ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", p
      for (t in s) printf "  public static final class %s {\n%s  }\n", t, s[t]; print "}" }' \
    "$f" $T/merged/R.txt > $GEN/"${p//.//}"/R.java
done

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/merged/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
