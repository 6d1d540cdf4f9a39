# Unpacks AARs, builds app.ap_ and R classes.
set -e
cd target
mkdir -p classes gen
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  find $d -path '*/res/values/values.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -m -J gen -F app.ap_
javac -d classes $(find gen -name R.java)
