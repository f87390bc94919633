/* Stand-in for the IDE platform's versioning API: the node of a file as a commit has it, which a
   compare viewer shows. */
package oracle.jdeveloper.vcs.commithistory;

import java.net.URL;

import oracle.ide.model.Node;

public class CommitNode extends Node {
  public CommitNode(URL url) {
    super(url);
  }
}
