#!/bin/sh
# Builds the urls-lib stand-in (urls-lib.c) into OUT_DIR/liburls-lib.so with gcc and the JDK's
# JNI headers. Plain C, no architecture flags: the same command works on x86_64 and arm64.
#
# Usage: build.sh OUT_DIR [SETTINGS_FILE]
#   SETTINGS_FILE is the settings path compiled into the library (default: urls.properties beside
#   this script, as an absolute path). At run time $URLS_LIB_SETTINGS, when set, takes precedence.
set -eu

if [ $# -lt 1 ]; then
    echo "usage: $0 OUT_DIR [SETTINGS_FILE]" >&2
    exit 2
fi

here=$(cd "$(dirname "$0")" && pwd)
out_dir=$1
settings=${2:-$here/urls.properties}
case $settings in
    /*) ;;
    *) settings=$(pwd)/$settings ;;
esac

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "build.sh: jni.h not found under $JAVA_HOME/include (install a JDK)" >&2
    exit 1
fi

mkdir -p "$out_dir"
gcc -shared -fPIC -O2 -Wall -Wextra \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -DURLS_LIB_DEFAULT_SETTINGS="\"$settings\"" \
    -o "$out_dir/liburls-lib.so" "$here/urls-lib.c"
echo "$out_dir/liburls-lib.so"
