/*
 * Base for Teradata migration plugins. It declares getters for four named state objects and a
 * setter for the active one, which streams use to switch behaviour. It also supplies the Teradata
 * offline capture worker.
 */
package oracle.dbtools.migration.workbench.plugin;

import oracle.dbtools.migration.capture.OfflineCaptureWorker;
import oracle.dbtools.migration.capture.offline.OfflineCapturer;
import oracle.dbtools.migration.workbench.core.AbstractMigrationPlugin;

public abstract class AbstractTeradataPlugin extends AbstractMigrationPlugin implements TeradataMachine {

	/**
	 * Regex class matching a space, a backslash, a slash or a dollar sign; createDataFileName
	 * replaces each one with "_", so "my tab$1" becomes "my_tab_1".
	 */
	public static final String REPLACEALLSTRING = "[ \\\\/$]";
	public abstract TeradataStateInterface getFEXPState();
	public abstract TeradataStateInterface getBTEQState();
	public abstract TeradataStateInterface getBTEQExternalSQLLoaderState();
	public abstract TeradataStateInterface getFEXPExternalSQLLoaderState();
	public abstract void setState(TeradataStateInterface state);
	

	public OfflineCaptureWorker getOfflineCaptureWorker(OfflineCapturer capture, String catalog, String schema) {
		// A new worker is built for each call, bound to the given capturer, catalog and schema.
		return new TeradataOfflineCaptureWorker(capture, catalog,  schema);
	}
	
}
