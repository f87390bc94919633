/* Stand-in for the IDE platform's ClientSetting: an extension's branch of the user settings. */
package oracle.ide.config;

import oracle.javatools.data.HashStructure;

public class ClientSetting {
  private final HashStructure hash;

  private ClientSetting(HashStructure hash) {
    this.hash = hash;
  }

  public static ClientSetting findOrCreate(String extensionId) {
    return new ClientSetting(Preferences.getPreferences().getProperties().getOrCreateHashStructure(String.valueOf(extensionId)));
  }

  public Object getData(String key) {
    return hash.get(key);
  }

  public void putData(String key, Object value) {
    hash.put(key, value);
  }
}
