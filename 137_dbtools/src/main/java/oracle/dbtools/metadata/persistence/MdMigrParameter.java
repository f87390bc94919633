/*
 * Maps a row of MD_MIGR_PARAMETER holding one parameter of a translated object; the constructor
 * sets all columns but DEFAULT_VALUE, which has its own setter, and deleteParamInfo clears the
 * rows of an object by a direct SQL DELETE rather than through the object accessors.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A parameter of a translated procedure or function (OBJECT_ID_FK, of the type OBJECT_TYPE). A row of MD_MIGR_PARAMETER. */
public class MdMigrParameter extends PersistableObject {
    protected MdMigrParameter() {
    }

    public MdMigrParameter(DBObjectId connectionId, DBObjectId objectId, String objectType, int paramExisting, int paramOrder,
            String paramName, String paramType, String paramDataType, String nullable) {
        setId("CONNECTION_ID_FK", connectionId);
        setId("OBJECT_ID_FK", objectId);
        set("OBJECT_TYPE", objectType);
        set("PARAM_EXISTING", Integer.valueOf(paramExisting));
        set("PARAM_ORDER", Integer.valueOf(paramOrder));
        set("PARAM_NAME", paramName);
        set("PARAM_TYPE", paramType);
        set("PARAM_DATA_TYPE", paramDataType);
        set("NULLABLE", nullable);
    }

    public String getObjectType() {
        return "MD_MIGR_PARAMETER";
    }

    public String getObjectNameFieldName() {
        return "PARAM_NAME";
    }

    public String getContainerFieldName() {
        return "OBJECT_ID_FK";
    }

    public Integer getParamExisting() {
        return getInteger("PARAM_EXISTING");
    }

    /**
     * If getInteger returns null for an unset PARAM_ORDER, intValue throws NullPointerException;
     * getParamExisting returns the Integer itself and avoids this.
     */
    public int getParamOrder() {
        return getInteger("PARAM_ORDER").intValue();
    }

    public String getParamName() {
        return getString("PARAM_NAME");
    }

    public String getParamType() {
        return getString("PARAM_TYPE");
    }

    public String getParamDataType() {
        return getString("PARAM_DATA_TYPE");
    }

    public String getDefaultValue() {
        return getString("DEFAULT_VALUE");
    }

    public void setDefaultValue(String value) {
        set("DEFAULT_VALUE", value);
    }

    /** Deletes the parameters stored for an object (before it is translated again). */
    public static void deleteParamInfo(DBObjectId objectId, PersistenceManager pm) {
        try {
            // Binds the object's key as a long to the single placeholder, so every parameter row
            // of that object is removed whatever its connection.
            PreparedStatement ps = pm.getPreparedStatement("DELETE FROM MD_MIGR_PARAMETER WHERE OBJECT_ID_FK = ?");
            ps.setLong(1, objectId.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            // Logs at WARNING and then rethrows wrapped in an unchecked RuntimeException, so
            // callers see the failure without a declared exception.
            java.util.logging.Logger.getLogger(MdMigrParameter.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
}
