@echo off
rem The index columns of each table, as SHOW INDEX lists them (database;table;non_unique;key_name;
rem seq_in_index;column_name;collation;cardinality;sub_part;packed;null). Called by master.bat. An index of an
rem expression (a key part of no column, MySQL 8) is left out: the capture reads an index by its columns.
%MYSQL% -e "SELECT CONCAT_WS(';', TABLE_SCHEMA, TABLE_NAME, NON_UNIQUE, INDEX_NAME, SEQ_IN_INDEX, COLUMN_NAME, IFNULL(COLLATION, 'NULL'), IFNULL(CARDINALITY, 'NULL'), IFNULL(SUB_PART, 'NULL'), IFNULL(PACKED, 'NULL'), NULLABLE) FROM information_schema.STATISTICS WHERE TABLE_SCHEMA NOT IN ('mysql', 'information_schema', 'performance_schema', 'sys') AND (TABLE_SCHEMA, TABLE_NAME, INDEX_NAME) NOT IN (SELECT TABLE_SCHEMA, TABLE_NAME, INDEX_NAME FROM information_schema.STATISTICS WHERE COLUMN_NAME IS NULL) ORDER BY TABLE_SCHEMA, TABLE_NAME, INDEX_NAME, SEQ_IN_INDEX" > indexes.txt
