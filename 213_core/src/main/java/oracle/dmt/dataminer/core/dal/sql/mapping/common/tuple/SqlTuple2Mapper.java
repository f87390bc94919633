/*
 * Maps the first two columns of a row into a Tuple2, reading each one with the JDBC getter that
 * matches its class. Integer, Double and String use typed getters. Any other class goes through
 * getObject and a cast, which throws ClassCastException when the driver returns another type. NULL
 * becomes null in every case.
 */
package oracle.dmt.dataminer.core.dal.sql.mapping.common.tuple;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.dataminer.core.dal.sql.SqlMapper;
import oracle.dmt.dataminer.core.model.common.queries.Tuple2;

/**
 * The first two columns of a row, each read as the class given for it.
 */
public class SqlTuple2Mapper<A, B> implements SqlMapper<Tuple2<A, B>> {
    private final Class<A> firstClass;
    private final Class<B> secondClass;

    public SqlTuple2Mapper(Class<A> firstClass, Class<B> secondClass) {
        this.firstClass = firstClass;
        this.secondClass = secondClass;
    }

    @Override
    public Tuple2<A, B> map(ResultSet rs) throws SQLException {
        return new Tuple2<A, B>(read(rs, 1, firstClass), read(rs, 2, secondClass));
    }

    private static <V> V read(ResultSet rs, int column, Class<V> type) throws SQLException {
        Object value;
        if (type == Integer.class) {
            value = rs.getInt(column);
        } else if (type == Double.class) {
            value = rs.getDouble(column);
        } else if (type == String.class) {
            value = rs.getString(column);
        } else {
            value = rs.getObject(column);
        }
        // wasNull reports on the read just made, so it has to come directly after it.
        return rs.wasNull() ? null : type.cast(value);
    }
}
