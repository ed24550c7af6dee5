#!/usr/bin/env bash
# The Android part of the Maven build (called by maven-antrun from pom.xml):
#   android.sh resources <project dir>             unpack the AARs, run aapt, write the R classes
#   android.sh kotlin <project dir> <classpath>    compile the Kotlin (and read the Java) sources
set -euo pipefail
cmd=$1; base=$2; t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks one folder of AARs: classes into $2, res into target/aar-res/<name>.
unpack() {
  local from=$1 classes=$2 skip=${3:-}
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    if [ -n "$skip" ] && [ -e "$skip/$name.aar" ]; then continue; fi
    local dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ] && [ -z "$skip" ]; then echo "$dir" >> "$t/aar-list"; fi
  done
}

# aapt v1 rejects a few spellings of the libraries' aapt2-era resources: rewrite them to the
# same meaning.
fix_res() {
  local res=$1
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
  find "$res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# Writes a library's R.java from its own R.txt, with the values of the app's final R.txt.
library_r() {
  local dir=$1 pkg=$2 out=$3
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); val[key] = $0; next }
    { key = $2 " " $3; if (!(key in val)) next; types[$2] = 1
      decl[$2] = decl[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " \
        val[key] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (ty in types) printf "  public static final class %s {\n%s  }\n", ty, decl[ty]
          print "}" }' "$t/r-txt/R.txt" "$dir/R.txt" > "$out"
}

if [ "$cmd" = resources ]; then
  rm -rf "$t/aar-list" "$t/aar-res" "$t/generated-sources/r" "$t/r-txt"
  unpack "$t/aars" "$t/classes"
  unpack "$t/test-aars" "$t/test-classes" "$t/aars"
  args=()
  while read -r dir; do
    mkdir -p "$t/aar-res"; local_res=$t/aar-res/$(basename "$dir")
    cp -r "$dir/res" "$local_res"; fix_res "$local_res"; args+=(-S "$local_res")
  done < "$t/aar-list"
  mkdir -p "$t/generated-sources/r" "$t/r-txt"
  assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${args[@]}" "${assets[@]}" -I "$framework" \
    -J "$t/generated-sources/r" --output-text-symbols "$t/r-txt" -F "$t/resources.ap_"
  # src/main/java holds androidx.cardview.R with its own values (pinned in public.xml).
  while read -r dir; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ] || continue
    mkdir -p "$t/generated-sources/r/${pkg//.//}"
    library_r "$dir" "$pkg" "$t/generated-sources/r/${pkg//.//}/R.java"
  done < "$t/aar-list"
elif [ "$cmd" = kotlin ]; then
  cp_in=$3; compiler=$4
  # android-all carries Kotlin 1.9 module metadata that Kotlin 1.7 rejects: compile against a
  # copy without it.
  all=$(tr ':' '\n' <<< "$cp_in" | grep '/android-all-' || true)
  stripped=$t/android-all-stripped.jar
  if [ ! -e "$stripped" ]; then cp "$all" "$stripped"; zip -q -d "$stripped" 'META-INF/*.kotlin_module' || true; fi
  cp=$(tr ':' '\n' <<< "$cp_in" | grep -v '/android-all-' | paste -sd:):$stripped
  plugin=$(tr ':' '\n' <<< "$compiler" | grep 'kotlin-android-extensions-[0-9]' || true)
  out=$t/kotlin-classes
  rm -rf "$out"; mkdir -p "$out"
  java -Xmx2g -cp "$compiler" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -d "$out" -cp "$cp" -jvm-target 17 -no-stdlib -no-reflect -nowarn \
    -Xnullability-annotations=@android.annotation:warn \
    -Xplugin="$plugin" \
    -P "plugin:org.jetbrains.kotlin.android:package=com.selsatec.ikenTeacher" \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res" \
    "$base/src/main/java" "$base/stubs/sdk" "$t/generated-sources/r"
  cp -r "$out"/. "$t/classes/"
fi
