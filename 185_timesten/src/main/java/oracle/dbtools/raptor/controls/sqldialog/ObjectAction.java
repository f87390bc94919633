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
}
