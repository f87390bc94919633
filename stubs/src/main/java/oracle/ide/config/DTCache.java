/* Stand-in for the IDE platform's design-time cache: values that dialogs and tables keep between
   uses in one IDE session (column settings, last choices). */
package oracle.ide.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DTCache {
  private final Map<String, Object> data = new ConcurrentHashMap<>();

  public Object getData(String key) {
    return data.get(key);
  }

  public void putData(String key, Object value) {
    if (value == null) {
      data.remove(key);
    } else {
      data.put(key, value);
    }
  }

  public Boolean getBoolean(String key) {
    return (Boolean) data.get(key);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    Object v = data.get(key);
    return v instanceof Boolean ? (Boolean) v : defaultValue;
  }

  public int getInteger(String key, int defaultValue) {
    Object v = data.get(key);
    return v instanceof Integer ? (Integer) v : defaultValue;
  }

  public void putBoolean(String key, boolean value) {
    data.put(key, value);
  }

  public Integer getInteger(String key) {
    return (Integer) data.get(key);
  }

  public void putInteger(String key, int value) {
    data.put(key, value);
  }
}
