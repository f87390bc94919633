package oracle.jdevimpl.vcs.git;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;

/**
 * The versions of a file in its repository's history.
 */
public final class GITHistoryEntryProducer {
  private GITHistoryEntryProducer() {
  }

  /**
   * The content of the file at the revision (a commit id or a branch), or null when the file is not
   * in that revision.
   */
  public static InputStream openInputStream(URL url, String revision) throws GitException {
    URL root = GITUtil.getRootContaining(url);
    if (root == null) {
      throw new GitException(Resource.get("GIT_REPOS_NOT_DETERMINE"));
    }
    GitClient client = GITClientAdaptor.getClient(root);
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (!client.catFile(new File(URLFileSystem.getPlatformPathName(url)), revision, out, new GITCommandProgressMonitor("catFile"))) {
        return null;
      }
      return new ByteArrayInputStream(out.toByteArray());
    } finally {
      client.release();
    }
  }
}
