/*
 * Static helpers that show a JPanel in a one-page JEWT dialog run through WizardLauncher, sized by
 * the static _model and placed at a fixed spot on the screen.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;

public class WizzardTest {

    private static DisplayModel _model = null;
    private static Connection CONN;

    public static void main(String[] args) throws Exception {

    }

    public static void showPanelAsDialog(JPanel panel, String title,
                                         ActionListener listener,int dialogType) {
        Dimension d = panel.getPreferredSize();
        // An unset _model is treated as a model without children. A model without children gets a 600x450 dialog, and one with
        // children gets 600x800.
        if (_model == null || _model.getChildren() == null) {
            d.setSize(600, 450);
        } else {
            d.setSize(600, 800);
        }
        JEWTDialog dlg =
            OnePageWizardDialogFactory.createJEWTDialog(panel, null, title,
                                                        dialogType);
        // The listener is optional; null skips registration.
        if (listener != null)
            dlg.addActionListener(listener);
        // Setting both the minimum and the current size opens the dialog at exactly d and keeps it
        // from shrinking below that.
        dlg.setMinimumSize(d);
        dlg.setSize(d);
        dlg.setLocation(300, 20);
        WizardLauncher.runDialog(dlg);


    }

    public static void showPanelAsDialog(JPanel panel, String title,
                                          ActionListener listener) {
        // Callers that give no dialog type get type 14.
        showPanelAsDialog(panel,title,listener,14);
    }


}
