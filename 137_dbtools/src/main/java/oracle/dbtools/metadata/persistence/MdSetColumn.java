package oracle.dbtools.metadata.persistence;

/** A column of the source's SET type: each of its allowed values is an additional property SETVALUE, in order. */
public class MdSetColumn extends MdColumn {
    public static final String SETVALUE = "SETVALUE";

    public MdSetColumn(DBObjectId tableId, String columnName, int columnOrder, String[] values, DBObjectId connectionId) {
        super(tableId, columnName, columnOrder);
        for (String v : values) {
            addProperty(SETVALUE, v, connectionId);
        }
    }
}
