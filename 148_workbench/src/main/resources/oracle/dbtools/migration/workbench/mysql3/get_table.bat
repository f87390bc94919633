@echo off
rem The tables of each database (database;table), the server's own databases left out. Called by master.bat.
%MYSQL% -e "SELECT CONCAT(TABLE_SCHEMA, ';', TABLE_NAME) FROM information_schema.TABLES WHERE TABLE_TYPE = 'BASE TABLE' AND TABLE_SCHEMA NOT IN ('mysql', 'information_schema', 'performance_schema', 'sys') ORDER BY TABLE_SCHEMA, TABLE_NAME" > tables.txt
