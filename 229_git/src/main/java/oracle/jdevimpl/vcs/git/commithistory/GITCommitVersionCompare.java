package oracle.jdevimpl.vcs.git.commithistory;

import oracle.ide.controller.Command;

/**
 * Compare with Previous of the commit history: the platform's compare viewer is not in the tree,
 * so the command has nothing to show the two versions in.
 */
public class GITCommitVersionCompare extends Command {
  public static final String COMMAND_ID = "oracle.jdeveloper.git.commithistory.compare";

  public GITCommitVersionCompare() {
    super(oracle.ide.Ide.findOrCreateCmdID(COMMAND_ID));
  }

  @Override
  public int doit() {
    return OK;
  }
}
