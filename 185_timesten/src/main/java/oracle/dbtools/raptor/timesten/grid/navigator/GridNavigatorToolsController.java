/*
 * Menu controller for the "GridNav.TOOLS" command that opens a dialog for registering a
 * client/server DSN. The handler builds a RegisterClientServerDSN panel, wraps it in a close-only
 * dialog sized 400 by 400 with the panel's extra button added, centres it on the main window and
 * shows it.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.awt.Dimension;

import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.RegisterClientServerDSN;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.util.IdeUtil;

public class GridNavigatorToolsController extends NavigatorMenuController {

    public static final int SHOW_CMD = Ide.findCmdID("GridNav.TOOLS");

    protected GridNavigatorToolsController() {
        super(SHOW_CMD, NavigatorMenuController.NO_TOOLBAR_CMD_ID);
    }

    @Override
    protected NavigatorManager getNavMgr() {
        return GridNavigatorManager.getInstance();
    }
    
    /**
     * Returns true only for this controller's command; false leaves any other command to other
     * controllers.
     */
    public boolean handleEvent(IdeAction ideAction, Context context) {
        int cmdId = ideAction.getCommandId();
        if (cmdId == SHOW_CMD) {
            Dimension deSize = new Dimension(400, 400);
            String title = Messages.getString("TimesTenGrid.registerDSNTitle");
            // The panel is given its dialog before the dialog is shown.
            RegisterClientServerDSN dsnPanel = new RegisterClientServerDSN(false);
            JEWTDialog dialog = UIUtils.createPanelDialog(dsnPanel, title, dsnPanel);
            dsnPanel.setDialog(dialog);
            dialog.setButtonMask(JEWTDialog.BUTTON_CLOSE);
            // Size and minimum size are both 400 by 400, so the dialog can grow but not shrink
            // below its opening size.
            dialog.setSize(deSize);
            dialog.setMinimumSize(deSize);
            // Closing disposes the dialog, so each command builds a new one.
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
            dialog.addCustomButton(dsnPanel.getCustomButton());
            dialog.setVisible(true);
            return true;
        }
        return false;
    }

}
