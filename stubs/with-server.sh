#!/usr/bin/env bash
# Stand-in: runs a Maven command with stubs/server.py, the stand-in for the app's remote services,
# answering on 127.0.0.1:80 and :443, then stops it and exits with the command's status.
# The command gets -Dstub.jvm=<settings> appended; pom.xml's surefire argLine hands them to the
# test JVM (a hosts file mapping the services' host names to 127.0.0.1, and a trust store for the
# server's certificate, both made at start in a temporary directory and removed after).
#   bash stubs/with-server.sh mvn -B test
set -u
[ $# -gt 0 ] || { echo "usage: $0 mvn <args...>" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
python3 "$here/server.py" --dir "$work" 2>"$work/server.err" &
pid=$!
stop() {
  kill "$pid" 2>/dev/null
  wait "$pid" 2>/dev/null
  rm -rf "$work"
}
trap stop EXIT
trap 'exit 130' INT TERM

# the server waits up to 300 s for ports 80/443 held by another run, then must answer
for _ in $(seq 1 360); do
  [ -f "$work/ready" ] && break
  if ! kill -0 "$pid" 2>/dev/null; then
    echo "stand-in server failed to start:" >&2
    cat "$work/server.err" >&2
    exit 1
  fi
  sleep 1
done
if [ ! -f "$work/ready" ]; then
  echo "stand-in server did not come up on 127.0.0.1:80/443" >&2
  cat "$work/server.err" >&2
  exit 1
fi

"$@" "-Dstub.jvm=$(cat "$work/jvm.args")"
rc=$?
if [ $rc -ne 0 ] && [ -s "$work/server.log" ]; then
  echo "stand-in server, last requests:" >&2
  tail -n 30 "$work/server.log" >&2
fi
exit $rc
