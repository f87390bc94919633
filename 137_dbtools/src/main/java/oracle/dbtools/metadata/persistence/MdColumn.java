package oracle.dbtools.metadata.persistence;

/** A column of a table; its position is COLUMN_ORDER (from 1). A row of MD_COLUMNS. */
public class MdColumn extends PersistableObject {
    protected MdColumn() {
    }

    public MdColumn(DBObjectId tableId, String columnName, int columnOrder) {
        setId("TABLE_ID_FK", tableId);
        set("COLUMN_NAME", columnName);
        set("COLUMN_ORDER", columnOrder);
    }

    public String getObjectType() {
        return "MD_COLUMNS";
    }

    public String getObjectNameFieldName() {
        return "COLUMN_NAME";
    }

    public String getContainerFieldName() {
        return "TABLE_ID_FK";
    }

    public DBObjectId getTableId() {
        return getId("TABLE_ID_FK");
    }

    public String getColumnName() {
        return getString("COLUMN_NAME");
    }

    public int getColumnOrder() {
        return getInteger("COLUMN_ORDER").intValue();
    }

    public String getColumnType() {
        return getString("COLUMN_TYPE");
    }

    public void setColumnType(String value) {
        set("COLUMN_TYPE", value);
    }

    public Integer getPrecision() {
        return getInteger("PRECISION");
    }

    public void setPrecision(Integer value) {
        set("PRECISION", value);
    }

    public Integer getScale() {
        return getInteger("SCALE");
    }

    public void setScale(Integer value) {
        set("SCALE", value);
    }

    public String getNullable() {
        return getString("NULLABLE");
    }

    public void setNullable(String value) {
        set("NULLABLE", value);
    }

    public String getDefaultValue() {
        return getString("DEFAULT_VALUE");
    }

    public void setDefaultValue(String value) {
        set("DEFAULT_VALUE", value);
    }

    /** True when the column takes nulls (NULLABLE Y). */
    public boolean getNullableFlag() {
        return "Y".equalsIgnoreCase(getNullable());
    }

    /** The source's identity clause, IDENTITY(seed,increment), for an identity column; else null. */
    public String getIdentityClause() {
        String seed = getProperty(MdIdentityColumn.SEEDVALUE);
        if (seed == null) {
            return null;
        }
        String increment = getProperty(MdIdentityColumn.INCREMENT);
        return "IDENTITY(" + seed + "," + (increment == null ? "1" : increment) + ")";
    }

    /** The start of the target's identity column this converted column is (REALIDENTITY, set by the conversion); else null. */
    public String getRealIdentity() {
        return getProperty("REALIDENTITY");
    }

    public static MdColumn retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdColumn.class, pm, id);
    }
}
