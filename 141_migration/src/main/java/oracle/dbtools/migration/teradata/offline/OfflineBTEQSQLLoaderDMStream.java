/*
 * An Oracle-side offline data-move stream that writes per-table files with the bteq.ctl extension
 * into the control directory. Before each table is generated, it switches a Teradata plugin to its
 * BTEQ state.
 */
package oracle.dbtools.migration.teradata.offline;

import oracle.dbtools.migration.datamove.offline.streams.OfflineOracleDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public class OfflineBTEQSQLLoaderDMStream extends
		OfflineOracleDMSAbstract {
	private String CONTROL_NAME = "control";

	private String EXTENSION = "bteq.ctl"; 
	private static String TYPE = "bteqloader";

	public OfflineBTEQSQLLoaderDMStream(String baseDir, MigrationPlugin m_plugin) {
		super(baseDir, TYPE);
		this.m_plugin = m_plugin;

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
    

	/*** Called at the start of table generation */
	public void startTable(String name) {
		if (m_plugin instanceof AbstractTeradataPlugin) {
			AbstractTeradataPlugin plugin = (AbstractTeradataPlugin) m_plugin;
			// The state is set before super.startTable so that it is already in place when the
			// parent starts the table. A plugin of another kind keeps whatever state it had.
			plugin.setState(plugin.getBTEQState());
		}
		super.startTable(name);
	}
	
	
}
