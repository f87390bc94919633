/*
 * Tests the data type framework on the jdbc:emulator database: ResultSets turns a TIME column into
 * a DataValue whose DataType gives its type name, SQL type and formatted text, JDBCDataTypeFactory
 * maps type names as the database writes them to DataTypes, and a PL/SQL provider added through
 * DataTypeFactoryExtension resolves types through its metadata. The first two tests call start,
 * which sets up the ords configuration in a temporary folder and builds an ApplicationContext;
 * reset tears the configuration singletons down after every test so each test starts from its own
 * folder.
 */
package area.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Types;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.app.ApplicationContext;
import oracle.dbtools.common.config.file.ConfigurationFiles;
import oracle.dbtools.common.config.file.ConfigurationFolder;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeFactoryExtension;
import oracle.dbtools.raptor.datatypes.DataTypeProvider;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.datatypes.oracle.plsql.BINARY_INTEGER;
import oracle.dbtools.raptor.datatypes.oracle.plsql.CURSOR_FOR;
import oracle.dbtools.raptor.datatypes.oracle.plsql.NATURAL;
import oracle.dbtools.raptor.datatypes.oracle.plsql.OraclePLSQLDataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.rest.resource.jdbc.ResultSets;

/**
 * The data types framework: a result set's column that is not plain text or a number is typed
 * through the data type factory, and its value is handed on as a value of that type.
 */
class DataTypesTest {
	@AfterEach
	void reset() {
		ConfigurationFiles.INSTANCE.teardown();
		ConfigurationFolder.INSTANCE.teardown();
	}

	/** The application as the web server starts it, with its defaults file. */
	private static ApplicationContext start(final Path folder) throws Exception {
		// defaults.xml is written empty before the folder is registered, so the configuration
		// built from ords finds a defaults file.
		final Path ords = folder.resolve("ords");
		ConfigFiles.save(new Properties(), ords.resolve("defaults.xml").toFile());
		ConfigurationFolder.INSTANCE.setup("ords", folder.toString());
		return new ApplicationContext(ConfigurationContext.builder().using(ords).build(),
				ApplicationContext.using(DataTypesTest.class.getClassLoader()));
	}

	@Test
	void resultSetColumnIsTypedByItsDataType(@TempDir final Path folder) throws Exception {
		// ResultSets is taken from the started application's services.
		final ResultSets resultSets = start(folder).services().acquire(ResultSets.class);
		try (Connection conn = DriverManager.getConnection("jdbc:emulator")) {
			try (PreparedStatement ps = conn.prepareStatement("create table dt_events (id int, happened time)")) {
				ps.executeUpdate();
			}
			try (PreparedStatement ps = conn.prepareStatement("insert into dt_events values (?, ?)")) {
				ps.setInt(1, 7);
				// Time.valueOf parses hh:mm:ss, so 03:04:05 is stored.
				ps.setTime(2, Time.valueOf("03:04:05"));
				ps.executeUpdate();
			}
			try (PreparedStatement ps = conn.prepareStatement("select id, happened from dt_events");
					ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				// One row as a map by column name: id stays a plain number, while the TIME column
				// comes back as a DataValue.
				final Map<String, Object> row = resultSets.columns(rs);
				assertEquals(7, row.get("id"));
				final DataValue at = assertInstanceOf(DataValue.class, row.get("happened"));
				assertEquals("TIME", at.getDataType().getDataTypeString());
				assertEquals(Types.TIME, at.getDataType().getSqlDataType(ValueType.DATUM));
				// With 0 the full text comes back; with 5 it is 03:04, five characters.
				assertEquals("03:04:05", at.getStringValue(0).toString());
				assertEquals("03:04", at.getStringValue(5).toString());
				// The datum form is a java.sql.Time equal to the inserted one.
				assertEquals(Time.valueOf("03:04:05"), at.getTypedValue(ValueType.DATUM));
			}
		}
	}

	@Test
	void typeNamesAsTheDatabaseWritesThem(@TempDir final Path folder) throws Exception {
		// Called only for its configuration setup; the factory is taken from its shared instance.
		start(folder);
		final JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();
		try (Connection conn = DriverManager.getConnection("jdbc:emulator")) {
			// A lowercase name with precision and scale resolves to NUMBER, whose datum is NUMERIC
			// while its string form is VARCHAR.
			final DataType number = factory.getDataType(conn, "number(10, 2)");
			assertEquals("NUMBER", number.getDataTypeString());
			assertEquals(Types.NUMERIC, number.getSqlDataType(ValueType.DATUM));
			assertEquals(Types.VARCHAR, number.getSqlDataType(ValueType.STRING));

			// The precision 6 is dropped from the type's name.
			final DataType tstz = factory.getDataType(conn, "TIMESTAMP(6) WITH TIME ZONE");
			assertEquals("TIMESTAMP WITH TIME ZONE", tstz.getDataTypeString());
			assertEquals(Types.TIMESTAMP_WITH_TIMEZONE, tstz.getSqlDataType(ValueType.DATUM));

			final DataType name = factory.getDataType(conn, "VARCHAR2(20 CHAR)");
			assertEquals(Types.VARCHAR, name.getSqlDataType(ValueType.DATUM));
			assertTrue(name.isSupported());

			// a type the framework does not know is not supported: its values are shown as the
			// driver gives them
			assertFalse(factory.getDataType(conn, "SDO_GEOMETRY").isSupported());
			// A null value gives a DataValue that reports isNull, not a null reference.
			assertTrue(factory.getDataType(conn, "NUMBER").getDataValue(null).isNull());
		}
	}

	/** The PL/SQL provider: a type derives its attributes through its table; CURSOR_FOR only when asked by name. */
	@Test
	void plsqlTypesResolveThroughTheProvidersTable() {
		final DataTypeFactory factory = DataTypeFactory.getInstance();
		// An extension over the shared factory with the PL/SQL provider added; the provider it
		// returns answers the lookups below.
		final DataTypeProvider plsql = new DataTypeFactoryExtension(factory)
				.addDataTypeProvider(OraclePLSQLDataTypeFactory.builder(OraclePLSQLDataTypeFactory.Builder.ID));
		final TypeMetadata pls = plsql.getTypeMetadata("PLS_INTEGER");
		assertEquals("PLS_INTEGER", pls.get_base_type());
		assertEquals(BINARY_INTEGER.class.getName(), pls.get_impl_class_name());
		// TIMESTAMP_UNCONSTRAINED's scale comes from the provider's table as 9.
		assertEquals(9, plsql.getTypeMetadata("TIMESTAMP_UNCONSTRAINED").get(Attribute.DATA_SCALE));
		assertInstanceOf(NATURAL.class, plsql.getDataType(null, factory.getTypeMetadata((Connection) null, "NATURAL")));
		// REF CURSOR alone gives no type; the map below adds PL/SQL CURSOR_FOR as the
		// implementation type, and only then is CURSOR_FOR returned.
		assertNull(plsql.getDataType(null, factory.getTypeMetadata((Connection) null, "REF CURSOR")));
		final Map<Attribute, Object> asked = new EnumMap<>(Attribute.class);
		asked.put(Attribute.DATA_TYPE, "REF CURSOR");
		asked.put(Attribute.IMPL_DATA_TYPE, "PL/SQL CURSOR_FOR");
		assertInstanceOf(CURSOR_FOR.class, plsql.getDataType(null, factory.getTypeMetadata(asked)));
	}
}
