package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

/**
 * Asks the user to choose one of the named connections (of an Oracle database only, when asked):
 * a modal dialog with a connection list, OK and Cancel.
 */
public final class ConnectionSelectorUI {
    /** Set while a worksheet asks for its connection, so other prompts hold back. */
    public static boolean SELECTOR_ACTIVE = false;

    private static final String[] ORACLE_SUBTYPES = { "oraJDBC" }; //$NON-NLS-1$

    private ConnectionSelectorUI() {
    }

    /**
     * The name of the connection chosen, or null when the user cancels (or none is there to
     * choose: the dialog still opens, its list empty, so the user sees there is none).
     *
     * @param defaultConn the connection chosen at first, if any
     * @param oracleOnly lists only the connections to an Oracle database
     */
    public static String getConnection(String title, String label, String defaultConn, boolean oracleOnly) {
        return choose(title, label, defaultConn, oracleOnly);
    }

    /** As the four argument form; the last flag makes no difference here. */
    public static String getConnection(String title, String label, String defaultConn, boolean oracleOnly,
            boolean unused) {
        return choose(title, label, defaultConn, oracleOnly);
    }

    /** The connection whose DBMS output is shown: one to an Oracle database when oracleOnly. */
    public static String getConnectionForDbms(String title, String label, String defaultConn, boolean oracleOnly) {
        return choose(title, label, defaultConn, oracleOnly);
    }

    private static String choose(String title, String label, String defaultConn, boolean oracleOnly) {
        final DBConnectionComboBox combo = oracleOnly ? new DBConnectionComboBox(ORACLE_SUBTYPES) : new DBConnectionComboBox();
        try {
            if (defaultConn != null && !defaultConn.isEmpty()) {
                combo.setCurrentConnection(defaultConn);
            } else if (combo.getJComboBox().getItemCount() > 0) {
                combo.getJComboBox().setSelectedIndex(0);
            }
            final JDialog dialog = new JDialog(Ide.getMainWindow(), title, true);
            final String[] chosen = new String[1];
            JPanel fields = new JPanel(new BorderLayout(6, 6));
            fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            JLabel l = new JLabel(label);
            l.setLabelFor(combo.getJComboBox());
            fields.add(l, BorderLayout.WEST);
            fields.add(combo.getJComboBox(), BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton ok = new JButton(new AbstractAction("OK") { //$NON-NLS-1$
                public void actionPerformed(ActionEvent e) {
                    chosen[0] = combo.getCurrentConnectionName();
                    dialog.dispose();
                }
            });
            buttons.add(ok);
            buttons.add(new JButton(new AbstractAction("Cancel") { //$NON-NLS-1$
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            }));
            dialog.getContentPane().add(fields, BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.getRootPane().setDefaultButton(ok);
            dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(), javax.swing.KeyStroke.getKeyStroke( // Escape is Cancel
                java.awt.event.KeyEvent.VK_ESCAPE, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
            dialog.pack();
            dialog.setLocationRelativeTo(Ide.getMainWindow());
            dialog.setVisible(true);
            return chosen[0] == null ? null : Connections.getConnectionName(chosen[0]);
        } finally {
            combo.dispose();
        }
    }
}
