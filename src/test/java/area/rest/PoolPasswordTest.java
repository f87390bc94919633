package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.file.ConfigurationFiles;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.util.ConfigFiles;

/**
 * A pool's password given in plain text ("!secret") is concealed in its configuration file when
 * the file is read, and the pool still reads the plain password (as the connection factories do,
 * through getPassword("db.password")).
 */
class PoolPasswordTest {
	@AfterEach
	void reset() {
		ConfigurationFiles.INSTANCE.teardown();
		ConfigurationFolder.INSTANCE.teardown();
	}

	@Test
	void plainPasswordIsConcealedAndReadBack(@TempDir final Path folder) throws Exception {
		final Path file = folder.resolve("ords/conf/apex.xml");
		Files.createDirectories(file.getParent());
		final Properties given = new Properties();
		given.setProperty("db.username", "HR");
		given.setProperty("db.password", "!secret");
		ConfigFiles.save(given, file.toFile());

		ConfigurationFolder.INSTANCE.setup("ords", folder.toString());
		final Configuration pool = ConfigurationFiles.INSTANCE.get("apex");

		assertEquals("secret", pool.getPassword("db.password"));
		assertFalse(Files.readString(file).contains("secret"), Files.readString(file));
	}

	/** A pool configuration named in capitals exists as get finds it (exists looked for its lower-case name). */
	@Test
	void configurationNamedInCapitalsExists(@TempDir final Path folder) throws Exception {
		final Path file = folder.resolve("ords/conf/Sales.xml");
		Files.createDirectories(file.getParent());
		final Properties given = new Properties();
		given.setProperty("db.username", "HR");
		ConfigFiles.save(given, file.toFile());

		ConfigurationFolder.INSTANCE.setup("ords", folder.toString());
		assertEquals("HR", ConfigurationFiles.INSTANCE.get("Sales").get("db.username"));
		assertTrue(ConfigurationFiles.INSTANCE.exists("Sales"));
	}
}
