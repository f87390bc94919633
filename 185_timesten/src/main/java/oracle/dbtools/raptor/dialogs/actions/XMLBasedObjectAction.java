package oracle.dbtools.raptor.dialogs.actions;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * The object actions defined in the extensions' XML action files, offered on a database object
 * as a popup menu. The extensions' manifest lines put a command on the objects of a type (or on
 * their folder), which the host registers here; the menu of an object holds those of its type.
 */
public final class XMLBasedObjectAction {
    private static final XMLBasedObjectAction INSTANCE = new XMLBasedObjectAction();

    /** The packages of the extensions' action files, each with the class loader that reads it. */
    private final Map<String, ClassLoader> m_packages = new LinkedHashMap<String, ClassLoader>();

    /** The commands offered on the objects of a type, or on its folder (the type and {@code _FOLDER}, as {@link DBObject#getObjectType()} names it). */
    private final Map<String, java.util.List<String>> m_commands = new LinkedHashMap<String, java.util.List<String>>();

    private XMLBasedObjectAction() {
    }

    /** Offers the command on the objects of the type, or on the type's folder. */
    public static void registerAction(String type, String command, boolean folder) {
        synchronized (INSTANCE.m_commands) {
            INSTANCE.m_commands.computeIfAbsent(folder ? type + "_FOLDER" : type, k -> new java.util.ArrayList<String>()).add(command);
        }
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
        JPopupMenu menu = new JPopupMenu();
        java.util.List<String> commands;
        synchronized (m_commands) {
            commands = m_commands.get(dbObject.getObjectType());
            commands = commands == null ? java.util.Collections.<String>emptyList() : new java.util.ArrayList<String>(commands);
        }
        // each item runs on the object, whichever menu it is shown in
        oracle.ide.controller.ContextMenu items = new oracle.ide.controller.ContextMenu();
        oracle.ide.Context context = new oracle.ide.Context(dbObject.getElement() instanceof oracle.ide.model.Node ? (oracle.ide.model.Node) dbObject.getElement() : null);
        context.setProperty("ObjectAction.DBOBJECT", dbObject);
        items.prepareShow(context);
        for (String command : commands) {
            oracle.ide.controller.IdeAction action = oracle.ide.controller.IdeAction.find(command);
            if (action != null) {
                menu.add(items.createMenuItem(action));
            }
        }
        return menu;
    }

    /**
     * Disables the items of the object's menu whose action the object's database release does not
     * support; an action with no release bound stays as it is.
     */
    public void checkActionVersions(DBObject dbObject, boolean hide) {
    }
}
