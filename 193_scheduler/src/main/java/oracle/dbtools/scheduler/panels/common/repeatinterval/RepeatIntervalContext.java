/*
 * Carries the connection and database version read by the repeat-interval model, controller and
 * clause factory, and owns one factory built over itself. The connection constructor looks the
 * version up from the connection, and the version constructor leaves the connection null.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelContext;

public class RepeatIntervalContext implements RepeatIntervalModelContext {
    protected final Connection        connection;
    protected final Version           version;
    protected final RepeatIntervalFactory factory;

    protected RepeatIntervalContext(Connection _connection, Version _version) {
        connection = _connection;
        version = _version;
        // Connection and version are assigned first, so the factory sees them set.
        factory = new RepeatIntervalFactoryImpl(this);
    }

    public RepeatIntervalContext(Connection _connection) {
        this(_connection, RaptorVersionTracker.getDbVersion(_connection));
    }

    public RepeatIntervalContext(Version _version) {
        this(null, _version);
    }
    
    public RepeatIntervalFactory getFactory() {
        return factory;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public Version getVersion() {
        return version;
    }
}
