@echo off
rem The greatest value given to each auto-numbered column (database;table;column;value). Called by master.bat.
%MYSQL% -e "SELECT CONCAT_WS(';', c.TABLE_SCHEMA, c.TABLE_NAME, c.COLUMN_NAME, IFNULL(t.AUTO_INCREMENT - 1, 'NULL')) FROM information_schema.COLUMNS c JOIN information_schema.TABLES t ON t.TABLE_SCHEMA = c.TABLE_SCHEMA AND t.TABLE_NAME = c.TABLE_NAME WHERE c.EXTRA LIKE '%%auto_increment%%' AND t.TABLE_SCHEMA NOT IN ('mysql', 'information_schema', 'performance_schema', 'sys')" > maxcol.txt
