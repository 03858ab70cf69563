#!/bin/sh
# Starts the app under Robolectric and performs the given Unity-side calls, one per argument:
#   ./start.sh [--deny] [--account NAME [--age N]] 'CCMirrorBridge.GetPackageName' 'k3wanMirrorActivity.SdkLogin x'
# --deny denies the app's permissions; --account signs that account in to the game SDK stand-in.
cd "$(dirname "$0")"
opts=""
calls=""
while [ $# -gt 0 ]; do
  case "$1" in
    --deny) opts="$opts -Dstart.deny=true" ;;
    --account) opts="$opts -Dkkk.account=$2"; shift ;;
    --age) opts="$opts -Dkkk.account.age=$2"; shift ;;
    *) calls="$calls$1
" ;;
  esac
  shift
done
exec mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false $opts "-Dstart.calls=$calls"
