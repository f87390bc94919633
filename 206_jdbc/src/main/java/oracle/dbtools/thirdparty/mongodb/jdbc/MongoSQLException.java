/*
 * Driver-specific SQLException with two nested kinds that prefix the message with "Not
 * implemented: " or "bad sql: "; their constructors are package-private, so only this package
 * creates them.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import java.sql.SQLException;

public class MongoSQLException extends SQLException {
    public static class NotImplemented extends MongoSQLException {
        NotImplemented(String msg) {
            super("Not implemented: " + msg);
        }
    }

    public static class BadSQL extends MongoSQLException {
        BadSQL(String msg) {
            super("bad sql: " + msg);
        }
    }

    public MongoSQLException(String s) {
        super(s);
    }

}
