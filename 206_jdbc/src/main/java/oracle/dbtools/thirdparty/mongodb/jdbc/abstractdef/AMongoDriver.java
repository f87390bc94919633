/*
 * Answers the JDBC Driver questions that need no open connection: whether a URL is accepted (by
 * prefix only), an empty list of connection properties, version 1.0, JDBC non-compliance, and no
 * parent logger. connect() is not defined here, so each concrete subclass provides it.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.thirdparty.mongodb.jdbc.MongoURL;

/**
 * The JDBC driver of MongoDB URLs ({@code jdbc:mongodb://host:port/database}); the subclass opens
 * the connection.
 */
public abstract class AMongoDriver implements Driver {

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        // A null URL gives false instead of throwing, and only the MongoURL prefix is compared, so
        // any text after the prefix is accepted at this point.
        return url != null && url.startsWith(MongoURL.URLPREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
