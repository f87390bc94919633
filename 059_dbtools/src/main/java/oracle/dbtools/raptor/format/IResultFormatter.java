package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import oracle.dbtools.util.ZipOutputHandler;

public interface IResultFormatter extends IExportFormatOptions {

	public String getType();
	public String getExt();
	public void setOutWriter(Writer outWriter);
	public Writer getOutWriter();
	public void setOutputStream(OutputStream os);
	public OutputStream getOutputStream();
	public void setZipper(ZipOutputHandler zipOutput);
	public ZipOutputHandler getZipper();
	public boolean isSeparateDataFile();
	public void isSeparateDataFile(boolean b);
	public void setEncode(String enc);
	public String getEncode();

	public boolean isDeployCloud();
	public void isDeployCloud(boolean isDeployCloud);
	public Boolean getPromptForTable();
	public void setPromptForTable(Boolean isPrompt);
	public void setTableName(String name);
	public String getFilter();
	public Object getDbObject();
	public void setDbObject(Object dbObject);

	/**
	 * Brackets a whole export, while start/end bracket one result set's output.
	 */
	public void startExport();
	public void finishExport();
	
	
	/**
	 * Called once before any row, then startRow, printColumn for each column, and endRow for each
	 * row, and end last.
	 */
	public void start() throws IOException;
	public void startRow() throws IOException;
	/**
	 * colIdx selects the column's metadata; idx is the position in the output row, and 0 means no
	 * leading separator.
	 */
	public void printColumn(Object s, int colIdx, int idx) throws IOException;
	public void endRow() throws IOException;
	public void end() throws IOException;

	//NB need ability to log just the error message for an export job
	public void log(String s);
	
	/**
	 * true - is readable clob type column
	 * @return
	 */
	public boolean isTextEditorReadable();

    /**
     * true - provides standard encodings to use (this varies between files)
     * @return
     */
    public boolean isStandardEncodings();

    /**
     * return a list of encodes that are valid for the file
     * @return 
     */
    public String[] getEncodings();
    
    /**
     * true - is default value for allowing lobs to be exported
     * @return
     */
    public boolean allowsLobs();

	/**
	 * True if this format supports header row option
	 * @return
	 */
	public boolean isHeaderOptionSupported();
	/**
	 * Access the header option
	 * @return true if header should be shown
	 */
	public boolean isHeader();
	/**
	 * Set the header option
	 * @param isHeader
	 */
	public void isHeader(boolean isHeader);

	/**
	 * Configuration key for the format type control
	 * @return the configuration key for the format type control
	 */
	public String getHeaderConfigKey();

	/**
	 * True if this format is a stream handler
	 * @return
	 */
	public boolean isStreamHandler();

	/**
	 * Stream control for formatters for which isStreamHandler() is true.
	 */
	public void flushStream();

	public void closeStream();


	/**
	 * Validate all options
	 * @return > 0 if there are problems
	 */
	public int validateOptions();
	
	/**
	 * Access the result of the last validation message
	 * @return
	 */
	public String getValidationMessage();
	
	/**
	 * Set validation message
	 * @param vmsg
	 */
	public void setValidationMessage(String vmsg);
	
	/**
	 * Set the data provider used
	 * @param wrapper resultFormatterHelper
	 */
	public void setDataProvider(ResultsFormatterWrapper wrapper);
	
	/**
	 * If possible render to display
	 */
	public void printWithDialog();

	/**
	 * Print the result
	 * @return
	 */
	public int print();
}
