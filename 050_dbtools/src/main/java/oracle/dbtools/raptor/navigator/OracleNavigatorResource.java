package oracle.dbtools.raptor.navigator;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the navigator's object types, and the resource names of their icons (none: no art
 * is in the tree), in OracleNavigatorResource.properties beside this class.
 */
public class OracleNavigatorResource extends MessagesBase {
    private static final OracleNavigatorResource INSTANCE = new OracleNavigatorResource();

    private OracleNavigatorResource() {
        super(OracleNavigatorResource.class.getName(), OracleNavigatorResource.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /** The icon under that key; null where the key names no image. */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
}
