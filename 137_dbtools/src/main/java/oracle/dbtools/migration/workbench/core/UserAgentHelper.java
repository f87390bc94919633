/*
 * Turns a bitmask of source-platform flags into readable platform names. Each constant sets one
 * distinct bit, so one code can carry several platforms joined with OR. dumpCode(String) strips
 * the workbench prefix from a user-agent string, parses the rest as a decimal integer and hands it
 * to dumpCode(int).
 */
package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;

public class UserAgentHelper {
  /**
   * Prefix that dumpCode(String) removes before parsing; a string without it is parsed whole.
   */
  public static final String WORKBENCH_SIG = "MWB_";

  public static final int MYSQL_3 = 1;
  public static final int MYSQL_4 = 1<<1;
  public static final int MYSQL_5 = 1<<2;
  public static final int MYSQL_UNKNOWN = 1<<3;

  public static final int SQLSERVER_7 = 1<<4;
  public static final int SQLSERVER_2000 = 1<<5;
  public static final int SQLSERVER_2005 = 1<<6;
  /**
   * Bits 18 and 20 sit out of order with their neighbours, so read the shift values rather than
   * assume a sequence when adding a new platform.
   */
  public static final int SQLSERVER_2008 = 1<<18;
  public static final int SQLSERVER_UNKNOWN = 1<<7;

  public static final int MSACCESS_97 = 1<<8;
  public static final int MSACCESS_2000 = 1<<9;
  public static final int MSACCESS_2002 = 1<<10;
  public static final int MSACCESS_2003 = 1<<11;
  public static final int MSACCESS_2007 = 1<<12;

  public static final int SYBASE_12 = 1<<13;
  public static final int SYBASE_15 = 1<<14;
  public static final int SYBASE_UNKNOWN = 1<<20;

  /**
   * The DB2, Teradata and Postgres bits have no branch in dumpCode(int), so a code holding only
   * these bits yields an empty array.
   */
  public static final int DB2_95 = 1<<15;
  public static final int DB2_UNKNOWN = 1<<16;

  public static final int TERADATA_UNKNOWN = 1<<17;
  public static final int POSTGRES = 1<<19;

/**
 * Tests the flags in the order of the branches below, not in bit order, so SQL Server 2008 (bit
 * 18) is listed before SQL Server UNKNOWN (bit 7). For example, 5 is MYSQL_3 | MYSQL_5 and gives
 * {"MySQL 3", "MySQL 5"}, while 0 gives an empty array.
 */
public static String[] dumpCode(int code) {
		ArrayList<String> names = new ArrayList<String>();
		if ((code & MYSQL_3) != 0)
			names.add("MySQL 3");
		if ((code & MYSQL_4) != 0)
			names.add("MySQL 4");
		if ((code & MYSQL_5) != 0)
			names.add("MySQL 5");
		if ((code & MYSQL_UNKNOWN) != 0)
			names.add("MySQL Unknown");
		if ((code & SQLSERVER_7) != 0)
			names.add( "SQL Server 7");
		if ((code & SQLSERVER_2000) != 0)
			names.add( "SQL Server 2000");
		if ((code & SQLSERVER_2005) != 0)
			names.add( "SQL Server 2005");
		if ((code & SQLSERVER_2008) != 0)
			names.add( "SQL Server 2008");
		if ((code & SQLSERVER_UNKNOWN) != 0)
			names.add( "SQL Server UNKNOWN");
		if ((code & MSACCESS_97) != 0)
			names.add( "MS Access 97");
		if ((code & MSACCESS_2000) != 0)
			names.add( "MS Access 2000");
		if ((code & MSACCESS_2002) != 0)
			names.add( "MS Access 2002");
		if ((code & MSACCESS_2003) != 0)
			names.add( "MS Access 2003");
		if ((code & MSACCESS_2007) != 0)
			names.add( "MS Access 2007");
		if ((code & SYBASE_12) != 0)
			names.add( "Sybase 12");
		if ((code & SYBASE_15) != 0)
			names.add( "Sybase 15");
		if ((code & SYBASE_UNKNOWN) != 0)
			names.add( "Sybase UNKNOWN");
		

		return names.toArray(new String[names.size()]);
	}
  
  /**
   * For "MWB_36" the prefix is cut and 36 = 4 | 32 decodes to MySQL 5 and SQL Server 2000. Text
   * that is not a decimal int raises NumberFormatException, and a null argument fails at
   * startsWith.
   */
  public static void dumpCode(String userAgent){
	  String code = null;
		if(userAgent.startsWith(WORKBENCH_SIG))
			code = userAgent.substring(WORKBENCH_SIG.length());
		else
			code = userAgent;
	  
		UserAgentHelper.dumpCode(Integer.valueOf(code).intValue());
	 }
  
}
