#!/usr/bin/env bash
# Starts the mod in the stand-in client (stubs/), with the cosmetics hub replacement running on
# 127.0.0.1 and the mod's config in run/config pointing at it. Reads the player's and the
# server's lines from standard input (see README). HUB_PORT and PLAYER may be set.
set -euo pipefail
cd "$(dirname "$0")"
port="${HUB_PORT:-8765}"
mvn -B -q -Dstyle.color=never -DskipTests package >&2
cp="$PWD/mod/target/wkg-mod-lightweight.jar:$(cat mod/target/run-classpath.txt)"

java -cp "$cp" cosmeticshub.CosmeticsHub "$port" stubs/hub/catalog.json >&2 &
hub=$!
trap 'kill $hub 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.1; done

mkdir -p run/config
cfg=run/config/wkg-lightweight.properties
touch "$cfg"
sed -i '/^cosmeticsApiUrl=/d' "$cfg"
echo "cosmeticsApiUrl=http://127.0.0.1:$port/api/cosmetics/nametags" >> "$cfg"
cd run
java -cp "$cp" -Dplayer="${PLAYER:-Spieler}" net.minecraft.client.main.Main
