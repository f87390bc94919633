/*
 * Builds and runs the dialog that deploys the current cart's included rows to a cloud target, and
 * saves or loads its settings as XML. handleEvent runs validateObjects and then showDialog.
 * showDialog checks the cart rows, lays out the configuration, authentication, work-file, DDL and
 * data panels, and wires an OK listener that turns the choices into ExportParms for
 * DbCartDeployCloudLauncher. Each connection chosen in the auth panel goes through
 * connectionChanged. It records _conn, _connName and _isPdbCloud, rebuilds the cloud storage
 * chooser and credential combo, and decides whether OK is enabled. openConfigOptions uses
 * _actionDialog, _targetOptions and _mainPanel, so it needs showDialog to have built the dialog
 * first.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartDeployAuthPanel;
import oracle.dbtools.dbcart.DbCartDeployCloudDdlPanel;
import oracle.dbtools.dbcart.DbCartDeployCloudLauncher;
import oracle.dbtools.dbcart.DbCartDeployCloudUtil;
import oracle.dbtools.dbcart.DbCartDeployDataOptionPanel;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.config.DbCartUserCloudConfig;
import oracle.dbtools.dbcart.resources.DbCartResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.ui.DataUIUtils;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.sftp.SftpParms;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.SwingUtils;

/**
 * The three option panel objects are created once with the tool, and every showDialog call reuses
 * them. The dialog, main panel content, target options, URL chooser and credential combo are
 * rebuilt on each opening or connection change.
 */
public class DbCartDeployCloudTool extends DbCartUtilityTool {

    public static final String TYPE = "DEPLOY_CLOUD";
    private static final String SPACE = " ";
    private static final String NL = "\n";
    /**
     * Command id looked up once per class; handleEvent compares each incoming action's command id
     * with it to decide whether the event belongs to this tool.
     */
    public static int ACTION = Ide.findOrCreateCmdID("cart_deploy_cloud");
    /**
     * Status codes shared by validateSaveAsFile and checkCloudStorageLocation. In the OK listener,
     * CONTINUE closes the dialog and CANCEL_WITH_MSG shows the target format's validation message.
     * CANCEL keeps the dialog open with no further message, because the callee has already shown
     * one.
     */
    public static final int CONTINUE = 0;
    public static final int CANCEL_WITH_MSG = 1;
    public static final int CANCEL = 2;
    /**
     * Compared with URL.getProtocol in initOssCmp, both in the chooser filter and when normalizing
     * the chooser's starting selection.
     */
    private static final String HTTPS_PROTOCOL = "https"; //NOTRANS
    private static final String HTTPS_PREFIX = "https://"; //NOTRANS
    private JEWTDialog _actionDialog;
    private JPanel _mainPanel = new JPanel();
    private JPanel _authPanel;
    private JPanel _ddlPanel;
    private JPanel _dataPanel;
    private JPanel _targetPanel;
    private JPanel _configPanel;
    private DbCartDeployCloudDdlPanel _deployCloudDDLPanel = new DbCartDeployCloudDdlPanel();
    private DbCartDeployAuthPanel _deployAuthPanel = new DbCartDeployAuthPanel();
    private DbCartDeployDataOptionPanel _deployDataOptionPanel = new DbCartDeployDataOptionPanel();
    /**
     * Replaced by openConfigOptions with the loaded file's contents; saveConfigOptions writes into
     * this same object, so keys it does not set this time keep their loaded values.
     */
    private DbCartUserCloudConfig _config = new DbCartUserCloudConfig();
    private TargetFormat _targetFormat;
    private TargetOptionsPanel _targetOptions;
    private TitledPane _cloudStgPane;
    private JPanel _cloudStgPanel;
    private JPanel _cloudLocationPanel;
    private JPanel _credCloudStg;
    private JLabel _ossLabel =
        new JLabel(StringUtils.stripMnemonic(DbCartAddinArb.getString("URL"))); //NOTRANS
    /**
     * Null until showDialog first calls initOssCmp; after that every initOssCmp call swaps in a
     * new chooser, so listeners or selections on an older instance are lost.
     */
    private URLFileChooser.URLFileChooserPanel _ossCmp;
    private JLabel _ossCredLabel =
        new JLabel(StringUtils.stripMnemonic(DbCartAddinArb.getString("CREDENTIAL"))); //NOTRANS
    /**
     * Stays null until initCredentialComp runs, which happens only for PDB cloud connections;
     * enableOKButton treats a null combo as not ready.
     */
    private JComboBox<String> _ossCredCmp;
    private JButton _okButton;
    /**
     * These flags come from the included cart rows in showDialog. _enableCloudStorage is then
     * narrowed per connection, and _enableCloudStorageSave keeps the row-derived value so that
     * switching back to a PDB cloud connection can restore it.
     */
    private boolean _enableDDL;
    private boolean _enableData;
    private boolean _enableCloudStorage;
    private boolean _enableCloudStorageSave;
    private boolean _enableDataFormat;
    private String _connName;
    private Connection _conn;
    private ExportAPI _expApi;
    private boolean _isPdbCloud;
    /**
     * Set only while openConfigOptions runs, so that connectionChanged, triggered by setting the
     * connection combo, does not build the credential combo and storage UI that the loader builds
     * itself.
     */
    private boolean _isOpenConfig = false;
    /**
     * After checkCloudStorageLocation returns CONTINUE, this holds either the passing result of
     * the direct bucket test or null (DBMS_CLOUD path, or storage not in use). The OK listener
     * hands it to the target format.
     */
    private LocationTestInfo _locationTestInfo;

    public DbCartDeployCloudTool() {
        super(TYPE, 3);
    }

    @Override
    public IdeAction getAction() {
        // The action is created on first request only, and this tool is registered as its
        // controller so handleEvent receives its invocations.
        if (_action == null) {
            _action =
                    IdeAction.get(ACTION, null, DbCartAddinArb.getString("DEPLOY_CLOUD_LABEL"), null, null,
                                  RaptorImagesArb.getIcon("CLOUD"), null, true);
            _action.addController(this);
        }
        return _action;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    protected void enableIfCurrentCart(boolean enable) {
        // With enable false, the action is usable whenever the cart has any rows. With enable
        // true, it also needs every file row to be deployable and at least one DDL, data or file
        // row.
        if (!enable) {
            setEnabled(DbCartUtil.getTableModel() != null && !DbCartUtil.getTableModel().isEmpty());
        } else {
            setEnabled(DbCartUtil.getTableModel() != null && DbCartUtil.getTableModel().isAllFileRowsDeployable() &&
                       (DbCartUtil.getTableModel().isAnyDDLOrDataRows() || DbCartUtil.getTableModel().isAnyFileRows()));
        }
    }

    @Override
    public boolean validateObjects() {
        return validateObjects(true);
    }

    public boolean handleEvent(IdeAction action, Context context) {
        // Returns true for this command even when validation fails, so the event counts as
        // handled; other commands return false and pass on.
        if (action.getCommandId() == ACTION) {
            if (validateObjects()) {
                showDialog();
            }

            return true;
        }
        return false;
    }

    public void showDialog() {

        // Uniqueness, connection, type and column checks run on the included database object rows.
        // validateFileObject runs on every included object row and returns null for a row that
        // passes, so only failing rows add text to buf.
        ArrayList<ExtractObject> objects = DbCartUtil.getTableModel().getIncludedDBORows();
        List<ExtractObject> duplicates = DbCartUtil.validateUniqueObjects(objects, false);
        List<ExtractObject> badConns = DbCartDeployCloudUtil.validateConns(objects);
        List<ExtractObject> badTypes = DbCartDeployCloudUtil.validateTypes(objects);
        List<ExtractObject> badColumns = DbCartDeployCloudUtil.validateObjects(objects);
        List<ExtractObject> files = DbCartUtil.getTableModel().getIncludedObjectRows();
        StringBuffer buf = new StringBuffer();
        for (ExtractObject object : files) {
            String message = DbCartDeployCloudUtil.validateFileObject(object);
            if (message != null) {
                buf.append(message);
                buf.append(NL);
            }
        }
        // Any failed check ends in a single error dialog that lists every problem together, and
        // the method returns before any dialog is built.
        if (!duplicates.isEmpty() || !badConns.isEmpty() || !badTypes.isEmpty() || !badColumns.isEmpty() ||
            buf.length() > 0) {
            StringBuilder message = new StringBuilder();
            // separator is reset before each list so the first entry has no leading comma. For
            // example, two duplicate tables give "Conn: TABLE HR.A, Conn: TABLE HR.B".
            String separator = "";
            if (!duplicates.isEmpty()) {
                DbCartAddinArb.format("NOT_SUPPORTED", DbCartAddinArb.getString("EXPORT_LABEL") + NL);
                message.append(DbCartAddinArb.getString("NON_UNIQUE_CART") + NL + NL);
                separator = "";
                for (ExtractObject object : duplicates) {
                    message.append(separator + Connections.getDisplayName(object.getDBObject().getConnectionName()) +
                                   ": " + object.getDBObject().getObjectType() + " " +
                                   object.getDBObject().getSchemaName() + "." + object.getDBObject().getObjectName());
                    separator = ", ";
                }
                message.append(NL);
            }
            if (!badConns.isEmpty() || !badTypes.isEmpty() || !badColumns.isEmpty()) {
                message.append(DbCartResources.getString("UNABLE_TO_DEPLOY_OBJECTS_TO_CLOUD") + NL);
                if (!badConns.isEmpty()) {
                    message.append(DbCartResources.getString("BAD_CONN_TEXT") + NL);
                    separator = "";
                    for (ExtractObject object : badConns) {
                        message.append(separator + object.getDBObject().getSchemaName() + "." +
                                       object.getDBObject().getObjectName());
                        separator = ", ";
                    }
                    message.append(NL);
                }
                if (!badTypes.isEmpty()) {
                    separator = "";
                    message.append(DbCartResources.getString("BAD_TYPE_TEXT") + NL);
                    for (ExtractObject object : badTypes) {
                        message.append(separator + object.getDBObject().getSchemaName() + "." +
                                       object.getDBObject().getObjectName());
                        separator = ", ";
                    }
                    message.append(NL);
                }
                if (!badColumns.isEmpty()) {
                    separator = "";
                    message.append(DbCartResources.getString("BAD_COLUMN_TEXT") + NL);
                    for (ExtractObject object : badColumns) {
                        message.append(separator + object.getDBObject().getSchemaName() + "." +
                                       object.getDBObject().getObjectName());
                        separator = ", ";
                    }
                    message.append(NL);
                }
            }
            // File messages go last; each one already ends with NL from the loop above.
            message.append(buf.toString());


            MessageDialog.error(Ide.getMainWindow(), message.toString(),
                                DbCartAddinArb.getString("BAD_COLUMN_TITLE"), "DBCART_UNSUPPORTED_OBJECT_ERROR");
            return;
        }

        String dlgTitle = DbCartAddinArb.getString("DEPLOY_CLOUD_DIALOG_TITLE");

        // A fresh main panel on every opening, so components added during a previous dialog are
        // not carried into this one.
        _mainPanel = new JPanel();

        _mainPanel.setLayout(new GridBagLayout());
        HelpSystem.getHelpSystem().registerTopic(_mainPanel, "f1_deployobjectscloud_html"); //NOTRANS

        // The default work file is the format's default directory, with a separator added if it
        // lacks one, then the tab page name and ".zip". For example, "/tmp" and "Cart1" give
        // "/tmp/Cart1.zip".
        _targetFormat = DbCartDeployCloudUtil.getTargetFormat(false);
        String dirName = _targetFormat.getDefaultDirectory();
        if (!dirName.endsWith(File.separator)) {
            dirName += File.separator;
        }
        _targetFormat.setSaveAs(dirName + DbCartUtil.getTabPageName() + ".zip");
        _targetOptions = new TargetOptionsPanel(_mainPanel, _targetFormat);
        // The label's mnemonic key is taken from the SOURCE_TYPE resource string, not from the URL
        // string shown as its text.
        _ossLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DataImportArb.getString("SOURCE_TYPE")));
        _ossLabel.setToolTipText(DbCartAddinArb.getString("URL_TIP"));
        // _ossCmp is still whatever an earlier call left here (null on first use); initOssCmp
        // below creates a new chooser and ties the label to it.
        _ossLabel.setLabelFor(_ossCmp);

        initOssCmp(null);

        _ossCmp.setToolTipText(DbCartAddinArb.getString("URL_TIP"));

        // DDL options cannot be switched off here and the DDL and ignore-storage checkboxes are
        // hidden; the data panel shows the disable-constraints and format controls.
        _deployCloudDDLPanel.allowDisable(false);
        _deployCloudDDLPanel.showDDLCheckBox(false);
        _deployCloudDDLPanel.showIgnoreStorage(false);
        _deployDataOptionPanel.showDisableConstraints(true);
        _deployDataOptionPanel.showFormatOptions(true);

        _configPanel = getConfigPanel();

        _authPanel = _deployAuthPanel.getPanel();

        // Only SELECTED events are acted on, so a switch between connections, which also fires a
        // DESELECTED event, runs connectionChanged once.
        _deployAuthPanel.getConnJCombo().addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        connectionChanged(_deployAuthPanel.getConnName(), _deployAuthPanel.getConnection(),
                                          _deployAuthPanel.isPdbCloud());
                    }
                }
            });
        // The titled cloud storage pane is built once per dialog. setCloudStorageUI fills its
        // inner panel, and connectionChanged passes the pane to the data option panel, which
        // decides where it appears.
        _cloudStgPanel = new JPanel(new BorderLayout());
        _cloudStgPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JLabel cloudLbl = new JLabel(DbCartAddinArb.getString("CLOUD_STORAGE")); //NOTRANS
        _cloudStgPane = new TitledPane(cloudLbl, _cloudStgPanel);

        _cloudLocationPanel = new JPanel(new GridBagLayout());

        JPanel targetPanel = new JPanel(new BorderLayout());
        targetPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        targetPanel.add(_targetOptions.getPanel(), BorderLayout.CENTER);
        JLabel titleLabel = new JLabel(DbCartAddinArb.getString("WORK_FILE")); //NOTRANS
        TitledPane targetPane = new TitledPane(titleLabel, targetPanel);

        _targetPanel = new JPanel(new BorderLayout(0, 8));
        _targetPanel.add(targetPane, BorderLayout.CENTER);

        _ddlPanel = _deployCloudDDLPanel.getPanel();

        _dataPanel = _deployDataOptionPanel.getPanel();

        // DDL options are enabled when at least one included row extracts metadata; the loop stops
        // at the first such row.
        boolean hasDDL = false;
        for (ExtractObject object : files) {
            if (object.isExtractMetaData()) {
                hasDDL = true;
                break;
            }
        }
        _enableDDL = hasDDL;
        _deployCloudDDLPanel.enableOptions(hasDDL);

        boolean hasData = false;
        boolean hasCloudStorage = false;
        boolean hasDataFormat = false;
        // Only rows that extract data count. Each of them sets hasData, database object rows also
        // need data format options, and database object or local data file rows need cloud
        // storage. The loop stops once all three are known. For example, a local data file row
        // followed by a table row sets data and storage first, then format, and breaks.
        for (ExtractObject object : files) {
            if (!object.isExtractData()) {
                continue;
            }
            hasData = true;

            if (object.isTypeDBO()) {
                hasDataFormat = true;
            }
            if (object.isTypeDBO() || object.isTypeDataFileLocal()) {
                hasCloudStorage = true;
            }
            if (hasData && hasDataFormat && hasCloudStorage) {
                break;
            }
        }
        _enableData = hasData;
        _enableCloudStorage = hasCloudStorage;
        // The row-derived value is kept apart because connectionChanged overwrites
        // _enableCloudStorage with false for connections that are not PDB cloud.
        _enableCloudStorageSave = hasCloudStorage;
        _enableDataFormat = hasDataFormat;
        _deployDataOptionPanel.enableOptions(hasData, hasCloudStorage, hasDataFormat);

        // First layout, made before any connection has been processed; connectionChanged lays the
        // panels out again.
        addPanels();

        _mainPanel.setBackground(UIManager.getColor("EWTDialog.background")); //NOTRANS
        _actionDialog = OnePageWizardDialogFactory.createJEWTDialog(_mainPanel, null, dlgTitle, 6);
        _actionDialog.pack();

        // OK starts disabled; enableOKButton, reached through connectionChanged, decides whether
        // it may be pressed.
        _okButton = new JButton("OK");
        _okButton.setEnabled(false);

        // The button must exist before the first connectionChanged call below, which packs
        // _actionDialog and sets the button's state through enableOKButton.
        _actionDialog.addCustomButton(_okButton);
        // the connection the combo starts with (no item event tells of it) is taken as chosen
        connectionChanged(_deployAuthPanel.getConnName(), _deployAuthPanel.getConnection(), _deployAuthPanel.isPdbCloud());

        // windowClosed fires after dispose, including the dispose done after a successful OK, so
        // the auth panel's cloned connection is released however the dialog ends.
        _actionDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent event) {
                    // close clone connection
                    _deployAuthPanel.closeConnectionClone();
                }
            });

        // Steps run in order: title checks, parameter building, save-file validation, then either
        // the storage check or the SFTP check, then launch. The dialog closes only if status is
        // still CONTINUE at the end.
        ActionListener okListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                int status = CONTINUE;

                // A null or empty title is rejected before isValidString is tried; each rejection
                // returns with the dialog left open.
                if (_deployAuthPanel.getTitle() == null || _deployAuthPanel.getTitle().equals("")) { //NOTRANS
                    MessageDialog.error(Ide.getMainWindow(), DbCartResources.getString("NULL_TITLE_MESSAGE"),
                                        DbCartAddinArb.getString("BAD_TITLE_TITLE"), "DBCART_DEPLOY_BAD_TITLE"); //NOTRANS
                    return;
                }

                if (!DbCartDeployCloudUtil.isValidString(_deployAuthPanel.getTitle())) {
                    MessageDialog.error(Ide.getMainWindow(), DbCartResources.getString("BAD_TITLE_MESSAGE"),
                                        DbCartAddinArb.getString("BAD_TITLE_TITLE"), "DBCART_DEPLOY_BAD_TITLE"); //NOTRANS
                    return;
                }

                // The format is read back from the options panel so that edits made in the dialog
                // are used instead of the default set up in showDialog.
                _targetFormat = _targetOptions.getFormat();

                ExportParms params = new ExportParms();
                params.setSourceExtractObjectList(getClonedExtractObjects(true, true));
                if (!_isPdbCloud) {
                    // fixed load method for data files when the target is not a PDB cloud
                    for (ExtractObject object : (List<ExtractObject>) (List) params.getSourceExtractObjectList()) {
                        if (object.isTypeDataFile()) {
                            object.getImportProperties().put(ImportKeys.LOAD_METHOD, 4);
                        }
                    }
                }
                // The DDL and data formats are rebuilt from the panels' current controls on every
                // OK press.
                params.setTargetFormat(_targetFormat);
                DDLFormat dlf = getDDLFormat();
                params.setDDLFormat(dlf);
                params.setDataFormat(getDataFormat());

                // Any result other than CONTINUE skips the whole deploy branch and drops to the
                // status handling at the end.
                status = _targetFormat.validateSaveAsFile(Ide.getMainWindow());

                if (status == CONTINUE) {
                    // For a PDB cloud target, the storage location and credential are checked
                    // first. The parameters then name the wallet service, the destination
                    // connection and schema, and a run name made of the title, a separator and a
                    // timestamp with a two-digit year. Runs started in different seconds therefore
                    // get different names.
                    if (_isPdbCloud) {
                        status = checkCloudStorageLocation();
                        if (status == CONTINUE) {
                            params.setServiceType(ExportServiceType.DEPLOY_CLOUD_WALLET);
                            _targetFormat.setLocationTestInfo(_locationTestInfo);
                            params.setLoadMethod(_deployDataOptionPanel.getLoadMethod());
                            // Whenever storage is in use, checkCloudStorageLocation has already
                            // rejected a null URL before returning CONTINUE, so getSelectedURL
                            // here is not null.
                            if (_enableCloudStorage) {
                                params.setCloudStgLocation(_ossCmp.getSelectedURL().toString());
                                params.setCredential((String)_ossCredCmp.getSelectedItem());
                            }
                            params.setDestConnName(_deployAuthPanel.getConnName());
                            params.setDestSchema(_deployAuthPanel.getSchema());
                            final SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd-HH_mm_ss");
                            final StringBuilder date = new StringBuilder(dateFormat.format(new Date()));
                            params.setName(_deployAuthPanel.getTitle() +
                                                DbCartAddinArb.getString("DEPLOY_NAME_SEPARATOR") +
                                                date);
                            _targetFormat.isSftp(false);
                        }
                    } else {
                        // Other targets are reached over SFTP. The server, port, user and password
                        // come from the auth panel, and the local file is the work-file path. The
                        // connection is tested before launch, and a failed test shows an error and
                        // returns with the dialog still open.
                        params.setServiceType(ExportServiceType.DEPLOY_CLOUD_SCHEMA);
                        SftpParms sftpParms = new SftpParms();
                        sftpParms.setCloudConnection(_deployAuthPanel.getConnName());
                        sftpParms.setSchema(_deployAuthPanel.getSchema());
                        sftpParms.setImportName(_deployAuthPanel.getTitle());
                        sftpParms.setUser(_deployAuthPanel.getUser());
                        sftpParms.setPass(_deployAuthPanel.getPass());
                        sftpParms.setKeyFile(null);
                        sftpParms.setLocalFile(_targetFormat.getSaveAs());
                        sftpParms.setHost(_deployAuthPanel.getServer());
                        sftpParms.setPort(_deployAuthPanel.getPort());
                        _targetFormat.setSftpParms(sftpParms);

                        SftpUtil util = new SftpUtil();

                        if (!util.SftpTestConnection(sftpParms)) {
                            MessageDialog.error(Ide.getMainWindow(),
                                                DbCartAddinArb.getString("BAD_CONN_MESSAGE"), //NOTRANS
                                                DbCartAddinArb.getString("BAD_CONN_TITLE"), "DBCART_DEPLOY_BAD_SFTP"); //NOTRANS
                            return;
                        }
                    }
                    // Checked again because the PDB cloud branch may have changed status through
                    // checkCloudStorageLocation.
                    if (status == CONTINUE) {
                        // Export object and launch service
                        DbCartDeployCloudLauncher launcher = new DbCartDeployCloudLauncher();
                        launcher.run(params);
                    }
                }

                // CANCEL falls through both branches, leaving the dialog open without another
                // message.
                if (status == CONTINUE) {
                    _actionDialog.setVisible(false);
                    _actionDialog.dispose();
                } else if (status == CANCEL_WITH_MSG) {
                    MessageDialog.error(Ide.getMainWindow(), _targetFormat.getValidationMessage(),
                                        DbCartAddinArb.getString("DEPLOY_LABEL"), "DBCART_FILE_ERROR"); //NOTRANS
                }
            }
        };
        _okButton.addActionListener(okListener);
        // The minimum size is the panel's preferred size plus 40 in width and 100 in height,
        // leaving room for the dialog's frame and button row.
        final Dimension d = _mainPanel.getPreferredSize();
        int h = (int)d.getHeight();
        h += 100;
        int w = (int)d.getWidth();
        w += 40;
        _actionDialog.setMinimumSize(w, h);
        IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
        WizardLauncher.runDialog(_actionDialog);

    }


    private int validateUserInput() {
        // Maps checkForDestConnection's result onto the status codes: true gives CONTINUE, false
        // gives CANCEL_WITH_MSG.
        return checkForDestConnection() ? CONTINUE : CANCEL_WITH_MSG;
    }

    private static String temp = "sqldev_temp";


    /*
     * Test cloud storage access.
     */
    private int checkCloudStorageLocation() {
        // Cleared first so that a result from an earlier OK press can never reach the target
        // format. For targets other than PDB cloud, or when storage is not in use, the method
        // returns CONTINUE at once.
        _locationTestInfo = null;
        if (_isPdbCloud && _enableCloudStorage) {
            String credential = ""; //NOTRANS
            // The credential is checked before the URL, so with both missing only the credential
            // error appears; each error returns CANCEL.
            String selCred = (String)_ossCredCmp.getSelectedItem();
            if (selCred == null || selCred.trim().isEmpty()) {
                MessageDialog.error(SwingUtils.getMainWindow(),
                                    DbCartAddinArb.getString("NO_CREDENTIAL"),
                                    DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                return CANCEL;
            }
            if (_ossCmp == null) {
                MessageDialog.error(SwingUtils.getMainWindow(),
                                    DbCartAddinArb.getString("NO_CLOUD_STORAGE"),
                                    DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                return CANCEL;
            }
            // A null selection and one whose text is blank are both treated as no location.
            URL dest = _ossCmp.getSelectedURL();
            String destUrl = dest != null ? dest.toString() : "";
            if (dest == null || destUrl.trim().isEmpty()) {
                MessageDialog.error(SwingUtils.getMainWindow(),
                                    DbCartAddinArb.getString("NO_CLOUD_STORAGE"),
                                    DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                return CANCEL;
            }
            String url = dest.toString();
            StringBuilder msg = new StringBuilder();
            Logger.info(this.getClass(),
                        msg.append(DbmsCloudResources.getString("DBMS_CLOUD_TESTING"))
                           .append(" ")
                           .append(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"))
                           .toString());
            // location test
            boolean allowPrefix = true;
            // The first test reaches the bucket directly with prefixed locations allowed. A PASS
            // result ends the check and keeps its info for the target format.
            _locationTestInfo = OracleSwiftObjectStorage.testBucketUrl(destUrl, allowPrefix);
            if (_locationTestInfo.getResult() == LocationTestInfo.Result.PASS) {
                return CONTINUE;
            }
            Logger.info(this.getClass(), _locationTestInfo.getResultString());
            // try dbms_cloud
            StringBuilder msg1 = new StringBuilder();
            Logger.info(this.getClass(),
                        msg1.append(DbmsCloudResources.getString("DBMS_CLOUD_TESTING"))
                           .append(" ")
                           .append(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"))
                           .toString());
            // The fallback tests through the database's DBMS_CLOUD package with the chosen
            // credential. This path produces no location info, and its first attempt runs silently
            // because retry is false.
            _locationTestInfo = null;
            boolean dbmsCloudFailed = checkCloudStorageLocationDbmsCloud(selCred, url, false) != CONTINUE;

            // retry with a fresh cloned connection
            if (dbmsCloudFailed && _deployAuthPanel.isCloneConn()) {
                // A null connection after reset leaves nothing to test, so the check stops here
                // with CANCEL and no message. Otherwise the retry's result is returned as is, and
                // its failures report themselves.
                _conn = _deployAuthPanel.resetClonedConnection();
                if (_conn == null) {
                    return CANCEL;
                }
                return checkCloudStorageLocationDbmsCloud(selCred, url, true);
            }
            // Without a cloned connection there is no retry, so the failure is reported here.
            if (dbmsCloudFailed) {
                MessageDialog.error(SwingUtils.getMainWindow(),
                                    DbmsCloudResources.format("DBMS_CLOUD_UPLOAD_DB_ERROR", selCred),
                                    DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                return CANCEL;
            }
        }
        return CONTINUE;
    }

    /**
     * A failed service start aborts only on retry. On the first attempt the bucket test still
     * runs, and any exception from it returns CANCEL, with a message only on retry. The finally
     * block calls finishService on every path, early returns included.
     */
    private int checkCloudStorageLocationDbmsCloud(String credential, String url, boolean retry) {
        ExitCode startStatus = ExitCode.EXIT_SUCCESS;
        DbmsCloudAPI dbmsCloudAPI = new DbmsCloudAPI(null);
        try {
            try {
                startStatus = dbmsCloudAPI.startService(_connName, _conn);
            } catch (Exception ex) {
                startStatus = ExitCode.EXIT_SEVERE;
                startStatus.setShortMessage(ex.getMessage());
            }
            if (startStatus != ExitCode.EXIT_SUCCESS) {
                if (retry) { // only report on retry
                    MessageDialog.error(SwingUtils.getMainWindow(),
                                        DbmsCloudResources.format("DBMS_CLOUD_START_ERR", _connName),
                                        DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                    return CANCEL;
                }
            }
            try {
                dbmsCloudAPI.testBucketUrl(credential, url);
            } catch (Exception ex) {
                if (retry) { // only report on retry
                    MessageDialog.error(SwingUtils.getMainWindow(),
                                        DbmsCloudResources.format("DBMS_CLOUD_UPLOAD_DB_ERROR", credential),
                                        DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
                }
                return CANCEL;
            }
        } finally {
            dbmsCloudAPI.finishService();
        }
        return CONTINUE;
    }

    private boolean checkForDestConnection() {
        String dest = _deployAuthPanel.getConnName();
        Connection conn = null;
        boolean success = true;
        if (conn == null || dest.trim().isEmpty()) {
            MessageDialog.error(SwingUtils.getMainWindow(),
                                DbCartAddinArb.getString("NO_DEST_CONNECTION"),
                                DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
            success = false;
        }
        return success;
    }

    /**
     * Panels sit in one column, in rows 1 to 5: configuration, auth, work file, DDL, data. Only
     * the first three have weight, so extra height is shared among them. This is called again
     * while the dialog is showing, hence validate and repaint.
     */
    private void addPanels() {


        _mainPanel.removeAll();
        _mainPanel.add(_configPanel,
                       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0));
        _mainPanel.add(_authPanel,
                       new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
        _mainPanel.add(_targetPanel,
                       new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
        _mainPanel.add(_ddlPanel,
                       new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        _mainPanel.add(_dataPanel,
                       new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.HORIZONTAL, new Insets(16, 0, 16, 0), 0, 0));

        _mainPanel.validate();
        _mainPanel.repaint();
    }

    private void removeAll() {
        _mainPanel.removeAll();
    }

    private DDLFormat getDDLFormat() {
        // Drop and cascade both follow the single replace-destination choice.
        DDLFormat dlf = DbCartDeployCloudUtil.getDDLFormat();
        dlf.setDrop(_deployCloudDDLPanel.getDoReplaceDest());
        dlf.setCascade(_deployCloudDDLPanel.getDoReplaceDest());
        return dlf;
    }

    private ExtractDataFormat getDataFormat() {
        // Data always goes to separate files; truncate and disable-constraints follow the panel's
        // checkboxes.
        ExtractDataFormat props = _deployDataOptionPanel.getFormatProperties();
        props.isSeparateDataFile(true);
        props.isTruncate(_deployDataOptionPanel.getChkbxTruncData());
        props.isDisableConstraints(_deployDataOptionPanel.getChkbxDisableConstraints());
        return props;
    }

    private void connectionChanged(String connName, Connection conn, boolean isPdbCloud) {
        // Connection name and handle are stored even when the name is empty. In that case the
        // method stops early, and the PDB flag, storage flag and layout stay as they were.
        _conn = conn;
        _connName = connName;

        if (connName == null || connName.isEmpty()) {
            return;
        }

        _isPdbCloud = isPdbCloud;

        // Cloud storage is offered only for PDB cloud targets, and then only if the cart rows need
        // it, as recorded in _enableCloudStorageSave.
        if (_isPdbCloud) {
            _enableCloudStorage = _enableCloudStorageSave;
        } else {
            _enableCloudStorage = false;
        }

        // The credential combo is built before the storage UI because setCloudStorageUI places
        // _credCloudStg, which initCredentialComp creates.
        if (!_isOpenConfig && _isPdbCloud) {
            initCredentialComp(conn);
            setCloudStorageUI();
        }

        // The work-file panel is enabled when there is DDL or data to extract.
        _targetPanel.setEnabled(_enableDDL || _enableData);

        // The data panel is rebuilt for the new target kind, with the storage pane passed in for
        // it to place.
        _dataPanel = _deployDataOptionPanel.getPanel(isPdbCloud, null, _cloudStgPane);

        // Adding and removing panels resets the enabled (to true).
        _mainPanel.removeAll();
        addPanels();
        // Enablement is applied after addPanels because re-adding the panels resets it.
        _deployDataOptionPanel.enableOptions(_enableData, _enableCloudStorage, _enableDataFormat);
        enableOKButton();

        // After packing, width grows by 28 and height by 100 over the main panel's preferred size,
        // and the result is set as both size and preferred size so the dialog follows the new
        // layout.
        _actionDialog.pack();
        Dimension d = _mainPanel.getPreferredSize();
        int h = (int)d.getHeight();
        h += 100;
        int w = (int)d.getWidth();
        w += 28;
        _actionDialog.setSize(w, h);
        _actionDialog.setPreferredSize(w, h);
        _actionDialog.repaint();

    }

    private void setCloudStorageUI() {
        setCloudStorageUI(null);
    }

    private void setCloudStorageUI( URL url) {
        // Rebuilds the storage area from scratch with a new chooser. A location chosen earlier is
        // lost unless passed as url. The credential panel is placed below, so initCredentialComp
        // must already have run.
        _cloudStgPanel.removeAll();
        initOssCmp(url);
        _cloudLocationPanel.removeAll();
        _cloudLocationPanel.add(_ossLabel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        _cloudLocationPanel.add(_ossCmp,
                                LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                      LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        _cloudStgPanel.add(_cloudLocationPanel, BorderLayout.CENTER);
        _cloudStgPanel.add(_credCloudStg, BorderLayout.SOUTH);
    }

    private void initOssCmp(URL url) {
        // Each call creates a new chooser and points the label at it.
        _ossCmp =
                URLFileChooser.createURLFileChooserPanel(0, null, null, false, false, false);
        _ossLabel.setLabelFor(_ossCmp);
        _ossCmp.clearChooseableURLFilters();
        _ossCmp.setVisible(true);
        _ossCmp.setEnabled(true);
        _ossCmp.setCheckIfFileExists(false);
        // The filter accepts only https URLs that are directory paths and rejects null.
        _ossCmp.setURLFilter(new URLFilter() {
                @Override
                public boolean accept(URL url) {
                    if (url == null) {
                        return false;
                    }
                    // must be https and a "directory"
                    return url.getProtocol().equals(HTTPS_PROTOCOL) &&
                        URLFileSystem.isDirectoryPath(url);
                }
            });
        // The chooser is cleared, then its path context is set, and whatever selection it holds
        // afterwards is normalized: a non-https URL is cleared, and an https URL ending in a file
        // name is replaced by its parent folder.
        _ossCmp.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
        _ossCmp.setSelectedURL(null);
        _ossCmp.setPathContext("OSS_BUCKET_CONTEXT");
        URL current = _ossCmp.getSelectedURL();
        if (current == null || !current.getProtocol().equals(HTTPS_PROTOCOL)) {
            _ossCmp.setSelectedURL(null);
        } else if (!URLFileSystem.isDirectoryPath(current)) {
            URL parent = URLFileSystem.getParent(current);
            _ossCmp.setSelectedURL(parent);
        }
        // An explicit url, as from a loaded configuration, overrides the normalized selection.
        if (url != null) {
            _ossCmp.setSelectedURL(null);
            _ossCmp.setSelectedURL(url);
        }
    }

    private String defaultCredential ="                    "; //NOTRANS
    private Component initCredentialComp(Connection conn) {
        // Each call builds a new panel and combo, filled with the credentials available on conn,
        // and replaces the fields; the previous combo's selection is not carried over.
        _credCloudStg = new JPanel(new GridBagLayout());
        _ossCredCmp = DataUIUtils.getSQLCombo(_ossCredLabel);
        DataUIUtils.setCredentialModel(_ossCredCmp, conn, false, defaultCredential);
        // Selecting a credential can make OK available, so each selection re-runs enableOKButton.
        _ossCredCmp.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    enableOKButton();
                }
            }
        });
        _ossCredCmp.setToolTipText(DbCartAddinArb.getString("CREDENTIAL_TIP"));
        _credCloudStg.add(_ossCredLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                                                                0, 0));
        _credCloudStg.add(_ossCredCmp, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 0),
                                                              0, 0));
        return _credCloudStg;
    }
    
    private void enableOKButton() {
        // No connection name disables OK. For a PDB cloud target, OK also needs the credential
        // combo to exist and, when it is enabled, to have a selection (index not -1). Other
        // targets only need the name.
        boolean state = true;
        if (_connName == null || _connName.isEmpty()) {
            state = false;
        } else if (_isPdbCloud) { // credentials only needed for pdb cloud
            if (_ossCredCmp == null) {
                state = false;
            } else {
                // a credential must be selected
                if (_ossCredCmp.isEnabled() && _ossCredCmp.getSelectedIndex() == -1) {
                    state = false;
                }
            }
        }
        _okButton.setEnabled(state);
    }

    /**
      * Open the configuration xml file and populate the options in the wizard.
      */
     @Override
     public void openConfigOptions() {
 
        // Loads a saved deploy-cloud config into the dialog. The flag stops connectionChanged from
        // rebuilding the storage UI while the connection combo is being set. It is cleared again
        // however loading ends.
        _isOpenConfig = true;
 
         URL xmlURL = _chooser.getSelectedURL();
 
         try {
             // The XML at the chooser's selected URL is loaded into a new config object that
             // replaces _config.
             _config = new DbCartUserCloudConfig(DbCartUserCloudConfig.importFrom(xmlURL));
 
             String cartType = _config.getString("DbCartConfig");
             if (cartType == null) {
                 cartType = DbCartAddinArb.getString("XML_FILE_NO_KEY"); //NULLOK
             }
            boolean pdbCloud = false;
             // A file without the "deploy_cloud_tool" marker, or with another value, only gets an
             // error; no dialog setting is changed.
             if (!cartType.equals("deploy_cloud_tool")) {
                 MessageDialog.error(Ide.getMainWindow(),
                                     DbCartAddinArb.format("XML_FILE_ERROR_MESSAGE",
                                                           xmlURL.getFile(), "\"deploy_cloud_tool\"",
                                                           cartType),
                                     DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"),
                                     "XML_FILE_ERROR_TITLE"); //NULLOK
             } else {
                 
                
                    String xmlConn = _config.getString("CLOUD_CONN");
                    // Setting the connection combo can fire the listener and run
                    // connectionChanged, which skips the storage UI because _isOpenConfig is set.
                    // A connection that cannot be selected is reported, and loading goes on.
                    if (!setCombo(xmlConn, _deployAuthPanel.getConnJCombo())) {
                        String errmsg;
                        if (xmlConn == null || xmlConn.length() == 0) {
                            errmsg = DbCartResources.getString("XML_CONN_ERROR_MESSAGE2");
                        } else {
                            errmsg = DbCartResources.format("XML_CONN_ERROR_MESSAGE1", new Object[] { xmlConn });
                        }
                        MessageDialog.error(Ide.getMainWindow(), errmsg, DbCartAddinArb.getString("XML_CONN_ERROR_TITLE"),
                                            "XML_CONN_ERROR_TITLE"); //NULLOK
                    }
                    // The PDB cloud decision rests on whether the saved connection name is an
                    // Oracle connection. The schema is restored only in that case.
                    if (Connections.getInstance().isOracle(xmlConn)) {
                        pdbCloud = true;
                        String xmlSchema = _config.getString("CLOUD_SCHEMA");
                        if (!setCombo(xmlSchema, _deployAuthPanel.getSchemaJCombo())) {
                            String errmsg;
                            if (xmlSchema == null || xmlSchema.length() == 0) {
                                errmsg = DbCartAddinArb.getString("XML_SCHEMA_ERROR_MESSAGE2");
                            } else {
                                errmsg =
                                        DbCartAddinArb.format("XML_SCHEMA_ERROR_MESSAGE1", new Object[] { xmlSchema });
                            }
                            MessageDialog.error(Ide.getMainWindow(), errmsg,
                                                DbCartAddinArb.getString("XML_CART_ERROR_TITLE"),
                                                "XML_CART_ERROR_TITLE"); //NULLOK
                        }
                    }
                 
                 
                _deployAuthPanel.setTitle(_config.getString("CLOUD_TITLE"));
                
                // Saved DDL settings are copied into a fresh format, its extract flag follows
                // whether the cart has DDL rows, and the drop setting is pushed back to the
                // replace-destination checkbox.
                DDLFormat ddlFormat = getDDLFormat();
                _config.copyToDDLFormat(ddlFormat);
                
                boolean isDDL = DbCartUtil.getTableModel().isAnyDDLRows();
                ddlFormat.isExtractEnabled(isDDL);
                _deployCloudDDLPanel.enableOptions(isDDL);
                _ddlPanel = _deployCloudDDLPanel.getPanel();
                _deployCloudDDLPanel.setDoReplaceDest(ddlFormat.getDrop());

                // The restored data format is passed to the data panel below so its controls show
                // the saved values.
                ExtractDataFormat dataFormat = getDataFormat();
                _config.copyToDataFormat(dataFormat);
                // Target settings are copied into the panel's current format. The work-file path
                // comes from its own key, and the updated format is then set back on the panel.
                _targetFormat = _targetOptions.getFormat();
                _config.copyToTargetFormat(_targetFormat);
                _targetFormat.setSaveAs(_config.getString("CLOUD_TRANSFER_FILE"));
                _targetOptions.setFormat(_targetFormat);
                 
                _isPdbCloud = pdbCloud;
                if (_isPdbCloud) {
                    // The credential combo is built for _conn, the connection recorded by the last
                    // connectionChanged call. The saved credential is selected and OK is
                    // re-evaluated.
                    String credential = _config.getString("CLOUD_CREDENTIAL");
                    // The credential combo is built here for the current connection. A malformed
                    // or missing location leaves the chooser at its last used location.
                    initCredentialComp(_conn);
                    _ossCredCmp.setSelectedItem(credential);
                    enableOKButton();
                     String cloudLocation = _config.getString("CLOUD_LOCATION");
                    try {
                         setCloudStorageUI(new URL(cloudLocation));
                     } catch (Exception ex) {
                         setCloudStorageUI();
                     }
                }
                 
                // The data panel is rebuilt with the restored format for the loaded target kind,
                // then the layout and size are redone as in connectionChanged.
                _dataPanel = _deployDataOptionPanel.getPanel(dataFormat, _isPdbCloud, null, _cloudStgPane);
                 
                // Adding and removing panels resets the enabled (to true).
                _mainPanel.removeAll();
                addPanels();
                _actionDialog.pack();
                Dimension d = _mainPanel.getPreferredSize();
                int h = (int)d.getHeight();
                h += 100;
                int w = (int)d.getWidth();
                w += 28;
                _actionDialog.setSize(w, h);
                _actionDialog.setPreferredSize(w, h);
                _actionDialog.validate();
                _actionDialog.repaint();
                _isOpenConfig = false;
             }
         } catch (Exception e) {
             // Any exception is logged and shown. Steps completed before it remain applied, so the
             // dialog may hold part of the loaded settings.
             Logger.warn(this.getClass(), e);;
             MessageDialog.error(Ide.getMainWindow(), e.toString(),
                                 DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"),
                                 "XML_FILE_ERROR_TITLE"); //NULLOK
         } finally {
             _isOpenConfig = false;
         }
     }

    /**
    * Save the current set of options selected in the DbCart wizard to the indicated location.
    */
   @Override
   public void saveConfigOptions() {
       // Writes the same keys that openConfigOptions reads, so a key renamed in one method must be
       // renamed in the other. A null schema is saved as an empty string. Location and credential
       // are written only when storage is in use, and the credential is empty when none is
       // selected. Errors are logged and shown, and no file is written if a step fails.
       URL xmlURL = getConfigURL();
       try {
           _config.putString("DbCartConfig", "deploy_cloud_tool");
           
           _config.putString("CLOUD_TITLE", _deployAuthPanel.getTitle());
           _config.putString("CLOUD_CONN", _deployAuthPanel.getConnName());
           _config.putString("CLOUD_SCHEMA",
                             _deployAuthPanel.getSchema() != null ? _deployAuthPanel.getSchema() : ""); // schema may be null //NULLOK
           if (_enableCloudStorage) {
               URL cloudLoc = _ossCmp.getSelectedURL();
               String loc = cloudLoc != null ? cloudLoc.toString() : "";
               _config.putString("CLOUD_LOCATION", loc);
               String cred = "";
               if (_ossCredCmp.getSelectedIndex() != -1) {
                   cred = (String)_ossCredCmp.getSelectedItem();
               }
               _config.putString("CLOUD_CREDENTIAL", cred);
           }
           _config.copyFromDDLFormat(getDDLFormat());
           _config.copyFromDataFormat(getDataFormat());
           _config.copyFromTargetFormat(_targetOptions.getFormat());
           _config.putString("CLOUD_TRANSFER_FILE", _targetOptions.getFormat().getSaveAs());
           _config.exportTo(xmlURL);
       } catch (Exception e) {
           Logger.warn(this.getClass(), e);;
           MessageDialog.error(Ide.getMainWindow(), e.toString(),
                               DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"),
                               "XML_FILE_ERROR_TITLE"); //NULLOK
       }
   }

}
