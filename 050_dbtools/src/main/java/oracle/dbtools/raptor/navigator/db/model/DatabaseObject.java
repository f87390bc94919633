package oracle.dbtools.raptor.navigator.db.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * What the navigator shows for a database object of one type, with the kinds of children it has by
 * name.
 */
public class DatabaseObject extends DatabaseItem {
    private final Map<String, ChildType> m_childTypes;

    public DatabaseObject(String type, String label, Icon icon, Map<String, ChildType> childTypes) {
        super(type, label, icon);
        m_childTypes = new HashMap<String, ChildType>(childTypes);
    }

    /** The kind of children of the name, or null where the object has none of it. */
    public ChildType getChildType(String name) {
        return m_childTypes.get(name);
    }
}
