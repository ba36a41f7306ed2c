#!/usr/bin/env bash
# Usage: aapt.sh <basedir> <builddir> <java.home>
# Unpacks the AARs (classes to the class path, res/ to aapt), runs Debian's aapt to make R and the
# resource package Robolectric loads, and makes the hosts file and certificates that point the
# app's server names at the stand-in server (stubs/).
set -euo pipefail
BASE=$1
OUT=$2
JAR="$3/bin/jar"
KEYTOOL="$3/bin/keytool"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # $1 = dir of .aar files, $2 = unpack root, $3 = class output dir
  mkdir -p "$2" "$3"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$2/$(basename "$a" .aar)"
    if [ ! -f "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$a")
      touch "$d/.unpacked"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$3" && "$JAR" xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
  done
  return 0
}
unpack "$OUT/aar-files/main" "$OUT/aar" "$OUT/classes"
unpack "$OUT/aar-files/test" "$OUT/aar-test" "$OUT/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$OUT"/aar/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES_ARGS+=(-S "$d/res")
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && PKGS+=("$p")
done
GEN="$OUT/generated-sources/r"
rm -rf "$GEN" "$OUT/resources.ap_"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" -A "$BASE/src/main/assets" -0 rkst \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$GEN" -F "$OUT/resources.ap_"

CFG="$OUT/test-classes/com/android/tools"
mkdir -p "$CFG"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.prirabex.subx.rkst\n' \
  "$BASE/src/main/AndroidManifest.xml" "$OUT/resources.ap_" > "$CFG/test_config.properties"

# The stand-in's names resolve to this machine, and its self-signed certificate is trusted.
TLS="$OUT/tls"
mkdir -p "$TLS"
printf '127.0.0.1 localhost quizapp.example updates.example\n::1 localhost\n' > "$TLS/hosts"
if [ ! -f "$TLS/trust.p12" ]; then
  "$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=quizapp.example \
    -ext SAN=dns:quizapp.example,dns:updates.example -keystore "$TLS/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit
  "$KEYTOOL" -exportcert -alias standin -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/standin.crt"
  "$KEYTOOL" -importcert -noprompt -alias standin -file "$TLS/standin.crt" -keystore "$TLS/trust.p12" \
    -storetype PKCS12 -storepass changeit
fi
