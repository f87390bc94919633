/*
 * Turns an uploaded Excel workbook into APEX collection members, but only when the file ends in
 * .xls or .xlsx, the request parameter is xls2collection and the apex.excel2collection setting is
 * true; otherwise it declines. processFile scans the stream, then process parses it with POI and,
 * depending on configuration, creates either one collection or one per sheet. Every sheet row
 * becomes a member whose first column is the sheet label and whose remaining columns are cell
 * texts. createCollection sets _name, which addRow then binds, so a collection must be created
 * before its rows are added. Changes are committed once at the end, or rolled back and rethrown as
 * IllegalStateException.
 */
package oracle.dbtools.apex.hooks.fileUpload;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import oracle.dbtools.apex.DbLimits;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.hooks.IFileUploadProcessor;
import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.listener.icap.ICAPScan;
import oracle.dbtools.plugin.api.conf.Configuration;

import org.apache.commons.fileupload.FileItemStream;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelToCollectionLoader implements IFileUploadProcessor {

  /**
   * Set at the start of processFile and used afterwards for every connection and request-parameter
   * lookup.
   */
  private ModApexContext _ctx;
  private DataFormatter _formatter;
  private SimpleDateFormat _dateFormatter;
  /**
   * Target collection name, written by createCollection and read by addRow.
   */
  private String _name;
  /**
   * A distinct empty-string instance put in place of a missing cell, so the cells after it keep
   * their column positions.
   */
  private final static String NULL = new String();
  private boolean _oneCollection;
  private boolean _collectionUseSheetName;
  private String _itemName;
  
 @Override
 public IProcessor.STATUS processFile(ModApexContext ctx, String paramName, String id, FileItemStream file) throws IOException {
    _ctx = ctx;

    if(!(file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx") ) ||
        ctx.getParameter( "p_request" )== null ||
        !ctx.getParameter( "p_request" ).equalsIgnoreCase( "xls2collection" )||
        !Boolean.parseBoolean( GlobalConfiguration.globalConfiguration().get( "apex.excel2collection", "false" ) )) {
      return IProcessor.STATUS.DECLINED;
    }
    
    InputStream scannedStream=null;
    InputStream originalStream=null;
    try {
      // The original stream is passed through ICAPScan.scanStream, and only the returned stream is
      // parsed. Both streams are closed in the finally, even when processing throws.
      originalStream = file.openStream();
      scannedStream = ICAPScan.scanStream( originalStream );
      
      process( file.getName(), scannedStream,paramName,id);
    } finally {
      Closeables.close( originalStream,scannedStream );
    }

    // HANDLED is reached only if process returned normally, since process rethrows its IO and
    // database failures.
    return IProcessor.STATUS.HANDLED;
  }
  /**
   * workbook can be loaded into
   * -one collection for all sheets
   * -one collection per sheet, named by sheet name or sheet index
   */
  public void process(String filename, InputStream in,String name,String id) {
    Workbook workbook = null;
    Configuration config = GlobalConfiguration.globalConfiguration();
    String collectionName = config.get( "apex.excel2collection.name", null );
    _oneCollection = Boolean.parseBoolean( config.get( "apex.excel2collection.onecollection","true" ) );
    _collectionUseSheetName = Boolean.parseBoolean( config.get( "apex.excel2collection.useSheetName","true" ) );
    try {
      if(collectionName==null) {
        collectionName = name;
      }
      
      // Anything not ending in .xlsx is parsed as the older binary format.
      if(filename.endsWith(".xlsx")) {
        workbook = new XSSFWorkbook(in);
      } else {
        workbook = new HSSFWorkbook(in);
      }
      
      // In one-collection mode the collection is created once with no sheet name, so _name is just
      // the item name and all sheets add their rows to it.
      if(_oneCollection) {
        createCollection(id, null);
      }
      
      // Example for an item named P1_FILE with sheets Data and Notes and one collection per sheet:
      // the collections are P1_FILE:Data and P1_FILE:Notes, or P1_FILE:WORKSHEET:0 and
      // P1_FILE:WORKSHEET:1 when sheet names are off. In one-collection mode those same labels
      // only go into c001 of each member.
      for(int i=0; i< workbook.getNumberOfSheets(); i++) {
        if(!_oneCollection) {
          if(_collectionUseSheetName) {
            createCollection(id, workbook.getSheetName(i));
            processSheet( id,workbook.getSheetName( i ), workbook.getSheetAt( i )  );
          } else {
            createCollection(id, "WORKSHEET:"+i);
            processSheet( id,"WORKSHEET:"+i,workbook.getSheetAt( i ) );
          }
        } else {
          if(_collectionUseSheetName) {
            processSheet( id,workbook.getSheetName( i ), workbook.getSheetAt( i )  );
          } else {
            processSheet( id,"WORKSHEET:"+i,workbook.getSheetAt( i ) );
          }
        }
      }
      // Committed once, after every sheet has been processed; the catch blocks roll back instead.
      _ctx.getConnection().commit();
    } catch (IOException e) {
      LOG.warning("Error with:"+collectionName);
      LOG.warning(e);
      rollback();
      throw new IllegalStateException(e);
    } catch (SQLException e) {
      DbLimits.checkForDbLimitExceeded( e );
      LOG.warning("Error with:"+collectionName);
      LOG.warning(e);      
      rollback();
      throw new IllegalStateException(e);
    } finally {
      if(workbook!=null) {
        try {
          workbook.close();
        } catch (IOException e) {
          LOG.warning(e);
        }
      }
    }
    
  }

  private void rollback() {
    try {
      _ctx.getConnection().rollback();
    } catch (Exception e) {
      LOG.warning(e);
    }
  }

  private void processSheet(String id,String sheetName, Sheet sheet) throws SQLException, IOException  {
    // Row indexes run up to and including getLastRowNum. A missing row comes back null from
    // getRow, yields an empty list, and is still added as a member that holds only the sheet
    // label.
    for(int i=0; i<=sheet.getLastRowNum(); i++) {
      if(LOG.isLoggable( Log.FINE )) {
        LOG.fine("Row:"+i+":");
      }
      ArrayList<String> rowData = processRow( sheet.getRow( i ) );
      addRow(sheetName,rowData,i);
    }
  }

  private ArrayList<String> processRow(Row row) throws SQLException  {
    ArrayList<String> ret = new ArrayList<String>();
    if(row!=null) {
      StringBuilder msg = null;
      if(LOG.isLoggable( Log.FINE )) {
        msg = new StringBuilder();
      }
      if(msg!=null) {
        msg.append("\t");
      } 
      // getLastCellNum is one past the last cell index, so a row with cells only in A and C gives
      // three values, the middle one NULL.
      for(int i=0; i<row.getLastCellNum(); i++){
        if(msg!=null) {
          msg.append( i+"," );
        }
        Cell cell = row.getCell( i );
        if(cell!=null) {
          ret.add(getCellContents(cell)); 
        } else {
          ret.add(NULL);
        }
      }
      if(msg!=null) {
        LOG.fine(msg.toString());
      }
    }
    
    return ret;
  }

  /**
   * Date formatting is not reflected in the formatted cell value,
   * so numeric cells are checked for a date format first.
   */
  private String getCellContents(Cell cell) {
    String contents= "";
    if(cell==null) {
      contents=null;
    } else {
      if(_formatter==null) {
        _formatter = new DataFormatter();
      }
      // Date cells become day/month/four-digit-year text through SimpleDateFormat; every other
      // cell, plain numbers included, uses the DataFormatter display text.
      if(cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
        if(_dateFormatter==null) {
          _dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        }
        contents = _dateFormatter.format( cell.getDateCellValue() ); 
      } else {
        contents = _formatter.formatCellValue(cell);
      }
    }
    return contents;
  }
  
  /*
   * Resolves the item name for the upload and creates (or truncates) the matching collection.
   */
  public void createCollection(String id,String sheetName) throws SQLException, IOException
  {

    CallableStatement call = null;
    CallableStatement call2 = null;
    
    try{
      // Binds 1 to 3 set the application, page and session for wwv_flow.show, and bind 4 returns
      // the item name found for bind 5. Binds 6 to 8 only fill the error text, in app, session,
      // page order. Any failure surfaces as ORA-20894 naming those three values.
      String initApex = "begin\n" +
              "       wwv_flow.show (\n" +
              "          p_flow_id      => ?  ,\n" +
              "          p_flow_step_id => ?  ,\n" +
              "          p_instance     => ?  ,\n" +
              "          p_request      => 'FSP_SHOW_POPUPLOV'\n" +
              "       );\n" +
              "       ? := wwv_flow.find_item_name(?);\n" +
              "    exception when others then \n" +
              "       raise_application_error (-20894,'Validation of app: \"'||\n" +
              "            sys.htf.escape_sc(?)||'\", session: \"'||\n" +
              "            sys.htf.escape_sc(?)||'\", page: \"'||\n" +
              "            sys.htf.escape_sc(?)||'\" failed with error: '||\n" +
              "            sqlerrm); \n" +
              "    end;";   

      call = _ctx.getConnection().prepareCall(initApex);
      call.setString( 1,_ctx.getParameter( "p_flow_id" ) );
      call.setString( 2, _ctx.getParameter( "p_flow_step_id" ) );
      call.setString( 3, _ctx.getParameter( "p_instance" ) );
      call.registerOutParameter(4,Types.VARCHAR);
      call.setString( 5, id );
      call.setString( 6,_ctx.getParameter( "p_flow_id" ) );
      call.setString( 7, _ctx.getParameter( "p_instance" ) );
      call.setString( 8, _ctx.getParameter( "p_flow_step_id" ) );

      call.execute();
      _itemName = call.getString( 4 );
  
      // Example: item P1_FILE gives P1_FILE in one-collection mode, or P1_FILE:Data for sheet
      // Data.
      if(_oneCollection) {
        _name = _itemName;
      } else {
        _name = _itemName+":"+sheetName;
      }
      // Because the collection is created or truncated, a repeated upload to the same name
      // replaces the earlier members rather than adding to them.
      String sql = "begin " +
              " APEX_COLLECTION.CREATE_OR_TRUNCATE_COLLECTION(p_collection_name => ?)" +
              ";end;";

      call2 = _ctx.getConnection().prepareCall(sql);
      call2.setString( 1, _name );
      call2.execute();
    } finally {
      Closeables.close( call,call2 );
    }
  }

  public void addRow(String name,ArrayList<String> data,int rowNum) throws SQLException, IOException
  {

    // Adds a single row as one collection member
    String sql = new String("begin  " + 
            " APEX_COLLECTION.ADD_MEMBER( " +
            "   p_collection_name => ?," +
            "    p_c001            => ?,"); 
    // c001 holds the sheet name, and the cells fill c002 onward. Bind numbers are shifted by one
    // for the collection name, so cell 0 is bind 3. Only the first 98 cells get a placeholder and
    // a bind.
    for(int i=2;i<data.size()+2;i++){
      // Placeholder names are zero-padded to three digits: i=2 gives p_c002 and i=45 gives p_c045.
      // From i=100 on, no placeholder is written.
      if(i<10){
        sql += "    p_c00" + i + "            => ?,"; 
      } else if(i<100){
        sql += "    p_c0" + i + "            => ?,"; 
      }
    }
    // Drops the trailing comma; for an empty row this leaves only the collection name and p_c001
    // binds.
    sql = sql.substring( 0,sql.length()-1 );
    sql += "); end;";

    CallableStatement call = null;
    try {
      call = _ctx.getConnection().prepareCall(sql);
      call.setString( 1, _name );
      call.setString( 2, name );
      // The cap of 98 matches the placeholders c002 to c099. For example, 120 cells bind indexes 3
      // to 100, and the last 22 cells get no bind.
      for(int i=3; i<Math.min(data.size(),98)+3 ;i++){
        call.setString( i, data.get( i-3 ) );
      }
      call.execute();
    } finally {
      Closeables.close( call );
    }
  }

  private static final Log LOG = Log.get(ExcelToCollectionLoader.class);
}
