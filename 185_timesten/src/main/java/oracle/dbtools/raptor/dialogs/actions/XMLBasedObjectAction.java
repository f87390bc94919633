package oracle.dbtools.raptor.dialogs.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * The object actions defined in the extensions' XML action files, offered on a database object
 * as a popup menu. The action files are not in the tree: the menu of an object holds no item.
 */
public final class XMLBasedObjectAction {
    private static final XMLBasedObjectAction INSTANCE = new XMLBasedObjectAction();

    /** The packages of the extensions' action files, each with the class loader that reads it. */
    private final Map<String, ClassLoader> m_packages = new LinkedHashMap<String, ClassLoader>();

    private XMLBasedObjectAction() {
    }

    /** Registers a package of action files, read through the given class loader. */
    public static void registerPackage(String pkg, ClassLoader loader) {
        synchronized (INSTANCE.m_packages) {
            INSTANCE.m_packages.put(pkg, loader);
        }
    }

    public static void registerPackage(String pkg) {
        registerPackage(pkg, XMLBasedObjectAction.class.getClassLoader());
    }

    public static XMLBasedObjectAction getInstance() {
        return INSTANCE;
    }

    /** A new popup menu of the actions defined for the object's type. */
    public JPopupMenu getMenu(DBObject dbObject) {
        return new JPopupMenu();
    }

    /**
     * Disables the items of the object's menu whose action the object's database release does not
     * support; an action with no release bound stays as it is.
     */
    public void checkActionVersions(DBObject dbObject, boolean hide) {
    }
}
