package oracle.dbtools.migration.workbench.core.preferences;

import oracle.ide.panels.DefaultTraversablePanel;

/**
 * A platform plug-in's page of the migration preferences (none of the plug-ins has one:
 * their getPreferencePanel gives null).
 */
public abstract class MigrationPluginPreferences extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;
}
