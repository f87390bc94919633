package oracle.dbtools.metadata.persistence;

/** The indexes of a model whose additional properties meet a condition (e.g. PROP_KEY = 'EXTENDEDINDEXTYPE'). */
public class TextIndexesIterator extends PersistableMasterChildren<MdIndexe> {
    public TextIndexesIterator(PersistenceManager pm, DBObjectId connectionId, String propertyCondition) throws PersistenceException {
        super(MdIndexe.class, pm);
        query("SELECT DISTINCT REF_ID_FK FROM MD_ADDITIONAL_PROPERTIES WHERE REF_TYPE = 'MD_INDEXES' AND CONNECTION_ID_FK = ? AND ("
                + propertyCondition + ")", connectionId.getId());
    }
}
