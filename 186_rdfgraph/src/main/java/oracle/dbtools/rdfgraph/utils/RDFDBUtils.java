/*
 * Reports whether a connection's database can create compressed tables, judged only by whether its
 * product version text mentions Enterprise Edition.
 */
package oracle.dbtools.rdfgraph.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

public class RDFDBUtils {

	public static boolean isCompressionEnabled(Connection con) {

		if (con == null)
			return false;

		DatabaseMetaData metaData;
		try {
			metaData = con.getMetaData();

			String strEdition = metaData.getDatabaseProductVersion();
			// check if Enterprise Edition
			if (strEdition.toUpperCase().indexOf("ENTERPRISE EDITION") < 0)
				return false;
			return true; // DB supports creating compress type tables
		} catch (Exception e) {
			// A null connection or any metadata error counts as unsupported.
			return false;
		}
	}
	
	
}
