#!/usr/bin/env bash
# Starts NEOPROP2: builds it when needed, lays out its home in ./home (kept by a clean build,
# where the user's scenarios live), starts the stand-ins of stubs/ and runs Neoprop from home/bin.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
NEOPROP_HOME=${NEOPROP_HOME:-$ROOT/home}

if [ ! -f "$ROOT/target/classes/Neoprop.class" ] || \
   [ -n "$(find "$ROOT/src/main" "$ROOT/pom.xml" -newer "$ROOT/target/classes/Neoprop.class" -type f | head -1)" ]; then
  (cd "$ROOT" && mvn -B -q -DskipTests package)
fi

# The home the program expects: bin (working directory), doc, lib, Test_cases, classes.
mkdir -p "$NEOPROP_HOME"/{bin,doc,lib,Test_cases} "$HOME/.vendorapps"
rm -rf "$NEOPROP_HOME/classes" && cp -r "$ROOT/target/classes" "$NEOPROP_HOME/classes"
cp "$ROOT"/doc/* "$NEOPROP_HOME/doc/"

# Stand-ins of the module executables and of the web services (stubs/).
bash "$ROOT/stubs/install.sh" "$NEOPROP_HOME"
WEB_LOG="$NEOPROP_HOME/stubs/web.log"
: > "$WEB_LOG"
java -Dstore="$NEOPROP_HOME/stubs/objects.txt" -cp "$NEOPROP_HOME/stubs" WebStandIn > "$WEB_LOG" 2>&1 &
WEB_PID=$!
trap 'kill $WEB_PID 2>/dev/null' EXIT
until [ -s "$WEB_LOG" ]; do kill -0 $WEB_PID || { cat "$WEB_LOG"; exit 1; }; sleep 0.2; done
PORT=$(head -1 "$WEB_LOG")
JAVA_OPTS=(-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dftp.proxyHost=127.0.0.1 -Dftp.proxyPort="$PORT")

cd "$NEOPROP_HOME/bin"
java -Dneoprop.home="$NEOPROP_HOME" "${JAVA_OPTS[@]}" -cp "$NEOPROP_HOME/classes" Neoprop "$@"
