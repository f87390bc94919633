/* Stand-in for the IDE platform's versioning API: a versioning command, whose work is its doitImpl. */
package oracle.jdeveloper.vcs.spi;

import oracle.ide.controller.Command;

public abstract class VCSCommand extends Command {
  protected VCSCommand(int id) {
    super(id);
  }

  public int doit() throws Exception {
    return doitImpl();
  }

  protected abstract int doitImpl() throws Exception;
}
