package oracle.dbtools.metadata.persistence;

/** The columns of a table, in their order. */
public class OrderedColumnsIterator extends PersistableMasterChildren<MdColumn> {
    public OrderedColumnsIterator(PersistenceManager pm, DBObjectId tableId) throws PersistenceException {
        super(MdColumn.class, pm);
        query("SELECT ID FROM MD_COLUMNS WHERE TABLE_ID_FK = ? ORDER BY COLUMN_ORDER", tableId.getId());
    }
}
