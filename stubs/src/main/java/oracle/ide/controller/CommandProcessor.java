/* Stand-in for the IDE platform's CommandProcessor: runs commands. */
package oracle.ide.controller;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  /** A new command of the named class, on the context. */
  public static Command createCommand(String className, oracle.ide.Context context) throws Exception {
    Command c = (Command) Class.forName(className).getDeclaredConstructor().newInstance();
    c.setContext(context);
    return c;
  }

  public int invoke(Command c) throws Exception {
    return c.doit();
  }
}
