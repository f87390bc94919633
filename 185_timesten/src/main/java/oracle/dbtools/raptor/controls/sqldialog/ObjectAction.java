package oracle.dbtools.raptor.controls.sqldialog;

/**
 * An action on a database object. After the action has run, the navigators reload the object's
 * node, or its parent's when the action adds or removes objects (reload parent).
 */
public class ObjectAction {
    private boolean m_reloadParent;
    private boolean m_reload = true;
    private boolean m_toolbar;
    private oracle.ide.controller.IdeAction m_action;
    private String m_title;
    private String m_classArgs;
    private String m_className;
    private ClassLoader m_loader;
    private javax.ide.util.MetaClass m_metaClass;
    private final java.util.Map<String, Object> m_properties = new java.util.HashMap<String, Object>();

    /** Whether the action also stands on the tool bar of a display that offers it. */
    public boolean isToolbar() {
        return m_toolbar;
    }

    public void setToolbar(boolean toolbar) {
        m_toolbar = toolbar;
    }

    /** The IDE action that runs this action. */
    public oracle.ide.controller.IdeAction getAction() {
        return m_action;
    }

    public void setAction(oracle.ide.controller.IdeAction action) {
        m_action = action;
    }

    /** The name of its IDE action's command, or null where it has none. */
    public String getCommandName() {
        return m_action == null ? null : oracle.ide.Ide.findCmdName(m_action.getCommandId());
    }

    /** The title of the action (a report's drill-down: the name the user gave it). */
    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    /** The arguments of the action's class (a drill-down: the id of the report it opens). */
    public String getClassArgs() {
        return m_classArgs;
    }

    public void setClassArgs(String classArgs) {
        m_classArgs = classArgs;
    }

    /** The class that runs the action, loaded by the given class loader. */
    public void setClassName(String className, ClassLoader loader) {
        m_className = className;
        m_loader = loader;
        m_metaClass = null;
    }

    /** The class that runs the action, or null where it has none. */
    public javax.ide.util.MetaClass getMetaClass() {
        if (m_metaClass == null && m_className != null) {
            m_metaClass = new javax.ide.util.MetaClass(m_loader, m_className);
        }
        return m_metaClass;
    }

    /** A value the action's class reads when it runs (the kind of display, its context). */
    public void putProperty(String key, Object value) {
        m_properties.put(key, value);
    }

    /** The action's item in the menu: its IDE action's, or one of its title where it has none. */
    public javax.swing.JMenuItem getMenuItem(oracle.ide.controller.ContextMenu menu) {
        m_menuItem = m_action != null ? menu.createMenuItem(m_action) : new javax.swing.JMenuItem(m_title);
        return m_menuItem;
    }

    private javax.swing.JMenuItem m_menuItem;

    /** The action's item in the menu it was last put in (one of its own before that). */
    public javax.swing.JMenuItem getMenuItem() {
        if (m_menuItem == null) {
            m_menuItem = m_action != null ? new javax.swing.JMenuItem(m_action) : new javax.swing.JMenuItem(m_title);
        }
        return m_menuItem;
    }

    /** Whether the object's node is reloaded after the action (when its parent is not). */
    public boolean isReload() {
        return m_reload;
    }

    public void setReload(boolean reload) {
        m_reload = reload;
    }

    public boolean isReloadParent() {
        return m_reloadParent;
    }

    public void setReloadParent(boolean reloadParent) {
        m_reloadParent = reloadParent;
    }

    private String m_id;
    private boolean m_renameAction;
    private boolean m_removeFromParent;

    /** The action's id in the file that defines it. */
    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    /** Whether the action renames the object. */
    public boolean isRenameAction() {
        return m_renameAction;
    }

    public void setRenameAction(boolean renameAction) {
        m_renameAction = renameAction;
    }

    /** Whether the action removes the object from its parent (a drop). */
    public boolean isRemoveFromParent() {
        return m_removeFromParent;
    }

    public void setRemoveFromParent(boolean removeFromParent) {
        m_removeFromParent = removeFromParent;
    }
}
