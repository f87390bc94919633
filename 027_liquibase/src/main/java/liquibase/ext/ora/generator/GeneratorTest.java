/*
 * Standalone entry point that loads the Oracle JDBC driver and opens a connection. It runs one
 * trivial query through ScriptExecutor to obtain a ScriptRunnerContext, then passes the connection
 * and context to Generator.doSchemaExport with a fixed parameter map. Each failing step prints a
 * message and a stack trace, and a driver or connection failure ends main early. After the export,
 * the connection is closed in a finally block whether or not the export threw.
 */
package liquibase.ext.ora.generator;

import java.io.BufferedOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class GeneratorTest {

	public static void main(String[] argv) {
		try {
			// Loading the driver class by name registers it with DriverManager, so getConnection
			// below can find a driver for the jdbc:oracle URL.
			Class.forName("oracle.jdbc.driver.OracleDriver");
		} catch (ClassNotFoundException e) {
			System.out.println("Where is your Oracle JDBC Driver?");
			e.printStackTrace();
			return;
		}

		Connection connection = null;

		try {
			String dbURL="jdbc:oracle:thin:@(DESCRIPTION=  (ADDRESS= (PROTOCOL = TCP)(HOST = db-host.example)(PORT = 1521))  (CONNECT_DATA=(SERVICE_NAME=pdb1)))";
			String strUserID="hr";
			String strPassword="hr";
			
			
			connection = DriverManager.getConnection(dbURL, strUserID, strPassword);

		} catch (SQLException e) {
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			return;
		}

		if (connection != null) {
			//
			// Running a simple statement to obtain a script runner context
			//
			ScriptExecutor runner = new ScriptExecutor(connection);
			// The query result is only printed; running it makes the executor build the context
			// that Generator is given below.
			runner.setStmt("select 'setting up context' as INFO from dual");
			runner.setOut(new BufferedOutputStream(System.out));
			runner.run();

			ScriptRunnerContext ctx = runner.getScriptRunnerContext();
			System.out.println("END Context setup");
			System.out.println("----------------------------------------------------------------------------------------");
			// Every option is passed as a string: flags use "true" or "false", and the remaining
			// keys hold empty strings.
			HashMap<String, String> _parms = new HashMap<String, String>();
	        _parms.clear();
			_parms.put("emit_schema", "false");
			_parms.put("silent", "false");
			_parms.put("report", "false");
			_parms.put("debug", "false");
			_parms.put("enable", "true");
			_parms.put("privs", "true");
			_parms.put("synonyms", "false");
			_parms.put("grants", "false");
			_parms.put("log", "false");
			_parms.put("fail", "false");
			_parms.put("replace", "false");
			_parms.put("runonchange", "false");
			_parms.put("runalways", "false");
			_parms.put("help", "");
			_parms.put("changelog", "");
			_parms.put("type", "");
			_parms.put("name", "");
			_parms.put("label", "");
			_parms.put("context", "");
			_parms.put("count", "");
			_parms.put("url", "");
			_parms.put("user", "");
			_parms.put("password","");
			_parms.put("filename","");

			try {
				Generator gen = new Generator(connection, ctx);
				gen.doSchemaExport( _parms);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

		} else {
			System.out.println("Failed to make connection!");
		}
	}
}
