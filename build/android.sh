#!/bin/bash
# Puts the classes of the Android libraries in build/android-deps.txt into target/classes and
# compiles the app's and the libraries' resources with Debian's aapt (R classes, target/res.apk).
# It runs again only when build/, the resources or the manifest change.
set -e
cd "$(dirname "$0")/.."
T=target; C=$T/classes; S=$T/android.stamp
if [ -f $S ] && [ -z "$(find build src/main/res src/main/AndroidManifest.xml -newer $S | head -1)" ]; then exit 0; fi
rm -rf $T/deps $T/aar $T/res $T/gen $C/META-INF/services && mkdir -p $T/deps $C
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=: read g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < build/android-deps.txt
  echo '</dependencies></project>'; } > $T/deps-pom.xml
mvn -q -f $T/deps-pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=$PWD/$T/deps
add_jar() {  # service files are appended, not overwritten
  unzip -qo "$1" -d $C -x 'META-INF/services/*' 2>/dev/null
  for f in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    mkdir -p $C/$(dirname $f) && unzip -p "$1" $f >> $C/$f
  done
}
fix_res() {  # what Debian's aapt (API 29) rejects
  cp -r $1 $2 && rm -rf $2/*-v3[0-9]* $2/*-v[4-9][0-9]*
  [ -d $2/navigation ] && mkdir -p $2/xml && mv $2/navigation/* $2/xml/ && rmdir $2/navigation
  find $2 -name '*.xml' | xargs -r sed -i -E -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's#<attr name="android:lStar"/>##g' -e 's#@navigation/#@xml/#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find $2 -path '*/layout*/*.xml' -o -path '*/xml/*.xml' | xargs -r sed -i 's#"@id/#"@+id/#g'
}
mkdir -p $T/res $T/gen; res=(); pkgs=()
fix_res src/main/res $T/res/app
for f in $T/deps/*; do
  case $f in
    *.jar) add_jar $f;;
    *.aar) d=$T/aar/$(basename $f .aar); mkdir -p $d && unzip -qo $f -d $d
      for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && add_jar $j; done
      [ -d $d/res ] && fix_res $d/res $T/res/$(basename $d) && res+=(-S $T/res/$(basename $d))
      pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1));;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S $T/res/app "${res[@]}" -J $T/gen -F $T/res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}")
nav=$(for f in src/main/res/navigation/*.xml; do n=$(basename $f .xml); echo -n "public static final int $n = R.xml.$n; "; done)
sed -i "s|^public final class R {|&\npublic static final class navigation { $nav}|" $T/gen/com/weldaza/corephysiopilates/R.java
sed -i 's|public static final class styleable {|&\npublic static final int ColorStateListItem_android_lStar = R.styleable.ColorStateListItem_lStar;|' $T/gen/androidx/core/R.java
javac -J-Xmx2g -nowarn -encoding UTF-8 -d $C $(find $T/gen -name '*.java')
mkdir -p $C/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.weldaza.corephysiopilates\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/res.apk > $C/com/android/tools/test_config.properties
touch $S
