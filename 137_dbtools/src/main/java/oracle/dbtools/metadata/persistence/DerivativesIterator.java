package oracle.dbtools.metadata.persistence;

/**
 * The derivation records of a converted model (or of all models when the id is null) that meet a
 * condition. Its callers read it without a check for the repository's failure, so a query that
 * fails throws IllegalStateException, as the iteration does.
 */
public class DerivativesIterator extends PersistableMasterChildren<MdDerivative> {
    public DerivativesIterator(PersistenceManager pm, DBObjectId derivedConnectionId, String whereClause) {
        super(MdDerivative.class, pm);
        String where = whereClause == null || whereClause.trim().isEmpty() ? "" : " AND (" + whereClause + ")";
        try {
            if (derivedConnectionId != null) {
                query("SELECT ID FROM MD_DERIVATIVES WHERE DERIVED_CONNECTION_ID_FK = ?" + where + " ORDER BY ID", derivedConnectionId.getId());
            } else {
                query("SELECT ID FROM MD_DERIVATIVES WHERE 1 = 1" + where + " ORDER BY ID");
            }
        } catch (PersistenceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
