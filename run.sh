#!/usr/bin/env bash
# Starts DigitalWebBinder: bash run.sh [no3D] [project.dwb]
# Builds when needed, then runs from the run folder (DWB_RUN_DIR, default run/ here), which holds
# the program's c:/ paths: c:/Program Files/DigitalWebBinder/ (config.txt, dwb.properties) and c:/dwb_db/.
set -e
here=$(cd "$(dirname "$0")" && pwd)
stamp="$here/target/classpath.txt"
if [ ! -f "$stamp" ] || [ -n "$(find "$here/src/main" "$here/stubs" "$here/pom.xml" -newer "$stamp" -print -quit)" ]; then
  (cd "$here" && mvn -B -q -DskipTests package)
fi
run="${DWB_RUN_DIR:-$here/run}"
program="$run/c:/Program Files/DigitalWebBinder"
mkdir -p "$program" "$run/c:/dwb_db/appdata"
for f in config.txt dwb.properties; do
  [ -f "$program/$f" ] || cp "$here/src/main/resources/$f" "$program/$f"
done
args=()
for a in "$@"; do
  case "$a" in
    no3D|/*) ;;
    *) a="$PWD/$a" ;;
  esac
  args+=("$a")
done
cd "$run"
exec java -Dfile.encoding=UTF-8 -cp "$here/target/classes:$(cat "$stamp")" DigitalWebBinder "${args[@]}"
