/*
 * Gives the codes for the two external-table load methods and maps them to the inherited display
 * names, with the lists of names offered for new and existing tables. The codes start at 1, unlike
 * the OLH codes, where external table is 2, so codes from one class can't be passed to the other.
 */
package oracle.dbtools.raptor.hadoop.core;

public class OSCHImportDataFormat extends HadoopImportDataFormat {
	// INTERNAL
	public static final int METHOD_EXTERNAL_TABLE = 1;
	public static final int METHOD_STAGING_EXTERNAL_TABLE = 2;

	public OSCHImportDataFormat(int loadMethod, String loadMethodName) {
		super(loadMethod, loadMethodName);
	}

	/**
	 * Only 1 gives the external table name; every other value, including 0 and 2, gives the
	 * staging name.
	 */
	public static String getLoadMethodName(int i) {
		if (i == 1) {
			return METHOD_EXTERNAL_TABLE_NAME;
		} else {
			return METHOD_STAGING_EXTERNAL_TABLE_NAME;
		}
	}

	// LIST
	public static String[] NEW_METHODS = { METHOD_EXTERNAL_TABLE_NAME,
			METHOD_STAGING_EXTERNAL_TABLE_NAME };
	public static String[] EXISTING_METHODS = { METHOD_EXTERNAL_TABLE_NAME,
			METHOD_STAGING_EXTERNAL_TABLE_NAME };

	/**
	 * The flag is ignored and the shared static array itself is returned, so index 0 is code 1 and
	 * index 1 is code 2.
	 */
	public static String[] getNewLoadMethods(boolean isOracle11) {
		return NEW_METHODS;
	}

	public static String[] getExistingLoadMethods(boolean isOracle11) {
		return EXISTING_METHODS;
	}
}
