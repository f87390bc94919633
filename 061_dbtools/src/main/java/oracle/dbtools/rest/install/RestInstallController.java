/*
 * Routes the four REST install menu commands from the IDE to the matching wizard. When the wizard
 * returns parameters, it passes them to InstallORDS to do the work. handleEvent dispatches by
 * command id, and update keeps the same four commands enabled.
 */
package oracle.dbtools.rest.install;

import java.util.Map;

import oracle.dbtools.rest.install.wizard.RestInstallWizard;
import oracle.dbtools.rest.install.wizard.RestRepairWizard;
import oracle.dbtools.rest.install.wizard.RestUninstallWizard;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class RestInstallController implements Controller {

    // command identifiers
    private static final String INSTALL_CMD = "rest.INSTALL";
    private static final String UNINSTALL_CMD = "rest.UNINSTALL";
    private static final String REPAIR_CMD = "rest.REPAIR";
    private static final String RUN_STANDALONE_CMD = "rest.RUN.STANDALONE";

    // command Ids of the REST commands
    public static final int INSTALL_CMD_ID = Ide.findOrCreateCmdID(INSTALL_CMD);
    public static final int REPAIR_CMD_ID = Ide.findOrCreateCmdID(REPAIR_CMD);
    public static final int RUN_STANDALONE_CMD_ID = Ide.findOrCreateCmdID(RUN_STANDALONE_CMD);
    public static final int UNINSTALL_CMD_ID = Ide.findOrCreateCmdID(UNINSTALL_CMD);
    
    /**
     * The wizard collects the parameters, and a null map means nothing is installed. The command
     * id is passed on so the wizard can tell install from run standalone, which share this path.
     */
    private void installORDS(int commandId) {
        Map paramsMap = RestInstallWizard.ORDSInstallWizard(commandId);
        if (paramsMap!=null) {
            InstallORDS.executeInstall(paramsMap);
        }
    }
 
    private void uninstallORDS(int commandId) {
        Map paramsMap =    RestUninstallWizard.ORDSUninstallWizard(commandId);
        if (paramsMap!=null) {
            InstallORDS.executeUninstall(paramsMap);
        }
    }
    
    private void repairORDS(int commandId) {
        Map paramsMap =    RestRepairWizard.ORDSRepairWizard(commandId);
        if (paramsMap!=null) {
            InstallORDS.executeRepair(paramsMap);
        }
    }

    /**
     * Returns true only for the four commands above, so other controllers can handle the rest.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        int commandId = action.getCommandId();
        if (commandId == INSTALL_CMD_ID || commandId == RUN_STANDALONE_CMD_ID) {
            installORDS(commandId);
            return true;
        } else if (commandId == REPAIR_CMD_ID) {
            repairORDS(commandId);
            return true;
        } else if (commandId == UNINSTALL_CMD_ID) {
            uninstallORDS(commandId);
            return true;
        }
        return false;
    }

    /**
     * Always enables its own commands whatever the context; returning false leaves other commands
     * to other controllers.
     */
    public boolean update(IdeAction action, Context context) {
        int commandId = action.getCommandId();
        if (commandId == INSTALL_CMD_ID || commandId == RUN_STANDALONE_CMD_ID ||
            commandId == REPAIR_CMD_ID  || commandId == UNINSTALL_CMD_ID ) {
            action.setEnabled(true);
            return true;
        }
        return false;
    }
}
