/* Stand-in for the IDE platform's database debug probe connector: the host has no debugger to
   connect, so it only names its protocol version. */
package oracle.jdevimpl.debugger.probe;

public class RaptorDebugProbeConnector {
  public static String getVersion() {
    return "1.0";
  }
}
