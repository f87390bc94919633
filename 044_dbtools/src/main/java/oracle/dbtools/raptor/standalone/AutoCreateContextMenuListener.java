package oracle.dbtools.raptor.standalone;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.db.GroupedConnections;
import oracle.dbtools.raptor.navigator.db.TypedConnections;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * {@link ContextMenuListener} that adds a menu context to call the 
 * create local db connections dialog.
 *
 */
public class AutoCreateContextMenuListener implements ContextMenuListener {
    /**
     * Created on the first qualifying menu show and reused on later shows.
     */
    private JMenuItem m_NewLocalConn;
    
    /**
     * No action handled here.
     */
    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    /**
     * Nothing to do before menu hides.
     */
    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    /**
     * Create the menu context action to create the local db connections.
     */
    @Override
    public void menuWillShow(ContextMenu menu) {
        Element[] elements = menu.getContext().getSelection();
        // With no selection nothing is added. Otherwise only the first selected element decides.
        if ( elements.length == 0 ) {
            return;
        }
        if ( isMenuSupported(elements[0]) ) {
            if ( m_NewLocalConn == null ) {
                m_NewLocalConn = menu.createMenuItem(IdeAction.find(AutoCreateController.NEW_LOCAL_DBCONN_CMD_ID));
            }
            menu.add(m_NewLocalConn, 1.0f);
        }
    }

    /**
     * Return <code>true</code> if the menu context should be added to the
     * selected element.
     * 
     * @param elm the selected element
     * @return <code>true</code> if the menu should be added
     */
    private boolean isMenuSupported(Element elm) {
        boolean supported = false;
        if ( elm instanceof GroupedConnections ) {
            supported = true;
        } else if ( elm instanceof TypedConnections ) {
            TypedConnections typed = (TypedConnections)elm;
            // The match is exact and case-sensitive. Other connection types get no menu item.
            supported = "Oracle".equals(typed.getType());
        }
        return supported;
    }
}
