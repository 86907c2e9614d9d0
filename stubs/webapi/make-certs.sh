#!/bin/sh
# Makes the key pair and the trust store of the web-API stand-in (stubs/webapi/WebApiStub.java).
# Usage: make-certs.sh <output dir>
# Writes <dir>/webapi-keystore.p12 (run the stand-in with -Dwebapi.keystore=...), <dir>/webapi.crt and
# <dir>/webapi-truststore.p12 (run the app with -Djavax.net.ssl.trustStore=...); password changeit.
set -e
dir=${1:?usage: make-certs.sh <output dir>}
mkdir -p "$dir"
rm -f "$dir/webapi-keystore.p12" "$dir/webapi.crt" "$dir/webapi-truststore.p12"
keytool -genkeypair -alias webapi -keyalg RSA -keysize 2048 -validity 3650 -dname CN=pbx.example \
    -ext SAN=dns:pbx.example,dns:sip-directory.example,dns:registry.example,dns:localhost \
    -storetype PKCS12 -keystore "$dir/webapi-keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias webapi -keystore "$dir/webapi-keystore.p12" -storepass changeit \
    -file "$dir/webapi.crt"
# The trust store keeps its certificate unencrypted, so it loads with or without
# -Djavax.net.ssl.trustStorePassword.
keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
    -importcert -noprompt -alias webapi -file "$dir/webapi.crt" \
    -storetype PKCS12 -keystore "$dir/webapi-truststore.p12" -storepass changeit
