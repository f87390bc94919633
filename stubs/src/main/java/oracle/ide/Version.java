/* Stand-in for the IDE platform's Version: the running build's label and version. */
package oracle.ide;

public final class Version {
  public static final String VER_FULL = "1.0.0";
  public static final String VER = VER_FULL;
  public static final String BUILD_LABEL = "ide-host-" + VER_FULL;

  private Version() {
  }
}
