package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.ZipOutputHandler;

/**
 * A formatter is driven by start(), then for each row startRow(), printColumn() once per column
 * and endRow(), then end(). HTMLFormatter needs exactly this order to produce well-formed markup.
 */
public interface IResultFormatter extends IExportFormatOptions {
    public String getType();
    public String getExt(); 
    public String getMimeType();
    public void setOutWriter(Writer out);
    public Writer getOutWriter();
    public void setOutputStream(OutputStream out);
    public OutputStream getOutputStream();
    public void setZipper(ZipOutputHandler zipper);
    public ZipOutputHandler getZipper();
    public boolean isSeparateDataFile();
    /**
     * This overload, taking a flag, is the setter for isSeparateDataFile(). isDeployCloud and
     * isHeader follow the same pattern.
     */
    public void isSeparateDataFile(boolean sFile);
    public void setEncode(String encode);
    public String getEncode();
    public boolean isDeployCloud(); 	// allow for output file parsing eg applet dir=somdir 
    public void isDeployCloud(boolean parseOutputFile);
    public Boolean isCandidateForSpoolMax();
    public Boolean getPromptForTable();
    public void setPromptForTable(Boolean promptForTable);
    public void setTableName(String tableName);
    public String getFilter();
    public Object getDbObject();
    public void setDbObject(Object dbObj);
    public void startExport(); // eg spool start
    public void finishExport(); // eg spool end
    public void start() throws IOException; // eg <xml><data>
    public void startRow() throws IOException; // <row> or <tr> for html
    /**
     * HTMLFormatter looks up the column data type by viewIndex.
     */
    public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException; // <colname>value</colname>
    public void endRow() throws IOException; // </row> or </tr> for html
    public void end() throws IOException; // </data></xml>
    public void log(String log);
    public boolean isTextEditorReadable(); // if I can't send directly to Workbook 'To Text Editor' option
    public boolean isStandardEncodings(); // ie do we offer UTF8 and variants
    public String[] getEncodings();
    public boolean allowsLobs();
    public boolean isHeaderOptionSupported();
    public boolean isHeader();
    public void isHeader(boolean header);
    public String getHeaderConfigKey();
    public boolean isStreamHandler();
    public void flushStream();
    public void closeStream();
    public int validateOptions();
    public String getValidationMessage();
    public void setValidationMessage(String validationMessage);
    public void setDataProvider(IResultsFormatterWrapper dataProvider);
    public int print();
    public void setScriptContext(ScriptRunnerContext context);
    public ScriptRunnerContext getScriptContext();
    public boolean isInternalOnly(); // this will not show in help or anywhere except as internal only eg redirect
}
