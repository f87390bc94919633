/*
 * Menu controller that shows the SSH navigator and toggles its toolbar, using two command ids
 * looked up or created by name when the class loads, and the shared SSH navigator manager.
 */
package oracle.dbtools.raptor.ssh.navigator;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

public class SshNavigatorViewController extends NavigatorMenuController {
    
    private static final String SSH_NAV_CMD = "SshNavigator.SHOW_NAVIGATOR";  // NOI18N 
    private static final int SSH_NAV_CMD_ID = Ide.findOrCreateCmdID(SSH_NAV_CMD);
        
    private static final int TOGGLE_TOOLBAR_CMD_ID = Ide.findOrCreateCmdID("SShNavigator.TOGGLE_TOOLBAR_CMD_ID");
     
    public SshNavigatorViewController() {
        super(SSH_NAV_CMD_ID, TOGGLE_TOOLBAR_CMD_ID);
    }
    
    @Override
    protected NavigatorManager getNavMgr() {
        return SshNavigatorManager.getInstance();
    }
}
