package oracle.dbtools.migration.workbench.plugin.jdao;

import java.util.ListResourceBundle;

/**
 * Messages for DAO error codes.
 */

public class JDaoErrorRes extends ListResourceBundle {

	/**
	 * Keys are DAO error codes as strings, read through getErrorMessage; a code missing here makes
	 * the bundle lookup throw MissingResourceException.
	 */
	static final Object[][] contents = {

		/**
		       3024 when trying to open a database file that doesn't exist
		       */
		{"3024", "Couldn't find file "},
		/**
		       3051 if you try and open an exclusively locked access file
		       */
		{"3051", "The Microsoft Jet database engine cannot open the file. It is already opened exclusively by another user, " +
				"oe you need permission to view its data"},
		/**
		       3343 unrecognised / corrupt
		       */
		{"3343", "Unrecognised database format, possibly corrupt."}

	};

	/**
	 * Implements abstract base-class getContents.
	 */
	public Object[][] getContents() {
		
		return contents;
		
	}

}
