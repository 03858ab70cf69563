#!/bin/sh
# Starts the app under Robolectric and performs the given steps, one per argument:
#   ./start.sh [--deny] [--wechat] [--account NAME [--age N]] 'CCMirrorBridge.GetPackageName' 'tap ok' 'key BACK'
# --deny denies the app's permissions; --wechat installs the WeChat stand-in; --account signs that
# account in to the game SDK stand-in. The run is the app's process: when the app ends it, the
# start ends with its status.
cd "$(dirname "$0")"
opts=""
calls=""
while [ $# -gt 0 ]; do
  case "$1" in
    --deny) opts="$opts -Dstart.deny=true" ;;
    --wechat) opts="$opts -Dstart.wechat=true" ;;
    --account) opts="$opts -Dkkk.account=$2"; shift ;;
    --age) opts="$opts -Dkkk.account.age=$2"; shift ;;
    *) calls="$calls$1
" ;;
  esac
  shift
done
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=src/test/resources/hosts $opts "-Dstart.calls=$calls" \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/test.classpath)" \
  org.junit.runner.JUnitCore com.telletra.onrepx.AppStart
