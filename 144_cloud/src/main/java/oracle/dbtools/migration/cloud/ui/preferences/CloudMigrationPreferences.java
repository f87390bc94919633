/*
 * Shows a preferences page for cloud migrations that holds only a localized label and an empty
 * filler cell. onEntry and onExit do nothing, so the page neither loads nor stores any option
 * values.
 */
package oracle.dbtools.migration.cloud.ui.preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class CloudMigrationPreferences extends DefaultTraversablePanel {

    private static final long serialVersionUID = 1L;
    private static CloudMigrationPreferences s_instance = null;
    
    private CloudMigrationPreferences() {
    	this.init();
    }
    
	/**
	 * Built on the first call and then reused, so every caller shares the same panel.
	 */
	public static CloudMigrationPreferences getInstance() {
		if (s_instance == null)
			s_instance = new CloudMigrationPreferences();
		return s_instance;
	}

	private void init() {
		this.setLayout(new GridBagLayout());
		JLabel jlblCloudMigrations = new JLabel();
		jlblCloudMigrations.setText(CloudMigrationsResources.getString("CLOUD_MIGRATIONS_PREFERENCES_LABEL"));
		this.setLayout(new GridBagLayout());        
		// The label sits in column 0 with vertical weight 1, anchored north, so extra height goes
		// below it and keeps it at the top.
		this.add(jlblCloudMigrations, new GridBagConstraints(0, 0, 1, 1, 0.0D,
			1.0D, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		// need this to fill whole panel
		this.add(new JLabel(), new GridBagConstraints(1, 0, 0, 1,
			1.0D, 0.0D, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10,
				10), 0, 0));
	}

	/**
	 * No options are read into the page on entry, and none are validated or saved on exit.
	 */
	@Override
	public void onEntry(TraversableContext context) {
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
	}


}
