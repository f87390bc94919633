package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.config.db.DataSourceEnumerator;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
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
		final Path ords = folder.resolve("ords");
		final Properties defaults = new Properties();
		defaults.setProperty("jdbc.connectionFactory", "emulator");
		defaults.setProperty("jdbc.InitialLimit", "1");
		defaults.setProperty("db.poolDestroyTimeout", "1s");
		ConfigFiles.save(defaults, ords.resolve("defaults.xml").toFile());
		final Properties pool = new Properties();
		pool.setProperty("db.username", "HR");
		pool.setProperty("db.password", "!secret");
		ConfigFiles.save(pool, ords.resolve("conf/apex.xml").toFile());

		final ApplicationContext app = new ApplicationContext(ConfigurationContext.builder().using(ords).build(),
				ApplicationContext.using(PoolTest.class.getClassLoader()));
		final String poolName;
		try {
			// the password given plain is concealed in the file when the application starts
			assertFalse(Files.readString(ords.resolve("conf/apex.xml")).contains("secret"));

			final DataSourceIdentifier id = app.services().acquire(DataSourceEnumerator.class)
					.dataSourceIdentifiers().iterator().next();
			assertEquals("apex", id.pool());
			final DataSourceProvider pools = app.services().acquire(DataSourceProvider.class);
			final DatabasePool dataSource = pools.dataSource(id);
			assertTrue(pools.isValid(id, false));
			assertEquals("secret", dataSource.conf().getPassword("db.password"));
			try (Connection conn = dataSource.getConnection();
					PreparedStatement stmt = conn.prepareStatement("select 1 + 1 from dual");
					ResultSet rows = stmt.executeQuery()) {
				assertTrue(rows.next());
				assertEquals(2, rows.getInt(1));
			}
			assertSame(dataSource, pools.dataSource(id), "the pool is made once");
			poolName = dataSource.conf().uniquePoolName();
			assertTrue(Arrays.asList(UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager()
					.getConnectionPoolNames()).contains(poolName));

			final DataSourceIdentifier missing = DataSourceIdentifier.builder("nosuch").build();
			assertThrows(ConfigurationDoesNotExistException.class, () -> pools.dataSource(missing));
			assertFalse(pools.validity(missing).validity().isPresent());
		} finally {
			app.close();
		}
		assertFalse(Arrays.asList(UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager()
				.getConnectionPoolNames()).contains(poolName), "the pool is destroyed when the application stops");
	}
}
