package oracle.dbtools.raptor.timesten.dialogs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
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
    /** The panel's layout: rows of a label and its control, added by the addRow methods. */
    protected final GridBagLayout gridbag;
    private int _row;

    public TTJPanel() {
        this(new GridBagLayout());
    }

    private TTJPanel(GridBagLayout layout) {
        super(layout);
        gridbag = layout;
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

    /** A row of text across the panel. */
    protected void addRow(String text) {
        addRow(new JLabel(text));
    }

    /** A row holding one component across the panel. */
    protected void addRow(Component c) {
        add(c, constraints(0, 2, GridBagConstraints.HORIZONTAL));
        _row++;
    }

    protected void addRow(String label, String value) {
        addRow(label, new JLabel(value));
    }

    protected void addRow(String label, Component c) {
        addRow(new JLabel(label), c);
    }

    /** A row of a label and its control. */
    protected void addRow(Component label, Component c) {
        add(label, constraints(0, 1, GridBagConstraints.NONE));
        add(c, constraints(1, 1, GridBagConstraints.HORIZONTAL));
        _row++;
    }

    /** The rows naming the object: its owner and its name, from the dictionary. */
    protected void addOwnerAndName(Map<String, Object> dict) {
        addRow(Messages.getString("TimesTen.common.owner"), String.valueOf(dict.get("OBJECT_OWNER")));
        addRow(Messages.getString("TimesTen.common.name"), String.valueOf(dict.get("OBJECT_NAME")));
    }

    private GridBagConstraints constraints(int x, int width, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = _row;
        c.gridwidth = width;
        c.fill = fill;
        c.weightx = x == 0 && width == 1 ? 0 : 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 5, 2, 5);
        return c;
    }
}
