/*
 * Gives the IDs of models recorded in MD_DERIVATIVES as derived from a captured model, which the
 * superclass loads as MdConnection objects.
 */
package oracle.dbtools.metadata.persistence;

/** The converted models made from a captured model. */
public class ConvertedConnectionIterator extends PersistableMasterChildren<MdConnection> {
    public ConvertedConnectionIterator(PersistenceManager pm, DBObjectId capturedModelId) throws PersistenceException {
        super(MdConnection.class, pm);
        // Rows in which a model is its own source are left out.
        query("SELECT DERIVED_ID FROM MD_DERIVATIVES WHERE SRC_ID = ? AND SRC_TYPE = 'MD_CONNECTIONS' AND DERIVED_TYPE = 'MD_CONNECTIONS' AND SRC_ID <> DERIVED_ID ORDER BY DERIVED_ID", capturedModelId.getId());
    }
}
