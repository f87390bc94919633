/*
 * Fetches the Redshift UNLOAD statements from a migration repository package, then writes them to
 * a script file, runs them on Redshift, or both. unloadAWSRedshiftDataIntoS3 is the entry point.
 * It first fills m_unloadCommands, which the script writer reads. It then writes
 * redshift_s3unload.sql when a script directory was given. Finally it sends every command as one
 * JDBC batch when deployment was requested. Any failure in that sequence is printed and rethrown
 * wrapped in a RuntimeException.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;

/**
 * This class unload data from Redshift tables into AWS S3 Bucket
 */
public class RedshiftDataUnloadToS3 {
	public RedshiftDataUnloadToS3(Connection migReposConnection, Connection redshiftConnection,
			String sqlScriptDirectory, boolean startDeployment) {
		m_migReposConnection = migReposConnection;
		m_redshiftConnection = redshiftConnection;
		m_sqlScriptDirectory = sqlScriptDirectory;
		m_startDeployment = startDeployment;
	}

	/**
	 * The order matters: the commands must be fetched before the script is written, because
	 * writeRedshiftUnloadScript reads m_unloadCommands rather than fetching them itself.
	 */
	public void unloadAWSRedshiftDataIntoS3() {
		try {
			m_unloadCommands = getRedshiftUnloadCommands();
			if (m_sqlScriptDirectory != null) {
				writeRedshiftUnloadScript();
			}
			// All commands go into a single batch, so they run in one executeBatch call. The
			// statement is closed on success and on both failure paths, and a non-SQL exception is
			// turned into a SQLException so the outer handler sees one kind.
			if (m_startDeployment) {
				Statement stmt = null;
				int i = 0;
				try {
					stmt = m_redshiftConnection.createStatement();
					for (int k = 0; k < m_unloadCommands.length; k++) {
						stmt.addBatch(m_unloadCommands[k]);
					}
					int[] batchUpdateCount = stmt.executeBatch();
					stmt.close();
				} catch (SQLException e) {
					if (stmt != null) {
						stmt.close();
					}
					throw e;
				} catch (Exception e) {
					if (stmt != null) {
						stmt.close();
					}
					throw new SQLException(e.getLocalizedMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Calls the repository function get_all_redshift_unload_scripts, registering its result as the
	 * SQLDEV_MIGREPOS.DATA_SCRIPT collection type, and converts it to a String array. Exceptions
	 * are only printed here, so a failed call returns null.
	 */
	private String[] getRedshiftUnloadCommands() {
		String[] unloadScriptArray = null;
		OracleCallableStatement getRedshiftUnloadSQLs = null;
		try {
			getRedshiftUnloadSQLs = (OracleCallableStatement) m_migReposConnection
					.prepareCall("{call ? := sqldev_migrepos.REDSHIFT_DEPLOY.get_all_redshift_unload_scripts}");
			getRedshiftUnloadSQLs.registerOutParameter(1, Types.ARRAY,
					"sqldev_migrepos".toUpperCase() + ".DATA_SCRIPT");
			getRedshiftUnloadSQLs.executeUpdate();
			ARRAY selectionArray = getRedshiftUnloadSQLs.getARRAY(1);
			unloadScriptArray = (String[]) selectionArray.getArray();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getRedshiftUnloadSQLs != null) {
				try {
					getRedshiftUnloadSQLs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return unloadScriptArray;
	}

	private void runUnloadScriptOnRedshift(String unloadCommand) {
		try {
			RedshiftQueryCapture.executeSQLQueryNoResultSet(unloadCommand, m_redshiftConnection);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a header, then each command followed by a blank line, to redshift_s3unload.sql in
	 * m_sqlScriptDirectory. FileWriter replaces any existing file of that name. This must run
	 * after m_unloadCommands is set, and the finally block closes the writer even if a write
	 * throws.
	 */
	public void writeRedshiftUnloadScript() throws IOException {
		PrintWriter outWriter = new PrintWriter(
				new FileWriter(m_sqlScriptDirectory + File.separator + "redshift_s3unload.sql"));
		try {
		outWriter.write("-- This is a generated SQL Script file 'redshift_s3unload.sql' "
				+ System.getProperty("line.separator")
				+ "-- Run this SQL Script in SQLDeveloper Worksheet using AWS user connection to load data from AWS Redshift DB to S3 Bucket."
				+ System.getProperty("line.separator") + "-- Please read 'readme.txt' file for more details."
				+ System.getProperty("line.separator") + System.getProperty("line.separator"));
		for (int i = 0; i < m_unloadCommands.length; i++) {
			outWriter.write(m_unloadCommands[i]);
			outWriter.write(System.getProperty("line.separator"));
			outWriter.write(System.getProperty("line.separator"));
		}
		} finally {
			outWriter.close();
		}
	}

	private Connection m_migReposConnection = null;
	private Connection m_redshiftConnection = null;
	private int MAX_BATCH_EXECUTE = 10;
	/**
	 * Package-visible; set once per unloadAWSRedshiftDataIntoS3 call and shared by the script
	 * writer and the batch loop.
	 */
	String[] m_unloadCommands;
	private String m_sqlScriptDirectory = null;
	private boolean m_startDeployment = false;
}
