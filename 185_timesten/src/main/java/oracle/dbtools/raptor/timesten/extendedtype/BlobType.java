/*
 * Holds a JDBC Blob column value, or a URL whose content should replace it. Reads come from the
 * Blob's own stream, falling back to the URL once setLoadFromURL has dropped the Blob. saveToDb
 * writes the URL content into the column with an UPDATE keyed by ROWID, or sets the column to null
 * when no URL is set. saveToDisk and saveToStream copy the Blob into the stream given to
 * setToDiskStream and then close it.
 */
package oracle.dbtools.raptor.timesten.extendedtype;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

public class BlobType extends BasicBinaryType<Blob>
{
  private static final Logger theLogger = Logger.getLogger(BlobType.class.getPackage().getName());

  public BlobType(Blob one)
  {
    super(one);
  }

  public BlobType() {
    this(null);
  }
  
  /**
   * The copy shares the same Blob, URL and stream objects as this one rather than new ones.
   */
  public Object clone() throws CloneNotSupportedException {
    BlobType clone = new BlobType();
    clone.loadFromURL = loadFromURL;
    clone.in = in;
    clone.out = out;
    clone._value = _value;
    clone._isNULL = _isNULL;
    return clone;
  }
  
  public long length() throws Exception{
    if(_value == null) return 0;
    return _value.length();
  }
  
  /**
   * Opens a fresh stream on the Blob into the in field; with no Blob, in is left as it was.
   */
  public void duplicate() throws SQLException {
    if (this._value != null)
      this.in = this._value.getBinaryStream();
  }

  /**
   * The flag is not used: the Blob wins when present, the URL is read otherwise, and null comes
   * back when neither is set.
   */
  public InputStream getBinaryStream(Boolean fromBD)
    throws Exception
  {
    Blob out = this._value;

    InputStream in = null;
    URL u = null;

    if (this._value == null) {
      u = getLoadFromURL();
      if (u == null) {
        return null;
      }
      in = u.openStream();
    }
    else {
      in = this._value.getBinaryStream();
    }
    return in;
  }
  
  public InputStream getCharStream() throws SQLException {
    return null;
  }

  public boolean saveToDb(Connection con, String tableName, String columnName, String rowId, 
    String schemaName, boolean realFile, List<String> messages)
    throws SQLException, IOException {

    PreparedStatement dmlStmt = null;
    if (this.loadFromURL != null) {
      this.in = this.loadFromURL.openStream();
      if (this.in != null) {
        StringBuffer testDMLBuffer = new StringBuffer();
        StringBuffer dmlBuffer = new StringBuffer();
        testDMLBuffer.append("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ROWID='" + rowId + "'");

        // The logged statement shows (BLOB) in place of the placeholder.
        messages.add(testDMLBuffer.toString().replace("?", "(BLOB)"));
        try {
          dmlStmt = con.prepareStatement(testDMLBuffer.toString());
          dmlStmt.setBlob(1, this.in);
          int i = dmlStmt.executeUpdate();
          // Success means exactly one row changed; zero or several rows, or a caught SQLException,
          // give false.
          if (i == 1) {
            return true;
          }
          return false;
        }
        catch (SQLException ex)
        {
          return false;
        } finally {
          try {
            if (dmlStmt != null)
              dmlStmt.close();
          } catch (SQLException ignored) {
          }
          // The URL stream is opened on each call and closed here after the statement, whatever
          // the outcome.
          try {
            this.in.close();
          } catch (IOException ignored) {
          }
        } 
      }
      return false;
    }

    StringBuffer dmlBuffer = new StringBuffer();
    // With no URL set, saving writes null into the column.
    dmlBuffer.append("UPDATE " + tableName + " SET " + columnName + "= null WHERE ROWID='" + rowId + "'");
    messages.add(dmlBuffer.toString());
    // This null-setting statement's SQLException propagates.
    dmlStmt = con.prepareStatement(dmlBuffer.toString());
    try {
      int i = dmlStmt.executeUpdate();
      if (i == 1) {
        return true;
      }
      return false;
    } finally {
      try {
        dmlStmt.close();
      } catch (SQLException ignored) {
      }
    }
  }

  public boolean saveToDisk(String schemaName, String tableName, 
                            String columnName, String rowId, boolean realFile) 
      throws SQLException, IOException
 {
    // Both the Blob and a stream from setToDiskStream are needed; a missing one is logged and
    // gives false without writing.
    if (this._value == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: _value is null");
      return false;
    }
    if(out == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: out is null");
      return false;
    }


      InputStream in= null;
      try {
          in = this._value.getBinaryStream();
          // The copy uses a 128 KiB buffer (131072 bytes) and writes each chunk as soon as it is
          // read.
          byte b[] = new byte[128*1024];
          int n = 0;
          while((n = in.read(b)) != -1) {
            out.write(b, 0, n);
          }
          return true;
      } catch(IOException e) {
        theLogger.log(Level.SEVERE, "Read/write failed while saving binary data", e);
      } finally {
        if(in != null) {
          try {
            in.close();
          } catch(Exception e) {}

      }
      // The output stream is closed even after a failed copy, so another save needs a new stream
      // from setToDiskStream.
      try {
        out.close();
      } catch(Exception e) {}

    }
    return false;
  }
  /**
   * Runs the same chunked copy and closing as saveToDisk.
   */
  public boolean saveToStream(String schemaName, String tableName, 
                            String columnName, String rowId, boolean realFile) 
      throws SQLException, IOException {
    if (this._value == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: _value is null");
      return false;
    }
    if(out == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: out is null");
      return false;
    }


      InputStream in= null;
      try {
          in = this._value.getBinaryStream();
          byte b[] = new byte[128*1024];
          int n = 0;
          while((n = in.read(b)) != -1) {
            out.write(b, 0, n);
          }
          return true;
      } catch(IOException e) {
        theLogger.log(Level.SEVERE, "Read/write failed while saving binary data", e);
      } finally {
        if(in != null) {
          try {
            in.close();
          } catch(Exception e) {}

      }
      try {
        out.close();
      } catch(Exception e) {}

    }
    return false;
  }
  /**
   * Dropping the Blob makes getBinaryStream read the URL and toString report (null), and the disk
   * saves then return false.
   */
  public void setLoadFromURL(URL url) {
    this.loadFromURL = url;
    this._value = null;
  }

  public String toString() {
    if (this._value == null)
    {
      return "(null)";
    }

    return "(BLOB)";
  }

  /**
   * No background task is used for saving to disk: no descriptor is kept and a given one is
   * ignored.
   */
  public RaptorTaskDescriptor getToDiskTaskDescriptor() {
    return null;
  }
  public boolean isToDiskInDeterministic() {
    return false;
  }
  public void setToDiskTaskDescriptor(final RaptorTaskDescriptor descriptor) {
   }
}
