#!/bin/bash
# Starts the Shot stand-in (server.js, not the real server) and the Redis it keeps its data in, both on
# 127.0.0.1, and waits until the stand-in answers. `start.sh stop` ends both (start ends an earlier pair first).
# Settings: SHOT_PORT (default 8022), REDIS_PORT (default 6390), SHOT_RUN_DIR (pid files, logs, Redis
# folder; default /tmp/shot-server). Needs Debian's redis-server and `npm ci` run in this folder.
set -e
cd "$(dirname "$0")"
SHOT_PORT=${SHOT_PORT:-8022}
REDIS_PORT=${REDIS_PORT:-6390}
RUN=${SHOT_RUN_DIR:-/tmp/shot-server}

for p in node redis; do
	if [ -f "$RUN/$p.pid" ]; then
		pid=$(cat "$RUN/$p.pid")
		kill "$pid" 2>/dev/null || true
		for i in $(seq 100); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		rm -f "$RUN/$p.pid"
	fi
done
[ "$1" = stop ] && exit 0

mkdir -p "$RUN"
rm -f "$RUN/dump.rdb"
redis-server --bind 127.0.0.1 --port "$REDIS_PORT" --save '' --appendonly no --dir "$RUN" \
	--daemonize yes --pidfile "$RUN/redis.pid" --logfile "$RUN/redis.log"
SHOT_PORT=$SHOT_PORT REDIS_PORT=$REDIS_PORT nohup node server.js > "$RUN/node.log" 2>&1 &
echo $! > "$RUN/node.pid"
for i in $(seq 100); do
	if (exec 3<>"/dev/tcp/127.0.0.1/$SHOT_PORT") 2>/dev/null; then
		echo "shot stand-in: http://127.0.0.1:$SHOT_PORT (redis 127.0.0.1:$REDIS_PORT)"
		exit 0
	fi
	sleep 0.1
done
cat "$RUN/node.log"
exit 1
