# The start: builds the app, runs the vendor server stand-in (stubs/) on port 8089 and the app under Robolectric.
set -e
mvn -q -B test-compile
java -cp target/classes vendor.VendorServer stubs/vendor.properties 8089 &
trap 'kill $!' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=Start -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089
