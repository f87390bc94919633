package oracle.jdevimpl.vcs.git.branchcompare;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.controller.IdeAction;
import oracle.jdevimpl.vcs.git.cmd.GITOperationMerge;

/**
 * Merge of the branch compare window: the Team menu's merge of a branch into the active one, the
 * branch the window compares with proposed.
 */
public class GITBranchMergeCommand extends Command {
  public static final String COMMAND_ID = "oracle.jdevimpl.vcs.git.branchcompare.GITBranchMergeCommand";

  public GITBranchMergeCommand() {
    super(Ide.findOrCreateCmdID(COMMAND_ID));
  }

  public int doit() {
    IdeAction merge = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.merge"));
    Context context = new Context(getContext());
    if (context.getView() instanceof GITBranchCompareWindow) {
      GITBranchCompareWindow window = (GITBranchCompareWindow) context.getView();
      context.setProperty(GITOperationMerge.BRANCH, window.getBranchCompare() != null ? window.getBranchCompare() : window.getTrackBranch());
    }
    return merge != null && merge.performAction(context) ? OK : CANCEL;
  }
}
