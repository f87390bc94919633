/*
 * Supplies three parallel arrays of 17 entries for a set of Oracle tables whose columns mirror SQL
 * Server system tables such as sysobjects and sysprotects: the table names, a CREATE TABLE
 * statement for each and a DROP TABLE statement for each. All three arrays list the tables in the
 * same order, so index i in any of them refers to the same table; for example, index 0 is
 * SS7_SYSLOGINS in all three. The class keeps no state. Each method builds a new array on every
 * call, so a caller that reorders or overwrites an entry does not change what later calls return.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

/**
 * To add a table, add an entry at the same position in all three methods; a missing or misplaced
 * entry puts every later index out of step across the arrays.
 */
public class SQLServer7OfflineCaptureTables {

	/**
	 * The class has no fields, so every instance returns arrays with identical contents.
	 */
	public SQLServer7OfflineCaptureTables(){}
	
	/**
	 * Returns the 17 names unquoted and all in upper case. Oracle folds unquoted identifiers to
	 * upper case, so these names match the quoted names used in the CREATE and DROP statements.
	 */
	public String[] getSourceModelTableList(){
		
		// The order here, from SS7_SYSLOGINS first to SS7_SYSPROPERTIES last, is the order that
		// getCreateStatements and getDropStatements follow entry by entry.
		return new String[]{
			"SS7_SYSLOGINS",
			"SS7_SYSDATABASES",
			"SS7_SYSUSERS",
			"SS7_SYSPERMISSIONS",
			"SS7_SYSPROTECTS",
			"SS7_SYSOBJECTS",
			"SS7_SYSCOLUMNS",
			"SS7_SYSTYPES",
			"SS7_SYSINDEXES",
			"SS7_SYSINDEXKEYS",
			"SS7_SYSREFERENCES",
			"SS7_SYSCONSTRAINTS",
			"SS7_SYSCOMMENTS",
			"SS7_SYSFILES",
			"SS7_SYSMEMBERS",
		"SS7_SYSFOREIGNKEYS",
		"SS7_SYSPROPERTIES"
		};
	
	}
	
	
	/**
	 * Returns one CREATE TABLE statement per table, each a single string joined from literal
	 * pieces, with no trailing semicolon. Every table begins with a DB_ID number(5) column
	 * declared without NOT NULL, followed by the mirrored columns. Columns marked NOT NULL need a
	 * value on every insert. Oracle DATE keeps time only to the second, with no fractional part.
	 * RAW(2000) is Oracle's standard RAW maximum, so the RAW(2000) columns in SS7_SYSPERMISSIONS,
	 * SS7_SYSPROTECTS, SS7_SYSCOLUMNS and SS7_SYSINDEXES cannot grow further as RAW under default
	 * settings.
	 */
	public String[] getCreateStatements(){
		
		// Column names are double-quoted, which lets Oracle accept reserved words such as MODE,
		// SIZE, NUMBER, UID and ROWS; removing the quotes would make those statements fail. Oracle
		// allows only one LONG or LONG RAW column per table, so SS7_SYSUSERS (ROLES LONG RAW) and
		// SS7_SYSCOMMENTS (TEXT LONG) cannot take another. The first statement names SS7_SYSLOGINS
		// unquoted, but because that name is upper case it resolves to the same table the quoted
		// DROP names. In SS7_SYSREFERENCES the pieces "NOT " and " NULL" join into NOT  NULL,
		// which parses normally.
		return new String[]{
				
				" CREATE TABLE SS7_SYSLOGINS (\"DB_ID\" number(5)," +
				"   \"SUID\" NUMBER(5, 0) ," +
				"   \"SID\" RAW(255)," +
				"   \"STATUS\" NUMBER(5, 0) ," +
				"   \"CREATEDATE\" DATE," +
				"   \"UPDATEDATE\" DATE," +
				"   \"ACCDATE\" DATE ," +
				"   \"TOTCPU\" NUMBER(10, 0) ," +
				"   \"TOTIO\" NUMBER(10, 0) ," +
				"   \"SPACELIMIT\" NUMBER(10, 0) ," +
				"   \"TIMELIMIT\" NUMBER(10, 0) ," +
				"   \"RESULTLIMIT\" NUMBER(10, 0) ," +
				"   \"NAME\" VARCHAR2(256) ," +
				"   \"DBNAME\" VARCHAR2(256) ," +
				"   \"PASSWORD\" VARCHAR2(256)," +
				"   \"LANGUAGE\" VARCHAR2(256)," +
				"   \"DENYLOGIN\" NUMBER(10, 0)," +
				"   \"HASACCESS\" NUMBER(10, 0)," +
				"   \"ISNTNAME\" NUMBER(10, 0)," +
				"   \"ISNTGROUP\" NUMBER(10, 0)," +
				"   \"ISNTUSER\" NUMBER(10, 0)," +
				"   \"SYSADMIN\" NUMBER(10, 0)," +
				"   \"SECURITYADMIN\" NUMBER(10, 0)," +
				"   \"SERVERADMIN\" NUMBER(10, 0)," +
				"   \"SETUPADMIN\" NUMBER(10, 0)," +
				"   \"PROCESSADMIN\" NUMBER(10, 0)," +
				"   \"DISKADMIN\" NUMBER(10, 0)," +
				"   \"DBCREATOR\" NUMBER(10, 0)," +
				"   \"LOGINNAME\" VARCHAR2(256)) ",
				
				" CREATE TABLE \"SS7_SYSDATABASES\"(" +
				"   \"DB_ID\" NUMBER(5),"+
				"   \"NAME\" VARCHAR2(256) NOT NULL," +
				"   \"DBID\" NUMBER(10,0) NOT NULL," +
				"   \"SID\" RAW(255) ," +
				"   \"MODE\" NUMBER(10,0) NOT NULL," +
				"   \"STATUS\" NUMBER(10,0) NOT NULL," +
				"   \"STATUS2\" NUMBER(10,0) NOT NULL," +
				"   \"CRDATE\" DATE NOT NULL," +
				"   \"RESERVED\" DATE NOT NULL," +
				"   \"CATEGORY\" NUMBER(10) NOT NULL," +
				"   \"CMPTLEVEL\" NUMBER(3,0) NOT NULL," +
				"   \"FILENAME\" VARCHAR2(1000) NOT NULL," +
				"   \"SUID\" NUMBER(3,0)," +
				"   \"VERSION\" NUMBER(10,0)) ",
				
				" CREATE TABLE \"SS7_SYSUSERS\" ("+
				"   \"DB_ID\" number(5),"+
				"   \"UID\" NUMBER(5, 0) NOT NULL  ,"+
				"   \"STATUS\" NUMBER(10,0) NOT NULL,"+
				"   \"NAME\" VARCHAR2(256) NOT NULL,"+
				"   \"SID\" RAW(255) ,"+
				"   \"ROLES\" LONG RAW ,"+
				"   \"CREATEDATE\" DATE NOT NULL,"+
				"   \"UPDATEDATE\" DATE NOT NULL,"+
				"   \"ALTUID\" NUMBER(5, 0) NOT NULL  ,"+
				"   \"PASSWORD\" RAW(260) ,"+
				"   \"SUID\" NUMBER(5, 0)  ,"+
				"   \"GID\" NUMBER(5, 0)  ,"+
				"   \"ENVIRON\"  VARCHAR2(256),"+
				"   \"HASDBACCESS\" NUMBER(10,0)  ,"+
				"   \"ISLOGIN\" NUMBER(10,0)  ,"+
				"   \"ISNTNAME\" NUMBER(10,0) ,"+
				"   \"ISNTGROUP\" NUMBER(10,0) ,"+
				"   \"ISNTUSER\" NUMBER(10,0) ,"+
				"   \"ISSQLUSER\" NUMBER(10,0) ,"+
				"   \"ISALIASED\" NUMBER(10,0) ,"+
				"   \"ISSQLROLE\" NUMBER(10,0) ,"+
				"   \"ISAPPROLE\" NUMBER(10,0) ) ",
				
				" CREATE TABLE \"SS7_SYSPERMISSIONS\" ("+
				"   \"DB_ID\" number(5),"+
				"   \"ID\" NUMBER(10,0) NOT NULL ,"+
				"   \"GRANTEE\" NUMBER(5,0) NOT NULL ,"+
				"   \"GRANTOR\" NUMBER(5,0) NOT NULL ,"+
				"   \"ACTADD\" NUMBER(5,0) NOT NULL ,"+
				"   \"ACTMOD\" NUMBER(5,0) NOT NULL ,"+
				"   \"SELADD\" RAW (2000) ,"+
				"   \"SELMOD\" RAW (2000) ,"+
				"   \"UPDADD\" RAW (2000) ,"+
				"   \"UPDMOD\" RAW (2000) ,"+
				"   \"REFADD\" RAW (2000) ,"+
				"   \"REFMOD\" RAW (2000))",
				
				" CREATE TABLE \"SS7_SYSPROTECTS\" ("+
				"   \"DB_ID\" number(5),"+
				"   \"ID\" NUMBER(10,0) NOT NULL,"+
				"   \"UID\" NUMBER(5,0) NOT NULL,"+
				"   \"ACTION\" NUMBER(3,0) NOT NULL,"+
				"   \"PROTECTTYPE\" NUMBER(3,0) NOT NULL,"+
				"   \"COLUMNS\" RAW(2000) ,"+
				"   \"GRANTOR\" NUMBER(5,0) NOT NULL)",
				
				" CREATE TABLE \"SS7_SYSOBJECTS\" ( \"DB_ID\" number(5),"+
				"   \"NAME\" VARCHAR2(256) NOT NULL  ,"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"XTYPE\" CHAR(2) NOT NULL ,"+
				"   \"UID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"INFO\" NUMBER(5, 0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(10, 0) NOT NULL ,"+
				"   \"BASE_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,"+
				"   \"REPLINFO\" NUMBER(10, 0) NOT NULL ,"+
				"   \"PARENT_OBJ\" NUMBER(10, 0) NOT NULL ,"+
				"   \"CRDATE\" DATE NOT NULL ,"+
				" "+
				"   \"FTCATID\" NUMBER(5,0) NOT NULL ,"+
				"   \"SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,"+
				"   \"STATS_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,"+
				"   \"TYPE\" CHAR(2) ,"+
				"   \"USERSTAT\" NUMBER(5, 0) ,"+
				"   \"SYSSTAT\" NUMBER(5, 0)  ,"+
				"   \"INDEXDEL\"  NUMBER(5, 0) ,"+
				"   \"REFDATE\" DATE  ,"+
				"   \"VERSION\" NUMBER(10, 0) ,"+
				"   \"DELTRIG\" NUMBER(10, 0) ,"+
				"   \"INSTRIG\" NUMBER(10, 0) ,"+
				"   \"UPDTRIG\" NUMBER(10, 0) ,"+
				"   \"SELTRIG\" NUMBER(10, 0) ,"+
				"   \"CATEGORY\" NUMBER(10, 0) ,"+
				"  \"CACHE\" NUMBER(5, 0) ) ",
				
				" CREATE TABLE \"SS7_SYSCOLUMNS\"  (\"DB_ID\" number(5) ,"+
				"   \"NAME\" VARCHAR2(256) NOT NULL  ,"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"XTYPE\" NUMBER(3,0) NOT NULL ,"+
				"   \"TYPESTAT\" NUMBER(3,0) NOT NULL ,"+
				"   \"XUSERTYPE\" NUMBER(5,0) NOT NULL ,"+
				"   \"LENGTH\" NUMBER(5, 0) NOT NULL ,"+
				"   \"XPREC\" NUMBER(3, 0) NOT NULL ,"+
				"   \"XSCALE\" NUMBER(3, 0) NOT NULL ,"+
				"   \"COLID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"XOFFSET\" NUMBER(5, 0) NOT NULL ,"+
				"   \"BITPOS\" NUMBER(3, 0) NOT NULL ,"+
				"   \"RESERVED\" NUMBER(3, 0) NOT NULL ,"+
				"   \"COLSTAT\" NUMBER(5, 0) NOT NULL ,"+
				"   \"CDEFAULT\" NUMBER(10, 0) NOT NULL ,"+
				"   \"DOMAIN\" NUMBER(10, 0) NOT NULL ,"+
				"   \"NUMBER\" NUMBER(5, 0) NOT NULL ,"+
				"   \"COLORDER\" NUMBER(5, 0) NOT NULL ,"+
				"   \"AUTOVAL\" RAW(2000) ,"+
				"   \"OFFSET\" NUMBER(5, 0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(3, 0) ,"+
				"   \"TYPE\" NUMBER(3, 0) ,"+
				"   \"USERTYPE\" NUMBER(5, 0) ,"+
				"   \"PREC\" NUMBER(5, 0) ,"+
				"   \"SCALE\" NUMBER(10, 0) ,"+
				"   \"ISCOMPUTED\" NUMBER(10, 0) ,"+
				"   \"ISOUTPARAM\" NUMBER(10, 0) ,"+
				"   \"ISNULLABLE\" NUMBER(10, 0) )",
				
				" CREATE TABLE \"SS7_SYSTYPES\" (  \"DB_ID\" number(5) ,"+
				"   \"NAME\" VARCHAR2(256) NOT NULL ,"+
				"   \"XTYPE\" NUMBER(3,0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(3,0) NOT NULL ,"+
				"   \"XUSERTYPE\" NUMBER(5,0) NOT NULL ,"+
				"   \"LENGTH\" NUMBER(5,0) NOT NULL ,"+
				"   \"XPREC\" NUMBER(3,0) NOT NULL ,"+
				"   \"XSCALE\" NUMBER(3,0) NOT NULL ,"+
				"   \"TDEFAULT\" NUMBER(10,0) NOT NULL ,"+
				"   \"DOMAIN\" NUMBER(10,0) NOT NULL ,"+
				"   \"UID\" NUMBER(5, 0) NOT NULL  ,"+
				"   \"RESERVED\" NUMBER(5, 0) NOT NULL  ,"+
				"   \"USERTYPE\" NUMBER(5, 0) ,"+
				"   \"VARIABLE\" NUMBER(1) ,"+
				"   \"ALLOWNULLS\" NUMBER(1) ,"+
				"   \"TYPE\"  NUMBER(3, 0) ,"+
				"   \"PRINTFMT\" VARCHAR2(256) ,"+
				"   \"PREC\" NUMBER(5, 0) ,"+
				"   \"SCALE\" NUMBER(3, 0)) ",
				
				" CREATE TABLE \"SS7_SYSINDEXES\" (   \"DB_ID\" number(5) ,"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(10, 0) NOT NULL ,"+
				"   \"FIRST\" RAW(255) NOT NULL ,"+
				"   \"INDID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"ROOT\" RAW(255) NOT NULL ,"+
				"   \"MINLEN\" NUMBER(5, 0) NOT NULL ,"+
				"   \"KEYCNT\" NUMBER(5, 0) NOT NULL ,"+
				"    \"GROUPID\" NUMBER(5, 0) NOT NULL ,"+
				"    \"DPAGES\" NUMBER(10, 0) NOT NULL ,"+
				"   \"RESERVED\" NUMBER(10, 0) NOT NULL ,"+
				"   \"USED\" NUMBER(10, 0) NOT NULL ,"+
				"   \"ROWCNT\" RAW(255) NOT NULL ,"+
				"   \"ROWMODCTR\" NUMBER(10, 0) NOT NULL ,"+
				"   \"SOID\" NUMBER(3, 0) NOT NULL ,"+
				"    \"CSID\" NUMBER(3, 0) NOT NULL ,"+
				"    \"XMAXLEN\" NUMBER(5, 0) NOT NULL ,"+
				"   \"MAXIROW\" NUMBER(5, 0) NOT NULL ,"+
				"   \"ORIGFILLFACTOR\" NUMBER(3, 0) NOT NULL ,"+
				"    \"STATVERSION\" NUMBER(3, 0) NOT NULL ,"+
				"    \"RESERVED2\" NUMBER(10, 0) NOT NULL ,"+
				"    \"FIRSTIAM\" RAW(255) NOT NULL ,"+
				"   \"IMPID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"LOCKFLAGS\" NUMBER(5, 0) NOT NULL ,"+
				"   \"PGMODCTR\" NUMBER(10, 0) NOT NULL ,"+
				"    \"KEYS\" RAW(2000) ,"+
				"   \"NAME\" VARCHAR2(256) NOT NULL ,"+
				"   \"MAXLEN\" NUMBER(5, 0) NOT NULL ,"+
				"   \"ROWS\" NUMBER(10, 0))",
				
				" CREATE TABLE \"SS7_SYSINDEXKEYS\" ("+
				"   \"DB_ID\" number(5),"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"    \"INDID\" NUMBER(5, 0) NOT NULL ,"+
				"    \"COLID\" NUMBER(5, 0) NOT NULL ,"+
				"    \"KEYNO\" NUMBER(5, 0) NOT NULL )",
				
				" CREATE TABLE \"SS7_SYSREFERENCES\" (  \"DB_ID\" number(5),"+
				"   \"CONSTID\" NUMBER(10, 0) NOT "+
				" NULL ,"+
				"   \"FKEYID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"RKEYID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"RKEYINDID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"KEYCNT\" NUMBER(5, 0) NOT NULL ,"+
				"   \"FORKEYS\" RAW(255) NOT NULL ,"+
				"   \"REFKEYS\" RAW(255) NOT NULL ,"+
				"   \"FKEYDBID\" NUMBER(5,0) ,"+
				"   \"RKEYDBID\" NUMBER(5,0) ,"+
				"   \"FKEY1\" NUMBER(5, 0) ,"+
				"   \"FKEY2\" NUMBER(5, 0) ,"+
				"   \"FKEY3\" NUMBER(5, 0) ,"+
				"   \"FKEY4\" NUMBER(5, 0) ,"+
				"   \"FKEY5\" NUMBER(5, 0) ,"+
				"   \"FKEY6\" NUMBER(5, 0) ,"+
				"   \"FKEY7\" NUMBER(5, 0) ,"+
				"   \"FKEY8\" NUMBER(5, 0) ,"+
				"   \"FKEY9\" NUMBER(5, 0) ,"+
				"   \"FKEY10\" NUMBER(5, 0) ,"+
				"   \"FKEY11\" NUMBER(5, 0) ,"+
				"   \"FKEY12\" NUMBER(5, 0) ,"+
				"   \"FKEY13\" NUMBER(5, 0) ,"+
				"   \"FKEY14\" NUMBER(5, 0) ,"+
				"   \"FKEY15\" NUMBER(5, 0) ,"+
				"   \"FKEY16\" NUMBER(5, 0) ,"+
				"   \"RKEY1\" NUMBER(5, 0) ,"+
				"   \"RKEY2\" NUMBER(5, 0) ,"+
				"   \"RKEY3\" NUMBER(5, 0) ,"+
				"   \"RKEY4\" NUMBER(5, 0) ,"+
				"   \"RKEY5\" NUMBER(5, 0) ,"+
				"   \"RKEY6\" NUMBER(5, 0) ,"+
				"   \"RKEY7\" NUMBER(5, 0) ,"+
				"   \"RKEY8\" NUMBER(5, 0) ,"+
				"   \"RKEY9\" NUMBER(5, 0) ,"+
				"   \"RKEY10\" NUMBER(5, 0) ,"+
				"   \"RKEY11\" NUMBER(5, 0) ,"+
				"   \"RKEY12\" NUMBER(5, 0) ,"+
				"   \"RKEY13\" NUMBER(5, 0) ,"+
				"   \"RKEY14\" NUMBER(5, 0) ,"+
				"   \"RKEY15\" NUMBER(5, 0) ,"+
				"   \"RKEY16\" NUMBER(5, 0))",
				
				" CREATE TABLE \"SS7_SYSCONSTRAINTS\" (   \"DB_ID\" number(5),"+
				"   \"CONSTID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"COLID\" NUMBER(3, 0) NOT NULL ,"+
				"   \"SPARE1\" NUMBER(3, 0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(10, 0) NOT NULL ,"+
				"   \"ACTIONS\" NUMBER(10, 0) NOT NULL ,"+
				"   \"ERROR\" NUMBER(10, 0) NOT NULL ) ",
				
				" CREATE TABLE \"SS7_SYSCOMMENTS\" (   \"DB_ID\" number(5),"+
				"   \"ID\" NUMBER(10, 0) NOT NULL ,"+
				"   \"NUMBER\" NUMBER(5, 0) NOT NULL ,"+
				"   \"COLID\" NUMBER(5, 0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(5, 0) NOT NULL ,"+
				"   \"TEXTTYPE\" NUMBER(5, 0) ,"+
				"   \"LANGUAGE\" NUMBER(5, 0) ,"+
				"   \"ENCRYPTED\" NUMBER(1) ,"+
				"   \"COMPRESSED\" NUMBER(1) ,"+
				"   \"TEXT\" LONG  ) ",
				
				" CREATE TABLE \"SS7_SYSFILES\" (   \"DB_ID\" number(5),"+
				"   \"FILEID\" NUMBER(5,0) NOT NULL ,"+
				"   \"GROUPID\" NUMBER(5,0) NOT NULL ,"+
				"   \"SIZE\" NUMBER(10,0) NOT NULL ,"+
				"   \"MAXSIZE\" NUMBER(10,0) NOT NULL ,"+
				"   \"GROWTH\" NUMBER(10,0) NOT NULL ,"+
				"   \"STATUS\" NUMBER(10,0) NOT NULL ,"+
				"   \"PERF\" NUMBER(10,0) NOT NULL ,"+
				"   \"NAME\" VARCHAR2(500) NOT NULL ,"+
				"   \"FILENAME\" VARCHAR2(1000) NOT NULL )",
				
				" CREATE TABLE \"SS7_SYSMEMBERS\" (   \"DB_ID\" number(5),"+
				"   \"MEMBERUID\" NUMBER(5,0) NOT NULL ,"+
				"   \"GROUPUID\" NUMBER(5,0) NOT NULL) ",
				
				" CREATE TABLE \"SS7_SYSFOREIGNKEYS\" (   \"DB_ID\" number(5),"+
				"   \"CONSTID\" NUMBER(10,0) NOT NULL ,"+
				"   \"FKEYID\" NUMBER(10,0) NOT NULL ,"+
				"   \"RKEYID\" NUMBER(10,0) NOT NULL ,"+
				"   \"FKEY\" NUMBER(5,0) NOT NULL ,"+
				"   \"RKEY\" NUMBER(5,0) NOT NULL ,"+
				"   \"KEYNO\" NUMBER(5,0) NOT NULL )",
				
				" CREATE TABLE \"SS7_SYSPROPERTIES\" (   \"DB_ID\" number(5),"+
				"   \"ID\" NUMBER(10,0) NOT NULL ,"+
				"   \"SMALLID\" NUMBER(5,0) NOT NULL ,"+
				"   \"TYPE\" NUMBER(5,0) NOT NULL,"+
				"   \"NAME\" VARCHAR2(500) NOT NULL ,"+
				"   \"VALUE\" VARCHAR2(1000) NOT NULL )"
		};
		
	}
	
	
	/**
	 * Returns a DROP TABLE statement for each of the 17 tables, quoted and in the same order as
	 * the other two arrays. None of the CREATE statements declares a constraint naming another of
	 * these tables, so they can be dropped in any order.
	 */
	public String[] getDropStatements(){
		
		// The statements carry no CASCADE CONSTRAINTS clause, and dropping a table that does not
		// exist raises an Oracle error.
		return new String[]{
			
			" DROP TABLE \"SS7_SYSLOGINS\" ",
			" DROP TABLE \"SS7_SYSDATABASES\" ",
			" DROP TABLE \"SS7_SYSUSERS\" ",
			" DROP TABLE \"SS7_SYSPERMISSIONS\" ",
			" DROP TABLE \"SS7_SYSPROTECTS\" ",
			" DROP TABLE \"SS7_SYSOBJECTS\" ",
			" DROP TABLE \"SS7_SYSCOLUMNS\" ",
			" DROP TABLE \"SS7_SYSTYPES\" ",
			" DROP TABLE \"SS7_SYSINDEXES\" ",
			" DROP TABLE \"SS7_SYSINDEXKEYS\" ",
			" DROP TABLE \"SS7_SYSREFERENCES\" ",
			" DROP TABLE \"SS7_SYSCONSTRAINTS\" ",
			" DROP TABLE \"SS7_SYSCOMMENTS\" ",
			" DROP TABLE \"SS7_SYSFILES\" ",
			" DROP TABLE \"SS7_SYSMEMBERS\" ",
			" DROP TABLE \"SS7_SYSFOREIGNKEYS\" ",
			" DROP TABLE \"SS7_SYSPROPERTIES\" "
		};
		
		
	}
	
}
