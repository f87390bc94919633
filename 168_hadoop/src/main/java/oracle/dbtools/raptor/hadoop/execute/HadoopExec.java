/*
 * Base for the runners that generate and execute OLH and OSCH loads. start() copies the wizard's
 * HadoopProperties into fields (target table, source and destination connections, SSH host and
 * session), and a subclass then does the work in doExec(). Progress text goes through openLog, the
 * line and log methods, then closeLog, and showResult reads it back for the result dialog.
 * _exitCode is shared state: pstmtExec and setExitCodeHighest write it and showResult reads it.
 * Cancelling only sets _cancel, which the subclass polls through checkCanProceed or isCancelled.
 */
package oracle.dbtools.raptor.hadoop.execute;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.schemacopy.CopyPanelArb;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.ui.HadoopMessageDetailsDialog;
import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.EditorUtil;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.session.ClientSession;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Base class for shared code in OLH/OSCH file generation and execution
 */
public abstract class HadoopExec  {

	/**
	 * Used by start's failure path; the other methods look up a logger named after the runtime
	 * class.
	 */
	private static final Logger LOGGER = Logger.getLogger(HadoopExec.class.getName());

	/**
	 * Indicate that we are dipping into database objects
	 */
	public static final int TYPE_DB_OBJECTS = 0;
	/**
	 * Indicate that we are dipping into a query
	 */
	public static final int TYPE_QUERY = 1;
	
	protected static final String NEW_LINE = "\n";

    /**
     * Base name of the StringTemplate group, so the holder loads
     * "oracle/dbtools/raptor/hadoop/templates/hadoopgen.stg".
     */
    private static final String DEFAULT_GROUP_QUOTE = "hadoopgen";

    protected final String ENCODING_UTF8 = "UTF-8";
    protected final String DQUOTE = "\"";
  
    private DatabaseQueryTask<Void> _task = null;
    
    /**
     * _out wraps _bout, which wraps _fout, so closing _out in closeLog closes the whole file
     * chain.
     */
    private File _file;
	private OutputStream _fout;
	private BufferedOutputStream _bout;

	/**
	 * When true, openLog opens nothing and _out stays null.
	 */
	private boolean _suppressLogging = false;
	/**
	 * Only read when _out is null: then the line and log methods send their text to the
	 * java.util.logging logger if this is true, and drop it if false.
	 */
	private boolean _isUseLogger = false;
	private String _copyLogName;
	
	/**
	 * Set by cancelExex and signalCancel, read by checkCanProceed and isCancelled; it is never
	 * cleared in this class.
	 */
	protected boolean _cancel = false;
	/**
	 * Placed between the user settings directory and the timestamp in the log file name.
	 */
	protected String  _logPrefix;

	/**
	 * Null until openLog succeeds; after that it is a StringWriter (in-memory log) or a writer
	 * over the log file.
	 */
	protected Writer _out;

	protected Connection _srcConn;
	protected Connection _destConn;
	protected String _srcConnName;
	protected String _destConnName;
	protected String _srcConnDisplayName;
	protected String _destConnDisplayName;
	protected String _destConnUrl;
	protected String _destUser;
	protected String _destP;
	protected String _host;
	protected BasicDBObject _destDbo;
	protected String _destTableName;

	protected ClientSession _session;

	/**
	 * Charset of the file-backed log writer.
	 */
	protected String encoding = IdeUtil.getIdeEncoding();
	/**
	 * Null until a subclass or pstmtExec sets it; setExitCodeHighest and showResult both read it.
	 */
	protected ExitCode _exitCode;

	protected HadoopProperties _hProps;
	
	/**
	 * Holder idiom: the JVM initialises this nested class on the first getTemplateGroup call, and
	 * class initialisation is thread safe, so the .stg file is parsed once and only if a template
	 * is needed.
	 */
	private static class TemplateGroupHolder {
	    private static final TemplateGroupHolder INSTANCE = new TemplateGroupHolder("oracle/dbtools/raptor/hadoop/templates/" + DEFAULT_GROUP_QUOTE + ".stg");
	    private final STGroup _templateGroup;
	    // Load lazily - e.g. don't always do the work
	    private TemplateGroupHolder(String templatePath) {
	        //Work round the fact that STGroupFile doesn't specify any ClassLoader to getResource()
	    	ClassLoader cl = Thread.currentThread().getContextClassLoader();
	        // STGroupFile looks up the resource through the thread context class loader, so this
	        // class's own loader is put there first; the finally restores the caller's loader even
	        // if parsing throws.
	        Thread.currentThread().setContextClassLoader(HadoopExec.class.getClassLoader());
	        //Create STGroup with correct ClassLoader set on thread
	        try {
	            _templateGroup = new STGroupFile(templatePath);
	        } finally {
	            Thread.currentThread().setContextClassLoader(cl);
	        }
	    }
	    public STGroup getTemplateGroup() {
	        return _templateGroup;
	    }
	}
	
	/**
	 * Start the file generation
	 * 
	 * @param hProps The properties
	 * @return The exit code.
	 */
	public ExitCode start(HadoopProperties hProps) {
		
		_hProps=hProps;
		
		Logger.getLogger(this.getClass().getName()).log(Level.INFO, HadoopWizArb.getString("START_GEN"));
		
		try {
			// Get huge number of variables....
			// Common
			_destDbo = (DBObject)hProps.get(ImportKeys.DBOBJECT);
			// Quoted schema and object name wrapped in single quotes, with a space before the
			// closing quote; schema HR and object T give '"HR"."T" '.
			_destTableName = "'\"" + _destDbo.getSchemaName() + "\".\"" + _destDbo.getObjectName() + "\" '";
			
			_srcConn = (Connection)_hProps.get(HadoopKeys.SOURCE_CONN);
			
			_srcConnName = (String)_hProps.get(HadoopKeys.SOURCE_CONN_NAME);
			_srcConnDisplayName = Connections.getDisplayName(_srcConnName);
			_destConnName = (String)_hProps.get(HadoopKeys.DEST_CONN_NAME);
			_destConn = Connections.getInstance().getConnection(_destConnName);
			_destConnDisplayName = Connections.getDisplayName(_destConnName);
			// The connection's stored properties supply the user name and the custom URL.
			Properties props = Connections.getInstance().getConnectionInfo(_destConnName);
			
			_destUser = props.getProperty("user");
			_destConnUrl = props.getProperty("customUrl");
			_host = (String)_hProps.get(HadoopKeys.SSH_HOST);
		    _session = (ClientSession)_hProps.get(HadoopKeys.SSH_SESSION);
		    return ExitCode.EXIT_SUCCESS;
		} catch (Exception e) {
			// Any failure above, such as a failed cast, lands here; the first stack frame becomes
			// the log message and the exception text goes back to the caller.
			LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			ExitCode exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setMessage(e.getMessage());
			return exitCode;
		}	
	}

	/**
	 * Execute the loading process
	 * 
	 * @return The exit code
	 */
	public abstract ExitCode doExec();

	/**
	 * Get terminator
	 * 
	 * @return The terminator
	 */
	private String getTerm() {
		return HadoopUtils.getTerm();
	}
	
	/**
	 * Request to cancel the exec.
	 */
	public void cancelExex() {
		// Only raises the flag; work stops at the next point where a subclass checks it.
		_cancel = true;
	}

	/**
	 * Request to cancel a copy out of the database; runners that copy override it.
	 */
	public void cancelExport() {
		// By default it cancels the whole run, the same as cancelExex.
		cancelExex();
	}
	
	/**
	 * Runs one SQL statement under the Connections lock for this connection. Success returns
	 * EXIT_SUCCESS and leaves _exitCode alone; a failed statement or a lock that can't be taken
	 * stores EXIT_ERROR in _exitCode and returns it.
	 */
	protected ExitCode pstmtExec(Connection conn, final String sql) {
		boolean locked = Connections.getInstance().lock(conn);
		if (locked) {
			try {
				try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
					pstmt.execute();
				}
				return ExitCode.EXIT_SUCCESS;
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				_exitCode = ExitCode.EXIT_ERROR;
				_exitCode.setMessage(e.getLocalizedMessage());
				return _exitCode;
			} finally {
				// Runs on both the normal and the exception path, so the lock is never left held.
				Connections.getInstance().unlock(conn);
			}
		} else {
			// When the lock cannot be taken the SQL is skipped and an error is returned.
			_exitCode = ExitCode.EXIT_ERROR;
			return _exitCode;
		}
	}

	protected STGroup getTemplateGroup() {
		return TemplateGroupHolder.INSTANCE.getTemplateGroup();
	}

	protected void openLog() {
		// Writes the log to a file unless suppressed.
		openLog(false);
	}

	/**
	 * Open output
	 * 
	 * @param forceNoFile If true, output is written to memory
	 */
	protected void openLog(boolean forceNoFile) {
		if (!_suppressLogging) {
			try {
				if(forceNoFile) {
					//This just gets initialised and used in the lineStart/End/Error & log methods below.
					_out = new StringWriter();
				} else {
					// The file name is the settings directory, _logPrefix and a
					// month.day.year-hour.minute.second stamp, joined with no separator added,
					// then ".log".
					SimpleDateFormat sdf = new  SimpleDateFormat("MM.dd.yyyy-HH.mm.ss");
					StringBuilder sb = new StringBuilder(sdf.format(new Date()));
					_copyLogName = Ide.getUserSettingsDirectory() + _logPrefix +  sb + ".log";
					_file = new File(_copyLogName);
					_fout = new FileOutputStream(_file.getPath());
					_bout = new BufferedOutputStream(_fout);
					_out =  new OutputStreamWriter(_bout, encoding);
				}
			} catch (IOException e) {
				// On failure _out stays null, so later messages take the logger branch; the dialog
				// shows the path followed by the file name.
				MessageDialog.information(Ide.getMainWindow(), CopyPanelArb.getString("FILE_CREATION_ERROR"), _file.getPath() + _file.getName(), null);
			}
		}
	}


	/**
	 * Writes the start marker text from Messages with the terminator; an IOException is logged,
	 * never thrown.
	 */
	protected void lineStart() {
		try {
			if(_out !=null) {
				_out.write(Messages.getString("CopyAPI.169") + getTerm());
				
			} else {
				if (_isUseLogger) {

					Logger.getLogger(this.getClass().getName()).log(Level.INFO, HadoopWizArb.getString("LINE_START"));
				}
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Same pattern as lineStart with the end marker.
	 */
	protected void lineEnd() {
		try {
			if(_out !=null) {
				_out.write(Messages.getString("CopyAPI.170") + getTerm());
			} else {
				if (_isUseLogger) {

					Logger.getLogger(this.getClass().getName()).log(Level.INFO, HadoopWizArb.getString("LINE_END"));
				}
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Same pattern as lineStart with the error marker.
	 */
	protected void lineError() {
		try {
			if(_out !=null) {
				_out.write(Messages.getString("CopyAPI.171") + getTerm());
			} else {
				if (_isUseLogger) {

					Logger.getLogger(this.getClass().getName()).log(Level.INFO, HadoopWizArb.getString("LINE_ERROR"));
				}
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
	/**
	 * Appends the terminator to msg; with no open log and _isUseLogger false, the message is
	 * dropped.
	 */
	protected void log(final String msg) {
		try {
			if(_out !=null) {
				_out.write(msg + getTerm());
			
			} else {
				if (_isUseLogger) {

					Logger.getLogger(this.getClass().getName()).log(Level.INFO, msg);

				}
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
	/**
	 * _out must be non-null. Only a StringWriter (openLog(true)) gives the log text here; a file
	 * writer's toString is the default object text.
	 */
	public String getLogFromTest(){
		try{
			_out.flush();
		}catch(Exception e){
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	    return _out.toString();
	}

	
	/**
	 * Null unless a file log was opened.
	 */
	protected File getLogFile() {
		return _file;
	}

	/**
	 * Flushes before closing so buffered file output reaches disk. Closing a StringWriter has no
	 * effect, so getLogFromTest still returns its text afterwards.
	 */
	protected void closeLog() {
		try {
			if (_out != null) {
				_out.flush();
				_out.close();
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
	/** Shows the outcome of the job the wizard's Finish ran, its log as the details. */
	protected void showResult() {
		// Only EXIT_SUCCESS counts as success; any other code, including null, shows the error
		// dialog.
		boolean ok = _exitCode == ExitCode.EXIT_SUCCESS;
		String message = HadoopWizArb.getString("SUMMARY_RESULT") + " " + HadoopWizArb.getString(ok ? "OSCH_EXEC_SUCCESS" : "OSCH_EXEC_FAIL");
		if (ok) {
			new HadoopMessageDetailsDialog().showInfoDialog(message, getLogFromTest());
		} else {
			new HadoopMessageDetailsDialog().showErrorDialog(message, getLogFromTest());
		}
	}

	/**
	 * The STDOUT header is always written, the STDERR block only when stderr has text, and the
	 * terminator always twice. For stdout "ok" and empty stderr the result is "*** STDOUT
	 * ***\nok", a terminator, then another terminator.
	 */
	protected String getFormattedOutput(ScriptOutput output) {
		StringBuilder msgBuilder = new StringBuilder();
		msgBuilder.append("*** STDOUT ***\n");
		if (output.stdout != null && !output.stdout.isEmpty())
			msgBuilder.append(output.stdout);

		msgBuilder.append(HadoopUtils.getTerm());

		if (output.stderr != null && !output.stderr.isEmpty()) {
			msgBuilder.append("*** STDERR ***\n");
			msgBuilder.append(output.stderr);
		}

		msgBuilder.append(HadoopUtils.getTerm());
		return msgBuilder.toString();
	}
	
	protected static void openLogNode(final URL nodeMetaUrl) throws Exception {  
    	// Opening the editor is queued on the Swing event thread, so this returns at once and
    	// errors are only logged.
    	SwingUtilities.invokeLater(new Runnable() {  
            @Override  
            public void run() {  
				try {
					Context ctx = Context.newIdeContext(new TextNode(nodeMetaUrl));  
			        OpenEditorOptions options = new OpenEditorOptions(ctx);  
			        options.setFlags(1);  
			        EditorManager.getEditorManager().openEditor(options);  
				} catch (Exception e) {
					// this here is the anonymous Runnable, so the logger is named after that inner
					// class.
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} 
			}  
        });  
    }  

    protected final boolean checkCanProceed() {
        return !_cancel;
    }

    /**
     * _exitCode must be non-null. A code replaces it only when strictly more severe, so an equal
     * severity keeps the first code stored.
     */
    protected final void setExitCodeHighest(final ExitCode exitCode) {
        if (exitCode.getSeverity() > _exitCode.getSeverity()) {
            _exitCode = exitCode;
        }
    }
    /**
     * Only the EXIT_SEVERE and EXIT_ERROR constants count, compared by identity.
     */
    protected final boolean isExitCodeError() {
    	return (_exitCode == ExitCode.EXIT_SEVERE || _exitCode == ExitCode.EXIT_ERROR);
    }

    protected final boolean isCancelled() {
        return _cancel;
    }

	/**
	 * Same effect as cancelExex.
	 */
	public void signalCancel() {
		_cancel=true;
	}


    /**
     * The SQL node is found or created on the caller's thread; the editor opens later on the event
     * thread, after the next repaint. When no node is returned, nothing opens.
     */
    protected static void openSqlNodeForURL(final URL nodeMetaUrl) throws Exception {  
        SqlNode sn = null;
        sn = (SqlNode)NodeFactory.findOrCreate(SqlNode.class, nodeMetaUrl);
        final SqlNode fsn = sn;
        if(sn != null) {
        	SwingUtilities.invokeLater(new Runnable() {  
        		@Override  
        		public void run() {  
        			IdeUtil.invokeAfterRepaint(new Runnable() {
        				@Override
        				public void run() {
        					EditorUtil.openDefaultEditorInFrame(fsn);
        				}  
        			});  
        		}
        	});
        }
    }
}
