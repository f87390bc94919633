/*
 * Builds the summary tree shown by remote wizards from the traversable context. In order it adds
 * the remote name, remote URI, user name when one is given, the branch mappings sorted by key, and
 * the local repository path. Subclasses then append their own nodes through operationSummry.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.jdevimpl.vcs.git.res.Resource;

public abstract class GITRemoteSummaryPanel extends GITWizardSummary
{
  public GITRemoteSummaryPanel()
  {
  }

  @Override
  protected void initRes() {
  }

  @Override
  protected DefaultTreeModel buildTree(TraversableContext tc) {
      DefaultMutableTreeNode root =
        new DefaultMutableTreeNode("ROOT");
    DefaultTreeModel model = new DefaultTreeModel(root);
    model.setRoot(root);
//Remote name
    DefaultMutableTreeNode node = newNode(Resource.get("WZ_SUMMARY_REMOTE"));
    
    String remote = (String) tc.get("git.remote-name");
    
    node.add(newNode(remote));
    
    root.add(node);
//Remote URI    
    node = newNode(Resource.get("WZ_SUMMARY_REPOS"));
    String remoteUrl = (String) tc.get("git.remote-uri");
    node.add(newNode(remoteUrl));
    root.add(node);
    
    //user if exist
    String username = (String) tc.get("git.username");
    // The user node is left out when the name is null or empty.
    if(username != null && !username.isEmpty()) {
	    node = newNode(Resource.get("WZ_SUMMARY_USER"));
	    node.add(newNode(username));
	    root.add(node);
    }
//branches
    node = newNode(Resource.get("WZ_SUMMARY_BRANCH"));
    // Read here as a map from name to target, shown as "key -> value". For example, {"main":
    // "origin/main"} gives "main -> origin/main". Keys are sorted so the order does not depend on
    // the map.
    Map<String, String> branches = (Map<String, String>)tc.get("git.use-branches");
	List<String> sortBranches = new ArrayList<String>();
	sortBranches.addAll(branches.keySet());
	Collections.sort(sortBranches);
	for(String branch: sortBranches) {
        node.add(newNode(branch + " -> " + branches.get(branch)));
	}
    root.add(node);

//Local URL
    node = newNode(Resource.get("WZ_SUMMARY_LOCAL_REPOSITORY"));
    URL local = (URL)tc.get("git.local-url");
    node.add(newNode(URLFileSystem.getPlatformPathName(local)));
    root.add(node);
    operationSummry(root, tc);
    return model;
  }

  /**
   * Empty by default; it is called last, so nodes added by a subclass follow the local repository
   * node.
   */
  protected void operationSummry(DefaultMutableTreeNode defaultMutableTreeNode,
                                 TraversableContext traversableContext) {
  }
}
