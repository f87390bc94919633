/*
 * Shutdown hook that never vetoes exit and, on shutdown, removes every workspace the IDE holds.
 */
package oracle.dbtools.raptor.standalone;

import oracle.ide.Ide;
import oracle.ide.cmd.ShutdownHook;

public class RaptorStandaloneShutdownHook implements ShutdownHook {
  public RaptorStandaloneShutdownHook() {
    super();
  }

  @Override
  public boolean canShutdown() {
    return true;
  }

  @Override
  public void shutdown() {
    // Remove all workspaces on shutdown.
    Ide.getWorkspaces().removeAll();
  }
}
