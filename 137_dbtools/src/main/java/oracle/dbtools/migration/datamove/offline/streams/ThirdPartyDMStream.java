/*
 * Configures the third-party unload stream with type data, script extension sh and base name
 * unload, and builds data file names through the migration plugin.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;

public class ThirdPartyDMStream extends Offline3rdPartyDMSAbstract {
	private String FILENAME = "unload";
	private String EXTENSION="sh";
	private static String TYPE="data";
	public ThirdPartyDMStream(String name) {
		super(name,TYPE);
	}
	public ThirdPartyDMStream(String name,MigrationPlugin plugin) {
		this(name);
		// getDataFileName calls m_plugin, which this constructor sets after the one-argument
		// constructor runs.
		m_plugin = plugin;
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

	@Override
	public String getRowDelimiter() {
		// Returns null, as do getFieldTerminator and getColumnList; this stream supplies none of
		// these values itself.
		return null;
	}

	@Override
	public String getFieldTerminator() {
		return null;
	}

	@Override
	public ArrayList<String> getColumnList() {
		return null;
	}
}
