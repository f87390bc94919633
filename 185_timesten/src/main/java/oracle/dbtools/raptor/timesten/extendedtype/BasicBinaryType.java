/*
 * Base for binary column values of type T: it keeps the current value, a null flag, an optional
 * source URL and the streams that subclasses use for loading and saving. Subclasses supply length,
 * clone and getBinaryStream(Boolean), and every getReader overload ends in the two-argument one,
 * which picks the URL or the subclass stream and wraps it as a character reader.
 */
package oracle.dbtools.raptor.timesten.extendedtype;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.SQLException;

import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.ide.net.URLFileSystem;

public abstract class BasicBinaryType<T> implements ExtendedType<T>, Cloneable {
  protected URL loadFromURL = null;
  protected boolean _isNULL = false;
  protected InputStream in = null;
  protected OutputStream out = null;
  protected T _value = null;
  
  public T getOrigValue() {
    return _value;
  }

  public BasicBinaryType(T one) {
    _value = one;
  }

  public BasicBinaryType() {
    this(null);
  }

  
  public URL getLoadFromURL() {
    return loadFromURL;
  }

  
  public boolean isSetNULL() {
    return _isNULL;
  }

  
  /**
   * Passing true also drops the value, while false only clears the flag and leaves any value as it
   * was.
   */
  public void setNULL(boolean flag) {
    if (flag == true) {
      _value = null;
    }
    _isNULL = flag;
  }


  public void setToDiskStream(OutputStream out) {
    this.out = out;
  }
  public T getValue() {
    return _value;
  }
  
  public void setValue(T value) {
    this._value = value;
  }

  public abstract long length() throws Exception;
    
  public abstract Object clone() throws CloneNotSupportedException;
  
  /**
   * Passes true, so the subclass stream is used even when a URL is set.
   */
  public final Reader getReader(String encoding) throws Exception {
    return getReader(Boolean.valueOf(true), encoding);
  }

  public final Reader getReader(Boolean fromDatabase) throws Exception {
    return getReader(fromDatabase, null);
  }

  public final Reader getReader() throws Exception {
    return getReader(Boolean.valueOf(true), null);
  }

  /**
   * Null with a URL set, or false, reads the URL (false with no URL yields null); true, or null
   * with no URL, reads getBinaryStream().
   */
  public Reader getReader(Boolean fromDatabase, String encoding) throws Exception {
    InputStream s = null;
    // Read the loaded URL when asked explicitly, or by default when one is set
    if (((fromDatabase == null) && (this.loadFromURL != null)) || 
      ((fromDatabase != null) && (!fromDatabase.booleanValue()))) {
      if (this.loadFromURL != null) {
        s = URLFileSystem.openInputStream(this.loadFromURL);
      }
    } else {
      s = getBinaryStream();
    }
    // A missing stream gives a null reader; without an encoding the platform default charset is
    // used.
    return s != null ? (encoding != null) ? new InputStreamReader(s, encoding) : new InputStreamReader(s) : 
      null;
  }

  /**
   * Checked exceptions other than SQLException are printed and turned into a null result.
   */
  public final InputStream getBinaryStream() throws SQLException {
    try {
      return getBinaryStream(Boolean.valueOf(true));
    } catch (SQLException e) {
      throw e;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
