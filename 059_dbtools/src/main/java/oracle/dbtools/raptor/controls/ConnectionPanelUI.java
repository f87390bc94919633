package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel;
import oracle.dbtools.raptor.utils.Connections;

/**
 * A connection chooser to place on a page: a prompt, the list of the named connections of the
 * given connection types (of an Oracle database only, when asked) and New..., which makes a
 * connection with the connection dialog and chooses it.
 */
public class ConnectionPanelUI extends JPanel {
    private static final String[] ORACLE_SUBTYPES = { "oraJDBC" }; //$NON-NLS-1$

    private final String[] m_subTypes;
    private final JLabel m_prompt = new JLabel();
    private final JComboBox<String> m_combo = new JComboBox<String>();
    private final JButton m_new = new JButton("New..."); //$NON-NLS-1$

    public ConnectionPanelUI(String[] subTypes, boolean oracleOnly) {
        super(new BorderLayout(6, 6));
        m_subTypes = oracleOnly ? ORACLE_SUBTYPES : subTypes;
        m_prompt.setLabelFor(m_combo);
        add(m_prompt, BorderLayout.NORTH);
        add(m_combo, BorderLayout.CENTER);
        add(m_new, BorderLayout.EAST);
        m_combo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    checkConnection();
                }
            }
        });
        m_new.addActionListener(e -> {
            String name = ConnectionInfoPanel.newConnection();
            if (name != null) {
                resetConnections();
                setConnectionName(name);
            }
        });
        resetConnections();
    }

    /** The names of the connections offered. */
    public String[] listConnections() {
        return Connections.getInstance().getConnNames(m_subTypes);
    }

    /** Reads the connections again, keeping the one chosen when it is still there. */
    public void resetConnections() {
        Object chosen = m_combo.getSelectedItem();
        m_combo.setModel(new DefaultComboBoxModel<String>(listConnections()));
        if (chosen != null) {
            m_combo.setSelectedItem(chosen);
        }
        checkConnection();
    }

    public JComboBox<String> getConnCombo() {
        return m_combo;
    }

    public void addComboListener(ItemListener listener) {
        m_combo.addItemListener(listener);
    }

    /** The prompt's text, its '&' marking the mnemonic. */
    public void setConnectionPrompt(String prompt) {
        oracle.ide.util.ResourceUtils.resLabel(m_prompt, m_combo, prompt);
    }

    /** The connection chosen, or null. */
    public String getConnectionName() {
        return (String) m_combo.getSelectedItem();
    }

    /** Chooses the named connection (none for null); false when no such connection is offered. */
    public boolean setConnectionName(String name) {
        if (name == null ? m_combo.getSelectedItem() == null : name.equals(m_combo.getSelectedItem())) {
            return true; // chosen already: no item events, so a listener that sets it again does not recurse
        }
        if (name == null) {
            m_combo.setSelectedIndex(-1);
            return true;
        }
        if (((DefaultComboBoxModel<String>) m_combo.getModel()).getIndexOf(name) < 0) {
            return false;
        }
        m_combo.setSelectedItem(name);
        return true;
    }

    public void setSelectedItem(String name) {
        setConnectionName(name);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_combo.setEnabled(enabled);
        m_new.setEnabled(enabled);
    }

    /** Told that another connection is chosen (or the list read again): New... stays on. */
    protected void checkConnection() {
        enableButtons(true);
    }

    protected void enableButtons(boolean enabled) {
        m_new.setEnabled(enabled);
    }
}
