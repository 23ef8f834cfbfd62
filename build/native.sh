#!/usr/bin/env bash
# Builds the native player library's stand-in (stubs/video/StrmDecPlayer.c) into target/native, which the
# tests load through java.library.path. $1: the JDK (for jni.h).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/video/StrmDecPlayer.c -o target/native/libStrmDecPlayer.so \
  $(pkg-config --cflags --libs libavformat libavcodec libavutil)
