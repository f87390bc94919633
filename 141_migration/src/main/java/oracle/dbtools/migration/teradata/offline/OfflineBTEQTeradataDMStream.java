/*
 * Extends the Teradata offline data-move stream to produce BTEQ load support. Each schema gets a
 * pre_load.sql and a post_load.sql in its bteq directory, filled with statements from
 * scriptGenerator. Each table switches the Teradata plugin to its BTEQ state before the superclass
 * handles it. startSchema must run before endTable or endSchema, because both write to the
 * preWriter and postWriter it opens. endTable may append an UPDATE to post_load.sql, and endSchema
 * appends the constraint toggles and then flushes and closes both writers.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;
import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public class OfflineBTEQTeradataDMStream extends AbstractTeradataOfflineDMSStream {

	private String FILENAME = "bteq";

	private String EXTENSION = "bteq";

	/**
	 * Passed to the superclass constructor as the stream type.
	 */
	private static String TYPE = "bteq";

	/**
	 * Destination table of the table in progress; set by startTable and read by endTable, null
	 * before the first table.
	 */
	private String currentTableName = null;

	public OfflineBTEQTeradataDMStream(String schemaName, MigrationPlugin plugin) {
		super(schemaName, TYPE, plugin);
	}

	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return FILENAME;
	}

	public String getDataFileName(String targetTableName, String sourceTableName) {
		return m_plugin.createDataFileName(targetTableName, sourceTableName);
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

	@Override
	public void startDatabase(String databaseName, String fullPath) {
		this.setCatalogDir("Teradata");
		super.startDatabase(databaseName, fullPath);
	}

	@Override
	public void startSchema(String schema, String schemaFullPath) {
		this.setCatalogDir("Teradata");
		super.startSchema(schema, schemaFullPath);

		// EXTENSION doubles as the subdirectory name, so the file lands in
		// <schemaDir>/bteq/pre_load.sql.
		preWriter = getPrintWriter("pre_load.sql", getSchemaDir() + File.separator + EXTENSION);
		println(preWriter, scriptGenerator.getSQLErrorStatement(),false);
		println(preWriter, scriptGenerator.alterTableClob(schema, m_descriptor, m_plugin),false);
		 
		println(preWriter, scriptGenerator.getDisableTriggersForSchema(),false);
		println(preWriter, scriptGenerator.generateDirectoryObject(this.getSchemaDir(), m_descriptor.getTargetSchema().getName()),false);		
		// post_load.sql mirrors pre_load.sql, and its statements are written in call order;
		// endTable updates and the constraint statement follow later.
		postWriter = getPrintWriter("post_load.sql", getSchemaDir() + File.separator + EXTENSION);
		println(postWriter, scriptGenerator.getSQLErrorStatement(),false);
		println(postWriter, scriptGenerator.callBlobToClob(schema, m_descriptor, m_plugin),false);
		println(postWriter, scriptGenerator.getEnableTriggersForSchema(),false);
		println(postWriter, scriptGenerator.getEnableIdentityForSchema(),false);
		println(postWriter, scriptGenerator.dropDirectoryObject( m_descriptor.getTargetSchema().getName()),false);
		
	}

	@Override
	public void endSchema() {
		// The superclass runs first, so the constraint statements are the last lines of each file,
		// after every per-table UPDATE.
		super.endSchema();
		// add the constraint statements before completing the file writers
		println(preWriter, scriptGenerator.getConstraintOff(),false);
		println(postWriter, scriptGenerator.getConstraintOn(),false);
		flushnclose(preWriter, postWriter);

	}

	@Override
	public void startTable(String destinationTableName) {
		// remembered for the postLoadSQL update in endTable
		this.currentTableName = destinationTableName;

		// switch the plugin to the BTEQ state
		if (m_plugin instanceof AbstractTeradataPlugin) {
			// The local variable shadows the field with the plugin cast to the Teradata type.
			AbstractTeradataPlugin m_plugin = (AbstractTeradataPlugin) this.m_plugin;
			m_plugin.setState(m_plugin.getBTEQState());
		}

		super.startTable(destinationTableName);
	}

	@Override
	public void endTable() {

		// Append the code to post_load.sql for postLoadSQL
		if (m_plugin instanceof AbstractTeradataPlugin) {
			String postLoadSQL = ((AbstractTeradataPlugin) m_plugin).getBTEQState().getPostLoadSQL();
			// A null or empty post-load expression adds nothing. For table ORDERS with expression
			// "C1 = TRIM(C1)", this writes "UPDATE ORDERS", "SET ", "C1 = TRIM(C1) ;" and "COMMIT
			// ; ".
			if (postLoadSQL != null && postLoadSQL.length() > 0) {
				// These lines call PrintWriter.println directly, so their line endings follow the
				// platform separator rather than the println helper used elsewhere.
				postWriter.println("UPDATE "+currentTableName);
				postWriter.println("SET ");
				postWriter.println(postLoadSQL + " ;");
				postWriter.println("COMMIT ; ");
			}
		}
		super.endTable();
	}

}
