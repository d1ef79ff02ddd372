#!/bin/sh
# Stand-in for the app's backend and TTS server (not the real ones): makes, in <out-dir>, what
# StubServer.java and a client run need: server.p12 (the stub's self-signed certificate and key for
# shop.example, portal.example, upload.example), server.crt (that certificate, PEM, for curl
# --cacert), truststore.p12 (a trust store holding it, for -Djavax.net.ssl.trustStore) and hosts
# (the three names -> 127.0.0.1, for -Djdk.net.hosts.file). Generated files are not committed.
# Usage: stubs/server/make-cert.sh <out-dir> [password]   (password default: changeit)
set -eu
out=${1:?usage: make-cert.sh <out-dir> [password]}
pw=${2:-changeit}
mkdir -p "$out"
rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.p12" "$out/hosts"
keytool -genkeypair -alias stub-backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=shop.example, OU=stand-in backend" \
    -ext "SAN=dns:shop.example,dns:portal.example,dns:upload.example,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pw" -keypass "$pw"
keytool -exportcert -rfc -alias stub-backend -keystore "$out/server.p12" -storepass "$pw" -file "$out/server.crt"
keytool -importcert -noprompt -alias stub-backend -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pw"
printf '127.0.0.1 shop.example portal.example upload.example\n' > "$out/hosts"
echo "made $out/server.p12 $out/server.crt $out/truststore.p12 $out/hosts (password $pw)"
