/*
 * Builds the dialog page that asks for the username and password of a cloud connection. onEntry
 * reads the connection from the shared traversal context under CONN_KEY, uses it to fill the
 * heading and pre-fills the username. onExit checks both fields and writes them back under
 * USERNAME_KEY and PASSWORD_KEY, where the code that launched the dialog reads them after it
 * closes. The context must therefore hold a connection before the page is entered.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.CloudConstants;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

public class AuthenticationPanel extends DialogTraversable {
    /**
     * These keys are shared with the launching code, which must use the same strings to pass the
     * connection in and read the credentials out.
     */
    public static final String CONN_KEY = "AuthenticationConnection";
    public static final String USERNAME_KEY = "AuthenticationUsername";
    public static final String PASSWORD_KEY = "AuthenticationPassword";
    /**
     * Starts with the unformatted pattern; onEntry replaces it with the pattern formatted with the
     * connection name.
     */
    private JLabel m_top = new JLabel(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_PANEL_TOP));
    private JTextField m_user = new JTextField();
    private JPasswordField m_pass = new JPasswordField();

    @Override
    public String getHelpID() {
        return CloudConstants.ID_HELP_AUTHENTICATION;
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Row 0 puts the heading across both columns; rows 1 and 2 each pair a label in column 0
        // with a field in column 1 that stretches horizontally.
        panel.add(m_top, GBC.gbc(0, 0, 2, 1, Inset.FIRST_LINE_START_COMP, Fill.X));
        JLabel userLabel = new JLabel();
        ResourceUtils.resLabel(userLabel, m_user, CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_PANEL_USERNAME));
        panel.add(userLabel, GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP));
        panel.add(m_user, GBC.gbc(1, 1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));
        JLabel ppLabel = new JLabel();
        ResourceUtils.resLabel(ppLabel, m_pass, CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_PANEL_PWD));
        panel.add(ppLabel, GBC.gbc(0, 2, 1, 1, Inset.LINE_START_COMP));
        panel.add(m_pass, GBC.gbc(1, 2, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

        return panel;
    }

    @Override
    public Component getInitialFocusComponent() {
        // Focus starts in the password field because onEntry has already filled in the username.
        return m_pass;
    }

    @Override
    public void onExit(TraversableContext traversableContext) throws TraversalException {
        String username = m_user.getText();
        // A null or empty username ends the exit with a localized error before the password is
        // read.
        if (!ModelUtil.hasLength(username)) {
            throw new TraversalException(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_PANEL_USERNAME_ERROR));
        }

        // The password is kept as a char array; a null or zero-length array is refused.
        char[] pass = m_pass.getPassword();
        if (pass == null || pass.length == 0) {
            throw new TraversalException(CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_PANEL_PWD_ERROR));
        }

        // Both values are stored only after both checks have passed, so this method never stores
        // one credential without the other.
        traversableContext.put(USERNAME_KEY, username);
        traversableContext.put(PASSWORD_KEY, pass);

    }

    @Override
    public void onEntry(TraversableContext traversableContext) {
        CConnectionInfo connection = (CConnectionInfo)traversableContext.get(CONN_KEY);
        // The connection name fills the placeholder in the heading pattern.
        m_top.setText(CloudBrowserResources.format(CloudBrowserResources.AUTHENTICATION_PANEL_TOP, connection.getName()));
        m_user.setText(connection.getUsername());
    }

}
