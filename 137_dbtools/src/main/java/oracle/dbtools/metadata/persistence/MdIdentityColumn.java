package oracle.dbtools.metadata.persistence;

/**
 * An identity (auto-numbered) column: a column whose seed, increment and last value are kept as
 * its additional properties SEEDVALUE, INCREMENT and LASTVALUE.
 */
public class MdIdentityColumn extends MdColumn {
    public static final String SEEDVALUE = "SEEDVALUE";
    public static final String INCREMENT = "INCREMENT";
    public static final String LASTVALUE = "LASTVALUE";

    public MdIdentityColumn(DBObjectId tableId, String columnName, int columnOrder, long seed, long increment, DBObjectId connectionId) {
        super(tableId, columnName, columnOrder);
        addProperty(SEEDVALUE, String.valueOf(seed), connectionId);
        addProperty(INCREMENT, String.valueOf(increment), connectionId);
    }

    public MdIdentityColumn(DBObjectId tableId, String columnName, int columnOrder, long seed, long increment, long lastValue, DBObjectId connectionId) {
        this(tableId, columnName, columnOrder, seed, increment, connectionId);
        addProperty(LASTVALUE, String.valueOf(lastValue), connectionId);
    }
}
