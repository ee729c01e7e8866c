#!/usr/bin/env bash
# Installs the module stand-ins of stubs/ into a NEOPROP2 home: compiles them into <home>/stubs and
# writes the executables <home>/bin/NEOPROP_MOID, NEOPROP_prop_fast and NEOPROP_prop_complete.
set -e
HOME_DIR=$1
STUBS=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$HOME_DIR/stubs" "$HOME_DIR/bin"
javac -d "$HOME_DIR/stubs" "$STUBS"/*.java
cp "$STUBS/objects.txt" "$HOME_DIR/stubs/"
for exe in NEOPROP_MOID:moid NEOPROP_prop_fast:fast NEOPROP_prop_complete:complete; do
  printf '#!/bin/sh\n# Stand-in for %s (stubs/ModuleStandIn.java)\nexec java -Dstore="%s/stubs/objects.txt" -cp "%s/stubs" ModuleStandIn %s "$@"\n' \
    "${exe%%:*}" "$HOME_DIR" "$HOME_DIR" "${exe##*:}" > "$HOME_DIR/bin/${exe%%:*}"
  chmod +x "$HOME_DIR/bin/${exe%%:*}"
done
