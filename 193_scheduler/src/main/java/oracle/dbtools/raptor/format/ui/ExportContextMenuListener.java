package oracle.dbtools.raptor.format.ui;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;

/**
 * Adds the export of the objects of a menu's context (the IDE's Export action, command
 * {@code Export}) to the menu, where the IDE has that action.
 */
public final class ExportContextMenuListener implements ContextMenuListener {
    private static final ExportContextMenuListener INSTANCE = new ExportContextMenuListener();

    private ExportContextMenuListener() {
    }

    public static ExportContextMenuListener getInstance() {
        return INSTANCE;
    }

    public void menuWillShow(ContextMenu menu) {
        int id = Ide.findCmdID("Export");
        IdeAction export = id > 0 ? IdeAction.find(id) : null;
        if (export != null) {
            menu.add(menu.createMenuItem(export));
        }
    }

    public void menuWillHide(ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
        return false;
    }
}
