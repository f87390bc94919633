/*
 * Moves the cart's selected tab one step right, and its action is enabled only when there are at
 * least two tabs and the last one is not selected.
 */
package oracle.dbtools.dbcart.tools;

import java.util.ArrayList;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * DbCartNavRightTool defines action for navigating right tabs
 */
public class DbCartNavRightTool extends DbCartTool {
    public static final String TYPE = "NavRight";
    public static int ACTION = Ide.findOrCreateCmdID("cart_nav_right");
    
    public DbCartNavRightTool() {
        super(TYPE, 2);
    }
    public void toolWillEnable() {
        ArrayList tables = DbCartUtil.getPanel().getTableModels();
        int tabCnt = tables.size();
        int selectedIdx = DbCartUtil.getPanel().getSelectedTab();
        // With 3 tabs the last index is 2, so selecting index 2 disables the action and index 0
        // enables it; a single tab always disables it.
        boolean enabled = (tabCnt > 1 && selectedIdx !=  tabCnt - 1);
        setEnabled(enabled);
    }
    @Override
    public IdeAction getAction() {
        // The action is built and this tool registered as its controller only once, then reused.
        if (_action == null) {
            _action =
                    IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_NAV_RIGHT_LABEL"), null, null,
                                    RaptorImagesArb.getIcon("NEXT"), null, true);
            _action.addController(this);
        }
        return _action;
    }
    
    public boolean handleEvent(IdeAction action, Context context) {
        // Only this command moves the tab; any other returns false so that other controllers can
        // handle it.
        if (action.getCommandId() == ACTION) {
            DbCartUtil.getPanel().setRightTab();
            return true;
        }
        return false;
    }

    @Override
    public void openConfigOptions() {
        // not supported
    }

    @Override
    public void saveConfigOptions() {
        // not supported
    }
    
}
