#!/usr/bin/env bash
# Starts the app under Robolectric against the AI service stand-in and sends one message:
#   ./run-app.sh "your message"
# It builds, starts the service (stubs/aiservice) as its own process on the port of the baseURL
# in src/main/assets/uni_modules/uni-ai-x/config.json, runs the README's start command, then stops
# the service.
set -euo pipefail
cd "$(dirname "$0")"
MSG="${1:-Hello}"
CONFIG=src/main/assets/uni_modules/uni-ai-x/config.json
PORT=$(sed -n 's|.*"baseURL": *"http://127.0.0.1:\([0-9]*\)/.*|\1|p' "$CONFIG" | head -1)
mvn -q compile
CP=$(mvn -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=/dev/stdout)
java -cp "target/classes:$CP" aiservice.AiService "$CONFIG" &
PID=$!
trap 'kill $PID' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.1; done
mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dmessage="$MSG"
