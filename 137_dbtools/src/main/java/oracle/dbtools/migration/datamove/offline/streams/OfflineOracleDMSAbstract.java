/*
 * Writes the Oracle-side load scripts for one schema at a time into a subdirectory of the schema
 * directory chosen by getDir. startSchema opens pre_load.sql and post_load.sql, plus trunc.sql
 * when truncatable, and fills them from scriptGenerator. Each startTable then creates one command
 * file for its table and appends a run line for that table to the Windows and Unix schema scripts.
 * endSchema appends the constraint statements and closes the schema files. startSchema must run
 * before startTable, and endTable closes the per-table writer that startTable opened.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public abstract class OfflineOracleDMSAbstract extends OfflineDMSAbstract {
	private static final String ORACLE = "oracle";
	private String BASEFILE_NAME = "oracle_{0}.{1}";
	public OfflineOracleDMSAbstract(String name,String type) {
		super(name,type);
	}
	public abstract String getExtension();
	protected abstract String getDir();
	public void startTable( String tableName) {
		String schemaDirPath = getSchemaDir() + File.separator +  getDir();
		setWriteDir(schemaDirPath);
		String tableNameStr = getFileName();
		// The name is the table name, then the getFileName infix, then the extension; with an
		// empty infix and extension ctl, table EMP gives EMP.ctl.
		String fileName = tableName + tableNameStr + "." + getExtension();
		String fullFilePath = schemaDirPath + File.separator + fileName;
		try {
			tableWriter = new PrintWriter(new File(fullFilePath));
			// m_descriptor must already describe this table, since the command is built from its
			// columns.
			println(tableWriter, scriptGenerator.getTableCommand(m_descriptor,getExtension(), tableName,m_plugin), false);
			println(schemaWriterWindows, scriptGenerator.getStreamBody(schemadir,tableName, true), false);
			println(schemaWriterNix, scriptGenerator.getStreamBody(schemadir,tableName, false), false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// This check sits outside the try, so the truncate line is written even when the table
		// file could not be created.
		if(truncatable)
			println(truncWriter, scriptGenerator.getTruncStatement(tableName), false);
	}

	public void endTable() {
		flushnclose(tableWriter, null);
	}
	public void startSchema( String schemaName,String catalog) {
		super.startSchema(schemaName,catalog);
		if(truncatable) {
			String truncFileName = "trunc.sql";
			truncWriter = getPrintWriter(truncFileName,getSchemaDir()+File.separator+getDir());
		}
		String pre_filename = "pre_load.sql";
		preWriter = getPrintWriter(pre_filename,getSchemaDir()+File.separator+getDir());
		println(preWriter, scriptGenerator.getSQLErrorStatement(), false);
		println(preWriter, scriptGenerator.alterTableClob(schemaName,m_descriptor,m_plugin), false);
		println(preWriter, scriptGenerator.getDisableTriggersForSchema(), false);
		println(preWriter, scriptGenerator.generateDirectoryObject(getSchemaDir(),m_descriptor.getTargetSchema().getName()), false);
		
		String post_filename = "post_load.sql";
		postWriter = getPrintWriter(post_filename,getSchemaDir()+File.separator+getDir());
		println(postWriter, scriptGenerator.getSQLErrorStatement(), false);
		println(postWriter, scriptGenerator.callBlobToClob(schemaName,m_descriptor,m_plugin), false);
		println(postWriter, scriptGenerator.getEnableTriggersForSchema(), false);
		println(postWriter, scriptGenerator.getEnableIdentityForSchema(), false);
		println(postWriter, scriptGenerator.dropDirectoryObject(m_descriptor.getTargetSchema().getName()), false);
	}

	public void endSchema() {
		super.endSchema();
		/*
		 * Add constraints at the end
		 */
		println(preWriter, scriptGenerator.getConstraintOff(), false);
		println(postWriter, scriptGenerator.getConstraintOn(), false);
		flushnclose(truncWriter, null);
		flushnclose(preWriter, postWriter);

	}
	public String  getBaseFileName(){
		return BASEFILE_NAME;
	}
}
