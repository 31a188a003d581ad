#!/bin/bash
# Ends what start.sh started.
cd "$(dirname "$0")"
for f in run/parse-server.pid run/http-server.pid; do [ -f $f ] && kill -- -"$(cat $f)" 2>/dev/null; rm -f $f; done
su postgres -s /bin/sh -c "/usr/lib/postgresql/15/bin/pg_ctl stop -D /var/lib/postgresql/christmastree-stubs" >/dev/null 2>&1
rm -f run/postgres.pid
