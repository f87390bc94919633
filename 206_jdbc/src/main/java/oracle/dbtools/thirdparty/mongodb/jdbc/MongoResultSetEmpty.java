package oracle.dbtools.thirdparty.mongodb.jdbc;

/** A result with no rows, for a query that asks for none. */
public class MongoResultSetEmpty extends MongoResultSet {

    public MongoResultSetEmpty() {
        super(null, RESULTSETTYPE.table, null);
    }
}
