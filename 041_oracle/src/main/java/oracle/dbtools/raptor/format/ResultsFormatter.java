/*
 * Base class for export formatters. It holds the output target, which is either a Writer or a zip
 * handler that takes precedence, together with option values such as the delimiter, enclosures,
 * line terminator and null text, and defaults that report the optional features as unsupported.
 * setDataProvider joins a formatter to a data wrapper in both directions. print(Writer) or doPrint
 * then reach print(), which hands control to the wrapper, and the wrapper calls back the
 * subclass's start, startRow, printColumn, endRow and end. Subclasses emit text through write and
 * read column metadata and values back from the wrapper through the protected getters.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.ZipOutputHandler;

public abstract class ResultsFormatter implements IResultFormatter {
	private static final Logger LOGGER = Logger.getLogger(ResultsFormatter.class.getName()); //$NON-NLS-1$
	
	/**
	 * checkAndFlush counts writes up to this value and flushes on the next one. The writer is
	 * therefore flushed once every 21 writes.
	 */
	protected final int FLUSH_EVERY_N_WRITE = 20;
	
	/**
	 * Result codes for validateOptions; the base always answers CONTINUE.
	 */
	public static final int CONTINUE = 0;
	public static final int CANCEL_WITH_MSG = 1;
	public static final int CANCEL = 2;
	
	protected int _writeTracker = 0;
	private ResultsFormatterWrapper m_wrapper;
	protected int _format; 
	protected Writer _out;
	protected ZipOutputHandler _zipper;
    // list of files to be included in controlling file
	private ArrayList<String> m_addToControllingFile = new ArrayList<String>();
	protected String _type;
	protected String _filter;
	protected String _ext;
    protected Boolean _prompt = false; //$NON-NLS-1$
	protected Object _dbObject;
	
	protected String _EOLChars;  // Pure EOL characters (i.e. \n\r)
	protected String _EOLCharsString; // sequence of characters as string (i.e. backslash, n, backslash, r)
	protected String _delimiter;
	protected boolean _isEnclosed = true;
	protected String _enclosureLeft = "\"";
	protected String _enclosureRight = "\"";
	protected String _replacableEnclosureRight = _enclosureRight; // if right enclosure contains special char(s) we prepend the escape char
	protected boolean _isEnclosureRightDoubled = true;
	protected String _nullValue = ""; //$NON-NLS-1$
	protected String _validationMessage;
	private OutputStream _outStream;
	private String _enc;
	private String _fileName;
	private boolean _isDeployCloud;
	private IRaptorTaskProgressUpdater _updater;
	private ScriptRunnerContext _scriptCtx;
	@Override
	public Object getDbObject() {
		return _dbObject;
	}

	/**
	 *  set the table associated with the data.
	 * @param dbObject - table the data came from.
	 */
	@Override
	public void setDbObject(Object dbObject) {
		_dbObject = dbObject;
	}

	public ResultsFormatter(String type, String filter, String ext) {
		_type = type;
		_ext = ext;
		_filter = filter;
	}

	@Override
	public void startExport(){
	}

	@Override
	public void finishExport(){
	}

	@Override
	public boolean isColumnListFilterable() {
		return true;
	}

	@Override
	public boolean isTextEditorReadable() {
		return true;
	}

	@Override
	public boolean isStandardEncodings() {
		return true;
	}

	@Override
	public String [] getEncodings () {
		return null;
	}
	
	public String getFileName(){
		return _fileName;
	}
	
	public void setFileName(String fileName){
		_fileName=fileName;
	}
	
	@Override
	public String getEncode() {
		return _enc;
	}
	
	@Override
	public void setEncode(String encode) {
		_enc = encode;
	}
	
	@Override
	public boolean isDeployCloud() {
		return _isDeployCloud;
	}
	
	@Override
	public void isDeployCloud(boolean isDeployCloud) {
		_isDeployCloud = isDeployCloud;
	}
	
	@Override
	public Boolean getPromptForTable() {
		return _prompt;
	}

	@Override
	public void setPromptForTable(Boolean prompt) {
		_prompt = prompt;
	}
	
    /**
     * returns the type indicator.
     */
    @Override
    public String getType() {
        return _type;
    }

    /**
     * returns the file extension.
     */
    @Override
    public String getExt() {
        return _ext;
    }

    /**
     * returns the description of the type of file being output.
     */

    @Override
    public String getFilter() {
        return _filter;
    }

    /**
     * All formatters must implement a provider. 
     *
     * @param wrapper
     */
    @Override
    public void setDataProvider(IResultsFormatterWrapper wrapper) {
        // The provider must be a ResultsFormatterWrapper or the cast fails. setParent gives the
        // wrapper a way back to this formatter.
        m_wrapper = (ResultsFormatterWrapper)wrapper;
        m_wrapper.setParent(this);
    }

    protected ResultsFormatterWrapper getWrapper() {
        return m_wrapper;
    }
    
    /**
     * These delegating getters need setDataProvider to have been called first, since m_wrapper is
     * otherwise null.
     */
    protected String getColumnName(int column) {
        return m_wrapper.getColumnName(column);
    }

    protected int getColumnSize(int column) {
        return m_wrapper.getColumnSize(column);
    }
    protected int getPrecision(int column) {
        return m_wrapper.getPrecision(column);
    }
    protected int getScale(int column) {
        return m_wrapper.getScale(column);
    }

    protected int getColumnCount() {
        return m_wrapper.getColumnCount();
    }
    
    public void print(Writer out){
		print(out, null);
	}
	
	/**
	 * The writer is only stored here. If a zip handler was set earlier, write still sends text to
	 * the zip handler rather than to this writer.
	 */
	public void print(Writer out, IRaptorTaskProgressUpdater updatorIn){
		_out = out;
		_updater = updatorIn;
		print();
	}

	@Override
	public boolean isStreamHandler(){
		return false;
	}

	@Override
	public void flushStream(){
	}

	@Override
	public void closeStream(){
	}
	
	@Override
	public int validateOptions() {
		return CONTINUE;
	}
	
	@Override
	public String getValidationMessage(){
		return _validationMessage;
	}
	
	@Override
	public void setValidationMessage(String message){
		_validationMessage=message;
	}
	
	@Override
	public boolean allowsLobs(){
		return false;
	}
	
	@Override
	public boolean isHeaderOptionSupported(){
		return false;
	}
	
	@Override
	public void isHeader(boolean isHeader){		
	}
	
	@Override
	public boolean isHeader(){
		return false;
	}

	@Override
	public String getHeaderConfigKey(){
		return "";
	}

	@Override
	public boolean isSeparateDataFileSupported(){
		return false;
	}
	
	@Override
	public boolean isSeparateDataFile(){
		return false;
	}
	
	@Override
	public void isSeparateDataFile(boolean isSeparateDatafile){
	}

	@Override
	public String getSeparateDataFileConfigKey(){
		return "";
	}

	@Override
	public boolean isCommitSupported(){
		return false;
	}
	
	@Override
	public boolean isCommit(){
		return false;
	}

	public int getCommitRows() {
		return 0;
	}

	public void setCommitRows(int num) {
	}
	
	@Override
	public void isCommit(boolean isCommit){		
	}
	
	@Override
	public String getCommitConfigKey(){
		return "";
	}

	@Override
	public String getCommitRowsConfigKey() {
		return "";
	}

	@Override
	public boolean isLineTerminatorSupported(){
		return false;
	}

	/**
	 * This stores the raw terminator. getLineTerminator falls back to the registry default only
	 * while the value is null.
	 */
	@Override
	public void setLineTerminator(String lineTerminator){
		_EOLChars = lineTerminator;
	}
	
	public void setLineTerminatorString(String lineTerminator){
		_EOLCharsString = lineTerminator;
	}
	
	public String getLineTerminatorString(){
		return _EOLCharsString;
	}
	
	@Override
	public String getLineTerminatorConfigKey(){
		return "";
	}

	@Override
	public boolean isDelimiterSupported(){
		return false;
	}

	@Override
	public boolean isDelimiterConfigurable(){
		return false;
	}

	@Override
	public String getDefaultDelimiter(){
		return "";
	}

	@Override
	public String getDelimiter(){
		return _delimiter;
	}

	@Override
	public void setDelimiter(String delimiter){
		_delimiter = delimiter;
	}

	@Override
	public String getDelimiterConfigKey(){
		return "";
	}

	@Override
	public boolean isEnclosuresSupported(){
		return false;
	}

	/**
	 * The escaped form of the right enclosure is recomputed so it stays in step with the new right
	 * enclosure.
	 */
	public void setEnclosures(boolean isEnclosed, String left, String right, boolean isRightDoubled){
		_isEnclosed = isEnclosed;
		_enclosureLeft = left;
		_enclosureRight = right;
		_replacableEnclosureRight = handleSpecialEnclosure(right);
		_isEnclosureRightDoubled = isRightDoubled;
	}

	@Override
	public void isEnclosed(boolean isEnclosed){
		_isEnclosed = isEnclosed;
	}

	@Override
	public boolean isEnclosed(){
		return _isEnclosed;
	}

	@Override
	public String getEnclosureLeft(){
		return _enclosureLeft;
	}

	@Override
	public void setEnclosureLeft(String string){
		_enclosureLeft = string;
	}

	@Override
	public String getEnclosureRight(){
		return _enclosureRight;
	}

	@Override
	public void setEnclosureRight(String string){
		_enclosureRight = string;
		_replacableEnclosureRight = handleSpecialEnclosure(string);
	}

	@Override
	public String getEnclosuresConfigKey(){
		return "";
	}

	@Override
	public String getEnclosureLeftConfigKey(){
		return "";
	}

	@Override
	public String getEnclosureRightConfigKey(){
		return "";
	}

	@Override
	public String getEnclosureRightDoubleConfigKey(){
		return "";
	}


	@Override
	public boolean isEnclosureRightDoubleConfigurable() {
		return true;
	}

	@Override
	public boolean isTableNameSupported(){
		return false;
	}

	@Override
	public boolean isDataNameSupported(){
		return false;
	}

	@Override
	public String getDataName(){
		return "";
	}

	@Override
	public void setDataName(String dataName){		
	}
	
	@Override
	public String getDataNameConfigKey(){
		return "";
	}

	@Override
	public boolean isQuerySupported(){
		return false;
	}
	
	@Override
	public boolean isQuerySaved(){
		return false;
	}
	
	@Override
	public void isQuerySaved(boolean isQuerySaved){		
	}

	@Override 
	public String getQueryName(){
		return "";
	}

	@Override
	public void setQueryName(String queryName){		
	}

	@Override
	public String getQueryConfigKey(){
		return "";
	}

	@Override
	public String getQueryNameConfigKey(){
		return "";
	}

	
	public boolean isTruncateSupported() {
		return false;
	}
	
	public boolean isTruncate(){
		return false;
	}
	
	public void isTruncate(boolean truncate) {
	}

	@Override
	public int print() {
		int rowsPrinted = 0;
		try {
			if(_updater != null){
				rowsPrinted = m_wrapper.print(_updater);
			}else{
				rowsPrinted = m_wrapper.print();
			}
        } catch (ExecutionException e) {
            // Check if this is cancellation exception, which is fine 
            if(e.getCause() instanceof CancellationException){
            	LOGGER.log(Level.INFO, Messages.getString("ResultsFormatter.15"));  //$NON-NLS-1$
            }else{
            	// The message is the top stack frame of the exception itself, not of its cause.
            	LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
		} catch (Exception e) { 
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}finally{
			if (_out!=null){
				try {
					_out.flush();
				} catch (IOException e) {
				}
			}			
		}
		return rowsPrinted;
	}
	
	protected void write(String str) throws IOException {
		// Null text is ignored. With neither a zip handler nor a writer, the text is dropped, but
		// it still counts toward the flush interval.
		if (str!=null){
			if (_zipper != null) {
				_zipper.writeEntryText(str);
			} else {
				if (_out !=null)
					_out.write(str);
			}
			checkAndFlush();
		}
	}
	
	/**
	 * Trace: the tracker starts at 0 and writes 1 to 20 raise it to 20. Write 21 finds it not
	 * below 20, so it flushes and resets to 0.
	 */
	protected void checkAndFlush() throws IOException {
		if (_writeTracker < FLUSH_EVERY_N_WRITE) {
			_writeTracker++;
		} else {
			if (_out !=null)
				_out.flush();
			_writeTracker = 0;
		}
	}
	
	protected void addToControllingFile(String fileName) {
		m_addToControllingFile.add(fileName);
	}
	
	/**
	 * Each call takes the list collected so far and leaves an empty one behind, so a name is
	 * returned only once.
	 */
	public ArrayList<String> getAddToControllingFile() {
		ArrayList<String>ret = m_addToControllingFile;
		m_addToControllingFile = new ArrayList<String>();
		return ret;
	}
	
	@Override
	public void log(String message) {
		// Progress text only reaches the updater's descriptor; without an updater, log does
		// nothing.
		if(_updater != null) {
			_updater.getDescriptor().setMessage(message);
		}
	}
	
	@Override
	public Writer getOutWriter() {
		return _out;
	}
	
	@Override
	public void setOutWriter(Writer out) {
		// A writer and a zip handler exclude each other: setting one clears the other here and in
		// setZipper.
		_zipper = null;
		_out = out;
	}

	@Override
	public OutputStream getOutputStream() {
		return _outStream;
	}
	
	@Override
	public void setOutputStream(OutputStream out) {
		// A writer is built over the stream only when no writer is set yet and an encoding is
		// known. An unsupported encoding name falls back to the platform default charset, and with
		// no encoding _out is left as it was.
		_outStream = out;
		if (_out==null && _enc != null) {
			try {
				_out = new OutputStreamWriter(out, _enc);
			} catch (UnsupportedEncodingException e) {
				_out=new OutputStreamWriter(out);
			}
		}
	}

	@Override
	public void setZipper(ZipOutputHandler zipper) {
		_zipper = zipper;
		_out = null;
	}
	
	@Override
	public ZipOutputHandler getZipper() {
		return _zipper;
	}
	
	public void setUpdater(IRaptorTaskProgressUpdater updater){
		_updater = updater;
	}
	
	public void interrupt (){
	}
	
	public ResultsFormatterWrapper getResultsFormatterWrapper() {
		return m_wrapper;
	}
    protected Object getValue(Object column) {
        return m_wrapper.getValue(column);
    }

	/**
	 * A type that cannot be read comes back as -1, which matches no java.sql.Types constant, so
	 * type checks such as the numeric test in JSONFormatter treat the column as text.
	 */
	public int getDataType(int column) {
		int dt = -1;
		try {
			dt = m_wrapper.getDataType(column);
		} catch (SQLException e) {
			// ignored; -1 is returned
		}
		return dt;
	}

	
	/**
	 * The date and timestamp formats follow the NLS settings of the wrapper's connection.
	 */
	public String getTimeStampFormat() {
		return NLSUtils.getTimeStampFormat(m_wrapper.getConnection());
	}

	public String getTimeStampTZFormat() {
		return NLSUtils.getTimeStampWithTimeZoneFormat(m_wrapper.getConnection());
	}

	public String getDateFormat() {
		return NLSUtils.getDateFormat(m_wrapper.getConnection());
	}

	public String getFormattedDATE(Object value) {
		return NLSUtils.format(m_wrapper.getConnection(), value);
	}
	
	/**
	 * The right enclosure is matched literally here, so every occurrence of it is doubled.
	 */
	public String enclosureRightDouble(String str) {	
		// This is a literal replace, not a regex. With the right enclosure " the value a"b becomes
		// a""b.
		return str.replace(_enclosureRight,
								_enclosureRight + _enclosureRight);
	}
	
	/**
	 * Each ) is prefixed with a backslash and every other character is copied as is, so "x)"
	 * becomes "x\)". The result is kept as _replacableEnclosureRight.
	 */
	public String handleSpecialEnclosure(String enclosure) {	
		StringBuffer sbEnclosureRight = new StringBuffer();
		for (int i = 0; i < enclosure.length(); i++) {
            char chElemRight = enclosure.charAt(i);
            if (chElemRight == ')') 
            	sbEnclosureRight.append('\\');
            sbEnclosureRight.append(chElemRight);
        }
		return sbEnclosureRight.toString();
	}

	public Connection getConnection() {
		return m_wrapper.getConnection();
	}

    @Override
	public String getLineTerminator() {
		if (_EOLChars == null)
		    _EOLChars = FormatRegistry.getLineTerminator();
		return _EOLChars;
	}

	public boolean doPrint(final IRaptorTaskProgressUpdater updater) {
		// associationCompleted is never changed, so doPrint returns false whatever happens.
		boolean associationCompleted = false;
		final ResultsFormatter formatter = this;
            try {
            	formatter.setUpdater(updater);
                if (updater != null){
                    // A cancellation already requested stops the run here, before any output.
                    // print() catches its own failures, so only this check can reach the catch
                    // below.
                    updater.checkCanProceed();
                }
                formatter.print();
            } catch (ExecutionException e) {
                // Check if this is cancellation exception, which is fine 
                if(e.getCause() instanceof CancellationException){
                	LOGGER.log(Level.INFO, Messages.getString("ResultsFormatter.15"));  //$NON-NLS-1$
                }else{
                	LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            
		return associationCompleted;
	}
	/**
	 * Doubles every double quote in the given string, so that the value can be
	 * surrounded by double quotes.
	 * 
	 * @param in
	 * @return the string with doubled double quotes
	 */
	public String cleanString(String in){
		// Example: say "hi" becomes say ""hi"". The input must not be null.
		StringBuilder ret = new StringBuilder("");
		
		Character bs = '"';
		for(int i = 0; i<in.length(); i++){
			Character c = in.charAt(i);
			if(c.equals(bs))
				ret=ret.append("\"\"");
			else
				ret=ret.append(c);
		}
		
		return ret.toString();
	}
	
	public void close() {
		if(m_wrapper != null){
			// The wrapper owns the data source; for a result-set wrapper this closes the result
			// set.
			m_wrapper.close();
		}
	}
	@Override
	public void setScriptContext(ScriptRunnerContext ctx) {
		_scriptCtx = ctx;

	}
	@Override
	public ScriptRunnerContext getScriptContext(){
		return _scriptCtx;
	}

	@Override
	public boolean isInternalOnly() {
		return false;
	}

    /**
     * Whether the output counts toward the spool file's size limit; the plain text formats say
     * yes.
     */
    @Override
    public Boolean isCandidateForSpoolMax() {
        // The base answers false, so only subclasses that override this count toward the limit.
        return Boolean.FALSE;
    }

    @Override
    public String getMimeType() {
        // Subclasses that do not override this, JSONFormatter among them, report text/plain.
        return "text/plain"; //$NON-NLS-1$
    }
}
