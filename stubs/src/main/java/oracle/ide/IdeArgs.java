/* Stand-in for the IDE platform's IdeArgs: the arguments the IDE was started with. */
package oracle.ide;

import java.util.Arrays;
import java.util.List;

public class IdeArgs {
  private final List<String> args;

  IdeArgs(String... args) {
    this.args = Arrays.asList(args.clone());
  }

  /** Whether the IDE shows its windows: not where there is no display. */
  public boolean getCreateUI() {
    return !java.awt.GraphicsEnvironment.isHeadless();
  }

  public boolean hasArg(String arg) {
    return args.contains(arg);
  }

  public String[] getArgs() {
    return args.toArray(new String[0]);
  }
}
