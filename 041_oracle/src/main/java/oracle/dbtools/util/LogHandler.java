package oracle.dbtools.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public class LogHandler extends Handler {
 
	/**
	 * construct the handler and register it with the root logger
	 * 
	 */
	public LogHandler() {
		// Attached to the root logger, so records from every logger that reach the root pass
		// through publish.
		LogManager.getLogManager().getLogger("").addHandler(this);
	}

	/**
	 * set the log to standard output
	 * @throws IOException 
	 */
	public void setLogFile() throws IOException {
		_logWriter=new PrintWriter(System.out);;
		_bout = null;
	}
	
	
	/**
	 * set the OutputStream log
	 * 
	 * @param os
	 * @throws IOException
	 */
	public void setLogFile(OutputStream os) throws IOException {
		_bout = new BufferedOutputStream(os);
		_logWriter = new OutputStreamWriter(_bout);
	}

	/**
	 * set the log file write
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public void setLogFile(String filename) throws IOException {
		if (_logWriter != null && _bout != null) {
			_logWriter.close();
		}
		// Either name, in any letter case, writes to System.out and opens no file.
		if (filename.equalsIgnoreCase("STDERR")||filename.equalsIgnoreCase("STDOUT")){
			_logWriter=new PrintWriter(System.out);
			_bout = null;
			return;
		}
		_logFile = new File(filename);
		_fout = new FileOutputStream(_logFile.getPath());
		_bout = new BufferedOutputStream(_fout);
		_logWriter = new OutputStreamWriter(_bout);		
	}

	/**
	 * close the log file writer
	 * 
	 * @throws SecurityException
	 */
	@Override
	public void close() throws SecurityException {
		if (_logWriter != null) {
			try {
				if (_bout != null) {
					_logWriter.close();
				} else {
					_logWriter.flush();
				}
			} catch (Exception e) {

			}
			// The handler is removed only when a writer had been set.
			LogManager.getLogManager().getLogger("").removeHandler(this);
		}
	}

	/**
	 * flush the log file writer
	 */
	@Override
	public void flush() {
		if (_logWriter != null) {
			try {
				_logWriter.flush();
			} catch (Exception e) {

			}
		}
	}

        final private static java.util.logging.Logger BASE_LOGGER     = java.util.logging.Logger.getLogger("oracle.dbtools");
	/**
	 * log the captured log records
	 * 
	 * @param record
	 */
	@Override
	public void publish(LogRecord record) {
		assert record != null;
		// Filters by the level of the "oracle.dbtools" logger, not by this handler's own level.
		// Records are dropped while no writer is set.
		if (!BASE_LOGGER.isLoggable(record.getLevel())) {
			return;
		}
		if (_logWriter != null) {
			try {
				logMsg(record);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * log the message into the log file
	 * 
	 * @param msg
	 */
	protected void logMsg(Object msg) {
		if (msg instanceof LogRecord) {
			LogRecord lr = (LogRecord) msg;
			Object[] a = new Object[5];
			a[0] = lr.getLevel() + "";
			a[1] = lr.getSequenceNumber();
			a[2] = _lastMills == 0 ? 0 : lr.getMillis() - _lastMills;
			String t = lr.getSourceClassName();
			if (null==t || t.isEmpty()){
				t = lr.getLoggerName();
			}
			// Only records whose source class, or else logger name, starts with "oracle.dbtools"
			// are written, as "LEVEL: message".
			if (t.startsWith("oracle.dbtools")) {
				a[3] = t;
				a[4] = FORMATTER.format(lr);
				_lastMills = lr.getMillis();
				try{_logWriter.write( (String)a[0] + ": " + (String)a[4] +"\n");
				} catch (Exception ex){}
			}
		}
	}
	private static final Formatter FORMATTER = new Formatter(){
		// this method returns the log event formatted appropriately
		public String format(LogRecord record){
			String result = formatMessage(record);
			// When the message is empty or "null", the thrown exception's message and its top
			// stack frame are used instead.
			if (null==result || result.isEmpty()   || "null".equals(result) ) {
				Throwable t = record.getThrown();
				if (t!=null){
					result = t.getMessage() + (t.getStackTrace().length > 0 ? " - " + t.getStackTrace()[0].toString() : "");
				}
			}
			return result;
		}
	};	
	File _logFile;

	private OutputStream _fout;

	private BufferedOutputStream _bout;

	protected Writer _logWriter;

	private long _lastMills = 0;
}
