# Unpacks the AARs that Maven resolved (target/aars.properties, from the pom) onto the class path and makes R
# from src/main/res and theirs with Debian's aapt, for the app and for Robolectric; makes the vendor stand-in's key.
set -e
cd target
rm -rf classes test-classes aar gen vendor.p12 && mkdir -p classes gen test-classes/com/android/tools
res= packages=
for aar in $(sed 's/^[^=]*=//' aars.properties | grep '\.aar$'); do
  dir=aar$aar && mkdir -p $dir && unzip -qo $aar -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d classes -x 'META-INF/*'
  [ ! -d $dir/res ] || res="$res -S $dir/res"
  packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk --extra-packages ${packages#:}
javac -nowarn -d classes $(find gen -name R.java)
echo android_resource_apk=$PWD/app.apk > test-classes/com/android/tools/test_config.properties
keytool -genkeypair -keystore vendor.p12 -storepass vendor -keyalg EC -dname CN=vendor \
  -ext SAN=dns:api.vendor.example,dns:logapi.vendor.example 2>/dev/null
