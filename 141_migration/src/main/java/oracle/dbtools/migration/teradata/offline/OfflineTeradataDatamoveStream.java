/*
 * Groups the Teradata offline data-move streams into one stream that the migration framework can
 * drive. The constructor that takes a plugin builds ten child streams in a fixed order. Each
 * lifecycle callback (start, database, schema, table, descriptor, audience, finished) and println
 * is forwarded to every child in list order. The file-related getters return null because this
 * stream writes no files of its own.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.PrintWriter;
import java.util.ArrayList;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.offline.streams.Offline3rdPartyDMSAbstract;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSInterface;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;

/**
 * OfflineTeradataDatamoveStream describes the datamove stream for teradata
 */
public class OfflineTeradataDatamoveStream extends  Offline3rdPartyDMSAbstract {

	/**
	 * Used as the dbType when the plugin-taking constructor delegates to the two-argument one.
	 */
	private static String TYPE = "TeraData";
	
	/**
	 * Order matters: children are called in this order. At least the FEXP child changes the
	 * plugin's shared state in startTable, so a later child that also sets state overrides it for
	 * that table.
	 */
	ArrayList<OfflineDMSInterface> streams = new ArrayList<OfflineDMSInterface>();
	
	/**
	 * Instantiates a new offline Teradata datamove stream.
	 *
	 * @param connectionName  the connection name
	 * @param dbType  the db type
	 */
	public OfflineTeradataDatamoveStream(
			final String connectionName, 
			final String dbType) {
		// Built this way, the list stays empty and every forwarding method below does nothing.
		super(connectionName,dbType);
	}
	
	/**
	 * Instantiates a new offline Teradata datamove stream and its child streams.
	 *
	 * @param connectionName  the connection name
	 * @param m_plugin  the migration plugin
	 */
	public OfflineTeradataDatamoveStream(
			final String connectionName,
			final MigrationPlugin m_plugin) {
		this(connectionName, TYPE);
		// Must be assigned before the children are built, since each child receives this.m_plugin.
		this.m_plugin = m_plugin;
		//create the package datamove streams
		streams.add(new OfflineBTEQTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineBTEQScriptTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineBTEQCSVTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineBTEQConvertDataJarTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPScriptTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPSQLLoaderTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPSQLLoaderScriptTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPPostLoadTeradataDMStream(connectionName, this.m_plugin));
		streams.add(new OfflineFEXPExternalLoaderDMStream(connectionName, this.m_plugin));
	}

	@Override
	public void println(PrintWriter m_connOutput, String indent, boolean outputOra) {
		// Writes nothing itself; the output is only the children's output, one after another.
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.println(m_connOutput, indent, outputOra);
		}
	}
	
	@Override
	public void setDescriptor(DataMoveDescriptor descriptor) {
		// The descriptor is stored on this stream as well as handed to each child, so both levels
		// see the same object.
		super.setDescriptor(descriptor);
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.setDescriptor(descriptor);
		}
	}

	@Override
	public void startTable(String tableName) {
		// Each child gets the same table name; a child that changes plugin state here affects
		// those called after it.
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.startTable(tableName);
		}
	}

	@Override
	public void endTable() {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.endTable();
		}
	}
	@Override 
	public void startDatabase(String database, java.lang.String formatted_date) {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.startDatabase(database, formatted_date);
		}
	}

	@Override
	public void endDatabase() {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.endDatabase();
		}
	}

	@Override
	public void startSchema(String database, String schema) {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.startSchema(database, schema);
		}
	}

	@Override
	public void endSchema() {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.endSchema();
		}
	}

	@Override
	public void finished() {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.finished();
		}
	}
	
	@Override
	public void start(MdConnection cpc, PersistenceManager pm) {
		// Each child gets the same connection and persistence manager before any database, schema
		// or table callbacks.
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.start(cpc, pm);
		}
	}

	@Override
	public void setAudience(DataMoveAudience audience, String catalog, String schema) {
		for (OfflineDMSInterface odmsi: streams) {
			odmsi.setAudience(audience, catalog, schema);
		}
	}

	/**
	 * These six getters return null; callers must take file names and formats from the child
	 * streams.
	 */
	public String getExtension() {
		return null;
	}

	public String getFileName() {
		return null;
	}

	public String getDataFileName(String schema, String table) {
		return null;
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
	
}
