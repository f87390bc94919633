/*
 * Offline subclass of IdentityHandler that adds nothing; its constructor passes the object id and
 * persistence manager to the superclass.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.online.IdentityHandler;

public class OfflineIdentityHandler extends IdentityHandler{
    public OfflineIdentityHandler(DBObjectId _id, PersistenceManager _pm) {
        super(_id, _pm);
    }
}
