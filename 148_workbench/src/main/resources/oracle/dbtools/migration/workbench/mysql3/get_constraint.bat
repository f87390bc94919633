@echo off
rem The CREATE TABLE statement of each table of tables.txt, after a line "-- `database`.`table`". Called by master.bat.
type nul > constraints.txt
for /f "usebackq tokens=1,2 delims=;" %%a in ("tables.txt") do (
  echo -- `%%a`.`%%b`>> constraints.txt
  %MYSQL% -r -e "SHOW CREATE TABLE `%%a`.`%%b`" >> constraints.txt
)
