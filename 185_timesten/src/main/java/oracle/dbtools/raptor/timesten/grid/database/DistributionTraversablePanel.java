package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.BorderLayout;

import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * The create-database wizard's last page: the distribution of the new database (the page before
 * leaves it in the context under {@link Common#KEY_DBDEFATTRIBUTES}) over the data instances, which
 * its panel saves and applies.
 */
public class DistributionTraversablePanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;

    public DistributionTraversablePanel() {
        setLayout(new BorderLayout());
    }

    @Override
    public void onEntry(TraversableContext data) {
        removeAll();
        GridObject grid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
        DatabaseDistributionPanel panel = new DatabaseDistributionPanel(grid, (DatabaseObject) data.get(Common.KEY_DBDEFATTRIBUTES));
        panel.get_closeBtn().setVisible(false);
        add(panel, BorderLayout.CENTER);
        add(panel.get_applyChgsBtn(), BorderLayout.SOUTH);
        data.getWizardCallbacks().wizardEnableButtons(true, false, true);
        revalidate();
    }
}
