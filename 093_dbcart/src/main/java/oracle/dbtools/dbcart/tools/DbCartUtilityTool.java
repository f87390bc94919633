/*
 * Abstract base for cart tools that work on the cart's contents and on saved configuration files.
 * It gives subclasses cloned copies of the cart's included rows, checks script file paths, and
 * builds an open/save button bar. Each button opens a modal sub-dialog held in _subActionDialog.
 * Apply in the open dialog stores the chosen file and calls openConfigOptions. Apply in the save
 * dialog builds and validates a TargetFormat, then calls saveConfigOptions, and getConfigURL reads
 * the URL back from that format.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.dbcart.DBCartReorderableTableModel;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public abstract class DbCartUtilityTool extends DbCartTool implements IDbCartTool, Controller {
    protected static final String SAVE_CONFIG = "save_config"; //$NON-NLS-1$

    private TargetOptionsPanel _targetOptions;
    private TargetFormat _targetFormat;
    private JEWTDialog _actionDialog;
    private JEWTDialog _subActionDialog;
    /**
     * Accepts files ending in sdcartaction or xml in both choosers that use it; the description
     * text comes from the resource bundle.
     */
    private final FileNameExtensionFilter _filter = new FileNameExtensionFilter(
        DbCartAddinArb.getString("SAVED_ACTION"), "sdcartaction", "xml");

    /**
     * Replaced each time openConfig runs; the open dialog's Apply handler reads the selection from
     * it.
     */
    protected URLFileChooser.URLFileChooserPanel _chooser;
    /**
     * Last file picked in the open dialog; it is set only when Apply is pressed, even if the pick
     * then fails the check.
     */
    private File _file;

    public DbCartUtilityTool(final String name, final int group) {
        super(name, group);
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.dbcart.tools.IDbCartTool#toolWillEnable()
     */
    @Override
    public void toolWillEnable() {
        enableIfCurrentCart(true);
    }

    /**
     * Defaults to the current cart with all true and withScripts false, so the clones are not
     * converted and data-file rows are dropped.
     */
    protected ArrayList<ExtractObject> getClonedExtractObjects() {
        return getClonedExtractObjects(DbCartUtil.getTableModel(), true, false);
    }

    protected ArrayList<ExtractObject> getClonedExtractObjects(boolean all, boolean withScripts) {
        return getClonedExtractObjects(DbCartUtil.getTableModel(), all, withScripts);
    }

    /**
     * The URL overloads never include data-file rows; this one also passes all as false, so every
     * clone is converted.
     */
    protected ArrayList<ExtractObject> getClonedExtractObjects(String url) {
        return getClonedExtractObjects(url, false);
    }

    protected ArrayList<ExtractObject> getClonedExtractObjects(String url, boolean all) {
        return getClonedExtractObjects(DbCartUtil.getTableModel(url), all, false);
    }

    /**
     * A null model gives an empty list rather than null, so callers can always iterate the result.
     */
    private ArrayList<ExtractObject> getClonedExtractObjects(DBCartReorderableTableModel model, boolean all, boolean withScripts) {
        if (model == null)
            return new ArrayList<>();
        
        ArrayList<ExtractObject> rows = model.getIncludedRows();

        // Rows whose isTypeDataFile is true are removed through the iterator unless withScripts is
        // set.
        if (!withScripts) {
            for (Iterator<ExtractObject> it = rows.iterator(); it.hasNext();) {
                if (it.next().isTypeDataFile()) {
                    it.remove();
                }
            }
        }
        
        ArrayList<ExtractObject> cloned = new ArrayList<>();
        for (ExtractObject eo : rows) {
            ExtractObject eoClone = eo.clone();
            // With all false, each clone has convertToDest applied; with all true, the clones are
            // left as they are.
            if (!all) {
                eoClone.convertToDest();
            }
            // Detach the clone from the original list model.
            eoClone.setListModel(null);
            cloned.add(eoClone);
        }
        
        return cloned;
    }

    /**
     * Fails on null, on an empty name, or on a path that is not an existing regular file (a
     * directory fails). It shows an error built from type, which fills both format slots, and then
     * returns false.
     */
    protected boolean validateFile(final String name, final String type) {
        if (name == null || name.length() <= 0 || !(new File(name).isFile())) {
            final String fmt = DbCartAddinArb.format("DEPLOY_SCRIPT_FILE_ERROR", type, type);
            MessageDialog.error(Ide.getMainWindow(), fmt, DbCartAddinArb.getString("DEPLOY_LABEL"), null);
            return false;
        }

        return true;
    }

    /**
     * Right-aligned flow with 6-pixel gaps, open button first and save button second; each button
     * only starts its own dialog.
     */
    protected JPanel getConfigPanel() {
        JButton open = new JButton();
        open.setIcon(OracleIcons.getIcon("open.png"));    //$NON-NLS-1$
        open.setToolTipText(DbCartAddinArb.getString("OPEN_CONFIG_TIP"));
        open.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openConfig();
            }
        });

        JButton save = new JButton();
        save.setIcon(OracleIcons.getIcon("filesave.png"));    //$NON-NLS-1$
        save.setToolTipText(DbCartAddinArb.getString("SAVE_CONFIG_TIP"));
        save.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveConfig();
            }
        });
        
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
        panel.add(open);
        panel.add(save);        
        return panel;
    }

    protected void openConfig() {
        final String title = DbCartAddinArb.getString("OPEN_CONFIG_DIALOG_TITLE");
        JPanel panel = new JPanel(new GridBagLayout());
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_opencartconfig_html");
        
        // This format is used only to get the default directory for the chooser.
        TargetFormat fmt = new TargetFormat(1, 3);
        fmt.setSaveAsType(TargetFormat.SINGLE_FILE);
        _chooser = URLFileChooser.createURLFileChooserPanel(JFileChooser.OPEN_DIALOG,
                                                            DbCartAddinArb.getString("OPEN_CART_FILE"));
        _chooser.setCurrentDirectory(new File(fmt.getDefaultDirectory()));
        _chooser.setFileFilter(_filter);
        panel.add(_chooser, LayoutControl.GBC.gbc(0, 0, 0, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
                                                  LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        panel.setBackground(UIManager.getColor("EWTDialog.background"));
        _subActionDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null,  title, 14);

        // Any command other than apply, such as cancel, closes the dialog. Apply with no file, or
        // with a path that is not a regular file, shows an error and keeps the dialog open for
        // another pick. A valid pick runs openConfigOptions while the dialog is still showing, and
        // only then disposes it.
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean error = false;
                if (e.getActionCommand().equalsIgnoreCase("apply")) {
                    _file = _chooser.getSelectedFile();
                    if (_file == null || !_file.isFile()) {
                        MessageDialog.error(Ide.getMainWindow(), DbCartAddinArb.getString("OPEN_CART_INSTRUCTIONS"),
                                            DbCartAddinArb.getString("CART_OPEN_ERROR_LABEL"), "DBCART_FILE_ERROR");
                        error = true;
                    } else {
                        openConfigOptions();
                    }
                }

                if (!error) {
                    _subActionDialog.setVisible(false);
                    _subActionDialog.dispose();
                }
            }
        };
        _subActionDialog.addActionListener(al);

        // The dialog gets 200 pixels more width and 100 more height than the panel needs. For
        // example, a 300x50 panel gives a 500x150 minimum size.
        Dimension dim = panel.getPreferredSize();
        int height = (int) dim.getHeight() + 100;
        int width = (int) dim.getWidth() + 200;
        _subActionDialog.setMinimumSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), _subActionDialog);
        _subActionDialog.setVisible(true);        
    }
    
    protected void saveConfig() {
        final String title = DbCartAddinArb.getString("SAVE_CONFIG_DIALOG_TITLE");
        JLabel lbl = new JLabel(DbCartAddinArb.getString("SAVE_CONFIG_INSTRUCTIONS"));
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        HelpSystem.getHelpSystem().registerTopic(panel, "f1_savecartconfig_html");

        // Only the encoding choice is shown. Compression and save-as type are hidden and fixed to
        // uncompressed single file, so the user picks just a path and an encoding.
        _targetFormat = new TargetFormat(1, 3);        
        _targetFormat.setShowEncoding(true);
        _targetFormat.setShowCompression(false);
        _targetFormat.setShowSaveAsType(false);
        _targetFormat.isCompressed(false);        
        _targetFormat.setSaveAsType(TargetFormat.SINGLE_FILE);

        // The default name is the directory with one trailing separator, then the lowercased
        // _type, then the SAVE_CONFIG_NAME text, then ".xml". For example, a directory "/home/u"
        // with separator "/" becomes "/home/u/" before the name is added.
        String sp = File.separator;
        String dir = _targetFormat.getDefaultDirectory();
        if (!dir.endsWith(sp)) {
            dir += sp;
        }
        final String fn = dir + _type.toLowerCase() + DbCartAddinArb.getString("SAVE_CONFIG_NAME") + ".xml";
        _targetFormat.setSaveAs(fn);
        
        // The options panel edits a format seeded from _targetFormat; Apply reads the edited
        // format back with getFormat.
        _targetOptions = new TargetOptionsPanel(panel, _targetFormat);
        panel.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                                              GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(_targetOptions.getPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                              GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                              new Insets(16, 0, 0, 0), 0, 0));        

        panel.setBackground(UIManager.getColor("EWTDialog.background"));
        _subActionDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null,  title, 14);

        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Non-apply commands leave invalid at 0, so the dialog just closes. On apply, a
                // result of 0 runs saveConfigOptions and closes the dialog. A result of 1 shows
                // the validation message and keeps it open. Any other non-zero result keeps it
                // open with no message here.
                int invalid = 0;
                if (e.getActionCommand().equalsIgnoreCase("apply")) {
                    _targetFormat = _targetOptions.getFormat();
                    invalid = _targetFormat.validateSaveAs(Ide.getMainWindow());
                    if (invalid == 0) {
                        saveConfigOptions();
                    }
                }

                if (invalid == 0) {
                    _subActionDialog.setVisible(false);
                    _subActionDialog.dispose();
                } else if (invalid == 1) {
                    MessageDialog.error(Ide.getMainWindow(), _targetFormat.getValidationMessage(),
                                        DbCartAddinArb.getString("EXPORT_LABEL"), "DBCART_FILE_ERROR");
                }
            }
        };
        _subActionDialog.addActionListener(al);

        // Unlike openConfig, this sets the actual and preferred size rather than a minimum, using
        // the same 200 by 100 padding.
        Dimension dim = panel.getPreferredSize();
        int height = (int) dim.getHeight() + 100;
        int width = (int) dim.getWidth() + 200;
        _subActionDialog.setSize(width, height);
        _subActionDialog.setPreferredSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), _subActionDialog);
        _subActionDialog.setVisible(true);        
    }

    /**
     * _targetFormat is set only in saveConfig, so this URL reflects the last save dialog, which is
     * the one read back at Apply. Call it after saveConfig, for example from saveConfigOptions.
     */
    protected URL getConfigURL() {
        return _targetFormat.getSaveAsURL();
    }
}
