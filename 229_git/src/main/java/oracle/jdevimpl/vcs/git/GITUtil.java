package oracle.jdevimpl.vcs.git;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.ide.Ide;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitMergeResult;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;
import org.netbeans.libs.git.GitUser;

/**
 * Helpers of the Git operations: repository roots, branches, files and URLs, and the proxy
 * authenticator of remote operations.
 */
public final class GITUtil {
  private GITUtil() {
  }

  /** The nearest folder at or above the URL that holds a .git entry, or null when there is none. */
  public static URL getRootContaining(URL url) {
    if (url == null || !"file".equals(url.getProtocol())) {
      return null;
    }
    for (File f = new File(URLFileSystem.getPlatformPathName(url)); f != null; f = f.getParentFile()) { // a file's URI is encoded
      if (new File(f, ".git").exists()) {
        return URLFactory.newDirURL(f);
      }
    }
    return null;
  }

  /** Whether the URL is a repository's root folder. */
  public static boolean isReposRoot(URL url) {
    return url != null && "file".equals(url.getProtocol()) && new File(new File(URLFileSystem.getPlatformPathName(url)), ".git").exists();
  }

  /** The roots of the repositories the IDE has open: those of the workspaces, the files open and the work folder. */
  public static URL[] getReposRoots() {
    Set<URL> roots = new LinkedHashSet<URL>();
    for (Workspace w : Ide.getWorkspaces().getWorkspaces()) {
      add(roots, getRootContaining(w.getURL()));
    }
    for (Node n : NodeFactory.getCachedNodes()) {
      add(roots, getRootContaining(n.getURL()));
    }
    add(roots, getRootContaining(Ide.getWorkspaces().getWorkDirectory()));
    return roots.toArray(new URL[0]);
  }

  /** The file type of a compare's side: the file's suffix without its dot, e.g. "java". */
  public static String getSuffixAsType(URL url) {
    String suffix = URLFileSystem.getSuffix(url);
    return suffix.startsWith(".") ? suffix.substring(1) : suffix;
  }

  /** The repository the project (or workspace) is in, or null. */
  public static URL getGitClientRoot(Node project) {
    return project == null ? null : getRootContaining(project.getURL());
  }

  /** The repository of the active workspace, else the first one open. */
  public static URL getClientRoot() {
    Workspace w = Ide.getActiveWorkspace();
    URL root = w == null ? null : getRootContaining(w.getURL());
    if (root == null) {
      URL[] roots = getReposRoots();
      root = roots.length > 0 ? roots[0] : null;
    }
    return root;
  }

  private static void add(Set<URL> roots, URL root) {
    if (root != null) {
      roots.add(root);
    }
  }

  /** The branch marked active, or null. */
  public static GitBranch getActiveBranch(Map<String, GitBranch> branches) {
    for (GitBranch branch : branches.values()) {
      if (branch.isActive()) {
        return branch;
      }
    }
    return null;
  }

  /** The branches of the repository at root (the remote-tracking ones too when all); none when they can't be read. */
  public static Map<String, GitBranch> getBranches(URL root, boolean all) {
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(root);
      if (client == null) {
        return Collections.emptyMap();
      }
      return client.getBranches(all, new GITCommandProgressMonitor("branches"));
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITUtil.class.getName()).warning(e.getMessage());
      return Collections.emptyMap();
    } finally {
      if (client != null) {
        client.release();
      }
    }
  }

  /** The users of the repository's configuration (user.name, user.email), for the commit dialog. */
  public static List<GITUser> getUserList(URL root) {
    List<GITUser> users = new ArrayList<GITUser>();
    GitClient client = null;
    try {
      client = root == null ? null : GITClientAdaptor.getClient(root);
      if (client != null) {
        GitUser user = client.getUser();
        users.add(new GITUser(user.getName(), user.getEmailAddress()));
      }
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITUtil.class.getName()).warning(e.getMessage());
    } finally {
      if (client != null) {
        client.release();
      }
    }
    return users;
  }

  /** The files the commits after from up to to changed (from null: those of to's history). */
  public static Collection<File> getModifiedFiles(GitClient client, String from, String to, GITCommandProgressMonitor monitor)
    throws GitException {
    Collection<File> files = new LinkedHashSet<File>();
    SearchCriteria sc = new SearchCriteria();
    if (from != null && !from.matches("0+")) {
      sc.setRevisionFrom(from);
    }
    sc.setRevisionTo(to);
    for (GitRevisionInfo info : client.log(sc, monitor)) {
      if (from != null && info.getRevision().equals(from)) {
        continue;
      }
      files.addAll(info.getModifiedFiles().keySet());
    }
    return files;
  }

  public static void logMergeConflicts(GitMergeResult result) {
    for (File f : result.getConflicts()) {
      GITProfile.getQualifiedLogger(GITUtil.class.getName()).warning("merge conflict " + f);
    }
  }

  public static void logMergeFailures(GitMergeResult result) {
    for (File f : result.getFailures()) {
      GITProfile.getQualifiedLogger(GITUtil.class.getName()).warning("merge failure " + f);
    }
  }

  /** Tells the user which files the merge left in conflict. */
  public static void reportMergeConflicts(Collection<File> files) {
    MessageDialog.information(VCSWindowUtils.getCurrentWindow(), Resource.get("MERGE_FAIL_OP_CONFLICT") + "\n" + list(files),
                              Resource.get("MERGE_CONFLICT_TITLE"), null);
  }

  /** Tells the user which files the merge could not change (local changes in the way). */
  public static void reportMergeFailures(Collection<File> files) {
    reportMergeFailures(files, Resource.get("MERGE_FAILED_TITLE"));
  }

  /** The same, under the title of the operation that failed (a rebase's). */
  public static void reportMergeFailures(Collection<File> files, String title) {
    MessageDialog.error(VCSWindowUtils.getCurrentWindow(), Resource.get("MERGE_FAIL_OP_FAILURE") + "\n" + list(files), title, null);
  }

  private static String list(Collection<File> files) {
    StringBuilder sb = new StringBuilder();
    for (File f : files) {
      sb.append(f.getPath()).append('\n');
    }
    return sb.toString();
  }

  /** The name a branch has under the remote, e.g. origin/main. */
  public static String getRemoteBranchName(String remote, String branch) {
    return remote + "/" + branch;
  }

  /** The first seven characters of a commit id. */
  public static String shortCommitId(String id) {
    return id == null || id.length() <= 7 ? id : id.substring(0, 7);
  }

  public static Collection<File> convertURLToFile(URL[] urls) {
    Collection<File> files = new ArrayList<File>();
    for (URL url : urls) {
      files.add(new File(URLFileSystem.getPlatformPathName(url)));
    }
    return files;
  }

  public static Collection<File> convertLocatableToFile(Locatable[] locatables) {
    Collection<File> files = new ArrayList<File>();
    for (Locatable l : locatables) {
      files.add(new File(URLFileSystem.getPlatformPathName(l.getURL())));
    }
    return files;
  }

  public static Collection<URL> convertFileToUrl(File[] files) {
    Collection<URL> urls = new ArrayList<URL>();
    for (File file : files) {
      urls.add(file.isDirectory() ? URLFactory.newDirURL(file) : URLFactory.newFileURL(file));
    }
    return urls;
  }

  private static Authenticator _saved;

  /**
   * For an http(s) repository behind a proxy with credentials (the system properties
   * http.proxyUser and http.proxyPassword), installs an authenticator that answers the proxy's
   * request; true when one was installed, to be undone by authenricatorRestore.
   */
  public static synchronized boolean authenticator(String remoteUrl) {
    String user = System.getProperty("http.proxyUser");
    if (remoteUrl == null || user == null || !remoteUrl.startsWith("http")) {
      return false;
    }
    final PasswordAuthentication auth =
      new PasswordAuthentication(user, System.getProperty("http.proxyPassword", "").toCharArray());
    _saved = Authenticator.getDefault();
    Authenticator.setDefault(new Authenticator() {
      @Override
      protected PasswordAuthentication getPasswordAuthentication() {
        return getRequestorType() == RequestorType.PROXY ? auth : null;
      }
    });
    return true;
  }

  public static synchronized void authenricatorRestore(boolean restore) {
    if (restore) {
      Authenticator.setDefault(_saved);
      _saved = null;
    }
  }

  /** The last path segment of a repository URI without .git, e.g. https://host/team/app.git gives app. */
  public static String getRepositoryName(String uri) {
    String path = uri;
    try {
      String p = new URI(uri).getPath();
      if (p != null) {
        path = p;
      }
    } catch (Exception e) {
      // a scp-like address: host:path
    }
    while (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1);
    return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
  }
}
