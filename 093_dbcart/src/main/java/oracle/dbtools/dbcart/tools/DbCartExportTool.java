/*
 * Builds and runs a one-page dialog that exports the objects included in the cart, stacking a
 * config panel, instructions, DDL options, data options and target options in one grid. Before any
 * panel is built, showDialog checks whether object names repeat with and without schema, and the
 * two resulting flags later force the schema option on and lock it. Panels are torn down with
 * removeAll and rebuilt with addPanels, which detach and reattach the item listeners that keep the
 * target's save-as extension, open option and encodings in step with the chosen options. On apply,
 * the three formats are read back from their panels and validated, then handed with the cart's
 * extract objects to ExportAPI before the dialog closes. Settings are loaded and saved through
 * _config under the key "DbCartConfig" with the value "export_tool", and a load rebuilds the
 * panels from the file.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.config.DbCartUserExportConfig;
import oracle.dbtools.export.service.ExportService;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.export.service.ExportServiceAddendumSD;
import oracle.dbtools.raptor.export.wizard.DataOptionsPanel;
import oracle.dbtools.raptor.export.wizard.ExportDdlOptionsPanel;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The fields hold the panels and formats shared by showDialog, the listeners and the config load,
 * and each showDialog call assigns them again.
 */
public class DbCartExportTool extends DbCartUtilityTool {
    public static final String TYPE = "Export";
    /**
     * Command id found or created for "cart_export"; handleEvent compares incoming actions against
     * it.
     */
    public static int ACTION = Ide.findOrCreateCmdID("cart_export");

    /**
     * Created in showDialog, hidden and disposed by the apply listener, and repacked after a
     * config file is loaded.
     */
    private JEWTDialog _actionDialog;

    private DbCartDeployOptions _deployOptions;

    private ExportDdlOptionsPanel _ddlOptions;

    private DataOptionsPanel _dataOptions;

    private JPanel _ddlPanel;

    private JPanel _dataPanel;

    private JPanel _targetPanel;

    private JPanel _configPanel;

    private JPanel _mainPanel;

    JMultiLineLabel _instructions;

    private DDLFormat _ddlFormat;

    private ExtractDataFormat _dataFormat;

    private TargetFormat _targetFormat;

    private TargetOptionsPanel _targetOptions;

    /**
     * Starts empty; a config load replaces it, and saveConfigOptions fills this same object before
     * writing it out.
     */
    private DbCartUserExportConfig _config = new DbCartUserExportConfig();

    private ExportAPI _expApi;

    /**
     * Included cart rows taken at the start of each showDialog; used for the uniqueness check and
     * for the highest object version.
     */
    private List<ExtractObject> _eoList;

    /**
     * Both flags are reset to true by handleUniqueCartRequired; when _isUniqueWithoutSchema is
     * false, the schema option is forced on and disabled in showDialog and in openConfigOptions.
     */
    boolean _isUniqueWithSchema = true;
    boolean _isUniqueWithoutSchema = true;
    
    public DbCartExportTool() {
        super(TYPE, 3);
    }

    public IdeAction getAction() {
        // Calls IdeAction.get and registers this tool as controller on every call, whereas the
        // navigation tools build their action only once.
        _action =
                        IdeAction.get(ACTION, null, DbCartAddinArb.getString("EXPORT_LABEL"), null, null,
                                        RaptorImagesArb.getIcon("EXPORT"), null, true);
        _action.addController(this);
        return _action;
    }

    /**
     * Returns true for the export command even when validateObjects fails, so the event counts as
     * handled; any other command returns false.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == ACTION) {
            if (validateObjects()) {
                showDialog();
            }
            return true;
        }
        return false;
    }

    public void showDialog() {
        _eoList = DbCartUtil.getTableModel().getIncludedDBORows();
        // Stops before any panel is built when the uniqueness check fails or the user declines to
        // go on.
        if(!handleUniqueCartRequired()) {
            return;
        }
        String title = DbCartAddinArb.getString("EXPORT_DIALOG_TITLE");
        _instructions = new JMultiLineLabel(DbCartAddinArb.getString("EXPORT_INSTRUCTIONS"));
        _mainPanel = new JPanel();
        _mainPanel.setLayout(new GridBagLayout());
        HelpSystem.getHelpSystem().registerTopic(_mainPanel, "f1_deployobjects_html");

        // Whether the cart holds DDL rows decides if DDL extraction and its options are enabled.
        boolean anySQL = DbCartUtil.getTableModel().isAnyDDLRows();
        _ddlFormat = new DDLFormat();
        _ddlFormat.isExtractEnabled(anySQL);
        _ddlFormat.setShowDDLOptionsEnabled(true);
        // DDL options shown: no ALTER statements, but constraints, referential constraints and
        // triggers are offered.
        _ddlFormat.setShowAlter(false);
        _ddlFormat.setShowConstraint(true);
        _ddlFormat.setShowRefConstraint(true);
        _ddlFormat.setShowTrigger(true);
        _ddlOptions = new ExportDdlOptionsPanel(_ddlFormat);
        _ddlPanel = _ddlOptions.getPanel();
        if (_ddlOptions != null) {
            if (_ddlOptions.getExportDDLComponent() != null) {
                // export DDL checkbox is always disabled regardless of what may come from config file or database cart
                _ddlOptions.getExportDDLComponent().setEnabled(false);
            }
        }
        // With no DDL rows the DDL options stay disabled even though the panel is shown.
        _ddlOptions.enableOptions(anySQL);
        // names only unique with schema: force schema on and lock the option
        if(!_isUniqueWithoutSchema) {
            _ddlFormat.setSchema(true);
            _ddlOptions.enableSchema(false);
        }
        // The version choices are capped by the highest version among the included objects.
        _ddlOptions.setVersionList(DbCartUtil.getHighestVersion(_eoList));
        _dataFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD);
        // _targetOptions must exist before initDataPanel, which passes it to the data panel
        // through setTargetOptions.
        _targetOptions = new TargetOptionsPanel(_mainPanel);
        initDataPanel();

        _configPanel = getConfigPanel();
        _targetPanel = _targetOptions.getPanel();

        // get initial extension
        String ext = "sql";
        // The starting extension is "sql" whenever DDL extraction is enabled; otherwise it is the
        // data format's own extension, and it stays "sql" when no data format is available.
        ExtractDataFormat dataFormat = null;
        if (_dataOptions != null) {
            dataFormat = _dataOptions.getFormat();
        }
        if (_ddlOptions != null && (_ddlOptions == null || _ddlOptions.getFormat().isExtractEnabled())) {
            ext = "sql";
        } else {
            if (dataFormat != null) {
                ext = dataFormat.getFileExtension();
            }
        }
        // The save-as type and encodings are set once here; afterwards the listeners attached in
        // addPanels keep them current.
        _targetOptions.adjustSaveAs(ext, dataFormat);
        _targetOptions.setEncodings(dataFormat);

        addPanels();
        _mainPanel.setBackground(UIManager.getColor("EWTDialog.background"));
        // The dialog wraps _mainPanel, so later changes to the main panel show in it after a pack
        // or repaint.
        _actionDialog =
                        OnePageWizardDialogFactory.createJEWTDialog(_mainPanel, null, title, 14);
        _actionDialog.pack();
        // Only the "apply" command, matched without regard to case, starts the export; any other
        // command does nothing here.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equalsIgnoreCase("apply")) {

                    // Formats are read from the panels at apply time so that every edit made in
                    // the dialog is included.
                    _ddlFormat = _ddlOptions.getFormat();
                    _dataFormat = _dataOptions.getFormat();
                    // override flag and honor options specified in config dialog
                    _dataFormat.setUseConfigOptions(true);
                    _targetFormat = _targetOptions.getFormat();

                    // The source objects are obtained from the inherited getClonedExtractObjects.
                    ArrayList<ExtractObject> sourceExtractObjects = getClonedExtractObjects();

                    // Validate the passed in objects
                    String errorMsg = ExportService.validateOptions(_ddlFormat, _dataFormat, _targetFormat, null, Ide.getMainWindow(), new ExportServiceAddendumSD());
                    // A null message means the options passed; an empty message fails without
                    // showing anything, a non-empty one is shown, and in both failing cases the
                    // dialog stays open.
                    if (errorMsg != null) {
                        if (errorMsg.length() > 0) {
                            MessageDialog.error(Ide.getMainWindow(), errorMsg, DbCartAddinArb.getString("EXPORT_LABEL"),
                                            "DBCART_FORMAT_ERROR");
                        }
                        return;
                    }
                    // The deploy options bundle the objects and the three formats for ExportAPI.
                    _deployOptions = new DbCartDeployOptions();
                    _deployOptions.setSourceExtractObjectList(sourceExtractObjects);
                    _deployOptions.setTargetFormat(_targetFormat);
                    _deployOptions.setDDLFormat(_ddlFormat);
                    _deployOptions.setDataFormat(_dataFormat);

                    _expApi = new ExportAPI();
                    _expApi.setDeploy(_deployOptions);
                    _expApi.writeExportWithDialog();
                    
                    // The dialog is hidden and disposed only after writeExportWithDialog returns.
                    _actionDialog.setVisible(false);
                    _actionDialog.dispose();
                }
            }
        };
        _actionDialog.addActionListener(al);
        Dimension dim = _mainPanel.getPreferredSize();
        // The minimum size adds 120 to the preferred height and 28 to the width; a 500 by 400
        // panel gives a 528 by 520 minimum.
        int height = (int)dim.getHeight() + 30 + 60 + 30;
        int width = (int)dim.getWidth() + 28;
        _actionDialog.setMinimumSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
        WizardLauncher.runDialog(_actionDialog);
    }

    private void initDataPanel() {
        // A new data panel is made on each call, so _dataPanel must be added to the grid again
        // afterwards, as addPanels does.
        _dataOptions = new DataOptionsPanel("4", _dataFormat);
        _dataPanel = _dataOptions.getPanel();
        // initalize data panel
        boolean anyData = DbCartUtil.getTableModel().isAnyDataRows();
        // The export-data option is selected and its options are enabled only when the cart holds
        // data rows.
        _dataOptions.setExportSelected(anyData);
        _dataOptions.enableOptions(anyData);

        // The format listener is attached here only when the cart holds data rows; addPanels also
        // attaches it.
        if (anyData) {
            JComboBox combo = (JComboBox)_dataOptions.getFormatComponent();
            combo.addItemListener(_formatListener);
        }
        if (_dataOptions != null) {
            if (_dataOptions.getExportDataComponent() != null) {
                // export Data checkbox is always disabled regardless of what may come from config file or database cart
                _dataOptions.isExportCheckboxEnabled(false);

            }
            // The data panel is given the target and DDL panels so it can refer to them.
            _dataOptions.setTargetOptions(_targetOptions);
            _dataOptions.setDDLOptions(_ddlOptions);
        }
    }

    /**
     * Detaches the listeners that addPanels attaches and then clears the grid, so it must run
     * before addPanels adds the same panels and listeners again.
     */
    private void removeAll() {
        if (_ddlOptions != null) {
            if (_ddlOptions.getExportDDLComponent() != null) {
                _ddlOptions.getExportDDLComponent().removeItemListener(saveAsImpactListener);
            }
        }
        // The target panel's save-as and compression components are used without null checks,
        // unlike the DDL and data components.
        _targetOptions.getSaveAsTypeComponent().removeItemListener(saveAsListener);
        _targetOptions.getCompressionComponent().removeItemListener(compressionListener);
        if (_dataOptions != null) {
            if (_dataOptions.getExportDataComponent() != null) {
                _dataOptions.getExportDataComponent().removeItemListener(saveAsImpactListener);
            }
            if (_dataOptions.getFormatComponent() != null) {
                JComboBox combo = (JComboBox)_dataOptions.getFormatComponent();
                combo.removeItemListener(_formatListener);
            }
        }
        _mainPanel.removeAll();    // remove components so panels can be added again
    }
    
    /**
     * Grid rows: 0 config, 1 instructions, 2 DDL, 3 data and 4 target; only the target row has
     * weight 1.0, so it takes any extra space.
     */
    private void addPanels() {
        _mainPanel.add(_configPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));
        _mainPanel.add(_instructions, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 16, 0), 0, 0));
        _mainPanel.add(_ddlPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        _mainPanel.add(_dataPanel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        if (_ddlOptions != null) {
            if (_ddlOptions.getExportDDLComponent() != null) {
                // Toggling the export-DDL checkbox recomputes the save-as settings through
                // saveAsImpactListener.
                _ddlOptions.getExportDDLComponent().addItemListener(saveAsImpactListener);
            }
        }
        // keep target save-as settings in step with the selected options
        _targetOptions.getSaveAsTypeComponent().addItemListener(saveAsListener);
        _targetOptions.getCompressionComponent().addItemListener(compressionListener);
        if (_dataOptions != null) {
            if (_dataOptions.getFormatComponent() != null) {
                JComboBox combo = (JComboBox)_dataOptions.getFormatComponent();
                combo.addItemListener(_formatListener);
            }
            if (_dataOptions.getExportDataComponent() != null) {
                // Toggling the export-data checkbox recomputes the save-as settings in the same
                // way.
                _dataOptions.getExportDataComponent().addItemListener(saveAsImpactListener);
            }
        }

        _mainPanel.add(_targetPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.HORIZONTAL, new Insets(16, 0, 0, 0), 0, 0));
        // Validate and repaint make the re-added components appear after a rebuild.
        _mainPanel.validate();
        _mainPanel.repaint();
    }

    /**
     * Loads the chosen file only when its "DbCartConfig" key is "export_tool"; otherwise it shows
     * an error and leaves the dialog unchanged. Any failure is logged and shown, and may leave
     * the panels half rebuilt.
     */
    @Override
    public void openConfigOptions() {
        // _chooser is inherited and holds the file the user picked.
        URL url = _chooser.getSelectedURL();
        try {
            // ensure file is valid config file
            _config = new DbCartUserExportConfig(DbCartUserExportConfig.importFrom(url));

            // A missing key is replaced by a resource string so that the error message has a value
            // to report.
            String type = _config.getString("DbCartConfig");
            if (type == null) {
                type = DbCartAddinArb.getString("XML_FILE_NO_KEY");
            }
            if (!type.equals("export_tool")) {
                MessageDialog.error(Ide.getMainWindow(),
                                DbCartAddinArb.format("XML_FILE_ERROR_MESSAGE", url.getFile(),
                                                "\"export_tool\"", type),
                                DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE");
                return;
            }
            // Listeners and components are cleared before the formats and the data panel change,
            // and addPanels puts them back at the end.
            removeAll();
            _config.copyToDDLFormat(_ddlFormat);
            // After the file is copied in, DDL extraction is reset from the cart's rows, so the
            // file cannot turn it on for a cart with no DDL.
            _ddlFormat.isExtractEnabled(DbCartUtil.getTableModel().isAnyDDLRows());
            if(!_isUniqueWithoutSchema) {
                // schema stays on when names are only unique with schema
                _ddlFormat.setSchema(true);
            }
            _ddlOptions.setFormat(_ddlFormat);
            boolean anySQL = DbCartUtil.getTableModel().isAnyDDLRows();
            // override config settings with the cart contents
            _ddlOptions.getExportDDLComponent().setSelected(anySQL);
            _ddlOptions.getExportDDLComponent().setEnabled(false);
            _ddlOptions.enableOptions(anySQL);
            if(!_isUniqueWithoutSchema) {
                _ddlOptions.enableSchema(false);
            }

            // Don't rely on config file, make sure version is valid or reset it if not
            String configVersion = _ddlFormat.getVersion();
            if(!configVersion.equals(DDLFormat.COMPATIBLE) && !configVersion.equals(DDLFormat.LATEST)) {
                Version highest = DbCartUtil.getHighestVersion(_eoList);
                _ddlOptions.setVersionList(highest);
                Version userSelection = new Version(configVersion);
                // if configVersion > highestVersion, reset to compatible
                if(userSelection.compareTo(highest) > 0) {
                    _ddlFormat.setVersion(DDLFormat.COMPATIBLE);
                    MessageDialog.information(Ide.getMainWindow(), DbCartAddinArb
                                    .format("VERSION_WARNING", userSelection.toCanonicalString()),
                                    DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE");
                }
            }
            // The panel is set to the checked version, whether or not it was reset.
            _ddlOptions.setVersion(_ddlFormat.getVersion());

            // The target format is read from the panel, overwritten from the file and pushed back,
            // so the panel shows the loaded settings.
            _targetFormat = _targetOptions.getFormat();
            _config.copyToTargetFormat(_targetFormat);
            _targetOptions.setFormat(_targetFormat);
            // _dataFormat is filled in place before initDataPanel builds the new data panel around
            // it.
            _config.copyToDataFormat(_dataFormat);
            initDataPanel();

            // Must follow initDataPanel, because saveAsChanged reads the new _dataOptions.
            saveAsChanged();

            addPanels();
            // Repacked because the rebuilt panels may have a different size.
            _actionDialog.pack();
            _actionDialog.repaint();
        } catch (Exception e) {
            // The first stack frame is logged as the message before the exception is shown to the
            // user.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void saveConfigOptions() {
        // getConfigURL is inherited and gives the file to write.
        URL url = getConfigURL();
        try {
            // Writes the key that openConfigOptions checks, so the saved file loads back into this
            // tool.
            _config.putString("DbCartConfig", "export_tool");
            // Formats come from the panels, not the fields, so edits not yet applied are saved
            // too.
            _config.copyFromDDLFormat(_ddlOptions.getFormat());
            _config.copyFromDataFormat(_dataOptions.getFormat());
            _config.copyFromTargetFormat(_targetOptions.getFormat());
            _config.exportTo(url);
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            ExceptionHandler.handleException(ex);
        }
    }
    
    /**
     * Returns false when names repeat even with schema, which is reported as an error with no way
     * to go on, or when names repeat only without schema and the user declines to continue. The
     * first case takes priority, so only one message is shown. Also sets _isUniqueWithSchema and
     * _isUniqueWithoutSchema for the current cart.
     */
    protected boolean handleUniqueCartRequired() {
        _isUniqueWithSchema = true;
        _isUniqueWithoutSchema = true;
        // The second argument selects a check with schema (true) or without schema (false),
        // matching the two flags.
        List<ExtractObject> listNonUniqueCart = DbCartUtil.validateUniqueObjects(_eoList,true);
        List<ExtractObject> listNonUniqueCartNoSchema = DbCartUtil.validateUniqueObjects(_eoList,false);
        boolean proceed = true;
        if (!listNonUniqueCart.isEmpty() || !listNonUniqueCartNoSchema.isEmpty()) {
            StringBuilder msgStr = new StringBuilder();
            String labelStr = "";
            if (!listNonUniqueCart.isEmpty()) {
                _isUniqueWithSchema = false;
                msgStr.append(DbCartAddinArb.format("NON_UNIQUE_CART2", DbCartAddinArb.getString("SOURCE_LABEL"))+"\n\n");
                for (ExtractObject extractObject : listNonUniqueCart) {
                    // Each entry reads as connection display name, a colon, object type, then
                    // SCHEMA.NAME, with entries separated by ", ".
                    msgStr.append(labelStr + Connections.getDisplayName(extractObject.getDBObject().getConnectionName()) +": " + extractObject.getDBObject().getObjectType() + " " +extractObject.getDBObject().getSchemaName() +"." + extractObject.getDBObject().getObjectName());
                    labelStr = ", ";
                }
                msgStr.append("\n\n");
                msgStr.append(DbCartAddinArb.format("NOT_SUPPORTED", DbCartAddinArb.getString("EXPORT_LABEL"))+"\n\n");
                MessageDialog.error(Ide.getMainWindow(), msgStr.toString(),
                                DbCartAddinArb.getString("EXPORT_LABEL"), "DBCART_UNIQUE_ERROR");
                proceed = false;
            } else if (!listNonUniqueCartNoSchema.isEmpty()) {
                _isUniqueWithoutSchema = false;
                msgStr.append(DbCartAddinArb.format("NON_UNIQUE_CART_NOSCHEMA", DbCartAddinArb.getString("SOURCE_LABEL"))+"\n\n");
                for (ExtractObject extractObject : listNonUniqueCartNoSchema) {
                    msgStr.append(labelStr + Connections.getDisplayName(extractObject.getDBObject().getConnectionName()) +": " + extractObject.getDBObject().getObjectType() + " " +extractObject.getDBObject().getSchemaName() +"." + extractObject.getDBObject().getObjectName());
                    labelStr = ", ";
                }
                msgStr.append("\n");
                msgStr.append(DbCartAddinArb.getString("CONTINUE"));
                // The user's answer becomes the result, so declining stops the dialog from
                // opening.
                proceed = MessageDialog.confirm(Ide.getMainWindow(), msgStr.toString(), DbCartAddinArb.getString("EXPORT_LABEL"),"DBCART_UNIQUE_WARNING");
            }
        }
        return proceed;
    }

    /**
     * Acts only on SELECTED, because a combo change also fires a DESELECTED event and the work
     * would otherwise run twice.
     */
    private ItemListener saveAsListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                saveAsChanged();
            }
        }
    };

    // update target save-as type, open option and encodings for the current formats
    private void saveAsChanged() {
        // The extension is "sql" when DDL extraction is on, otherwise the data format's extension.
        String ext = "sql";
        ExtractDataFormat dataFormat = _dataOptions.getFormat();
        if (_ddlOptions != null && _ddlOptions.getFormat().isExtractEnabled()) {
            ext = "sql";
        } else {
            if (dataFormat != null) {
                ext = _dataOptions.getFormat().getFileExtension();
            }
        }
        // Updates the save-as type, whether the output can be opened, and the encodings for the
        // chosen extension and data format.
        _targetOptions.saveAsTypeChanged(ext);
        _targetOptions.enableOpen(ext, dataFormat);
        _targetOptions.setEncodings(dataFormat);
    }

    /**
     * Ticking compression switches the extension to the target's compression extension; unticking
     * it restores "sql" or the data format's extension by the same rule as saveAsChanged.
     */
    private ItemListener compressionListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            String ext = "sql";
            ExtractDataFormat dataFormat = _dataOptions.getFormat();
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ext = _targetOptions.getFormat().getCompressionExt();
            } else {
                if (_ddlOptions != null && _ddlOptions.getFormat().isExtractEnabled()) {
                    ext = "sql";
                } else {
                    if (dataFormat != null) {
                        ext = dataFormat.getFileExtension();
                    }
                }
            }
            _targetOptions.saveAsTypeChanged(ext);
            _targetOptions.enableOpen(ext, dataFormat);
            _targetOptions.setEncodings(dataFormat);
        }
    };

    /**
     * Has no state check, so both ticking and unticking an export checkbox recompute the extension
     * and encodings.
     */
    private ItemListener saveAsImpactListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            String ext = "sql";
            ExtractDataFormat dataFormat = _dataOptions.getFormat();
            if (_ddlOptions != null && _ddlOptions.getFormat().isExtractEnabled()) {
                ext = "sql";
            } else {
                if (_dataOptions != null) {
                    if (dataFormat != null) {
                        ext = dataFormat.getFileExtension();
                    }
                }
            }
            _targetOptions.adjustSaveAs(ext, dataFormat);
            _targetOptions.setEncodings(dataFormat);
        }
    };

    /**
     * A new data format rebuilds the whole grid so the layout follows the selected format; only
     * the SELECTED event acts.
     */
    ItemListener _formatListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                removeAll();    // remove components so panels can be added again
                addPanels();
            }
        }
    };
}
