/*
 * Handles drops onto the cart: a drop carrying a file list or an IDE context selection turns into
 * cart rows. Dropped files, and text nodes from a selection, go through handleFileDropped, which
 * first calls showFileDropped to pick an import configuration and then starts a DataWizard using
 * the results. showFileDropped leaves those results in the _dataUrl, _stateUrl, _stateType and
 * _isAdd fields, so it must run before the fields are read. Database object and PL/SQL nodes
 * become table rows tagged with their connection name, and a package also brings its body when one
 * exists.
 */
package oracle.dbtools.dbcart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.DataWizard;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.datatransfer.TransferableContext;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;

public class DbCartDropListener implements DropTargetListener {
    JEWTDialog _dialog;
    /**
     * Cleared at the start of each showFileDropped call and set only when the dialog is closed
     * with OK; showFileDropped returns this flag.
     */
    private boolean _isAdd = false;
    /**
     * Holds the dropped data file; stays null when the dropped file is itself an .sdimp
     * configuration.
     */
    private URL _dataUrl;
    /**
     * Holds the configuration URL for the last drop. It is null when a new configuration is to be
     * created, when the dialog is cancelled, or when the chooser fails.
     */
    private URL _stateUrl;
    /**
     * Set to 1 for a dropped .sdimp file, an existing configuration or a new one, and to 3 when
     * neither radio button is selected; passed to the wizard as DATA_WIZARD_CONFIG_TYPE.
     */
    private int _stateType;
    /**
     * No feedback is given while dragging; every decision is made in drop.
     */
    public void dragEnter(DropTargetDragEvent event) {}
    public void dragOver(DropTargetDragEvent event) {}
    public void dropActionChanged(DropTargetDragEvent event) {}
    public void dragExit(DropTargetEvent event) {}

    /**
     * Walks every flavor the transferable offers and does not stop after a match, so a
     * transferable offering both handled flavors is processed twice. Any exception is caught at
     * the end of this method.
     */
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent event) {
        boolean accepted = false;
        try {
            Transferable transferable = event.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            for (DataFlavor dataFlavor : flavors) {
                if (dataFlavor.isFlavorJavaFileListType()) {
                    // The drop is accepted before the file list is read. The flag lets the catch
                    // block finish an accepted drop as failed instead of rejecting it.
                    event.acceptDrop(event.getDropAction());
                    accepted = true;
                    List<File> files =
                        (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
                    // A null list counts as an empty drop and still completes as successful.
                    if (files != null) {
                        for (File file : files) {
                            // Every file is passed on. Directories, remote URLs and non-cart file
                            // types are filtered out in handleFileDropped.
                            handleFileDropped(file.toURI().toURL());
                        }
                    }
                    // Reached only after each file's dialog and wizard have closed, because both
                    // are modal.
                    event.dropComplete(true);
               }
                 else if (dataFlavor.equals(TransferableContext.contextFlavor) &&
                          (transferable.getTransferData(dataFlavor) instanceof
                           TransferableContext)) {
                        // This branch never calls acceptDrop, so an exception here ends in
                        // rejectDrop. Only ObjectNode, PlSqlNode and TextNode elements are acted
                        // on; any other selected element is ignored.
                        TransferableContext transferableContext =
                            (TransferableContext)transferable.getTransferData(dataFlavor);
                        Context context = transferableContext.getContext();
                        Element[] selection = context.getSelection();
                        for (Element element : selection) {
                            String connectionName = "";
                            if (element instanceof ObjectNode || element instanceof PlSqlNode) {
                                // The cast needs both node kinds to be DatabaseNode subclasses; a
                                // ClassCastException would land in the catch block.
                                DatabaseNode node = (DatabaseNode)element;
                                if (element instanceof ObjectNode) {
                                    connectionName =
                                            ((ObjectNode)element).getConnectionName();
                                }
                                else if (element instanceof PlSqlNode) {
                                    connectionName =
                                            ((PlSqlNode)element).getConnectionName();
                                }
                                // With these flags, APEX applications count as supported types and
                                // APEX pages do not.
                                DDLTypes ddlTypes = new DDLTypes();
                                ddlTypes.setApex(true);
                                ddlTypes.setApexPage(false);
                                ddlTypes.setShowApex(true);
                                ddlTypes.setShowApexPage(false);
                                DBObject object = new DBObject(element);
                                String objType = object.getObjectType();
                                if (ddlTypes.isSupportedType(objType))
                                {
                                    // The row is built from the navigator node itself, while the
                                    // type check above used a DBObject made from the element.
                                    DbCartUtil.getTableModel().addRow(new DBObject(node), connectionName);
                                }
                                else
                                {
                                    // Unsupported objects are only logged and not added, yet the
                                    // package check below still runs for them.
                                    Logger.getLogger(getClass().getName()).log(Level.WARNING, DbCartAddinArb.format("DROP_TYPE_ERROR", objType, object.getObjectName()));
                                }
                                // a dropped package also brings its body along when one exists
                                if (objType.equals("PACKAGE"))
                                {
                                    // The check runs whether or not PACKAGE passed the type check.
                                    // It asks for "PACKAGE BODY" with the same schema and name on
                                    // the connection the package came from.
                                    Connection conn = Connections.getInstance().getConnection(connectionName);
                                    if (ExtractReconciler.isExistsObject(conn, object .getSchemaName(), object.getObjectName(),objType + " BODY"))
                                    {
                                        // Builds a navigator URL for the body from the connection
                                        // and schema with the type written as PACKAGE+BODY, then
                                        // adds the object name.
                                        URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connectionName, null, object.getSchemaName(), "PACKAGE+BODY"), object.getObjectName());
                                        DbCartUtil.getTableModel().addRow(
                                                new DBObject(url), connectionName);
                                    }
                                }
                            }
                            else if (element instanceof TextNode) {
                                // A text node is handled like a dropped file, using its URL.
                                TextNode textNode = (TextNode)element;
                                URL url = textNode.getURL();
                                handleFileDropped(url);
                            }
                        }
                    }
                // Runs once for every offered flavor, whether or not that flavor was handled.
                DbCartController.getInstance().toggleToolbar();
            }
        } catch (Exception e) {
            // Any failure while reading or handling the drop is logged; an accepted drop is
            // completed as failed, otherwise the drop is rejected.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
            if (accepted) {
                event.dropComplete(false);
            } else {
                event.rejectDrop();
            }
        }
    }
    
    /**
     * Acts only on a local URL that is not a directory and has a cart file type. Anything else is
     * ignored silently.
     */
    private void handleFileDropped(URL url) {
        if (!URLFileSystem.isDirectory(url)) {
            if (URLFileSystem.isLocal(url)) {
                if (DbCartUtil.isCartFileType(url)) {
                    if (showFileDropped(url)) {
                        // The new row is taken to be the last one right after the add. That index
                        // is what a cancelled wizard removes.
                        ExtractObject obj = 
                            DbCartUtil.getTableModel().addDataFileRow(url);
                        int row =
                            DbCartUtil.getTableModel().getRowCount() - 1;
                        // May be null when the user chose to create a new configuration.
                        obj.setConfigUrl(_stateUrl);
                        DataWizard wizard = new DataWizard();
                        Context context = new Context();
                        // These properties hand the wizard the choices showFileDropped stored, and
                        // mark the run as a cart drop that owns obj.
                        context.setProperty("DATA_WIZARD_CONFIG_URL", _stateUrl);
                        context.setProperty("DATA_WIZARD_FILE_URL", _dataUrl);
                        context.setProperty("DATA_WIZARD_CONFIG_TYPE", _stateType);
                        context.setProperty("DATA_WIZARD_IS_CART", true);
                        context.setProperty("DATA_WIZARD_IS_DROP", true);
                        context.setProperty("DATA_WIZARD_EXTRACT_OBJECT", obj);
                        wizard.setContext(context);
                        // The wizard is modal. A false result removes the row just added, so a
                        // cancelled import leaves no row in the cart.
                        boolean ok = wizard.runDialog();
                        if (!ok) {
                            DbCartUtil.getTableModel().removeRow(row);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns true when a configuration choice was made. A dropped .sdimp file is itself the
     * configuration and returns at once without a dialog.
     */
    private boolean showFileDropped(URL dataUrl) {
        // Resets the shared fields, so an earlier drop's values can't leak into this one.
        _isAdd = false;
        _dataUrl = null;
        _stateUrl = null;
        String file = URLFileSystem.getPlatformPathName(dataUrl);
        // The extension is the text after the last dot, and the comparison is case-sensitive, so
        // ".SDIMP" goes on to the dialog path.
        int index = file.lastIndexOf(".");
        if (file.substring(index + 1).equals("sdimp"))
        {
            _stateType = 1;
            _stateUrl = dataUrl;
            return true;
        }
        _dataUrl = dataUrl;
        // Derives the configuration file expected next to the data file. For example,
        // /data/orders.csv gives /data/orders_csv.sdimp.
        String configFile =
            file.substring(0, index) + "_" + file.substring(index + 1,
                                                            file.length()) +
            ".sdimp";
        File config = new File(configFile);
        boolean configExists = config.exists();
        // The chooser's starting folder is the data file's folder. If that folder doesn't exist,
        // the user's home folder is used instead.
        String initConfigurationChooserLocation = config.getParent();
        JPanel pane = LayoutControl.GBC.createPanel();
        JTextPane instructionPane = new JTextPane();
        instructionPane.setEditable(false);
        instructionPane.setOpaque(false);
        instructionPane.setRequestFocusEnabled(false);
        instructionPane.setFocusable(false);
        instructionPane.setText(DbCartAddinArb.format("STATE_INSTRUCTIONS", dataUrl.toExternalForm()));

        JRadioButton selectExisting = new JRadioButton();
        JRadioButton createNew = new JRadioButton();
        JRadioButton auto = new JRadioButton();
        // Disabled, so the user cannot pick this option.
        auto.setEnabled(false);
        JLabel optLabel =
            new JLabel(DbCartAddinArb.getString("STATE_OPTION"));
        ResourceUtils.resButton(selectExisting,
                                DbCartAddinArb.getString("STATE_SELECTED"));
        ResourceUtils.resButton(createNew,
                                DbCartAddinArb.getString("STATE_NEW"));
        ResourceUtils.resButton(auto,DbCartAddinArb.getString("AUTO_CONFIG"));
        auto.setToolTipText(DbCartAddinArb.getString("AUTO_CONFIG_TIP"));
        ButtonGroup group = new ButtonGroup();
        group.add(auto);
        group.add(selectExisting);
        group.add(createNew);
        group.add(auto);
        // A URL chooser that offers only .sdimp configuration files.
        final URLFileChooser.URLFileChooserPanel configChooser =
            URLFileChooser.createURLFileChooserPanel(0, "", false, false);
        configChooser.setPathContext(getClass().getName() +
                                     "_configChooser");
        configChooser.clearChooseableURLFilters();
        configChooser.setFileFilter(new FileNameExtensionFilter(DataImportArb.getString("CONFIG_FILE_TYPE"),
                                    "sdimp"));

        if (!new File(initConfigurationChooserLocation).exists()) {
            initConfigurationChooserLocation =
                    System.getProperty("user.home");
            new File(initConfigurationChooserLocation);
        }
        configChooser.setText(initConfigurationChooserLocation);
        // Enables the chooser only while "select existing" is selected. It is registered before
        // the initial setSelected calls below, so the starting selection already sets the
        // chooser's enabled state.
        ItemListener enableStuff = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (selectExisting.isSelected())
                    configChooser.setEnabled(true);
                else
                    configChooser.setEnabled(false);
            }
        };
        selectExisting.addItemListener(enableStuff);
        createNew.addItemListener(enableStuff);
        auto.addItemListener(enableStuff);

        pane.add(optLabel,
                        LayoutControl.GBC.gbc(0, 0, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                              LayoutControl.GBC.Fill.X,
                                              LayoutControl.GBC.Spring.X));
        // Preselects the existing configuration when the derived file exists. If its URL can't be
        // set, the dialog falls back to creating a new one.
        if (configExists) {
            try {
                configChooser.setSelectedURL(config.toURI().toURL());
                selectExisting.setSelected(true);
            } catch (Exception e2) {
                createNew.setSelected(true);
            }
        } else {
            createNew.setSelected(true);
        }
        // Grid rows: the option label spans both columns in row 0, row 1 holds "select existing"
        // and the chooser, and row 2 holds "create new".
        pane.add(selectExisting,
                        LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        JPanel childPane = new JPanel(new GridBagLayout());
        childPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        childPane.add(configChooser,
                        LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.X,
                                              LayoutControl.GBC.Spring.X));

        pane.add(childPane,
                        LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                              LayoutControl.GBC.Fill.X,
                                              LayoutControl.GBC.Spring.X));

        pane.add(createNew,
                        LayoutControl.GBC.gbc(0, 2, 2, 1,
                                              LayoutControl.GBC.Inset.LINE_START_COMP));
        JPanel indentPane = LayoutControl.GBC.createSubPanel(pane);
        indentPane.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        JPanel base = LayoutControl.GBC.createPanel();
        base.add(instructionPane,
                        LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                              LayoutControl.GBC.Fill.X,
                                              LayoutControl.GBC.Spring.X));
        base.add(indentPane,
                        LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.SUB_PANEL,
                                              LayoutControl.GBC.Fill.X,
                                              LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(base, 2);

        JPanel main = new JPanel(new BorderLayout());
        main.add(base, BorderLayout.CENTER);
        HelpSystem.getHelpSystem().registerTopic(main,"f1_choose_config_html");
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(main, null, DbCartAddinArb.getString("CHOOSE_STATE_FILE"),
                                                                        7);
        // Sizes the dialog at the content's preferred size plus 300 by 200 pixels; for example,
        // 400x150 becomes 700x350.
        Dimension dim = base.getPreferredSize();
        int height = (int)dim.getHeight() + 200;
        int width = (int)dim.getWidth() + 300;
        dialog.setSize(width, height);
        dialog.setPreferredSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        // Blocks until the dialog closes. On cancel the method returns false with _stateUrl null
        // and _dataUrl already set.
        dialog.runDialog();
        if (dialog.isOked()) {
            _isAdd = true;
            if (selectExisting.isSelected()) {
                _stateType = 1;
                try {
                    // If the chooser cannot produce a URL, the error is logged and _stateUrl keeps
                    // the null set from the earlier reset.
                    _stateUrl = configChooser.getSelectedURL();
                } catch (Exception e2) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e2.getMessage(), e2);
                }
            } else if (createNew.isSelected()) {
                _stateType = 1;
                _stateUrl = null;
            }
            else {
                // Reached only when neither "select existing" nor "create new" is selected.
                _stateType = 3;
            }
        }
        // The dialog is disposed whatever the outcome; only the fields carry the result out.
        dialog.dispose();
        return _isAdd;
    }
}
