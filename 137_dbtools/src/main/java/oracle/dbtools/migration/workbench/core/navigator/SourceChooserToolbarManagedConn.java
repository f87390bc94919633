package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

/**
 * The source connection chooser of the bridges' tool bars: its connection is the one chosen in
 * this session, else the one the settings kept.
 */
public class SourceChooserToolbarManagedConn extends SourceChooserToolbar {
    public static String getDefaultConn() {
        String conn = SourceChooserToolbar.getDefaultConn();
        return conn != null ? conn : MigrationConfig.getInstance(Preferences.getPreferences()).getSourceConn();
    }
}
