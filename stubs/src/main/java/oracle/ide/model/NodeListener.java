/* Stand-in for the IDE platform's NodeListener: told of a node's life: dirty or clean, about to be
   saved and saved, renamed, about to close. Each method does nothing unless overridden. */
package oracle.ide.model;

import java.net.URL;

public abstract class NodeListener {
  public void nodeDirtyStateChanged(NodeEvent e, boolean isDirty) {
  }

  public void nodeWillBeSaved(NodeEvent e) {
  }

  public void nodeSaved(NodeEvent e) {
  }

  public void nodeRenamed(NodeEvent e, URL oldURL, URL newURL) {
  }

  public void nodeWillClose(NodeEvent e) {
  }

  public void nodeOpened(NodeEvent e) {
  }

  public void nodeClosed(NodeEvent e) {
  }
}
