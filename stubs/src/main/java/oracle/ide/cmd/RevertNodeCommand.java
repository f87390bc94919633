/* Stand-in for the IDE platform's RevertNodeCommand: reloads a node from its source. */
package oracle.ide.cmd;

import java.io.IOException;

import oracle.ide.model.Node;

public final class RevertNodeCommand {
  private RevertNodeCommand() {
  }

  /** Reads the node again (closed and opened); the flag, whether to ask first, asks nothing here. */
  public static void reload(Node node, boolean ask) {
    try {
      node.revert();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
