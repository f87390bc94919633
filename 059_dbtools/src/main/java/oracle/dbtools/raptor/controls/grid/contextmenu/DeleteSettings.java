/*
 * Header context-menu item that, when fired, asks the current grid table to delete its persisted
 * settings. There is one shared instance, and it builds a single menu item lazily. That item is
 * reused both for menu showings and for getJMenuItems.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import javax.swing.JMenuItem;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/** 
 * Support for deleting persisted grid settings
 * 
 * 
 */
public class DeleteSettings extends GridHeaderContextMenuItem{
	
	private static DeleteSettings _instance = null;

    /** ID name of this gridCommand */
    public static final String _cmdDeleteSettings = "cmdDeleteSettings"; //$NON-NLS-1$
    public static final int _cmdIdDeleteSettings = Ide.findOrCreateCmdID(_cmdDeleteSettings); 
    
    private IdeAction _actionDeleteSettings;

    private JMenuItem _mi = null;

	
	private DeleteSettings() {
		initAction();
	}
	
    /**
     * Get the singleton instance of this class.
     * 
     * @return the singleton instance
     */
    public static DeleteSettings getInstance() {
        // Lazily created on the first call; all callers share it and the table it last read.
        if( _instance == null ) _instance= new DeleteSettings();
        return _instance;
    }

    //Initialize the IdeActions for delete settings command.
    private void initAction()
    {
        if (_actionDeleteSettings == null)
        {
            // createAction registers this object as controller, so this command reaches
            // handleEvent.
            _actionDeleteSettings =
                createAction(_cmdIdDeleteSettings, Messages.getString("DeleteSettings.0"), null);          //$NON-NLS-1$
        }
    }

	
	@Override
	protected boolean canShow(ContextMenu menu) {
		// Always offered; the base class already requires a table to be found before calling this.
		return true;
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
		createJMenuItem(menu);
        menu.add(_mi);
	}

	private void createJMenuItem(ContextMenu menu) {
        // The item is built from the first menu that asks for it and is reused for every later
        // menu.
        if( _mi == null ) {
            _mi = menu.createMenuItem(_actionDeleteSettings);        
        }		
	}

    /*
     * Handle grid delete persisted settings command that was fired
     */
    @Override
    public boolean handleEvent(IdeAction action, Context context) {

        boolean handled;

        int command = action.getCommandId();

        // Only this command ID is handled, and only while a table is known; otherwise false lets
        // other controllers try.
        if( command == _cmdIdDeleteSettings && _table != null ) {
            _table.deletePersistentSettings();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
    
    public boolean update(IdeAction action, Context context) {
    	// Claims the update without touching the action's enabled state.
    	return true;
    }
    
    @Override
    public JMenuItem[] getJMenuItems(ContextMenu menu)
    {
        createJMenuItem(menu);
        return new JMenuItem[]{_mi};
    }
	
}
