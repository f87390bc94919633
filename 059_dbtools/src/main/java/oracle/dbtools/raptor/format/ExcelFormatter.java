/*
 * Writes query results into an Excel workbook through Apache POI, one data sheet per export run.
 * start() makes the workbook when _sheetIndex is 0, picks a unique sheet name, builds the cell
 * styles and writes an optional header row. For each row, startRow() opens a POI row, the
 * three-argument printColumn() fills its typed cells and endRow() closes it; past the row limit,
 * rows move on to a new sheet. end() can append the SQL text to a shared query sheet and advances
 * _sheetIndex, so several runs fill one workbook. closeStream() writes that workbook to the output
 * stream and resets the state for the next workbook.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Types;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.sql.DATE;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelFormatter extends ResultsFormatter{
    /**
     * Display type passed to the superclass; EXT is the file extension.
     */
    public static final String TYPE = "Excel 95-2003 ( XLS)";
    public static final String EXT = "xls";
    
    public static final String EXPORT_XLS_HEADER = "EXPORT_XLS_HEADER";   
    public static final String EXPORT_XLS_SAVE_QUERY = "EXPORT_XLS_SAVE_QUERY";
    public static final String EXPORT_XLS_QUERY_WS_NAME = "EXPORT_XLS_QUERY_WS_NAME";
    public static final String EXPORT_XLS_WS_NAME = "EXPORT_XLS_WS_NAME";
    
    /**
     * The get...ConfigKey methods return these aliases, which hold the same strings as the
     * EXPORT_XLS_* keys.
     */
    public static final String KEY_HEADER = EXPORT_XLS_HEADER;   
    public static final String KEY_DATA_NAME = EXPORT_XLS_WS_NAME;
    public static final String KEY_QUERY = EXPORT_XLS_SAVE_QUERY;
    public static final String KEY_QUERY_NAME = EXPORT_XLS_QUERY_WS_NAME;
    
    protected Workbook _wb;
    protected Sheet _ws;
    protected CreationHelper _creationHelper;
    /**
     * Counts end() calls since the last closeStream(); while it is 0, the next createWorkBook()
     * makes a fresh workbook, and end() uses it to pick the query sheet row.
     */
    protected int _sheetIndex = 0;
    /**
     * Index of the last row created on the current sheet; -1 means the next startRow() creates row
     * 0.
     */
    protected long _rownum;
    protected Row _currRow;
    private Cell _currCell;
    private CellStyle  _rightAlign;
    private CellStyle _fullDateStyle;
    private CellStyle _shortDateStyle;
    /**
     * Counts the cells printed since the last endRow().
     */
    private long _cell = 0;
    
    private boolean _isHeader;       
    
    private boolean _saveQuery;    
    private String _queryName;                
    /**
     * Set only by a non-empty setDataName() and cleared by startExport(); while set, _dataNameUser
     * takes priority as the sheet name.
     */
    private boolean _isDataNameUser = false;
    private String _dataName;
    private String _dataNameUser;
    
    private String _tableName;
            
    public ExcelFormatter() {
        super(TYPE, "XLS", EXT);
    }
    
    public ExcelFormatter(String type, String desc, String ext){
        super(type, desc, ext);
    }
    
    /**
     * Clears the user sheet name so a name given for an earlier export does not carry over.
     */
    public void startExport() {
      _isDataNameUser = false;
      _dataNameUser = "";
    }
    
    @Override
    public boolean isTextEditorReadable()
    {
        return false;
    }
    
    // override to change workbook type
    protected Workbook newWorkbook() {
        return new HSSFWorkbook();
    }
        
    /**
     * Sheet name precedence is user name, then non-blank table name, then the default message
     * text; the chosen name is made unique among the workbook's existing sheets.
     */
    protected void createWorkBook(){
        // the name is injected after wb is created. we need wb created to be able to get unique name.
        // the workbook is only created for the first sheet
        if(_sheetIndex==0){
            _wb = newWorkbook();
        }
        if(_isDataNameUser){
            _dataName = _dataNameUser;
        }else if(_tableName!=null && _tableName.trim().length()>0){
            _dataName = _tableName;
        }else{
            _dataName = Messages.getString("ExcelFormatter.3");
        }

        // Must run after _wb exists, because uniqueness is checked against the workbook's current
        // sheets.
        _dataName = getUniqueSheetName(_dataName);        

        // Create empty worksheet with given dataName

        _ws = _wb.createSheet(_dataName);
        _creationHelper = _wb.getCreationHelper();
    }
    
    // pass in name and modify if needed
    private String getUniqueSheetName(String name){
        
        // Removes \ [ ] ? * : / and cuts the name to 30 characters, then tries name_2, name_3 and
        // so on until no sheet has that name; if "EMP" exists and "EMP_2" does not, "EMP_2" is
        // returned.
        Integer suffix = 1;
        // strip characters not allowed in sheet names
        String temp = name.replaceAll("[\\\\\\[\\]\\?\\*\\:\\/]", "");
        // set up intital name to check
        name = temp.length()>30?temp.substring(0, 30):temp;
        // save the name we want to modify
        String newName = name;
                        
        // check if the name is the same. don't bother checking the sheet itself.
        Sheet sheet = _wb.getSheet(name);
        // if no match then carry on all fine so just drop through
        while(sheet!=null){
            // got a match or check for same name
            suffix++;
            // Built from the saved base name each time, so suffixes replace each other instead of
            // piling up.
            name = newName + "_" + suffix.toString(); // keeps adding & orig name is long
            sheet = _wb.getSheet(name);
            // A free suffixed name over 30 characters is too long, so the base loses its last
            // character and counting restarts. For example, a 30-character base that exists yields
            // a 32-character "_2" name, so the 29-character base is tried bare next.
            if(sheet==null && name.length()>30){
                // if we chopped the last character we need to reset the process of adding numbers.
                // Just doing this early in the process... even if name is like DEPARTMENT_NUMBER_LOCATION_STUFF
                // underscore will be chopped off before adding numbers and return an acceptable name.
                newName = newName.substring(0, newName.length()-1);
                // if string has got too small then don't keep going
                if(newName.length()<2){
                    // A base cut below 2 characters is returned without checking whether a sheet
                    // already uses it.
                    return newName;
                }
                suffix = 1;
                name = newName;
                // Checks the shortened bare base; if it is free, the loop ends and it is returned.
                sheet = _wb.getSheet(name);
            }
        }
        return name;
    }

    /**
     * Order matters: createWorkBook() must run first, because the styles and data formats below
     * need _wb and _creationHelper.
     */
    public void start() throws IOException {        
        createWorkBook();
        _rightAlign = _wb.createCellStyle();
        _rightAlign.setAlignment(HorizontalAlignment.RIGHT);
        // grab our current font.
        Font font = _wb.createFont();
        // Uses the name of AWT's default font for right-aligned numeric cells.
        font.setFontName(java.awt.Font.decode(null).getName());
        _rightAlign.setFont(font);
        _fullDateStyle = this._wb.createCellStyle();
        // Dates with a time part get this date-time format; _shortDateStyle shows the date only.
        short fmt = this._creationHelper.createDataFormat().getFormat("m/d/yyyy h:mm AM/PM");
        this._fullDateStyle.setDataFormat(fmt);
        _shortDateStyle = this._wb.createCellStyle();
        fmt = this._creationHelper.createDataFormat().getFormat("m/d/yyyy");
        this._shortDateStyle.setDataFormat(fmt);
        _currRow = null;
        _currCell = null;
        // With a header, row 0 holds the column names, and the freeze pane keeps that top row
        // fixed while scrolling.
        if(isHeader()){
            _rownum = 0;
            _currRow = _ws.createRow((short) _rownum);
            short colidx = 0;
            int count = getColumnCount();
            for (int i = 0; i < count; i++) {
                _currCell = _currRow.createCell(colidx);
                _currCell.setCellValue(getColumnName(i));
                colidx++;
            }
            _ws.createFreezePane(0,1,0,1);
        } else {
          // -1 so the first startRow() increment lands on row 0.
          _rownum = -1;  
        }       
    }
       
    /**
     * With limit 65000, the rollover check is true only once _rownum reaches 65001, so a sheet
     * holds rows 0 to 65001. The new sheet gets a POI default name and no header row.
     */
    public void startRow() throws IOException {
        // start a new sheet once the row limit is passed
        if(_rownum > getRowLimit()){
            _ws =  _wb.createSheet();
            _rownum = -1;
        }
        _rownum++;
        // Converts the long index to an int; the row limit keeps it within int range.
        int rno = Integer.valueOf(new String(""+_rownum)); 
        _currRow = _ws.createRow(rno);
    }
    
    protected int getRowLimit(){
        return 65000;
    }

    /**
     * Writes nothing; cells are written by the three-argument overload below.
     */
    public void printColumn(Object __o, int __colIdx) throws IOException {
    }

    public void endRow() throws IOException {
        _cell = 0;
    }
    /**
     * Runs once per export, after its rows. It increments _sheetIndex even when no query is saved.
     */
    public void end() throws IOException {        
        if(_saveQuery){
            String query = getWrapper().getSQL();
            if (query!=null)
            {
                // Looks up the first data sheet by the name chosen in createWorkBook() and sets it
                // to fit on a page when printed.
                _ws = _wb.getSheet(_dataName);
                _ws.setFitToPage(true);
                // default query sheet name
                if(_queryName==null || _queryName.trim().length()==0){
                    _queryName = "SQL";
                }
                // append to one sheet
                _ws = _wb.getSheet(_queryName);
                if(_ws==null){
                    _ws = _wb.createSheet(_queryName);
                }
                int pos = _sheetIndex;
                // Row _sheetIndex+1, so the first export's SQL goes in row 1, the second in row 2,
                // and so on.
                _currRow = _ws.createRow(pos+1);
                _currCell = _currRow.createCell(0);
                _currCell.setCellValue(query);
                int qnum = 1;
            }
        }
        // The next start() then adds a sheet to this workbook instead of creating a new one.
        _sheetIndex++;
    }

    @Override
    public boolean isStreamHandler() {
        return true;
    }
        
    /**
     * Closes the output stream in a finally block even if the write fails, and logs an IOException
     * instead of throwing it.
     */
    @Override
    public void closeStream() {
        try {
            try {
                _wb.write(getOutputStream());            
            } finally {
                getOutputStream().close();
            }
        } catch (IOException e1) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1); // ignore in sake of clean up for now
        }
        // Resetting _sheetIndex to 0 makes the next start() create a new workbook.
        _sheetIndex = 0;
        _wb = null;
        _ws = null;
    }

    @Override
    public void setTableName(String tableName){
        _tableName = tableName;
    }
  
    /**
     * Creates the cell at __colIdx in the row from startRow(). Any failure, including a bad cast
     * or parse, is logged by the outer catch and leaves the cell empty.
     */
    public void printColumn(Object __o, int __colIdx, int __rowIdx) throws IOException {
        try {
        _currCell = _currRow.createCell(__colIdx);
	    _cell++;
        // date, string, number
        int type = 0;
        try {
            // If the type lookup fails, type stays 0 and the value falls to the default string
            // branch.
            type = getDataType(__colIdx);
        } catch (Exception e) {
            // not found; fall through
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        switch (type) {
            case Types.DATE:
                if (__o != null) {
                    // Expects an oracle.sql.DATE. A value at 14:30 gets the date-time style; any
                    // value whose hour is 0, such as 00:30, gets the date-only style.
                    DATE dateVal = (DATE) __o;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateVal.dateValue());
                    int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                    this._currCell.setCellStyle( (hourOfDay != 0) ? this._fullDateStyle : this._shortDateStyle);
                    this._currCell.setCellValue(cal);
                }
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.INTEGER:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.BIGINT: {
                if (__o != null) {
                    this._currCell.setCellStyle(this._rightAlign);
                    BigDecimal val = null;
                    try {
                        // Parses the plain string form first. If that fails, the formatted value
                        // is retried with commas replaced by dots, so "3,5" becomes 3.5.
                        val = new BigDecimal(__o.toString());
                    } catch (Exception e) {
                        val = new BigDecimal(getValue(__o).replace(",", "."));
                    }
                    NLSUtils.format(getConnection(), val);
                    // Stored as a double, so digits beyond double precision are lost; a null
                    // number becomes an empty string cell.
                    this._currCell.setCellValue(val.doubleValue());
                } else {
                    this._currCell.setCellValue("");
                }

                break;
            }
            case Types.VARCHAR: {
                if (__o != null) {
                    this._currCell.setCellValue(getValue(__o));
                }
                break;
            }
            default:
                if (__o != null) {
                    this._currCell.setCellValue(getValue(__o));
                }
                break;
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }

    @Override
    public boolean allowsLobs() {
        return true;
    }    
    
    // Read Header support;
    @Override
    public boolean isHeaderOptionSupported() {
        return true;
    }
    
    public void isHeader(boolean header) {        
        _isHeader=header;        
    }
    
    @Override
    public boolean isHeader() {
        return _isHeader;
    }
    
    // Read Data-Name Support
    @Override
    public boolean isDataNameSupported() {
        return true;
    }
    
    @Override
    public String getDataName() {        
        return _dataName;
    }    
    /**
     * Null or empty names are ignored, so the table name or default name still applies.
     */
    @Override
    public void setDataName(String dataName) {
        if (dataName!=null && dataName.length() > 0) {
            _isDataNameUser = true;
            _dataNameUser = dataName;
        }
    }
    
    /***
     * Read Query Support
     ***/
    @Override
    public boolean isQuerySupported() {
        return true;
        
    }
    
  
    @Override  
    public boolean isQuerySaved() {
        return _saveQuery;                
    }
    
    @Override
    public void isQuerySaved(boolean saveQuery) {
        _saveQuery = saveQuery;        
    }
    
   
    @Override
    public String getQueryName() {
        return _queryName;
    }
    
    @Override
    public void setQueryName(String queryName) {
        _queryName = queryName;
    }
        
    @Override
    public String getHeaderConfigKey() {   
        return KEY_HEADER;
    }
    @Override
    public String getDataNameConfigKey() {
        return KEY_DATA_NAME;
    }
    @Override
    public String getQueryConfigKey() {
        return KEY_QUERY;
    }
    @Override
    public String getQueryNameConfigKey() {
        return KEY_QUERY_NAME;
    }
    
    // the query sheet must not share the data sheet's name
    @Override
    public int validateOptions() {
        int retVal = 0;
        try{
            // Compares against the user name if one was given, otherwise the name last assigned by
            // createWorkBook(); " SQL " and "SQL" count as equal after trim, which gives 1.
            String dataName = _isDataNameUser ? _dataNameUser : _dataName;
            if (_saveQuery && _queryName != null && dataName != null && _queryName.trim().equals(dataName.trim()) && _queryName.trim().length()>0){
                setValidationMessage(Messages.getString("XLSFormatter.NameError"));
                retVal = 1;
            }
        } catch (Exception e){
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);            
        }
        return retVal;
    }        

    // reads CLOBs in chunks; other values are returned as strings
     @Override
     protected String getValue(Object data) {
        try {
                Clob data1;
                if (data instanceof Clob) {
                    // Reads CLOBs 4000 characters at a time from the 1-based position after the
                    // text already read, until the buffer reaches the CLOB length; a
                    // 9000-character CLOB is read at offsets 1, 4001 and 8001.
                    int maxbuffer = 4000;
                    data1 = (Clob) data;
                    StringBuffer retBuffer = new StringBuffer();
                    while (retBuffer.length() < data1.length()) {
                        retBuffer.append(data1.getSubString(retBuffer.length() + 1, maxbuffer));
                    }
                    return retBuffer.toString();
                } else {
                    return super.getValue(data).toString();
                }
        } catch (Exception e) {
                Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                // Returns null after logging; in printColumn's number fallback, this null then
                // ends up in the outer catch.
                return null;
        }
    }
}
