package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.config.Preferences;

/**
 * The target connection chooser of the bridges' tool bars: its connection is the one chosen in
 * this session, else the one the settings kept.
 */
public class TargetChooserToolbarManagedConn extends TargetChooserToolbar {
    public static String getDefaultConn() {
        String conn = TargetChooserToolbar.getDefaultConn();
        return conn != null ? conn : MigrationConfig.getInstance(Preferences.getPreferences()).getTargetConn();
    }
}
