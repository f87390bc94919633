package oracle.ide.util;

/**
 * Named string properties (a saved window layout, for one).
 */
public interface PropertyAccess {
  String getProperty(String key, String defaultValue);

  void setProperty(String key, String value);
}
