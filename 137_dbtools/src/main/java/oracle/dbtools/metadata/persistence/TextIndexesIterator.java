package oracle.dbtools.metadata.persistence;

/**
 * The indexes of a model whose additional properties meet a condition (e.g. PROP_KEY =
 * 'EXTENDEDINDEXTYPE'). A query that fails throws IllegalStateException, as the iteration does.
 */
public class TextIndexesIterator extends PersistableMasterChildren<MdIndexe> {
    public TextIndexesIterator(PersistenceManager pm, DBObjectId connectionId, String propertyCondition) {
        super(MdIndexe.class, pm);
        try {
            query("SELECT DISTINCT REF_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE REF_TYPE = 'MD_INDEXES' AND CONNECTION_ID_FK = ? AND ("
                    + propertyCondition + ")", connectionId.getId());
        } catch (PersistenceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
