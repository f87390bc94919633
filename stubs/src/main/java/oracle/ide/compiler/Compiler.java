/* Stand-in for the IDE platform's Compiler: its output log is the Log window's Messages page. */
package oracle.ide.compiler;

import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;

public class Compiler {
  private static final Compiler INSTANCE = new Compiler();

  public static Compiler getCompiler() {
    return INSTANCE;
  }

  public AbstractLogPage getOutputLog() {
    return LogManager.getIdeLogWindow();
  }
}
