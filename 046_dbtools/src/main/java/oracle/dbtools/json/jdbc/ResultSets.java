/*
 * Turns the current row of a JDBC ResultSet into an immutable map keyed by lower-cased column
 * names, so the caller must already have positioned the cursor on a row. The columns methods walk
 * the metadata, skip ignored names and pass each value through massage, which wraps CLOBs in a
 * ClobReader, re-reads Oracle dates and timestamps as JDBC timestamps, and turns other Oracle
 * Datum values that can become text into strings.
 */
package oracle.dbtools.json.jdbc;

import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

@Provides
class ResultSets {

    @Inject
    ResultSets() {}

    Map<String,Object> columns(final ResultSet rs) throws SQLException {
        return columns(rs, Collections.emptySet());
    }

    Map<String,Object> columns(final ResultSet rs,
                               final Set<String> ignore) throws SQLException {
        ImmutableMap.Builder<String,Object> map = Immutables.maps().builder();

        ResultSetMetaData metadata = rs.getMetaData();
        // JDBC column indexes are 1-based, so the loop runs from 1 to the column count inclusive.
        for (int column = 1; column <= metadata.getColumnCount(); column++) {
            // Names in the ignore set must be lower case to match; a column named ID is skipped
            // only if the set contains "id".
            String name = metadata.getColumnName(column).toLowerCase();

            if (ignore.contains(name)) {
                continue;
            }

            Object value = massage(rs, column);
            map.add(name, value);
        }

        return map.build();
    }

    private Object massage(final ResultSet rs,
                           final int column) throws SQLException {
        // A SQL NULL comes back as null and passes through massage unchanged, since no branch
        // matches it.
        Object dbValue = rs.getObject(column);
        Object value = massage(dbValue, rs, column);

        return value;
    }

    private Object massage(final Object value,
                           final ResultSet rs,
                           final int column) throws SQLException {
        Object ret = value;

        // Date and timestamp types are tested before the generic Datum branch so they are not
        // turned into strings.
        if (Clob.class.isInstance(value)) {
            ret = new ClobReader((Clob) value);
        } else if (TIMESTAMP.class.isInstance(value) ||
                   TIMESTAMPTZ.class.isInstance(value) ||
                   TIMESTAMPLTZ.class.isInstance(value) ||
                   Date.class.isInstance(value)) {
            /*
             * Date and timestamp values are returned as a JDBC timestamp.
             */

            ret = rs.getTimestamp(column);
        } else if (value instanceof Datum) {
            Datum datum = (Datum) value;
            // A Datum that cannot be converted to String is returned as the driver's object.
            if (datum.isConvertibleTo(String.class)) {
                ret = datum.stringValue();
            }
        }

        return ret;
    }
}
