/*
 * Entry point for online capture of a Sybase 12 database. It builds a
 * Sybase12CaptureObjectsOnlineCapturer over the same storer and connection and hands
 * captureObjects to it. Capture queries come from one Sybase12CaptureQueries object shared through
 * a static field, and the model name is built once from connection metadata and cached.
 */
package oracle.dbtools.migration.workbench.sybase12;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;

/**
 *  Sybase's online capture logic 
 *
 */

public class Sybase12Capturer extends AbstractOnlineCapturer {
	private String m_modelName;
	public static final String MY_LANGUAGE_ID = "STSQL"; 
	protected Sybase12CaptureObjectsOnlineCapturer s_CaptureObjectsOnlineCapturer = null;

	public Sybase12Capturer(MigrationStorer storer, Connection connection) {
		super(storer, connection);
		s_CaptureObjectsOnlineCapturer = new Sybase12CaptureObjectsOnlineCapturer(storer, connection);
	}

	private static String s_SybaseDatabaseToUse = null;
	private static Sybase12CaptureQueries s_captureQueries;

	/**
	 * Created lazily on first call and then shared by every instance, since the field is static.
	 */
	public CaptureQueries getCaptureQueries() {
		if (s_captureQueries == null) {
			s_captureQueries = new Sybase12CaptureQueries();
		}
		return s_captureQueries;
	}

	@Override
	public void captureObjects(String password, CaptureContext captureContext, MigrationObjectFilter filter)
			throws PersistenceException, CaptureException {
		// PersistenceException and CaptureException are logged and rethrown; any other exception
		// is only logged, with its top stack frame as the message, and the method returns
		// normally.
		try {
			s_CaptureObjectsOnlineCapturer.captureObjects(password, captureContext, filter);
		} catch(Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			if (e instanceof PersistenceException) {
				throw (PersistenceException) e;
			}
			if (e instanceof CaptureException) {
				throw (CaptureException) e;
			}
		}
	}
	
	@Override
	public String getModelName() throws CaptureException {
		// Computed once; on SQLException the name stays null and the error is wrapped in
		// CaptureException, so a later call tries again.
		if (m_modelName == null) {
			try {
				DatabaseMetaData meta = m_sourceConnection.getMetaData();
				String url = meta.getURL();
		      	String connURL[] = url.split("/"); 
				// Example: user sa on catalog pubs2 gives sa\pubs2 (Sybase12).
				m_modelName = meta.getUserName() +"\\"+ m_sourceConnection.getCatalog() + " (Sybase12)";
			} catch (SQLException e) {
				throw new CaptureException(e);
			}
		}
		return m_modelName;
	}

	
}
