#!/bin/sh
# Builds the native-lib stand-in (native-lib.c) for the host into target/native/libnative-lib.so.
# Usage: stubs/native/build.sh [output-dir]   (default: <project>/target/native)
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libnative-lib.so" "$here/native-lib.c"
