package oracle.dbtools.migration.datamove.offline.streams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

/**
 * Base for third-party export streams. The parent's control scripts are written only when the
 * plugin's doIReturnUnloadScripts() is true; otherwise only the plugin's own export commands go
 * into the schema scripts.
 */
public abstract class Offline3rdPartyDMSAbstract extends OfflineDMSAbstract {
	
 /**
  * MessageFormat pattern: {0} is the generation type and {1} the script extension. It follows the
  * platform name, e.g. "_data.sh".
  */
 private String BASEFILE_NAME="_{0}.{1}";

	public Offline3rdPartyDMSAbstract(String _basedir, String _genType) {
		super(_basedir, _genType);
	}
	
	@Override
	public void startSchema(String catalog, String schema) {

		// The data header is written even when the parent step is skipped. In that case the schema
		// writers are whatever the parent created earlier; if they are null, println catches the
		// failure.
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
																// that is so it doesn't return any control scripts
		   super.startSchema(catalog, schema);
		}

		/* Write the data header commands to the schema scripts */
		println(schemaWriterNix, m_plugin.getDataHeaderCommand(false), false);
		println(schemaWriterWindows, m_plugin.getDataHeaderCommand(true), true);
	}
	
	@Override
	public void start(MdConnection _connection, PersistenceManager _manager) {
		// The plugin is looked up only if none is set yet. If the lookup fails, an
		// IllegalStateException carrying the cause is thrown.
		if (m_plugin ==null){
			try {
				m_plugin = MigrationUtils.getPluginForConnection((_connection));
			} catch (MigrationPluginException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
			 														// that is so it doesn't return any control scripts 
		super.start(_connection, _manager);
		}
	}

	@Override
	public void startTable(String _tablename) {
		// Export commands and data files for this table go under <schemaDir>/<genType>, which is
		// created if missing.
		if (m_plugin.doIReturnUnloadScripts()){ // none started, no folder for them (it was made as null/null/<schema>/data in the working directory)
		setWriteDir(getSchemaDir()+File.separator+getGenType());
		}
		MdColumn[] targetColumns;
		targetColumns =  m_descriptor.getSourceColumns();    /* this is what i want to reflect the wysiwyg column order*/ 
		// Sorts the descriptor's array in place, so the descriptor sees the new column order too.
		Arrays.sort(targetColumns, new MdColumnComparator());

		String datafilename = m_plugin.createDataFileName(m_descriptor.getTargetTableName(true),m_descriptor.getSourceTableName());
		println(schemaWriterNix,m_plugin.getDataExportCommmand(
				m_descriptor.getSourceTableName(),targetColumns, datafilename, false),false);
		println(schemaWriterWindows,m_plugin.getDataExportCommmand(
				m_descriptor.getSourceTableName(),targetColumns, datafilename, true), true);	
	}
		
	@Override
	public abstract String getExtension();
	@Override
	public abstract String getFileName();
	public abstract String getDataFileName(String sourcetable, String targettable);
	public abstract String getRowDelimiter();
	public abstract String getFieldTerminator();
	public abstract ArrayList<String> getColumnList();
	@Override
	public void endTable() {
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
			 														// that is so it doesn't return any control scripts 
		super.endTable();
		}
	}
	
	@Override
	public void startDatabase(String catalog, String schema) {
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
			 														// that is so it doesn't return any control scripts 
		super.startDatabase(catalog, schema);
		}
	}
	
	@Override
	public void endDatabase() {
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
			 														// that is so it doesn't return any control scripts 
		super.endDatabase();
		}
	}
	
	@Override
	public void endSchema() {
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
		// that is so it doesn't return any control scripts 
			super.endSchema();
		}
	}

	@Override
	public void finished() {
		if (m_plugin.doIReturnUnloadScripts()){ //for the Third Party Stream this should return FALSE
			 														// that is so it doesn't return any control scripts 
		super.finished();
		}
	   
	}
	
	@Override
	public String getBaseFileName(){
		// Whitespace is stripped from the platform name so the script file name has no spaces,
		// e.g. "My DB" gives "MyDB_{0}.{1}".
		return m_plugin.getPlatformName().replaceAll("\\s", "")+BASEFILE_NAME;
	}
}
