#!/usr/bin/env bash
# Starts the app under Robolectric as the device does, with the stand-in servers, and prints what the screen shows.
#   ./start.sh                                  the launcher (SplashActivity) through MainApplication
#   ./start.sh .activity.LoginActivity k=v,k2=v2  another activity, with string extras
set -euo pipefail
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883
# Robolectric's native graphics (a real PNG of the window) ship for Linux on x86_64 only.
graphics=LEGACY; [ "$(uname -m)" = x86_64 ] && graphics=NATIVE
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Drobolectric.graphicsMode=$graphics -Dactivity="${1:-}" -Dextras="${2:-}" -DtrimStackTrace=false -Dsurefire.printSummary=false \
    -Dsurefire.useFile=false -DredirectTestOutputToFile=false
