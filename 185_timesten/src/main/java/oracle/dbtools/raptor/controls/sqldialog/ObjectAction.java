package oracle.dbtools.raptor.controls.sqldialog;

/**
 * An action on a database object. After the action has run, the navigators reload the object's
 * node, or its parent's when the action adds or removes objects (reload parent).
 */
public class ObjectAction {
    private boolean m_reloadParent;

    public boolean isReloadParent() {
        return m_reloadParent;
    }

    public void setReloadParent(boolean reloadParent) {
        m_reloadParent = reloadParent;
    }
}
