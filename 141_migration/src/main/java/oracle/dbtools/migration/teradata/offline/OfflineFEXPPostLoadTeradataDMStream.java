/*
 * startSchema opens the shared writer prePostScriptPW, each startTable appends one statement to
 * it, and endSchema completes and closes it, so calls must come in that order. A startTable before
 * any startSchema hands a null writer to println, which catches the NullPointerException and
 * prints it. start replaces the constructor's plugin with the one found for the connection. Every
 * line here is written with Windows line endings.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/**
 * Writes the pre_post_load.sql script of a schema, which drops the
 * per-table "_L" tables and ends with the logoff and quit commands.
 */
public class OfflineFEXPPostLoadTeradataDMStream extends AbstractTeradataOfflineStream {
	/**
	 * Logged under the MigrationUtils class name, not this class.
	 */
	Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	/**
	 * Filled lazily by loadTemplates; null until that first call.
	 */
	protected StringTemplateGroup m_templateGroup = null;

	private static final String FILENAME = "fexp";

	private static final String CONTROL_NAME = "fexp";

	private static final String EXTENSION = "sql";

	private static final String TYPE = "fexp";

	/**
	 * One writer per schema; null before startSchema or when the file cannot be opened.
	 */
	private PrintWriter prePostScriptPW;

	/**
	 * Creates the stream for the given schema
	 * 
	 * @param schema
	 * @param plugin
	 */
	public OfflineFEXPPostLoadTeradataDMStream(String schema, MigrationPlugin plugin) {
		super(schema, TYPE);
		setPlugin(plugin);
	}

	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return FILENAME;
	}

	public String getGenType() {
		return FILENAME;
	}

	public String getDataFileName(String targetTableName, String sourceTableName) {
		return getPlugin().createDataFileName(targetTableName, sourceTableName);
	}

	public String getRowDelimiter() {
		return null;
	}

	public String getFieldTerminator() {
		return null;
	}

	public ArrayList<String> getColumnList() {
		return null;
	}

	/**
	 * makes every new line conversions to suit operation System
	 */
	@Override
	public void println(PrintWriter printWriter, String name, boolean wrap) {
		try {
			// wrap true writes the makeWindows form followed by "\r\n", and false writes the
			// makeUnix form followed by "\n". A null writer is reported by stack trace rather than
			// thrown, so generation continues.
			printWriter.print(wrap ? OfflineDMSAbstract.makeWindows(name) : OfflineDMSAbstract.makeUnix(name));
			printWriter.print(wrap ? "\r\n" : "\n");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	@Override
	public void finished() {

		
	}

	@Override
	public void start(MdConnection connection, PersistenceManager p) {
		try {
			// If the lookup fails, the error is logged, the previous plugin stays, and the
			// connection and persistence manager are still stored.
			setPlugin(MigrationUtils.getPluginForConnection(connection));
		} catch (MigrationPluginException e) {
			LOGGER.log(Level.SEVERE, "Migration Plugin cannot be found");
		}
		mdConnection = connection;
		m_persistenceManager = p;
	}

	@Override
	public void startDatabase(String databaseName, String fullPath) {
		// Only the catalog directory is set; the superclass is not called.
		this.setCatalogDir("Teradata");
	}

	@Override
	public void endDatabase() {
	}

	@Override
	public void startSchema(String schema, String schemaFullPath) {
		this.setCatalogDir("Teradata");
		this.schemaDir = schemaFullPath;
		// one pre/post load script per schema
		prePostScriptPW = getPrintWriter("pre_post_load.sql", getSchemaDir() + File.separator + getDir());
	}

	@Override
	public void endSchema() {
		// Skipped when startSchema never ran or the file could not be opened.
		if(prePostScriptPW!=null){
			//add in exit commands to windows
			println(prePostScriptPW, ".logoff;", true);
			println(prePostScriptPW, ".quit;", true);
			prePostScriptPW.close();
		}
	}

	/**
	 * @param sourceFile
	 * @param ext
	 * @return writer for the file, or null if it cannot be opened
	 */
	protected PrintWriter getPrintWriter(String sourceFile, String ext) {
		// ext is a directory, not an extension: the file is ext/sourceFile, and setWriteDir(ext)
		// runs before it is opened. An existing file is overwritten after a console note. If
		// opening fails, the error is logged and null is returned.
		String fileName = ext + File.separator + sourceFile;
		PrintWriter pw = null;
		setWriteDir(ext);
		File f = new File(fileName);
		if (f.exists()) {
			System.out.println(fileName + " exists already, overwriting");
		}
		try {
			pw = new PrintWriter(f);
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.SEVERE, "Cannot open " + fileName, e);
		}
		return pw;
	}

	
	@Override
	public void startTable(String destinationTableName) {
		String schemaDir = getSchemaDir();
		String ext = schemaDir + File.separator + getDir();
		// The write directory is reset to <schemaDir>/fexp for every table.
		setWriteDir(ext);
		String fileName = destinationTableName + "." + getExtension();
		String sqlFileName = ext + File.separator + fileName;
		try {
			// For destination table ORDERS this writes "DROP TABLE ORDERS_L ;" with Windows line
			// endings.
			println(prePostScriptPW, "DROP TABLE "+destinationTableName  + "_L ;", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Apply and Load references to original templates
	 */
	protected void loadTemplates() {
		// The group loader and the default lexer are registered through static StringTemplateGroup
		// methods, which affect the whole class. The OfflineCapturer group is then loaded once per
		// instance.
		if (m_templateGroup == null) {
			// Register a grammar file with lexer parameters
			StringTemplateGroup.registerGroupLoader(
					new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates",
							this.getClass().getClassLoader()));
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
			// Use grammar definition to build templates
			m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
		}
	}

	/**
	 * The "fexp" subdirectory used by both startSchema and startTable.
	 */
	protected String getDir() {
		return CONTROL_NAME;
	}
	
	@Override
	public void endTable() {
	
	}

}
