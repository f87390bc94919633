/* Stand-in for the IDE platform's CommandProcessor: runs commands. */
package oracle.ide.controller;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public int invoke(Command c) throws Exception {
    return c.doit();
  }
}
