/*
 * Renders the text of offline data-move scripts from three StringTemplate groups: one named by the
 * stream type for load commands, a files group for batch and shell wrappers, and an oracle group
 * for error-handling, constraint and trigger statements. start must be called with the source
 * connection before setSchema, which fetches the schema's constraint and trigger lists. The
 * constraint and trigger methods then render those lists. m_type chooses between SQL*Loader output
 * and external-table output, the latter for any type starting with external. Methods that do not
 * apply to the current type return an empty string, so callers can print their results
 * unconditionally.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.RaptorGroupLoader;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.offline.ClobToBlobHandler;
import oracle.dbtools.migration.datamove.offline.OfflineConstraintHandler;
import oracle.dbtools.migration.datamove.offline.OfflineTriggerHandler;
import oracle.dbtools.migration.datamove.online.ConstraintHandler;
import oracle.dbtools.migration.datamove.online.IdentityHandler;
import oracle.dbtools.migration.datamove.online.TriggerHandler;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.preferences.MaskUtil;

import org.antlr.stringtemplate.AttributeRenderer;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.AngleBracketTemplateLexer;

public class ScriptFilesContentGenerator {
	private static final String TEMPLATEPATH = "oracle/dbtools/migration/datamove/offline/streams/templates";
	private StringTemplateGroup streamTemplateGroup;
	private StringTemplateGroup fileTemplateGroup;
	private StringTemplateGroup oracleTemplateGroup;
	private OfflineConstraintHandler constraintHandler;
	private ArrayList<ConstraintHandler.ConstraintDetail> constraintsOn;
	private ArrayList<ConstraintHandler.ConstraintDetail> constraintsOff;
	private OfflineTriggerHandler triggerHandler;
	private HashSet<TriggerHandler.TriggerInformation> triggers;
	private ClobToBlobHandler clobToBlobHandler;
	private IdentityHandler identityHandler;
	private static String FILE = "files";
	private static String ORACLE = "oracle";
	private String m_type;

	public ScriptFilesContentGenerator(String type) {
		setType(type);
		
		Thread.currentThread().setContextClassLoader(
				ScriptFilesContentGenerator.class.getClassLoader());
		// A new instance always has a null group here, so every construction registers the group
		// loader and the angle-bracket lexer and reloads the three groups. Both registrations are
		// static settings shared by all StringTemplate groups.
		if (streamTemplateGroup == null) {
			StringTemplateGroup.registerGroupLoader(new RaptorGroupLoader(
					TEMPLATEPATH, getClass().getClassLoader()));
			StringTemplateGroup.registerDefaultLexer(AngleBracketTemplateLexer.class);
			// The group name is the stream type itself, so type loader loads the loader group.
			streamTemplateGroup = StringTemplateGroup.loadGroup(type);
			fileTemplateGroup = StringTemplateGroup.loadGroup(FILE);
			oracleTemplateGroup = StringTemplateGroup.loadGroup(ORACLE);
		}
	}

	/**
	 * Builds one SQL*Loader column entry as the field reference, a space, then a format. When
	 * MaskUtil has a row for the source type, the format is a quoted call of the row's first entry
	 * on the target bind variable, with the row's second entry as the second argument. For
	 * example, a row {F, M} and target column C give "F(:C, 'M')". Otherwise the plugin formats
	 * the column.
	 */
	private String formatCol(MdColumn src, MdColumn trgt, MigrationPlugin plugin) {
		String string = plugin.maybeQuoteSqlldrFieldReference(src, trgt);
		String fmt = null;
		String[] datatype = MaskUtil.getMatchingRow(src.getColumnType());
		if (datatype != null) {
			fmt = "\"" + datatype[0] + "(:" + trgt.getColumnName() + ", '"
					+ datatype[1] + "')\"";
		} else {
			fmt = plugin.formatSQLLoaderColumn(src, trgt);
		}
		// With clob-to-blob generation on, a BLOB target is read into a field named after its
		// column order, so order 3 gives SQLDEVELOPER_CLOB_3. alterTableClob and callBlobToClob
		// test the same two conditions.
		if(plugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
			String type = trgt.getColumnType();
			if (type.toUpperCase().equals("BLOB")) {
				string = "SQLDEVELOPER_CLOB_" + trgt.getColumnOrder();
			}
		}
		string += " " + fmt;
		return string;
	}
	/**
	 * Picks the windowsfile or unixfile template and fills in the directory and file name.
	 */
	public String getBody(String dir, String filename, boolean windows) {
		StringTemplate fileTemplate = null;
		if (windows) {
			fileTemplate = fileTemplateGroup.getInstanceOf("windowsfile");
		} else
			fileTemplate = fileTemplateGroup.getInstanceOf("unixfile");
		fileTemplate.setAttribute("dir", dir);
		fileTemplate.setAttribute("filename", filename);
		return fileTemplate.toString();
	}
	/**
	 * Renders the named template once per constraint with a schema-qualified table name and
	 * concatenates the results; a null or empty list gives an empty string.
	 */
	public String getConstraint(ArrayList<ConstraintHandler.ConstraintDetail> constraints,
			String constraintName) {
		StringBuilder sb = new StringBuilder();
		if (constraints != null && constraints.size() > 0) {
			for (ConstraintHandler.ConstraintDetail constraintDetail : constraints) {
				StringTemplate constraintOff = oracleTemplateGroup
						.getInstanceOf(constraintName);
				constraintOff.setAttribute("tableName",
						constraintDetail.getSchemaName() + "."
								+ constraintDetail.getTableName());
				constraintOff.setAttribute("constraintName",
						constraintDetail.getConstraintName());
				sb.append(constraintOff.toString());
			}
		}
		return sb.toString();
	}
	public String getConstraintOff() {
		return getConstraint(constraintsOff, "constraintOff");
	}
	public String getConstraintOn() {
		return getConstraint(constraintsOn, "constraintOn");
	}
	public String getDisableTriggersForSchema() {
		// triggers is null until setSchema runs, and being a HashSet it yields the statements in
		// no fixed order.
		Iterator<TriggerHandler.TriggerInformation> iter = triggers.iterator();
		StringBuilder sb = new StringBuilder();
		while(iter.hasNext()) {
			TriggerHandler.TriggerInformation trigger = iter.next();
			StringTemplate triggerOff = oracleTemplateGroup
					.getInstanceOf("triggerOff");
			triggerOff.setAttribute("triggerName",
					trigger.getSchemaName() + "."
							+ trigger.getTriggerName());
			sb.append(triggerOff.toString());
		}
		return sb.toString();
	}
	public String getEnableIdentityForSchema() {
		return "--TODO - YOU NEED TO SORT IDENTITY COLUMNS";
	}
	public String getEnableTriggersForSchema() {
		Iterator<TriggerHandler.TriggerInformation> iter = triggers.iterator();
		StringBuilder sb = new StringBuilder();
		while(iter.hasNext()) {
			TriggerHandler.TriggerInformation trigger = iter.next();
			StringTemplate triggerOn = oracleTemplateGroup
					.getInstanceOf("triggerOn");
			triggerOn.setAttribute("triggerName",
					 trigger.getSchemaName() + "."
							+  trigger.getTriggerName());
			sb.append(triggerOn.toString());
		}
		return sb.toString();
	}
	/**
	 * A file name containing _data selects servername and any other selects servicename; only the
	 * Unix header receives the file name and that choice.
	 */
	public String getHeadScript(String filename,boolean windows) {
		StringTemplate headTemplate = null;
		String sname = "servername";
		if (!filename.contains("_data")) {
			sname = "servicename";
		}
		if (windows) {
			headTemplate = fileTemplateGroup.getInstanceOf("windowsheader");
		} else {
			headTemplate = fileTemplateGroup.getInstanceOf("unixheader");
			headTemplate.setAttribute("filename", filename);
			headTemplate.setAttribute("sname", sname);
		}
		return headTemplate.toString();
	}
	public String getSQLErrorStatement() {
		StringTemplate whenever = oracleTemplateGroup.getInstanceOf("wheneversqlerror");
		return whenever.toString();
	}

	public String getStreamBody(String dir,String fileName, boolean windows) {
		StringTemplate streamBodyTemplate = streamTemplateGroup.getInstanceOf("command");
		streamBodyTemplate.setAttribute("fileName",fileName);
		streamBodyTemplate.setAttribute("platformWindows",windows);
		return streamBodyTemplate.toString();
	}
	
	/**
	 * Any NullPointerException while building the header makes the method return an empty string.
	 */
	public String  getStreamBodyHeader(boolean windows) {
		StringTemplate streamBodyHeaderTemplate = null;
		
		try {
			streamBodyHeaderTemplate = streamTemplateGroup.getInstanceOf("OracleHeader");
			streamBodyHeaderTemplate.setAttribute("platformWindows",windows);
			streamBodyHeaderTemplate.setAttribute("date",MigrationAddin.getMigrationConfig().getDateOfflineDateMask());
			return streamBodyHeaderTemplate.toString();
		} catch (NullPointerException  e) {	
			return "";
		}
	}
	public String getStreamBodyFooter(boolean windows) {
		StringTemplate streamBodyFooterTemplate = null;
		try {
			streamBodyFooterTemplate = streamTemplateGroup.getInstanceOf("OracleFooter");
			streamBodyFooterTemplate.setAttribute("platformWindows", windows);
			return streamBodyFooterTemplate.toString();
		} catch (NullPointerException  e) {
				return "";
		}
	}
	
	/**
	 * Builds the per-table command. Both column arrays are sorted by MdColumnComparator so that
	 * index i pairs a source column with its target column, which processColumns and
	 * generateExternalColumnDefinitions rely on.
	 */
	public String getTableCommand(DataMoveDescriptor desc, String extension,String table,MigrationPlugin plugin) {
		StringTemplate tableTemplate = null;
		MdColumn[] sourceColumns = desc.getSourceColumns();
		MdColumn[] targetColumns = desc.getTargetColumns();
		Arrays.sort(sourceColumns, new MdColumnComparator());
		Arrays.sort(targetColumns, new MdColumnComparator());
		tableTemplate = streamTemplateGroup.getInstanceOf("statement");
		tableTemplate.setAttribute("infile",plugin.createDataFileName(desc.getTargetTableName(true),
		  desc.getSourceTableName()));
		tableTemplate.setAttribute("rowDelimiter",plugin.getDataMoveRowDelimiter());        
		tableTemplate.setAttribute("fieldTerminator",plugin.getDataMoveColumnDelimiter());
		// For external-table types, the plugin may supply the column list and the column
		// definitions. A null from the plugin falls back to the target columns for the list and to
		// the local generator for the definitions.
		if(m_type.startsWith("external")) {
			tableTemplate.setAttribute("table_name", table);
			tableTemplate.setAttribute("table_name_ext", getExternalTableName(table));
			Object[] colListData = plugin.generateExternalTableColumnDefinitions(sourceColumns, targetColumns);
			if(colListData == null)
				colListData = targetColumns;
			tableTemplate.setAttribute("colList", colListData);
			
			String columnDefinitions = plugin.generateExternalColumnDefinitions(sourceColumns, targetColumns);
			if (columnDefinitions == null) {
				columnDefinitions = generateExternalColumnDefinitions(sourceColumns, targetColumns);
			}
			tableTemplate.setAttribute("column_definitions", columnDefinitions);
			// The renderer registered just below applies to the whole stream group, so it governs
			// this template's toString and every later render from that group.
			tableTemplate.setAttribute("colList_ext",  plugin.generateExternalSelectColumnList(sourceColumns, targetColumns));

			// Register the generic String formatting implementation.
			streamTemplateGroup.registerRenderer(String.class, new BasicFormatRenderer());
		} else {
			// For SQL*Loader types, colList holds one formatted entry per target column from
			// processColumns, while column_definitions gets the raw target columns.
			tableTemplate.setAttribute("table_name", table);
			tableTemplate.setAttribute("colList",processColumns(desc,plugin));
			tableTemplate.setAttribute("column_definitions", Arrays.asList(targetColumns));
		}
		tableTemplate.setAttribute("schemaName", desc.getTargetSchema().getName());
		return tableTemplate.toString();
	}
	
	/**
	 * Generate the External Table column definitions.
	 * @param sourceColumns
	 * @param targetColumns
	 * @return
	 */
	private String generateExternalColumnDefinitions(MdColumn[] sourceColumns,
			MdColumn[] targetColumns) {
		// Emits each target column as its upper-cased, double-quoted name. DATE and TIMESTAMP
		// columns also get the dateTimestampFormat text, always with datatype TIMESTAMP, using the
		// MaskUtil format for the matching source type or else the configured timestamp mask.
		// Entries are joined by a comma and newline, and the text ends with a newline. So ID and a
		// DATE column CREATED give "ID", a newline, then "CREATED" followed by its format text and
		// a final newline.
		StringBuffer sb = new StringBuffer();
	
		String columnName;
		Arrays.sort(sourceColumns, new MdColumnComparator());
		Arrays.sort(targetColumns, new MdColumnComparator());
		for (int i = 0; i < targetColumns.length; i++) {
			columnName = targetColumns[i].getColumnName().toUpperCase();
			sb.append( "\"" + columnName + "\"");
			String type = targetColumns[i].getColumnType().toUpperCase();
			if(type.equals("DATE") || type.equals("TIMESTAMP")) {
				// sourceColumns[i] is the source of target column i only because both arrays were
				// sorted the same way just above.
				String[] datatype = MaskUtil.getMatchingRow(sourceColumns[i].getColumnType());
				String format = null;
				if (datatype != null) {
					format = datatype[1];
				} else {
					format = MigrationAddin.getMigrationConfig().getTimeStampOfflineDateMask();
				}

				StringTemplate timeStampFormat = streamTemplateGroup.getInstanceOf("dateTimestampFormat");
				timeStampFormat.setAttribute("datatype", "TIMESTAMP");
				timeStampFormat.setAttribute("format", format);
				sb.append(timeStampFormat.toString());
				timeStampFormat.reset();
			}
			if(i < targetColumns.length - 1)
				sb.append(", \n");
		}
		sb.append( "\n");
		return  sb.toString();
	}
	
	/**
	 * Only Windows scripts get a tail; for Unix the result is an empty string.
	 */
	public String getTailScript(String filename, boolean windows) {
		StringTemplate tailTemplate = null;
		String sname = "servername";
		if (!filename.contains("_data")) {
			sname = "servicename";
		}
		if (windows) {
			tailTemplate = fileTemplateGroup.getInstanceOf("windowstail");
			tailTemplate.setAttribute("filename", filename);
			tailTemplate.setAttribute("sname", sname);
		}
		if(tailTemplate != null)
			return tailTemplate.toString();
		else
			return "";
	}
	/**
	 * Renders the stream group's truncateStatement for one table; its output goes into trunc.sql.
	 */
	public String getTruncStatement(String table) {
		StringTemplate truncStatement = streamTemplateGroup.getInstanceOf("truncateStatement");
		truncStatement.setAttribute("tableName", table);
		return truncStatement.toString();
	}
	/**
	 * Returns one formatCol entry per target column, in sorted order; the source array must be at
	 * least as long as the target array.
	 */
	private String[] processColumns(DataMoveDescriptor descriptor,MigrationPlugin plugin) {
		MdColumn[] sourceColumns = descriptor.getSourceColumns();
		MdColumn[] targetColumns = descriptor.getTargetColumns();
		Arrays.sort(sourceColumns, new MdColumnComparator());
		Arrays.sort(targetColumns, new MdColumnComparator());
		String[] columns= new String[targetColumns.length];
		for(int i = 0; i < targetColumns.length; i++)
		{
			String column = formatCol(
					sourceColumns[i],
					targetColumns[i],plugin);
			columns[i] = column;
		}
		return columns;
	}
	/**
	 * Requires start to have created the handlers; the two constraint lists are fetched under the
	 * keys CONSTRAINTS_OFF and CONSTRAINTS_ON.
	 */
	public void setSchema(String schemaName,String catalog) {
		constraintsOff = constraintHandler.getConstraints(schemaName,catalog,
				"CONSTRAINTS_OFF");
		constraintsOn = constraintHandler.getConstraints(schemaName,catalog,
				"CONSTRAINTS_ON");
		triggers = triggerHandler.getTriggers(schemaName,catalog);
	}
	/**
	 * Each handler is keyed by the source connection's key and reads through the given persistence
	 * manager.
	 */
	public void start(MdConnection sourceConnection,PersistenceManager pm) {
		constraintHandler = new OfflineConstraintHandler(sourceConnection.getKey(),pm);
		triggerHandler = new OfflineTriggerHandler(sourceConnection.getKey(),pm);
		clobToBlobHandler = new ClobToBlobHandler(sourceConnection.getKey(),pm);
		identityHandler = new IdentityHandler(sourceConnection.getKey(),pm);
	}
	/**
	 * Returns the clob-to-blob statements for pre_load.sql only for non-external types where the
	 * plugin and the config both enable the conversion; otherwise it returns an empty string.
	 */
	public String alterTableClob(String schemaName,DataMoveDescriptor descriptor,MigrationPlugin plugin) {
		if(m_type.startsWith("external"))
			return "";
		if(plugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
			return clobToBlobHandler.writeAddAndModify(schemaName,descriptor.getTargetSchema().getName());
		} else {
			return "";
		}
	}
	/**
	 * Counterpart for post_load.sql under the same conditions as alterTableClob, so the conversion
	 * statements appear in both files or in neither.
	 */
	public String callBlobToClob(String schemaName,DataMoveDescriptor descriptor,MigrationPlugin plugin) {
		if(m_type.startsWith("external"))
			return "";
		if(plugin.usesClobToBlob() && MigrationAddin.getMigrationConfig().getGenerateClobToBlob()) {
			return clobToBlobHandler.writeProcedureCallAndNotNull(schemaName,descriptor.getTargetSchema().getName());
		} else {
			return "";
		}
	}

	/**
	 * Only external-table types create a directory object, built from the data directory, the
	 * target schema and the platform file separator.
	 */
	public String generateDirectoryObject(String dataDir, String schemaName) {
		if(m_type.startsWith("external")) {
			StringTemplate dataTemplate = streamTemplateGroup.getInstanceOf("generateDirectory");
			dataTemplate.setAttribute("directory",dataDir);
			dataTemplate.setAttribute("schemaName", schemaName);
			dataTemplate.setAttribute("separator", File.separator);
			return dataTemplate.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Drop statement for the object made by generateDirectoryObject, again only for external-table
	 * types.
	 */
	public String dropDirectoryObject(String schemaName) {
		if(m_type.startsWith("external")) {
			StringTemplate dataTemplate = streamTemplateGroup.getInstanceOf("dropDirectory");
			dataTemplate.setAttribute("schemaName", schemaName);
			return dataTemplate.toString();
		} else {
			return "";
		}
	}
	public void setType(String type) {
		m_type = type;
	}
	
	/**
	 * Return the external table name.<br>
	 * This is a table name with '_ext' added <br>
	 * or schema.name with '_ext' added to table name.  
	 * <br><br>
	 * The basic table name will be restricted to 26 characters to allow for the suffix '_ext'
	 * @param tableName
	 * @return  external table name.
	 */
	private String getExternalTableName(String tableName) {
		String result = "";
		String schemaName = null;
		String nameWithoutSchema = tableName;
		// Only a dot after the first character splits off a schema, and only the first dot counts.
		// HR.ABCDEFGHIJKLMNOPQRSTUVWXYZ12 keeps HR, cuts the 28-character name to 26 and gives
		// HR.ABCDEFGHIJKLMNOPQRSTUVWXYZ_ext, while .T gives .T_ext.
		int indexOf = tableName.indexOf(".");
		if(indexOf > 0) {
			schemaName = tableName.substring(0, indexOf);
			nameWithoutSchema = tableName.substring(indexOf + 1, tableName.length());
		} 
		// Limit the basic table name to 26 characters (to allow for '_ext' suffix on the table name)
		if(nameWithoutSchema.length() > 26) {
			nameWithoutSchema = nameWithoutSchema.substring(0,26);
		}
		result = nameWithoutSchema + "_ext";
		// Combined the schema name and table name.
		if(indexOf > 0) {
			result = schemaName + "." + result;
		}
		return result;
	}
	
	/**
	 * Renderer for the format options toUpper, toLower and toUpperQuoted; any other format name
	 * throws IllegalArgumentException during rendering.
	 */
	public class BasicFormatRenderer implements AttributeRenderer{
	    public String toString(Object o){
	        return o.toString();
	    }
	    public String toString(Object o, String formatName){
	       if(formatName.equals("toUpper"))
	            return o.toString().toUpperCase();
	       else if(formatName.equals("toLower"))
	            return o.toString().toLowerCase();
	       else if(formatName.equals("toUpperQuoted"))
	            return "\"" + o.toString().toUpperCase() + "\"";
	       else throw new IllegalArgumentException("Unsupported format name");
	       }
	}

}
