package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/***
 * <p>
 * Extract values from a given {@link ResultSet}. The values are <code>massaged</code> or coerced to an
 * appropriate format where appropriate.
 * </p>
 */
@Provides
public class ResultSets {

    @Inject
    ResultSets() {}

    /**
     * Create a new immutable map using all of the columns from the given {@link ResultSet}.
     */
    public Map<String, Object> columns(ResultSet rs) throws SQLException {
        return columns(rs, Collections.<String>emptySet());
    }
    
    /**
     * Create a new immutable map using all of the columns from the given {@link ResultSet}
     * excluding all of the given ignore list.
     */
    public Map<String, Object> columns(ResultSet rs, Set<String> ignore) throws SQLException {
        ImmutableMap.Builder<String, Object> map = Immutables.maps().builder();
        ResultSetMetaData metadata = rs.getMetaData();
        // One slot per column, filled lazily by massage() as datatypes are looked up, and shared
        // across all columns of this call.
        oracle.dbtools.raptor.datatypes.DataType[] datatypes = new oracle.dbtools.raptor.datatypes.DataType[metadata.getColumnCount()];
        for (int column = 1; column <= metadata.getColumnCount(); column = column + 1) {
            // Names are lower-cased before the ignore check, so ignore entries must be given in
            // lower case.
            String name = metadata.getColumnName(column).toLowerCase();
            if (!ignore.contains(name)) {
                Object value = massage(rs, column, datatypes);
                map.add(name, value);
            }
        }
        return map.build();
    }

    /**
     * Massage the result set value to a valid String or use the value's string representation.
     */
    protected Object massage(ResultSet rs, int column, oracle.dbtools.raptor.datatypes.DataType[] datatypes)
            throws SQLException {
        return massage(rs, column, rs.getObject(column), datatypes);
    }
    
    /**
     * Massage the result set value to a valid String or use the value's string representation.
     */
    protected Object massage(ResultSet rs, int column, Object value,
            oracle.dbtools.raptor.datatypes.DataType[] datatypes) throws SQLException {
        // A null slot means no lookup has cached a datatype yet, so it is resolved from the
        // value's runtime type first.
        oracle.dbtools.raptor.datatypes.DataType datatype = datatypes[column - 1];
        if (datatype == null) {
            // These types need no conversion for JSON output.
            if (value == null || CharSequence.class.isInstance(value) ||
                                 PrimitiveTypes.isNumeric(value.getClass()) || PrimitiveTypes.isPrimitive(value) ||
                                 RowId.class.isInstance(value)) {
                // Nulls, text, numerics, primitives and row ids are passed through unchanged.
                return value;
            } else if (Clob.class.isInstance(value)) {
                Reader r = ((Clob)value).getCharacterStream();
                return Closeables.alsoClose(r, value);
            } else if (TIMESTAMP.class.isInstance(value) ||
                       TIMESTAMPTZ.class.isInstance(value) || 
                       TIMESTAMPLTZ.class.isInstance(value) ||
                       Date.class.isInstance(value)) {
                return rs.getTimestamp(column);
            } else {
                // Look up the column's datatype once, cache it, and convert through it.
                try {
                    JDBCDataTypeFactory dtFactory = JDBCDataTypeFactory.getInstance();
                    ResultSetMetaData metaData = rs.getMetaData(); 
                    final Connection connection = rs.getStatement().getConnection();
                    datatype = dtFactory.getDataType(connection, metaData, column);
                    // The lookup result is cached even when it is null, so a failed lookup is not
                    // repeated for this column within this call.
                    datatypes[column - 1] = datatype;
                    if (datatype != null) {
                    	// Recursing with the datatype now cached takes the supported-datatype
                    	// branch instead.
                    	return massage(rs, column, value, datatypes);
                    }
                } catch (Exception e) {
                	// fall back to the default conversion below
                }
            }
        } else {
            // An unsupported cached datatype falls through to the Datum string conversion below.
            if (datatype.isSupported()) {
                return datatype.getDataValue(value);
            }
        }
        //
        // Default: use the string representation of the value where it can be converted.
        //
        if (value instanceof Datum) {
            Datum datum = (Datum)value;
            if (datum.isConvertibleTo(String.class)) {
                return datum.stringValue();
            }
        }

        return value;
    }
}
