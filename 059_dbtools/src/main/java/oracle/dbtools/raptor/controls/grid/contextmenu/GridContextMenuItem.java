package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.table.JTableHeader;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * Base class for grid menu items: it finds the grid table when a menu shows, then lets the
 * subclass add its item.
 */
public abstract class GridContextMenuItem implements ContextMenuListener, Controller {

    /**
     * Refreshed each time a menu shows and read later by handleEvent and update.
     */
    protected RaptorGridTable _table = null;

    /* (non-Javadoc)
     * @see oracle.ide.controller.ContextMenuListener#handleDefaultAction(oracle.ide.Context)
     */
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    /* (non-Javadoc)
     * @see oracle.ide.controller.ContextMenuListener#menuWillHide(oracle.ide.controller.ContextMenu)
     */
    public void menuWillHide(ContextMenu menu) {
    }

    /* (non-Javadoc)
     * @see oracle.ide.controller.ContextMenuListener#menuWillShow(oracle.ide.controller.ContextMenu)
     */
    public final void menuWillShow(ContextMenu menu) {
       
        // The table is set before canShow runs, because subclasses read _table inside canShow.
        setTableFromContext(menu.getContext());
        
    	if (_table!= null && canShow(menu)) {
    		createAndShowMenu(menu);
    	}
    }
    
    protected abstract boolean canShow(ContextMenu menu);
    
    protected abstract void createAndShowMenu(ContextMenu menu);

    /**
     * Create an IdeAction and add this menu handler as a controller for this
     * action.
     *
     * @param commandId the ID of the action to create
     * @param label for the menu item. It will be stripped of it's
     * mnemonic indicator and a mnemonic will be defined for that
     * character.
     * @return IdeAction
     */
    protected IdeAction createAction(int commandId, String label, Icon icon)
    {
        // Example: the label "&Copy" gives the text "Copy" with C as its mnemonic.
        IdeAction ret= IdeAction.findOrCreate(commandId, null, StringUtils.stripMnemonic(label), null, 
                new Integer(StringUtils.getMnemonicKeyCode(label)),
                icon, null, true);
        ret.setEnabled(true);
        // Registering this object as controller sends the action's handleEvent and update calls
        // here.
        ret.addController(this);
        return ret;
    }

    /**
     * Extract up the RaptorGridTable from the context
     * 
     * @param context
     */
    protected void setTableFromContext(Context context) {
        // A table from a previous menu is always replaced here, and becomes null if none is found.
        _table = RaptorGridTable.getRaptorGridTable(context);
        if ( null == context ) {
            return;
        }
        
        if ( null == _table ) {
            setTableFromEvent( context.getEvent() );
        }
    }

    /**
     * Extract RaptorGridTable from the source of an event
     * 
     * @param e
     */
    private void setTableFromEvent(EventObject e) {
        if ( null == e ) {
            return;
        }

        Object s = e.getSource();
        if ( s instanceof RaptorGridTable ) {
            _table = (RaptorGridTable)s;
        } else if ( s instanceof JTableHeader ) {
            // A header on some other kind of table leaves _table unchanged, which after the reset
            // above is null.
            if( ((JTableHeader)s).getTable() instanceof RaptorGridTable){
                _table = (RaptorGridTable)((JTableHeader)s).getTable();
            }
        } else {
            _table = null;
        }
    }
    
    /**
     * Releases the link to the grid table.
     */
    public void releaseGrid() {
        // Lets the table be garbage collected even while this singleton is still alive.
        _table = null;
    }
    
    //Controller methods
    public boolean handleEvent(IdeAction action, Context context) {
        return false;
    }

    /**
     * The default lets other controllers in the chain decide the action's state.
     */
    public boolean update(IdeAction action, Context context) {
        return false;
    }
}
