#!/bin/bash
# Fetches the npm packages whose Android sources and resources the app builds (react-native-splash-screen) into
# $1/npm/<name>, once (npm's cache serves later builds).
set -e
t=$1; mkdir -p "$t/npm"
for spec in react-native-splash-screen@3.3.0; do
  name=${spec%@*}; d="$t/npm/$name"
  [ -d "$d/android" ] && continue
  tgz=$(cd "$t/npm" && npm pack --prefer-offline --silent "$spec" | tail -1)
  mkdir -p "$d" && tar xzf "$t/npm/$tgz" -C "$d" --strip-components=1 && rm -f "$t/npm/$tgz"
  # refs.xml only points the package's launch_screen at the app's, which aapt 1 can't merge with the app's layout
  rm -f "$d/android/src/main/res/values/refs.xml"
done
