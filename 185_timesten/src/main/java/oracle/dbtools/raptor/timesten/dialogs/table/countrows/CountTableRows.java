/*
 * Shows a two-tab dialog for counting a TimesTen table's rows. The first tab is a prompts panel
 * built from the selected object, and the second is an SQL panel that this class hands to it.
 * launch decides once whether the connection is a grid database and passes that flag to the
 * prompts panel. Pressing the custom Calculate button opens a separate report dialog that runs the
 * SQL tab's current text, and then disposes the first dialog. The menu entry's enabled state is
 * decided by TimesTenUtil.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.countrows;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPlugInDatabaseImpl;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.table.computesize.ComputeTableSize;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;

/**
 * Menu action that lets the user count the rows of a TimesTen table and,
 * on a grid database, see how the rows are distributed over the elements.
 * 
 */
public class CountTableRows extends AbstractMenuAction {

    private JEWTDialog dialog;

    private boolean executed;

    private CountTableRowsSQLPanel _sqlPanel;

    private CountTableRowsPanel _tableRowPanel;

    /**
     * Set only in launch and read again in calculateRows, so the report must come from a dialog
     * that launch opened.
     */
    private boolean isGrid;
    
	private static Logger _logger = Logger.getLogger(ComputeTableSize.class.getPackage()
    .getName());

    public void launch() {
    	// Decided before any panel is built, because both the prompts panel and the later report
    	// choose their layout from this flag.
    	isGrid = TimesTenPlugInDatabaseImpl.isGridDatabase(getDBObject().getConnection());
        DBObject dbObject = getDBObject();
        _sqlPanel = new CountTableRowsSQLPanel();
        // Gets the SQL panel that calculateRows later reads its query from.
        _tableRowPanel = new CountTableRowsPanel(dbObject, _sqlPanel, isGrid);
        JPanel[] panels = new JPanel[2];
        panels[0] = _tableRowPanel;
        panels[1] = _sqlPanel;
        String[] tabTitles;
        tabTitles = new String[] {
        		Messages.getString("TTJpanel.prompts"), //$NON-NLS-1$
        		Messages.getString("TTJpanel.SQL") }; //$NON-NLS-1$

        // Listener required by the dialog factory that ignores all events; the counting runs only
        // through the Calculate button added below.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) { 
               // do nothing
            }

        };
        dialog = UIUtils.createTabbedPanelDialog(panels, tabTitles,
                Messages.getString("CountTableRows.tableDistribution"), al);//$NON-NLS-1$
        dialog.setButtonMask(6);
        JButton calculateButton = new JButton(
                Messages.getString("CountTableRows.calculate"));//$NON-NLS-1$
        dialog.addCustomButton(calculateButton);
        dialog.setPreferredSize(400, 200);
        calculateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	calculateRows();
            }
        });
        dialog.runDialog();
    }

    private void calculateRows() {
    	// The report panel starts its query when it is constructed, using whatever text the SQL
    	// tab holds at the moment of the click.
    	JEWTDialog reportDialog = UIUtils.createPanelDialog(new CountTableRowsReportPanel(
    			getDBObject(), _sqlPanel.getSQLText(), isGrid), Messages.getString("CountTableRows.tableDistribution"), null);//$NON-NLS-1$
    	reportDialog.setButtonMask(JEWTDialog.BUTTON_OK);
    	reportDialog.setSize(400, 215);
        reportDialog.setPreferredSize(600, 415);
    	reportDialog.runDialog();
    	// Runs only after the report dialog's runDialog call has returned, so the first dialog is
    	// closed after the report.
    	dialog.dispose();
    }
    
    @Override
    public boolean isEnabled(Context ctx) {
        return TimesTenUtil.isMenuEnabledForGridDatatabase(ctx);
    }
}
