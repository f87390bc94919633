/*
 * Fetches the Oracle-side data load statements from the migration repository, then writes them to
 * adwc_dataload.sql together with credential setup commands, runs them through SQLcl, or both.
 * startDataLoadToDwcs drives the sequence. It fetches into m_dataLoadCommands, writes the script
 * when a directory is set, and then runs each command in order when deployment is requested.
 * Unlike the unload class, exceptions here propagate to the caller unchanged.
 */
package oracle.dbtools.migration.cloud.dataload;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.migration.cloud.core.utils.RunSQLcl;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;

public class RedshiftToDwcsDataLoad {
	public RedshiftToDwcsDataLoad(RunSQLcl runSQLcl, Connection migReposConnection, String sqlScriptDirectory,
			boolean startDeployment, String credentialName, String awsAccessKey, String awsSecretAccess) {
		m_migReposConnection = migReposConnection;
		m_sqlScriptDirectory = sqlScriptDirectory;
		m_startDeployment = startDeployment;
		m_runSQLcl = runSQLcl;
		m_credentialName = credentialName;
		m_awsAccessKey = awsAccessKey;
		m_awsSecretAccess = awsSecretAccess;
	}

	/**
	 * Commands run one at a time in array order, and the first exception stops the rest. The
	 * credential drop/create commands are only written to the script, not executed by this method.
	 */
	public void startDataLoadToDwcs() throws IOException, SQLCLException, SQLException {
		m_dataLoadCommands = getDataLoadCommands();
		if (m_sqlScriptDirectory != null) {
			writeDWCSDataLoadScript();
		}
		if (m_startDeployment) {
			for (int k = 0; k < m_dataLoadCommands.length; k++) {
				m_runSQLcl.runSQLScript(m_dataLoadCommands[k]);
			}
		}
	}

	/**
	 * Uses the same repository call pattern as the unload side, but calls
	 * get_all_redshift_dataload_scripts. SQL errors propagate, and the finally block closes the
	 * statement either way.
	 */
	private String[] getDataLoadCommands() throws SQLException {
		String[] dataLoadScriptArray = null;
		OracleCallableStatement getAllRedshiftDataLoadSQLs = null;
		try {
			getAllRedshiftDataLoadSQLs = (OracleCallableStatement) m_migReposConnection
					.prepareCall("{call ? := sqldev_migrepos.REDSHIFT_DEPLOY.get_all_redshift_dataload_scripts}");
			getAllRedshiftDataLoadSQLs.registerOutParameter(1, Types.ARRAY,
					"sqldev_migrepos".toUpperCase() + ".DATA_SCRIPT");
			getAllRedshiftDataLoadSQLs.executeUpdate();
			ARRAY selectionArray = getAllRedshiftDataLoadSQLs.getARRAY(1);
			dataLoadScriptArray = (String[]) selectionArray.getArray();
		} finally {
			if (getAllRedshiftDataLoadSQLs != null) {
				getAllRedshiftDataLoadSQLs.close();
			}
		}
		return dataLoadScriptArray;
	}

	private void runDataLoadScriptOnDwcs(String unloadCommand) throws SQLException {
		DwcsSQLQueryExecution.executeSQL(unloadCommand, m_migReposConnection);
	}

	/**
	 * Builds the script with a header, then a DBMS_CLOUD drop_credential and create_credential
	 * pair, then every load command. For example, a credential name of S3CRED produces
	 * drop_credential(credential_name => 'S3CRED'). The create command also gets the access key
	 * and secret values substituted for its placeholders.
	 */
	public void writeDWCSDataLoadScript() throws IOException {
		PrintWriter outWriter = new PrintWriter(
				new FileWriter(m_sqlScriptDirectory + File.separator + "adwc_dataload.sql"));
		String SQL_COMMAND_ADWC_CREATE_CRED = "execute DBMS_CLOUD.drop_credential(credential_name => '<DWCS_CRED>')"
				.replace("<DWCS_CRED>", m_credentialName);
		String SQL_COMMAND_ADWC_CREATE_AWS_CREDENTIAL = "execute DBMS_CLOUD.create_credential(credential_name => '<DWCS_CRED>', username => '<aws_access_key>', password => '<aws_secret_key>')"
				.replace("<DWCS_CRED>", m_credentialName).replaceAll("<aws_access_key>", m_awsAccessKey)
				.replaceAll("<aws_secret_key>", m_awsSecretAccess);
		outWriter.write("-- This is a generated SQL Script file 'adwc_dataload.sql' "
				+ System.getProperty("line.separator")
				+ "-- Run this SQL Script in SQLDeveloper Worksheet using ADWC admin user to load data into Oracle Database from AWS S3 Bucket."
				+ System.getProperty("line.separator") + "-- Please read 'readme.txt' file for more details."
				+ System.getProperty("line.separator") + System.getProperty("line.separator")
				+ "-- Drop and create ADWC Credentials." + System.getProperty("line.separator"));
		// The drop is written before the create, so running the script again replaces a credential
		// of the same name instead of creating a duplicate.
		outWriter.write(SQL_COMMAND_ADWC_CREATE_CRED + ";" + System.getProperty("line.separator"));
		outWriter.write(SQL_COMMAND_ADWC_CREATE_AWS_CREDENTIAL + ";" + System.getProperty("line.separator")
				+ System.getProperty("line.separator"));
		// This relies on m_dataLoadCommands already being set by startDataLoadToDwcs. The '/' is
		// appended directly to each command's text so that SQL*Plus-style tools run the preceding
		// block, followed by a blank line.
		for (int i = 0; i < m_dataLoadCommands.length; i++) {
			outWriter.write(m_dataLoadCommands[i] + "/" + System.getProperty("line.separator")
					+ System.getProperty("line.separator"));
		}
		outWriter.close();
	}

	private Connection m_migReposConnection = null;
	/**
	 * Set by startDataLoadToDwcs and read by both the script writer and the SQLcl loop.
	 */
	private String[] m_dataLoadCommands;
	private String m_sqlScriptDirectory = null;
	private boolean m_startDeployment = false;
	private RunSQLcl m_runSQLcl;
	/**
	 * These three values are used only when writing the script, to fill the credential command
	 * placeholders.
	 */
	private String m_credentialName;
	private String m_awsAccessKey;
	private String m_awsSecretAccess;
}
