/*
 * Three tests each write a temporary configuration folder with ConfigFiles, build an application
 * context on it, take the pool services from that context and close it in a finally block. Each
 * pool's data follows one path: the saved properties are read by DataSourceEnumerator, which
 * yields a DataSourceIdentifier, and DataSourceProvider turns that identifier into a pool. The
 * tests check three things: a pool is made once and serves a query; a pool that fails to start is
 * kept apart from a missing one; and a wallet lasts only as long as its pool.
 */
package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.config.db.DataSourceEnumerator;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

/**
 * Job: a pool configured in the configuration folder ({@code conf/<pool>.xml} over
 * {@code defaults.xml}) is made, as the web application makes its services, when it is first asked
 * for; it hands out connections to the program's own database, and is destroyed when the
 * application stops.
 */
class PoolTest {

	@Test
	void configuredPoolServesConnectionsAndIsDestroyedOnStop(@TempDir final Path folder) throws Exception {
		// The context is built on this folder, so defaults.xml and the conf folder sit directly
		// under it.
		final Path ords = folder.resolve("ords");
		final Properties defaults = new Properties();
		// apex.xml sets none of these keys, so the pool takes its connection factory, initial
		// limit and destroy timeout from defaults.xml.
		defaults.setProperty("jdbc.connectionFactory", "emulator");
		defaults.setProperty("jdbc.InitialLimit", "1");
		defaults.setProperty("db.poolDestroyTimeout", "1s");
		ConfigFiles.save(defaults, ords.resolve("defaults.xml").toFile());
		final Properties pool = new Properties();
		pool.setProperty("db.username", "HR");
		// The leading "!" marks the password as plain text; the check inside the try reads the
		// file back to see that it was rewritten.
		pool.setProperty("db.password", "!secret");
		ConfigFiles.save(pool, ords.resolve("conf/apex.xml").toFile());

		final ApplicationContext app = new ApplicationContext(ConfigurationContext.builder().using(ords).build(),
				ApplicationContext.using(PoolTest.class.getClassLoader()));
		// It is declared outside the try so that the check made after close can still use the
		// name.
		final String poolName;
		try {
			// the password given plain is concealed in the file when the application starts
			assertFalse(Files.readString(ords.resolve("conf/apex.xml")).contains("secret"));

			// The folder holds only one pool file, so the first identifier must be the apex pool.
			final DataSourceIdentifier id = app.services().acquire(DataSourceEnumerator.class)
					.dataSourceIdentifiers().iterator().next();
			assertEquals("apex", id.pool());
			final DataSourceProvider pools = app.services().acquire(DataSourceProvider.class);
			final DatabasePool dataSource = pools.dataSource(id);
			assertTrue(pools.isValid(id, false));
			// The password is concealed in the file, yet the pool's configuration still returns it
			// in plain text.
			assertEquals("secret", dataSource.conf().getPassword("db.password"));
			// the request pipeline's way to a connection: the pool as a data source target
			final DataSourceTarget target = app.services().acquire(DataSourceTargets.class).target(id);
			assertTrue(target.isValid());
			// Try-with-resources closes the result set, then the statement, then the connection,
			// so the connection goes back to the pool before the application closes.
			try (Connection conn = target.getConnection();
					PreparedStatement stmt = conn.prepareStatement("select 1 + 1 from dual");
					ResultSet rows = stmt.executeQuery()) {
				assertTrue(rows.next());
				assertEquals(2, rows.getInt(1));
			}
			// A second call with the same identifier returns the same instance, so the provider
			// keeps one pool per identifier.
			assertSame(dataSource, pools.dataSource(id), "the pool is made once");
			// The pool's unique name is kept so that, after close, it can be looked up again in
			// the connection pool manager's list.
			poolName = dataSource.conf().uniquePoolName();
			assertTrue(Arrays.asList(UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager()
					.getConnectionPoolNames()).contains(poolName));

			// No conf/nosuch.xml exists, so the lookup fails as a missing configuration, and
			// validity records nothing for it, unlike the failed pool in the next test.
			final DataSourceIdentifier missing = DataSourceIdentifier.builder("nosuch").build();
			assertThrows(ConfigurationDoesNotExistException.class, () -> pools.dataSource(missing));
			assertFalse(pools.validity(missing).validity().isPresent());
		} finally {
			// Closing the application destroys its pools; the check after the finally block
			// depends on that.
			app.close();
		}
		assertFalse(Arrays.asList(UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager()
				.getConnectionPoolNames()).contains(poolName), "the pool is destroyed when the application stops");
	}

	/**
	 * A pool whose database cannot be reached is reported as a pool error naming the pool (and
	 * remembered as failed), not as a missing pool.
	 */
	@Test
	void unreachablePoolIsReportedAsPoolError(@TempDir final Path folder) throws Exception {
		final Path ords = folder.resolve("ords");
		final Properties pool = new Properties();
		pool.setProperty("db.username", "HR");
		pool.setProperty("db.password", "secret");
		// Unlike the first test, no connection factory is set here, so the pool must reach a
		// database at localhost, and the test expects that to fail.
		pool.setProperty("db.hostname", "localhost");
		ConfigFiles.save(pool, ords.resolve("conf/sales.xml").toFile());

		final ApplicationContext app = new ApplicationContext(ConfigurationContext.builder().using(ords).build(),
				ApplicationContext.using(PoolTest.class.getClassLoader()));
		try {
			final DataSourceIdentifier id = app.services().acquire(DataSourceEnumerator.class)
					.dataSourceIdentifiers().iterator().next();
			final DataSourceProvider pools = app.services().acquire(DataSourceProvider.class);
			final ConnectionPoolException error = assertThrows(ConnectionPoolException.class, () -> pools.dataSource(id));
			// The failure must not be reported as a missing configuration, and its message must
			// name the pool.
			assertFalse(error instanceof ConfigurationDoesNotExistException);
			assertEquals(ServiceUnavailableError.BAD_CONFIGURATION, error.error());
			assertTrue(error.getMessage().contains("sales"), error.getMessage());
			// A validity entry is present, which shows the failure was remembered, while the
			// missing pool left none.
			assertTrue(pools.validity(id).validity().isPresent());
			assertFalse(pools.isValid(id, false));
		} finally {
			app.close();
		}
	}

	/**
	 * A pool configured with a wallet ({@code db.wallet.zip}) has it unzipped into its folder of
	 * the wallet cache ({@code db.wallet.cache} of the global settings) while it exists.
	 */
	@Test
	void poolWalletIsUnzippedWhileThePoolExists(@TempDir final Path folder) throws Exception {
		final Path ords = folder.resolve("ords");
		final Path cache = folder.resolve("wallets");
		final Properties global = new Properties();
		// The cache location is a global setting in defaults.xml, while the wallet itself belongs
		// to the pool file.
		global.setProperty("db.wallet.cache", cache.toString());
		ConfigFiles.save(global, ords.resolve("defaults.xml").toFile());
		// A zip is built in memory with a single tnsnames.ora entry, then Base64-encoded because
		// the property value must be text.
		final ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("tnsnames.ora"));
			out.write("hr_low = (description=(address=(host=db)))\n".getBytes(StandardCharsets.UTF_8));
		}
		final Properties pool = new Properties();
		pool.setProperty("jdbc.connectionFactory", "emulator");
		pool.setProperty("db.username", "HR");
		pool.setProperty("db.password", "secret");
		pool.setProperty("db.wallet.zip", Base64.getEncoder().encodeToString(zip.toByteArray()));
		ConfigFiles.save(pool, ords.resolve("conf/hr.xml").toFile());

		final ApplicationContext app = new ApplicationContext(ConfigurationContext.builder().using(ords).build(),
				ApplicationContext.using(PoolTest.class.getClassLoader()));
		try {
			final DataSourceIdentifier id = app.services().acquire(DataSourceEnumerator.class)
					.dataSourceIdentifiers().iterator().next();
			// The wallet is unzipped when the pool is made, so the search comes after this call;
			// Files.walk descends because the wallet sits in the pool's own folder under the
			// cache.
			app.services().acquire(DataSourceProvider.class).dataSource(id);
			try (Stream<Path> files = Files.walk(cache)) {
				assertTrue(files.anyMatch(file -> file.getFileName().toString().equals("tnsnames.ora")));
			}
		} finally {
			app.close();
		}
		// After close, the cache folder must still exist, since Files.list throws if it is gone,
		// but it must hold nothing.
		try (Stream<Path> files = Files.list(cache)) {
			assertEquals(0, files.count(), "the wallet goes with its pool");
		}
	}
}
