#!/usr/bin/env bash
# Starts the stand-in server (StubServer.java) in the background, unless it already answers on
# 127.0.0.1:443, and waits until it does. Its output goes to target/stub-server/server.log.
cd "$(dirname "$0")/../.."
up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
up && exit 0
mkdir -p target/stub-server
nohup java stubs/server/StubServer.java > target/stub-server/server.log 2>&1 &
for _ in $(seq 1 150); do
    up && exit 0
    sleep 0.2
done
echo "the stand-in server did not start; see target/stub-server/server.log" >&2
exit 1
