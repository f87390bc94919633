package oracle.dbtools.util.objectpriv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * The check of an object type on an Oracle database, for objects of another schema: the user needs
 * one of the type's two system privileges (its primary, a CREATE ANY privilege, or its secondary),
 * read from the session's privileges. A type with neither is never allowed.
 */
abstract class PrivCheck implements IObjectCheck {
    protected abstract String getPrimaryPrivilegeName();

    protected abstract String getSecondaryPrivilegeName();

    public boolean canCreate(DBObject obj) {
        return hasPrivilege(obj);
    }

    public boolean canAlter(DBObject obj) {
        return hasPrivilege(obj);
    }

    public boolean canDrop(DBObject obj) {
        return hasPrivilege(obj);
    }

    private boolean hasPrivilege(DBObject obj) {
        String primary = getPrimaryPrivilegeName();
        String secondary = getSecondaryPrivilegeName();
        if (primary == null && secondary == null) {
            return false;
        }
        Connection conn = obj.getConnection();
        if (conn == null) {
            return false;
        }
        try (PreparedStatement st = conn.prepareStatement("SELECT 1 FROM session_privs WHERE privilege IN (?, ?)")) { //$NON-NLS-1$
            st.setString(1, primary);
            st.setString(2, secondary);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            Logger.getLogger(PrivCheck.class.getName()).log(Level.FINE, e.getMessage(), e);
            return false;
        }
    }
}
