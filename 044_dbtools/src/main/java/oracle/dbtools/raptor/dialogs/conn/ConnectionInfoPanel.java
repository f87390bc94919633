package oracle.dbtools.raptor.dialogs.conn;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.connections.ConnectionTypeRegistry;
import oracle.dbtools.raptor.connections.IConnectionPanel;
import oracle.dbtools.raptor.connections.OracleConnectionPanel;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * The connection information of a named database connection: its name, user, password (saved
 * with the connection or asked for), and the JDBC URL of its database. The new connection dialog
 * (File &gt; New Connection, {@code DatabaseNavigator.NewConnection}) tests the connection, saves
 * it in the IDE's connection store, or saves and connects; a failure is shown in the dialog's
 * status line. Its database type is Oracle (the JDBC URL, or an Oracle connection type's page) or a
 * type an extension names ({@link ConnectionTypeRegistry}), whose panel builds the connection's
 * properties and tests it. {@link #promptForConnection} asks for the user and password of a connection.
 */
public class ConnectionInfoPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /** The command of the new connection dialog. */
    public static final String NEW_CONNECTION_CMD = "DatabaseNavigator.NewConnection"; //$NON-NLS-1$
    private static final String DEFAULT_URL = "jdbc:emulator"; //$NON-NLS-1$

    private final JTextField m_name = new JTextField(20);
    private final JTextField m_user = new JTextField(20);
    private final JPasswordField m_password = new JPasswordField(20);
    private final JCheckBox m_savePassword = new JCheckBox();
    private final JTextField m_url = new JTextField(DEFAULT_URL, 30);
    private final JLabel m_status = new JLabel(" "); //$NON-NLS-1$
    private final boolean m_credentialsOnly;
    /** The Oracle connection's type and its page (the URL's page first); none when only credentials are asked. */
    private final OracleConnectionPanel m_oracle;
    private static final String ORACLE = "Oracle"; //$NON-NLS-1$
    /** The database types: Oracle, then those of the extensions, each type's page a card. */
    private final JComboBox<String> m_dbType = new JComboBox<String>(new String[] { ORACLE });
    private final CardLayout m_dbCards = new CardLayout();
    private final JPanel m_dbPages = new JPanel(m_dbCards);
    private final Map<String, IConnectionPanel> m_dbPanels = new HashMap<String, IConnectionPanel>();
    /** The name of the connection this panel last saved, or null when none was. */
    private String m_savedName;

    /** The panel of the new connection dialog. */
    public ConnectionInfoPanel() {
        this(false);
    }

    private ConnectionInfoPanel(boolean credentialsOnly) {
        super(new GridBagLayout());
        m_credentialsOnly = credentialsOnly;
        int row = 0;
        if (!credentialsOnly) {
            row = addRow(this, row, "CONNECT_LABEL_NAME", m_name); //$NON-NLS-1$
        }
        row = addRow(this, row, "CONNECT_LABEL_USERNAME", m_user); //$NON-NLS-1$
        row = addRow(this, row, "CONNECT_LABEL_PASSWORD", m_password); //$NON-NLS-1$
        JPanel urlPage = new JPanel(new GridBagLayout());
        addRow(urlPage, 0, "CONNECT_LABEL_URL", m_url); //$NON-NLS-1$
        m_oracle = credentialsOnly ? null : new OracleConnectionPanel(urlPage);
        if (!credentialsOnly) {
            ResourceUtils.resButton(m_savePassword, CreateDialogArb.getString("CONNECT_LABEL_SAVE_PASSWORD")); //$NON-NLS-1$
            add(m_savePassword, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
            for (String tab : ConnectionTypeRegistry.getTabNames()) {
                m_dbType.addItem(tab);
            }
            m_dbPages.add(m_oracle, ORACLE);
            m_dbType.addActionListener(e -> showDatabaseType());
            row = addRow(this, row, "CONNECT_LABEL_DATABASE_TYPE", m_dbType); //$NON-NLS-1$
            add(m_dbPages, new GridBagConstraints(0, row++, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(m_status, new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 5, 2, 5), 0, 0));
        }
    }

    private static int addRow(Container c, int row, String labelKey, Component field) {
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, field, CreateDialogArb.getString(labelKey));
        c.add(label, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
        c.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        return row + 1;
    }

    /** Shows the chosen database type's page, made when first chosen. */
    private void showDatabaseType() {
        String tab = (String) m_dbType.getSelectedItem();
        if (!ORACLE.equals(tab) && !m_dbPanels.containsKey(tab)) {
            try {
                IConnectionPanel panel = ConnectionTypeRegistry.getPanelFor(tab);
                panel.setDefaultPrompts();
                m_dbPanels.put(tab, panel);
                m_dbPages.add(panel, tab);
            } catch (ReflectiveOperationException e) {
                setStatus(CreateDialogArb.format("CONNECT_STATUS_FAILURE", e.toString())); //$NON-NLS-1$
                m_dbType.setSelectedItem(ORACLE);
                return;
            }
        }
        m_dbCards.show(m_dbPages, tab);
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.pack();
        }
    }

    /** The chosen database type's panel, or null when the type is Oracle. */
    private IConnectionPanel databaseTypePanel() {
        return m_dbPanels.get(m_dbType.getSelectedItem());
    }

    /** The connection properties the panel shows. */
    public void setProperties(Properties props) {
        m_name.setText(props.getProperty("ConnName", "")); //$NON-NLS-1$ //$NON-NLS-2$
        m_user.setText(props.getProperty("user", "")); //$NON-NLS-1$ //$NON-NLS-2$
        m_password.setText(props.getProperty("password", "")); //$NON-NLS-1$ //$NON-NLS-2$
        m_savePassword.setSelected(Boolean.parseBoolean(props.getProperty("SavePassword"))); //$NON-NLS-1$
        m_url.setText(DatabaseConnections.getURL(props));
    }

    /**
     * The connection properties entered (an empty password is left out); those of another
     * database type are its panel's, built from the shared fields.
     * @throws ConnectionException when that panel can't build them
     */
    public Properties getProperties() throws ConnectionException {
        Properties props = new Properties();
        String password = new String(m_password.getPassword());
        IConnectionPanel other = m_credentialsOnly ? null : databaseTypePanel();
        if (other != null) {
            other.setConnectionInfo(m_name.getText().trim(), m_user.getText().trim(), password);
            props = other.getConnectionProperties(false);
            if (password.isEmpty()) {
                props.remove("password"); //$NON-NLS-1$
            }
        } else {
            props.setProperty("subtype", "oraJDBC"); //$NON-NLS-1$ //$NON-NLS-2$
            props.setProperty("user", m_user.getText().trim()); //$NON-NLS-1$
            if (!password.isEmpty()) {
                props.setProperty("password", password); //$NON-NLS-1$
            }
        }
        props.setProperty("ConnName", m_name.getText().trim()); //$NON-NLS-1$
        props.setProperty("SavePassword", Boolean.toString(m_savePassword.isSelected())); //$NON-NLS-1$
        if (other == null && (m_oracle == null || !m_oracle.generateProperties(props))) {
            props.setProperty("customUrl", m_url.getText().trim()); //$NON-NLS-1$
        }
        return props;
    }

    /** The status line's text. */
    public String getStatus() {
        return m_status.getText();
    }

    private void setStatus(String text) {
        m_status.setText(text);
    }

    /**
     * Opens a connection with the entered properties and closes it; the status line tells how it went,
     * also where the type's page fails to build them (TimesTen's DSN page with no DSN chosen).
     */
    public boolean test() {
        try {
            Properties props = getProperties();
            if (databaseTypePanel() != null) {
                databaseTypePanel().testConnection(props);
            } else {
                DatabaseConnections.getInstance().testConnection(props);
            }
            setStatus(CreateDialogArb.getString("CONNECT_STATUS_SUCCESS")); //$NON-NLS-1$
            return true;
        } catch (ConnectionException | RuntimeException e) {
            setStatus(CreateDialogArb.format("CONNECT_STATUS_FAILURE", e.getMessage())); //$NON-NLS-1$
            return false;
        }
    }

    /** Saves the entered connection in the IDE's store; false (and the reason in the status line) when it can't. */
    public boolean save() {
        String name = m_name.getText().trim();
        if (name.isEmpty()) {
            setStatus(CreateDialogArb.format("CONNECT_STATUS", CreateDialogArb.getString("CONNECT_INFO_ERROR_NAME"))); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        if (databaseTypePanel() == null && m_oracle.getTypePanel() == null && m_url.getText().trim().isEmpty()) {
            setStatus(CreateDialogArb.format("CONNECT_STATUS", CreateDialogArb.getString("CONNECT_INFO_ERROR_URL"))); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        if (!name.equals(m_savedName) && Connections.getInstance().getConnectionInfo(name) != null) { // the one this panel saved is saved again
            setStatus(CreateDialogArb.format("CONNECT_STATUS", CreateDialogArb.format("CONNECT_INFO_ERROR_NAME_EXISTS", name))); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        try {
            Connections.getInstance().addConnection(name, getProperties());
        } catch (ConnectionException | RuntimeException e) {
            setStatus(CreateDialogArb.format("CONNECT_STATUS_FAILURE", e.getMessage())); //$NON-NLS-1$
            return false;
        }
        m_savedName = name;
        return true;
    }

    /** Tests, then saves and opens the connection; false (the reason in the status line) when one of them fails. */
    public boolean connect() {
        if (!test() || !save()) {
            return false;
        }
        try {
            Connections.getInstance().getConnection(m_name.getText().trim());
            return true;
        } catch (DBException e) {
            setStatus(CreateDialogArb.format("CONNECT_STATUS_FAILURE", e.getMessage())); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * The new connection dialog, over the main window: Test, Save, Connect, Cancel.
     * @return the name of the connection saved, or null when none was
     */
    public static String newConnection() {
        ConnectionInfoPanel panel = new ConnectionInfoPanel();
        JDialog dialog = new JDialog(Ide.getMainWindow(), CreateDialogArb.getString("CONNECTION_DIALOG_TITLE"), true); //$NON-NLS-1$
        String[] saved = new String[1];
        JButton test = button("CONNECT_BUTTON_TEST", () -> panel.test()); //$NON-NLS-1$
        JButton save = button("CONNECT_BUTTON_SAVE", () -> { //$NON-NLS-1$
            if (panel.save()) {
                saved[0] = panel.m_name.getText().trim();
                dialog.dispose();
            }
        });
        JButton connect = button("CONNECT_BUTTON_CONNECT", () -> { //$NON-NLS-1$
            if (panel.connect()) {
                saved[0] = panel.m_name.getText().trim();
                dialog.dispose();
            }
        });
        JButton cancel = button("CONNECT_BUTTON_CANCEL", dialog::dispose); //$NON-NLS-1$
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(test);
        buttons.add(save);
        buttons.add(connect);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.add(panel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(connect);
        dialog.getRootPane().registerKeyboardAction(e -> cancel.doClick(), javax.swing.KeyStroke.getKeyStroke( // Escape is Cancel
            java.awt.event.KeyEvent.VK_ESCAPE, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.pack();
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        dialog.setVisible(true);
        return saved[0] != null ? saved[0] : panel.m_savedName;
    }

    private static JButton button(String key, Runnable action) {
        JButton b = new JButton();
        ResourceUtils.resButton(b, CreateDialogArb.getString(key));
        b.addActionListener(e -> action.run());
        return b;
    }

    /**
     * Asks for the user and password of a connection, filling them into props.
     * @throws ConnectionCanceledException when the user cancels
     */
    public static void promptForConnection(Properties props) throws ConnectionCanceledException {
        ConnectionInfoPanel panel = new ConnectionInfoPanel(true);
        panel.setProperties(props);
        boolean[] ok = new boolean[1];
        Runnable ask = () -> ok[0] = oracle.ide.dialogs.OnePageWizardDialogFactory.runDialog(panel,
            props.getProperty("user", "").isEmpty() ? panel.m_user : panel.m_password, //$NON-NLS-1$ //$NON-NLS-2$
            CreateDialogArb.getString("CONNECTION_PROMPT_TITLE")); //$NON-NLS-1$
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ConnectionCanceledException();
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        if (!ok[0]) {
            throw new ConnectionCanceledException();
        }
        props.setProperty("user", panel.m_user.getText().trim()); //$NON-NLS-1$
        props.setProperty("password", new String(panel.m_password.getPassword())); //$NON-NLS-1$
    }

    /** Runs the new connection dialog for its command. */
    public static class NewConnectionController implements Controller {
        @Override
        public boolean handleEvent(IdeAction action, Context context) {
            if (action.getCommandId() != Ide.findOrCreateCmdID(NEW_CONNECTION_CMD)) {
                return false;
            }
            newConnection();
            return true;
        }

        @Override
        public boolean update(IdeAction action, Context context) {
            if (action.getCommandId() != Ide.findOrCreateCmdID(NEW_CONNECTION_CMD)) {
                return false;
            }
            action.setEnabled(true);
            return true;
        }
    }
}
