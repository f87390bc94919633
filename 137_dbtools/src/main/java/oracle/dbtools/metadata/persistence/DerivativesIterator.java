package oracle.dbtools.metadata.persistence;

/** The derivation records of a converted model (or of all models when the id is null) that meet a condition. */
public class DerivativesIterator extends PersistableMasterChildren<MdDerivative> {
    public DerivativesIterator(PersistenceManager pm, DBObjectId derivedConnectionId, String whereClause) throws PersistenceException {
        super(MdDerivative.class, pm);
        String where = whereClause == null || whereClause.trim().isEmpty() ? "" : " AND (" + whereClause + ")";
        if (derivedConnectionId != null) {
            query("SELECT ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = ?" + where + " ORDER BY ID", derivedConnectionId.getId());
        } else {
            query("SELECT ID FROM MD_DERIVATIVES WHERE 1 = 1" + where + " ORDER BY ID");
        }
    }
}
