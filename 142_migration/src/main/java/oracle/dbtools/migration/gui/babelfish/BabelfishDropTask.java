/*
 * Background task that removes an installed translator from a schema. It runs the dropjava tool on
 * each translator jar and its generated "missing" companion file, then runs DROP PACKAGE for the
 * package named by the DBObject. doWork calls dropJava on the node's connection and only logs
 * failures, so the task always ends normally and returns null. _node, _userName and _packageName
 * are set only by the constructors that take a DBObject, and doWork reads all three.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;

import oracle.aurora.server.tools.loadjava.DropJavaMain;
import oracle.dbtools.migration.gui.SEMessages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

public class BabelfishDropTask extends ABabelfishTask {

	DBObject _node = null;
	String _userName = null;
	String _packageName = null;

	public BabelfishDropTask(String title, DBObject node) {
		super(title);
		_node = node;
		_userName = node.getSchemaName();
		_packageName = node.getObjectName();
	}

	public BabelfishDropTask(String title, boolean setProgressLabelless) {
		super(title, setProgressLabelless);
	}

	public BabelfishDropTask(String title, boolean setProgressLabelless, IRaptorTaskRunMode runMode, DBObject dbo) {
		super(title, setProgressLabelless, runMode);
		_node = dbo;
		_userName = dbo.getSchemaName();
		_packageName = dbo.getObjectName();
	}

	@Override
	protected Void doWork() throws TaskException {

		// ret stays false when dropJava throws, so both the exception and the "DropJava Failed"
		// message are logged.
		boolean ret = false;
		try {
			ret = dropJava(_node.getConnection(), _userName);
		} catch (Exception e) {
			Logger.severe(getClass(), e);
		}

		if (ret == false) {
			Logger.severe(getClass(), "DropJava Failed");
		}

		return null;
	}

	/**
	 * Drops the translator jars and the translator package from the user's schema.
	 * 
	 * @param conn
	 * @param userName
	 * @return
	 */
	private boolean dropJava(Connection conn, String userName) {

		try {
			String urlName = conn.getMetaData().getURL();
			String connName = Connections.getInstance().getConnectionName(conn);
			// The password is taken from the stored connection properties first. Only when it is
			// absent is the user prompted for it.
			String pwd = Connections.getInstance().getConnectionInfo(connName).getProperty("password");

			if (pwd == null) {
				pwd = getPassword(SEMessages.format("PasswordRequest", userName), true);
			}

			// If the prompt is declined, the method returns true, so doWork logs only this message
			// and not "DropJava Failed".
			if (pwd == null) {
				Logger.severe(this.getClass(), "no password given for connection to drop java");
				return true;
			}

			// Builds a user/password@target string for dropjava. The target is everything in the
			// JDBC URL after its first 18 characters.
			String connectionString = userName + "/" + pwd + "@" + urlName.substring(18);

			// The fourth element is a slot that is overwritten with each jar's absolute path
			// before each DropJavaMain.main call. The same array is reused for every file.
			String[] args = { "-user", connectionString, "-thin", "filename" };

			// The location of the code source is URL-decoded so that escaped characters such as
			// %20 in the path become real characters before it is used as a file name.
			String fileName = URLDecoder.decode(InstallSQLTranslatorMenu.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
			File f = new File(fileName);
			String enginesDir = f.getParentFile().getParentFile().getAbsolutePath() + "/";

			String babelfishString = null;
			// Maps the package name, ignoring case, to the translator label that getJarFiles
			// takes. Any other package name leaves the label null.
			if (_packageName.equalsIgnoreCase("db2_sql_fingerprinter")) {
				babelfishString = "DB2 SQL Fingerprinter";
			} else if (_packageName.equalsIgnoreCase("sqlserver_tsql_translator")) {
				babelfishString = "SQL Server SQL Translator";
			} else if (_packageName.equalsIgnoreCase("sybase_tsql_translator")) {
				babelfishString = "Sybase SQL Translator";
			}

			String jars[] = getJarFiles(babelfishString);
			// Each jar is followed by its missing file. Only files that exist on disk are dropped,
			// so absent entries are skipped without error.
			for (String jarFile : makeGenMissingFiles(jars)) {
				f = new File(jarFile);
				if (f.exists()) {
					getRaptorTaskProgressUpdater().getDescriptor().setMessage("Dropping jar:" + jarFile);
					args[3] = f.getAbsolutePath();
					DropJavaMain.main(args);
				}

			}
			// The output of DROP PACKAGE is captured in an in-memory buffer rather than shown to
			// the user.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream os = new BufferedOutputStream(baos);
			String srText = "DROP PACKAGE " + _packageName;

			ScriptExecutor exec = new ScriptExecutor(srText, conn);
			ScriptRunnerContext ctx = new ScriptRunnerContext();
			exec.setScriptRunnerContext(ctx);
			exec.setOut(os);
			exec.run();

		} catch (Exception e) {
			Logger.severe(getClass(), e);
			return false;
		}

		return true;
	}

	/**
	 * Adds the generated "missing" file name after each given path.
	 * 
	 * @param paths
	 * @return
	 */
	private String[] makeGenMissingFiles(String[] paths) {

		ArrayList<String> arry = new ArrayList<String>();
		for (String path : paths) {
			arry.add(path);
			// For example, ["lib/x.jar"] becomes ["lib/x.jar", installHome + missing name of
			// "x.jar"], so the result is always twice the input length, in pairs.
			arry.add(getInstallHome() + createMissingFileName(getFileName(path)));
		}

		return arry.toArray(new String[arry.size()]);
	}

}
