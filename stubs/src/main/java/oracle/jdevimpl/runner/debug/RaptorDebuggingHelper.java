/* Stand-in for the IDE platform's database debugging helper: the host has no debugger, so there is
   nothing to set up. */
package oracle.jdevimpl.runner.debug;

public class RaptorDebuggingHelper {
  public static void initialize() {
  }
}
