/*
 * Implements a two-tab Swing editor for one NoSQL store's configuration. The first tab holds the
 * alias, store name, host/port rows, roles and page size; the second holds client security and
 * trust files, username, and either a wallet directory or a password. assignValues loads a
 * NoSQLStoreConfig into the widgets, getValues writes them back into that same config object, and
 * validateInfo checks them and reports every problem in one dialog through the shared errMsg
 * buffer. The secure-store widgets exist only after getSecureStorePanel has run, which the
 * no-argument constructor does through build(). The browse buttons copy chosen files into the
 * store directory derived from the config's store path.
 */
package oracle.dbtools.listener.nosql.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.NoSQLStoreConfig;
import oracle.dbtools.listener.nosql.NoSQLConstants;
import oracle.dbtools.listener.nosql.NoSQLUtils;
import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.listener.utils.ListenerUtils;
import oracle.dbtools.raptor.connections.impexp.ImpExpResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

public class NoSQLStorePanel extends JPanel {
    
    /**
     * Offers only files literally named client.security in the chooser, matching case the way the
     * local file system does.
     */
    private static final WildcardURLFilter CLIENT_SECURITY_FILE_FILTER =
        new WildcardURLFilter("client.security", URLFileSystem.isLocalFileSystemCaseSensitive(), ListenerArb.getString("NOSQL_CLIENT_SECURITY_FILE"));
    private static final WildcardURLFilter CLIENT_SECURITY_TRUST_FILTER =
        new WildcardURLFilter("client.trust", URLFileSystem.isLocalFileSystemCaseSensitive(), ListenerArb.getString("NOSQL_CLIENT_TRUST_FILE"));
    /**
     * Bounds of the items-per-page spin box; init's default of 25 lies inside this 1..1000 range.
     */
    private static final int MIN_SIZE = 1;
    private static final int MAX_SIZE = 1000;
    private JTextField m_storeName = new JTextField();
    private JTextField m_storeAlias = new JTextField();
    private NumericSpinBox m_maxItemsPerPage = new NumericSpinBox(MIN_SIZE, MAX_SIZE);
    private NoSQLHostPortPanel m_hostPortPanel = new NoSQLHostPortPanel();
    private NoSQLRolesPanel m_rolePanel = new NoSQLRolesPanel();
    private JCheckBox m_secureCB;
    private JRadioButton m_passwdBtn;
    private JRadioButton m_walletBtn;
    private JTabbedPane tabs;
    private JTextField m_username;
    private JPasswordField m_password;
    private JPasswordField m_confirmPassword;
    private JTextField m_walletDir;
    private JTextField m_clientSecurityFile;
    private JTextField m_clientTrustFile;
    private JButton m_browseSecFileBtn;
    private JButton m_browseSecTrustBtn;
    private JButton m_browseWalletBtn;
    /**
     * Replaced by assignValues and mutated in place by getValues, refresh and renameStore, so all
     * of them work on the same object.
     */
    private NoSQLStoreConfig m_config = new NoSQLStoreConfig();
    /**
     * Lazily filled by getStoreDir from the config's store path, and replaced by renameStore.
     */
    private File m_storeDir;
    /**
     * Shared error buffer; initErrorMessage must create or clear it before validateValues or
     * validatePasswords touch it, or they dereference null.
     */
    private StringBuilder errMsg;
    /**
     * When false, getValues and validateValues ignore every secure-store widget and leave the
     * config's security settings untouched.
     */
    private boolean includeSecureStoreTab = true;
    
    
    /**
     * Builds both tabs immediately, so every widget, including the secure-store ones, exists once
     * construction finishes.
     */
    public NoSQLStorePanel() {
        init();
        build();
    }
    
    /**
     * Creates the panel without building its tabs; presets host localhost:5000 and store name kvstore.
     * @param includeSecureStoreTab - whether the secure store settings are applied to the config
     */
    public NoSQLStorePanel(boolean includeSecureStoreTab) {
        // build() is skipped here, so the secure-store widgets stay null until the caller invokes
        // getSecureStorePanel; assignValues on a secure config and refresh both need them.
        this.includeSecureStoreTab = includeSecureStoreTab;
        init();
        m_hostPortPanel.addRow("localhost", 5000);
        m_storeName.setText("kvstore");
    }

    /**
     * Default page size, applied before any config is assigned; assignValues overwrites it.
     */
    private void init() {
        m_maxItemsPerPage.setIntValue(25);
    }
    
    /**
     * Each content panel is wrapped in a panel with 8-pixel side insets. The tab order matters:
     * validateValues switches to index 0 for store errors and to index 1 for security errors.
     */
    private void build() {
        setLayout(new GridBagLayout());
        int row = 0;
        JPanel storePanel = LayoutControl.GBC.createPanel();
        storePanel.add(getNoSQLStoreConfigPanel(),
                       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 8, 0, 8), 0, 0));
        JPanel secPanel = LayoutControl.GBC.createPanel();
        secPanel.add(getSecureStorePanel(),
                     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 8, 0, 8), 0, 0));
        tabs = new JTabbedPane();
        tabs.addTab(ListenerArb.getString("NOSQL_STORE_CONFIG"), storePanel);
        tabs.addTab(ListenerArb.getString("NOSQL_SECURE2"), secPanel);
        add(tabs,
            LayoutControl.GBC.gbc(0, row++, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                                  LayoutControl.GBC.Spring.X));
        // A trailing vertical spring takes the leftover height so the tabs stay pinned to the top.
        LayoutControl.GBC.addVSpring(this, row);
    }

    /**
     * Lays out the description, alias and name rows, then stacks the host/port and roles panels,
     * which get weighty 0.5 each so they share extra height equally, followed by the page-size
     * row.
     */
    public JPanel getNoSQLStoreConfigPanel() {
        JLabel label = new JLabel();
        JLabel storeAliasLabel = new JLabel();
        JLabel maxItemLabel = new JLabel();
        ResourceUtils.resLabel(label, m_storeName, labelWithColon(ListenerArb.getString("NOSQL_STORE_NAME")));
        ResourceUtils.resLabel(storeAliasLabel, m_storeAlias, labelWithColon(ListenerArb.getString("NOSQL_STORE_ALIAS")));
        ResourceUtils.resLabel(maxItemLabel, m_maxItemsPerPage, labelWithColon(ListenerArb.getString("NOSQL_MAX_ITEMS_PER_PAGE")));
        label.setDisplayedMnemonic('N');
        storeAliasLabel.setDisplayedMnemonic('A');
        maxItemLabel.setDisplayedMnemonic('M');
        
        // Read-only description that cannot take focus, so keyboard traversal skips straight to
        // the input fields.
        JTextPane jTextPaneDescription = new JTextPane();
        jTextPaneDescription.setText(ListenerArb.getString("NOSQL_STORE_DESCRIP"));
        jTextPaneDescription.setEditable(false);
        jTextPaneDescription.setOpaque(false);
        jTextPaneDescription.setRequestFocusEnabled(false);
        jTextPaneDescription.setFocusable(false);

        int row = 0;
        JPanel storePanel = LayoutControl.GBC.createPanel();
        storePanel.add(jTextPaneDescription,
                       LayoutControl.GBC.gbc(0, row++, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                                        LayoutControl.GBC.Spring.X));
        storePanel.add(storeAliasLabel,
                       LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        storePanel.add(m_storeAlias,
                       LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
                                        LayoutControl.GBC.Spring.X));
        storePanel.add(label,
                       LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        storePanel.add(m_storeName,
                       LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
                                        LayoutControl.GBC.Spring.X));
        // Adds 20 pixels of space below the name row before the host/port section.
        LayoutControl.GBC.addVSpring20(storePanel, row++);
       
        // maxItem
        JPanel maxItemPanel = LayoutControl.GBC.createPanel();
        row = 0;
        maxItemPanel.add(maxItemLabel,
                         LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        maxItemPanel.add(m_maxItemsPerPage,
                         LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
        LayoutControl.GBC.addVSpring(maxItemPanel, row++);

        // Pull all panels together
        JPanel panel = LayoutControl.GBC.createPanel();
        row = 0;
        panel.add(storePanel,
                  LayoutControl.GBC.gbc(0, row++, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X,
                                   LayoutControl.GBC.Spring.X));
        panel.add(m_hostPortPanel, new GridBagConstraints(0, row++, 1, 1, 1, 0.5, GridBagConstraints.FIRST_LINE_START,
                                                          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                                                          0));
        panel.add(m_rolePanel, new GridBagConstraints(0, row++, 1, 1, 1, 0.5,
                                                      GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                                                      new Insets(3, 0, 10, 0), 0, 0));
        panel.add(maxItemPanel,
                  LayoutControl.GBC.gbc(0, row++, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        return panel;
    }

    /**
     * Creates every secure-store widget anew on each call, replacing the fields, so a second call
     * detaches the earlier widgets from the panel's state. Defaults are security off, wallet
     * chosen and the password fields disabled. The file and wallet fields are read-only and are
     * filled only by the browse buttons or assignValues.
     */
    public JPanel getSecureStorePanel() {
        m_secureCB = new JCheckBox();
        m_username = new JTextField();
        m_passwdBtn = new JRadioButton();
        m_walletBtn = new JRadioButton();
        m_password = new JPasswordField();
        m_confirmPassword = new JPasswordField();
        m_walletDir = new JTextField();
        m_clientSecurityFile = new JTextField();
        m_clientTrustFile = new JTextField();
        m_browseSecFileBtn = new JButton();
        m_browseSecTrustBtn = new JButton();
        m_browseWalletBtn = new JButton();
        m_secureCB.setSelected(false);
        // The group makes the wallet and password choices mutually exclusive; selecting one fires
        // item events on both buttons.
        ButtonGroup pwBg = new ButtonGroup(); 
        pwBg.add(m_walletBtn);
        pwBg.add(m_passwdBtn);
        m_walletBtn.setSelected(true);
        m_password.setEnabled(false);
        m_confirmPassword.setEnabled(false);
        // Paths are not typed in; they come from the file choosers, which copy the files into the
        // store directory first.
        m_clientSecurityFile.setEditable(false);
        m_clientSecurityFile.setFocusable(false);
        m_clientTrustFile.setEditable(false);
        m_clientTrustFile.setFocusable(false);
        m_walletDir.setEditable(false);
        m_walletDir.setFocusable(false);
        JLabel usernameLabel = new JLabel();
        JLabel secFileLabel = new JLabel();
        JLabel secTrustLabel = new JLabel();
        JLabel confirmPwLabel = new JLabel();
        ResourceUtils.resButton(m_secureCB, ListenerArb.getString("NOSQL_SECURE2"));
        ResourceUtils.resButton(m_walletBtn, labelWithColon(ListenerArb.getString("NOSQL_WALLET_DIR")));
        ResourceUtils.resButton(m_passwdBtn, ListenerArb.getString("PASSWORD"));
        ResourceUtils.resButton(m_browseWalletBtn, ImpExpResources.getString("BROWSE_BUTTON"));
        ResourceUtils.resButton(m_browseSecFileBtn, ImpExpResources.getString("BROWSE_BUTTON"));
        ResourceUtils.resButton(m_browseSecTrustBtn, ImpExpResources.getString("BROWSE_BUTTON"));
        ResourceUtils.resLabel(usernameLabel, m_username, ListenerArb.getString("USERNAME"));
        ResourceUtils.resLabel(confirmPwLabel, m_confirmPassword, ListenerArb.getString("CONFIRM_PASSWORD"));
        ResourceUtils.resLabel(secFileLabel, m_clientSecurityFile, labelWithColon(ListenerArb.getString("NOSQL_CLIENT_SECURITY_FILE")));
        ResourceUtils.resLabel(secTrustLabel, m_clientTrustFile, labelWithColon(ListenerArb.getString("NOSQL_CLIENT_TRUST_FILE")));
        m_secureCB.setMnemonic('S');
        m_browseSecTrustBtn.setMnemonic('R');
        m_browseWalletBtn.setMnemonic('O');
        m_walletBtn.setMnemonic('W');
        
        secFileLabel.setDisplayedMnemonic('F');
        secTrustLabel.setDisplayedMnemonic('T');
        
        int row = 0;
        JPanel secureStorePanel = LayoutControl.GBC.createPanel();
        secureStorePanel.add(m_secureCB,
                             LayoutControl.GBC.gbc(0, row++, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
                                                   LayoutControl.GBC.Fill.NONE));
        secureStorePanel.add(secFileLabel,
                         LayoutControl.GBC.gbc(0, row, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_clientSecurityFile,
                         LayoutControl.GBC.gbc(1, row, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(m_browseSecFileBtn,
                         LayoutControl.GBC.gbc(2, row++, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.NONE));
        secureStorePanel.add(secTrustLabel,
                             LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_clientTrustFile,
                             LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(m_browseSecTrustBtn,
                             LayoutControl.GBC.gbc(2, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.NONE));

        secureStorePanel.add(usernameLabel,
                             LayoutControl.GBC.gbc(0, row, 1, 1,
                                              LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_username,
                         LayoutControl.GBC.gbc(1, row++, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(m_walletBtn,
                         LayoutControl.GBC.gbc(0, row, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_walletDir,
                         LayoutControl.GBC.gbc(1, row, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(m_browseWalletBtn,
                         LayoutControl.GBC.gbc(2, row++, 1, 1,
                                          LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.NONE));
        secureStorePanel.add(m_passwdBtn,
                             LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_password,
                         LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(confirmPwLabel,
                         LayoutControl.GBC.gbc(0, row, 1, 1,
                                          LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_confirmPassword,
                             LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        secureStorePanel.add(confirmPwLabel,
                             LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        secureStorePanel.add(m_confirmPassword,
                             LayoutControl.GBC.gbc(1, row++, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(secureStorePanel, row++);
        // Listeners can only be attached after all widgets above exist; the final call then
        // applies the initial enabled state for the unchecked box.
        addListeners();
        enableDisableSecureFields();
        return secureStorePanel;
    }

    /**
     * Wires the secure checkbox to recompute enablement, and the two radio buttons to switch
     * between wallet and password fields. Each browse button copies the chosen item into the store
     * directory, replacing any earlier copy.
     */
    private void addListeners() {
        m_secureCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableDisableSecureFields();
            }
        });  
        
        // The wallet and password listeners mirror each other. Because the group fires deselect
        // and select events, both listeners run on each switch and arrive at the same state.
        m_walletBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean selected = m_walletBtn.isSelected();
                m_walletDir.setEnabled(selected);
                m_browseWalletBtn.setEnabled(selected);
                m_password.setEnabled(!selected);
                m_confirmPassword.setEnabled(!selected);
            }
        });
        
        m_passwdBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean selected = m_passwdBtn.isSelected();
                m_walletDir.setEnabled(!selected);
                m_browseWalletBtn.setEnabled(!selected);
                m_password.setEnabled(selected);
                m_confirmPassword.setEnabled(selected);
            }
        });
        
        m_browseSecFileBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chosen file is copied to <storeDir>/client.security, and any earlier copy is
                // deleted first. The text field shows the chosen source path, and the username is
                // read from the copy. Any exception is logged and shown in a dialog titled from
                // the resource key.
                File file = selectFile(CLIENT_SECURITY_FILE_FILTER, ListenerArb.getString("NOSQL_CLIENT_SECURITY_FILE"));
                if (file != null) {
                    // copy file to destination directory
                    try {
                        File newFile = getStoreFile("client.security"); 
                        if (newFile.exists())
                            ListenerUtils.delete(newFile);
                        ListenerUtils.copy(file, newFile);
                        m_clientSecurityFile.setText(file.getPath());
                        extractUsername(newFile);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                        Logger.warn(getClass(), ex.getLocalizedMessage());
                        showError("NOSQL_CLIENT_SECURITY_FILE", ex.getLocalizedMessage());
                    }
                }
            }
        });
        
        m_browseSecTrustBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Same copy-and-replace flow, writing to <storeDir>/client.trust. Only IOException
                // is caught here, and no username is extracted.
                File file = selectFile(CLIENT_SECURITY_TRUST_FILTER, ListenerArb.getString("NOSQL_CLIENT_TRUST_FILE"));
                if (file != null) {
                    // copy file to destination directory
                    try {
                        File newFile = getStoreFile("client.trust"); 
                        if (newFile.exists())
                            ListenerUtils.delete(newFile);
                        ListenerUtils.copy(file, newFile);
                        m_clientTrustFile.setText(file.getPath());
                    } catch(IOException ex) {
                        Logger.warn(getClass(), ex);
                        showError("NOSQL_CLIENT_TRUST_FILE", ex.getLocalizedMessage());
                    }
                }
            }
        });
        
        m_browseWalletBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the whole chosen directory to <storeDir>/wallet, deleting an existing
                // wallet directory first; the field shows the source directory.
                File dir = selectDirectory(ListenerArb.getString("NOSQL_WALLET_DIR"));
                if (dir != null) {
                    try {
                        // copy file to destination directory
                        File newDir = getStoreFile("wallet"); 
                        if (newDir.exists())
                            ListenerUtils.delete(newDir);
                        ListenerUtils.copy(dir, newDir);
                        m_walletDir.setText(dir.getPath());
                    } catch(Exception ex) {
                        Logger.warn(getClass(), ex);
                        showError("NOSQL_WALLET_DIR", ex.getLocalizedMessage());
                    }
                }
            }
        });
    }
    
    /**
     * Reads the file as properties and pre-fills the username only when oracle.kv.auth.username is
     * non-blank. Read errors are logged and not shown, so a malformed file leaves the username
     * unchanged.
     */
    protected void extractUsername(File clientSecurity) {
        try {
            String username = NoSQLUtils.getProperties(clientSecurity).getProperty("oracle.kv.auth.username");
            if (hasValue(username))
                m_username.setText(username);
        } catch(Exception ex) {
            Logger.warn(getClass(), ex);
        }
    }

    /**
     * The username always follows the checkbox. The other security widgets change only when adding
     * a store, or when updating one that was not secure originally. For an originally secure store
     * in update mode, they keep the disabled state that assignValues or refresh gave them.
     */
    private void enableDisableSecureFields() {
        boolean secureSelected = m_secureCB.isSelected();
        m_username.setEnabled(secureSelected);
        if (m_config.getStoreMode() == NoSQLConstants.StoreMode.ADD ||
            (m_config.getStoreMode() == NoSQLConstants.StoreMode.UPDATE &&
             !m_config.isOrigSecureStore())) {
            m_passwdBtn.setEnabled(secureSelected);
            m_clientSecurityFile.setEnabled(secureSelected);
            m_clientTrustFile.setEnabled(secureSelected);
            m_walletBtn.setEnabled(secureSelected);
            m_browseSecFileBtn.setEnabled(secureSelected);
            m_browseSecTrustBtn.setEnabled(secureSelected);
            // With security on, the selected radio decides which side is active; with it off, both
            // the wallet and password sides are disabled.
            if (secureSelected) {
                boolean walletSelected = m_walletBtn.isSelected();
                m_walletDir.setEnabled(walletSelected);
                m_browseWalletBtn.setEnabled(walletSelected);
                m_password.setEnabled(!walletSelected);
                m_confirmPassword.setEnabled(!walletSelected); 
            } else {
                m_walletDir.setEnabled(secureSelected);
                m_browseWalletBtn.setEnabled(secureSelected);
                m_password.setEnabled(secureSelected);
                m_confirmPassword.setEnabled(secureSelected); 
            }
        }
    }
    
    /**
     * Returns null when the dialog is cancelled. Callers skip the copy in that case.
     */
    private File selectDirectory(String directoryTitle) {
        URLFileChooser urlFileChooser = new URLFileChooser();
        urlFileChooser.clearChooseableURLFilters();
        urlFileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
        urlFileChooser.setSelectionMode(0);
        urlFileChooser.setShowJarsAsDirs(false);
        urlFileChooser.setCheckIfFileExists(true);
        
        int val = urlFileChooser.showOpenDialog(Ide.getMainWindow(), directoryTitle);

        // 0 means the selection was approved
        if (val != JFileChooser.APPROVE_OPTION)
            return null;
        return urlFileChooser.getSelectedFile();
    }
    
    /**
     * Offers the given name filter plus an all-files fallback. Returns the absolute selected file,
     * or null on cancel.
     */
    private File selectFile(WildcardURLFilter filter, String title) {
        URLFileChooser urlFileChooser = new URLFileChooser();
        urlFileChooser.clearChooseableURLFilters();
        urlFileChooser.addChooseableURLFilter(filter);
        urlFileChooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
        urlFileChooser.setSelectionScope(JFileChooser.FILES_ONLY);
        urlFileChooser.setSelectionMode(0);
        urlFileChooser.setShowJarsAsDirs(false);
        urlFileChooser.setCheckIfFileExists(true);

        int val = urlFileChooser.showOpenDialog(Ide.getMainWindow(), title);

        // 0 means the selection was approved
        if (val != JFileChooser.APPROVE_OPTION)
            return null;
        return urlFileChooser.getSelectedFile().getAbsoluteFile();
    }

    /**
     * Example: with store path /work/stores/s1 and filename client.trust, the result is
     * /work/stores/s1 followed by the platform separator and client.trust.
     */
    private File getStoreFile(String filename) {
        String filePath = getStoreDir() + File.separator + filename;
        return new File(filePath); 
    }
    
    /**
     * Cached on first use. A later change to the config's store path, including one from
     * assignValues with a new config, is not seen; only renameStore replaces the cached directory.
     */
    private File getStoreDir() {
        if (m_storeDir == null) {
            m_storeDir = new File(m_config.getStorePath());
        }
        return m_storeDir;
    }
    
    /**
     * The colon comes from resources, so localized label punctuation is applied.
     */
    private String labelWithColon(String label) {
        return label + ListenerArb.getString("COLON");
    }

    /**
     * Null, empty and whitespace-only strings all count as no value; for example, "  " returns
     * false.
     */
    private boolean hasValue(String value) {
        if (value == null || value.trim().length() <= 0)
            return false;
        return true;
    }
    
    /**
     * Reuses one builder across validations, truncating it to length zero instead of reallocating
     * it.
     */
    private void initErrorMessage() {
        if (errMsg == null) {
            errMsg = new StringBuilder();
        } else if (errMsg.length() > 0) {
            errMsg.delete(0, errMsg.length());
        }
    }
    
    /**
     * The parameter shadows the field, so this.errMsg is needed here. The newline puts each
     * message on its own line in the dialog.
     */
    private void addErrorMsg(String errMsg) {
        this.errMsg.append(errMsg).append("\n");
    }

    /**
     * Shows nothing when no errors were collected; the title is inserted into the ERROR_TITLE
     * format.
     */
    private void showErrors(String title) {
        if (errMsg != null && errMsg.length() > 0)
            MessageDialog.error(this, errMsg.toString(),  ListenerArb.format("ERROR_TITLE", title), null);
    }
    
    /**
     * Unlike showErrors, the title here is a resource key resolved before formatting.
     */
    private void showError(String title, String errMsg) {
        MessageDialog.error(this, errMsg,  ListenerArb.format("ERROR_TITLE", ListenerArb.getString(title)), null);
    }

    /**
     * A null or empty array counts as all whitespace and returns true. Example: {' ', '\t'}
     * returns true, and {' ', 'a'} returns false at 'a'.
     */
    private boolean isAllWhiteSpace(char[] chars) {
        if (chars != null && chars.length > 0) {
            for (char ch : chars) {
                if (!Character.isWhitespace(ch))
                    return false;
            }
        }
        return true;
    }
    
    /**
     * The checks run in a fixed order. Missing fields come first, and both may be reported
     * together. Then an all-whitespace password, then an all-whitespace confirmation, then a
     * mismatch. Only the first applicable later check reports. Focus moves only if nothing was
     * reported earlier, so it lands on the first problem. The result is false whenever the buffer
     * holds any error, including ones added before this call.
     */
    private boolean validatePasswords() {
        boolean ret = true;
        String username = m_username.getText();
        if (m_password == null || 
            m_password.getPassword().length <= 0 ||
            m_confirmPassword == null ||
            m_confirmPassword.getPassword().length <= 0) {
            if (m_password == null || 
                m_password.getPassword().length <= 0) {
                if (errMsg.length() == 0)
                    m_password.requestFocus();
                addErrorMsg(ListenerArb.format("ERROR_MISSING_PASSWORD", username));
            }
            if (m_confirmPassword == null || 
                m_confirmPassword.getPassword().length <= 0) {
                if (errMsg.length() == 0)
                    m_confirmPassword.requestFocus();
                addErrorMsg(ListenerArb.format("ERROR_MISSING_CONFIRM_PASSWORD", username));
            }
        } else if (isAllWhiteSpace(m_password.getPassword())) {
            if (errMsg.length() == 0)
                m_password.requestFocus();
            addErrorMsg(ListenerArb.getString("ERROR_PWD_EMPTY"));
        } else if (isAllWhiteSpace(m_confirmPassword.getPassword())) {
                if (errMsg.length() == 0)
                    m_confirmPassword.requestFocus();
                addErrorMsg(ListenerArb.getString("ERROR_CONFIRM_PWD_EMPTY"));
        } else if (!Arrays.equals(m_password.getPassword(), m_confirmPassword.getPassword())) {
            if (errMsg.length() == 0)
                m_password.requestFocus();
            addErrorMsg(ListenerArb.format("ERROR_TRY_AGAIN_PASSWORD", username));
        }
        if (errMsg.length() > 0) {
            ret = false;
        }
        return ret;
    }
    
    public String getStoreAliasName() {
        return m_storeAlias.getText();
    }
    
    public String getStorePath() {
        return m_config.getStorePath();
    }
    
    /**
     * Null is ignored. A nonzero id marks a saved store, so its alias is locked against edits. For
     * a secure store, a wallet directory wins over a password when both are set, and the stored
     * password is decoded with Passwords.comingIn, the counterpart of goingOut in getValues. The
     * secure widgets must already exist, because they are dereferenced here.
     */
    public void assignValues(NoSQLStoreConfig config) {
        if (config != null) {
            m_config = config;
            m_storeAlias.setText(config.getStoreAlias());
            if (config.getId() != 0) {
                m_storeAlias.setEditable(false);
                m_storeAlias.setFocusable(false);
            }
            m_storeName.setText(config.getStoreName());
            m_maxItemsPerPage.setValue(config.getMaxItems());
            m_hostPortPanel.addHostPorts(config.getHostPortList());
            m_rolePanel.addRoles(config.getRolesList());
            if (config.isSecureStore()) {
                m_secureCB.setSelected(true);
                m_username.setText(config.getUsername());
                if (hasValue(config.getWalletDirectory())) {
                    m_walletDir.setText(config.getWalletDirectory());
                    m_walletBtn.setSelected(true);
                } else if (hasValue(config.getPassword())) {
                    String scPassword = config.getPassword();
                    String pw = Passwords.comingIn(scPassword);
                    m_password.setText(pw);
                    m_passwdBtn.setSelected(true);
                }
                m_clientSecurityFile.setText(config.getClientSecurityFile());
                m_clientTrustFile.setText(config.getClientTrustFile());
            }
            // When updating an originally secure store, the security settings are frozen, and the
            // client.security path is rebuilt next to the trust file.
            if (config.getStoreMode() == NoSQLConstants.StoreMode.UPDATE && config.isOrigSecureStore()) {
                m_browseSecFileBtn.setEnabled(false);
                m_browseSecTrustBtn.setEnabled(false);
                m_browseWalletBtn.setEnabled(false);
                m_walletBtn.setEnabled(false);
                m_walletDir.setEnabled(false);
                m_passwdBtn.setEnabled(false);
                m_password.setEnabled(false);
                m_confirmPassword.setEnabled(false);
                String clientTrustFile = config.getClientTrustFile();
                if (hasValue(clientTrustFile)) {
                    String parent = new File(clientTrustFile).getParent();
                    if (hasValue(parent)) {
                        String clientSecurityFile;
                        // The separator follows the parent path's style. Example: trust file
                        // /kv/sec/client.trust has parent /kv/sec, which yields
                        // /kv/sec/client.security; a parent without '/' gets a backslash instead.
                        if (parent.contains("/")) 
                            clientSecurityFile = parent + "/" + "client.security";
                        else
                            clientSecurityFile = parent + "\\" + "client.security";
                        
                        m_clientSecurityFile.setText(clientSecurityFile);
                    }
                }
                m_clientSecurityFile.setEnabled(false);
                m_clientTrustFile.setEnabled(false);
            }
        }
    }
    
    /**
     * Writes the widget values into the held config and returns that same object, so the caller
     * and the panel share it. Wallet and password settings clear each other. With security off,
     * all five security settings are nulled.
     */
    public NoSQLStoreConfig getValues() {
        m_config.setStoreName(m_storeName.getText());
        m_config.setStoreAlias(m_storeAlias.getText());
        m_config.setMaxItems(m_maxItemsPerPage.getIntValue());
        m_config.setHostPortList(m_hostPortPanel.getHostColonPortList());
        m_config.setRolesList(m_rolePanel.getRoleList());
        if (includeSecureStoreTab) {
            m_config.setSecureStore(m_secureCB.isSelected());
            if (m_secureCB.isSelected()) {
                m_config.setUsername(m_username.getText());
                if (m_walletBtn.isSelected()) {
                    m_config.setWalletDir(m_walletDir.getText());
                    m_config.setPassword(null);
                } else {
                    // The password is encoded with Passwords.goingOut before it is stored, which
                    // matches the decoding in assignValues.
                    String scPassword = Passwords.goingOut(String.valueOf(m_password.getPassword()));
                    m_config.setPassword(scPassword);
                    m_config.setWalletDir(null);
                }
                m_config.setClientSecurityFile(m_clientSecurityFile.getText());
                m_config.setClientTrustFile(m_clientTrustFile.getText());
            } else {
                m_config.setUsername(null);
                m_config.setWalletDir(null);
                m_config.setPassword(null);
                m_config.setClientSecurityFile(null);
                m_config.setClientTrustFile(null);
            }
        }
        return m_config;
    }
    
    /**
     * Validation runs in two phases. Store-tab errors return early after switching to tab 0, so
     * security fields are checked only once the first tab is clean. The alias is checked only for
     * unsaved stores (id 0), both for presence and for duplicates among stores. An originally
     * secure store in update mode needs only a username. Otherwise both files must exist as
     * regular files, and either the wallet must be an existing directory or the passwords must
     * pass validatePasswords.
     */
    private boolean validateValues() {
        if (m_config.getId() == 0) {
            if (!hasValue(m_storeAlias.getText())) {
                m_storeAlias.requestFocus();
                addErrorMsg(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_STORE_ALIAS"), ListenerArb.getString("NOSQL_STORE_ALIAS")));
            } else if (ListenerPanel.getInstance().isDuplicateNoSQLStore( 0, m_storeAlias.getText())) { 
                addErrorMsg(ListenerArb.format("NOSQL_ERR_DUPLICATE_STORE", m_storeAlias.getText()));
            }
        }
        if (!hasValue(m_storeName.getText())) {
            if (errMsg.length() == 0) 
                m_storeName.requestFocus();
            addErrorMsg(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_STORE_NAME"), ListenerArb.getString("NOSQL_STORE_NAME")));
        }
        if (!m_hostPortPanel.validateInfo()) {
            addErrorMsg(m_hostPortPanel.getErrorMessages());
        }
        // Brings the first tab forward so the user sees the fields being reported.
        if (errMsg.length() > 0) {
            if (tabs != null && tabs.getSelectedIndex() != 0)
                tabs.setSelectedIndex(0);
            return false;
        }
        if (includeSecureStoreTab && m_secureCB.isSelected()) {
            if (m_config.getStoreMode() == NoSQLConstants.StoreMode.UPDATE && m_config.isOrigSecureStore()) {
                if (!hasValue(m_username.getText())) {
                    if (errMsg.length() == 0) 
                        m_username.requestFocus();
                    addErrorMsg(ListenerArb.getString("ERROR_USERNAME_MISSING"));
                }
            } else {
                if (!hasValue(m_clientSecurityFile.getText())) {
                    addErrorMsg(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_CLIENT_SECURITY_FILE"), ListenerArb.getString("NOSQL_CLIENT_SECURITY_FILE")));
                } else {
                    File f = new File(m_clientSecurityFile.getText());
                    if (!f.exists()) {
                        addErrorMsg(ListenerArb.format("NOSQL_ERR_CLIENT_SECURITY_FILE_DOES_NOT_EXISTS", m_clientSecurityFile.getText()));
                    } else if (f.isDirectory()) {
                        addErrorMsg(ListenerArb.format("NOSQL_ERR_CLIENT_SECURITY_FILE_NOT_FILE", m_clientSecurityFile.getText()));
                    }
                }
                if (!hasValue(m_clientTrustFile.getText())) {
                    addErrorMsg(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_CLIENT_TRUST_FILE"), ListenerArb.getString("NOSQL_CLIENT_TRUST_FILE")));
                } else {
                    File f = new File(m_clientTrustFile.getText());
                    if (!f.exists())
                        addErrorMsg(ListenerArb.format("NOSQL_ERR_CLIENT_TRUST_FILE_DOES_NOT_EXISTS", m_clientTrustFile.getText()));
                    else if (f.isDirectory()) {
                        addErrorMsg(ListenerArb.format("NOSQL_ERR_CLIENT_TRUST_FILE_NOT_FILE", m_clientTrustFile.getText()));
                    }
                }
                if (!hasValue(m_username.getText())) {
                    if (errMsg.length() == 0) 
                        m_username.requestFocus();
                    addErrorMsg(ListenerArb.getString("ERROR_USERNAME_MISSING"));
                }
                if (m_walletBtn.isSelected()) {
                    if (!hasValue(m_walletDir.getText())) {
                        addErrorMsg(ListenerArb.format("NOSQL_ERR_REQUIRED", ListenerArb.getString("NOSQL_WALLET_DIR"), ListenerArb.getString("NOSQL_WALLET_DIR")));
                    } else {
                        File f = new File(m_walletDir.getText());
                        if (!f.exists()) {
                            addErrorMsg(ListenerArb.format("NOSQL_ERR_WALLET_DIR_DOES_NOT_EXISTS", m_walletDir.getText()));
                        } else if (!f.isDirectory()) {
                            addErrorMsg(ListenerArb.format("NOSQL_ERR_WALLET_DIR_NOT_DIR", m_walletDir.getText()));
                        }
                    }
                } else {
                    validatePasswords();
                }
            }
            // Switches to the security tab so the reported fields are visible.
            if (errMsg.length() > 0) {
                if (tabs != null && tabs.getSelectedIndex() != 1)
                    tabs.setSelectedIndex(1);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Clears the buffer, validates, and on failure shows one combined dialog. Example: alias
     * "sales" gives the title "sales " followed by the store-config text; a blank alias gives that
     * text alone.
     */
    public boolean validateInfo() {
        initErrorMessage();
        if (validateValues())
            return true;

        String title;
        String alias = m_storeAlias.getText();
        if (hasValue(alias)) 
            title = alias + ' ' + ListenerArb.getString("NOSQL_STORE_CONFIG");
        else
            title = ListenerArb.getString("NOSQL_STORE_CONFIG");
        showErrors(title);
        return false;
    }
    
    /**
     * Keeps the parent directory and swaps the last path segment for the alias. Example:
     * /a/stores/old with alias new becomes /a/stores/new. Only the paths change; nothing here
     * touches the files on disk.
     */
    public void renameStore(String alias) {
        m_storeAlias.setText(alias);
        // update new store path
        File f = new File(m_config.getStorePath());
        File parent = f.getParentFile();
        m_storeDir = new File(parent, alias);
        m_config.setStorePath(m_storeDir.getPath());
    }

    /**
     * Resets the security fields to blank with wallet chosen when the config is not secure. In
     * update mode, it records the current secure flag as the original one. The security widgets
     * are then disabled for an originally secure store under update, matching what assignValues
     * does.
     */
    public void refresh(boolean updateMode) {
        if (!m_config.isSecureStore()) {
            m_clientSecurityFile.setText("");
            m_clientTrustFile.setText("");
            m_walletDir.setText("");
            m_username.setText("");
            m_password.setText("");
            m_confirmPassword.setText("");
            m_walletBtn.setSelected(true);
        }
        
        if (updateMode) {
            m_config.setStoreMode(NoSQLConstants.StoreMode.UPDATE);
            m_config.setOrigSecureStore(m_config.isSecureStore());
        }
        if (m_config.getStoreMode() == NoSQLConstants.StoreMode.UPDATE && m_config.isOrigSecureStore()) {
            m_browseSecFileBtn.setEnabled(false);
            m_browseSecTrustBtn.setEnabled(false);
            m_browseWalletBtn.setEnabled(false);
            m_walletBtn.setEnabled(false);
            m_walletDir.setEnabled(false);
            m_passwdBtn.setEnabled(false);
            m_password.setEnabled(false);
            m_confirmPassword.setEnabled(false);
            m_clientSecurityFile.setEnabled(false);
            m_clientTrustFile.setEnabled(false);
        }
    }
    
}
