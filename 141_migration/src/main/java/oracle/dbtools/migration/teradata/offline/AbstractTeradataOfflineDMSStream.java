/*
 * Adapts the generic third-party offline data-move stream for Teradata by storing the given
 * migration plugin and handing it back cast to a Teradata plugin when it is one.
 */
package oracle.dbtools.migration.teradata.offline;

import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public abstract class AbstractTeradataOfflineDMSStream extends
		Offline3rdPartyDMSAbstract {

	public AbstractTeradataOfflineDMSStream(String baseDir, String type, MigrationPlugin m_plugin) {
		super(baseDir, type);
		this.m_plugin = m_plugin;
	}
	
    public AbstractTeradataPlugin getTeradataPlugin() {
    	// Returns null, not an exception, when the plugin is unset or of another kind, so callers
    	// must check the result.
    	if(m_plugin instanceof AbstractTeradataPlugin) {
    		return (AbstractTeradataPlugin)m_plugin;
    	}
    	return null;
    }
}
