/* Stand-in for the IDE platform's UtilArb: the utilities' texts by index (0: shown while a list loads). */
package oracle.ide.util;

public final class UtilArb {
  private static final String[] TEXTS = {"Loading..."};

  private UtilArb() {
  }

  public static String getString(int index) {
    return TEXTS[index];
  }
}
