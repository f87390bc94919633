/*
 * Captures an Access database by launching MSACCESS.EXE with a version-specific exporter against
 * the .mdb file. It then polls until the export file appears and parses that file into the storer.
 * If a file already sits at the export path, it is renamed aside first, and m_movedFile and
 * m_originalName carry that rename from executeAccessExporter to captureObjects. captureObjects
 * renames the file back after parsing, on failure, or on cancel. A successful capture marks the
 * instance so later calls do nothing.
 */
package oracle.dbtools.migration.workbench.plugin.access;

import java.io.File;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOnlineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.CaptureQueries;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.plugin.AccessExecutor;
import oracle.dbtools.migration.workbench.plugin.MSAccessMigrationAddinArb;
import oracle.dbtools.migration.workbench.plugin.MSAccessPlugin;
import oracle.dbtools.migration.workbench.plugin.MSAccessXMLExporterFileParser;

public class MSAccessOnlineCapturer extends AbstractOnlineCapturer {
	
	/**
	 * Appended directly to the registry install path, with no separator added.
	 */
	private static final String ACCESS_EXE_NAME = "MSACCESS.EXE";
	
	private String m_mdbFile;
	/**
	 * Set only after a successful parse. A cancelled or failed capture leaves it false, so a later
	 * call runs the export again.
	 */
	private boolean m_alreadyCaptured;
	private File    m_movedFile = null;
	private String  m_originalName;
	
	public MSAccessOnlineCapturer(MigrationStorer storer, Connection repConn, String mdbFile) {
		
		super(storer, repConn);
		
		m_mdbFile = mdbFile;	
		m_alreadyCaptured = false;
	}
	
	/**
	 * Every type maps to a null query, because objects come from the exported file rather than
	 * from queries.
	 */
	public CaptureQueries getCaptureQueries() {
		return new CaptureQueries() {
			@Override
			public String getQueryForType(String type, MigrationObjectFilter filter) {
				return null;
			}
		};
	}

	@Override
	public void captureObjects(String allowDuplicates, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
		
		//capture only once
		if( m_alreadyCaptured ) {
			return;
		}
		
		// A null result means the user cancelled while waiting for the export file.
		String exportFile = executeAccessExporter(context);
		
		if(null == exportFile) {
			//execution was cancelled
			if( m_movedFile != null ) {
				moveBack(m_movedFile, m_originalName);
			}
			return;
		}
		
		MSAccessXMLExporterFileParser parser = new MSAccessXMLExporterFileParser( exportFile, getStorer(), context );
		boolean bLoaded = false;
		// The finally block restores any moved-aside file whether loading succeeds, returns false,
		// or throws.
		try {
			bLoaded = parser.loadFile();
			if(!bLoaded)
			{
				throw new CaptureException(new IllegalStateException(oracle.dbtools.migration.workbench.plugin.Messages.getString("MSAccessOnlineCapturer.1")));
			}
		}
		finally {
			if( m_movedFile != null ) {
				moveBack( m_movedFile, m_originalName);
			}
		}
		
		m_alreadyCaptured = true;
	}
	
	/**
	 * Deletes whatever now sits at the original path, which is the export just parsed, and then
	 * renames the saved file back there. The boolean results of delete and renameTo are ignored.
	 */
	private static void moveBack(final File moveFrom, final String to) {
		String logMsg = "";
		File destination = new File( to );
		logMsg = MSAccessMigrationAddinArb.format( "MSG_TEMP_MOVE_BACK", moveFrom.getAbsoluteFile(), to );
		Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.FINE, logMsg);
		if( destination.exists() ) {
			destination.delete();
		}
		moveFrom.renameTo( destination );
	}

	@Override
	public String getModelName() throws CaptureException {
		return MSAccessPlugin.getModelNameFromMDBFileName(m_mdbFile);
	}
	
	/**
	 * Picks an Access install, prepares the export path, starts Access, and blocks until the
	 * export file exists or the context asks to cancel. It returns the path of the export file.
	 */
	private String executeAccessExporter(CaptureContext context) throws CaptureException
	{
		MSAccessInstallLocator locator = new MSAccessInstallLocator();
		MSAccessInstallLocator.AccessInstallInfo[] installedLocations = locator.getInstalledVersions();
		
		if (null == installedLocations || 0 == installedLocations.length)
		{
		    throw new CaptureException(new IllegalStateException(MSAccessMigrationAddinArb.getString("MSG_COULDNT_LOCATE_ACCESS")));
		}
	
		//select the first location in the list
		String accessLocation = installedLocations[0].getInstallLocation() + ACCESS_EXE_NAME;
		// The first entry is the highest version found, since getInstalledVersions reverses search
		// order. With 9 and 11 installed, version 11 and its exporter are used.
		String mdeFileToUse = MSAccessPlugin.getMDEFileForVersion( installedLocations[0].getVersion() );
		
		AccessExecutor executor = new AccessExecutor(accessLocation, mdeFileToUse, m_mdbFile, null, true, false, false);

		String monitorFileLocation = executor.getMonitorFile();
		
		//handle the case where the file already exists
		File monitorFile = new File( monitorFileLocation );
		// If the rename aside failed, the old file is still present, so capture stops with the
		// path as the message rather than parsing stale output.
		if( monitorFile.exists() ) {
			temporarilyMoveFile( monitorFile );
			if( monitorFile.exists() ) {
				throw new CaptureException(new IllegalStateException(monitorFileLocation));
			}
		}
		
		CaptureEvent event = new CaptureEvent(6, "MDBFILE", m_mdbFile );
		context.getAudience().fireListeners(event);
		executor.start();
		event = new CaptureEvent(8, MessageFormat.format(oracle.dbtools.migration.workbench.plugin.Messages.getString("MSAccessOnlineCapturer.1"), monitorFileLocation), null);
		context.getAudience().fireListeners(event);
		
		// Polls every 200 ms with no time limit. Only the file appearing or a cancel request ends
		// the wait.
		while( !monitorFile.exists() )
		{
			if(context.shouldCancel())
				return null;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				//on interrupt, check again for cancel
				if(context.shouldCancel())
					return null;
			}
		}
		//flows here if the monitor file exists
		event.setEventSubject(oracle.dbtools.migration.workbench.plugin.Messages.getString("MSAccessOnlineCapturer.4"));
		context.getAudience().fireListeners(event);
		return monitorFileLocation;
	}
	
	/**
	 * Adds a random suffix from 0 to 9999 until the name is free, for example "export.xml.4821".
	 * m_originalName is set before the rename is attempted, but m_movedFile is set only if the
	 * rename succeeds.
	 */
	private void temporarilyMoveFile( File move ) {
		int salt = 0;
		String candidateDestination = "";
		File destination = move;
		
		while( destination.exists() ) {
			
			salt = (int)(Math.random() * 10000);
			candidateDestination = move.getAbsolutePath() + "." + salt;
			
			destination = new File( candidateDestination );
		}
		
		
		m_originalName = move.getAbsolutePath();
		
		String logMsg = MSAccessMigrationAddinArb.format( "MSG_TEMP_MOVE", m_originalName, destination.getAbsoluteFile() );
		Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle").log(Level.FINE, logMsg);
	
		if( !move.renameTo( destination ) ) {
			return;
		}
	
		m_movedFile = destination;
	}
}
