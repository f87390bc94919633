/*
 * Fills the navigator context menu according to the class of the first selected element. The
 * connections root gets a new-connection command. A connection gets action 20, plus connect,
 * disconnect and action 56 when it is the only selection. Tables, objects and folders get delete,
 * open, status, log or new-object commands depending on selection size, the object's type name and
 * the sqldev.onsdDDL system property. Commands are looked up by id and skipped when no action is
 * registered.
 */
package oracle.dbtools.raptor.onsd.navigator;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.model.Element;
import oracle.jdeveloper.JDeveloperMenuConstants;

/**
 * Provides context-sensitive menu support for the Navigator.
 */
public final class OnsdContextMenuListener
    implements ContextMenuListener
{
    /**
     * Read once, when the listener is created. While sqldev.onsdDDL is unset or not "true", the
     * table delete command and the folder new-object command stay hidden.
     */
    private boolean onsdDDL= getSystemBoolean("sqldev.onsdDDL",false);

    /**
     * Creates a new instance of OnsdContextMenuListener.
     */
    public OnsdContextMenuListener() {
        super();
    }

    /**
     * See ContextMenuListener.menuWillShow.
     * @param contextMenu a context menu.
     */
    public void menuWillShow(ContextMenu contextMenu) {
        // Adjust the menu commands to the selection.
        final Context context = contextMenu.getContext();
        final Element[] elements = context.getSelection();
        if (elements.length == 0) {
            return;
        }
        final boolean multipleSelection = (elements.length > 1);
        // Only the first element decides which branch runs. With several elements selected,
        // single-item commands are skipped but the rest of that branch still applies.
        final Element element = elements[0];
        // The instanceof tests run in this order and the first match wins, so an element matching
        // several classes gets only the first matching branch's commands.
        if (element instanceof OnsdConnections) {
            addMenuItem(contextMenu,OnsdController.NEW_ONSD_CONN_CMD_ID, 1f);
        } else if (element instanceof OnsdConnection) {
            if(!multipleSelection) {
	            addMenuItem(contextMenu,OnsdController.CONNECT_CMD_ID,1f,1f);
	            addMenuItem(contextMenu,OnsdController.DISCONNECT_CMD_ID,1.1f,1f);
	            addMenuItem(contextMenu,56,1.1f,JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
            }
            addMenuItem(contextMenu,20,1f);
        } else if (element instanceof OnsdTable) {
            if(onsdDDL) {
        	    addMenuItem(contextMenu,OnsdController.DELETE_CMD_ID,1f);
        	}
        } else if (element instanceof OnsdObject) {
            if(!multipleSelection) {
                ((OnsdObject)element).register();
                addMenuItem(contextMenu,OnsdController.OPEN_OBJECT_CMD_ID,1f,1f);
            }
		    // This check also runs for multiple selections, adding status, log and delete for
		    // DEPLOYMENTS objects.
		    if(((OnsdObject)element).getTypeName().equals("DEPLOYMENTS")) {
			    addMenuItem(contextMenu,OnsdController.STATUS_CMD_ID,1f,1f);
	            addMenuItem(contextMenu,OnsdController.LOG_CMD_ID,1f,1f);
	            addMenuItem(contextMenu,OnsdController.DELETE_CMD_ID,1f,1f);
		    }
        } else if (element instanceof OnsdFolder) {
            if (!multipleSelection) {
                if(onsdDDL) {
	                addMenuItem(contextMenu,OnsdController.NEW_OBJECT_CMD_ID,1f,1f);
	            }
            }
        }
    }

    private void addMenuItem(final MenuManager menu, final int id, final float weight) {
        // The item weight is fixed at Float.MAX_VALUE and the given weight becomes the section
        // weight. For example, (menu, NEW_ONSD_CONN_CMD_ID, 1f) becomes item weight MAX_VALUE in
        // section 1f.
        this.addMenuItem(menu,id,Float.MAX_VALUE,weight);
    }

    private void addMenuItem(final MenuManager menu,
                             final int id,
                             final float weight,
                             final float sectionWeight) {
        IdeAction action= IdeAction.find(id);
        // An id with no registered IdeAction adds nothing, so the menu simply omits that command.
        if (action != null) {
       	    menu.add(menu.createMenuItem(action,weight),sectionWeight);
        }
    }
	

    /**
     * See ContextMenuListener.menuWillHide.
     * @param contextMenu a context menu.
     */
    public void menuWillHide(ContextMenu contextMenu) {
    }

    public boolean handleDefaultAction(final Context context) {
        return false;
    }
	    
    /**
     * Reads a boolean system property, returning the default when the
     * property is not set or cannot be read.
     */
    private static boolean getSystemBoolean (final String s, final boolean dft)
    {
        // For example, an unset property gives dft, "TRUE" gives true, and "yes" gives false,
        // since parseBoolean accepts only "true" in any case.
        boolean ans = dft;

        // System.getProperty throws IllegalArgumentException for an empty key and
        // NullPointerException for a null key; both are swallowed and the default is kept.
        try {
            final String s2 = System.getProperty(s);
            if (s2 != null)
                ans = Boolean.parseBoolean (s2);
        } catch (final IllegalArgumentException err) {
        } catch (final NullPointerException err) {
        }
        return ans;
    }
}
