/*
 * A static registry of object types keyed by type name, filled once at class initialization with a
 * single entry, table, whose path is /tables/ and whose label and icons come from the navigator
 * resource bundle. getType returns null for any other key, and listTypes returns the map's live
 * key set.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import oracle.dbtools.raptor.navigator.OracleNavigatorResource;

public class OnsdObjectTypes {
    private static final String TABLE_TYPE = "table";
    private static Map<String, OnsdObjectType> s_types;

    static {
        s_types = new HashMap<String, OnsdObjectType>();
        {
            ResourceBundle bundle = ResourceBundle.getBundle(OracleNavigatorResource.class.getName());
            OnsdObjectType type = new OnsdObjectType();
            type.setType(TABLE_TYPE);
            type.setPath("/tables/");
            type.setBundle(bundle);
            type.setLabelKey("TABLE_LABEL");
            type.setFolderIconKey("TABLE_FOLDER_ICON");
            type.setNodeIconKey("OracleIcons.TABLE");
            s_types.put(TABLE_TYPE, type);
        }
    }

    static Set<String> listTypes() {
        return s_types.keySet();
    }

    static OnsdObjectType getType(String type) {
        return s_types.get(type);
    }
}
