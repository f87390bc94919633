package oracle.dbtools.metadata.persistence;

/** The captured models of a project (connections of no TYPE). */
public class CapturedConnectionIterator extends PersistableMasterChildren<MdConnection> {
    public CapturedConnectionIterator(PersistenceManager pm, DBObjectId projectId) throws PersistenceException {
        super(MdConnection.class, pm);
        query("SELECT ID FROM MD_CONNECTIONS WHERE PROJECT_ID_FK = ? AND TYPE IS NULL ORDER BY ID", projectId.getId());
    }
}
