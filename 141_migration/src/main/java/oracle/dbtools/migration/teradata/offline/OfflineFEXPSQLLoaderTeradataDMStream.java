/*
 * startTable builds a path under <schemaDir>/control, opens a writer just for that table, renders
 * the template through getTableCommand and closes the writer in a finally block. getTableCommand
 * fills the template with the data file name from createDataFileName, the plugin's row and column
 * delimiters, the sorted target columns and the field specifications from processColumns.
 * processColumns pairs source and target columns by sorted position, and formatCol turns each pair
 * into a field reference and type. m_descriptor must already describe the current table when
 * startTable runs.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.offline.streams.MdColumnComparator;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.preferences.MaskUtil;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

/**
 * Generates the <table_name>.fexp.ctl SQL*Loader control file for each table
 * from the FexpSQLLoaderStatement template.
 */
 
public class OfflineFEXPSQLLoaderTeradataDMStream extends AbstractTeradataOfflineStream {
	/**
	 * Logged under the MigrationUtils class name, not this class.
	 */
	Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	protected StringTemplateGroup m_templateGroup = null;

	private static final String FILENAME = "fexp";

	private static final String CONTROL_NAME = "control";

	private static final String EXTENSION = "fexp.ctl";

	private static final String TYPE = "loader";

	private PrintWriter fePW;


	/**
	 * Creates the stream for the given schema
	 * 
	 * @param schema
	 * @param plugin
	 */
	public OfflineFEXPSQLLoaderTeradataDMStream(String schema, MigrationPlugin plugin) {
		super(schema, TYPE);
		setPlugin(plugin);
	}

	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return FILENAME;
	}

	/**
	 * Returns TYPE ("loader"), whereas getFileName returns "fexp".
	 */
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
		try {
			// If the lookup fails, the error is logged and the constructor's plugin stays.
			setPlugin(MigrationUtils.getPluginForConnection(connection));
		} catch (MigrationPluginException e) {
			LOGGER.log(Level.SEVERE, "Migration Plugin cannot be found");
		}
		mdConnection = connection;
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
		if(fePW!=null){
			fePW.close();
		}
	}

	@Override
	public void startTable(String destinationTableName) {
		String schemaDir = getSchemaDir();
		String ext = schemaDir + File.separator + getDir();
		setWriteDir(ext);
		// For ORDERS, the file is <schemaDir>/control/ORDERS.fexp.ctl.
		String fileName = destinationTableName + "." + getExtension();
		String sqlFileName = ext + File.separator + fileName;
		PrintWriter tableWriter = null;

		try {
			tableWriter = new PrintWriter(new File(sqlFileName));
		
			// wrap true gives Windows line endings for the whole control file.
			println(tableWriter, getTableCommand(m_descriptor, getExtension(), destinationTableName, m_plugin), true);
		} catch (Exception e) {
			// Any failure is logged; the finally block still closes a partly written file.
			LOGGER.log(Level.SEVERE, "Cannot write control file " + sqlFileName, e);
		} finally {
			if (tableWriter != null) {
				tableWriter.close();
				tableWriter = null;
			}
		}
	}

	/*
	 * builds the SQL*Loader control file content for the table
	 */
	public String getTableCommand(DataMoveDescriptor m_descriptor, String string, String destinationTableName,
			MigrationPlugin gPlug) {
		String command = null;
		MdColumn[] cols = m_descriptor.getTargetColumns();
		// Arrays.sort reorders the array returned by the descriptor in place.
		Arrays.sort(cols, new MdColumnComparator());
		// Must run before getInstanceOf, because m_templateGroup is null until the first load.
		loadTemplates();
		StringTemplate st = m_templateGroup.getInstanceOf("FexpSQLLoaderStatement");

		st.setAttribute("infile",
				createDataFileName(gPlug, m_descriptor.getTargetTableName(true), m_descriptor.getSourceTableName()));

		st.setAttribute("rowDelimiter", gPlug.getDataMoveRowDelimiter());
		st.setAttribute("table_name", destinationTableName);
		st.setAttribute("fieldTerminator", gPlug.getDataMoveColumnDelimiter());

		// colList and column_definitions line up index for index because both are sorted with
		// MdColumnComparator.
		st.setAttribute("colList", processColumns(m_descriptor, gPlug));
		st.setAttribute("column_definitions", Arrays.asList(cols));

		st.setAttribute("schemaName", m_descriptor.getTargetSchema().getName());

		command = st.toString();
		return command;
	}

	/**
	 * Create a data file name with the ".fexp" suffix on both table names
	 *
	 * @param gPlug
	 *            - generated source structure plugin
	 * @param searchTableName
	 *            - target table name captured
	 * @param sourceTableName
	 *            - source database table name
	 * @return final generated data filename
	 */
	static String createDataFileName(MigrationPlugin gPlug, String searchTableName, String sourceTableName) {
		// Appends ".fexp" to both names before delegating. For example, ORDERS and DB.ORDERS are
		// passed on as "ORDERS.fexp" and "DB.ORDERS.fexp". It is package-private so the script
		// stream can reuse it.
		return gPlug.createDataFileName(searchTableName + "." + FILENAME, sourceTableName + "." + FILENAME);
	}

	/**
	 * Apply and Load references to original templates
	 */
	protected void loadTemplates() {
		// The registrations are static calls on StringTemplateGroup; the group is loaded once per
		// instance.
		if (m_templateGroup == null) {
			StringTemplateGroup.registerGroupLoader(
					new RaptorGroupLoader("oracle/dbtools/migration/workbench/plugin/teradata/templates",
							this.getClass().getClassLoader()));
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
			m_templateGroup = StringTemplateGroup.loadGroup("OfflineCapturer");
		}
	}

	protected String getDir() {
		return CONTROL_NAME;
	}

	private String[] processColumns(DataMoveDescriptor descriptor, MigrationPlugin plugin) {

		// get columns
		MdColumn[] sourceCols = descriptor.getSourceColumns();
		MdColumn[] targetCols = descriptor.getTargetColumns();
		// sort them
		Arrays.sort(sourceCols, new MdColumnComparator());
		Arrays.sort(targetCols, new MdColumnComparator());
		// run through list of columns
		String[] cols = new String[targetCols.length];
		// Columns are paired by sorted position, so sourceCols must hold at least as many entries
		// as targetCols. The last flag is true only at the final index; with three target columns,
		// i=2 gives 3 >= 3.
		for (int i = 0; i < targetCols.length; i++) {
			MdColumn sourceCol = sourceCols[i];
			MdColumn targetCol = targetCols[i];

			cols[i] = formatCol(sourceCol, targetCol, plugin, i + 1 >= targetCols.length);

		}
		return cols;
	}

	/**
	 * @param sourceCol
	 * @param targetCol
	 * @param plugin
	 * @param last
	 * @return field reference followed by its SQL*Loader type
	 */
	private String formatCol(MdColumn sourceCol, MdColumn targetCol, MigrationPlugin plugin, boolean last) {
		String name = plugin.maybeQuoteSqlldrFieldReference(sourceCol, targetCol);
		String type = null;

		// A matching row from MaskUtil overrides the state's formatting. For a row {"F", "M"} and
		// target column C, the type becomes "F(:C, 'M')" in double quotes, using the target column
		// as the bind variable.
		String[] row = MaskUtil.getMatchingRow(sourceCol.getColumnType());
		if (row != null) {
			type = "\"" + row[0] + ("(:" + targetCol.getColumnName() + ", '" + row[1] + "')\"");
		} 
		else {
			// calculate type
			type = getTeradataPlugin().getFEXPState().formatSQLLoaderColumn(getTeradataPlugin(), sourceCol, targetCol, last);

		}
		// Both the plugin capability and the global setting must hold. Then a BLOB target column,
		// matched case-insensitively, gets a field name made of the fixed prefix and its column
		// order, for example ending in _4 for order 4; the type is kept.
		if (plugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
			if (targetCol.getColumnType().toUpperCase().equals("BLOB")) {
				name = "SQLDEVELOPER_CLOB_" + targetCol.getColumnOrder();
			}
		}

		// Name and type are separated by a single space.
		return name + (" " + type);
	}

	@Override
	public void endTable() {
	
	}

}
