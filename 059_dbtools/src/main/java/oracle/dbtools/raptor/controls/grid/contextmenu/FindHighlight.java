/*
 * Grid context-menu item that opens the find/highlight dialog for the current table. It is offered
 * only when the table is not hosted in a dialog. The table is taken from the menu's context by the
 * base class before canShow runs. The same conditions, plus a non-null grid model, are checked
 * again when the action fires.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import oracle.dbtools.raptor.controls.grid.FinderHighlighter;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/** 
 * Support for the find highlight dialog
 * 
 * 
 */
public class FindHighlight extends GridContextMenuItem {

	private static FindHighlight _instance = null;

    /** ID name of this gridCommand */
    public static final String _cmdFindHighight = "cmdFindHighight"; //$NON-NLS-1$
    public static final int _cmdIdFindHighight = Ide.findOrCreateCmdID(_cmdFindHighight); 

    private IdeAction _actionFindHighight;

	
	private FindHighlight() {
		initAction();
	}
	
    /**
     * Get the singleton instance of the find/highlight class.
     * @return the singleton instance
     */
    public static FindHighlight getInstance() {
        // Lazily created on the first call and shared afterwards, together with its _table.
        if( _instance == null ) _instance= new FindHighlight();
        return _instance;
    }
    
    //Initialize the IdeActions for find/highlight command.
    private void initAction()
    {
        if (_actionFindHighight == null)
        {
            _actionFindHighight =
                createAction(_cmdIdFindHighight, Messages.getString("FindHighlight.0"), null);       //$NON-NLS-1$
        }
    }
	
	@Override
	protected boolean canShow(ContextMenu menu) {
		// The null check repeats the base class guard; the real condition is that the grid is not
		// inside a dialog.
		return _table != null && !_table.isHostedInDialog();
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
        // A new menu item is built on each showing; none is cached.
        menu.add(menu.createMenuItem(_actionFindHighight));        
	}

    /*
     * Handle Grid Find/Highlight action that was fired
     */
	@Override
    public boolean handleEvent(IdeAction action, Context context) {

		boolean handled = false;
		int command = action.getCommandId();
		// The conditions are checked again when the action fires, because _table may have changed
		// since the menu was shown.
		if (command == _cmdIdFindHighight && _table != null
				&& !_table.isHostedInDialog() && _table.getGridModel() != null) {
			handled = true;
			FinderHighlighter.showDialog(_table);
		}
		return handled;
	}
	
	public boolean update(IdeAction action, Context context) {
		boolean handled = false;
    	// Claims the update only while a table is known, leaving the enabled state unchanged; with
    	// no table it returns false so other controllers can update the action.
    	if (_table != null) {
    		handled = true;
    	}
    	return handled;
    }
}
