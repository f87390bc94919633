/* Stand-in for the IDE platform's EnvironOptionsArb: the messages of its environment options, by
   number (30: the log file error's title, 31: its message naming the file). */
package oracle.ide.resource;

import java.text.MessageFormat;

public final class EnvironOptionsArb {
  private static final String[] MESSAGES = new String[32];
  static {
    MESSAGES[30] = "Log File";
    MESSAGES[31] = "The log file {0} could not be opened.";
  }

  private EnvironOptionsArb() {
  }

  public static String getString(int key) {
    return MESSAGES[key];
  }

  public static String format(int key, Object... args) {
    return MessageFormat.format(MESSAGES[key], args);
  }
}
