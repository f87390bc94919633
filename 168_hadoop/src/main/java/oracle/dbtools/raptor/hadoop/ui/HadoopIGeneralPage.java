/*
 * Builds the first page of a Hadoop wizard, where the user picks an SSH host, a source type and,
 * for the first source type, a Hive connection, schema and table, and then records the choice in
 * the shared HadoopProperties map. onEntry must run first: it binds the wizard context and
 * property map and builds the controls the first time through. Choosing a host starts a background
 * SSH task whose outcome sets _isHostValid, and that flag gates the source controls and the Next
 * button. Each combo listener calls tryEnableNext again, and onExit checks the selection and then
 * either derives the table metadata, load file and preview for the Hive case or clears those
 * entries for any other source type.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.readers.DataReaderException;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.readers.TableReader;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

import org.apache.sshd.client.session.ClientSession;

public abstract class HadoopIGeneralPage extends DefaultTraversablePanel {
    /**
     * Reacts when a Hive connection is chosen. It loads that connection's schemas into the schema
     * combo and empties the table combo, so an old table list never stays paired with a new
     * connection.
     */
    private class Connector implements ItemListener {
        private DBConnectionComboBox m_selector;
        private JComboBox<String> m_schemaCmp;
        private JComboBox<String> m_tableCmp;

        /**
         * The second argument is stored as the schema combo and the third as the table combo;
         * connCmpInit passes _schemaCmp and _tableCmp in that order.
         */
        Connector(DBConnectionComboBox selector, JComboBox<String> tableCmp, JComboBox<String> columnCmp) {
            m_selector = selector;
            m_schemaCmp = tableCmp;
            m_tableCmp = columnCmp;
        }

        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED events are handled, so the DESELECTED event that Swing fires for the
            // previous item does not trigger a second lookup.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Exception ex;
                try {
                    String connName = m_selector.getCurrentConnectionName();
                    // The returned connection is not kept. If getting it throws, the catch below
                    // runs before the schema model is touched.
                    Connections.getInstance().getConnection(connName);
                    HadoopUIUtils.setSchemaModel(m_schemaCmp, connName);
                    m_tableCmp.setModel(new DefaultComboBoxModel<String>());
                    m_tableCmp.setSelectedIndex(-1);
                    tryEnableNext(true);
                } catch (Exception ex0) {
                    ex = ex0;
                    // Clearing the connection selection keeps a connection that failed from
                    // staying shown as the current choice.
                    m_selector.getJComboBox().setSelectedIndex(-1);
                    // unwrap DBExceptions down to the underlying cause
                    Throwable t = null;
                    // Walks down the cause chain while the exception is a DBException and stops at
                    // the first cause that is not an Exception, including a null cause. For
                    // example, a DBException wrapping an SQLException reports the SQLException.
                    while (ex instanceof DBException) {
                        t = ex.getCause();
                        if (!(t instanceof Exception))
                            break;
                        ex = (Exception) t;
                    }
                    ExceptionHandler.handleException(ex);
                    return;
                }
            }
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Shared wizard state taken from the context on entry. The SSH listener and onExit both write
     * into it.
     */
    protected HadoopProperties _hProps;
    private JTextPane _instructions;
    protected JLabel _sourceTypeLabel;
    protected JComboBox<String> _sourceTypeCmp;
    private ActionListener _sourceTypeListener;
    protected JLabel _sConnLabel;
    /**
     * A one-element array naming Hive, passed to the connection combo when it is constructed.
     */
    private String[] HIVE;
    protected DBConnectionComboBox _sourceConnSelector;
    private JPanel _sourcePanel;
    protected JLabel _schemaLabel;
    protected JComboBox<String> _schemaCmp;
    private ActionListener _schemaListener;
    private ActionListener _tableListener;
    protected JLabel _tableLabel;
    protected JComboBox<String> _tableCmp;
    protected JLabel _dHostLabel;
    protected JComboBox<String> _dHostCmp;
    private ActionListener _dHostListener;
    /**
     * Makes build run only on the first onEntry, so going back to this page keeps the existing
     * controls and selections.
     */
    private boolean init;
    /**
     * Set only when the SSH task for the chosen host succeeds and the host script check passes. It
     * gates the source-type controls, the Next button and onExit.
     */
    private boolean _isHostValid;
    /**
     * Starts true and is set false by onExit when a Hive selection matches the connection, schema
     * and table already stored in the properties.
     */
    protected boolean _isSourceChanged;
    protected String _hostName;
    String _schemaName;
    protected TraversableContext _dataContext;

    /**
     * Index 0 of the returned array is treated everywhere as the Hive source type, and any other
     * index as a non-Hive source.
     */
    protected abstract String[] getSourceTypes();

    protected abstract HadoopImportDataFormat getDataFormat();

    protected abstract String getInstructionsText();

    protected abstract String getHostTooltip();

    protected abstract void updateExpectedTransition();

    protected abstract JPanel getSourcePanel();

    protected TraversableContext getContext() {
        return _dataContext;
    }

    public HadoopIGeneralPage() {
        HIVE = new String[] { "Hive" };
        _sourceConnSelector = new DBConnectionComboBox(HIVE);
        init = false;
        _isHostValid = false;
        _isSourceChanged = true;
        this._sourceTypeLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("SOURCE_TYPE")));
        this._schemaLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("SCHEMA")));
        this._tableLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("TABLE")));
        this._tableCmp = new JComboBox<String>();
    }

    /**
     * Stores the context and property map before build, because the listeners that build registers
     * read both of them.
     */
    public void onEntry(TraversableContext tContext) {
        this._dataContext = tContext;
        _hProps = (HadoopProperties) tContext.get("HADOOP_PROPERTIES");
        // Per the tryEnableNext contract, Next starts disabled, and only the listeners below turn
        // it on once the host and source checks pass.
        _dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        if (!init) {
            build();
            init = true;
        }
    }

    private void build() {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        // The instructions and source controls must exist before they are laid out below.
        initInstructions();

        initSourcePanel();
        JPanel topPanel = new JPanel(new BorderLayout(0, 6));
        topPanel.add(this._instructions, BorderLayout.NORTH);
        JPanel hostPanel = new JPanel(new GridBagLayout());
        hostPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        int hostRow = 0;
        // hostRow is 1 when used, so the host label and combo sit in grid row 1 of hostPanel.
        hostRow++;

        hostPanel.add(this._dHostLabel, LayoutControl.GBC.gbc(0, hostRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        hostPanel.add(this._dHostCmp, LayoutControl.GBC.gbc(1, hostRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        JPanel hostNestedPanel = new JPanel(new BorderLayout());
        hostNestedPanel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("SSH_CONN")));
        hostNestedPanel.add(hostPanel, BorderLayout.NORTH);

        mainPanel.add(topPanel, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
        mainPanel.add(hostNestedPanel, LayoutControl.GBC.gbc(0, 1, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
        // The combos and labels created by initSourcePanel already exist when the subclass
        // supplies its source panel here.
        this._sourcePanel = getSourcePanel();
        mainPanel.add(this._sourcePanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        JPanel filler = new JPanel();
        // The filler takes all the extra weight (1,1), which keeps the real content pinned to the
        // top of the page.
        mainPanel.add(filler, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.PAGE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        filler.setBorder(BorderFactory.createEmptyBorder());
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initInstructions() {
        this._instructions = new JTextPane();
        this._instructions.setEditable(false);
        this._instructions.setOpaque(false);
        this._instructions.setRequestFocusEnabled(false);
        this._instructions.setFocusable(false);
        this._instructions.setText(getInstructionsText());
    }

    private void initSourcePanel() {
        // The items come from the subclass, so the order of getSourceTypes decides which entry
        // counts as Hive.
        this._sourceTypeCmp = new JComboBox<String>(getSourceTypes());
        this._sourceTypeCmp.setToolTipText(HadoopWizArb.getString("SOURCE_TYPE_TIP"));

        // Selecting the first entry makes Hive the default. With no items the index stays -1,
        // which every check here treats as non-Hive.
        if (this._sourceTypeCmp.getItemCount() > 0) {
            this._sourceTypeCmp.setSelectedIndex(0);
        }
        if (this._sourceTypeListener == null) {
            this.addSourceTypeListener();
        }

        this._sourceTypeLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("SOURCE_TYPE")));
        this._sourceTypeLabel.setLabelFor(this._sourceTypeCmp);

        this._schemaLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("SCHEMA")));
        this._schemaCmp = HadoopUIUtils.getSQLCombo(this._schemaLabel);
        this._schemaLabel.setLabelFor(this._schemaCmp);
        if (this._schemaListener == null) {
            this.addSchemaListener();
        }

        this._tableLabel.setLabelFor(this._tableCmp);
        this._tableCmp = HadoopUIUtils.getSQLCombo(this._tableLabel);

        this._tableLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("TABLE")));
        if (this._tableListener == null) {
            this.addTableListener();
        }

        // connCmpInit must run before enableSourceComponents, because setHiveComponentsEnabled
        // dereferences _sConnLabel, which is only created in connCmpInit.
        this.initHost();
        this.connCmpInit();
        // Everything starts disabled because no host has been validated yet.
        this.enableSourceComponents(false);
    }

    /**
     * With enable true, turns on the Hive or the non-Hive controls depending on whether index 0 is
     * selected. The source-type combo and label always follow _isHostValid, whatever value enable
     * has.
     */
    private void enableSourceComponents(boolean enable) {
        if (enable && this._sourceTypeLabel != null) {
            this.setHiveComponentsEnabled(this._sourceTypeCmp.getSelectedIndex() == 0);
            this.setTextComponentsEnabled(this._sourceTypeCmp.getSelectedIndex() != 0);

        } else {
            this.setHiveComponentsEnabled(false);
            this.setTextComponentsEnabled(false);
        }
        this._sourceTypeCmp.setEnabled(_isHostValid);
        this._sourceTypeLabel.setEnabled(_isHostValid);
    }

    /**
     * Next is enabled only with a valid host, and for Hive also with a connection, schema and
     * table all chosen. In the Hive case, when a selection is missing, Next is disabled.
     */
    private void tryEnableNext(boolean enable) {
        // Example: with a valid host, Hive selected, a connection chosen, a schema at index 2 and
        // a table at -1, the table check fails and Next stays disabled.
        if (enable) {
            if (_isHostValid) {
                if (this._sourceTypeCmp.getSelectedIndex() == 0) {
                    if (getSourceConnection() != null && this._schemaCmp.getSelectedIndex() != -1 && this._tableCmp.getSelectedIndex() != -1) {
                        this._dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
                    } else {
                        this._dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
                    }
                } else {
                    // A non-Hive source needs only a valid host here; what else it needs is not
                    // checked on this page.
                    this._dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
                }
            } else {
                this._dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
            }
        } else {
            this._dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        }
    }

    /**
     * The null check on the label makes host setup happen only once.
     */
    private void initHost() {
        if (this._dHostLabel == null) {
            this._dHostLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("HOST")));
            this._dHostLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("HOST")));
            // The host combo lists the hosts held in the SSH client's store, in the order the
            // store returns them.
            Collection<String> savedHosts = Client.getInstance().getStore().listHosts();
            this._dHostCmp = new JComboBox<String>();
            this._dHostCmp.setToolTipText(getHostTooltip());
            this._dHostLabel.setLabelFor(this._dHostCmp);
            for (String host : savedHosts) {
                this._dHostCmp.addItem(host);
            }
            // The selection is cleared before the listener is attached, so this reset does not
            // start an SSH task.
            this._dHostCmp.setSelectedIndex(-1);
            this.addDHostListener();
        }
    }

    private void addDHostListener() {
        this._dHostListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any change of host first drops validity and disables the source controls and
                // Next. They come back only through taskFinished, so a stale success never carries
                // over to a new host.
                HadoopIGeneralPage.this._hostName = (String) HadoopIGeneralPage.this._dHostCmp.getSelectedItem();
                HadoopIGeneralPage.this._isHostValid = false;
                HadoopIGeneralPage.this.enableSourceComponents(false);
                HadoopIGeneralPage.this.tryEnableNext(false);
                // The task is created even for a null or empty host name, but it is queued only
                // when the name is non-empty.
                final HadoopUtils.SshTask sshTask = HadoopUtils.getOpenSshConnectionTask(HadoopUtils.setSshHostProperties(HadoopIGeneralPage.this._hProps, HadoopIGeneralPage.this._hostName));
                if (HadoopIGeneralPage.this._hostName != null && !HadoopIGeneralPage.this._hostName.isEmpty()) {
                    sshTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                        public void taskFinished(RaptorTaskEvent evt) {
                            try {
                                HostConnection conn = sshTask.getResult();
                                // Validity is granted only when a connection and session exist and
                                // the host script check passes; otherwise the page stays disabled
                                // without any message.
                                if (conn != null) {
                                    ClientSession session = conn.getSession();
                                    if (session != null) {
                                        if (HadoopUIUtils.isHostScriptExcutable(session)) {
                                            HadoopIGeneralPage.this._isHostValid = true;
                                            HadoopIGeneralPage.this.enableSourceComponents(true);
                                            HadoopIGeneralPage.this.tryEnableNext(true);
                                            // The session is kept in the properties so that later
                                            // steps can use the same SSH connection.
                                            HadoopIGeneralPage.this._hProps.put(HadoopKeys.SSH_SESSION, session);
                                            HadoopUtils.getSSHSessionLocation(HadoopIGeneralPage.this._hProps);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), (Throwable) ex);
                                ExceptionHandler.handleException(ex);

                            }
                        }

                        public void taskCancelled(RaptorTaskEvent evt) {
                            this.cleanSsh();
                        }

                        public void taskFailed(RaptorTaskEvent evt) {
                            Throwable t = evt.getThrowable();
                            Logger.severe(HadoopIGeneralPage.class, HadoopWizArb.getString("SSH_ERROR1"), t);
                            ExceptionHandler.handleException(t);

                            this.cleanSsh();
                        }

                        // Clears the SSH entries and deselects the host. Deselecting goes back
                        // through this action listener with a null host name, which keeps
                        // everything disabled and queues no new task.
                        private void cleanSsh() {
                            HadoopIGeneralPage.this._hProps.put(HadoopKeys.SSH_SESSION, null);
                            HadoopIGeneralPage.this._hProps.put(HadoopKeys.SSH_HOST, null);
                            HadoopIGeneralPage.this._hProps.put(HadoopKeys.SSH_USER, null);
                            HadoopIGeneralPage.this._dHostCmp.setSelectedIndex(-1);
                        }
                    });
                    RaptorTaskManager.getInstance().addTask(sshTask);
                }
            }
        };
        this._dHostCmp.addActionListener(this._dHostListener);
    }

    private void addSourceTypeListener() {
        this._sourceTypeListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Index 0 enables the Hive controls and any other index the subclass's non-Hive
                // controls. updateExpectedTransition then lets the subclass react to the new type
                // before Next is re-evaluated.
                HadoopIGeneralPage.this.setHiveComponentsEnabled(HadoopIGeneralPage.this._sourceTypeCmp.getSelectedIndex() == 0);
                HadoopIGeneralPage.this.setTextComponentsEnabled(HadoopIGeneralPage.this._sourceTypeCmp.getSelectedIndex() != 0);
                HadoopIGeneralPage.this.updateExpectedTransition();
                HadoopIGeneralPage.this.tryEnableNext(true);
            }

        };
        this._sourceTypeCmp.addActionListener(this._sourceTypeListener);
    }

    /**
     * Called on the Hive connection, schema and table controls together, so all six widgets always
     * share one enabled state.
     */
    protected void setHiveComponentsEnabled(boolean enable) {
        this._sConnLabel.setEnabled(enable);
        this._sourceConnSelector.getJComboBox().setEnabled(enable);
        this._schemaLabel.setEnabled(enable);
        this._schemaCmp.setEnabled(enable);
        this._tableLabel.setEnabled(enable);
        this._tableCmp.setEnabled(enable);
    }

    /**
     * Empty hook; subclasses with non-Hive source controls override it to switch them.
     */
    protected void setTextComponentsEnabled(boolean enable) {
    }

    private void addSchemaListener() {
        this._schemaListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A selected schema loads that schema's tables for the connection currently shown
                // in the connection combo. No schema selected leaves an empty table model.
                JComboBox<String> cb = (JComboBox) e.getSource();
                if (cb.getSelectedIndex() > -1) {
                    String connName = (String) HadoopIGeneralPage.this._sourceConnSelector.getJComboBox().getSelectedItem();
                    HadoopUIUtils.setTableModel(HadoopIGeneralPage.this._tableCmp, connName, (String) cb.getSelectedItem(), false);
                } else {
                    HadoopIGeneralPage.this._tableCmp.setModel(new DefaultComboBoxModel<String>());
                }
                if (HadoopIGeneralPage.this._tableCmp.getItemCount() > 0) {
                    HadoopIGeneralPage.this._tableCmp.setSelectedIndex(0);
                }
                // Table selection ends at -1 whatever the list holds, so the user must pick a
                // table explicitly before Next is enabled.
                HadoopIGeneralPage.this._tableCmp.setSelectedIndex(-1);
                HadoopIGeneralPage.this.tryEnableNext(true);
                // Re-lays out the source panel after its table model is replaced.
                HadoopIGeneralPage.this._sourcePanel.validate();
            }
        };
        this._schemaCmp.addActionListener(this._schemaListener);
    }

    private void addTableListener() {
        this._tableListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HadoopIGeneralPage.this.tryEnableNext(true);
            }
        };
        this._tableCmp.addActionListener(this._tableListener);
    }

    private void connCmpInit() {
        // The Connector is attached before the selection is cleared, and clearing only fires
        // DESELECTED, so no connection lookup happens during setup.
        this._sourceConnSelector.getJComboBox().addItemListener(new Connector(this._sourceConnSelector, this._schemaCmp, this._tableCmp));
        this._sourceConnSelector.getJComboBox().setSelectedIndex(-1);
        this._sConnLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("S_HIVE_CON_LABEL")));
        this._sConnLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("S_HIVE_CON_LABEL")));
        this._sConnLabel.setLabelFor(this._sourceConnSelector.getJComboBox());
    }

    /**
     * Returns null when the selector is absent. tryEnableNext and onExit treat null as no Hive
     * connection chosen.
     */
    public String getSourceConnection() {
        if (this._sourceConnSelector != null) {
            return this._sourceConnSelector.getCurrentConnectionName();
        }
        return null;
    }

    public void setSourceConnection(String conn) {
        if (this._sourceConnSelector != null) {
            this._sourceConnSelector.setCurrentConnection(conn);
        }
    }

    /**
     * Source checks run before host checks, so the Hive or non-Hive property entries are written
     * even when the host check at the end then rejects the exit.
     */
    public void onExit(TraversableContext tContext) throws TraversalException {
        if (this._sourceTypeCmp.getSelectedIndex() == 0) {

            String selectedConnName = getSourceConnection();
            Connection selectedConn = null;
            this._dataContext = tContext;
            Exception ex;
            // The connection is resolved by name. A failure is unwrapped like in Connector,
            // reported, and then blocks the exit with an empty TraversalException message.
            if (selectedConnName != null) {
                try {
                    selectedConn = Connections.getInstance().getConnection(selectedConnName);
                } catch (Exception ex0) {
                    ex = ex0;
                    // unwrap DBExceptions down to the underlying cause
                    Throwable t = null;
                    while (ex instanceof DBException) {
                        t = ex.getCause();
                        if (!(t instanceof Exception))
                            break;
                        ex = (Exception) t;
                    }
                    ExceptionHandler.handleException(selectedConnName, ex);
                    throw new TraversalException((String) null);
                }
            }
            // Reached with no connection name or a null connection. The Hive path cannot continue
            // without a live connection.
            if (this._sourceTypeCmp.getSelectedIndex() == 0 && selectedConn == null) {
                throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_CONNECTION"));
            }
            String selectedSchemaName = (String) this._schemaCmp.getSelectedItem();
            String selectedTableName = (String) this._tableCmp.getSelectedItem();
            // Order of errors: missing connection, then missing schema (the else branch), then
            // missing table.
            if (selectedSchemaName != null && !selectedSchemaName.isEmpty()) {
                if (selectedTableName == null || selectedTableName.isEmpty()) {
                    throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_TABLE"));
                }
                this._isSourceChanged = false;
                // Since && binds tighter than ||, this reads as any stored source entry being
                // null, or Hive selected with a different connection, schema or table. Example:
                // stored A/S/T with the user now choosing A/S/T2 fails the table match, so
                // everything below is rebuilt; choosing A/S/T again keeps the old entries and
                // leaves _isSourceChanged false.
                if (this._hProps.get(HadoopKeys.SOURCE_TYPE) == null || this._hProps.get(HadoopKeys.SOURCE_CONN_NAME) == null || this._hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME) == null
                        || this._hProps.get(HadoopKeys.SOURCE_TABLE_NAME) == null || this._sourceTypeCmp.getSelectedIndex() == 0
                        && (!this._hProps.get(HadoopKeys.SOURCE_CONN_NAME).equals(selectedConnName) || !this._hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME).equals(selectedSchemaName)
                                || !this._hProps.get(HadoopKeys.SOURCE_TABLE_NAME).equals(selectedTableName))) {
                    this._isSourceChanged = true;
                    this._hProps.put(HadoopKeys.SOURCE_CONN, selectedConn);
                    this._hProps.put(HadoopKeys.SOURCE_CONN_NAME, selectedConnName);
                    this._hProps.put(HadoopKeys.SOURCE_SCHEMA_NAME, selectedSchemaName);
                    this._hProps.put(HadoopKeys.SOURCE_TABLE_NAME, selectedTableName);
                    // The connection name is also mirrored into the traversable context under the
                    // key's string form.
                    this._dataContext.put(HadoopKeys.SOURCE_CONN_NAME.toString(), selectedConnName);
                    // The generic table is built from the values just stored, so it, its partition
                    // keys and the partition flag all describe the same selection.
                    HadoopGenericTable table = new HadoopGenericTable((Connection) this._hProps.get(HadoopKeys.SOURCE_CONN),
                            (String) this._hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME), (String) this._hProps.get(HadoopKeys.SOURCE_TABLE_NAME));
                    this._hProps.put(HadoopKeys.SOURCE_GENERIC_TABLE, table);
                    this._hProps.put(HadoopKeys.PARTITION_KEYS, table.getPartitions());

                    this._hProps.put(HadoopKeys.IS_SOURCE_PARTITIONED, table.isPartitioned());
                    DBObject dbo = HadoopUtils.getDBO(selectedConnName, "TABLE", selectedSchemaName, selectedTableName);
                    this._hProps.put(HadoopKeys.SOURCE_DBO, dbo);
                    ExtractListModel extractListModel = (ExtractListModel) this._hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
                    extractListModel = new ExtractListModel(dbo);
                    // The extract model is set to export data only, with no DDL, in the stored
                    // extract data format.
                    extractListModel.isDDLEnabled(false);
                    extractListModel.isDataEnabled(true);
                    extractListModel.setDataFormat((ExtractDataFormat) this._hProps.get(HadoopKeys.EXTRACT_DATA_FORMAT));
                    tContext.put("EXTRACT_LIST_MODEL", extractListModel);
                    this._hProps.put(HadoopKeys.EXTRACT_LIST_MODEL, extractListModel);
                    this._hProps.put(HadoopKeys.EXTRACT_OBJECT, extractListModel.getFirstDataObject());
                    extractListModel.setSourceConnName(selectedConnName);
                    tContext.put("CONNECTION_NAME", extractListModel.getSourceConnName());
                    // The load file mirrors the table's columns; see buildLoadFileForTable.
                    LoadFile loadFile = this.buildLoadFileForTable(table);
                    this._hProps.put(ImportKeys.LOAD_FILE, loadFile);
                    TableReader reader = new TableReader();
                    reader.setGenericTable(table);
                    try {
                        reader.openFile("");
                    } catch (DataReaderException ex0) {
                        ;
                    }
                    HadoopImportDataFormat dataFormat = this.getDataFormat();
                    this._hProps.put(ImportKeys.IMPORT_DATA_FORMAT, dataFormat);
                    // The preview gizmo reads through the table reader and is kept in the
                    // properties together with the data format it was given.
                    DataPreviewGizmo dataGizmo = new DataPreviewGizmo(reader);
                    dataGizmo.setDataFormat(dataFormat);
                    dataGizmo.initTable();
                    dataGizmo.populateDataTable();
                    this._hProps.put(ImportKeys.GIZMO, dataGizmo);
                    this._hProps.put(ImportKeys.FILE_COLUMNS, table.getColumns());
                    // All table columns start out selected, and the selectable list starts empty.
                    this._hProps.put(ImportKeys.SELECTED_COLUMNS, this._hProps.get(ImportKeys.FILE_COLUMNS));
                    this._hProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
                }
            } else {
                throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_SCHEMA"));
            }
        } else if (this._hProps.get(HadoopKeys.SOURCE_TYPE) == null || this._hProps.get(HadoopKeys.SOURCE_TYPE) != this._sourceTypeCmp.getSelectedItem()) {
            this._isSourceChanged = true;
            this._hProps.put(HadoopKeys.SOURCE_CONN, (Object) null);
            this._hProps.put(HadoopKeys.SOURCE_CONN_NAME, (Object) null);
            this._hProps.put(HadoopKeys.SOURCE_SCHEMA_NAME, (Object) null);
            this._hProps.put(HadoopKeys.SOURCE_TABLE_NAME, (Object) null);
            this._dataContext.put(HadoopKeys.SOURCE_CONN_NAME.toString(), null);
            this._hProps.put(HadoopKeys.SOURCE_GENERIC_TABLE, (Object) null);
            this._hProps.put(HadoopKeys.PARTITION_KEYS, (Object) null);

            this._hProps.put(HadoopKeys.IS_SOURCE_PARTITIONED, false);
            this._hProps.put(HadoopKeys.SOURCE_DBO, (Object) null);
            tContext.put("EXTRACT_LIST_MODEL", (Object) null);
            this._hProps.put(HadoopKeys.EXTRACT_LIST_MODEL, (Object) null);
            this._hProps.put(HadoopKeys.EXTRACT_OBJECT, (Object) null);
            tContext.put("CONNECTION_NAME", (Object) null);
            HadoopImportDataFormat dataFormat = this.getDataFormat();
            this._hProps.put(ImportKeys.IMPORT_DATA_FORMAT, dataFormat);
            this._hProps.put(ImportKeys.GIZMO, (Object) null);
            this._hProps.put(ImportKeys.FILE_COLUMNS, (Object) null);
            this._hProps.put(ImportKeys.SELECTABLE_COLUMNS, new Column[0]);
        }
        // An empty host fails with HOST_ERROR. A host whose SSH check has not succeeded fails with
        // TEMP_DIR_ERROR1.
        if (this._hostName == null || this._hostName.isEmpty()) {
            throw new TraversalException(HadoopWizArb.getString("HOST_ERROR"));

        } else if (!this._isHostValid) {
            throw new TraversalException(HadoopWizArb.getString("TEMP_DIR_ERROR1"));
        } else {
            this._hProps.put(HadoopKeys.DDL_ENABLED, false);
            this._hProps.put(HadoopKeys.DATA_ENABLED, true);
            // The source type is stored only once every check passes, and the next onExit reads it
            // to decide whether the source changed.
            this._hProps.put(HadoopKeys.SOURCE_TYPE, this._sourceTypeCmp.getSelectedItem());
        }
    }

    /**
     * Builds one LoadField per table column, in column order, with name, type, precision, scale
     * and length taken from that column, and marks each field to load, compatible and checked.
     */
    private LoadFile buildLoadFileForTable(HadoopGenericTable gt) {
        LoadFile loadFile = new LoadFile();
        if (loadFile.getFieldCount() == 0 || gt.getTable().getColumnCount() != loadFile.getFieldCount()) {
            loadFile.setFields(new LoadField[0]);
            int srcColId = 0;
            for (Column column : gt.getColumns()) {
                LoadField loadField = new LoadField();
                loadField.setName(column.getName());
                loadField.setFormat("");
                loadField.setDetectedType(column.getType());
                loadField.setDetectedPrecision(column.getPrecision());
                loadField.setDetectedScale(column.getScale());
                loadField.setLength(column.getPrecision());
                loadField.isLoad(true);
                loadField.isCompatible(true);
                loadField.isChecked(true);
                loadField.setColumn(column);
                loadFile.addField(loadField);
                column.setSourceColumnName(column.getName());
                // Source column IDs are numbered from 0 in column order; for example, columns ID
                // and NAME get IDs 0 and 1, and each column records its own name as its source
                // column name.
                column.setSourceColID(srcColId++);
            }
        }
        return loadFile;
    }
}
