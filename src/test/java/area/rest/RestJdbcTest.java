package area.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;
import oracle.jdbc.OracleConnection;

/**
 * Job: the REST JDBC driver ({@code jdbc:oracle:orest:@<pool's address>}) connects the SQL command
 * line to a pool of standalone through its REST-enabled SQL service, and a query prints its rows.
 */
class RestJdbcTest {
	@Test
	void sqlCliQueriesThroughTheRestDriver(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			// a wrong password: the service refuses the first statement as the driver reports a refused session
			final String script = "connect dev/wrong@jdbc:oracle:orest:@" + server.base + "/hr/\nselect 1 from sysibm.sysdummy1;\n"
					+ "connect dev/devpw@jdbc:oracle:orest:@" + server.base + "/hr/\n"
					+ "select tablename, tabletype from sys.systables where tablename like 'SYSCO%' order by 1;\n"
					+ "select * from nosuch;\n"
					// the formats other than the plain table read the result set's columns
					+ "set sqlformat csv\nselect tablename from sys.systables where tablename = 'SYSCOLUMNS';\n"
					+ "set sqlformat insert\nselect tablename from sys.systables where tablename = 'SYSCOLUMNS';\nprompt done\n"
					// the driver has no schema or catalog calls: INFO reports its refusal
					+ "info systables\n";
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			new SqlCli(out).run(new String[] { "/nolog" }, new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
			final String text = out.toString(StandardCharsets.UTF_8);
			assertTrue(text.contains("Connected."), text);
			assertTrue(text.contains("Error report -\nCannot connect to the REST-enabled SQL service\n"), text);
			assertTrue(text.matches("(?s).*TABLENAME +TABLETYPE.*\nSYSCOLPERMS +S +\nSYSCOLUMNS +S +\nSYSCONGLOMERATES +S +\n"
					+ "SYSCONSTRAINTS +S +\n.*"), text);
			assertTrue(text.contains("Table/View 'NOSUCH' does not exist."), text);
			assertTrue(text.contains("\"TABLENAME\"\n\"SYSCOLUMNS\"\n"), text);
			// insert reads the session's NLS settings (loadNLS.xml over the emulator's NLS_SESSION_PARAMETERS)
			assertTrue(text.contains("REM INSERTING into SYS.SYSTABLES\nSET DEFINE OFF;\nInsert into SYS.SYSTABLES (TABLENAME) values "
					+ "('SYSCOLUMNS');\ndone\n"), text);
			assertTrue(text.contains("getSchema() is not implemented by ORestConnection"), text);
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * The result set reads the answer's rows a page (the fetch size) at a time, each column typed
	 * by the answer's metadata; a statement the service fails is an SQLException.
	 */
	@Test
	void resultSetPagesTypesAndFails(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw")) {
			assertTrue(conn instanceof OracleConnection);
			try (Statement stmt = conn.createStatement()) {
				stmt.executeUpdate("create table fruit (id integer, name varchar(20), picked timestamp)");
				assertEquals(5, stmt.executeUpdate("insert into fruit values (1, 'apple', timestamp('2024-05-01 10:00:00')),"
						+ " (2, 'pear', null), (3, 'plum', null), (4, 'fig', null), (5, 'kiwi', null)"));
				stmt.setFetchSize(2);
				try (ResultSet rs = stmt.executeQuery("select id, name, picked from fruit order by id")) {
					assertEquals(Types.NUMERIC, rs.getMetaData().getColumnType(1));
					assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(2));
					assertEquals("NAME", rs.getMetaData().getColumnName(2));
					assertTrue(rs.next());
					assertEquals(new BigDecimal(1), rs.getObject(1));
					assertEquals("apple", rs.getString("name"));
					assertEquals(Timestamp.valueOf("2024-05-01 10:00:00"), rs.getObject(3));
					final StringBuilder names = new StringBuilder();
					while (rs.next()) {
						names.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getObject(3)).append(' ');
					}
					assertEquals("2pearnull 3plumnull 4fignull 5kiwinull ", names.toString());
				}
				final SQLException missing = assertThrows(SQLException.class, () -> stmt.executeQuery("select * from nosuch"));
				assertTrue(missing.getMessage().startsWith("Table/View 'NOSUCH' does not exist."), missing.getMessage());
			}
			// the service binds the values the driver sends (it ran the statement without them)
			try (PreparedStatement ps = conn.prepareStatement("select name from fruit where id = ?")) {
				ps.setInt(1, 3);
				assertTrue(ps.execute());
				final ResultSet rs = ps.getResultSet();
				assertTrue(rs.next());
				assertEquals("plum", rs.getString(1));
				assertFalse(rs.next());
			}
			try (PreparedStatement ps = conn.prepareStatement("delete from fruit where id > ?")) {
				ps.setInt(1, 3);
				assertFalse(ps.execute());
				assertEquals(2, ps.getUpdateCount());
			}
			try (PreparedStatement ps = conn.prepareStatement("insert into fruit (id, name) values (?, ?)")) {
				ps.setInt(1, 6);
				ps.setString(2, "lime");
				ps.addBatch();
				ps.setInt(1, 7);
				ps.setNull(2, Types.VARCHAR);
				ps.addBatch();
				assertEquals("[1, 1]", java.util.Arrays.toString(ps.executeBatch()));
				ps.setInt(1, 8);
				ps.setString(2, "sloe");
				ps.addBatch();
				assertEquals("[1]", java.util.Arrays.toString(ps.executeBatch()));
			}
			try (PreparedStatement ps = conn.prepareStatement("delete from nosuch")) {
				assertTrue(assertThrows(SQLException.class, ps::execute).getMessage().contains("NOSUCH"));
			}
			try (Connection refused = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "wrong");
					Statement stmt = refused.createStatement()) {
				assertEquals("Cannot connect to the REST-enabled SQL service",
						assertThrows(SQLException.class, () -> stmt.executeQuery("select 1 from sysibm.sysdummy1")).getMessage());
			}
			try (Connection nowhere = DriverManager.getConnection("jdbc:oracle:orest:@http://127.0.0.1:1/ords/hr/", "dev", "devpw");
					Statement stmt = nowhere.createStatement()) {
				assertEquals(17002, assertThrows(SQLException.class, () -> stmt.executeQuery("select 1 from sysibm.sysdummy1")).getErrorCode());
			}
			conn.close();
			final SQLException closed = assertThrows(SQLException.class, conn::getAutoCommit);
			assertEquals("08003", closed.getSQLState());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** A number keeps its digits: read as a double, 1234567890123456789.12 was 1234567890123456770. */
	@Test
	void aNumberKeepsItsDigits(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("create table amounts (n decimal(31,2))");
			stmt.executeUpdate("insert into amounts values (1234567890123456789.12)");
			try (ResultSet rs = stmt.executeQuery("select n from amounts")) {
				assertTrue(rs.next());
				assertEquals(new BigDecimal("1234567890123456789.12"), rs.getBigDecimal(1));
			}
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** A statement run by executeUpdate that the service fails gives its code (it was 0, with no SQL state). */
	@Test
	void aFailingUpdateGivesTheServiceCode(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement()) {
			final SQLException missing = assertThrows(SQLException.class, () -> stmt.executeUpdate("delete from nosuch"));
			assertEquals(942, missing.getErrorCode());
			assertEquals("99999", missing.getSQLState());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * A DATE or TIMESTAMP column's text is the same by label as by index (by label it was the
	 * service's ISO text), and a NULL one is null (by index it was a NullPointerException).
	 */
	@Test
	void aDateColumnsTextIsTheSameByLabelAndNullWhenNull(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("create table days (id integer, d date)");
			stmt.executeUpdate("insert into days values (1, date('2024-02-29')), (2, null)");
			try (ResultSet rs = stmt.executeQuery("select d from days order by id")) {
				assertTrue(rs.next());
				assertEquals("2024-02-29 00:00:00.0", rs.getString("d"));
				assertTrue(rs.next());
				assertEquals(null, rs.getString(1));
			}
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** wasNull tells a NULL value read (the service's null; it stayed false). */
	@Test
	void wasNullTellsANullValue(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("create table counts (id integer, n integer)");
			stmt.executeUpdate("insert into counts values (1, null)");
			try (ResultSet rs = stmt.executeQuery("select id, n from counts")) {
				assertTrue(rs.next());
				assertEquals(0, rs.getInt(2));
				assertTrue(rs.wasNull());
				assertEquals(1, rs.getInt(1));
				assertFalse(rs.wasNull());
			}
		} finally {
			server.process.destroyForcibly();
		}
	}

	/**
	 * A text value reads back as stored: its quotes and backslashes (they came back as their JSON
	 * escapes), letters beyond ASCII (each byte a character) and braces (they ended the row early).
	 */
	@Test
	void aTextValueReadsBackAsStored(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw")) {
			conn.createStatement().executeUpdate("create table notes (note varchar(40))");
			final String note = "\"C:\\caf\u00e9 \u4e2d\" }{";
			try (PreparedStatement ps = conn.prepareStatement("insert into notes values (?)")) {
				ps.setString(1, note);
				ps.executeUpdate();
			}
			try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select note as \"caf\u00e9\" from notes")) {
				assertTrue(rs.next());
				assertEquals(note, rs.getString(1));
				assertEquals("caf\u00e9", rs.getMetaData().getColumnName(1));
				assertTrue(assertThrows(SQLException.class, () -> stmt.executeQuery("select * from caf\u00e9")).getMessage().contains("CAF\u00c9"));
			}
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** A query whose text holds a lone double quote gives its rows (the answer's text was read as holding no result set). */
	@Test
	void aQueryWithALoneQuoteInItsTextGivesItsRows(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select 'say \"hi' from sysibm.sysdummy1")) {
			assertTrue(rs.next());
			assertEquals("say \"hi", rs.getString(1));
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** A statement run after its connection is closed is refused (it was a NullPointerException). */
	@Test
	void aStatementOfAClosedConnectionIsRefused(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try {
			final Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
			final Statement stmt = conn.createStatement();
			conn.close();
			assertEquals(17002, assertThrows(SQLException.class, () -> stmt.executeQuery("select 1 from sysibm.sysdummy1")).getErrorCode());
		} finally {
			server.process.destroyForcibly();
		}
	}

	/** A boolean column's false reads as false (it was an SQLException). */
	@Test
	void aFalseBooleanReadsAsFalse(@TempDir final Path folder) throws Exception {
		final PoolModulesTest.Server server = PoolModulesTest.Server.start(folder);
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:orest:@" + server.base + "/hr/", "dev", "devpw");
				Statement stmt = conn.createStatement()) {
			stmt.executeUpdate("create table flags (ripe boolean)");
			stmt.executeUpdate("insert into flags values (false)");
			try (ResultSet rs = stmt.executeQuery("select ripe from flags")) {
				assertTrue(rs.next());
				assertFalse(rs.getBoolean(1));
			}
		} finally {
			server.process.destroyForcibly();
		}
	}
}
