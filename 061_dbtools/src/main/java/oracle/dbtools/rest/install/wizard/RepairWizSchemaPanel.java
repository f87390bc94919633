package oracle.dbtools.rest.install.wizard;

/**
 * The Repair wizard panel to specify the database connection details.
 *
 */
public class RepairWizSchemaPanel extends WizBaseSchemaPanel {

    /**
     * constructor for ORDS repair schema panel
     */
    public RepairWizSchemaPanel() {
        // Reuses the shared connection panel in validate mode with the installation-check title.
        super("validate","WIZ_VERIFY_INSTALLATION");
    }

}
