package oracle.dbtools.raptor.gallery;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

/**
 * An item of the New Object gallery: a label in a category that runs a command (on the context the
 * gallery was opened with) when chosen.
 */
public class GalleryItem {
    private final String m_category;
    private final String m_command;
    private final String m_label;
    private final Icon m_icon;

    public GalleryItem(String category, String command, String label, Icon icon) {
        m_category = category;
        m_command = command;
        m_label = label;
        m_icon = icon;
    }

    public String getCategory() {
        return m_category;
    }

    public String getShortLabel() {
        return m_label;
    }

    public Icon getIcon() {
        return m_icon;
    }

    /** Runs the item's command on the context; false when no part registered the command. */
    public boolean invoke(Context context) {
        IdeAction action = IdeAction.find(Ide.findOrCreateCmdID(m_command));
        return action != null && action.performAction(context);
    }

    @Override
    public String toString() {
        return m_label;
    }
}
