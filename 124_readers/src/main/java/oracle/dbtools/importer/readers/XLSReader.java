/*
 * Reads rows from a legacy Excel workbook through Apache POI and hands them out as arrays of
 * display strings. openFile builds the workbook, selects the first sheet and creates a formula
 * evaluator; setPage switches sheets, and start reopens the file on the same sheet if the stream
 * was closed. The header is the first non-empty row at or after the skip offset, and its first and
 * last cell numbers set the column span that getRow, getColumnNames and getWidth work over. Cells
 * are turned into text by Value and handleNumberValue, so numbers, dates, booleans and formula
 * results arrive as strings. currentRow doubles as the header flag: while it is 0, isHeader is
 * true.
 */
package oracle.dbtools.importer.readers;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.cmdline.Messages;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * XLSReader.java
 * 
 * Implementation of Datareader for XLS files
 * 
 */

public class XLSReader extends DataReader {
    /**
     * This is a SimpleDateFormat timestamp pattern. It is used as
     * the fallback for any Excel format that contains "h".
     */
    private static final String PATTERN_TIMESTAMP = "yyyy-MM-dd HH:mm"; //$NON-NLS-1$
    private final static String PATTERN_SHORT_DATE = "MM/dd/yyyy";
    private final static String PATTERN_LONG_DATE = "MMM/dd/yyyy";
    /**
     * Caches column widths per sheet, keyed by column position, so getWidth scans a column of a
     * given sheet only once.
     */
    private Map<Sheet, Map<Integer,Integer>> sheetWidths = new HashMap<Sheet, Map<Integer,Integer>>();
    /**
     * Width map of the sheet the last getWidth call worked on; the same map object is stored back
     * into sheetWidths.
     */
    private Map<Integer,Integer> colwidths;    

    public static String NAME = Messages.getString("XLSReader.0"); //$NON-NLS-1$
    public static final String FORMAT =  "XLS";
    public static final String EXT = "xls"; //$NON-NLS-1$

    public static final String KEY_HEADER = "IMPORT_XLS_HEADER"; //$NON-NLS-1$
    /**
     * Set only by a successful openFile and used by start to reopen the same file.
     */
    private String _fileName;

    /**
     * Stream behind _workbook; closeFile nulls it, and start takes a null stream as the signal to
     * reopen.
     */
    private FileInputStream _xlsFileReader;

    private Workbook _workbook;

    /**
     * Built from the open workbook in openFile, so it evaluates formulas of that workbook;
     * closeFile leaves it in place.
     */
    private FormulaEvaluator _evaluator;

    /**
     * Nothing in this class assigns it, so header and data scans start at row 0.
     */
    private int _skipRows = 0;
    private Sheet currentSheet;
    /**
     * Cached header row. When set, data rows and widths are read over its cell span; when null,
     * getRow reads each row from column 0 up to that row's own last cell. setPage clears it.
     */
    private Row headerRow;
    /**
     * Index of the next row readline returns; 0 also means the header has not been passed yet (see
     * isHeader).
     */
    private int currentRow = 0;
    /**
     * Widest row found by getPreviewRows, reported by getColumnCount once isHeader is false.
     */
    private int _colCount = 0;

    // Default decimal separator
    private static char _decimalSeparator = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
    
    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public String getType() {
        return EXT;
    }

    @Override
    public String getFormat() {
        return FORMAT;
    }
    
    /**
     * Collects each non-empty row from the first non-empty row to the last, so the header row is
     * included, and records the widest one in _colCount. Any exception stops the scan and the rows
     * read so far are returned.
     */
    @Override
    public List<Object[]> getPreviewRows() {
        List<Object[]> rows = new ArrayList<Object[]>();
        Object[] row = null;
        try {
            int last = currentSheet.getLastRowNum();
            int skipRows = getSkipRows();
            int first = getFirstNonEmptyRowNumber(skipRows);

            // Reset so the width reflects only this scan, not a sheet previewed earlier.
            _colCount = 0;
            for (int i = first; i <= last; i++) {
                row = getRow(i);
                if (row != null) {
                    if (row.length > _colCount) {
                        _colCount = row.length;
                    }
                    rows.add(row);
                }
            }
        } catch (Exception e) {
            // return the rows read so far
        }
        return rows;
    }

    /**
     * While isHeader is true the count is the header's cell span: getLastCellNum is one past the
     * last used cell, so cells in columns 2 to 5 give 6 - 2 = 4, and when the first cell is column
     * 0 the last number is the count itself. After the header has been passed, the preview width
     * is used.
     */
    @Override
    public int getColumnCount() {
        int retVal = 0;
        int first = 0;
        int last = 0;

        if (isHeader()) {
            int skipRows = getSkipRows();
            int headerRowNumber = getFirstNonEmptyRowNumber(skipRows);

            
            // Refreshes the cached header row so later getRow and getWidth calls use its span.
            headerRow = getHeaderRow();


            currentSheet.getRow(headerRowNumber);

            if (headerRow != null) {
                first = headerRow.getFirstCellNum();
                last = headerRow.getLastCellNum();
                if (first == 0) {
                    retVal = last;
                } else {
                    retVal = last - first;
                }
            }
            return retVal;
        } else {
            return _colCount;
        }
    }

    /**
     * Names come from the header cells between its first and last cell numbers and stay cached in
     * m_headerRowColumnNames until setPage clears them; after the header has been passed, default
     * names are returned instead. With no header row the span is 0 to 0 and the array is empty.
     */
    @Override
    public String[] getColumnNames() {
        int first = 0;
        int last = 0;
        if (isHeader()) {
            if (m_headerRowColumnNames == null) {
                if (headerRow == null) {
                    headerRow = getHeaderRow();
                }
                if (headerRow != null) {
                    first = headerRow.getFirstCellNum();
                    last = headerRow.getLastCellNum();
                }
                List<String> names = new ArrayList<String>();
                HashMap<Object, Integer> map = new HashMap<Object, Integer>();
                for (int i = first; i < last; i++) {
                    int colNameIdx = i + 1;
                    Cell cell = headerRow.getCell(i);
                    Object ob = cell != null ? Value(cell) : null;
                    // Header text is upper-cased with spaces turned into underscores, so "First
                    // Name" becomes FIRST_NAME; a cell whose value is null, such as a blank cell,
                    // gets the default prefix plus its 1-based column index.
                    String obStr = ob != null ? ob.toString().toUpperCase().replaceAll(" ", "_") : getDefColumn()
                            + colNameIdx;
                    if (cell != null) {
                        // Repeated names get a running count appended: three header cells reading
                        // ID give ID, ID2 and ID3.
                        if (map.containsKey(obStr)) {
                            map.put(obStr, map.get(obStr) + 1);
                            names.add(obStr.toString() + String.valueOf(map.get(obStr)));
                        } else {
                            map.put(obStr, 1);
                            names.add(obStr);
                        }

                    } else {
                        // A missing cell takes the default prefix with its 1-based index, so a gap
                        // at column index 2 gives the prefix followed by 3.
                        names.add(getDefColumn() + colNameIdx);
                    }
                }
                m_headerRowColumnNames = names.toArray(new String[names.size()]);
            }
            return m_headerRowColumnNames;
        } else {
            return getDefaultColumnNames();

        }

    }

    /**
     * The header is the first row object at or after the skip offset; the result can be null when
     * the sheet has no such row.
     */
    private Row getHeaderRow() {
        int skipRows = getSkipRows();
        int headerRowNumber = getFirstNonEmptyRowNumber(skipRows);
        return currentSheet.getRow(headerRowNumber);
    }

    
    /**
     * Returns one row's cells as strings, or null when the row is missing or every cell in the
     * span is missing or yields null.
     */
    private Object[] getRow(int rowNum) {
        Row row = currentSheet.getRow(rowNum);
        int lastCol = 0;
        Object[] retVal = null;
        List<Object> objRow = new ArrayList<Object>();
        
        if (row != null) {
            boolean hasValue = false;
            if (headerRow == null) {
                lastCol = row.getLastCellNum();
            } else {
                // Use the last column number of the header row for the data
                // rows.
                lastCol = headerRow.getLastCellNum();
            }
            for (int i = headerRow == null ? 0 : headerRow.getFirstCellNum(); i < lastCol; i++) {
                Cell cell = row.getCell(i);
                if (cell != null) {
                    Object value = Value(cell);
                    // Blank and unsupported cells give null
                    if (value != null) {
                        objRow.add(value);
                        hasValue = true;
                    } else {
                        objRow.add(null);
                    }
                } else {
                    objRow.add(null);
                }
            }
            // If the row contains any value return it.
            if (hasValue) {
                // Value returns only strings or null, which is what lets the list go into a String
                // array; a formula that yields "" counts as a value, so such a row is still
                // returned.
                retVal = objRow.toArray(new String[objRow.size()]);
            }
        }
        return retVal;
    }

    /**
     * True while currentRow has not passed the last row index; false when no sheet is selected.
     */
    @Override
    public boolean hasMoreRows() {
        return currentSheet == null ? false: currentRow < currentSheet.getLastRowNum()+1;
    }

    @Override
    public String getType(int columnPosition) {
        return null;
    }

    /**
     * A column's width is the longest text any row gives for it, from the header row down,
     * measured on the same strings handleNumberValue produces; results are cached per sheet.
     * columnPosition is counted from the header's first cell when a header is cached.
     */
    @Override
    public int getWidth(int columnPosition) {
        if (sheetWidths.get(currentSheet) != null) {
            this.colwidths = sheetWidths.get(currentSheet);
        } else {
            this.colwidths = new HashMap<Integer, Integer>();
        }
        if (this.colwidths.get(columnPosition)!=null){
            return this.colwidths.get(columnPosition);
        }
        int width = 0;
        Row row = null;
        
        int skipRows = getSkipRows();
        int startRow = getFirstNonEmptyRowNumber(skipRows);

        // The i == 0 clause makes row 0 checked even when the sheet reports no rows.
        for (int i = startRow; i == 0 || i < currentSheet.getLastRowNum()+1; i++) {
            row = currentSheet.getRow(i);
            int tmpwidth = 1;
            if (row != null) {
                Cell cell = row.getCell(columnPosition + (headerRow == null ? 0 : headerRow.getFirstCellNum()));
                String tempVal = "";
                if (cell != null) {
                    switch (cell.getCellType()) {
                    case STRING:
                        if (cell.getStringCellValue() == null){
                            tmpwidth = 0;
                            break;
                        }
                        tempVal = cell.getStringCellValue();
                        tmpwidth = tempVal != null ? tempVal.length() : 0;
                        break;
                    case NUMERIC:
                        double val = cell.getNumericCellValue();

                        if (DateUtil.isCellDateFormatted(cell)){
                            tempVal = handleNumberValue(cell, val);
                        } else {
                            tempVal = handleNumberValue(cell, val);
                        }
                        tmpwidth = tempVal.length();
                        short dataFormat = cell.getCellStyle().getDataFormat(); 
                        // For format index 0 or 49, two characters are dropped when the text ends
                        // in ".0", so "12.0" counts as width 2.
                        if ((dataFormat == 0 || dataFormat == 49) && tempVal.endsWith(".0")){
                            tmpwidth = tmpwidth -2;
                        }
                        break;
                    case FORMULA:
                        // Formula cells are measured by their evaluated result; blank and error
                        // results count as zero width.
                        CellValue cellValue = _evaluator.evaluate(cell);
                        switch (cellValue.getCellType()) {
                        case BOOLEAN:
                            tmpwidth = Boolean.toString(cellValue.getBooleanValue()).length();
                            break;
                        case NUMERIC:
                            val = cellValue.getNumberValue();

                            if (DateUtil.isCellDateFormatted(cell)){
                                tempVal = handleNumberValue(cell, val);
                            } else {
                                tempVal = handleNumberValue(cell, val);
                            }
                            tmpwidth = tempVal.length();
                            dataFormat = cell.getCellStyle().getDataFormat(); 
                            if ((dataFormat == 0 || dataFormat == 49) && tempVal.endsWith(".0")){
                                tmpwidth = tmpwidth -2;
                            }

                            break;
                        case STRING:
                            if (cellValue.getStringValue() == null){
                                tmpwidth = 0;
                                break;
                            }
                            tempVal = cellValue.getStringValue();
                            tmpwidth = tempVal != null ? tempVal.length() : 0;

                            break;
                        case BLANK:
                            tmpwidth = 0;
                            break;
                        case ERROR:
                            tmpwidth = 0;
                            break;
                        }
                        break;
                    case BOOLEAN:
                        // Booleans measure as "true" (4) or "false" (5).
                        tmpwidth = Boolean.toString(cell.getBooleanCellValue()).length();
                        break;
                    default:
                        tmpwidth = 0;
                    }
                }

                if (tmpwidth > width) {
                    width = tmpwidth;
                }
            }
        }
        // Even a zero width is stored, so the column is not scanned again for this sheet.
        this.colwidths.put(columnPosition, width);
        sheetWidths.put(currentSheet, this.colwidths);
        return width;
    }
    
    /**
     * With no open workbook a warning is logged, then the sheet count call throws and 0 is
     * returned.
     */
    @Override
    public int getNosPages() {
        try {
            if (_workbook == null) {
                throw new DataReaderException(Messages.getString("XLSReader.2")); //$NON-NLS-1$
            }
        } catch (DataReaderException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        try {
            return _workbook.getNumberOfSheets();
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Sheet names in sheet-index order, so position i matches the pageid that setPage takes. Needs
     * an open workbook.
     */
    @Override
    public String[] getPageNames(){
        ArrayList<String> list = new ArrayList<String>();
        
        for (int i=0; i < _workbook.getNumberOfSheets(); i++){
            list.add(_workbook.getSheetName(i));
        }            
        
        return list.toArray(new String[list.size()]);
    }
    
    @Override
    public String getPageLabel() {
        return Messages.getString("XLSReader.3"); //$NON-NLS-1$
    }
    
    public Sheet getCurrentPage() {
        return currentSheet;
    }
    
    /**
     * Closes any previous stream, opens the file, builds the workbook through newWorkbook so a
     * subclass can choose the format, and selects sheet 0. Workbook, evaluator and file name are
     * stored only after all of that succeeds; failures reach the caller as DataReaderException.
     */
    @Override
    public void openFile(String filename) throws DataReaderException {
        Workbook workbook = null;
        try {
            closeFile();
            _xlsFileReader = new FileInputStream(filename);
            workbook = newWorkbook(_xlsFileReader);
            currentSheet = workbook.getSheetAt(0);

        } catch (DataReaderException dre) {
            closeFile();
            throw dre;
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            throw new DataReaderException(e.getMessage());
        }
        _workbook = workbook;
        _evaluator = _workbook.getCreationHelper().createFormulaEvaluator();
        _fileName = filename;
    }
    
    /**
     * Create an HSSFWorkbook out of the reader
     * @param reader
     */
    protected Workbook newWorkbook(FileInputStream reader) throws DataReaderException {
        // Any Throwable from POI while parsing is logged and turned into a DataReaderException.
        try {
            return new HSSFWorkbook(reader);
        } catch (Throwable e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            throw new DataReaderException(e.getMessage());
        }
    }
    
    /**
     * Drops the stream and workbook but keeps currentSheet and the evaluator, which start uses to
     * reopen at the same sheet index.
     */
    @Override
    public void closeFile() {
        try {
            if (_xlsFileReader != null) {
                _xlsFileReader.close();
            }
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        _xlsFileReader = null;
        _workbook = null;
    }
    
    /**
     * Rewinds to the header. If the stream was closed it notes the current sheet's index (0 when
     * none), reopens the file and selects that index again, since openFile always selects sheet 0.
     */
    @Override
    public void start() throws DataReaderException {
        currentRow = 0;
        if (_xlsFileReader == null){
            int sheetIndex = currentSheet == null ? 0 : currentSheet.getWorkbook().getSheetIndex(currentSheet);
            openFile(_fileName);
            currentSheet = _workbook.getSheetAt(sheetIndex);
        }
    }

    /**
     * Booleans become "true" or "false", strings pass through with null as "", numbers and dates
     * go through handleNumberValue, and blank cells give null. Formula cells are evaluated first,
     * and their blank and error results give "" rather than null. Any other plain cell type gives
     * null.
     */
    private Object Value(Cell cell) {
        Object val = null;

        if (cell != null) {
            switch (cell.getCellType()) {
            case BOOLEAN:
                if(cell.getBooleanCellValue()) {
                    return "true";
                } else {
                    return "false";
                }
            case STRING:
                return cell.getStringCellValue() == null? "": cell.getStringCellValue();
            case NUMERIC:
                return handleNumberValue(cell, cell.getNumericCellValue());
            case BLANK:
                val = null;
                break;
                
            case FORMULA:
                CellValue cellValue = _evaluator.evaluate(cell);
                switch (cellValue.getCellType()) {
                case BOOLEAN:
                    if(cellValue.getBooleanValue()) {
                        return "true";
                    } else {
                        return "false";
                    }
                case STRING:
                    return cellValue.getStringValue() == null? "": cellValue.getStringValue();
                case NUMERIC:
                    return handleNumberValue(cell, cellValue.getNumberValue());             
                case BLANK:
                    return "";
                case ERROR:
                    return "";
                default:
                    // Any other evaluated type falls back to the cell's numeric value.
                    return handleNumberValue(cell, cell.getNumericCellValue());
                }
            }
        }
        return val;
    }

    /**
     * Date-formatted cells are rendered with a Java pattern built from the cell's Excel format
     * string; other numbers become plain decimal text. The d argument is used only for non-date
     * cells, since dates are read from the cell itself.
     */
    private String handleNumberValue(Cell cell, double d) {
        String cellValueString = "";

        if (DateUtil.isCellDateFormatted(cell)){
            short formatIndex = cell.getCellStyle().getDataFormat(); 
            Date date = cell.getDateCellValue(); 
            DataFormat dataFormat = _workbook.createDataFormat();
            String dtFormat = dataFormat.getFormat(formatIndex);
            SimpleDateFormat format = new SimpleDateFormat();
            String javaPattern = getJavaPatternFromXLSDateFormat(dtFormat);
            
            // Built-in short date format shows a four-digit year
            if (dtFormat.equals("m/d/yy")){
                javaPattern = PATTERN_SHORT_DATE;
            }
            
            try {
                // A null or empty converted pattern is replaced by the default for the format; if
                // applyPattern rejects the pattern, the default is tried, and Date.toString is the
                // last resort.
                if (javaPattern == null || javaPattern.isEmpty()){
                    javaPattern = getDefaultJavaPattern(dtFormat);
                }
                format.applyPattern(javaPattern);
                cellValueString = format.format(date);
            } catch (Exception e) {
                try {
                    format.applyPattern(getDefaultJavaPattern(dtFormat));
                    cellValueString = format.format(date);
                } catch (Exception e2) {
                    cellValueString = date.toString();
                }
            }


        } else {
            Double val = d;
            long i;
            double f;
            short dataFormat = cell.getCellStyle().getDataFormat(); 
            // BigDecimal avoids exponent notation: 1.5E7 becomes "15000000".
            cellValueString = BigDecimal.valueOf(d).toPlainString();
            i = val.longValue();
            f = val - (double) i;
            // Whole numbers with format index 0, 1 or 49 are written as a long, so 42.0 becomes
            // "42"; 42.5 keeps its fraction.
            if ((dataFormat == 0 || dataFormat == 1 || dataFormat == 49) && f == 0) {

                cellValueString = i + "";
                return cellValueString;
            }
            // The point is swapped for the default locale's separator, so 42.5 becomes "42,5" in a
            // locale that uses a comma.
            cellValueString = cellValueString.replace('.', _decimalSeparator);

        }
        
        return cellValueString;
    }
    
    /**
     * Any 'h' gives the timestamp pattern, "mmm" the month-name date, anything else the numeric
     * date; "dd-mmm-yy" yields "MMM/dd/yyyy".
     */
    private String getDefaultJavaPattern(String xlsDtFormat){
        if (xlsDtFormat.contains("h")){
            return PATTERN_TIMESTAMP;
        } else if (xlsDtFormat.contains("mmm")){
            return PATTERN_LONG_DATE;
        } else {
            return PATTERN_SHORT_DATE;
        }
    }
    
    /**
     * Converts an Excel date format to a SimpleDateFormat pattern. The order of the replacements
     * matters. Every 'm' first becomes 'M', and only the ones that follow ':' or precede ':s' are
     * turned back into minutes. For example, "m/d/yyyy h:mm" becomes "M/d/yyyy HH:mm".
     */
    private String getJavaPatternFromXLSDateFormat(String xlsDtFormat){
        // Every ";@" is removed before the letters are converted.
        String javaPattern = xlsDtFormat.replace(";@", "");
        
        // Move past locale information
        int localeSymbol = javaPattern.indexOf("]");
        
        // Everything up to and including the first ']' is cut off, so a bracketed prefix never
        // reaches SimpleDateFormat.
        if (localeSymbol != -1){
            javaPattern = javaPattern.substring(localeSymbol+1, javaPattern.length());
        }
        javaPattern = javaPattern.replace("m", "M");        // XLS 'm' = month, 'mm' = minutes, Java 'M' = month, 'mm' = minutes
        javaPattern = javaPattern.replace("MMMMM", "MMM");  // Truncate long month names
        javaPattern = javaPattern.replace(":MM", ":mm");    // Fix XLS minutes from ":MM" > "mm"
        javaPattern = javaPattern.replace(":M", ":m");    // Fix XLS minutes from ":M" > "m"
        javaPattern = javaPattern.replace("MM:s", "mm:s");    // XLS minutes before seconds
        javaPattern = javaPattern.replace("M:s", "m:s");      // XLS minutes before seconds
        javaPattern = javaPattern.replace("dddd", "EEEE");    // Java Day info uses 'E'
        javaPattern = javaPattern.replace("ddd", "EEE");      // Java Day info uses 'E'
        javaPattern = javaPattern.replace("AM/PM", "a");        // AM/PM XLS > a
        // Excel escapes literal characters with a backslash; the backslashes are removed.
        javaPattern = javaPattern.replace("\\","");
        
        // "hh" is replaced first so the single-'h' replacement that follows does not double it;
        // "h:mm" ends as "HH:mm". With an 'a' marker present, 'h' stays as 12-hour hours.
        if (!javaPattern.contains("a")){
            // No AM/PM marker: use 24-hour hours
            javaPattern = javaPattern.replace("hh","HH");
            javaPattern = javaPattern.replace("h","HH");
       
         
        }
        
        return javaPattern;
    }
    
    
    /**
     * Opens the file by its stored name first when no workbook is loaded.
     */
    @Override
    public void setPage(int pageid) throws DataReaderException {
        if (_workbook == null) {
            openFile(getFileName());
        }
        // Switching sheets starts again from the new sheet's header.
        currentSheet = _workbook.getSheetAt(pageid);
        headerRow = null;
        m_headerRowColumnNames = null;
        currentRow = 0;
    }
    
    /**
     * The first call skips the header by moving past the first non-empty row at or after the
     * skip offset.
     */
    @Override
    public Object[] readline() {
        if (isHeader()) {
            currentRow = getFirstNonEmptyRowNumber(getSkipRows()) + 1;
        }
        // A missing or blank row gives null, yet currentRow still advances, so callers keep
        // reading until hasMoreRows turns false.
        Object[] o = getRow(currentRow);
        currentRow++;
        return o;
    }

    /**
     * While isHeader is true this is the first non-empty row after the header; otherwise the first
     * non-empty row at or after skipRows. Gives -1 when there is none.
     */
    private int getFirstNonEmptyDataRowNumber(int skipRows) {
        int retVal = getFirstNonEmptyRowNumber(skipRows);
        if (retVal != -1 && isHeader()) {
            // if check if it is first data row
            retVal =  getFirstNonEmptyRowNumber(retVal+1);
        }
        return retVal;

    }
    
    /**
     * Returns the first index from skipRows through the last row that has a row object, or -1.
     * With no sheet and skipRows 0, the i == 0 clause runs the loop once, finds nothing and
     * returns -1.
     */
    private int getFirstNonEmptyRowNumber(int skipRows) {
        Row row = null;
        int retVal = -1;
        for (int i = skipRows; i == 0 || (currentSheet != null && i <= currentSheet.getLastRowNum()); i++) {
            if (currentSheet != null) {
                row = currentSheet.getRow(i);
            }
            if (row != null) {
                retVal = i;
                break;
            }
        }
        return retVal;

    }
    
    /**
     * Always looks at row 0, then at rows below getLastRowNum, returning the first that exists or
     * null.
     */
    private Row getFirstNonEmptyRow() {
        Row row = null;
        for (int i = 0; i == 0 || (currentSheet != null && i < currentSheet.getLastRowNum()); i++) {
            row = currentSheet.getRow(i);
            if (row != null) {
                break;
            }
        }

        return row;
    }
    
    @Override
    public boolean isOracleLoaderReadable() {
        return false;
    }

    @Override
    public boolean isEncodingAllowed() {
        return false;
    }

    @Override
    public String getHeaderConfigKey() {
        return KEY_HEADER;
    }

    /**
     * Fixed at 0, and setHeaderLocation ignores its argument, so the header position comes only
     * from the skip offset scan.
     */
    @Override
    public int getHeaderLocation() {
        return 0;
    }

    @Override
    public void setHeaderLocation(int headerLocation) {
    }


    public int getSkipRows() {
        return _skipRows;
    }

    /**
     * True only while currentRow is 0, that is after start or setPage and before the first
     * readline.
     */
    @Override
    public boolean isHeader() {
        return currentRow == 0;
    }

}
