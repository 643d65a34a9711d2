#!/usr/bin/env bash
# Builds the JNI stand-ins in stubs/native into <target dir>/native (libffmpeg_metadata.so over
# Debian's libavformat); runs and tests load them through java.library.path.
#   build/native.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libffmpeg_metadata.so" "$base/stubs/native/ffmpeg_metadata.c" \
  -lavformat -lavcodec -lavutil
