#!/usr/bin/env bash
# Stand-in for a desktop with a system tray, from Debian's packages: Xvfb as display :99 and
# trayer as its tray (Java's SystemTray works under it). Starts each one that is not running.
set -eu
export DISPLAY=:99
if ! pgrep -x Xvfb >/dev/null; then
    setsid Xvfb :99 -screen 0 1280x800x24 >/dev/null 2>&1 < /dev/null &
fi
for _ in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done
if ! pgrep -x trayer >/dev/null; then
    setsid trayer --edge top --align right --widthtype request --height 24 >/dev/null 2>&1 < /dev/null &
fi
for _ in $(seq 50); do xwininfo -root -tree | grep -q '"panel"' && break; sleep 0.1; done
