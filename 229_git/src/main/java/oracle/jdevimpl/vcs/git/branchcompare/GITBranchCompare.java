package oracle.jdevimpl.vcs.git.branchcompare;

import oracle.ide.Ide;
import oracle.ide.controller.Command;

/**
 * Compare of the branch compare window: the selected file of one branch with the other branch's.
 */
public class GITBranchCompare extends Command {
  public static final String COMMAND_ID = "oracle.jdevimpl.vcs.git.branchcompare.GITBranchCompare";

  public GITBranchCompare() {
    super(Ide.findOrCreateCmdID(COMMAND_ID));
  }

  public int doit() {
    if (getContext().getView() instanceof GITBranchCompareWindow) {
      ((GITBranchMenuController) ((GITBranchCompareWindow) getContext().getView()).getController()).invokeCompare(getContext());
    }
    return OK;
  }
}
