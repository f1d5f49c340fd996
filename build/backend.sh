#!/usr/bin/env bash
# Compiles and runs the backend stand-in (stubs/backend) on the given loopback port. Maven starts it
# before the tests (and the start command), and stops it when the build ends.
set -euo pipefail
mkdir -p target/backend
javac -nowarn -d target/backend stubs/backend/*.java
exec java -cp target/backend Server "$1"
