package oracle.dbtools.metadata.persistence;

/** The parameters stored for a translated object, in their order. */
public class ParameterIterator extends PersistableMasterChildren<MdMigrParameter> {
    public ParameterIterator(PersistenceManager pm, DBObjectId objectId) throws PersistenceException {
        super(MdMigrParameter.class, pm);
        query("SELECT ID FROM MD_MIGR_PARAMETER WHERE OBJECT_ID_FK = ? ORDER BY PARAM_ORDER", objectId.getId());
    }
}
