/*
 * Holds string constants for Sybase 12 migration: two additional-property keys, plus the TSQL
 * language type and its program subtype labels.
 */
package oracle.dbtools.migration.workbench.sybase12;

/**
 * 
 *  Sybase constants  
 *
 */
public class Sybase12Constants {
	public static final String  ADDITIONAL_PROPERTY_TYPE = "TYPE";
	public static final String  ADDITIONAL_PROPERTY_RULE = "RULE";
	/**
	 * This value is TSQL, while Sybase12Capturer.MY_LANGUAGE_ID is STSQL.
	 */
	public static final String  STSQL_LANGUAGE_TYPE = "TSQL";
	public static final String  STSQL_LANGUAGE_SUBTYPE_PROCEDURE = "PROCEDURE";
	public static final String  STSQL_LANGUAGE_SUBTYPE_SCALAR_FUNCTION = "SCALAR FUNCTION";
	public static final String  STSQL_LANGUAGE_SUBTYPE_TABLE_FUNCTION = "TABLE FUNCTION";
	public static final String  STSQL_LANGUAGE_SUBTYPE_INLINED_TABLE_FUNCTION = "INLINED T. FUNCTION";
	public static final String  STSQL_LANGUAGE_SUBTYPE_FUNCTION = "FUNCTION";
}
