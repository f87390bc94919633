/*
 * Defines the inputs a cloud migration works from (connections, connection strings, project,
 * source databases, a numeric choice and repository options) as abstract accessor pairs that
 * subclasses implement. The protected fields give subclasses shared storage for eight of the ten
 * pairs; the drop flag and the repository password have no field in this class. The class holds no
 * logic of its own.
 */
package oracle.dbtools.migration.cloud.core.api;

import java.sql.Connection;

public abstract class CloudMigrationInputDataHandler {

	// attributes are not private as they need to be available to sub classes
	protected Connection m_sourceConnection = null;

	protected Connection m_targetConnection = null;

	protected String m_sourceConnectionString = null;

	protected String m_targetConnectionString = null;

	protected String m_projectName = null;

	/**
	 * Null until assigned, which a null check tells apart from an empty selection.
	 */
	protected String[] m_sourceDatabases = null;

	/**
	 * Defaults to 1 when no subclass assigns it.
	 */
	protected int m_migrationChoice = 1;
	
	protected boolean m_truncateMigrationRepository = false;
	
	public abstract Connection getSourceConnection();
	public abstract void setSourceConnection(Connection sourceConn);
	public abstract Connection getTargetConnection();
	public abstract void setTargetConnection(Connection adwcConnection);
	public abstract String getSourceConnectionString();
	public abstract void setSourceConnectionString(String sourceConnectionString);
	public abstract String getTargetConnectionString();
	/**
	 * The only setter declared to throw a checked Exception, so callers must catch or declare it.
	 */
	public abstract void setTargetConnectionString(String targetConnectionString) throws Exception;
	public abstract String getProjectName();
	public abstract void setProjectName(String projectName);
	public abstract String[] getSourceDatabases();
	public abstract void setSourceDatabases(String[] sourceDatabases);
	public abstract void setMigrationChoice(int migrationChoice);
	public abstract int getMigrationChoice();
	public abstract boolean isTruncateMigrationRepository();
	public abstract void setTruncateMigrationRepository(boolean truncateMigrationRepository);
	public abstract boolean isDropMigrationRepository();
	public abstract void setDropMigrationRepository(boolean dropMigrationRepository);
	public abstract String getMigrationRepositoryPassword();
	public abstract void setMigrationRepositoryPassword(String migrationRepositoryPassword);
	
}
