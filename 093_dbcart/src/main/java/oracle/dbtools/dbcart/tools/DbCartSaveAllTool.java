/*
 * Saves every cart tab in turn by reusing the single-cart save dialog inherited from
 * DbCartSaveTool. handleEvent selects each tab, runs showDialog for it, then restores the tab that
 * was selected before.
 */
package oracle.dbtools.dbcart.tools;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.icons.OracleIcons;

public class DbCartSaveAllTool extends DbCartSaveTool {
    
  public static final String TYPE = "Save_All";
  public static int ACTION = Ide.findOrCreateCmdID("cart_save_all");
   
    public DbCartSaveAllTool() { 
        super(TYPE, 0);
    }

    @Override
    public void toolWillEnable() { 
        // Uses enableIfAnyCart rather than the current-cart check used by single-cart tools.
        enableIfAnyCart();
    }  
    
    @Override
    public IdeAction getAction() {
        if (_action == null) {
            _action = IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_SAVE_ALL_LABEL"), 
                    null, null,
                   OracleIcons.getIcon("saveall.png"), null, true);
            _action.addController(this);
        }
        
        return _action;
    }
    
   
   /**  
   * Handles events:
   * <ul>
   * <li>cartSaveAll 
   * </ul>
   * 
   * @param event the event to handle
   * @param ctx context
   * @return true if command was handled by this controller
   */
    @Override
    public boolean handleEvent(final IdeAction event, final Context ctx) {
        
        boolean retValue = false;
        
        if (event.getCommandId() == ACTION) {
            // Remembered so the selection can be put back after the loop changes it; for example,
            // with three tabs and tab 1 selected, tabs 0, 1 and 2 are selected in turn and tab 1
            // is selected again at the end.
            final int currentTab = DbCartUtil.getPanel().getSelectedTab();
            // getTabCount is read on every pass, so a change in the number of tabs during a save
            // changes the loop bound.
            for( int i = 0;  i < DbCartUtil.getPanel().getTabCount(); i++ ){
              DbCartUtil.getPanel().setSelectedTab(i);
              super.showDialog();
            }
            DbCartUtil.getPanel().setSelectedTab(currentTab);
            retValue = true;
        }
        
        return retValue;
        
    }

  @Override
  public boolean isAnyCartEnabled() {
    return true;
  }

}//end class
