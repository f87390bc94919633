#!/bin/sh
# Offline capture of a MySQL server: the files that mysql3.ocp names, written to this folder.
# Run here as:  sh master.sh user password [host [port]]
# (the mysql client on the path). Then load mysql3.ocp with Load Offline Capture Output...
if [ $# -lt 2 ]; then
  echo "usage: sh master.sh user password [host [port]]"
  exit 1
fi
cd "$(dirname "$0")" || exit 1
MYSQL="mysql -u$1 -p$2 -h${3:-localhost} -P${4:-3306} -N -B"
export MYSQL
$MYSQL -e "SELECT VERSION()" > version.txt || exit 1
sh get_table.sh
sh get_col_table.sh
sh get_max_col.sh
sh get_index_table.sh
sh get_constraint.sh
echo "Capture written: load mysql3.ocp"
