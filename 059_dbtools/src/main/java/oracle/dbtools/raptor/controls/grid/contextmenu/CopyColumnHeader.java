package oracle.dbtools.raptor.controls.grid.contextmenu;

import javax.swing.JMenuItem;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/** 
 * Support for copy the column header to the clipboard
 * 
 * 
 */
public class CopyColumnHeader extends GridHeaderContextMenuItem {

	private static CopyColumnHeader _instance = null;
	
    /** ID name of this gridCommand */
    public static final String _cmdCopyColumnHeading = "cmdCopyColumnHeading"; //$NON-NLS-1$
    public static final int _cmdIdCopyColumnHeading = Ide.findOrCreateCmdID(_cmdCopyColumnHeading); 
    
    private IdeAction _actionCopyColumnHeading;

    private JMenuItem _mi = null;
	
	private CopyColumnHeader() {
		initAction();
	}
	
    /**
     * get the singleton
     * @return the singleton
     */
    public static CopyColumnHeader getInstance() {
        // Lazy creation with no locking, as with the other menu singletons.
        if( _instance == null ) _instance= new CopyColumnHeader();
        return _instance;
    }

    /*
     * Initialize the IdeActions for copy column heading.
     */
    private void initAction()
    { 
        if (_actionCopyColumnHeading == null)
        {
            _actionCopyColumnHeading =
                createAction(_cmdIdCopyColumnHeading, Messages.getString("CopyColumnHeading.0"), null);           //$NON-NLS-1$
        }
    }

	
	/**
	 * Always offered; whether it can run is decided in update.
	 */
	@Override
	protected boolean canShow(ContextMenu menu) {
		return true;
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
		createJMenuItem(menu);
        menu.add(_mi);		
	}
	
	private void createJMenuItem(ContextMenu menu) {
        // Built once and reused, so each menu gets the same JMenuItem instance.
        if( _mi == null ) {
            _mi = menu.createMenuItem(_actionCopyColumnHeading);        
        }		
	}

    /*
     * Handle Grid Copy to Clipboard action that was fired
     */
    @Override
    public boolean handleEvent(IdeAction action, Context context) {

        boolean handled;

        int command = action.getCommandId();

        // Commands that are not this one, or that come when no grid is bound, are passed on to
        // other controllers.
        if( command == _cmdIdCopyColumnHeading && _table != null ) {
            _table.getGridCopyAdapter().copyHeadertoClipboard();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
    
    /**
     * Set the enable state of the copy column heading action 
     * @param action
     * @param context
     */
    private boolean setMenuEnableState(IdeAction action, Context context) {

        boolean handled = false;

        boolean enable = false;
        int command = action.getCommandId();
        // The action is disabled even for other command ids, but only this command reports that it
        // was handled.
        if ( command == _cmdIdCopyColumnHeading) {
            handled = true;
            if (_table != null) {
                // Copying the header is never allowed in vertical display.
                if ( _table.isVerticalDisplay()) {
                    enable = false;
                } else {
                    enable = _table.getGridCopyAdapter().canCopyHeader();
                }
            } else {
                enable = false;
            }
        } 
        action.setEnabled(enable);

        return handled;
    }

    
    /**
     * Update the Copy Column heading action
     * 
     * @param action
     * @param context
     * 
     * @return true if update is handled
     */
    public boolean update(IdeAction action, Context context) {
        // Only this command's update is claimed; others carry on down the chain.
        if ( action.getCommandId() == _cmdIdCopyColumnHeading) {
        	setMenuEnableState(action, context);
        	return true;
        } else {
        	return false;
        }
    }
    
    @Override
    public JMenuItem[] getJMenuItems(ContextMenu menu)
    {
        createJMenuItem(menu);
        return new JMenuItem[]{_mi};
    }
	
}
