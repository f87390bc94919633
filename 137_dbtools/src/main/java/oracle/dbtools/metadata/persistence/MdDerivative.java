/*
 * Maps a row of MD_DERIVATIVES linking a source object to the object derived from it in a
 * converted model; the constructor sets the three keys, and the types and identifiers are only
 * read here, having no setters in this class.
 */
package oracle.dbtools.metadata.persistence;

/** What an object of a converted model was derived from (SRC_ID, SRC_TYPE), and the identifier it was renamed from. A row of MD_DERIVATIVES. */
public class MdDerivative extends PersistableObject {
    protected MdDerivative() {
    }

    public MdDerivative(DBObjectId srcId, DBObjectId derivedId, DBObjectId derivedConnectionId) {
        setId("SRC_ID", srcId);
        setId("DERIVED_ID", derivedId);
        setId("DERIVED_CONNECTION_ID_FK", derivedConnectionId);
    }

    public String getObjectType() {
        return "MD_DERIVATIVES";
    }

    /**
     * NEW_IDENTIFIER is the name column, so the derived object's new name, not the source's
     * ORIGINAL_IDENTIFIER, is what names this record.
     */
    public String getObjectNameFieldName() {
        return "NEW_IDENTIFIER";
    }

    public String getContainerFieldName() {
        return "DERIVED_CONNECTION_ID_FK";
    }

    public DBObjectId getSrcId() {
        return getId("SRC_ID");
    }

    public String getSrcType() {
        return getString("SRC_TYPE");
    }

    public DBObjectId getDerivedId() {
        return getId("DERIVED_ID");
    }

    public String getDerivedType() {
        return getString("DERIVED_TYPE");
    }

    public String getOriginalIdentifier() {
        return getString("ORIGINAL_IDENTIFIER");
    }

    public String getNewIdentifier() {
        return getString("NEW_IDENTIFIER");
    }

    public static MdDerivative retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdDerivative.class, pm, id);
    }
}
