#!/usr/bin/env bash
# Compiles the app outside Maven into target/check-NAME, for work on the not-compiling list.
# Usage: build/check.sh NAME [LIST]   (build/prepare.sh must have run once)
# Without LIST, what stays out is build/not-compiling.txt and build/not-compiling-new.txt less every target/done-*.txt (files found
# compiling) and less target/try-NAME.txt (files being worked on now).
# Sources: src/main/java and stubs/java. A .kt file that fails and is not in target/try-NAME.txt is set
# aside for this run (Kotlin must pass before javac runs). Writes kotlin.log, java.log, errors-by-file.txt.
set -uo pipefail
cd "$(dirname "$0")/.."
NAME=$1
O=target/check-$NAME
rm -rf $O && mkdir -p $O/r $O/classes
if [ $# -ge 2 ]; then grep -v '^\s*#' "$2" | grep -v '^\s*$' | sort -u > $O/out.txt
else
  cat target/done-*.txt target/try-$NAME.txt 2>/dev/null | sort -u > $O/in.txt
  cat build/not-compiling.txt build/not-compiling-new.txt 2>/dev/null | grep -v '^\s*#' | grep -v '^\s*$' | sort -u | comm -23 - $O/in.txt > $O/out.txt
fi
M2=$HOME/.m2/repository
KOTLINC_CP=$M2/org/jetbrains/kotlin/kotlin-compiler/2.0.21/kotlin-compiler-2.0.21.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/2.0.21/kotlin-stdlib-2.0.21.jar:$M2/org/jetbrains/kotlin/kotlin-script-runtime/2.0.21/kotlin-script-runtime-2.0.21.jar:$M2/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar
[ -f target/classpath.txt ] || mvn -q dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/classpath.txt >/dev/null
CP=$(cat target/classpath.txt)
RES_ARGS=(); for d in target/aar/res/*; do RES_ARGS+=(-S "$d"); done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
if ! aapt package -f -m --auto-add-overlay --no-version-vectors -J $O/r -M src/main/AndroidManifest.xml -S src/main/res \
    "${RES_ARGS[@]}" "${ASSETS[@]}" --extra-packages "$(sort -u target/aar/packages | paste -sd:)" \
    -I /usr/share/android-framework-res/framework-res.apk > $O/aapt.log 2>&1; then
  echo "aapt failed:"; head -30 $O/aapt.log; exit 1
fi
cp -al src/main/java $O/src
[ -d stubs/java ] && cp -al stubs/java/. $O/src/
sed "s#^#$O/src/#" $O/out.txt | xargs -r rm -f
# at most three compiles at once on this machine
exec 9>target/check-slot-$((RANDOM % 3)).lock; flock 9
touch target/try-$NAME.txt
: > $O/set-aside.txt
for attempt in 1 2 3 4 5 6 7 8; do
  java -Xmx3g -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 -Xnullability-annotations=@android.annotation:warn \
    -cp "$CP" -d $O/classes $O/src $O/r > $O/kotlin.log 2>&1
  KRC=$?; cat $O/kotlin.log >> $O/kotlin-all.log
  [ $KRC = 0 ] && break
  grep -ohE "^$O/src/[^:]+\.kt" $O/kotlin.log | sed "s#^$O/src/##" | sort -u | comm -23 - <(sort -u target/try-$NAME.txt) > $O/aside.now
  [ -s $O/aside.now ] || break
  cat $O/aside.now >> $O/set-aside.txt; sed "s#^#$O/src/#" $O/aside.now | xargs -r rm -f
  echo "set aside (Kotlin errors, not in try-$NAME): $(tr '\n' ' ' < $O/aside.now)"
done
JRC=skipped
if [ $KRC = 0 ]; then
  find $O/src $O/r -name '*.java' > $O/java.txt
  javac -J-Xmx3g -nowarn -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -encoding UTF-8 --release 17 -proc:full \
    -processorpath $M2/org/projectlombok/lombok/1.18.24/lombok-1.18.24.jar \
    -cp "$O/classes:$CP" -d $O/classes @$O/java.txt > $O/java.log 2>&1
  JRC=$?
fi
echo "kotlin rc=$KRC java rc=$JRC"
grep -ohE "^$O/src/[^:]+\.(kt|java)" $O/kotlin.log $O/java.log 2>/dev/null | sed "s#^$O/src/##" | sort | uniq -c | sort -rn > $O/errors-by-file.txt
echo "files with errors: $(wc -l < $O/errors-by-file.txt)  ($O/errors-by-file.txt)"
