/*
 * Caches, per file URL, the short id of the newest commit touching the file, for the icon overlay.
 * getVersion asks git log for one commit on a cache miss and stores the result. clearVersion drops
 * entries so the next call queries again.
 */
package oracle.jdevimpl.vcs.git;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

/**
 * The version shown with a file's icon overlay: the short id of the last commit of the file,
 * kept until an operation that changes it clears it.
 */
public final class GITOverlayItemProducer {
  /**
   * Keyed by URL external form; values are never null, which is how a miss is told apart.
   */
  private static final Map<String, String> _versions = new ConcurrentHashMap<String, String>();

  private GITOverlayItemProducer() {
  }

  public static String getVersion(URL url) {
    String version = _versions.get(url.toExternalForm());
    if (version == null) {
      GitClient client = null;
      try {
        client = GITClientAdaptor.getClient(url);
        if (client == null) {
          return null;
        }
        SearchCriteria sc = new SearchCriteria();
        sc.setFiles(new File[] { new File(url.getPath()) });
        sc.setLimit(1);
        GitRevisionInfo[] infos = client.log(sc, new GITCommandProgressMonitor("log"));
        // An empty string is cached for a file with no commits, so it is not queried again; a
        // 40-character id becomes its first 7 characters.
        version = infos.length > 0 ? GITUtil.shortCommitId(infos[0].getRevision()) : "";
        _versions.put(url.toExternalForm(), version);
      } catch (GitException e) {
        // Failures are not cached, so the next call retries.
        return null;
      } finally {
        if (client != null) {
          client.release();
        }
      }
    }
    return version;
  }

  public static void clearVersion(URL[] urls) {
    for (URL url : urls) {
      _versions.remove(url.toExternalForm());
    }
  }
}
