package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;

/**
 * Asks the user to pick one of several items from a drop-down list (a label above it, the OK
 * button under the given text). {@link #getSelectedItem()} is the item chosen.
 */
public class SingleDropdownDialog extends JEWTDialog {
    private final JComboBox<Object> m_combo;
    private String m_helpId;

    public SingleDropdownDialog(Frame parent, String title, String label, String okText, Object[] items) {
        super(parent, title, BUTTON_OK | BUTTON_CANCEL);
        m_combo = new JComboBox<Object>(items);
        if (items.length > 0) {
            m_combo.setSelectedIndex(0);
        }
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(new JLabel(label), BorderLayout.NORTH);
        panel.add(m_combo, BorderLayout.CENTER);
        setContent(panel);
        if (okText != null) {
            setOKButtonText(okText);
        }
    }

    public void setHelpId(String helpId) {
        m_helpId = helpId;
    }

    public Object getSelectedItem() {
        return m_combo.getSelectedItem();
    }
}
