package oracle.dbtools.util.objectpriv;

import oracle.dbtools.raptor.utils.DBObject;

/** Whether the connection's user may create, alter or drop an object of one type (see {@link PermissionRegistry}). */
public interface IObjectCheck {
    boolean canCreate(DBObject object);

    boolean canAlter(DBObject object);

    boolean canDrop(DBObject object);
}
