/* Stand-in for the IDE platform's NodeEvent. */
package oracle.ide.model;

import java.util.EventObject;

public class NodeEvent extends EventObject {
  public NodeEvent(Node node) {
    super(node);
  }

  public Node getNode() {
    return (Node) getSource();
  }

  public java.net.URL getNodeURL() {
    return getNode().getURL();
  }
}
