#!/usr/bin/env bash
# Builds the jar and starts ru.rentelix.bigdata.Main on a local Spark master.
# Usage, from the project's root: ./start.sh KEY=VALUE ...
set -e
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java --add-opens=java.base/sun.nio.ch=ALL-UNNAMED --add-opens=java.base/java.nio=ALL-UNNAMED \
  --add-opens=java.base/java.lang.invoke=ALL-UNNAMED --add-opens=java.base/java.util=ALL-UNNAMED \
  -cp "$(cat target/classpath.txt)" org.apache.spark.deploy.SparkSubmit \
  --master 'local[*]' --class ru.rentelix.bigdata.Main target/taxi-activity-1.0.jar "$@"
