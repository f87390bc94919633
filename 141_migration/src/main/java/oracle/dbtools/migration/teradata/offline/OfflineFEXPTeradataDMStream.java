/*
 * Gives the export path named "fexp" its own stream: the file name and extension are both "fexp",
 * data file names come from the plugin, and the delimiter and column getters return null. Before
 * each table it switches the plugin's shared state to the FEXP state, and it sets the catalog
 * directory to "Teradata" before each database and schema start is passed to the parent.
 */
package oracle.dbtools.migration.teradata.offline;

import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;

public class OfflineFEXPTeradataDMStream extends AbstractTeradataOfflineDMSStream {
	
	private String FILENAME = "fexp";
	private String EXTENSION = "fexp";
	/**
	 * Passed to the parent constructor as the stream type, so this child is told apart from its
	 * siblings by this value.
	 */
	private static String TYPE = "fexp";
	
	public OfflineFEXPTeradataDMStream(final String packageName,final MigrationPlugin plugin) {
		super(packageName,TYPE,plugin);
	}
	
	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return FILENAME;
	}

	public String getDataFileName(String schema, String table) {
		// The plugin builds the name; in Teradata12Plugin the result gets its extension from the
		// plugin's current state, not from this stream.
		return m_plugin.createDataFileName(schema, table);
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
	public void startDatabase(String database, java.lang.String formatted_date) {
		// Set before delegating so the parent's database handling already sees the "Teradata"
		// catalog directory.
		setCatalogDir("Teradata");
		super.startDatabase(database, formatted_date);
	}

	@Override
	public void startSchema(String database, String schema) {
		setCatalogDir("Teradata");
		super.startSchema(database, schema);
	}
	
	@Override
	public void startTable(String table) {
		// The plugin state is shared by every stream, so whichever stream set it last decides what
		// state-dependent plugin methods such as getDatafileExtension return.
		getTeradataPlugin().setState(getTeradataPlugin().getFEXPState());
		super.startTable(table);
	}

}
