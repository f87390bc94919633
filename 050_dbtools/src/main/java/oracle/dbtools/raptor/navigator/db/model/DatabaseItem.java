package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

/**
 * What the navigator shows for a kind of item of its database model (a schema, a folder of one
 * object type): its label and icon, and the object type of its items where it has one.
 */
public class DatabaseItem {
    private final String m_type;
    private final String m_label;
    private final Icon m_icon;

    public DatabaseItem(String label, Icon icon) {
        this(null, label, icon);
    }

    public DatabaseItem(String type, String label, Icon icon) {
        m_type = type;
        m_label = label;
        m_icon = icon;
    }

    public String getType() {
        return m_type;
    }

    public String getLabel() {
        return m_label;
    }

    public Icon getIcon() {
        return m_icon;
    }
}
