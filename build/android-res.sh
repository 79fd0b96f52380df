#!/usr/bin/env bash
# The Android resource step of the Maven build (generate-sources): unpacks the AARs that
# dependency:list wrote to target/aars.txt, merges the manifests, links the resources with
# Debian's aapt into target/resources.ap_ and compiles R (the app's and each library's).
# Arguments: the app package, the class path of the manifest merger.
set -euo pipefail
pkg=$1
merger_cp=$2
t=target
aars=$t/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $aars $t/classes $t/test-classes $t/gen

res_dirs=()
libs=()
while IFS= read -r line; do
  case "$line" in *:aar:*) ;; *) continue;; esac
  file=${line##*:}
  scope=$(echo "$line" | awk -F: '{print $(NF-1)}')
  name=$(basename "$file" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
    # aapt v1 rejects these spellings; the rewrites keep their meaning.
    if [ -d "$dir/res" ]; then
      { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$dir/res" 2>/dev/null || true; } | while read -r f; do
        sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' "$f"
      done
    fi
  fi
  out=$t/classes
  [ "$scope" = test ] && out=$t/test-classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$out"
  done
  # SmartRefreshLayout's kernel is built against the support library: point it at AndroidX.
  case "$name" in refresh-layout-kernel-*) python3 build/jetify.py "$out/com/scwang";; esac
  [ "$scope" = test ] && continue
  [ -d "$dir/res" ] && res_dirs+=("$dir/res")
  [ -f "$dir/AndroidManifest.xml" ] && libs+=("$dir/AndroidManifest.xml")
done < $t/aars.txt

# Ids that a library references before it defines them (material): declare every @+id once.
mkdir -p $t/ids/values
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "${res_dirs[@]}" 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > $t/ids/values/ids.xml

IFS=: ; libargs="${libs[*]}"; unset IFS
java -cp "$merger_cp" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml --libs "$libargs" \
  --placeholder applicationId="$pkg" --placeholder appAuthRedirectScheme=gamebooster \
  --remove-tools-declarations --out $t/AndroidManifest.xml > $t/manifest-merger.log 2>&1 ||
  { cat $t/manifest-merger.log; exit 1; }

sargs=(-S src/main/res)
for d in "${res_dirs[@]}"; do sargs+=(-S "$d"); done
sargs+=(-S $t/ids)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml "${sargs[@]}" "${assets[@]}" \
  -I $framework -J $t/gen -F $t/resources.ap_ 2>&1 | grep -v "nothing matches overlay file" || true
[ -f $t/resources.ap_ ] || { echo "aapt failed"; exit 1; }

# The app's R with non-final type classes; each library's R extends them.
rjava=$t/gen/${pkg//.//}/R.java
sed -i -E 's/public static final class/public static class/' "$rjava"
for dir in $aars/*; do
  [ -f "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue
  lib=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$lib" = "$pkg" ] || awk -v lib="$lib" '{print lib, $2}' "$dir/R.txt"
done | sort -u > $t/r-types.txt
for lib in $(cut -d' ' -f1 $t/r-types.txt | sort -u); do
  out=$t/gen/${lib//.//}/R.java
  mkdir -p "$(dirname "$out")"
  {
    echo "package $lib;"
    echo "public final class R {"
    awk -v lib="$lib" -v pkg="$pkg" '$1 == lib {print "  public static final class " $2 " extends " pkg ".R." $2 " {}"}' $t/r-types.txt
    echo "}"
  } > "$out"
done
find $t/gen -name R.java > $t/r-sources.txt
javac -nowarn -d $t/classes @$t/r-sources.txt

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$pkg
EOF

# Host stand-in for the boot class path (see stubs/host): the JDK under Robolectric lacks it.
javac -nowarn -d $t/host-classes stubs/host/*.java
