package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1 for the rest of the commands: help lists them and describes each; oam-config and setup run
 * through without a database server.
 */
class CommandsTest {
	@Test
	void listsAndDescribesTheCommands() throws Exception {
		final Program.Result list = Program.run("--help");
		assertEquals(0, list.status, list.toString());
		for (final String command : new String[] { "install", "oam-config", "schema", "setup", "static", "uninstall",
				"validate" }) {
			assertTrue(list.out.contains("               " + command + " "), list.toString());
		}
		assertTrue(!list.out.contains("installer") && !list.out.contains("verify-schema"), list.toString());

		final Program.Result setup = Program.run("help", "setup");
		assertTrue(setup.out.contains(" setup [--database] [--parameterFile]")
				&& setup.out.contains("[--database]          The name of the database pool"), setup.toString());

		final Program.Result uninstall = Program.run("help", "uninstall");
		assertTrue(uninstall.out.contains(" uninstall [--parameterFile] [--logDir] <uninstalltype>"),
				uninstall.toString());
	}

	@Test
	void oamConfigMakesTheWarLogInByClientCertificate(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);

		final Program.Result run = Program.run(war, List.of(), "oam-config");
		assertEquals(0, run.status, run.toString());

		try (ZipFile zip = new ZipFile(war.toFile())) {
			final String webXml = new String(zip.getInputStream(zip.getEntry("WEB-INF/web.xml")).readAllBytes(),
					StandardCharsets.UTF_8);
			assertTrue(webXml.matches("(?s).*<login-config>\\s*<auth-method>CLIENT-CERT</auth-method>.*"), webXml);
			assertTrue(webXml.contains("<listener-class>"), webXml);
			assertTrue(zip.getEntry("oracle/dbtools/cmdline/Launcher.class") != null);
		}
	}

	/**
	 * A silent setup takes the connection from the parameter file beside the war and stores it in
	 * the configuration folder; the parameter file keeps it for the next run.
	 */
	@Test
	void silentSetupStoresTheConnection(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Path params = folder.resolve("params/ords_params.properties");
		Files.createDirectories(params.getParent());
		Files.writeString(params, "db.hostname=dbhost\ndb.port=1522\ndb.servicename=pdb1\n"
				+ "plsql.gateway.add=false\nrest.services.ords.add=false\n");

		final Program.Result run = Program.run(war, List.of("-Dconfig.dir=" + folder.resolve("config")), "setup",
				"--database", "apex", "--silent");
		assertEquals(0, run.status, run.toString());

		final Properties defaults = new Properties();
		try (InputStream in = Files.newInputStream(folder.resolve("config/ords/defaults.xml"))) {
			defaults.loadFromXML(in);
		}
		assertEquals("dbhost", defaults.getProperty("db.hostname"), defaults.toString());
		assertEquals("1522", defaults.getProperty("db.port"));
		assertEquals("pdb1", defaults.getProperty("db.servicename"));

		final Properties kept = new Properties();
		try (InputStream in = Files.newInputStream(params)) {
			kept.load(in);
		}
		assertEquals("dbhost", kept.getProperty("db.hostname"), kept.toString());
	}

	/**
	 * A parameter file written by sqldev is deleted when uninstall stops early for want of a
	 * service name or SID, as it is when uninstall runs through.
	 */
	@Test
	void uninstallDeletesTheSqldevFileWhenItStopsEarly(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Path params = folder.resolve("sqldev.properties");
		Files.writeString(params, "file.creator=sqldev\ndb.hostname=dbhost\ndb.port=1522\ndb.password=secret\n");

		final Program.Result run = Program.run(war, List.of("-Dconfig.dir=" + folder.resolve("config")), "uninstall",
				"--parameterFile", params.toString(), "simple");
		assertTrue(run.err.contains("db.servicename or db.sid"), run.toString());
		assertTrue(!Files.exists(params), run.toString());
	}

	/**
	 * validate without --silent asks for the database (and needs a console for it), even when
	 * another option is given.
	 */
	@Test
	void validateWithoutSilentAsks(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Program.Result run = Program.run(war, List.of("-Dconfig.dir=" + folder.resolve("config")), "validate",
				"--logDir", folder.resolve("logs").toString());
		assertTrue(run.err.contains("needs a console"), run.toString());
	}

	/** ords-scripts that cannot make its folder fails, and does not report success. */
	@Test
	void scriptsFailWhenTheFolderCannotBeMade(@TempDir final Path folder) throws Exception {
		final Path war = Program.war(folder);
		final Path file = Files.createFile(folder.resolve("afile"));
		final Program.Result run = Program.run(war, List.of("-Dconfig.dir=" + folder.resolve("config")), "ords-scripts",
				"--scriptdir", file.resolve("scripts").toString());
		assertTrue(run.status != 0, run.toString());
	}
}
