/* Stand-in for the IDE platform's change list item: a changed file of a versioning window, and
   the IDE node of that file. */
package oracle.jdeveloper.vcs.changelist;

import java.net.URL;

import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;

public class ChangeListItem {
  private final URL url;

  public ChangeListItem(URL url) {
    this.url = url;
  }

  public URL getURL() {
    return url;
  }

  public Node findOrCreateNode() throws IllegalAccessException, InstantiationException {
    return NodeFactory.findOrCreate(url);
  }
}
