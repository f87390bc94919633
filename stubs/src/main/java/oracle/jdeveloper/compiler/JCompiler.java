/* Stand-in for the IDE platform's Java compiler: only the command id of its Make action. */
package oracle.jdeveloper.compiler;

import oracle.ide.Ide;

public class JCompiler {
  public static final int MAKE_SELECTED_CMD_ID = Ide.findOrCreateCmdID("oracle.jdeveloper.compiler.MakeSelected");
}
