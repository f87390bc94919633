#!/bin/sh
# The CREATE TABLE statement of each table of tables.txt, after a line "-- `database`.`table`". Called by master.sh.
: > constraints.txt
while IFS=';' read DB TABLE; do
  echo "-- \`$DB\`.\`$TABLE\`" >> constraints.txt
  $MYSQL -r -e "SHOW CREATE TABLE \`$DB\`.\`$TABLE\`" >> constraints.txt
done < tables.txt
