#!/bin/sh
# Offline capture of a Teradata database: runs extract.bteq with BTEQ in this folder, which writes
# the exports teradata.ocp names. Run here as:  sh startDump.sh tdpid user password
# Then load teradata.ocp with Load Offline Capture Output...
if [ $# -lt 3 ]; then
  echo "usage: sh startDump.sh tdpid user password"
  exit 1
fi
cd "$(dirname "$0")" || exit 1
( echo ".LOGON $1/$2,$3"; cat extract.bteq ) | bteq
