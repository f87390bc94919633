package oracle.dbtools.raptor.timesten.dialogs;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.sql.ActionSqlPanel;

/**
 * A panel of a TimesTen dialog (titled when given a title). As a dialog's main panel it says
 * whether the dialog applies to its object, gives the dialog's tabs (by default itself, the
 * prompts, and the SQL it builds) and the message shown once the dialog's SQL has run.
 */
public class TTJPanel extends JPanel {
    /** Whether the dialog applies to its object; set by the panel while it is built. */
    protected boolean _applicable = true;
    private JEWTDialog _pDialog;

    public TTJPanel() {
        super(new GridBagLayout());
    }

    public TTJPanel(String title) {
        this();
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public boolean is_applicable() {
        return _applicable;
    }

    /** The dialog's tabs: this panel and the SQL panel. */
    public JPanel[] getPanels(ActionSqlPanel sqlPanel) {
        return new JPanel[] { this, sqlPanel };
    }

    public String[] getTabTitles() {
        return new String[] { Messages.getString("TTJpanel.prompts"), Messages.getString("TTJpanel.SQL") };
    }

    /** The message shown once the dialog's SQL has run; none by default. */
    public String getConfirmMessage() {
        return null;
    }

    public JEWTDialog getPDialog() {
        return _pDialog;
    }

    public void setPDialog(JEWTDialog dialog) {
        _pDialog = dialog;
    }
}
