/*
 * A JDBC driver that registers itself with DriverManager when the class is loaded and opens a
 * MongoConnection for any URL that acceptsURL approves.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef.AMongoDriver;

public class MongoDBDriver extends AMongoDriver {

    static {
        try {
            // Register it for future creation.
            DriverManager.registerDriver(new MongoDBDriver());
        } catch (SQLException e) {
            // A static initializer cannot throw SQLException, so a registration failure is
            // rethrown unchecked and loading the class then fails.
            throw new RuntimeException(e);
        }
    }


    @Override
    public Connection connect(String url, Properties props) throws SQLException {
        // Returning null, as JDBC expects for a foreign URL, lets DriverManager try other
        // registered drivers.
        if (!acceptsURL(url)) {
            return null;
        }
        return new MongoConnection(url, props);
    }
}
