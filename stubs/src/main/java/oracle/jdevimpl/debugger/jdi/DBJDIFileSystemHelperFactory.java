/* Stand-in for the IDE platform's debugger file system helpers for database sources: the host has
   no debugger, so there is nothing to set up. */
package oracle.jdevimpl.debugger.jdi;

public class DBJDIFileSystemHelperFactory {
  public static void initialize() {
  }
}
