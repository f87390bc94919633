@echo off
rem Offline capture of a Teradata database: runs extract.bteq with BTEQ in this folder, which writes
rem the exports teradata.ocp names. Run here as:  startDump.bat tdpid user password
rem Then load teradata.ocp with Load Offline Capture Output...
if "%~3"=="" (
  echo usage: startDump.bat tdpid user password
  exit /b 1
)
cd /d "%~dp0"
(echo .LOGON %~1/%~2,%~3& type extract.bteq) | bteq
