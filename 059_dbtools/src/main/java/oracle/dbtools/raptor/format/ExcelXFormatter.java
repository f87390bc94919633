/*
 * Produces XLSX files through a streaming POI workbook, reusing ExcelFormatter's export flow. The
 * row limit is raised to 1048000, and startRow() writes older rows out of memory so that only
 * recent rows stay held.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;

import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelXFormatter extends ExcelFormatter {
    public static final String TYPE = "Excel 2003+ ( XLSX )";
    public static final String EXT = "xlsx";
        
    public ExcelXFormatter() {
        super(TYPE, "XLSX", EXT);
    }
      
    
    @Override
    protected SXSSFWorkbook newWorkbook(){
        // -1 turns off automatic flushing, so checkAndFlush() alone decides when rows leave
        // memory.
        return new SXSSFWorkbook(-1); // unlimited number of rows in memory
    }
    
    @Override
    public void startRow() throws IOException {
        // start a new sheet once the row limit is passed, otherwise flush periodically
        if(_rownum > getRowLimit()){
            ((SXSSFSheet)_ws).flushRows(0);
            _ws =  _wb.createSheet();
            _rownum = -1;
        } else {
          checkAndFlush();
        }
        _rownum++;
        int rno = Integer.valueOf(new String(""+_rownum)); 
        _currRow = _ws.createRow(rno);        
    }
    
    protected void checkAndFlush() throws IOException{
        // The counter climbs from 0 to 20, so each 21st call flushes all rows except the newest 20
        // and resets the counter.
        if(_writeTracker<20) {
            _writeTracker++;
        } else {
            // keep the last 20 rows and flush all others
            ((SXSSFSheet) _ws).flushRows(20);
            _writeTracker = 0;
        }
    }
    
    @Override
    public void closeStream() {
        super.closeStream();
    }    
    @Override
    protected int getRowLimit(){
        return 1048000;
    }
}
