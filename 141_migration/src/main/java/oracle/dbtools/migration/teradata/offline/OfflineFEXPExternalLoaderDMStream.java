/*
 * Switches the Teradata plugin into its FEXP external SQL loader state for each table before
 * handing the table to OfflineOracleDMSAbstract. The other members return fixed strings: the
 * extension, an empty file name and the directory name.
 */
package oracle.dbtools.migration.teradata.offline;

import oracle.dbtools.migration.datamove.offline.streams.OfflineOracleDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public class OfflineFEXPExternalLoaderDMStream extends OfflineOracleDMSAbstract {

	private String CONTROL_NAME = "external.fexp";
	private String EXTENSION = "fexp.sql";
	private static String TYPE = "externalfexp";

	public OfflineFEXPExternalLoaderDMStream(String schemaName, MigrationPlugin m_plugin) {
		super(schemaName, TYPE);
		// Set after the super call because the superclass constructor takes only the schema name
		// and type.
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

	@Override
	public void startTable(String table) {

		// switch the plugin to the FEXP external loader state

		if (m_plugin instanceof AbstractTeradataPlugin) {
			AbstractTeradataPlugin m_plugin = (AbstractTeradataPlugin) this.m_plugin;
			m_plugin.setState(m_plugin.getFEXPExternalSQLLoaderState());
		}
		super.startTable(table);
	}

}
