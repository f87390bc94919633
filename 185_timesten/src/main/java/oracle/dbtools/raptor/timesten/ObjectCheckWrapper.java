package oracle.dbtools.raptor.timesten;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.objectpriv.IObjectCheck;
import oracle.dbtools.util.objectpriv.PermissionRegistry;

/**
 * The public face of {@link ObjectPrivilegeCheck} for the permission registry (which makes its
 * checks by their public no-argument constructor): registered for TimesTen's object types.
 */
public class ObjectCheckWrapper implements IObjectCheck {
    private final IObjectCheck m_check = new ObjectPrivilegeCheck();

    static void registerACLObject() {
        for (SupportedObjectType type : SupportedObjectType.values()) {
            PermissionRegistry.registerHandler("TimesTen", type.getTag(), ObjectCheckWrapper.class); //$NON-NLS-1$
        }
    }

    public boolean canCreate(DBObject object) {
        return m_check.canCreate(object);
    }

    public boolean canAlter(DBObject object) {
        return m_check.canAlter(object);
    }

    public boolean canDrop(DBObject object) {
        return m_check.canDrop(object);
    }
}
