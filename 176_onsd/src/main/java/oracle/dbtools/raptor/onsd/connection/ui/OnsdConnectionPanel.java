/*
 * Collects the settings for a connection to an Oracle NoSQL store (user, password, host list,
 * store name, SSL toggle, SSH key file, wallet directory, property file) and moves them between
 * Swing fields and a Namespace. onEntry fills the fields from the traversal context, with defaults
 * for hosts and store name. onExit validates the fields and writes them back before handing off to
 * the base panel. createNamespace and createConnectionInfo convert between NSConnectionInfo and
 * the same Namespace keys. The SSL checkbox is set both by the user and by listeners on the user
 * and password fields, and userSSLSetting with doingImplicitChange keeps an explicit user choice
 * from being overwritten.
 */
package oracle.dbtools.raptor.onsd.connection.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Anchor;
import oracle.ide.Ide;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLTextField;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

/**
 * The Oracle NoSQL DB connection creation panel
 * 
 */
public final class OnsdConnectionPanel extends BaseConnectionPanel
{
    /**
     * Text field that paints faded placeholder text over itself while it is enabled and empty; the
     * placeholder is never part of getText().
     */
    public static class HintTextField extends JTextField
    {
        /**
         * Swing paints the normal content first, then the overlay on top. A non-empty ghost
         * default takes precedence over the hint: the ghost default uses the field's own font, and
         * the hint uses an italic version of it.
         */
        public void paint(Graphics g)
        {
            super.paint(g);

            // Draws only when the field is enabled, its text is empty, and at least one of the two
            // strings is non-empty, so a null or "" hint with no ghost default draws nothing.
            if (isEnabled() && (getText().length() == 0) && (((_hint != null) && (_hint.length() > 0)) || 
                                                             ((_ghostDefault != null) && (_ghostDefault.length() > 0))))
            {
                int h = this.getHeight();

                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                 RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                
                Insets ins = this.getInsets();

                // The colour below is the per-channel average of foreground and background, alpha
                // included, which gives a dimmed text colour that suits any theme.
                int bg = this.getBackground().getRGB();
                int fg = this.getForeground().getRGB();
                // The mask clears the low bit of every byte, so the shift right halves each
                // channel without a bit spilling into the next one and the two halves cannot
                // overflow. Example: black 0xFF000000 and white 0xFFFFFFFF give 0x7F000000 +
                // 0x7F7F7F7F = 0xFE7F7F7F, a nearly opaque mid grey.
                int m    = 0xFEFEFEFE;
                int c    = (((fg & m ) >>> 1) + 
                            ((bg & m ) >>> 1));
                // The true flag keeps the averaged alpha byte instead of forcing the colour to be
                // opaque.
                g.setColor(new Color(c, true));

                if ((_ghostDefault != null) && (_ghostDefault.length() > 0))
                {
                    // Baseline at half the height plus half the font ascent, minus 2, which
                    // roughly centres the text vertically. Example: height 20 and ascent 12 give
                    // 10 + 6 - 2 = 14, drawn at the left inset.
                    g.drawString(_ghostDefault, ins.left, h/2 + g.getFontMetrics().getAscent()/2 - 2);
                }
                else
                {
                    Font f = getFont();
                    // Keeps the family and size and adds italic to the current style. The font is
                    // set on this paint call's Graphics, not on the field.
                    g.setFont(new Font(f.getName(), f.getStyle() | Font.ITALIC, f.getSize()));
                    
                    g.drawString(_hint, ins.left, h/2 + g.getFontMetrics().getAscent()/2 - 2);
                }
            }
        }
    
        /**
         * Repaints at once so a new hint shows without waiting for another paint.
         */
        public void setHint(String hint)
        {
            _hint = hint;
            this.repaint();
        }
    
        public String getHint()
        {
            return _hint;
        }
    
        /**
         * The ghost default is shown in place of the hint whenever it is non-empty.
         */
        public void setGhostDefault(String ghostDefault)
        {
            _ghostDefault = ghostDefault;
            this.repaint();
        }
    
        public String getGhostDefault()
        {
            return _ghostDefault;
        }

        private String _ghostDefault = null;
        private String _hint         = null;
    }

    /**
     * Same placeholder painting as HintTextField, but over URLTextField. The two classes duplicate
     * the same logic, so a change to one should be made to the other too.
     */
    public static class HintURLTextField extends URLTextField
    {
        public void paint(Graphics g)
        {
            super.paint(g);

            // Same condition as in HintTextField: enabled, empty text, and a non-empty hint or
            // ghost default.
            if (isEnabled() && (getText().length() == 0) && (((_hint != null) && (_hint.length() > 0)) || 
                                                             ((_ghostDefault != null) && (_ghostDefault.length() > 0))))
            {
                int h = this.getHeight();

                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                 RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                
                Insets ins = this.getInsets();

                int bg = this.getBackground().getRGB();
                int fg = this.getForeground().getRGB();
                // Same masked halving as in HintTextField: it averages foreground and background
                // per byte, alpha included.
                int m    = 0xFEFEFEFE;
                int c    = (((fg & m ) >>> 1) + 
                            ((bg & m ) >>> 1));
                g.setColor(new Color(c, true));

                if ((_ghostDefault != null) && (_ghostDefault.length() > 0))
                {
                    // Uses the same vertical centring formula as HintTextField.
                    g.drawString(_ghostDefault, ins.left, h/2 + g.getFontMetrics().getAscent()/2 - 2);
                }
                else
                {
                    Font f = getFont();
                    g.setFont(new Font(f.getName(), f.getStyle() | Font.ITALIC, f.getSize()));
                    
                    g.drawString(_hint, ins.left, h/2 + g.getFontMetrics().getAscent()/2 - 2);
                }
            }
        }
    
        /**
         * Repaints so the new hint appears immediately.
         */
        public void setHint(String hint)
        {
            _hint = hint;
            this.repaint();
        }
    
        public String getHint()
        {
            return _hint;
        }
    
        public void setGhostDefault(String ghostDefault)
        {
            _ghostDefault = ghostDefault;
            this.repaint();
        }
    
        public String getGhostDefault()
        {
            return _ghostDefault;
        }

        private String _ghostDefault = null;
        private String _hint         = null;
    }


    /**
     * The Oracle NoSQL DB default host name
     */
    private static final String DEFAULT_HOST_NAME = "localhost";

    /**
     * The Oracle NoSQL DB default store port
     */
    private static final int DEFAULT_DB_PORT = 5000;

    /**
     * The Oracle NoSQL DB default store name
     */
    private static final String DEFAULT_STORE_NAME = "kvstore";

    /**
     * The Namespace key for the transport setting - SSL
     */
    public static final String TRANSPORT_SSL_KEY = "Onsd.Transport.SSL";

    /**
     * The Namespace key for the SSH key file transport
     */
    public static final String TRANSPORT_KEYFILE_KEY = "Onsd.Transport.KeyFile";

    /**
     * The directory containing SSH settings
     */
    private static final String SSH_SETTINGS_DIR = ".ssh";

    /**
     * The Namespace key for the security setting - property file
     */
    public static final String SECURITY_PROPFILE_KEY = "Onsd.Security.PropFile";

    /**
     * The Namespace key for the security setting - wallet dir
     */
    public static final String SECURITY_WALLETDIR_KEY = "Onsd.Security.WalletDir";

    /**
     * The Namespace key for the security setting - password file
     */
    public static final String SECURITY_PWDFILE_KEY = "Onsd.Security.PWDFile";



    /**
     * Shared by all panel instances and worked out only once, on the first createComponent; later
     * panels reuse it even if the directory changes.
     */
    private static URL sDefaultDir;

    /**
     * Construct the Oracle NoSQL DB connection creation panel
     */
    public OnsdConnectionPanel()
    {
        // Null means no explicit SSL choice has been made, so the checkbox follows whether
        // credentials are filled in (see SSLrequired).
        this.userSSLSetting = null;

        // Records each URL field's value at construction as its initial value and as its last
        // saved value. The key file pair lets the SSL toggle clear the field and later restore it.
        initKeyURL = m_dbKeyFile.getURL();
        savedKeyURL = initKeyURL;
        
        initPropURL = m_dbPropFile.getURL();
        savedPropURL = initPropURL;
        
        initWalletURL = m_dbWalletDir.getURL();
        savedWalletURL = initWalletURL;
        
        initPWDURL = m_dbPWDFile.getURL();
        savedPWDURL = initPWDURL;
        
        // The key file and its browse button are usable only while SSL is checked.
        m_dbKeyFile.setEnabled(m_dbSSL.isSelected());
        m_dbKeyChooser.setEnabled(m_dbSSL.isSelected());

        // Called for both user clicks and programmatic setSelected calls. Only calls made outside
        // the implicit-change window count as an explicit user choice.
        m_dbSSL.addItemListener(new ItemListener() 
        {
            @Override
            public void itemStateChanged(ItemEvent ev)
            {
                if (!doingImplicitChange)
                {
                    userSSLSetting = m_dbSSL.isSelected();
                }

                // Checking restores the key file saved when the box was last cleared. Clearing
                // first saves the current key file, then resets the field to its initial value. So
                // clearing and checking again brings back what the user had entered.
                if (m_dbSSL.isSelected())
                {
                    m_dbKeyFile.setEnabled(true);
                    m_dbKeyFile.setURL(savedKeyURL);
                    m_dbKeyChooser.setEnabled(true);
                }
                else
                {
                    savedKeyURL = m_dbKeyFile.getURL();
                    m_dbKeyFile.setURL(initKeyURL);
                    m_dbKeyFile.setEnabled(false);
                    m_dbKeyChooser.setEnabled(false);
                }
            }
        });

        // Each edit to the user name re-evaluates whether SSL should be checked.
        m_dbUser.getDocument().addDocumentListener(new DocumentListener() 
        {
            private void setSSL()
            {
                // The flag is set around setSelected so the item listener does not take this
                // change as a user choice. The finally block clears the flag even if selection
                // throws, so later real clicks are still recorded.
                try
                {
                    doingImplicitChange = true;
                    m_dbSSL.setSelected(SSLrequired());
                }
                finally
                {
                    doingImplicitChange = false;
                }
            }
            
            @Override
            public void insertUpdate(DocumentEvent ev)
            {
                setSSL();
            }

            @Override
            public void removeUpdate(DocumentEvent ev)
            {
                setSSL();
            }

            // Only attribute changes arrive here, and they do not change the text that SSLrequired
            // reads.
            @Override
            public void changedUpdate(DocumentEvent ev)
            {
                // Intentionally empty
            }
        });

        // The password field drives SSL the same way the user name field does.
        m_dbPwd.getDocument().addDocumentListener(new DocumentListener() 
        {
            // Same guarded update as for the user name field.
            private void setSSL()
            {
                try
                {
                    doingImplicitChange = true;
                    m_dbSSL.setSelected(SSLrequired());
                }
                finally
                {
                    doingImplicitChange = false;
                }
            }
            
            @Override
            public void insertUpdate(DocumentEvent ev)
            {
                setSSL();
            }

            @Override
            public void removeUpdate(DocumentEvent ev)
            {
                setSSL();
            }

            @Override
            public void changedUpdate(DocumentEvent ev)
            {
                // Intentionally empty
            }
        });
    }

    /**
     * An explicit choice always wins. Otherwise SSL is needed whenever a user name or a password
     * is present. Example: with no choice recorded, user "admin" and an empty password give true;
     * both empty give false.
     */
    private boolean SSLrequired()
    {
        if (userSSLSetting != null)
        {
            return userSSLSetting;
        }
        else
        {
            return (ModelUtil.hasLength(m_dbUser.getText()) || 
                    ((m_dbPwd.getPassword() != null) && (m_dbPwd.getPassword().length > 0)));
        }
    }

    @Override
    public String getCreateTitle()
    {
        return OnsdBrowserResources.getString("NEW_CONN_TITLE");
    }

    @Override
    public String getEditTitle()
    {
        return OnsdBrowserResources.getString("EDIT_CONN_TITLE");
    }

    @Override
    public String getHelpID()
    {
        return "f1_onsdconnection_html";
    }

    /**
     * Builds connection info from the Namespace keys that onExit and createNamespace write. A
     * missing key gives null, which is passed straight into the transport, security and connection
     * objects.
     */
    @Override
    protected NSConnectionInfo createConnectionInfo(final Namespace aNamespace)
    {
        String connName = (String)aNamespace.get("Onsd.ConnectionName");
        String hosts = (String)aNamespace.get("Onsd.Hosts");
        String storeName = (String)aNamespace.get("Onsd.StoreName");
        String username = (String)aNamespace.get("Onsd.Username");
        char[] password = (char[])aNamespace.get("Onsd.Password");
        Boolean useSSL = (Boolean)aNamespace.get(TRANSPORT_SSL_KEY);
        
        URL keyFile = (URL)aNamespace.get(TRANSPORT_KEYFILE_KEY);

        // useSSL may be null here when the key was never written.
        NSConnectionInfo.TransportInfo transInfo = new NSConnectionInfo.TransportInfo(useSSL, keyFile);


        URL propFile = (URL)aNamespace.get(SECURITY_PROPFILE_KEY);
        URL walletDir = (URL)aNamespace.get(SECURITY_WALLETDIR_KEY);
        URL pwdFile = (URL)aNamespace.get(SECURITY_PWDFILE_KEY);

        NSConnectionInfo.SecurityInfo secInfo = new NSConnectionInfo.SecurityInfo(propFile, walletDir, pwdFile);


        return new NSConnectionInfo(connName, hosts, storeName, username, password, transInfo, secInfo);
    }

    /**
     * Starts from the base class Namespace and adds the transport and security keys. When aInfo or
     * either sub-object is null, those keys are simply not set, so onEntry keeps the field
     * defaults.
     */
    @Override
    protected Namespace createNamespace(final NSConnectionInfo aInfo, final String[] someLabels)
    {
        Namespace nsp = super.createNamespace(aInfo, someLabels);

        if (aInfo != null)
        {
            NSConnectionInfo.TransportInfo transInfo = aInfo.getTransportInfo();

            if (transInfo != null)
            {
                nsp.put(TRANSPORT_SSL_KEY, transInfo.getUseSSL());
                nsp.put(TRANSPORT_KEYFILE_KEY, transInfo.getKeyFile());
            }

            NSConnectionInfo.SecurityInfo secInfo = aInfo.getSecurityInfo();

            if (secInfo != null)
            {
                nsp.put(SECURITY_PROPFILE_KEY, secInfo.getPropertyFile());
                nsp.put(SECURITY_WALLETDIR_KEY, secInfo.getWalletDir());
                nsp.put(SECURITY_PWDFILE_KEY, secInfo.getPWDFile());
            }
        }

        return nsp;
    }

    /**
     * The base class is handled first, then each field is overwritten only when the context holds
     * a value. Host and store name fall back to defaults instead.
     */
    @Override
    public void onEntry(final TraversableContext aNamespace)
    {
        super.onEntry(aNamespace);

        String userName = (String)aNamespace.get("Onsd.Username");
        if (userName != null)
        {
            m_dbUser.setText(userName);
        }

        char[] password = (char[])aNamespace.get("Onsd.Password");
        // An empty stored password leaves the field as it is.
        if (password != null && password.length > 0)
        {
            m_dbPwd.setText(new String(password));
        }

        // A stored SSL value is treated as the user's explicit choice, so later typing in the user
        // or password field cannot flip the box.
        Boolean useSSL = (Boolean)aNamespace.get(TRANSPORT_SSL_KEY);
        if (useSSL != null)
        {
            userSSLSetting = useSSL;
            m_dbSSL.setSelected(userSSLSetting);
        }

        // With SSL on, the key file goes straight into the field. With SSL off, it is only
        // remembered in savedKeyURL, and the item listener restores it if the box is checked
        // later.
        URL keyFile = (URL)aNamespace.get(TRANSPORT_KEYFILE_KEY);
        if (keyFile != null)
        {
            if (useSSL)
            {
                m_dbKeyFile.setURL(keyFile);
            }
            else
            {
                savedKeyURL = keyFile;
            }
        }
        
        // Security locations replace the field contents only when present; absent ones leave the
        // initial field values.
        URL propFile = (URL)aNamespace.get(SECURITY_PROPFILE_KEY);
        if (propFile != null)
        {
            m_dbPropFile.setURL(propFile);
        }

        URL walletDir = (URL)aNamespace.get(SECURITY_WALLETDIR_KEY);
        if (walletDir != null)
        {
            m_dbWalletDir.setURL(walletDir);
        }

        URL pwdFile = (URL)aNamespace.get(SECURITY_PWDFILE_KEY);
        if (pwdFile != null)
        {
            m_dbPWDFile.setURL(pwdFile);
        }

        // With no stored host list, the default is "localhost:5000", built from the default host
        // name and port constants.
        String hosts = (String)aNamespace.get("Onsd.Hosts");
        
        if (hosts != null)
        {
            m_dbHost.setText(hosts);
        }
        else
        {
            m_dbHost.setText(DEFAULT_HOST_NAME + ":" + DEFAULT_DB_PORT);
        }

        // With no stored store name, "kvstore" is used.
        String storeName = (String)aNamespace.get("Onsd.StoreName");

        if (storeName != null)
        {
            m_dbStore.setText(storeName);
        }
        else
        {
            m_dbStore.setText(DEFAULT_STORE_NAME);
        }
    }

    /**
     * Runs all validations before writing anything, so a thrown TraversalException leaves the
     * context unchanged and the user stays on the panel.
     */
    @Override
    public void onExit(final TraversableContext aNamespace) throws TraversalException
    {
        char[] passChar = m_dbPwd.getPassword();

        // The user name is trimmed, and a password with a blank user name is rejected. A user name
        // with no password is allowed.
        String userName = m_dbUser.getText().trim();
        if (passChar != null && passChar.length > 0 && !ModelUtil.hasLength(userName))
        {
            throw new TraversalException(OnsdBrowserResources.getString("NEW_CONN_MISSING_USERNAME"));
        }

        // The host list is trimmed before both the emptiness check and storing.
        String hosts = m_dbHost.getText().trim();

        if (!ModelUtil.hasLength(hosts))
        {
            throw new TraversalException(OnsdBrowserResources.getString("NEW_CONN_MISSING_HOST_NAME"));
        }

        // The store name is checked and stored untrimmed, so a name of only spaces passes
        // hasLength.
        String storeName = m_dbStore.getText();

        if (!ModelUtil.hasLength(storeName))
        {
            throw new TraversalException(OnsdBrowserResources.getString("NEW_CONN_MISSING_STORE_NAME"));
        }

        // When an explicit choice is recorded, SSLrequired returns that choice. So this check can
        // fail only when no choice is recorded, a user name or password is present, and the box is
        // clear.
        Boolean useSSL = Boolean.valueOf(m_dbSSL.isSelected());

        if (!useSSL && SSLrequired())
        {
            throw new TraversalException(OnsdBrowserResources.getString("NEW_CONN_SSL_REQUIRED"));
        }

        // The key file is read even with SSL off. In that case the listener has reset the field to
        // its initial value, so the saved key is not what gets written.
        URL keyFile = m_dbKeyFile.getURL();

        URL propFile = m_dbPropFile.getURL();
        URL walletDir = m_dbWalletDir.getURL();
        URL pwdFile = m_dbPWDFile.getURL();
        
        // Every key is written on each successful exit, null URLs included, so cleared fields
        // overwrite earlier values. The password is stored as the char array from getPassword.
        aNamespace.put("Onsd.Username", userName);
        aNamespace.put("Onsd.Password", passChar);
        aNamespace.put("Onsd.Hosts", hosts);
        aNamespace.put("Onsd.StoreName", storeName);
        aNamespace.put(TRANSPORT_SSL_KEY, useSSL);
        aNamespace.put(TRANSPORT_KEYFILE_KEY, keyFile);
        aNamespace.put(SECURITY_PROPFILE_KEY, propFile);
        aNamespace.put(SECURITY_WALLETDIR_KEY, walletDir);
        aNamespace.put(SECURITY_PWDFILE_KEY, pwdFile);

        // The base class runs only after this panel's keys are in the context.
        super.onExit(aNamespace);
    }

    /**
     * Builds a grid with the connection name in row 0, a titled database section in row 2 and a
     * titled security section in row 4. Rows 1 and 3 hold vertical springs. The field objects
     * already exist and have listeners from the constructor; this only lays them out and
     * configures the choosers.
     */
    @Override
    protected final Component createComponent()
    {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        JLabel nameLbl = new JLabel();

        // ResourceUtils pairs each label with the field it describes, using the text from the
        // resource bundle.
        ResourceUtils.resLabel(nameLbl, m_name, OnsdBrowserResources.getString("NEW_CONN_NAME"));

        mainPanel.add(nameLbl, GBC.gbc(0,
                                       0,
                                       1,
                                       1,
                                       GBC.Inset.FIRST_LINE_START_COMP));

        mainPanel.add(m_name, GBC.gbc(1,
                                      0,
                                      1,
                                      1,
                                      GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                      GBC.Fill.X,
                                      GBC.Spring.X));

        JPanel dbPanel = new JPanel(new GridBagLayout());

        // Row counter for the database sub-panel grid; it is reset to 0 for the security
        // sub-panel.
        int row = 0;
        JLabel dbUserLbl = new JLabel();
        ResourceUtils.resLabel(dbUserLbl,
                               m_dbUser,
                               OnsdBrowserResources.getString("NEW_CONN_USERNAME"));

        dbPanel.add(dbUserLbl, GBC.gbc(0,
                                       row,
                                       1,
                                       1,
                                       GBC.Inset.FIRST_LINE_START_COMP));

        // The user field spans three columns (1 to 3), like the password and store name fields.
        // The host field below uses one.
        dbPanel.add(m_dbUser, GBC.gbc(1,
                                      row,
                                      3,
                                      1,
                                      GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                      GBC.Fill.X,
                                      GBC.Spring.X));

        row++;
        JLabel dbPwdLbl = new JLabel();
        ResourceUtils.resLabel(dbPwdLbl,
                               m_dbPwd,
                               OnsdBrowserResources.getString("NEW_CONN_PASSWORD"));
        
        m_dbPwd.setToolTipText(OnsdBrowserResources.getString("AUTHENTICATION_PWD_TOOLTIP"));

        dbPanel.add(dbPwdLbl, GBC.gbc(0,
                                       row,
                                       1,
                                       1,
                                      GBC.Inset.LINE_START_COMP));

        dbPanel.add(m_dbPwd, GBC.gbc(1,
                                      row,
                                      3,
                                      1,
                                     GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                      GBC.Fill.X,
                                      GBC.Spring.X));

        row++;
        JLabel dbHostLbl = new JLabel();
        ResourceUtils.resLabel(dbHostLbl,
                               m_dbHost,
                               OnsdBrowserResources.getString("NEW_CONN_HOST_NAME"));

        // The hint shows the expected format: one or more host:port pairs separated by commas.
        m_dbHost.setHint("host:port{,host:port}*");
        dbPanel.add(dbHostLbl, GBC.gbc(0,
                                       row,
                                       1,
                                       1,
                                       GBC.Inset.LINE_START_COMP));

        dbPanel.add(m_dbHost, GBC.gbc(1,
                                      row,
                                      1,
                                      1,
                                      GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                      GBC.Fill.X,
                                      GBC.Spring.X));

        row++;
        JLabel dbStoreLbl = new JLabel();
        ResourceUtils.resLabel(dbStoreLbl,
                               m_dbStore,
                               OnsdBrowserResources.getString("NEW_CONN_STORE_NAME"));

        dbPanel.add(dbStoreLbl, GBC.gbc(0,
                                        row,
                                        1,
                                        1,
                                        GBC.Inset.LINE_START_COMP));

        dbPanel.add(m_dbStore, GBC.gbc(1,
                                       row,
                                       3,
                                       1,
                                       GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                       GBC.Fill.X,
                                       GBC.Spring.X));

        // The database section sits in row 2 across two columns and fills in both directions.
        mainPanel.add(LayoutControl.GBC.createTitledSubPanel(OnsdBrowserResources.getString("NEW_PUBLIC_DB_LABEL"), 
                                                             dbPanel),
                      GBC.gbc(0,
                              2,
                              2,
                              1,
                              GBC.Inset.NONE,
                              GBC.Fill.XY,
                              GBC.Spring.X,
                              Anchor.CENTER));



        JPanel securityPanel = new JPanel(new GridBagLayout());

        // The security sub-panel uses its own grid, so row numbering starts again.
        row = 0;
        JLabel sslLbl = new JLabel();
        ResourceUtils.resLabel(sslLbl,
                               m_dbSSL,
                               OnsdBrowserResources.getString("NEW_CONN_SSL_LABEL"));

        securityPanel.add(sslLbl, GBC.gbc(0,
                                       row,
                                       1,
                                       1,
                                       GBC.Inset.FIRST_LINE_START_COMP));

        securityPanel.add(m_dbSSL, GBC.gbc(1,
                                      row,
                                      3,
                                      1,
                                      GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                      GBC.Fill.X,
                                      GBC.Spring.X));

        row++;
        JLabel keyFileLbl = new JLabel();
        ResourceUtils.resLabel(keyFileLbl,
                               m_dbKeyFile,
                               OnsdBrowserResources.getString("NEW_CONN_KEYFILE_LABEL"));
        
        // The field itself is the browse button's action listener, so a click is passed to the URL
        // field, which shows its file dialog with the title, type and start directory set below.
        ResourceUtils.resButton(m_dbKeyChooser, OnsdBrowserResources.getString("NEW_CONN_BROWSE_BTN"));
        m_dbKeyChooser.addActionListener(m_dbKeyFile);
        m_dbKeyFile.setDialogTitle(OnsdBrowserResources.getString("NEW_CONN_TITLE_KEY_FILE"));
        m_dbKeyFile.setDialogType(JFileChooser.OPEN_DIALOG);
        // The key file chooser accepts files; the wallet chooser below is directory-only.
        m_dbKeyFile.setDirectoryOnly(false);

        // Worked out once per process: the .ssh folder under the user's home directory if it
        // exists, otherwise the home directory.
        if (sDefaultDir == null)
        {
            URL userHome = URLFactory.newFileURL(Ide.getTrueUserHomeDirectory());
            URL sshSettingsDir = URLFactory.newDirURL(userHome, SSH_SETTINGS_DIR);

            // Start the chooser in the SSH settings directory when present, otherwise in the user home
            sDefaultDir = URLFileSystem.exists(sshSettingsDir) ? sshSettingsDir : userHome;
        }

        // Only the key file chooser is given this start directory; the wallet and property file
        // choosers are not.
        m_dbKeyFile.setDefaultChooserURL(sDefaultDir);
        securityPanel.add(keyFileLbl, GBC.gbc(0,
                                                row,
                                                1,
                                                1,
                                                GBC.Inset.LINE_START_COMP));

        // The URL field takes columns 1 and 2 so the browse button fits in column 3.
        securityPanel.add(m_dbKeyFile, GBC.gbc(1,
                                                 row,
                                                 2,
                                                 1,
                                                 GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                 GBC.Fill.X,
                                                 GBC.Spring.X));

        securityPanel.add(m_dbKeyChooser,
                          GBC.gbc(3,
                                  row,
                                  1,
                                  1,
                                  GBC.Inset.LINE_CONTROL2CONTROL_COMP));

        row++;

        JLabel walletDirLbl = new JLabel();
        ResourceUtils.resLabel(walletDirLbl,
                               m_dbWalletDir,
                               OnsdBrowserResources.getString("NEW_CONN_WALLETDIR_LABEL"));
        
        ResourceUtils.resButton(m_dbWalletChooser, OnsdBrowserResources.getString("NEW_CONN_BROWSE_BTN"));
        // Same pattern as the key file: the wallet field handles its button's clicks.
        m_dbWalletChooser.addActionListener(m_dbWalletDir);
        m_dbWalletDir.setDialogType(JFileChooser.OPEN_DIALOG);
        // The wallet location must be a directory, unlike the key and property files.
        m_dbWalletDir.setDirectoryOnly(true);
        m_dbWalletDir.setDialogTitle(OnsdBrowserResources.getString("NEW_CONN_TITLE_WALLET_DIR"));
        securityPanel.add(walletDirLbl, GBC.gbc(0,
                                                row,
                                                1,
                                                1,
                                                GBC.Inset.LINE_START_COMP));

        securityPanel.add(m_dbWalletDir, GBC.gbc(1,
                                                 row,
                                                 2,
                                                 1,
                                                 GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                 GBC.Fill.X,
                                                 GBC.Spring.X));

        securityPanel.add(m_dbWalletChooser,
                          GBC.gbc(3,
                                  row,
                                  1,
                                  1,
                                  GBC.Inset.LINE_CONTROL2CONTROL_COMP));

        row++;

        JLabel propFileLbl = new JLabel();
        ResourceUtils.resLabel(propFileLbl,
                               m_dbPropFile,
                               OnsdBrowserResources.getString("NEW_CONN_PROPFILE_LABEL"));
        
        ResourceUtils.resButton(m_dbPropChooser, OnsdBrowserResources.getString("NEW_CONN_BROWSE_BTN"));
        // The property file field handles its own browse button's clicks and accepts files.
        m_dbPropChooser.addActionListener(m_dbPropFile);
        m_dbPropFile.setDialogType(JFileChooser.OPEN_DIALOG);
        m_dbPropFile.setDirectoryOnly(false);
        m_dbPropFile.setDialogTitle(OnsdBrowserResources.getString("NEW_CONN_TITLE_PROP_FILE"));
        securityPanel.add(propFileLbl, GBC.gbc(0,
                                                row,
                                                1,
                                                1,
                                                GBC.Inset.LINE_START_COMP));

        securityPanel.add(m_dbPropFile, GBC.gbc(1,
                                                 row,
                                                 2,
                                                 1,
                                                 GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                 GBC.Fill.X,
                                                 GBC.Spring.X));

        securityPanel.add(m_dbPropChooser,
                          GBC.gbc(3,
                                  row,
                                  1,
                                  1,
                                  GBC.Inset.LINE_CONTROL2CONTROL_COMP));

        // The security section sits in row 4 across four columns and fills in both directions.
        mainPanel.add(LayoutControl.GBC.createTitledSubPanel(OnsdBrowserResources.getString("NEW_PUBLIC_SECURITY_LABEL"), 
                                                             securityPanel),
                      GBC.gbc(0,
                              4,
                              4,
                              1,
                              GBC.Inset.NONE,
                              GBC.Fill.XY,
                              GBC.Spring.X,
                              Anchor.CENTER));



        // Vertical springs in the empty rows 1 and 3 share extra height around the two sections.
        GBC.addVSpring(mainPanel, 1);
        GBC.addVSpring(mainPanel, 3);

        return mainPanel;
    }

    /**
     * True only while a document listener is changing the SSL box, so the item listener can tell
     * those changes apart from user clicks.
     */
    private boolean doingImplicitChange = false;

    /**
     * Null when no explicit SSL choice exists. Set by user clicks on the box and by a stored value
     * in onEntry.
     */
    private Boolean userSSLSetting;

    /**
     * Fields are created as the object is constructed, before the constructor body runs, so the
     * constructor can attach listeners and read URLs before createComponent lays them out.
     */
    private HintTextField m_dbUser = new HintTextField();
    private JPasswordField m_dbPwd = new JPasswordField();
    private HintTextField m_dbHost = new HintTextField();
    private HintTextField m_dbStore = new HintTextField();

    private JCheckBox m_dbSSL = new JCheckBox();
    /**
     * The key file field is enabled only while m_dbSSL is checked.
     */
    private HintURLTextField m_dbKeyFile = new HintURLTextField();
    private JButton m_dbKeyChooser = new JButton();

    private HintURLTextField m_dbWalletDir = new HintURLTextField();
    private JButton m_dbWalletChooser = new JButton();
    private HintURLTextField m_dbPWDFile = new HintURLTextField();
    private JButton m_dbPWDChooser = new JButton();

    private HintURLTextField m_dbPropFile = new HintURLTextField();
    private JButton m_dbPropChooser = new JButton();
    
    /**
     * Initial and last saved key file URLs, swapped in and out of the field by the SSL item
     * listener.
     */
    private URL initKeyURL;
    private URL savedKeyURL;

    private URL initPropURL;
    private URL savedPropURL;

    private URL initWalletURL;
    private URL savedWalletURL;

    private URL initPWDURL;
    private URL savedPWDURL;
}
