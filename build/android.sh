#!/bin/sh
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes, and has Debian's aapt make the R classes of
# the app and of every library that has resources, plus target/resources.ap_ for Robolectric.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res="-S $root/src/main/res"
pkgs=""
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    name=$(basename "$d")
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        # androidx.test:monitor is for the tests alone: surefire takes its classes.jar as it is
        if [ "$name" != "monitor-1.8.0" ]; then
            for j in "$d/classes.jar" "$d"/libs/*.jar; do
                if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
            done
        fi
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # AndroidX's resources clash with the support libraries' (same attributes, other formats);
    # the app uses no AndroidX view, so they stay out
    case "$p" in androidx.*) continue ;; esac
    if [ "$name" != "monitor-1.8.0" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res="$res -S $d/res"
        case ":$pkgs:" in *":$p:"*) ;; *) pkgs="${pkgs:+$pkgs:}$p" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.ap_"
