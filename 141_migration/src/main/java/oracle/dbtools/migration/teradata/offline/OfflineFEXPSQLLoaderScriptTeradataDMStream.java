/*
 * For each table, asks the Teradata plugin's FEXP state for a SQL*Loader invocation command built
 * from the schema directory and a sanitised source table name. Writes one variant to the Windows
 * schema writer and one to the Unix schema writer. Database and schema events set the catalog
 * directory and defer to the superclass, which owns both writers.
 */
package oracle.dbtools.migration.teradata.offline;

import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;

public class OfflineFEXPSQLLoaderScriptTeradataDMStream extends AbstractTeradataOfflineDMSStream {

	private String FILENAME = "fexpsqlldr";

	private String EXTENSION = "fexp.sqlldr";

	private static String TYPE = "fexpsqlldr";

	/**
	 * With the "oracle" prefix from getBaseFileName this becomes "oracle_{0}.{1}".
	 */
	private String BASEFILE_NAME = "_{0}.{1}";

	public OfflineFEXPSQLLoaderScriptTeradataDMStream(String schemaName, MigrationPlugin plugin) {
		super(schemaName, TYPE, plugin);
	}

	public String getBaseFileName() {
		return "oracle"+ BASEFILE_NAME;
	}

	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return FILENAME;
	}

	public String getDataFileName(String targetTableName, String sourceTableName) {
		return m_plugin.createDataFileName(targetTableName, sourceTableName);
	}

	public String getRowDelimiter() {
		return null;
	}

	public String getFieldTerminator() {
		return null;
	}

	public ArrayList<String> getColumnList() {
		return null;
	}

	@Override
	public void startDatabase(String databaseName, String fullPath) {
		this.setCatalogDir("Teradata");
		super.startDatabase(databaseName, fullPath);
	}

	@Override
	public void startSchema(String schema, String schemaFullPath) {
		this.setCatalogDir("Teradata");
		super.startSchema(schema, schemaFullPath);
	}

	@Override
	public void startTable(String destinationTableName) {

		// switch the plugin to the FEXP state
		getTeradataPlugin().setState(getTeradataPlugin().getFEXPState());

		// Uses the control-file stream's helper, so the data file name carries the same ".fexp"
		// suffixes as the generated control file.
		String dataFileName = OfflineFEXPSQLLoaderTeradataDMStream.createDataFileName(getPlugin(),
				m_descriptor.getTargetTableName(true), m_descriptor.getSourceTableName());
		String fexpsqlLoaderCommmand = getFEXPSQLLoaderCommmand(m_descriptor.getSourceTableName(), dataFileName, true);
		// The Windows command uses CRLF endings and the Unix command uses LF, each built with its
		// own windows flag.
		println(schemaWriterWindows, fexpsqlLoaderCommmand, true);

		fexpsqlLoaderCommmand = getFEXPSQLLoaderCommmand(m_descriptor.getSourceTableName(), dataFileName, false);
		println(schemaWriterNix, fexpsqlLoaderCommmand, false);
	}

	public String getFEXPSQLLoaderCommmand(String sourceTableFullName, String dataFileName, boolean windows) {
		// The state is set here as well, so the method works even when called outside startTable.
		getTeradataPlugin().setState(getTeradataPlugin().getFEXPState());
		// Spaces, backslashes, slashes and dollar signs become underscores; for example "MY
		// DB/T$1" becomes "MY_DB_T_1".
		String safeChars = sourceTableFullName.replaceAll("[ \\\\/$]", "_");
		return getTeradataPlugin().getFEXPState().getSQLLoaderCommand(getTeradataPlugin(), getSchemaDir(), safeChars, windows);
	}
	
	public MigrationPlugin getPlugin() {
		return this.m_plugin;
	}

}
