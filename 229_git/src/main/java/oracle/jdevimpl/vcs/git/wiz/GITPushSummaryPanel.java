/*
 * Builds the push summary tree from the context the earlier pages filled: the remote URI, the user
 * name if one was given, then the branch and tag groups, then the local repository path. Each
 * GITBranchTag in git.use-branches goes into the tag group or the branch group. It is marked as a
 * create or an update by looking it up in REMOTE_TAGS or in git.remote-branches.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;

/**
 * The push wizard's summary: the remote repository, the user, the remote branches and tags the
 * push creates or updates, and the local repository.
 */
public class GITPushSummaryPanel extends GITWizardSummary {
  /**
   * No resources are loaded here; each label is read from Resource as the tree is built.
   */
  @Override
  protected void initRes() {
  }

  @Override
  protected DefaultTreeModel buildTree(TraversableContext tc) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
    DefaultMutableTreeNode node = newNode(Resource.get("WZ_PUSH_SUMMARY_REPOS"));
    node.add(newNode((String) tc.get(GITPushWizard.REMOTE_URI)));
    root.add(node);
    String user = (String) tc.get("git.username");
    // The user node appears only for a non-empty user name; the repository page removes the key
    // when no user was given.
    if (user != null && !user.isEmpty()) {
      node = newNode(Resource.get("WZ_PUSH_SUMMARY_USER"));
      node.add(newNode(user));
      root.add(node);
    }
    Map<String, GitBranch> remote = (Map<String, GitBranch>) tc.get("git.remote-branches");
    Map<String, String> remoteTags = (Map<String, String>) tc.get(GITPushBranchPanel.REMOTE_TAGS);
    DefaultMutableTreeNode branches = newNode(Resource.get("WZ_PUSH_SUMMARY_BRANCH"));
    DefaultMutableTreeNode tags = newNode(Resource.get("WZ_PUSH_SUMMARY_TAG"));
    for (GITBranchTag b : (Collection<GITBranchTag>) tc.get("git.use-branches")) {
      if (b.isTag()) {
        // Without a stored tag map, every tag reads as created.
        boolean update = remoteTags != null && remoteTags.containsKey(b.getTagName());
        tags.add(newNode(b.getTagName() + " (" + Resource.get(update ? "WZ_PUSH_SUMMARY_TAG_UPDATE" : "WZ_PUSH_SUMMARY_TAG_CREATE") + ")"));
      } else {
        // For example, work pushed to main shows as work -> main followed by the update text when
        // the remote already has main.
        boolean update = remote != null && remote.containsKey(b.getRemote());
        branches.add(newNode(b.getLocal() + " -> " + b.getRemote() + " ("
            + Resource.get(update ? "WZ_PUSH_SUMMARY_UPDATE" : "WZ_PUSH_SUMMARY_CREATE") + ")"));
      }
    }
    // Empty groups are left out, so a push of tags only shows no branch heading.
    if (branches.getChildCount() > 0) {
      root.add(branches);
    }
    if (tags.getChildCount() > 0) {
      root.add(tags);
    }
    node = newNode(Resource.get("WZ_SUMMARY_LOCAL_REPOSITORY"));
    // Shown as a platform path rather than a URL.
    node.add(newNode(URLFileSystem.getPlatformPathName((URL) tc.get("git.local-url"))));
    root.add(node);
    return new DefaultTreeModel(root);
  }
}
