/*
 * Opens a dialog, with only a Close button, that shows the index advisor capture state for the
 * selected connection through IndexAdvisorStatePanel.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Dimension;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.advisor.IndexAdvisorStatePanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

/**
 * The Class IndexAdvisorCaptureState launches the index advisor capture state panel.
 */
public class IndexAdvisorCaptureState extends AbstractMenuAction {

    private JEWTDialog theDialog;

    /**
     * Launches the capture state dialog.
     */
    public void launch() {
        theDialog = new JEWTDialog(Ide.getMainWindow(), Messages.getString("IndexAdvisor.captureStateTitle"),
                JEWTDialog.BUTTON_CLOSE);
        // The panel receives both the database object and the dialog, and registers the capture
        // state help topic before runDialog shows the dialog.
        IndexAdvisorStatePanel statePanel = new IndexAdvisorStatePanel(getDBObject(), theDialog);
        theDialog.setContent(statePanel);
        theDialog.setMinimumSize(new Dimension(830, 200));
        HelpSystem.getHelpSystem().registerTopic(statePanel, "f1_ott_index_advisor_state_html");
        theDialog.runDialog();
    }

    /**
     * @see oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction#isEnabled(oracle.ide.Context)
     */
    @Override
    public boolean isEnabled(Context context) {
        // Enabled by the same TimesTenUtil context check the database capture action uses.
        return TimesTenUtil.isMenuEnabledForGridDatatabase(context);
    }

}
