#!/bin/sh
# The columns of each table (database;table;column;type;null;key;default;extra), in order. Called by master.sh.
$MYSQL -e "SELECT CONCAT_WS(';', c.TABLE_SCHEMA, c.TABLE_NAME, c.COLUMN_NAME, c.COLUMN_TYPE, c.IS_NULLABLE,
 c.COLUMN_KEY, IFNULL(c.COLUMN_DEFAULT, ''), c.EXTRA) FROM information_schema.COLUMNS c
 JOIN information_schema.TABLES t ON t.TABLE_SCHEMA = c.TABLE_SCHEMA AND t.TABLE_NAME = c.TABLE_NAME
 WHERE t.TABLE_TYPE = 'BASE TABLE' AND t.TABLE_SCHEMA NOT IN ('mysql', 'information_schema', 'performance_schema', 'sys')
 ORDER BY c.TABLE_SCHEMA, c.TABLE_NAME, c.ORDINAL_POSITION" > columns.txt
