#!/usr/bin/env bash
# Stand-in for a smart card in a reader, from Debian's packages: pcscd with vsmartcard's virtual
# reader (vpcd) and its card emulator (vicc) give the PC/SC side, a SoftHSM2 token labelled with
# the reader's name gives the PKCS#11 side with the card's keys and certificates.
# Usage: stubs/card.sh READER PIN [CERT.der KEY.der]...
# READER 0 is "Virtual PCD 00 00", 1 is "Virtual PCD 00 01". A token of the same label is replaced,
# so each run inserts a new card (a new serial); with no files the card holds no certificates.
set -euo pipefail
reader=$1 pin=$2
shift 2
label="Virtual PCD 00 0$reader"
module=/usr/lib/softhsm/libsofthsm2.so
port=$((35963 + reader))

if ! pgrep -x pcscd >/dev/null; then
    pcscd
    sleep 1
fi
if ! pgrep -f "vicc -t iso7816 -P $port" >/dev/null; then
    # Debian's vicc imports Crypto, which python3-pycryptodome ships as Cryptodome.
    pylib=/tmp/vicc-python
    mkdir -p "$pylib"
    ln -sfn /usr/lib/python3/dist-packages/Cryptodome "$pylib/Crypto"
    PYTHONPATH=/usr/lib/python3/site-packages/virtualsmartcard:$pylib \
        setsid /usr/bin/python3 /usr/bin/vicc -t iso7816 -P "$port" >/dev/null 2>&1 < /dev/null &
    # the card is in once vicc is connected to the reader and pcscd has seen it
    for _ in $(seq 100); do
        [ -n "$(ss -Htn state established "( dport = :$port )")" ] && break
        sleep 0.1
    done
    sleep 1
fi

softhsm2-util --delete-token --token "$label" >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label "$label" --so-pin "$pin" --pin "$pin" >/dev/null
id=1
while [ $# -ge 2 ]; do
    p11=(pkcs11-tool --module "$module" --token-label "$label" --login --pin "$pin" --id "$(printf %02x $id)")
    "${p11[@]}" --write-object "$1" --type cert >/dev/null
    "${p11[@]}" --write-object "$2" --type privkey >/dev/null
    shift 2
    id=$((id + 1))
done
