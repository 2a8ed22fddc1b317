#!/bin/sh
# Starts the notes service stand-in (server.py, beside this script) in the background, waits until
# it listens, and prints its pid on stdout (the port and log path go to stderr).
#
# Usage: start.sh [PORT] [server.py options: --settings FILE --state FILE]
#   PORT defaults to service.port of the settings file ($URLS_LIB_SETTINGS, else
#   ../urls-lib/urls.properties). Log: $NOTES_SERVICE_LOG, else a file in ${TMPDIR:-/tmp}.
# Stop it with: kill <pid>
set -eu

here=$(cd "$(dirname "$0")" && pwd)
tmp=${TMPDIR:-/tmp}
ready=$(mktemp "$tmp/notes-service-ready.XXXXXX")
rm -f "$ready"
log=${NOTES_SERVICE_LOG:-$tmp/notes-service-stand-in.$$.log}

nohup python3 "$here/server.py" --ready-file "$ready" "$@" >"$log" 2>&1 </dev/null &
pid=$!

i=0
while [ ! -s "$ready" ]; do
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "start.sh: the service stand-in exited; log $log:" >&2
        cat "$log" >&2
        exit 1
    fi
    i=$((i + 1))
    if [ "$i" -gt 200 ]; then
        echo "start.sh: the service stand-in did not start listening within 20 s; log $log" >&2
        kill "$pid" 2>/dev/null || true
        exit 1
    fi
    sleep 0.1
done

echo "service stand-in listening on 127.0.0.1:$(cat "$ready") (log $log)" >&2
rm -f "$ready"
echo "$pid"
