/*
 * Configures the Oracle script stream for SQL*Loader: table files go in the control subdirectory,
 * named after the table with a .ctl extension since the infix is empty.
 */
package oracle.dbtools.migration.datamove.offline.streams;

public class SQLLoaderDMStream extends OfflineOracleDMSAbstract {

	private String CONTROL_NAME = "control";
	private String EXTENSION = "ctl";
	private static String TYPE="loader";

	public SQLLoaderDMStream(String name) {
		super(name,TYPE);
	}
	public String getExtension() {
		return EXTENSION;
	}
	public String getFileName() {
		return "";
	}
	protected String getDir() {
		return CONTROL_NAME;
	}
}
