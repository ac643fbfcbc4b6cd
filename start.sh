#!/bin/sh
# Starts the launcher under Robolectric as the phone would and writes a PNG of its window.
# ./start.sh            the MAIN/HOME activity of the manifest
# ./start.sh AppStore   another activity of the manifest, by class name
cd "$(dirname "$0")" && mvn -B -q -Pstart test -Dstart.activity="$1"
