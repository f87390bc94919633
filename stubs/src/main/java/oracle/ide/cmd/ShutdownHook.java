/* Stand-in for the IDE platform's ShutdownHook: asked before exit, run on exit. */
package oracle.ide.cmd;

public interface ShutdownHook {
  boolean canShutdown();

  void shutdown();
}
