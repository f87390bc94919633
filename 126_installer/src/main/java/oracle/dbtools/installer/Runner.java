/*
 * Runs a list of SQL scripts against a JDBC connection, reading each script either from a WAR/zip
 * file or from class-loader resources. The static entry points build a Runner. When the caller
 * gives no output stream, the Runner creates a timestamped log file under the scripts' log path
 * and closes it at the end; a caller's stream is written and flushed but left open. Each script
 * gets a fresh ScriptRunnerContext, is parsed statement by statement and run, and the first
 * statement that sets the error flag aborts the whole run with an IOException that names the
 * script and the log file.
 */
package oracle.dbtools.installer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.Scripts.ScriptInfo;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

public class Runner {
	// ******************************************************
	//
	// public static
	//
	// ******************************************************
	public static final void executeScripts( File war, Connection conn,
			Scripts scripts) throws IOException {
		executeScripts( war, conn, scripts,null,null );
	}
	public static final void executeScriptsFromJar( ClassLoaderResources resources, Connection conn,
			Scripts scripts) throws IOException {
		executeScriptsFromJar( resources, conn, scripts,null,null);
	}	
	public static final void executeScripts(File war, Connection conn,
			Scripts scripts, BufferedOutputStream bos, String logFileName)
			throws IOException {
		// A log file is created only when no stream is supplied; in that case any logFileName
		// argument is ignored and the created file's path is used in messages instead.
		boolean isCreateLogFile = true;
		if (bos != null) {
			isCreateLogFile = false;
		}
		// Passing the war and a null resource set makes getScriptContents read every script from
		// the zip file.
		new Runner(war, (ClassLoaderResources) null, scripts, isCreateLogFile)
				.executeScripts(conn, bos, logFileName);
	}

	public static final void executeScriptsFromJar( ClassLoaderResources resources, Connection conn,
			Scripts scripts, BufferedOutputStream bos, String logFileName )
			throws IOException {	
		boolean isCreateLogFile = true;
		if (bos != null) {
			isCreateLogFile = false;
		}
		
		// With war null, scripts are looked up in the class-loader resources.
		new Runner(null, resources, scripts, isCreateLogFile)
		.executeScripts(conn, bos, logFileName);		
	}
	
	private Runner(File war, ClassLoaderResources resources, Scripts scripts, boolean isCreateLogFile) {
		this.war = war;
		this.resources = resources;
		this.scripts = scripts;
		this.isCreateLogFile = isCreateLogFile;
	}
	
	private void executeScripts(Connection conn, BufferedOutputStream paramBos,String paramLogFileName) throws IOException {
		List<ScriptInfo> scriptList = scripts.getScripts();
		// A null or empty list returns before any log file or zip is opened, so no empty log file
		// is left behind.
		if (NullOrEmpty.nullOrEmpty(scriptList)) {
			return;
		}
		String teamFolder = scripts.getFolder();
		ZipFile zip = null;
		InputStream content = null;
		BufferedOutputStream bos = null;
		String logFileName = null;
		try {
			if (isCreateLogFile) {
				File logFile = getLogFile(scripts);
				logFileName = logFile.getAbsolutePath();
				bos = new BufferedOutputStream(new FileOutputStream(logFile));
				displayScriptMessage(InstallerMessages.format(InstallerMessages.LOG_FILE_CREATED,logFileName));
			} else {
				bos = paramBos;
				logFileName = paramLogFileName;
			}
			// All scripts in the list write through this one wrapper, so their output ends up in
			// one log, one after another.
			WrapListenBufferOutputStream wrapBos = new WrapListenBufferOutputStream(bos, null);
			wrapBos.setRemoveForcePrint(true);
			if( war != null ) {
				zip = new ZipFile(war);
			}
			for( ScriptInfo scriptDetail: scriptList ) {
				// The previous script's stream is closed before the next is opened, so only one
				// script input is open at a time; the last one is closed in the finally block.
				Closeables.close( content );
				content = getScriptContents(zip,teamFolder,scriptDetail);				
				executeSQLScript(conn, content, wrapBos, scriptDetail, logFileName);
			}
		} finally {
			Closeables.close( content, zip );
			// The stream is closed only if this method created it; a caller's stream stays open
			// for further use.
			if (isCreateLogFile) {
				Closeables.close(bos);
			}
		}
	}
	
	private InputStream getScriptContents( final ZipFile zip, String teamFolder, ScriptInfo scriptDetail ) throws IOException {
		String entryName = getScriptEntryName( teamFolder, scriptDetail );
		// A zip file takes precedence over resources; a missing zip entry fails at once, naming
		// the entry and the WAR path.
		if( zip != null ) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new IllegalStateException(InstallerMessages.format(InstallerMessages.NOTFOUND_ENTRY_NAME, entryName, war.toString()));
			}
			return zip.getInputStream(entry);	
		} else if ( resources != null ) {
			Resource resource =  resources.get( entryName );
			if( resource != null ) {
				return resource.inputStream();
			}
			// A missing resource, or having neither source, is only logged, and null is returned
			// as the script content.
			LOG.severe( "Plugin local resource file missing: " + entryName );
			
		} else {
			LOG.severe( "No installer script root defined." );
		}
		return null;		
	}
	private void executeSQLScript( Connection conn, InputStream content, BufferedOutputStream bos, ScriptInfo scriptDetail, String logFileName )
			throws IOException {
		// A new context per script means the error flag checked below starts unset, and one
		// script's arguments do not carry over to the next.
		ScriptRunnerContext scriptContext = new ScriptRunnerContext();
		initScriptContext(scriptContext, scriptDetail);
		scriptContext.setOutputStreamWrapper(bos);
		displayScriptInfo(scriptDetail.getName(), scriptContext.getMap(), bos);
		runner = new ScriptRunner(conn, bos, scriptContext);
		ScriptParser parser = new ScriptParser(content);
		ISQLCommand sqlcmd = null;
		StringBuilder sb = new StringBuilder();
		while ((sqlcmd = parser.next()) != null) {
			// When logScriptDetails is set, each statement's SQL text is written to the log before
			// it runs.
			if (logScriptDetails) {
				sb.append(sqlcmd.getSql()).append("\n");
				bos.write(sb.toString().getBytes("UTF-8"));
				sb.delete(0, sb.length());
			}
			runner.run(sqlcmd);
			// Flushing after every statement keeps the log current up to the statement that
			// failed.
			bos.flush();
			Boolean error = (Boolean) scriptContext
					.getProperty("sqldev.error");
			if (error != null
					&& error.equals(Boolean.TRUE)) {
				// Collect error details and abort the script
				String errCode = (String) scriptContext.getProperty("sqldev.last.err.message.forsqlcode");
				String errMsg = (String) scriptContext.getProperty("sqldev.last.err.message");
				// Each part is included with a trailing newline only when present; with a code and
				// a message both set, the text is the code line followed by the message line.
				String err = (errCode != null ? errCode + "\n" : "")
						+ (errMsg != null ? errMsg + "\n" : "");
				String msg = InstallerMessages.format(InstallerMessages.ERRORRUNSCRIPT, scriptDetail.getName(), err, logFileName);
				// Throwing here skips the rest of this script and, since executeScripts does not
				// catch it, every later script too.
				throw new IOException(msg);
			}
		}
		// The script's description message is shown only after all its statements ran without the
		// error flag.
		if (!NullOrEmpty.nullOrEmpty(scriptDetail.getNLSDescription())) {
			displayNLSDescription(scriptDetail.getNLSDescription());
		}
	}
	
	private void initScriptContext(ScriptRunnerContext scriptCtx,
			ScriptInfo scriptDetail) {
		// Set SQL error level to 4
		scriptCtx.setSqlError(4);
		// Set through the class, not this context, matching the UTF-8 bytes written directly to
		// the log.
		ScriptRunnerContext.setOutputEncoding("UTF-8");
		scriptCtx.setVerify(false);
		scriptCtx.setSubstitutionOn(false);		
		List<String> args = scriptDetail.getArgs();
		if (!NullOrEmpty.nullOrEmpty(args)) {
			Map<String,String> argMap = new HashMap<String,String>();
			// Positional arguments map to keys starting at "1": args ["a", "b"] become {"1"="a",
			// "2"="b"}; with no arguments no map is set.
			for (int i = 0; i < args.size(); i++) {
				argMap.put(Integer.toString(i + 1), args.get(i));
			}
			scriptCtx.setMap( argMap );
		}
	}

	public static final File getLogFile(Scripts scripts) {
		SimpleDateFormat fmt = new SimpleDateFormat(
				"yyyy-MM-dd_HHmmss_SSSSS");
		String df = fmt.format(Calendar.getInstance().getTime());
		// The log path is joined without a separator, so it must end with one; a log path "logs/"
		// and type "install" give logs/ords_install_<timestamp>.log, with milliseconds in the
		// timestamp to keep names from colliding.
		String logFileName = scripts.getLogPath() + "ords_" + scripts.getScriptType()
				+ "_" + df + ".log";
		File logFile = new File(logFileName);
		return logFile;
	}

	private void displayNLSDescription(String nlsKey) {
		if (!NullOrEmpty.nullOrEmpty(nlsKey)) {
			String msg = InstallerMessages.getString(nlsKey);
			displayScriptMessage(msg);
		}
	}

	private void displayScriptMessage(String msg) {
		String scriptMsg = InstallerMessages.getString(InstallerMessages.DOTS_3)
				+ ' ' + msg;
		log(scriptMsg);
	}

	private void displayScriptInfo(String name,
			Map<String, String> argMap, BufferedOutputStream bos)
			throws IOException {
		// This header line marks where each script's output starts in the shared log.
		String msg = "[*** script: " + name + "] \n";
		bos.write(msg.getBytes("UTF-8"));
	}

	private void log(String msg) {
		// Progress goes to the console when the JVM has one, otherwise to the logger.
		if (isConsoleAvail) {
			LOG.console(msg);
		} else {
			LOG.info(msg);
		}
	}
	
	private String getScriptEntryName( String teamFolder, ScriptInfo scriptDetails ) {
		// A script's own file path overrides the team folder; either prefix is joined directly to
		// the name, so folder "sql/" and name "core.sql" give "sql/core.sql".
		if( !NullOrEmpty.nullOrEmpty(scriptDetails.getFilePath())) {
			return scriptDetails.getFilePath() + scriptDetails.getName();
		}
		return teamFolder + scriptDetails.getName();
	}
	

	private static final Log LOG = Log.get(Runner.class);	
	private final Scripts scripts;
	private final File war;
	private final ClassLoaderResources resources;
	private final boolean isCreateLogFile;
	/**
	 * Replaced for each script, so it only ever holds the runner of the script currently running.
	 */
	private ScriptRunner runner;
	private boolean logScriptDetails;
	/**
	 * Checked once for each Runner when it is created.
	 */
	private final boolean isConsoleAvail = System.console() != null;
}
