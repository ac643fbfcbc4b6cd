#!/bin/sh
# Starts Debian's PostgreSQL and the Parse server the app store syncs from, both on 127.0.0.1.
# The server runs in the background; its log is parse-server/server.log.
set -e
cd "$(dirname "$0")"
[ -d node_modules/parse-server ] || npm install --no-audit --no-fund
pg_ctlcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main start 2>/dev/null || true
su postgres -c "psql -tc \"SELECT 1 FROM pg_roles WHERE rolname = 'parse'\"" | grep -q 1 ||
    su postgres -c "psql -c \"CREATE ROLE parse LOGIN SUPERUSER PASSWORD 'parse'\""
su postgres -c "psql -tc \"SELECT 1 FROM pg_database WHERE datname = 'parse'\"" | grep -q 1 ||
    su postgres -c "createdb -O parse parse"
nohup node_modules/.bin/parse-server config.json > server.log 2>&1 &
for i in $(seq 1 60); do
    if curl -s http://127.0.0.1:1337/parse/health | grep -q ok; then
        echo "Parse server on http://127.0.0.1:1337/parse"
        exit 0
    fi
    sleep 1
done
echo "the Parse server did not start; see parse-server/server.log" >&2
exit 1
