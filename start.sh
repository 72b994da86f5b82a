#!/usr/bin/env bash
# Builds both modules and starts the stand-in host with the mod jar: ./start.sh [--gameDir DIR] [--width W --height H]
set -e
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
exec java -cp "mivonex/target/mivonex-1.0.0.jar:$(cat mivonex/target/classpath.txt)" net.minecraft.client.main.Main "$@"
