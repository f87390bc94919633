package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;

import oracle.dbtools.common.util.Closeables;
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
@Provides(LegacyResultSets.class) // only as itself: the plain ResultSets stays the one injected as ResultSets
public class LegacyResultSets extends ResultSets {
    
    @Inject
    LegacyResultSets() {
    }
    
    /**
     * Massage the result set value to a valid String or use the value's string representation.
     */
    @Override
    protected Object massage(ResultSet rs, int column, Object value,
            oracle.dbtools.raptor.datatypes.DataType[] datatypes) throws SQLException {
        Object result;
        // The reader also closes the Clob once it is closed, so whoever consumes the value owns
        // both.
        if (Clob.class.isInstance(value)) {
            Reader r = ((Clob)value).getCharacterStream();
            result = Closeables.alsoClose(r, value);
        } else if (TIMESTAMP.class.isInstance(value) ||
                   TIMESTAMPTZ.class.isInstance(value) || 
                   TIMESTAMPLTZ.class.isInstance(value) ||
                   Date.class.isInstance(value)) {
            // Date values are read as a Timestamp, which keeps the time of day that a plain date
            // would drop.
            result = rs.getTimestamp(column);
        } else if (value instanceof Datum) {
            Datum datum = (Datum)value;
            // Datums that cannot become a String are passed through unchanged. Unlike the parent
            // class, no raptor datatype lookup is ever attempted here.
            if (datum.isConvertibleTo(String.class)) {
                result = datum.stringValue();
            } else {
                result = value;
            }
        } else {
            result = value;
        }
        return result;
    }
}
