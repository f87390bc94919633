/*
 * Opens the merge editor again for each selected node whose file Git reports as conflicted, so its
 * conflict can be resolved. The context is first passed through the change list window's handler.
 */
package oracle.jdevimpl.vcs.git.cmd;

import oracle.ide.Context;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.jdeveloper.merge.MergeUtil;
import oracle.jdeveloper.vcs.changelist.ChangeListWindow;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.util.VCSContextUtils;
import oracle.jdevimpl.vcs.git.GITMergeNode;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.merge.GITMergeEditor;

public class GITOperationResolveConflict extends GITAbstractOperation {

    public GITOperationResolveConflict() {
        super("oracle.jdeveloper.git.resolve-conflict", VCSCommandStyle.MULTI);
    }

    protected int doitImpl() throws Exception {
        Context context = ChangeListWindow.handleContext(getContext());
        Locatable[] locs = VCSContextUtils.getContextLocatables(context);
        // Returns 1 when nothing is selected and 0 otherwise. Locatables that are not Nodes, or
        // are not in conflict, are skipped without notice.
        if (locs.length == 0) {
            return 1;
        }
        for (Locatable loc : locs) {
            if (loc instanceof Node node && GITUtil.isConflict(loc.getURL())) {
                MergeUtil.reopenMergeEditor(new GITMergeNode(node.getURL()), node, GITMergeEditor.class);
            }
        }
        return 0;
    }
}
