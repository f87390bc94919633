/*
 * Abstract Swing panel that a subclass completes by supplying the utility name, the action, the
 * execute-button text and the instructions. onEntry stores the shared HadoopProperties and builds
 * the UI once: a tab for the action, a read-only tab with the script preview, and a messages tab.
 * Choosing an SSH host starts a background task that, on success, puts the session into the
 * properties and enables the execute button. Selecting the script tab or pressing execute checks
 * the inputs, copies the wallet and deploy options into the properties and has OSCHExec generate
 * the script; execute then runs it and shows the log. build reads ImportKeys.DBOBJECT from the
 * properties, so _hProps must be set and hold that object before build runs.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.execute.OSCHExec;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.session.ClientSession;

/**
 * Base panel for an OSCH utility action. Shows the action, the destination
 * connection credentials and the SSH host, lets the user preview the generated
 * script and execute it.
 */
public abstract class OSCHUtilityPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Parent window for the error dialogs raised by the execute button; it stays null until
     * setDialog is called.
     */
    private JEWTDialog _dlg;

    /**
     * Tab order matters: index 1 is the script preview, which the change listener regenerates, and
     * index 2 is the messages tab, which execute selects after a run.
     */
    private JTabbedPane _summaryTabbedPane = new JTabbedPane();

    /**
     * Starts enabled. The host listener disables it while an SSH session is being opened and
     * enables it once a session is obtained.
     */
    private JButton _execCmp = new JButton();

    private JPanel _actionPanel;

    /* OSCH Generator */
    protected JLabel _dHostLabel;
    /**
     * Filled once from the SSH client's host store, and starts with no selection.
     */
    protected JComboBox<String> _dHostCmp;
    /**
     * Starts selected; doScript copies its state into HadoopKeys.DELETE_DEPLOY.
     */
    private JCheckBox _deleteDeployCheckBox;
    /**
     * When selected, the connection lookup is skipped and the wallet credential text becomes
     * required before execute will run.
     */
    private JCheckBox _walletCheckBox;
    private JLabel _walletCredentialsLabel;
    private JTextField _walletCredentialsCmp;

    private JTextArea _instructions1;

    /**
     * Read-only preview holding the text returned by _exec.getScript().
     */
    private JTextComponent _xTabPane;

    /**
     * Read-only area that execute fills with the script followed by the run log.
     */
    private JTextComponent _msgsPane;

    /**
     * Makes onEntry build the UI only on the first entry.
     */
    private boolean _init;

    /**
     * One executor shared by preview and execute; start must be given _hProps before
     * doScriptUtility or doExecUtility is called.
     */
    private OSCHExec _exec = new OSCHExec();

    /**
     * Shared property map: the host listener writes the SSH keys and doScript writes the wallet
     * and delete-deploy keys.
     */
    protected HadoopProperties _hProps;

    protected String _hostName = "";
    /**
     * Set when the SSH task finishes with a session, and also stored under HadoopKeys.SSH_SESSION.
     */
    protected ClientSession _clientSession;

    /**
     * Cached from getAction when the action panel is built, so it is null until build has run.
     */
    private OSCHExec.Action _action;

    /**
     * Shown as the first label of the action section.
     */
    protected abstract String getUtilityName();

    /**
     * The same action is passed to both script generation and execution.
     */
    protected abstract OSCHExec.Action getAction();

    /**
     * May contain a mnemonic marker; createExecPanel strips it for the text and uses it as the
     * button mnemonic.
     */
    protected abstract String getExecuteText();

    protected abstract String getInstructionsText();

    /**
     * Only the execute path uses this dialog as a parent; doScript parents its error dialog on the
     * panel itself.
     */
    public void setDialog(JEWTDialog dialog) {
        _dlg = dialog;
    }

    /**
     * Invoked by the wizard when this page is entered.
     * Builds the UI on the first entry.
     * 
     * @param hProps the Hadoop properties
     */
    public void onEntry(HadoopProperties hProps) {
        // Properties are replaced on every entry, but the owner and name labels keep the DBOBJECT
        // read on the first entry, because the UI is not rebuilt.
        _hProps = hProps;
        if (!_init) {
            build();
            _init = true;
        }
    }

    /**
     * Page exit
     */
    protected void onExit() {
    }

    /**
     * Build UI
     */
    public void build() {
        // initHost must run before getUtilityPanel, because createHostPanel adds _dHostLabel and
        // _dHostCmp to the layout.
        setLayout(new BorderLayout());
        initHost();

        _actionPanel = new JPanel(new BorderLayout());
        _actionPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JComponent utilityPanel = getUtilityPanel();
        _actionPanel.add(utilityPanel, BorderLayout.NORTH);

        _actionPanel.add(createExecPanel(), BorderLayout.SOUTH);

        // Added first, so the action tab is index 0, ahead of the script (1) and messages (2)
        // tabs.
        _summaryTabbedPane.add(HadoopWizArb.getString("OSCHU_ACTION"), _actionPanel);

        _xTabPane = createTextPane(false);
        _summaryTabbedPane.add(HadoopWizArb.getString("OSCHU_SCRIPT"), new JScrollPane(_xTabPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        _msgsPane = createTextPane(false);
        _summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_MSGS_TITLE"), new JScrollPane(_msgsPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        this.add(_summaryTabbedPane, BorderLayout.CENTER);

        ChangeListener tabListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ce) {
                // Every switch to the script tab regenerates the preview, so it reflects the
                // current host, wallet and deploy settings.
                if (_summaryTabbedPane.getSelectedIndex() == 1) {
                    // SCRIPT
                    doScript();
                }
            }
        };
        _summaryTabbedPane.addChangeListener(tabListener);
    }

    /**
     * Get Utility Panel
     *
     * @return the panel with instructions, action, credentials and host sections
     */
    protected JPanel getUtilityPanel() {
        // Pre-incremented before each use, so the sections go in rows 1 to 4 in a single column.
        int row = 0;

        JPanel panel = new JPanel(new GridBagLayout());
        JComponent instPane = createInstructions1();
        panel.add(instPane, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
        JPanel actionPanel = createActionPanel();
        panel.add(actionPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
        JPanel credPanel = createCredentialsPanel();
        panel.add(credPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
        JPanel hostPanel = createHostPanel();
        panel.add(hostPanel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
        return panel;
    }

    /**
     * Host change listener, secure the SSH session
     */
    protected ItemListener _hostItemListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // A selection change also fires DESELECTED for the old item; only SELECTED starts a
            // new session.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                try {
                    // A failure reading the selection is swallowed, so _hostName keeps its
                    // previous value.
                    _hostName = (String) ((JComboBox)e.getSource()).getSelectedItem();
                } catch (Exception ee) {
                }
                if (_hostName != null && !_hostName.isEmpty()){
                    // The button is disabled until the new session exists. Cancellation or failure
                    // leaves it disabled until another host connects.
                    setExecCmpEnabled(false);
                    // put host in to _hProps
                    oracle.dbtools.raptor.ssh.core.HostDescriptor hProps = HadoopUtils.setSshHostProperties(_hProps, _hostName);
                    // start task to establish session
                    final HadoopUtils.SshTask sshTask = HadoopUtils.getOpenSshConnectionTask(hProps);
                    sshTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                        public void taskFinished(RaptorTaskEvent event) {
                            HostConnection host_connection;
                            try {
                                // getResult may throw; such exceptions are logged and passed to
                                // the exception handler instead of reaching the task manager.
                                host_connection = sshTask.getResult();
                                if (host_connection != null) {
                                    _clientSession = host_connection.getSession();
                                    if (_clientSession != null){
                                        // The button is re-enabled only when both the host
                                        // connection and its session are non-null.
                                        setExecCmpEnabled(true);
                                        // resolve the SSH session location
                                        _hProps.put(HadoopKeys.SSH_SESSION, _clientSession);
                                        // The session is stored first because
                                        // getSSHSessionLocation is given _hProps rather than the
                                        // session itself.
                                        HadoopUtils.getSSHSessionLocation(_hProps);
                                    }
                                }
                            } catch (Exception e1) {
                                Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), e1);
                                ExceptionHandler.handleException(e1);
                            }
                        }

                        public void taskCancelled(RaptorTaskEvent event) {
                            cleanSsh();
                        }

                        public void taskFailed(RaptorTaskEvent event) {
                            Throwable problem = event.getThrowable();
                            Logger.severe(HadoopIGeneralPage.class, HadoopWizArb.getString("SSH_ERROR1"), problem);
                            ExceptionHandler.handleException(problem);
                            cleanSsh();
                        }

                        // Clears the session, host and user keys and empties the combo.
                        // setSelectedIndex(-1) fires only DESELECTED, so the listener does not
                        // start another task.
                        private void cleanSsh() {
                            _hProps.put(HadoopKeys.SSH_SESSION, null);
                            _hProps.put(HadoopKeys.SSH_HOST, null);
                            _hProps.put(HadoopKeys.SSH_USER, null);
                            _dHostCmp.setSelectedIndex(-1);
                        }
                    });
                    // The task runs in the background, so itemStateChanged returns at once and the
                    // callbacks above act later.
                    RaptorTaskManager.getInstance().addTask(sshTask);
                }
            }
        }
    };

    /**
     * Set execution parameters and create script for tab
     */
    private void doScript() {
        // onExit is called first so that a subclass overriding it can update its state before
        // validation and generation.
        onExit();
        // Before build, _dHostCmp is null, and the preview does nothing.
        if (_dHostCmp != null) {
            _hostName  = (String)_dHostCmp.getSelectedItem();
            boolean doit = true;

            if (_hostName == null || _hostName.isEmpty()) {
                doit = false;
            }
            // A selected wallet with an empty alias blocks generation, without a message here.
            if ( _walletCheckBox.isSelected() && _walletCredentialsCmp.getText().length() == 0) {
                doit = false;
            }
            if ( !_walletCheckBox.isSelected()) {
                try {
                    // updateConnectionInfo is called before the && test, so the connection info is
                    // refreshed even when an earlier check already failed.
                    doit = HadoopUIUtils.updateConnectionInfo(_hProps, (String)_hProps.get(HadoopKeys.DEST_CONN_NAME)) && doit;
                } catch (final TraversalException errDialog) {
                    errDialog.showMessageDialog(OSCHUtilityPanel.this);
                    doit = false;
                }
            } else {
                // should have wallet alias
                 if (_walletCredentialsCmp.getText().length() == 0) {
                 }
            }

            // Invalid input empties the preview instead of leaving a stale script visible.
            if (doit) {

                _hProps.put(HadoopKeys.IS_USE_WALLET, (_walletCheckBox.isSelected()));
                _hProps.put(HadoopKeys.WALLET_CREDENTIAL, _walletCredentialsCmp.getText());

                _hostName  = (String)_dHostCmp.getSelectedItem();
                _hProps.put(HadoopKeys.DELETE_DEPLOY, _deleteDeployCheckBox.isSelected());
                // The order start, doScriptUtility, getScript is required: the executor needs the
                // properties before it can build the script text.
                _exec.start(_hProps);
                _exec.doScriptUtility(_action);
                _xTabPane.setText(_exec.getScript());
            } else {
                _xTabPane.setText("");
            }

        }
    }

    protected JComponent createInstructions1() {
        // The text area is recreated on each call, and its text comes from getInstructionsText at
        // that moment.
        initInstructions();
        JPanel pane = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(_instructions1);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        pane.add(scrollPane, BorderLayout.CENTER);
        return scrollPane;
    }

    /**
     * A read-only, unfocusable, word-wrapped area with no border, so the instructions read like a
     * label that can wrap.
     */
    private void initInstructions() {
        _instructions1 = new JTextArea();

        _instructions1.setEditable(false);
        _instructions1.setOpaque(false);
        _instructions1.setRequestFocusEnabled(false);
        _instructions1.setFocusable(false);
        _instructions1.setLineWrap(true);
        _instructions1.setWrapStyleWord(true);
        _instructions1.setBorder(BorderFactory.createEmptyBorder());
        _instructions1.setText(getInstructionsText());
    }

    /**
     * Requires initHost to have created the host label and combo, which it adds without null
     * checks.
     */
    protected JPanel createHostPanel() {
        JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        int row = 0;

        content.add(_dHostLabel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        content.add(_dHostCmp, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        // Delete deploy checkbox
        _deleteDeployCheckBox = new JCheckBox();
        _deleteDeployCheckBox.setSelected(true);
        ResourceUtils.resButton(_deleteDeployCheckBox, HadoopWizArb.getString("DELETE_DEPLOY"));
        _deleteDeployCheckBox.setToolTipText(HadoopWizArb.getString("DELETE_DEPLOY_TIP"));
        // The checkbox spans both columns below the host row.
        content.add(_deleteDeployCheckBox, LayoutControl.GBC.gbc(0, ++row, 2, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        // Fill out vertical to keep components at top
        LayoutControl.GBC.addVSpring(content, ++row);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("SSH_CONN")));
        panel.add(content, BorderLayout.NORTH);

        return panel;
    }
    /**
     * Init Host widgets
     */
    private void initHost() {
        // The widgets are created only when the label does not exist yet, so a later call keeps
        // the current combo and its listeners.
        if (_dHostLabel==null) {
            _dHostLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("HOST")));
            _dHostLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("HOST")));
            // Init list of SSH hosts
            Collection<String> hosts = Client.getInstance().getStore().listHosts();
            _dHostCmp = new JComboBox<String>();
            _dHostLabel.setLabelFor(_dHostCmp);
            for (String host : hosts) {
                _dHostCmp.addItem(host);
            }
            // No host is selected at first, so the user must pick one, which fires SELECTED and
            // opens a session.
            _dHostCmp.setSelectedIndex(-1);
        }
    }

    protected JPanel createCredentialsPanel() {
        _walletCheckBox = new JCheckBox();
        ResourceUtils.resButton(_walletCheckBox, HadoopWizArb.getString("USE_WALLET"));
        // Keeps the alias label and field enabled exactly when the wallet box is checked.
        _walletCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                JCheckBox box = (JCheckBox) ae.getSource();
                _walletCredentialsCmp.setEnabled(box.isSelected());
                _walletCredentialsLabel.setEnabled(box.isSelected());
            }
        });
        _walletCredentialsLabel = new JLabel();
        _walletCredentialsCmp = new JTextField();
        ResourceUtils.resLabel(_walletCredentialsLabel, _walletCredentialsCmp, HadoopWizArb.getString("WALLET_CREDENTIALS"));
        // Initial state: no wallet, so the alias inputs are disabled and the connection lookup
        // path is used.
        _walletCheckBox.setSelected(false);
        _walletCredentialsCmp.setEnabled(false);
        _walletCredentialsLabel.setEnabled(false);
        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(new TitledBorder(null, "Destination Connection", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

        JPanel inner = new JPanel(new GridBagLayout());
        inner.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        int row = 0;
        inner.add(_walletCheckBox, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        inner.add(_walletCredentialsLabel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        inner.add(_walletCredentialsCmp, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        pane.add(inner, BorderLayout.NORTH);
        return pane;
    }

    protected JPanel createActionPanel() {
        JLabel utilLabel = new JLabel(getUtilityName());
        JLabel ownerLabel = new JLabel(HadoopWizArb.getString("OSCHU_OWNER"));
        // Requires a DBObject under ImportKeys.DBOBJECT; its schema and object names fill the
        // owner and name rows.
        DBObject dbObject =(DBObject) _hProps.get(ImportKeys.DBOBJECT);
        JLabel schemaVal = new JLabel(dbObject.getSchemaName());
        JLabel nameLabel = new JLabel(HadoopWizArb.getString("OSCHU_NAME"));
        JLabel nameVal = new JLabel(dbObject.getObjectName());

        JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("OSCHU_UTILITY_ACTIONS")));

        JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("OSCHU_UTILITY_ACTIONS")));
        // This border replaces the titled one set just before, so the title appears only once, on
        // the outer pane.
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        int row = 0;

        content.add(utilLabel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        content.add(ownerLabel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        content.add(schemaVal, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        content.add(nameLabel, LayoutControl.GBC.gbc(0, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        // The name value takes the horizontal spring, so extra width is absorbed to the right of
        // the row.
        content.add(nameVal, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X));

        pane.add(content, BorderLayout.NORTH);

        // _action is assigned here, so generation and execution rely on build having created this
        // panel.
        _action = getAction();
        return pane;
    }

    protected void setExecCmpEnabled(boolean en) {
        _execCmp.setEnabled(en);
    }

    private JPanel createExecPanel() {
        _execCmp.setText(StringUtils.stripMnemonic(getExecuteText()));
        // The mnemonic key is derived from the same raw text whose marker is stripped for the
        // label.
        _execCmp.setMnemonic(StringUtils.getMnemonicKeyCode(getExecuteText()));
        _execCmp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                    // Unlike doScript, each failed check here reports to the user through an error
                    // dialog parented on _dlg.
                    boolean doit = true;
                    _hostName = (String) _dHostCmp.getSelectedItem();

                    if (_hostName == null || _hostName.isEmpty()) {
                        doit = false;
                        MessageDialog.error(_dlg, HadoopWizArb.getString("HOST_REQUIRED"), HadoopWizArb.getString("ERROR"), null);
                    }
                    if ( !_walletCheckBox.isSelected()) {
                        try {
                            // The call runs before the && test, so connection details are updated
                            // and can raise their own dialog even when no host is selected.
                            doit = HadoopUIUtils.updateConnectionInfo(_hProps, (String)_hProps.get(HadoopKeys.DEST_CONN_NAME)) && doit;
                        } catch (final TraversalException errDialog) {
                            errDialog.showMessageDialog(_dlg);
                            doit = false;
                        }
                    } else {
                        // should have wallet alias
                         if (_walletCredentialsCmp.getText().length() == 0) {
                             doit = false;
                             MessageDialog.error(_dlg, HadoopWizArb.getString("WALLET_CREDENTIALS_MISSING"), HadoopWizArb.getString("ERROR"), null);
                         }
                    }
                    if (doit) {
                        // doScript runs its own checks again and regenerates the script into _exec
                        // before it is executed.
                        doScript();
                        _exec.doExecUtility(_action);
                        String log = _exec.getLogFromTest();
                        // finish runs after the log is read, so the log is captured before the
                        // executor is closed.
                        _exec.finish();
                        // When the run gives no log, the tabs and panes are left unchanged.
                        if (log != null) {
                            _msgsPane.setText("*** SCRIPT ***\n" + _exec.getScript() + "\n\n" + log);
                            _msgsPane.setCaretPosition(0);
                            // set the previewed script
                            String script = _exec.getScript();
                            // An empty script does not overwrite the preview that doScript just
                            // filled.
                            if (script != null && !script.isEmpty()) {
                                _xTabPane.setText(script);
                            }
                            // Selecting index 2 does not fire a preview regeneration, because the
                            // tab listener reacts only to index 1.
                            _summaryTabbedPane.setSelectedIndex(2);
                            _xTabPane.setCaretPosition(0);
                        }
                    }
            }
        });
        JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 0));
        // The right-aligned FlowLayout places the button at the right edge of the execute row.
        pane.add(_execCmp, BorderLayout.NORTH);
        return pane;
    }

    /**
     * isHtml only controls line wrapping. Both callers pass false, so the script and message panes
     * scroll horizontally instead of wrapping.
     */
    private JTextComponent createTextPane(boolean isHtml) {
        JTextArea xtPane = new JTextArea();
        xtPane.setLineWrap(isHtml);
        xtPane.setWrapStyleWord(isHtml);
        xtPane.setEditable(false);
        return xtPane;
    }

}
