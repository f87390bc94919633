package oracle.jdevimpl.vcs.git;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

import oracle.ide.explorer.IconOverlay;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSStatus;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitStatus;

/**
 * The Git version control system of the IDE: its id, the status of the files in Git work trees
 * (asked of the repository, shown as the bundle's STATUS_ texts), its status filters and the
 * loggers of its operations.
 */
public class GITProfile extends VCSProfile {
  public static final String PROFILE_ID = "oracle.jdeveloper.git";

  public GITProfile() {
    super(PROFILE_ID);
    registerStatusFilter("filters.status.renamed", status -> status.getId().startsWith("STATUS_RENAME"));
  }

  /** The logger of one operation or class, under the extension's own logger. */
  public static Logger getQualifiedLogger(String name) {
    return Logger.getLogger(PROFILE_ID + "." + name);
  }

  @Override
  public boolean isControlled(URL url) {
    return GITUtil.getRootContaining(url) != null;
  }

  @Override
  protected VCSStatus fetchStatus(URL url) {
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(url);
      if (client == null) {
        return null;
      }
      File file = new File(URLFileSystem.getPlatformPathName(url));
      Map<File, GitStatus> status = client.getStatus(new File[] { file }, new GITCommandProgressMonitor("status"));
      GitStatus stat = status.get(file);
      String key = stat == null ? "STATUS_UNCHANGED" : GITStatusResolver.getStatusKey(stat);
      return new VCSStatus(key, new IconOverlay(null, Resource.get(key), Resource.get(key)));
    } catch (GitException e) {
      getQualifiedLogger(GITProfile.class.getName()).warning(e.getMessage());
      return null;
    } finally {
      if (client != null) {
        client.release();
      }
    }
  }
}
