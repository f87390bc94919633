/*
 * Holds a binary column value as a byte array in memory. setLoadFromURL reads the whole URL
 * content into that array at once, and saveToDb reads the URL again to bind its bytes in an UPDATE
 * keyed by ROWID, or sets the column to null when no URL is set. Reads get a new
 * ByteArrayInputStream over the array, and saveToDisk writes the array to the stream given to
 * setToDiskStream in one call.
 */
package oracle.dbtools.raptor.timesten.extendedtype;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

public class VarBinaryType extends BasicBinaryType<byte[]> {
  private static final Logger theLogger = Logger.getLogger(VarBinaryType.class.getPackage().getName());

  /**
   * Leaves the value null until setValue or setLoadFromURL fills it.
   */
  public VarBinaryType() {
  }
  
  /**
   * The copy shares the same byte array, URL and stream objects.
   */
  public Object clone() throws CloneNotSupportedException {
    VarBinaryType clone = new VarBinaryType();
    clone.loadFromURL = loadFromURL;
    clone.in = in;
    clone.out = out;
    clone._value = _value;
    clone._isNULL = _isNULL;
    return clone;
  }

  public VarBinaryType(byte[] one) {
    super(one);
  }
  
  /**
   * Nothing to prepare, as getBinaryStream builds a new stream over the array on each call.
   */
  public void duplicate() throws SQLException {
  } 
  
  public boolean saveToDb(Connection con, String tableName, String columnName, String rowId, String schemaName,
                          boolean realFile, List<String> messages) 
    throws SQLException, IOException {

    PreparedStatement dmlStmt = null;
    if (this.loadFromURL != null) {
      this.in = this.loadFromURL.openStream();
      if (this.in != null) {
        StringBuffer testDMLBuffer = new StringBuffer();
        testDMLBuffer.append("UPDATE " + tableName + " SET " + columnName + " = ? WHERE ROWID='" + rowId + "'");

        // Unlike the Blob type, the logged statement keeps the ? placeholder.
        messages.add(testDMLBuffer.toString());
        try {
          dmlStmt = con.prepareStatement(testDMLBuffer.toString());
          // The whole stream content is read first so the length passed matches the data.
          byte[] data = this.in.readAllBytes();
          dmlStmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
          int i = dmlStmt.executeUpdate();
          // True only when exactly one row changed; a caught SQLException gives false.
          if (i == 1) {
            return true;
          }
          return false;
        }
        catch (SQLException ex)
        {
          return false;
        }
        finally {
          try {
            if (dmlStmt != null)
              dmlStmt.close();
          } catch (SQLException ignored) {
          }
          try {
            this.in.close();
          } catch (IOException ignored) {
          }
        }
      }
      return false;
    }

    StringBuffer dmlBuffer = new StringBuffer();
    // With no URL set, the column is set to null, and SQLExceptions here reach the caller.
    dmlBuffer.append("UPDATE " + tableName + " SET " + columnName + "= null WHERE ROWID='" + rowId + "'");
    messages.add(dmlBuffer.toString());
    dmlStmt = con.prepareStatement(dmlBuffer.toString());
    try {
      int i = dmlStmt.executeUpdate();
      if (i == 1) {
        return true;
      }
      return false;
    } finally {
      dmlStmt.close();
    }
  }

  public boolean saveToDisk(String schemaName, String tableName, String columnName, String rowId, boolean realFile) 
    throws SQLException, IOException {

    if (this._value == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: _value is null");
      return false;
    }
    if(out == null) {
      theLogger.log(Level.SEVERE, "Unexpected internal error: out is null");
      return false;
    }
    // The whole array goes out in one write, and the stream is closed afterwards whether or not it
    // succeeded.
    try {
      out.write(_value);
      return true;
    } catch (IOException e) {
      theLogger.log(Level.SEVERE, "Read/write failed while saving binary data", e);
    } finally {
      try {
        out.close();
      } catch(Exception e) {
      }
    }
    return false;
  }

  public void setToDiskStream(OutputStream output) {
    this.out = output;
  }

  /**
   * The flag is not used; each call gives an independent stream starting at the first byte.
   */
  public InputStream getBinaryStream(Boolean fromBD) throws Exception {
    if (this._value == null) {
      return null;
    }
    return new ByteArrayInputStream(this._value);
  }

  public InputStream getCharStream() throws SQLException {
    return null;
  }

  /**
   * The URL is kept even if reading fails; then the failure is logged and the earlier value stays.
   */
  public void setLoadFromURL(URL url) {
    this.loadFromURL = url;
    InputStream in = null;
    try {
      in = url.openStream();
      // The stream is read until its end, so the buffer holds the whole content.
      byte[] value = in.readAllBytes();
      _value = value;
    } catch (IOException e) {
      theLogger.log(Level.SEVERE, "Cannot read URL " + url,e);
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (Exception ignored) {
      }
    }
  }

  public String toString() {
    if (this._value == null)
    {
      return "(null)";
    }
    return "(BINARY DATA)";
  }

  /**
   * Reports the array size, for example 5 for a five-byte value, and 0 when unset.
   */
  public long length() throws Exception{
    if (this._value != null) {
      return this._value.length;
    }
    return 0;
  }
  /**
   * No background task is used for disk saves; descriptors are neither kept nor returned.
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
