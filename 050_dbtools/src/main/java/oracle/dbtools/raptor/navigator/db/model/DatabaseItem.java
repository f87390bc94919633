package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

/**
 * What the navigator shows for a kind of item of its database model (a schema, a folder of one
 * object type): its label and icon.
 */
public class DatabaseItem {
    private final String m_label;
    private final Icon m_icon;

    public DatabaseItem(String label, Icon icon) {
        m_label = label;
        m_icon = icon;
    }

    public String getLabel() {
        return m_label;
    }

    public Icon getIcon() {
        return m_icon;
    }
}
