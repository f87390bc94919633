@echo off
rem Offline capture of a MySQL server: the files that mysql3.ocp names, written to this folder.
rem Run here as:  master.bat user password [host [port]]
rem (the mysql client on the path). Then load mysql3.ocp with Load Offline Capture Output...
if "%~2"=="" (
  echo usage: master.bat user password [host [port]]
  exit /b 1
)
cd /d "%~dp0"
set HOST=%~3
if "%HOST%"=="" set HOST=localhost
set PORT=%~4
if "%PORT%"=="" set PORT=3306
set MYSQL=mysql -u%~1 -p%~2 -h%HOST% -P%PORT% -N -B
%MYSQL% -e "SELECT VERSION()" > version.txt || exit /b 1
call get_table.bat
call get_col_table.bat
call get_max_col.bat
call get_index_table.bat
call get_constraint.bat
echo Capture written: load mysql3.ocp
