package oracle.dbtools.raptor.timesten.dialogs.grants;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.grants.GrantPrivilegesPanel;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The grant page of the in-memory database: a table's object privileges (it has no ALTER on one
 * table), granted without the grant option, which its GRANT does not take.
 */
public class X10GrantPrivilegesPanel extends GrantPrivilegesPanel {
    public X10GrantPrivilegesPanel(DBObject dbObject, ObjectActionController.ObjectActionPostProcess process) {
        super(dbObject, process);
    }

    @Override
    protected String[] getPrivileges(String objectType) {
        if ("TABLE".equalsIgnoreCase(objectType)) { //$NON-NLS-1$
            return new String[] { "SELECT", "INSERT", "UPDATE", "DELETE", "INDEX", "REFERENCES" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        }
        return super.getPrivileges(objectType);
    }

    @Override
    protected boolean supportsGrantOption() {
        return false;
    }
}
