#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) with the stand-ins of stubs/; writes screen.png.
cd "$(dirname "$0")"
mvn -B -q -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.png="$PWD/screen.png" \
  -Dsurefire.printSummary=false -DtrimStackTrace=true "$@"
