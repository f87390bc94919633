/*
 * Holds, as string literals only, the names and the CREATE, DROP and TRUNCATE statements for
 * seventeen SS2K_ staging tables written in Oracle SQL types. Each method builds a new array on
 * every call, and the class keeps no fields, so a caller may alter a returned array without
 * affecting later calls. All four arrays list the tables in the same order, so position i names
 * one table in every array, and adding or removing a table means editing all four at the same
 * position. The statements' meaning sets the workable order: create before loading rows, truncate
 * to empty tables between loads, and drop to remove them, after which the create statements must
 * run again before truncate or loading can succeed.
 */
package oracle.dbtools.migration.workbench.sqlserver2000;

/**
 * Class which defines the tables into which the capture driver dumps data.
 */
public class SQLServer2000OfflineCaptureTables
{
   /**
    * Creates a new instance of SQLServer2000OfflineCaptureTables.
    */
   public SQLServer2000OfflineCaptureTables()
   {
      // Only Object's constructor runs, so every instance is identical and each method's result
      // depends solely on the literals below.
      super();
}

   

   /**
    * Gets the name of the tables that the capture driver will dump information to.
    * @return the list of tables that the capture driver will dump information to.
    */
   public String[] getSourceModelTableList()
   {
      // Names are plain and unquoted here, while the create statements quote them (all but
      // SS2K_SYSLOGINS) and the drop and truncate statements quote all of them; Oracle folds
      // unquoted names to uppercase, so "SS2K_SYSLOGINS" unquoted and quoted denote the same table
      // only because every name is already uppercase, and a lowercase letter added to any name
      // would break that match. The blank lines only group entries visually; the array still holds
      // seventeen entries in the shared order.
      return new String[] 
      {     
          "SS2K_SYSLOGINS",
          "SS2K_SYSDATABASES",
          "SS2K_SYSUSERS",
          "SS2K_SYSPERMISSIONS",
          "SS2K_SYSPROTECTS",
          
          "SS2K_SYSOBJECTS",
          "SS2K_SYSCOLUMNS",
          "SS2K_SYSTYPES",
          "SS2K_SYSINDEXES",
          "SS2K_SYSINDEXKEYS",
          "SS2K_SYSREFERENCES",
          "SS2K_SYSCONSTRAINTS",
          "SS2K_SYSCOMMENTS",
          "SS2K_SYSFILES",
          
          "SS2K_SYSMEMBERS",
          "SS2K_SYSFOREIGNKEYS",
          
          "SS2K_SYSPROPERTIES"
      };
   }



   /**
    * Gets the create statements
	* @return the create statements
    */
   public String[] getCreateStatements()
   {
      // Each table opens with a nullable DB_ID column, NUMBER(5) everywhere except NUMBER(10) in
      // SS2K_SYSPROPERTIES. Quoting lets reserved words such as NUMBER, SIZE, MODE, UID and ROWS
      // serve as column names, so later SQL must quote them in uppercase. Oracle allows one LONG
      // or LONG RAW column per table, and SS2K_SYSUSERS and SS2K_SYSCOMMENTS each hold exactly
      // one. RAW(2000) is the largest standard RAW size, and SS2K_SYSREFERENCES offers sixteen
      // FKEY and sixteen RKEY slots. Inserts that leave a NOT NULL column empty are rejected. Each
      // fragment carries its own spaces so concatenation keeps tokens apart, and no statement ends
      // with a semicolon.
      return new String[] 
      {
	    " CREATE TABLE SS2K_SYSLOGINS (\"DB_ID\" number(5),   "	
		+ "\"SID\" RAW(255),   "
        + "\"STATUS\" NUMBER(5, 0) ,   "
        + "\"CREATEDATE\" DATE,   "
        + "\"UPDATEDATE\" DATE,   "
        + "\"ACCDATE\" DATE ,   "
		+ "\"TOTCPU\" NUMBER(10, 0) ,   "
        + "\"TOTIO\" NUMBER(10, 0) ,   "
        + "\"SPACELIMIT\" NUMBER(10, 0) ,   "
        + "\"TIMELIMIT\" NUMBER(10, 0) ,   "
        + "\"RESULTLIMIT\" NUMBER(10, 0) ,   "
        + "\"NAME\" VARCHAR2(256) ,   "
        + "\"DBNAME\" VARCHAR2(256) ,   "
        + "\"PASSWORD\" VARCHAR2(256),   "
		+ "\"LANGUAGE\" VARCHAR2(256),   "
        + "\"DENYLOGIN\" NUMBER(10, 0),   "
        + "\"HASACCESS\" NUMBER(10, 0),   "
        + "\"ISNTNAME\" NUMBER(10, 0),   "
        + "\"ISNTGROUP\" NUMBER(10, 0),   "
        + "\"ISNTUSER\" NUMBER(10, 0),   "
		+ "\"SYSADMIN\" NUMBER(10, 0),   "
        + "\"SECURITYADMIN\" NUMBER(10, 0),   "
        + "\"SERVERADMIN\" NUMBER(10, 0),   "
        + "\"SETUPADMIN\" NUMBER(10, 0),   "
        + "\"PROCESSADMIN\" NUMBER(10, 0),   "
		+ "\"DISKADMIN\" NUMBER(10, 0),   "
        + "\"DBCREATOR\" NUMBER(10, 0),   "
		+ "\"BULKADMIN\" NUMBER(10, 0),   "
        + "\"LOGINNAME\" VARCHAR2(256),   "
        + "\"LOGIN_ID\" NUMBER(5, 0)) ",
	  
		 " CREATE TABLE \"SS2K_SYSDATABASES\"("  
		 + "   \"DB_ID\" NUMBER(5),  "
         + " \"NAME\" VARCHAR2(256) NOT NULL,  "
         + " \"DBID\" NUMBER(10,0) NOT NULL,  "
         + " \"SID\" RAW(255) ,  "
		 + " \"MODE\" NUMBER(10,0) ,  "
		 + " \"STATUS\" NUMBER(10,0) ,  "
		 + " \"STATUS2\" NUMBER(10,0) ,  "
		 + " \"CRDATE\" DATE ,  "
		 + " \"RESERVED\" DATE,  "
		 + " \"CATEGORY\" NUMBER(10),  "
		 + " \"CMPTLEVEL\" NUMBER(3,0) ,  "
		 + " \"FILENAME\" VARCHAR2(1000),  "
		 + " \"VERSION\" NUMBER(10,0)) ",
		 
			" CREATE TABLE \"SS2K_SYSUSERS\" ("
			+ "   \"DB_ID\" number(5),   "
			+ "\"UID\" NUMBER(5, 0) NOT NULL  ,   "
			+ "\"STATUS\" NUMBER(10,0) ,   "
			+ "\"NAME\" VARCHAR2(256) NOT NULL,   "
			+ "\"SID\" RAW(255) ,   "
			+ "\"ROLES\" LONG RAW ,   "
			+ "\"CREATEDATE\" DATE ,   "
			+ "\"UPDATEDATE\" DATE ,   "
			+ "\"ALTUID\" NUMBER(5, 0)  ,   "
			+ "\"PASSWORD\" RAW(260) ,   "
			+ "\"GID\" NUMBER(5, 0)  ,   "
			+ "\"ENVIRON\"  VARCHAR2(256),   "
			+ "\"HASDBACCESS\" NUMBER(10,0)  ,   "
			+ "\"ISLOGIN\" NUMBER(10,0)  ,   "
			+ "\"ISNTNAME\" NUMBER(10,0) ,   "
			+ "\"ISNTGROUP\" NUMBER(10,0) ,   "
			+ "\"ISNTUSER\" NUMBER(10,0) ,   "
			+ "\"ISSQLUSER\" NUMBER(10,0) ,  "
			+ " \"ISALIASED\" NUMBER(10,0) ,   "
			+ "\"ISSQLROLE\" NUMBER(10,0) ,   "
			+ "\"ISAPPROLE\" NUMBER(10,0) ) ",
		
            " CREATE TABLE \"SS2K_SYSPERMISSIONS\" ( "
			+ "  \"DB_ID\" number(5),   "
            + "\"ID\" NUMBER(10,0) NOT NULL ,   "
            + "\"GRANTEE\" NUMBER(5,0) NOT NULL ,   "
            + "\"GRANTOR\" NUMBER(5,0) NOT NULL ,   "
            + "\"ACTADD\" NUMBER(5,0) NOT NULL ,   "
            + "\"ACTMOD\" NUMBER(5,0) NOT NULL ,   "
            + "\"SELADD\" RAW (2000) ,   "
            + "\"SELMOD\" RAW (2000) ,   "
            + "\"UPDADD\" RAW (2000) ,   "
            + "\"UPDMOD\" RAW (2000) ,   "
            + "\"REFADD\" RAW (2000) ,   "
			+ "\"REFMOD\" RAW (2000))",
			
            " CREATE TABLE \"SS2K_SYSPROTECTS\" ( "
			+ "  \"DB_ID\" number(5),   " 
			+ "\"ID\" NUMBER(10,0) NOT NULL,   "
            + "\"UID\" NUMBER(5,0) NOT NULL,   "
            + "\"ACTION\" NUMBER(3,0) NOT NULL,   "
            + "\"PROTECTTYPE\" NUMBER(3,0) NOT NULL,   "
            + "\"COLUMNS\" RAW(2000) ,   "
            + "\"GRANTOR\" NUMBER(5,0) NOT NULL)",
			
			" CREATE TABLE \"SS2K_SYSOBJECTS\" ( \"DB_ID\" number(5),   "
			+ "\"NAME\" VARCHAR2(256) NOT NULL  ,   "
			+ "\"ID\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"XTYPE\" CHAR(2) NOT NULL ,   "
			+ "\"UID\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"INFO\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"BASE_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"REPLINFO\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"PARENT_OBJ\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"CRDATE\" DATE NOT NULL ,    "
			+ "\"FTCATID\" NUMBER(5,0) NOT NULL ,   "
			+ "\"SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,  "
			+ " \"STATS_SCHEMA_VER\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"TYPE\" CHAR(2) ,   "
			+ "\"USERSTAT\" NUMBER(5, 0) ,   "
			+ "\"SYSSTAT\" NUMBER(5, 0)  ,   "
			+ "\"INDEXDEL\"  NUMBER(5, 0) , "
			+ "  \"REFDATE\" DATE  ,  "
			+ " \"VERSION\" NUMBER(10, 0) ,   "
			+ "\"DELTRIG\" NUMBER(10, 0) ,   "
			+ "\"INSTRIG\" NUMBER(10, 0) ,   "
			+ "\"UPDTRIG\" NUMBER(10, 0) ,   "
			+ "\"SELTRIG\" NUMBER(10, 0) ,   "
			+ "\"CATEGORY\" NUMBER(10, 0) ,  "
			+ "\"CACHE\" NUMBER(5, 0) ) ",
			
			
			
            " CREATE TABLE \"SS2K_SYSCOLUMNS\"  " 
			+ "(\"DB_ID\" number(5) ,   "
			+ "\"NAME\" VARCHAR2(256),   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"XTYPE\" NUMBER(3,0) NOT NULL ,   "
            + "\"TYPESTAT\" NUMBER(3,0) NOT NULL ,   "
            + "\"XUSERTYPE\" NUMBER(5,0) NOT NULL ,   "
            + "\"LENGTH\" NUMBER(5, 0) NOT NULL ,   "
            + "\"XPREC\" NUMBER(3, 0) NOT NULL ,   "
            + "\"XSCALE\" NUMBER(3, 0) NOT NULL ,   "
            + "\"COLID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"XOFFSET\" NUMBER(5, 0) NOT NULL ,   "
            + "\"BITPOS\" NUMBER(3, 0) NOT NULL ,   "
            + "\"RESERVED\" NUMBER(3, 0) NOT NULL ,   "
            + "\"COLSTAT\" NUMBER(5, 0) NOT NULL ,   "
            + "\"CDEFAULT\" NUMBER(10, 0) NOT NULL ,   "
            + "\"DOMAIN\" NUMBER(10, 0) NOT NULL ,   "
            + "\"NUMBER\" NUMBER(5, 0) NOT NULL ,   "
            + "\"COLORDER\" NUMBER(5, 0) NOT NULL ,   "
            + "\"OFFSET\" NUMBER(5, 0) NOT NULL ,   "
            + "\"COLLATIONID\" NUMBER(10, 0) ,   "
            + "\"LANGUAGE\" NUMBER(10, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(3, 0) ,   "
            + "\"TYPE\" NUMBER(3, 0) ,   "
            + "\"USERTYPE\" NUMBER(5, 0) ,   "
            + "\"PRINTFMT\" VARCHAR2(256) ,   "
            + "\"PREC\" NUMBER(5, 0) ,   "
            + "\"SCALE\" NUMBER(10, 0) ,   "
            + "\"ISCOMPUTED\" NUMBER(10, 0) ,   "
            + "\"ISOUTPARAM\" NUMBER(10, 0) ,   "
            + "\"ISNULLABLE\" NUMBER(10, 0) ,   "
            + "\"COLLATION\" VARCHAR2(128) ,   "
            + "\"TDSCOLLATION\" RAW(255) )",
            " CREATE TABLE \"SS2K_SYSTYPES\" ( "
			+ " \"DB_ID\" number(5) ,   "
            + "\"NAME\" VARCHAR2(256) NOT NULL ,   "
            + "\"XTYPE\" NUMBER(3,0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(3,0) NOT NULL ,   "
            + "\"XUSERTYPE\" NUMBER(5,0) NOT NULL ,   "
            + "\"LENGTH\" NUMBER(5,0) NOT NULL ,   "
            + "\"XPREC\" NUMBER(3,0) NOT NULL ,   "
            + "\"XSCALE\" NUMBER(3,0) NOT NULL ,   "
            + "\"TDEFAULT\" NUMBER(10,0) NOT NULL ,   "
            + "\"DOMAIN\" NUMBER(10,0) NOT NULL ,   "
            + "\"UID\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"RESERVED\" NUMBER(5, 0) NOT NULL  ,   "
            + "\"COLLATIONID\" NUMBER(10, 0) ,   "
            + "\"USERTYPE\" NUMBER(5, 0) ,   "
            + "\"VARIABLE\" NUMBER(1) ,   "
            + "\"ALLOWNULLS\" NUMBER(1) ,   "
            + "\"TYPE\"  NUMBER(3, 0) ,   "
            + "\"PRINTFMT\" VARCHAR2(256) ,   "
            + "\"PREC\" NUMBER(5, 0) ,   "
            + "\"SCALE\" NUMBER(3, 0),   "
            + "\"COLLATION\" VARCHAR2(128)) ",


			 " CREATE TABLE \"SS2K_SYSINDEXES\" (   \"DB_ID\" number(5) ,   "
			 + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
			 + "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
			 + "\"FIRST\" RAW(255) NOT NULL ,   "
			 + "\"INDID\" NUMBER(5, 0) NOT NULL ,   "
			 + "\"ROOT\" RAW(255) NOT NULL ,  "
			 + " \"MINLEN\" NUMBER(5, 0) NOT NULL ,   "
			 + "\"KEYCNT\" NUMBER(5, 0) NOT NULL ,    "
			 + "\"GROUPID\" NUMBER(5, 0) NOT NULL ,   "
			 + " \"DPAGES\" NUMBER(10, 0) NOT NULL ,   "
			 + "\"RESERVED\" NUMBER(10, 0) NOT NULL ,  "
			 + " \"USED\" NUMBER(10, 0) NOT NULL ,  "
			 + " \"ROWCNT\" NUMBER(10, 0) NOT NULL ,   "
			 + "\"ROWMODCTR\" NUMBER(10, 0) NOT NULL ,   "
			 + "\"RESERVED3\" NUMBER(3, 0) NOT NULL ,   "
			 + " \"RESERVED4\" NUMBER(3, 0) NOT NULL ,   "
			 + " \"XMAXLEN\" NUMBER(5, 0) NOT NULL ,   "
			 + "\"MAXIROW\" NUMBER(5, 0) NOT NULL ,  "
			 + " \"ORIGFILLFACTOR\" NUMBER(3, 0) NOT NULL ,   "
			 + " \"STATVERSION\" NUMBER(3, 0) NOT NULL ,   "
			 + " \"RESERVED2\" NUMBER(10, 0) NOT NULL ,   "
			 + " \"FIRSTIAM\" RAW(255) NOT NULL ,  "
			 + " \"IMPID\" NUMBER(5, 0) NOT NULL , "
			 + "  \"LOCKFLAGS\" NUMBER(5, 0) NOT NULL ,  "
			 + " \"PGMODCTR\" NUMBER(10, 0) NOT NULL ,   "
			 + " \"KEYS\" RAW(2000) ,   "
			 + "\"NAME\" VARCHAR2(256) NOT NULL ,   "
			 + "\"STATBLOB\" BLOB ,   "
			 + "\"MAXLEN\" NUMBER(5, 0) NOT NULL ,   "
			 + "\"ROWS\" NUMBER(10, 0))",
					
			" CREATE TABLE \"SS2K_SYSINDEXKEYS\" ( "
			+ "  \"DB_ID\" number(5),   "
			+ "\"ID\" NUMBER(10, 0) NOT NULL ,   "
			+ " \"INDID\" NUMBER(5, 0) NOT NULL ,   "
			+ " \"COLID\" NUMBER(5, 0) NOT NULL ,   "
			+ " \"KEYNO\" NUMBER(5, 0) NOT NULL )",
			
			" CREATE TABLE \"SS2K_SYSREFERENCES\" ( "
			+ " \"DB_ID\" number(5), "
			+ "  \"CONSTID\" NUMBER(10, 0) NOT  NULL ,   "
			+ "\"FKEYID\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"RKEYID\" NUMBER(10, 0) NOT NULL ,   "
			+ "\"RKEYINDID\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"KEYCNT\" NUMBER(5, 0) NOT NULL ,   "
			+ "\"FORKEYS\" RAW(255) NOT NULL ,   "
			+ "\"REFKEYS\" RAW(255) NOT NULL ,   "
			+ "\"FKEYDBID\" NUMBER(5,0) ,   "
			+ "\"RKEYDBID\" NUMBER(5,0) ,  "
			+ " \"FKEY1\" NUMBER(5, 0) ,   "
			+ "\"FKEY2\" NUMBER(5, 0) ,   "
			+ "\"FKEY3\" NUMBER(5, 0) ,   "
			+ "\"FKEY4\" NUMBER(5, 0) ,   "
			+ "\"FKEY5\" NUMBER(5, 0) ,   "
			+ "\"FKEY6\" NUMBER(5, 0) ,   "
			+ "\"FKEY7\" NUMBER(5, 0) ,   "
			+ "\"FKEY8\" NUMBER(5, 0) ,  "
			+ " \"FKEY9\" NUMBER(5, 0) ,   "
			+ "\"FKEY10\" NUMBER(5, 0) ,  "
			+ " \"FKEY11\" NUMBER(5, 0) ,   "
			+ "\"FKEY12\" NUMBER(5, 0) ,   "
			+ "\"FKEY13\" NUMBER(5, 0) ,  "
			+ " \"FKEY14\" NUMBER(5, 0) ,  "
			+ " \"FKEY15\" NUMBER(5, 0) ,   "
			+ "\"FKEY16\" NUMBER(5, 0) ,   "		
			+ "\"RKEY1\" NUMBER(5, 0) ,   "
			+ "\"RKEY2\" NUMBER(5, 0) ,  "
			+ " \"RKEY3\" NUMBER(5, 0) ,   "
			+ "\"RKEY4\" NUMBER(5, 0) ,   "
			+ "\"RKEY5\" NUMBER(5, 0) ,   "
			+ "\"RKEY6\" NUMBER(5, 0) ,  "
			+ " \"RKEY7\" NUMBER(5, 0) ,  "
			+ " \"RKEY8\" NUMBER(5, 0) ,  "
			+ " \"RKEY9\" NUMBER(5, 0) ,   "
			+ "\"RKEY10\" NUMBER(5, 0) ,  "
			+ " \"RKEY11\" NUMBER(5, 0) ,   "
			+ "\"RKEY12\" NUMBER(5, 0) ,   "
			+ "\"RKEY13\" NUMBER(5, 0) ,   "
			+ "\"RKEY14\" NUMBER(5, 0) ,   "
			+ "\"RKEY15\" NUMBER(5, 0) ,  "
			+ " \"RKEY16\" NUMBER(5, 0))",
			
            " CREATE TABLE \"SS2K_SYSCONSTRAINTS\" ( "
			+ "  \"DB_ID\" number(5),   "
            + "\"CONSTID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"COLID\" NUMBER(3, 0) NOT NULL ,   "
            + "\"SPARE1\" NUMBER(3, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ACTIONS\" NUMBER(10, 0) NOT NULL ,   "
            + "\"ERROR\" NUMBER(10, 0) NOT NULL ) ",
			
            " CREATE TABLE \"SS2K_SYSCOMMENTS\" ( "
			+ "  \"DB_ID\" number(5),   "  
			+ "\"ID\" NUMBER(10, 0) NOT NULL ,   "
            + "\"NUMBER\" NUMBER(5, 0) NOT NULL ,   "
            + "\"COLID\" NUMBER(5, 0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(5, 0) NOT NULL ,   "
            + "\"TEXTTYPE\" NUMBER(5, 0) ,   "
            + "\"LANGUAGE\" NUMBER(5, 0) ,   "
            + "\"ENCRYPTED\" NUMBER(1) ,   "
            + "\"COMPRESSED\" NUMBER(1) ,   "
            + "\"TEXT\" LONG  ) ",
            " CREATE TABLE \"SS2K_SYSFILES\" ( "
			+ "  \"DB_ID\" number(5),   "
            + "\"FILEID\" NUMBER(5,0) NOT NULL ,   "
            + "\"GROUPID\" NUMBER(5,0) NOT NULL ,   "
            + "\"SIZE\" NUMBER(10,0) NOT NULL ,   "
            + "\"MAXSIZE\" NUMBER(10,0) NOT NULL ,   "
            + "\"GROWTH\" NUMBER(10,0) NOT NULL ,   "
            + "\"STATUS\" NUMBER(10,0) NOT NULL ,   "
            + "\"PERF\" NUMBER(10,0) NOT NULL ,   "
            + "\"NAME\" VARCHAR2(500) NOT NULL ,   "
            + "\"FILENAME\" VARCHAR2(1000) NOT NULL )",
            

			" CREATE TABLE \"SS2K_SYSMEMBERS\" ( "
			+"  \"DB_ID\" number(5),   "
			+"\"MEMBERUID\" NUMBER(5,0) NOT NULL ,   "
			+"\"GROUPUID\" NUMBER(5,0) NOT NULL) ",
			" CREATE TABLE \"SS2K_SYSFOREIGNKEYS\" ( "
			+"  \"DB_ID\" number(5),   "
			+"\"CONSTID\" NUMBER(10,0) NOT NULL ,   "
			+"\"FKEYID\" NUMBER(10,0) NOT NULL ,   "
			+"\"RKEYID\" NUMBER(10,0) NOT NULL ,   "
			+"\"FKEY\" NUMBER(5,0) NOT NULL ,   "
			+"\"RKEY\" NUMBER(5,0) NOT NULL ,   "
			+"\"KEYNO\" NUMBER(5,0) NOT NULL )",
			" CREATE TABLE \"SS2K_SYSPROPERTIES\" ( "
			+"  \"DB_ID\" number(10),   "
			+"\"ID\" NUMBER(10,0) NOT NULL ,   "
			+"\"SMALLID\" NUMBER(10,0) NOT NULL ,   "
			+"\"TYPE\" NUMBER(5,0) NOT NULL,   "
			+"\"NAME\" VARCHAR2(500) NOT NULL ,   "
			+"\"VALUE\" VARCHAR2(1000) NOT NULL )"
            
         
      };
    }

   /**
    * Gets the drop statements.
	* @return the drop statements
    */
   public String[] getDropStatements()
   {
     
      // Dropping removes both rows and definitions, so the create statements must run again before
      // loading; Oracle reports an error for a table that does not exist, so running this list
      // twice, or before any create, fails at the first missing table.
      return new String[] 
      { 
		  " DROP TABLE \"SS2K_SYSLOGINS\" ", 
		  " DROP TABLE \"SS2K_SYSDATABASES\" ", 
		  " DROP TABLE \"SS2K_SYSUSERS\" ", 
		  " DROP TABLE \"SS2K_SYSPERMISSIONS\" ", 
		  " DROP TABLE \"SS2K_SYSPROTECTS\" ", 
		  
		  " DROP TABLE \"SS2K_SYSOBJECTS\" ",
          " DROP TABLE \"SS2K_SYSCOLUMNS\" ",
          " DROP TABLE \"SS2K_SYSTYPES\" ",
          " DROP TABLE \"SS2K_SYSINDEXES\" ",
          " DROP TABLE \"SS2K_SYSINDEXKEYS\" ",
          " DROP TABLE \"SS2K_SYSREFERENCES\" ",
          " DROP TABLE \"SS2K_SYSCONSTRAINTS\" ",
          " DROP TABLE \"SS2K_SYSCOMMENTS\" ",
          " DROP TABLE \"SS2K_SYSFILES\" ",
          " DROP TABLE \"SS2K_SYSMEMBERS\" ",
          " DROP TABLE \"SS2K_SYSFOREIGNKEYS\" ",
          " DROP TABLE \"SS2K_SYSPROPERTIES\" "
      };
      
   }

   /**
    * Gets the truncate statements.
	* @return the truncate statements
    */
   public String[] getTruncateStatements()
   {
      // Truncation empties each table but keeps its definition, so a new capture can reload
      // without recreating; in Oracle a TRUNCATE is DDL that commits implicitly and cannot be
      // rolled back, and it fails if the table has not been created.
      return new String[] 
      {
		 " TRUNCATE TABLE \"SS2K_SYSLOGINS\" ", 
		 " TRUNCATE TABLE \"SS2K_SYSDATABASES\" ", 
		 " TRUNCATE TABLE \"SS2K_SYSUSERS\" ", 
		 " TRUNCATE TABLE \"SS2K_SYSPERMISSIONS\" ", 
		 " TRUNCATE TABLE \"SS2K_SYSPROTECTS\" ", 
          " TRUNCATE TABLE \"SS2K_SYSOBJECTS\" ",
          " TRUNCATE TABLE \"SS2K_SYSCOLUMNS\" ",
          " TRUNCATE TABLE \"SS2K_SYSTYPES\" ",
          " TRUNCATE TABLE \"SS2K_SYSINDEXES\" ",
          " TRUNCATE TABLE \"SS2K_SYSINDEXKEYS\" ",
          " TRUNCATE TABLE \"SS2K_SYSREFERENCES\" ",
          " TRUNCATE TABLE \"SS2K_SYSCONSTRAINTS\" ",
          " TRUNCATE TABLE \"SS2K_SYSCOMMENTS\" ",
          " TRUNCATE TABLE \"SS2K_SYSFILES\" ",
          " TRUNCATE TABLE \"SS2K_SYSMEMBERS\" ",
          " TRUNCATE TABLE \"SS2K_SYSFOREIGNKEYS\" ",
          " TRUNCATE TABLE \"SS2K_SYSPROPERTIES\" "
	   };
	}
}
