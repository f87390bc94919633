/* Stand-in for the IDE platform's ChangeInfo: one value changed (0), added (1) or removed (3) in a
   settings tree. */
package oracle.javatools.data;

import java.net.MalformedURLException;
import java.net.URL;

public class ChangeInfo {
  public static final int ADDED = 1;
  public static final int CHANGED = 0;
  public static final int REMOVED = 3;
  private final int type;
  private final Object oldValue;
  private final Object newValue;
  private final String propertyName;

  public ChangeInfo(int type, Object oldValue, Object newValue) {
    this(null, type, oldValue, newValue);
  }

  /** A change of the value under the property name. */
  public ChangeInfo(String propertyName, int type, Object oldValue, Object newValue) {
    this.propertyName = propertyName;
    this.type = type;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  public int getChangeType() { return type; }
  public Object getOldValue() { return oldValue; }
  public Object getNewValue() { return newValue; }
  public String getPropertyName() { return propertyName; }
  /** The last part of the property's name (its key in the structure that holds it). */
  public String getPropertyLocalName() { return propertyName == null ? null : propertyName.substring(propertyName.lastIndexOf('/') + 1); }
  public String getNewValueAsString() { return newValue == null ? null : newValue.toString(); }
  public boolean getNewValueAsBoolean() { return newValue != null && Boolean.parseBoolean(newValue.toString()); }
  public URL getOldValueAsURL() { return asURL(oldValue); }
  public URL getNewValueAsURL() { return asURL(newValue); }

  private static URL asURL(Object o) {
    try {
      return o instanceof URL ? (URL) o : o == null ? null : new URL(o.toString());
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
