/*
 * Bulk-loads a user-chosen file into the selected table by running the ttBulkCp utility. launch
 * works out from the JDBC URL whether the connection is client/server, asks for a readable file,
 * then runs importDataCMD on a SwingWorker while a progress monitor shows the command words.
 * launch sets the fields dbObject, file, isClientServer and _progressMonitor before the worker
 * starts, because importDataCMD reads all of them. importDataCMD builds the argument list, finds
 * the password, runs the command, and shows its error text or its output in message dialogs.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.connection.MessageIndeterminateProgressMonitor;
import oracle.dbtools.raptor.timesten.editors.TTSchemaSQLTab;
import oracle.dbtools.raptor.timesten.utils.TTSchema;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * for the import data assistant
 */
public final class ImportData extends AbstractMenuAction 
{
	
	/**
	 * The argument is ignored.
	 */
	public final void setArgs(String arg)
	{
		
	}
	private MessageIndeterminateProgressMonitor _progressMonitor;
	DBObject dbObject;
	private boolean _errorOnSql = false;
	private static String MESSAGE = "message"; //$NON-NLS-1$
	private static String PROGRESS = "progress"; //$NON-NLS-1$
	boolean isClientServer = false;
	File file;
	private static Logger theLogger = Logger.getLogger(ImportData.class.getPackage().getName());
	public void launch()
	{
		try {
			dbObject = getDBObject();
			// A JDBC URL containing ":client:" in any case marks the connection as client/server.
			isClientServer = (dbObject.getConnection().getMetaData().getURL().toString().toLowerCase().indexOf(":client:")!=-1) ? true : false;
			ObjectActionController.ObjectActionPostProcess oacObj = ObjectActionController.getPostProcessCallback(getObjectAction(), dbObject);
			setBlockOACRefresh(true);
			
			// Overriding approveSelection keeps the chooser open when the file is missing, is a
			// directory or cannot be read.
			JFileChooser chooser = new JFileChooser(){
				@Override
				public void approveSelection() {
					File f = getSelectedFile();
					if(!f.exists() || f.isDirectory()){
						MessageDialog.error(null, Messages.getString("ImportData.fileDoesntExistOrDirectory"), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
					if(!f.canRead()){
						MessageDialog.error(null, Messages.getString("ImportData.insufficientPermissions"), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
					super.approveSelection();
				}
				};
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);
			if (chooser.showOpenDialog(Ide.getMainWindow()) == JFileChooser.APPROVE_OPTION) {				
			  	_progressMonitor = new MessageIndeterminateProgressMonitor(Ide.getMainWindow(), Messages.getString("ImportData.assistantProgress"), Messages.getString("ImportData.assistantProgress"),null); //$NON-NLS-1$ //$NON-NLS-2$
			  	
			  	_progressMonitor.addCancellationListener(new ChangeListener(){

					public void stateChanged(ChangeEvent e) {						
						_progressMonitor.close();						
					}});
					// The file must be set before the worker starts, since importDataCMD reads it.
					file = chooser.getSelectedFile();
				new ImportDataWorker().execute();
			  	_progressMonitor.start();
			}
			else{
				// A cancelled chooser drops the refresh callback.
				oacObj = null;
			}
			// The refresh callback runs as soon as the monitor's start call returns, not when the
			// worker's done() runs.
			if(oacObj != null)
			{
				oacObj.run();
			}
		} catch (SQLException e) {
			// A metadata failure is logged with the first stack frame as its message, and no
			// dialog is opened.
			theLogger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	private void importDataCMD() {
	  String tableName = dbObject.getSchemaName()+"."+dbObject.getObjectName();
	  String connstr = null;
	  String dsn = TTSchemaSQLTab.getDSN(dbObject);
	  String clientDriver=null;
	  // A DSN containing TTC_SERVER_DSN in any case gives "\"<dsn>;<clientDriver>\""; any other
	  // DSN gives "\"DSN=<dsn>\"".
	  if (dsn.toUpperCase().indexOf("TTC_SERVER_DSN")!=-1 ){ //$NON-NLS-1$
		  clientDriver = TTInstanceInformation.getInstance().getClientDriver();
		  connstr = "\""+dsn+";"+clientDriver+"\"";  //$NON-NLS-1$ //$NON-NLS-2$
	  }else {
		  connstr = "\"DSN="+dsn+"\""; //$NON-NLS-1$ //$NON-NLS-2$
	  }
	  /*
	   * "-i" option is passed by default
	   */
	  String options[] = {(isClientServer && !System.getProperty("os.name").toLowerCase().startsWith("windows")?"ttbulkcpcs":"ttbulkcp"),"-i", "-connStr",connstr,"\""+tableName+"\"", "\""+file.getPath()+"\""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	  // The program is ttbulkcpcs for client/server on a non-Windows OS, otherwise ttbulkcp; it is
	  // followed by -i, -connStr and the quoted table and file path, and each word is echoed in
	  // the monitor.
	  for(String a:options){
		  _progressMonitor.updateTextArea(a);
	  }
  	  String catalog = dbObject.getConnectionName();
  	  Properties connProps = Connections.getInstance().getConnectionInfo(catalog);
  	  String credencial = connProps.getProperty("password");
  	  // Without a password in the connection info, the stored connection properties are read under
  	  // the fixed key shown.
  	  if (credencial == null) {
		  // fall back to the stored connection properties
		  credencial = X10ConnectionProperties.getTheInstance().getProperty(Connections.getConnectionName(catalog), "sys1");

  	  }
	  String output[] = TTSchema.run(options, true, credencial);
	  // A non-null output[1] is shown as the error, with the usage hint removed and newlines
	  // turned into spaces; a non-empty output[0] is then shown as information.
	  if(output[1] != null){
		  MessageDialog.error(null, TTSQLExceptionScrubber.getMessage(output[1], null, theLogger).replaceAll("Run 'ttBulkCp -help' for usage information.",//$NON-NLS-1$
				  "") //$NON-NLS-1$
				  .replaceAll("\n"," "), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  } 
	  if(output[0]!= null && output[0].length()>0) MessageDialog.information(null, output[0], "ttBulkCp", null); //$NON-NLS-1$
	}
	private class ImportDataWorker extends SwingWorker<Void, Void> {

	        /**
	         * The command runs on the worker thread, and the monitor is closed afterwards through
	         * the event queue.
	         */
	        protected Void doInBackground() throws Exception {
	            importDataCMD();
	            SwingUtilities.invokeLater(new Runnable()
	  	        {
	  	            public void run()
	  	            {	
	  	            	_progressMonitor.close();
	  	            }
	  	        });	            
	            return null;
	        }
	        /**
	         * done() finishes the monitor on the event thread after the background work ends.
	         */
	        protected void done() {
	        	_progressMonitor.finish();
	        }                               
	    }	
}
