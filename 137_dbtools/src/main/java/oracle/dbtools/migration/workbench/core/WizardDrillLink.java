package oracle.dbtools.migration.workbench.core;

import oracle.dbtools.raptor.controls.grid.IDrillLink;

/**
 * The drill link of a report cell that starts the migration wizard, for the project the link
 * names (its first argument), if any.
 */
public class WizardDrillLink implements IDrillLink {
    private String m_projectName;

    public void setConnName(String connName) {
    }

    public void setArgs(String[] args) {
        m_projectName = args.length > 0 ? args[0] : null;
    }

    public void performDrill() {
        QMLauncher launcher = new QMLauncher();
        if (m_projectName != null) {
            launcher.setProjectName(m_projectName);
        }
        launcher.launch();
    }
}
