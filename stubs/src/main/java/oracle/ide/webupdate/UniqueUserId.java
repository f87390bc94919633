/* Stand-in for the IDE platform's UniqueUserId: a random id of this installation, made once and
   kept in the preferences. */
package oracle.ide.webupdate;

import java.util.UUID;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

public final class UniqueUserId {
  private static final String KEY = "oracle.ide.webupdate.UniqueUserId";

  private UniqueUserId() {
  }

  public static synchronized String getOrCreateId(PropertyStorage storage) {
    HashStructure h = storage.getProperties();
    String id = h.getString(KEY);
    if (id == null) {
      id = UUID.randomUUID().toString();
      h.putString(KEY, id);
    }
    return id;
  }
}
