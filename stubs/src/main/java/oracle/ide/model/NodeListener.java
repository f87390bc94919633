/* Stand-in for the IDE platform's NodeListener: told when a node becomes dirty or clean. */
package oracle.ide.model;

public interface NodeListener {
  void nodeDirtyStateChanged(NodeEvent e, boolean isDirty);
}
