package oracle.jdevimpl.vcs.git.branchcompare;

import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.controller.IdeAction;

/**
 * Merge of the branch compare window: the Team menu's merge of a branch into the active one.
 */
public class GITBranchMergeCommand extends Command {
  public static final String COMMAND_ID = "oracle.jdevimpl.vcs.git.branchcompare.GITBranchMergeCommand";

  public GITBranchMergeCommand() {
    super(Ide.findOrCreateCmdID(COMMAND_ID));
  }

  public int doit() {
    IdeAction merge = IdeAction.find(Ide.findCmdID("oracle.jdeveloper.git.merge"));
    return merge != null && merge.performAction(getContext()) ? OK : CANCEL;
  }
}
