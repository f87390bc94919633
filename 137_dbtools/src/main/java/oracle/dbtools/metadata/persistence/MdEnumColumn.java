package oracle.dbtools.metadata.persistence;

/** A column of the source's ENUM type: each of its allowed values is an additional property ENUMVALUE, in order. */
public class MdEnumColumn extends MdColumn {
    public static final String ENUMVALUE = "ENUMVALUE";

    public MdEnumColumn(DBObjectId tableId, String columnName, int columnOrder, String[] values, DBObjectId connectionId) {
        super(tableId, columnName, columnOrder);
        for (String v : values) {
            addProperty(ENUMVALUE, v, connectionId);
        }
    }
}
