/* Stand-in for the IDE platform's DeployableTextNode: a text node that a deployment may include. */
package oracle.ide.model;

import java.net.URL;

public class DeployableTextNode extends TextNode {
  public DeployableTextNode() {
  }

  public DeployableTextNode(URL url) {
    super(url);
  }
}
