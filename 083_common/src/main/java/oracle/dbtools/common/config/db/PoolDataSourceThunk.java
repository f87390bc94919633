/*
 * Forwards every PoolDataSource call to a wrapped pool, reaching it each time through delegate(),
 * so a subclass can redirect all calls by overriding that one method. Closing closes the wrapped
 * pool first and then any extra objects given at construction, both through Closeables. unwrap and
 * isWrapperFor answer for the wrapper itself before asking the wrapped pool.
 */
package oracle.dbtools.common.config.db;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A pool data source that hands every call to another one. Closing it closes the other one (when
 * that can be closed) and the objects given to close with it.
 */
public abstract class PoolDataSourceThunk implements PoolDataSource, Closeable {

	private final PoolDataSource delegate;
	/**
	 * Never null: the one-argument constructor sets an empty array and the other replaces a null
	 * array with an empty one, so close() always has an array to pass on.
	 */
	private final Object[] alsoClose;

	protected PoolDataSourceThunk(final PoolDataSource delegate) {
		this.delegate = delegate;
		this.alsoClose = new Object[0];
	}

	/**
	 * A call with no extra objects gets an empty array from varargs; an explicit null array is
	 * dealt with below.
	 */
	protected PoolDataSourceThunk(final Log log, final PoolDataSource delegate, final Object... alsoClose) {
		this.delegate = delegate;
		// The clone keeps later writes to the caller's array from changing what close() closes; it
		// copies the references, not the objects they point to.
		this.alsoClose = alsoClose == null ? new Object[0] : alsoClose.clone();
	}

	/**
	 * Each forwarding method reads its target through here rather than the field, so an override
	 * changes where every call goes; close() uses the field itself and so closes the pool given at
	 * construction.
	 */
	protected PoolDataSource delegate() {
		return delegate;
	}

	@Override
	public void close() throws IOException {
		// The wrapped pool is closed before the extra objects.
		Closeables.close(delegate);
		Closeables.close(alsoClose);
	}

	/**
	 * Closes the object, as {@link Closeables#close(Object)} does.
	 */
	protected void close(final Object closeable) {
		// Lets subclasses close their own resources the same way close() treats the ones given at
		// construction.
		Closeables.close(closeable);
	}

	@Override
	public void setURL(final String url) throws SQLException {
		delegate().setURL(url);
	}

	@Override
	public String getURL() {
		return delegate().getURL();
	}

	@Override
	public void setUser(final String user) throws SQLException {
		delegate().setUser(user);
	}

	@Override
	public String getUser() {
		return delegate().getUser();
	}

	@Override
	public void setPassword(final String password) throws SQLException {
		delegate().setPassword(password);
	}

	@Override
	public void setConnectionFactoryClassName(final String className) throws SQLException {
		delegate().setConnectionFactoryClassName(className);
	}

	@Override
	public String getConnectionFactoryClassName() {
		return delegate().getConnectionFactoryClassName();
	}

	@Override
	public void setConnectionPoolName(final String name) throws SQLException {
		delegate().setConnectionPoolName(name);
	}

	@Override
	public String getConnectionPoolName() {
		return delegate().getConnectionPoolName();
	}

	@Override
	public void setConnectionProperties(final Properties props) throws SQLException {
		delegate().setConnectionProperties(props);
	}

	@Override
	public Properties getConnectionProperties() {
		return delegate().getConnectionProperties();
	}

	@Override
	public void setInitialPoolSize(final int size) throws SQLException {
		delegate().setInitialPoolSize(size);
	}

	@Override
	public void setMinPoolSize(final int size) throws SQLException {
		delegate().setMinPoolSize(size);
	}

	@Override
	public void setMaxPoolSize(final int size) throws SQLException {
		delegate().setMaxPoolSize(size);
	}

	@Override
	public int getMaxPoolSize() {
		return delegate().getMaxPoolSize();
	}

	@Override
	public void setMaxStatements(final int max) throws SQLException {
		delegate().setMaxStatements(max);
	}

	@Override
	public void setInactiveConnectionTimeout(final int seconds) throws SQLException {
		delegate().setInactiveConnectionTimeout(seconds);
	}

	@Override
	public void setAbandonedConnectionTimeout(final int seconds) throws SQLException {
		delegate().setAbandonedConnectionTimeout(seconds);
	}

	@Override
	public void setMaxConnectionReuseCount(final int count) throws SQLException {
		delegate().setMaxConnectionReuseCount(count);
	}

	@Override
	public void setValidateConnectionOnBorrow(final boolean validate) throws SQLException {
		delegate().setValidateConnectionOnBorrow(validate);
	}

	@Override
	public void setFastConnectionFailoverEnabled(final boolean enabled) throws SQLException {
		delegate().setFastConnectionFailoverEnabled(enabled);
	}

	@Override
	public void setONSConfiguration(final String config) throws SQLException {
		delegate().setONSConfiguration(config);
	}

	@Override
	public void setSSLContext(final SSLContext context) throws SQLException {
		delegate().setSSLContext(context);
	}

	@Override
	public void registerConnectionLabelingCallback(final ConnectionLabelingCallback callback) throws SQLException {
		delegate().registerConnectionLabelingCallback(callback);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Nothing is cached here: each connection comes from whatever delegate() returns at the
		// moment of the call.
		return delegate().getConnection();
	}

	@Override
	public Connection getConnection(final String user, final String password) throws SQLException {
		return delegate().getConnection(user, password);
	}

	@Override
	public Connection getConnection(final Properties labels) throws SQLException {
		return delegate().getConnection(labels);
	}

	@Override
	public Connection getConnection(final String user, final String password, final Properties labels)
			throws SQLException {
		return delegate().getConnection(user, password, labels);
	}

	@Override
	public JDBCConnectionPoolStatistics getStatistics() {
		return delegate().getStatistics();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return delegate().getLogWriter();
	}

	@Override
	public void setLogWriter(final PrintWriter out) throws SQLException {
		delegate().setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(final int seconds) throws SQLException {
		delegate().setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return delegate().getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return delegate().getParentLogger();
	}

	@Override
	public <T> T unwrap(final Class<T> iface) throws SQLException {
		// The wrapper answers first: unwrap(PoolDataSource.class) returns this object, not the
		// wrapped pool, because the wrapper itself implements that interface; only types the
		// wrapper is not an instance of go on to delegate().
		return iface.isInstance(this) ? iface.cast(this) : delegate().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		// Agrees with unwrap: true whenever unwrap would return the wrapper itself, otherwise the
		// wrapped pool decides.
		return iface.isInstance(this) || delegate().isWrapperFor(iface);
	}
}
