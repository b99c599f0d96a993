# The start: builds the app and runs it under Robolectric with the vendor server stand-in (stubs/) as its https proxy.
set -e
mvn -q -B test -Dtest=Start
