#!/bin/bash
# Starts, on this machine, the servers that stand in for the app's outside services:
# PostgreSQL (Debian) with parse-server (npm) on http://localhost:1337/parse, seeded from
# wallpapers.json, and an HTTPS file host (npm http-server) on port 443 serving www/ as
# data.example. Writes run/hosts and run/truststore.p12, which the tests' JVM uses. Idempotent;
# run as root. The pids go to run/*.pid; stop.sh ends them.
set -euo pipefail
cd "$(dirname "$0")"
run=$PWD/run pg=/usr/lib/postgresql/15/bin data=/var/lib/postgresql/christmastree-stubs
mkdir -p run
[ -x $pg/initdb ] || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null; }
[ -d node_modules ] || npm ci --silent --no-audit --no-fund
up() { curl -ksf "$1" >/dev/null; }
wait_up() { for _ in $(seq 100); do up "$1" && return; sleep 0.2; done; echo "no answer at $1" >&2; exit 1; }

if ! su postgres -s /bin/sh -c "$pg/pg_ctl status -D $data" >/dev/null 2>&1; then
  [ -d $data ] || su postgres -s /bin/sh -c "$pg/initdb -A trust -D $data" >/dev/null
  su postgres -s /bin/sh -c "$pg/pg_ctl start -w -D $data -l $data.log -o '-p 5433 -k /tmp -c listen_addresses=127.0.0.1'" >/dev/null
  psql -h /tmp -p 5433 -U postgres -tc "SELECT 1 FROM pg_database WHERE datname = 'parse'" | grep -q 1 \
    || psql -h /tmp -p 5433 -U postgres -qc "CREATE DATABASE parse"
fi
head -1 $data/postmaster.pid > run/postgres.pid

appid=$(sed -n 's:.*name="parse_app_id">\(.*\)</string>.*:\1:p' ../src/main/res/values/strings.xml)
master=stubs-master-key parse=http://localhost:1337/parse
if ! up $parse/health; then
  (exec setsid node_modules/.bin/parse-server --appId "$appid" --masterKey $master --host 127.0.0.1 \
    --databaseURI postgres://postgres@127.0.0.1:5433/parse >run/parse-server.log 2>&1) & echo $! > run/parse-server.pid
  wait_up $parse/health
fi
# The class is made once, readable by all and writable by none, then filled from wallpapers.json.
if curl -sf -X POST $parse/schemas/VideoWallpapers -H "X-Parse-Application-Id: $appid" \
    -H "X-Parse-Master-Key: $master" -H 'Content-Type: application/json' -o /dev/null -d '{
    "classLevelPermissions": {"find": {"*": true}, "get": {"*": true}, "count": {"*": true},
      "create": {}, "update": {}, "delete": {}, "addField": {}}}'; then
  APPID=$appid MASTER=$master node -e '(async () => {
    for (const row of require("./wallpapers.json")) {
      const r = await fetch("'$parse'/classes/VideoWallpapers", {method: "POST", body: JSON.stringify(row),
        headers: {"X-Parse-Application-Id": process.env.APPID, "X-Parse-Master-Key": process.env.MASTER}});
      if (!r.ok) throw new Error(await r.text());
    }})()'
fi

if [ ! -f run/cert.pem ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -keyout run/key.pem -out run/cert.pem -subj /CN=data.example \
    -addext "subjectAltName=DNS:localhost,DNS:data.example,IP:127.0.0.1" -addext "basicConstraints=critical,CA:TRUE" 2>/dev/null
  rm -f run/truststore.p12
  keytool -importcert -noprompt -file run/cert.pem -keystore run/truststore.p12 -storetype PKCS12 -storepass stubs-trust >/dev/null 2>&1
fi
printf '127.0.0.1 data.example\n127.0.0.1 localhost\n' > run/hosts
if ! up https://127.0.0.1/new_test.json; then
  (exec setsid node_modules/.bin/http-server www -S -C run/cert.pem -K run/key.pem -a 127.0.0.1 -p 443 -s) & echo $! > run/http-server.pid
  wait_up https://127.0.0.1/new_test.json
fi
echo "stubs up: $parse, https://data.example (run/hosts, run/truststore.p12)"
