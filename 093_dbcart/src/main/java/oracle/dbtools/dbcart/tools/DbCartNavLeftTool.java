/*
 * Moves the cart's selected tab one step left, and its action is enabled only when there are at
 * least two tabs and the first one is not selected.
 */
package oracle.dbtools.dbcart.tools;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * DbCartNavLeftTool defines action for navigating left tabs
 */
public class DbCartNavLeftTool extends DbCartTool {
    public static final String TYPE = "NavLeft";
    public static int ACTION = Ide.findOrCreateCmdID("cart_nav_left");
    
    public DbCartNavLeftTool() {
        super(TYPE, 2);
    }
    public void toolWillEnable() {
        int tabCnt = DbCartUtil.getPanel().getTableModels().size();
        int selectedIdx = DbCartUtil.getPanel().getSelectedTab();
        // With 3 tabs, selecting index 0 disables the action and index 2 enables it; a single tab
        // always disables it.
        boolean enabled = (tabCnt > 1 && selectedIdx != 0);
        setEnabled(enabled);
    }
    @Override
    public IdeAction getAction() {
        // The action is built and this tool registered as its controller only once, then reused.
        if (_action == null) {
            _action =
                    IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_NAV_LEFT_LABEL"), null, null,
                                    RaptorImagesArb.getIcon("PREVIOUS"), null, true);
            _action.addController(this);
        }
        return _action;
    }
    
    public boolean handleEvent(IdeAction action, Context context) {
        // Only this command moves the tab; any other returns false so that other controllers can
        // handle it.
        if (action.getCommandId() == ACTION) {
            DbCartUtil.getPanel().setLeftTab();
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
