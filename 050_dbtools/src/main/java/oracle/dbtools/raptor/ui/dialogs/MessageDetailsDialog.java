package oracle.dbtools.raptor.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.icons.OracleIcons;

/**
 * A dialog that shows a message and, below it, the details that explain it (a tool's output, a
 * log) in a scrolling text area.
 */
public class MessageDetailsDialog {
    private static final String ERROR_TITLE = "Error"; //$NON-NLS-1$

    /** Shows the message and its details as an error, and waits until the dialog is closed. */
    public void showErrorDialog(String message, String details) {
        WizardLauncher.runDialog(getDialog(getUIInfo(message, details), ERROR_TITLE));
    }

    /** The dialog's content: the message, then the details. */
    public Component getUIInfo(String message, String details) {
        JPanel ui = new JPanel(new BorderLayout(6, 6));
        ui.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JLabel msg = new JLabel(message, OracleIcons.getIcon("info.png"), JLabel.LEADING); //$NON-NLS-1$
        ui.add(msg, BorderLayout.NORTH);
        JTextArea text = new JTextArea(details, 10, 60);
        text.setEditable(false);
        ui.add(new JScrollPane(text), BorderLayout.CENTER);
        return ui;
    }

    /** A dialog around the content, titled with the content's message. */
    public JEWTDialog getDialog(Component content) {
        String title = null;
        for (Component c : ((JPanel) content).getComponents()) {
            if (c instanceof JLabel) {
                title = ((JLabel) c).getText();
            }
        }
        return getDialog(content, title);
    }

    private JEWTDialog getDialog(Component content, String title) {
        JEWTDialog d = OnePageWizardDialogFactory.createJEWTDialog(content, null, title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_HELP);
        Dimension dim = d.getPreferredSize();
        d.setPreferredSize(new Dimension((int) dim.getWidth() + 50, (int) dim.getHeight() + 50));
        d.setResizable(true);
        d.setOKButtonEnabled(true);
        return d;
    }
}
