/*
 * Stores an uploaded file in the database for an APEX request and records the stored name on the
 * request context under the upload's parameter name. On first use it queries apex_release and
 * picks one of two paths. For release 4 and later it calls apex_util.set_blob, and can store each
 * entry of an uploaded zip separately; for older releases it inserts into a document table. In
 * both paths the upload passes through ICAPScan and is copied into a Blob from the connection
 * before it is bound. The chosen path is kept in a static field that all instances share.
 */
package oracle.dbtools.apex.hooks.fileUpload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.apex.DbLimits;
import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.hooks.IFileUploadProcessor;
import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.common.buffers.BufferHandle;
import oracle.dbtools.common.buffers.Buffers;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.listener.icap.ICAPScan;
import oracle.jdbc.OracleCallableStatement;

import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemStream;

public class ApexFileLoader implements IFileUploadProcessor {
    enum WHICH_DOC_METHOD  {CHECK, APEX, DOC};
    /**
     * Starts as CHECK and is set to APEX or DOC by checkDocMethod. While it is still CHECK,
     * processFile stores nothing and returns DECLINED.
     */
    private static WHICH_DOC_METHOD USE_APEX_UTIL_UPLOAD = WHICH_DOC_METHOD.CHECK;
    private static final String APEX_UTIL_CHECK = "select  version_no from apex_release";
    private static final String LOB_LOC = "begin ? := apex_util.set_blob(p_file_name=>?,p_mime_type=>?,p_blob_content=>?,p_item_id=>?,p_application_id=>?, p_page_id=>?, p_session_id=>?, p_request=>? ); end;";    
    /**
     * %s is filled with the configured table name. The five named binds are set by name, and the
     * RETURNING placeholder is read back as parameter 6.
     */
    private static final String DOC_INSERT =  " BEGIN" + 
    		    " INSERT INTO %s (name, mime_type, content_type, dad_charset, last_updated," + 
    		    " blob_content) "  + 
    		    " VALUES" + 
    		    " (:docname," + 
    		    ":mimetype," + 
    		    ":content_type," + 
    		    ":charset, " + 			     
    		    "     sysdate," + 
    		    ":blob_content) " + 
    		    " RETURNING name into ?; " + 
    		    "end; ";
    private static Log LOG = Log.get(ApexFileLoader.class);

  /**
   * SQL failures are logged after a DB-limit check and give DECLINED instead of propagating.
   * IOExceptions do propagate to the caller.
   */
  public IProcessor.STATUS processFile(ModApexContext ctx, String paramName, String id, FileItemStream file)
      throws IOException {
    IProcessor.STATUS ret = IProcessor.STATUS.DECLINED;
    checkDocMethod(ctx);
    if (USE_APEX_UTIL_UPLOAD == WHICH_DOC_METHOD.APEX){
      try {
        // newer
        processApexFileUtil(ctx, paramName, id, file);
        ret = IProcessor.STATUS.HANDLED;
      } catch (SQLException e) {
        DbLimits.checkForDbLimitExceeded(e);
        LOG.severe(e);
      }
    }else if (USE_APEX_UTIL_UPLOAD == WHICH_DOC_METHOD.DOC){
      try {
        //old way
        processDocTable(ctx, paramName, id, file);
        ret = IProcessor.STATUS.HANDLED;
      } catch (SQLException e) {
        DbLimits.checkForDbLimitExceeded(e);
        LOG.severe(e);
      }
    }
    return ret;
  }
  
  /**
   * Runs the version query only while the mode is CHECK, so after one success every later call
   * returns at once. If the query throws, the mode stays CHECK and the next upload tries again.
   */
  private synchronized void checkDocMethod(ModApexContext ctx) {
    if(USE_APEX_UTIL_UPLOAD!=WHICH_DOC_METHOD.CHECK){
      return;
    }
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      ps=ctx.getConnection().prepareStatement(APEX_UTIL_CHECK);
      rs = ps.executeQuery();
      rs.next(); 
      String version = rs.getString(1);
      int verNum = 0;
      if(version!=null && version.length()>0){
        // The major number is the text before the first dot. For example, "4.2.1" gives 4 and
        // selects APEX, while "3.2" gives 3 and selects DOC. A null or empty version leaves 0,
        // which also selects DOC.
        verNum = Integer.parseInt(version.substring(0,version.indexOf("."))); 
      }
      ctx.debug("\n\n#######=====####### APEX Version: "+version+" number: "+verNum+"\n\n");
      if(verNum>=4){
        USE_APEX_UTIL_UPLOAD = WHICH_DOC_METHOD.APEX;
      }else{
        USE_APEX_UTIL_UPLOAD = WHICH_DOC_METHOD.DOC;
      }
    } catch (SQLException e) {
      DbLimits.checkForDbLimitExceeded(e);
      LOG.severe(e);
    } catch (IOException e) {
        LOG.severe(e);
    } finally{
       Closeables.close(new Object[] { rs, ps});
    }
  }
  
  private void processDocTable(ModApexContext ctx, String paramName, String id, FileItemStream file) throws SQLException, IOException {
    // The table name comes from the apex.docTable setting, or FLOWS_FILES.WWV_FLOW_FILE_OBJECTS$
    // when the setting is absent.
    String sql = String.format(DOC_INSERT, GlobalConfiguration.globalConfiguration().get("apex.docTable", "FLOWS_FILES.WWV_FLOW_FILE_OBJECTS$"));
    CallableStatement stmt = null;
    Blob blob = null;
    try {   
      stmt = ctx.getConnection().prepareCall(sql);
      OracleCallableStatement cs = (OracleCallableStatement)stmt;
      // The stored name is F, a random non-negative int, a slash and the bare file name; for
      // example, report.pdf becomes F123/report.pdf.
      cs.setStringAtName("docname", "F"+Identifiers.rng().nextInt(Integer.MAX_VALUE)+"/"+getFileName(file));
      // The type is looked up by file extension first. The browser-supplied content type is used
      // only when that lookup gives null.
      String type = ctx.getMimeType(getFileName(file));
      if(type == null) {
        type = file.getContentType();
      }
      cs.setStringAtName("mimetype", type);
      cs.setStringAtName("content_type", "");
      cs.setStringAtName("charset", "");;
      blob = getBlob(ctx, file);
      cs.setBlobAtName("blob_content", blob);     

      cs.registerOutParameter(6, Types.VARCHAR); 
      // executes the statement
      cs.execute();      
      // The name returned by the insert becomes the parameter value on the context.
      String newFileName = cs.getString(6);
      
      ctx.addValue(paramName, newFileName);      
    } finally {
      Closeables.close(new Object[] { blob, stmt});
    }
  }
  
  
  private void processApexFileUtil(ModApexContext ctx, String paramName, String id, FileItemStream file) throws IOException,
  SQLException {
    String fName = getFileName(file);
    String cType = file.getContentType();
    // Zip expansion needs both the request value unzip and a name ending in .zip. An unzip request
    // for a.txt stores a.txt as a single file.
    boolean unzip = "unzip".equals(ctx.getParameter("p_request")) && fName.endsWith(".zip");
    ctx.debug("FILE: "+fName);
    ctx.debug("TYPE: "+cType);
    ctx.debug("UNZIP:"+unzip);
    FileItemHeaders headers = file.getHeaders();
    Iterator<String> names=headers==null?null:headers.getHeaderNames();
    String name=null;
    while(names!=null && names.hasNext()){
    	name=names.next();
    	ctx.debug("--" +name+"="+headers.getHeader(name));
    }
    // Actually process
    if(fName != null && !fName.equals("") && !unzip) {    
      Blob blob = null;
      try {
        blob = getBlob(ctx, file);
        // look up the mime type by extension, falling back to the uploaded content type
        String type = ctx.getMimeType(getFileName(file));
        if(type == null) {
          type = file.getContentType();
        }
        insertApexFileUtil(ctx, paramName, id, fName, blob, type);
      } finally {
        Closeables.close(blob);
      }
    } else if(fName != null && !fName.equals("") && unzip)  {
      ZipInputStream zin = null;
      try {
          ZipEntry entry;
          // The whole zip upload passes through ICAPScan before any entry is read.
          zin = new ZipInputStream(ICAPScan.scanStream(file.openStream()));
          // An exception on any entry ends the loop, so the entries after it are not stored.
          while((entry = zin.getNextEntry()) != null) {
            Blob blob = null;
            try {
              blob = getBlobFromZip(ctx, zin, entry);
              String type = ctx.getMimeType(entry.getName());
              // Entries with no known type get application/octet-stream, not the zip's own content
              // type.
              if(type == null) type = "application/octet-stream";
              // Each entry is stored under the entry's name, and each
              // result is added to paramName.
              insertApexFileUtil(ctx, paramName, id, entry.getName(), blob, type);
            } finally {
                Closeables.close(blob);
            }
          }
      } finally {
        Closeables.close(zin);
      }
    }
  }

  private void insertApexFileUtil(ModApexContext ctx, String paramName, String id, String fName, Blob blob, String type)
      throws IOException, SQLException {
    OracleCallableStatement stmt = null;
    try {
      // Parameters 2 to 9 give set_blob the file name, mime type, content and item id, then the
      // application, page, session and request. The last four are taken from the request
      // parameters p_flow_id, p_flow_step_id, p_instance and p_request.
      stmt = (OracleCallableStatement) ctx.getConnection().prepareCall(LOB_LOC);
      stmt.registerOutParameter(1, Types.VARCHAR);
      stmt.setString(2, fName);
      stmt.setString(3, type);
      stmt.setBlob(4, blob);
      stmt.setString(5, id);
      stmt.setString(6, ctx.getParameter("p_flow_id"));
      stmt.setString(7, ctx.getParameter("p_flow_step_id"));
      stmt.setString(8, ctx.getParameter("p_instance"));
      stmt.setString(9, ctx.getParameter("p_request"));
      stmt.execute();
      // Adds set_blob's return value under paramName. For a zip this runs once per entry, so
      // paramName collects one value per entry.
      ctx.addValue(paramName, stmt.getString(1));
      stmt.clearParameters();
    } catch (SQLException e) {
      DbLimits.checkForDbLimitExceeded(e);
      ctx.handleError(e);
      throw e;
    } finally {     
      Closeables.close(stmt);
    }
  }

  
  private Blob getBlobFromZip(ModApexContext ctx, ZipInputStream zin, ZipEntry entry) throws SQLException, IOException {
      OutputStream blobOutput = null;
      InputStream bufferStream = null;
      BufferHandle buffer = null;
      try {
          // ZipInputStream yields only the current entry's bytes until getNextEntry is called, so
          // the buffer holds one entry, which is then copied into a new Blob.
          buffer = Buffers.buffer(zin);
          Blob blob = ctx.getConnection().createBlob();
          blobOutput = blob.setBinaryStream(1);
          bufferStream = buffer.getStream();
          StreamCopy.drain(bufferStream, blobOutput);
          return blob;
      } finally {
          // Closes only the streams and the buffer. The Blob is returned open and is closed by the
          // caller after insertion.
          Closeables.close(new Object[] { blobOutput, bufferStream, buffer});
      }
  }

  private String getFileName(FileItemStream file) {
    String fName = file.getName();
    // Strips a client-side path, testing backslash first: C:\docs\a.txt gives a.txt and dir/b.pdf
    // gives b.pdf. A separator only at position 0, as in /a.txt, is left in place because the test
    // is greater than 0.
    if(fName.indexOf("\\")>0) {
      fName = fName.substring(fName.lastIndexOf("\\") + 1);
    } else if(fName.indexOf("/")>0) {
      fName = fName.substring(fName.lastIndexOf("/") + 1);
    }
    return fName;
  }

  private Blob getBlob(ModApexContext ctx, FileItemStream file) throws IOException, SQLException {
    OutputStream out = null;
    InputStream in = null;
    try {
      in = ICAPScan.scanStream(file.openStream());
      Blob blob = ctx.getConnection().createBlob();
      out = blob.setBinaryStream(1);
      StreamCopy.drain(in, out);
      return blob;
    } finally {
      // Closes the streams here but leaves the Blob open; the caller closes it after binding.
      Closeables.close(new Object[] { in, out });
    }
  }
}
