package oracle.jdevimpl.vcs.git.commithistory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import oracle.ide.controller.Command;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.compare.InputStreamTextContributor;
import oracle.jdeveloper.vcs.commithistory.CommitNode;
import oracle.jdeveloper.vcs.commithistory.CommitVersionDockableWindow;
import oracle.jdevimpl.compare.CompareIdeViewer;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITHistoryEntryProducer;
import oracle.jdevimpl.vcs.git.GITUtil;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;

/**
 * Compare with Previous of the commit history: the selected file of the selected commit, as the
 * commit before it had it (under its former path when the commit renamed it) and as the commit has it, in the
 * platform's compare viewer.
 */
public class GITCommitVersionCompare extends Command {
  public static final String COMMAND_ID = "oracle.jdevimpl.vcs.git.commithistory.GITCommitVersionCompare"; // the class, as the window makes its action

  public GITCommitVersionCompare() {
    super(oracle.ide.Ide.findOrCreateCmdID(COMMAND_ID));
  }

  @Override
  public int doit() throws Exception {
    URL root = (URL) getContext().getProperty(GITCommitVersionDockableWindow.COMMIT_GIT_ROOT);
    String commit = (String) getContext().getProperty(CommitVersionDockableWindow.COMMIT_ID);
    String path = (String) getContext().getProperty(CommitVersionDockableWindow.COMMIT_FILE);
    if (root == null || commit == null || path == null) {
      return CANCEL;
    }
    URL url = URLFactory.newURL(root, path);
    String id = GITUtil.shortCommitId(commit);
    URL previous = url; // a file the commit renamed had its original path before it
    GitClient client = GITClientAdaptor.getClient(root);
    try {
      for (GitRevisionInfo.GitFileInfo file : client.log(commit, new GITCommandProgressMonitor("log")).getModifiedFiles().values()) {
        if (path.equals(file.getRelativePath()) && file.getStatus() == GitRevisionInfo.GitFileInfo.Status.RENAMED) {
          previous = URLFactory.newURL(root, file.getOriginalPath());
        }
      }
    } finally {
      client.release();
    }
    CompareIdeViewer.getCompareIdeViewer().show(contributor(previous, commit + "~1", id + "~1"), contributor(url, commit, id),
        new CommitNode(url));
    return OK;
  }

  /** The file as the revision has it (empty where the revision has no such file), under the name. */
  private static InputStreamTextContributor contributor(URL url, String revision, String name) throws Exception {
    InputStream in;
    try {
      in = GITHistoryEntryProducer.openInputStream(url, revision);
    } catch (GitException.MissingObjectException e) { // the first commit has none before it
      in = null;
    }
    return new InputStreamTextContributor(in == null ? new ByteArrayInputStream(new byte[0]) : in, name, name,
        URLFileSystem.getSuffix(url));
  }
}
