/*
 * Lists the tables of a connection that have a column with a SEEDVALUE additional property.
 */
package oracle.dbtools.metadata.persistence;

/** The tables of a model that have an identity column. */
public class TablesWithIdentityColumnsIterator extends PersistableMasterChildren<MdTable> {
    public TablesWithIdentityColumnsIterator(PersistenceManager pm, DBObjectId connectionId) throws PersistenceException {
        super(MdTable.class, pm);
        // DISTINCT keeps one row for a table with several such columns.
        query("SELECT DISTINCT T.TABLE_ID FROM MGV_ALL_TABLES T, MD_COLUMNS C, MD_ADDITIONAL_PROPERTIES P WHERE T.CONNECTION_ID = ? AND C.TABLE_ID_FK = T.TABLE_ID AND P.REF_ID_FK = C.ID AND P.PROP_KEY = 'SEEDVALUE'", connectionId.getId());
    }
}
