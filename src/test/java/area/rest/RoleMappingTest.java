package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job: the role mappings of the configuration folder ({@code role-mapping.xml}, read by
 * {@code FileRoleMappings}): a user's role maps to more roles, which the privileges of the
 * pipeline then accept.
 */
class RoleMappingTest {
	@Test
	void mappedRoleIsAccepted(@TempDir final Path folder) throws Exception {
		final Path ords = Files.createDirectories(folder.resolve("conf/ords"));
		Files.writeString(ords.resolve("role-mapping.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
				+ "<entry key=\"Listener Administrator\">SQL Developer</entry>\n</properties>\n");
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			// the administrator's role maps to the role the SQL service asks for
			assertEquals(200, RestSqlTest.request(server.base + "/hr/_/sql", "application/sql", "values 1", "admin:adminpw")
					.getResponseCode());
		} finally {
			server.process.destroyForcibly();
		}
	}
}
