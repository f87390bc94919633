/*
 * Declares the callbacks an offline data-move stream receives: start with a connection and
 * persistence manager, then nested database, schema and table start and end events, then finished.
 * It also declares setters for audience and descriptor.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.io.PrintWriter;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;

public interface OfflineDMSInterface {
	/**
	 * The flag picks the line ending; OfflineDMSAbstract writes \r\n when it is true and \n
	 * otherwise.
	 */
	void println(PrintWriter stream,
			String arg, boolean isWindows);
	public abstract void startTable(String _tablename);
	public abstract void endTable();
	public abstract void startDatabase(String catalog, String schema);
	public abstract void endDatabase();
	public abstract void startSchema(String catalog, String schema);
	public abstract void endSchema();
	public abstract void finished();
	public void start(MdConnection _connection, PersistenceManager _manager);
	public void setAudience(DataMoveAudience audience, String projectName,  String timeStamp) ;
	public void setDescriptor(DataMoveDescriptor descriptor);

}
