#!/usr/bin/env bash
# Makes the self-signed certificate of the SDK servers' stand-in (stubs/standin) and a trust store
# that holds it, once per build folder. Args: server key store, trust store.
set -e
[ -f "$2" ] && exit 0
hosts=$(grep -v '^#' "$(dirname "$0")/../stubs/hosts" | awk 'NF>1 {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')
keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass changeit -alias standin -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=${hosts}ip:127.0.0.1" >/dev/null 2>&1
keytool -exportcert -keystore "$1" -storepass changeit -alias standin -file "$1.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$2" -storetype PKCS12 -storepass changeit -alias standin \
  -file "$1.cer" >/dev/null 2>&1
