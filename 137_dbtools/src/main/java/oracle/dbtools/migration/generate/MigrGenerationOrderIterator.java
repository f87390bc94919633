/*
 * Lists the MIGR_GENERATION_ORDER rows of one connection, sorted by GENERATION_ORDER, with ID
 * breaking ties so that rows sharing an order still come in a fixed sequence. The query runs in
 * the constructor and takes no filter.
 */
package oracle.dbtools.migration.generate;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableMasterChildren;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.persistence.MigrGenerationOrder;


/** The generation order of a converted model's objects (MIGR_GENERATION_ORDER), first to last. */
public class MigrGenerationOrderIterator extends PersistableMasterChildren<MigrGenerationOrder> {
    public MigrGenerationOrderIterator(PersistenceManager pm, DBObjectId connectionId) throws PersistenceException {
        super(MigrGenerationOrder.class, pm);
        query("SELECT ID FROM MIGR_GENERATION_ORDER WHERE CONNECTION_ID_FK = ? ORDER BY GENERATION_ORDER, ID", connectionId.getId());
    }
}
