#!/usr/bin/env bash
# Android's resource step for the Maven build: unpacks the AARs that maven-dependency-plugin
# copied into target/aars (their classes go to target/classes), runs Debian's aapt over the app's
# and the libraries' resources, writes the app's and each library's R class, and tells
# Robolectric where the resource package is.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
unpacked="$target/aar"
gen="$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/assets"

res_args=()
libs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    case "$name" in
        com.android.support.*|android.arch.*) continue ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    [ -f "$dir/R.txt" ] && libs+=("$dir")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/assets" -I "$framework" \
    -J "$gen" --output-text-symbols "$target" -F "$target/resources.ap_"

# Each library's R: its own names, with the values the app's R.txt gives them.
for dir in "${libs[@]}"; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -z "$pkg" ] || [ "$pkg" = com.altetix.videoplayer ] && continue
    [ -s "$dir/R.txt" ] || continue
    out="$gen/${pkg//.//}"
    [ -f "$out/R.java" ] && continue
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; app[key] = $0; next }
        FNR == 1 { print "package " pkg ";\npublic final class R {" }
        { key = $2 " " $3; if (key in app) types[$2] = types[$2] "\n" app[key] }
        END {
            for (t in types) {
                print "  public static final class " t " {"
                n = split(types[t], lines, "\n")
                for (i = 2; i <= n; i++) {
                    split(lines[i], f, " ")
                    value = substr(lines[i], length(f[1] f[2] f[3]) + 4)
                    if (f[1] == "int[]") print "    public static final int[] " f[3] " = " value ";"
                    else print "    public static final int " f[3] " = " value ";"
                }
                print "  }"
            }
            print "}"
        }' "$target/R.txt" "$dir/R.txt" > "$out/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/assets
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.altetix.videoplayer
PROPS
