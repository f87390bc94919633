/* Stand-in for the IDE platform's versioning API: the version control systems the extensions
   registered (the host registers those its manifests name). */
package oracle.jdeveloper.vcs.generic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VCSProfileRegistry {
  private static final VCSProfileRegistry INSTANCE = new VCSProfileRegistry();
  private final Map<String, VCSProfile> profiles = new ConcurrentHashMap<>();

  public static VCSProfileRegistry getInstance() {
    return INSTANCE;
  }

  public void register(VCSProfile profile) {
    profiles.put(profile.getID(), profile);
  }

  public java.util.Collection<VCSProfile> getProfiles() {
    return profiles.values();
  }

  public VCSProfile getProfile(String id) {
    return profiles.get(id);
  }

  /** The system a command belongs to: the one whose id begins the command's id. */
  public VCSProfile getProfileForCommand(String commandId) {
    for (VCSProfile p : profiles.values()) {
      if (commandId.startsWith(p.getID() + ".")) {
        return p;
      }
    }
    return null;
  }
}
