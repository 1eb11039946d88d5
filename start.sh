#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator (240x320) with the scorecard stand-in from stubs/.
# The game's backend URL stays as it is: the emulator's HTTP proxy points at the stand-in.
set -euo pipefail
cd "$(dirname "$0")"
port=${PINEGATE_BACKEND_PORT:-8090}
mvn -B -q package -DskipTests
java stubs/backend/Backend.java "$port" &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
emulator=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port"
  -cp "$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
  org.microemu.app.Main --resizableDevice 240 320 target/pinegate.jar)
if [ -n "${DISPLAY:-}" ]; then "${emulator[@]}"; else xvfb-run -a "${emulator[@]}"; fi
