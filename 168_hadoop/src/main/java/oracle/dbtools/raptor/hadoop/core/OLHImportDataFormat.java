/*
 * Gives the numeric codes for the five load methods and maps each code to its display name, using
 * the name constants inherited from HadoopImportDataFormat. It also keeps the lists of those names
 * offered for new and for existing tables. Both lists hold the same five names in code order, so a
 * list index equals the code.
 */
package oracle.dbtools.raptor.hadoop.core;

public class OLHImportDataFormat extends HadoopImportDataFormat {
	// INTERNAL
	public static final int METHOD_JDBC = 0;
	public static final int METHOD_OCI = 1;
	public static final int METHOD_EXTERNAL_TABLE = 2;
	public static final int METHOD_STAGING_EXTERNAL_TABLE = 3;
	public static final int METHOD_SQLLDR = 4;


	public OLHImportDataFormat(int loadMethod, String loadMethodName) {
		super(loadMethod, loadMethodName);
	}
	
	/**
	 * Codes 0 to 3 match their own names; any other value, including negatives and 5 or above,
	 * falls through to the SQL*Loader name, so getLoadMethodName(9) returns METHOD_SQLLDR_NAME.
	 */
	public static String getLoadMethodName(int i) {
		if (i == 0) {
			return METHOD_JDBC_NAME;
		} else if(i==1){
			return METHOD_OCI_NAME;
		} else if(i==2){
			return METHOD_EXTERNAL_TABLE_NAME;
		} else if(i==3){
			return METHOD_STAGING_EXTERNAL_TABLE_NAME;
		} else {
			return METHOD_SQLLDR_NAME;
		}
	}
	
	// LIST
	public static String[] NEW_METHODS = {
		METHOD_JDBC_NAME,
		METHOD_OCI_NAME,
		METHOD_EXTERNAL_TABLE_NAME,
		METHOD_STAGING_EXTERNAL_TABLE_NAME,
	    METHOD_SQLLDR_NAME};
	public static String[] EXISTING_METHODS = { 
		METHOD_JDBC_NAME,
		METHOD_OCI_NAME,
		METHOD_EXTERNAL_TABLE_NAME,
		METHOD_STAGING_EXTERNAL_TABLE_NAME,
	    METHOD_SQLLDR_NAME};

	
	/**
	 * The flag is ignored and the same static array comes back on each call, so an element a
	 * caller changes is seen by every later caller.
	 */
	public static String[] getNewLoadMethods(boolean isOracle11) {
		return NEW_METHODS;
	}

	public static String[] getExistingLoadMethods(boolean isOracle11) {
		return EXISTING_METHODS;
	}
}
