package oracle.dbtools.metadata.persistence;

/** A property of any repository object (REF_ID_FK, of the table REF_TYPE) that its table has no column for. A row of MD_ADDITIONAL_PROPERTIES. */
public class MdAdditionalPropertie extends PersistableObject {
    protected MdAdditionalPropertie() {
    }

    public MdAdditionalPropertie(DBObjectId connectionId, DBObjectId refId, String refType, String key) {
        setId("CONNECTION_ID_FK", connectionId);
        setId("REF_ID_FK", refId);
        set("REF_TYPE", refType);
        set("PROP_KEY", key);
    }

    public String getObjectType() {
        return "MD_ADDITIONAL_PROPERTIES";
    }

    public String getObjectNameFieldName() {
        return "PROP_KEY";
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    public void setPropertyOrder(Integer value) {
        set("PROPERTY_ORDER", value);
    }

    public void setValue(String value) {
        set("VALUE", value);
    }

    public static MdAdditionalPropertie retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdAdditionalPropertie.class, pm, id);
    }
}
