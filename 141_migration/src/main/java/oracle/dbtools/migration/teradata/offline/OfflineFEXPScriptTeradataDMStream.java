/*
 * startTable switches the plugin to its FEXP state and sorts the descriptor's source columns with
 * MdColumnComparator. It then asks the FEXP state for an export script using the plugin's data
 * file name and writes the script to <schemaDir>/fexp under the name from makeFileName plus ".fe".
 * The writer exists only inside startTable and is closed in its finally block. Database and schema
 * events only record the catalog and schema directories, and m_descriptor must already describe
 * the current table.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.streams.MdColumnComparator;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;

import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Writes a FastExport script (<table>.fe) for each table into the
 * schema's fexp directory.
 */
public class OfflineFEXPScriptTeradataDMStream extends AbstractTeradataOfflineStream {
	Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	protected StringTemplateGroup m_templateGroup = null;

	private static final String FILENAME = "fexp";

	private static final String EXTENSION = "fexp";

	private static final String TYPE = "fexp";

	/**
	 * Writer for the table in progress; null outside startTable.
	 */
	private PrintWriter fePW;

	/**
	 * Creates the stream for the given schema
	 * 
	 * @param schema
	 * @param plugin
	 */
	public OfflineFEXPScriptTeradataDMStream(String schema, MigrationPlugin plugin) {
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
		return TYPE;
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
		// Unlike the other FEXP streams, the plugin is not looked up from the connection; the one
		// from the constructor is kept.
		this.mdConnection = connection;
		m_persistenceManager = p;
	}

	@Override
	public void startDatabase(String databaseName, String fullPath) {
		this.setCatalogDir("Teradata");
	}

	@Override
	public void endDatabase() {
	}

	@Override
	public void startSchema(String schema, String schemaFullPath) {
		this.setCatalogDir("Teradata");
		this.schemaDir = schemaFullPath;
		
	}

	@Override
	public void endSchema() {
	
	}

	@Override
	public void startTable(String destinationTableName) {
		// switch the plugin to the FEXP state
		getTeradataPlugin().setState(getTeradataPlugin().getFEXPState());
		
		// For ORDERS, the path is <schemaDir>/fexp/<makeFileName("ORDERS")>.fe.
		String fePath = this.getSchemaDir() + File.separator + "fexp" + File.separator + makeFileName(destinationTableName)+".fe";
		try{
			// If opening fails, fePW stays null and println catches the resulting
			// NullPointerException, so the table produces only stack traces and generation goes
			// on.
			try {
				this.fePW = new PrintWriter(fePath);
			} catch (Exception e) {
				fePW = null;
				e.printStackTrace();
			}
			
			MdColumn[] columns = this.m_descriptor.getSourceColumns();
			// Sorts the descriptor's source column array in place, so the script lists columns in
			// MdColumnComparator order.
			Arrays.sort(columns, new MdColumnComparator());
		
				String dataFileName = getPlugin().createDataFileName(
						m_descriptor.getTargetTableName(true), m_descriptor.getSourceTableName());
				String teradataChars = getDataExportCommmand(m_descriptor.getSourceTableName(), columns, dataFileName, false);
				// The script is written with Windows line endings.
				println(fePW, teradataChars, true);
				
		}finally{
			// Closing and clearing here means each table starts with a fresh writer and nothing
			// stays open between tables.
			if(fePW !=null){
				fePW.close();
				fePW = null;
			}
		}
	}

	@Override
	public void endTable() {
		//nothing to do
	}

	/**
	 * Put out a FEXP export instruction
	 */
	public String getDataExportCommmand(String sourceTableFullName, MdColumn[] columns, String datafileName, boolean b) {
		
		// The FEXP state builds the whole script from the plugin, the source table name, the
		// sorted columns and the data file name.
		return getTeradataPlugin().getFEXPState().getDataExportScript(this.getTeradataPlugin(), sourceTableFullName, columns, datafileName);
	}

}
