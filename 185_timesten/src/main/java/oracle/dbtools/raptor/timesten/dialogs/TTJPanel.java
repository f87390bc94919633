package oracle.dbtools.raptor.timesten.dialogs;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TT2ColGridBagConstraints;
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
    /** A panel the dialog shows above its tabs (the object a panel acts on), when set. */
    protected JPanel _northPanel;
    /** Where the next row goes: new_row() starts one, col2() moves to its control. */
    protected final TT2ColGridBagConstraints c = new TT2ColGridBagConstraints();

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

    /** The dialog's tabs: this panel and the SQL panel; then the panel shown above them, if any. */
    public JPanel[] getPanels(ActionSqlPanel sqlPanel) {
        return _northPanel == null ? new JPanel[] { this, sqlPanel } : new JPanel[] { this, sqlPanel, _northPanel };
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
    public void addRow(String text) {
        addRow(new JLabel(text));
    }

    /** A row holding one component across the panel. */
    public void addRow(Component comp) {
        c.new_row();
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(comp, c);
        c.gridwidth = 1;
    }

    public void addRow(String label, String value) {
        addRow(label, new JLabel(value));
    }

    public void addRow(String label, Component comp) {
        addRow(new JLabel(label), comp);
    }

    /** A row of a label and its control. */
    public void addRow(Component label, Component comp) {
        c.new_row();
        add(label, c);
        c.col2();
        add(comp, c);
    }

    /** A row holding one component across the panel that takes the panel's extra height too. */
    public void addFull(Component comp) {
        c.new_row();
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        add(comp, c);
        c.gridwidth = 1;
        c.weighty = 0.0;
    }

    /** The rows naming the object: its owner and its name, from the dictionary (a folder's object has no name: no row). */
    protected void addOwnerAndName(Map<String, Object> dict) {
        addRow(Messages.getString("TimesTen.common.owner"), String.valueOf(dict.get("OBJECT_OWNER")));
        if (dict.get("OBJECT_NAME") != null) {
            addRow(Messages.getString("TimesTen.common.name"), String.valueOf(dict.get("OBJECT_NAME")));
        }
    }
}
