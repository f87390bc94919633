/*
 * A Swing panel for an install wizard that gathers database connection settings in one of three
 * forms: host and port with a SID or service name, an alias from a tnsnames.ora file, or a
 * free-text URL. The constructor and updateConnectionPanel read a property map and normalise the
 * connection type. They then build the layout and fill in the fields of the sub-panel for that
 * type. The type combo box swaps the lower sub-panel when the user picks another type. The wizard
 * reads the result back through validateValues and getProperties, and setConnValues copies a
 * Properties result into a string map. Each sub-panel is built on first use and cached in a field,
 * so switching types back and forth keeps the values already typed.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.LineHighlightPlugin;

/**
 * Holds the live widgets of all three sub-panels in fields, because the setters, validators and
 * getProperties read them directly. A field stays null until its sub-panel has been built, so each
 * of those methods only touches the fields of the currently selected type.
 */
public class ConnectionPanel extends JPanel {

    /**
     * Fallback host used by setBasicValues when the property map has no db.hostname entry at all;
     * an empty string in the map is kept as-is.
     */
    private static String DEFAULT_DB_HOST = "localhost";
    /**
     * Fallback port, applied only when db.port is absent from the map.
     */
    private static String DEFAULT_DB_PORT = "1521";
    /**
     * Fallback service name, used when neither a service name nor a SID is given.
     */
    private static String DEFAULT_DB_SERVICNAME = "orcl";
    /**
     * The only file name accepted as a TNS file; it serves as the chooser's wildcard filter, is
     * appended to configured directories, and is compared ignoring case.
     */
    private static String TNSNAMES_ORA = "tnsnames.ora";
    
    /**
     * The declaration order matters: getConnectionTypes lists display names in values() order, and
     * the selected combo index is mapped back through _ctList. So index i is always the constant
     * with ordinal i. getConnectionTypePanel finds a constant with valueOf on the upper-cased type
     * string, so each constant name must equal its lower-case type upper-cased.
     */
    private static enum CONNECTION_TYPES
    {
        BASIC("basic", RestArb.getString("CONN_TYPE_BASIC")),
        TNS("tns", RestArb.getString("CONN_TYPE_TNS")),
        CUSTOMURL("customurl", RestArb.getString("CONN_TYPE_CUSTOM"));

        private String type;
        private String nlsName;
        
        //Constructor
        private CONNECTION_TYPES(String type, String nlsName) {
            this.type = type;
            this.nlsName = nlsName;
        }
        public String getType() {
            return type;
        };
        public String getNLSName() {
            return nlsName;
        };
    };

    /**
     * Lookup from combo box index to constant, read by every method that resolves the selected
     * type.
     */
    private CONNECTION_TYPES[] _ctList = CONNECTION_TYPES.values();

    /**
     * The sub-panel currently added to this panel; it is removed and replaced whenever the type
     * changes or the panel is rebuilt.
     */
    private JPanel _connPanel;
    private JPanel _connTypePanel;
    private JPanel _basicPanel;
    private JPanel _tnsPanel;
    private JPanel _customUrlPanel;

    /**
     * Created only by customUrlEditor; setCustomUrlValues, validateCustomUrlConnType and
     * getProperties read it only when the custom URL type is selected.
     */
    private BasicEditorPane _customUrlEditor;

    /**
     * Created with the TNS sub-panel; its selected file drives the alias list and the
     * db.tnsDirectory property.
     */
    private URLFileChooser.URLFileChooserPanel _tnsNamesChooser;

    /**
     * Stays null when the product version hides the type choice, and callers then treat the type
     * as BASIC.
     */
    private JComboBox<String> _connType;
    private JTextField _hostname;
    private JTextField _port;
    private JTextField _sid;
    private JTextField _servicename;
    private JRadioButton _sidBtn;
    private JRadioButton _servicenameBtn;

    private JComboBox<String> _tnsAliasNamesCB;
    /**
     * Shared model behind the alias combo box; updateModel empties and refills it whenever a TNS
     * file is loaded.
     */
    private DefaultComboBoxModel<String> _model;

    /**
     * Builds the whole panel at once; the map must be non-null, since init reads from it straight
     * away.
     */
    public ConnectionPanel(Map<String, String> dbProps) {
        init(dbProps);
    }

    /**
     * Any missing or unknown db.connectionType becomes "basic", case-insensitively; for example
     * "TNS" becomes "tns" and "ldap" becomes "basic".
     */
    private void init(Map<String, String> dbProps) {
        String dbConnType = dbProps.get("db.connectionType");
        if (InstallUtils.nullOrEmpty(dbConnType) || (!dbConnType.equalsIgnoreCase("basic") &&
                                                     !dbConnType.equalsIgnoreCase("tns") &&
                                                     !dbConnType.equalsIgnoreCase("customurl"))) {
            dbConnType = "basic";
        }
        // Lower-casing lets the string switch below match exactly, and it gives valueOf a name
        // that upper-cases to a constant.
        dbConnType = dbConnType.toLowerCase();

        // Older or missing product versions hide the type choice, and only the basic form can be
        // shown then, so the type is forced to basic.
        boolean showConnType = showConnectionType(dbProps);
        if (!showConnType) {
            dbConnType = "basic";
        }
        // initPanel must run first, because the setters write into fields that only exist once the
        // matching sub-panel is built. Each setter is paired with the one sub-panel initPanel
        // creates for that type.
        initPanel(dbConnType, showConnType);
        switch (dbConnType) {
            case "tns":
                setTNSValues(dbProps);
                break;
            case "customurl":
                setCustomUrlValues(dbProps);
                break;
            default:
                setBasicValues(dbProps);
                break;
        }
    }
    
    /**
     * init display of Panel
     */
    private void initPanel(String dbConnTypeL, boolean showConnType) {
        this.setLayout(new GridBagLayout());
        // Fixed preferred size for the wizard page; the custom URL editor grows within it through
        // the weights set below.
        this.setPreferredSize(new Dimension(200, 275));
        int y = 0;
        
        // The type row goes in grid row 0 and the sub-panel in row 1 either way; when the row is
        // hidden, row 0 stays empty and GridBagLayout collapses it.
        if (showConnType) {
            _connTypePanel = getConnectionTypePanel(dbConnTypeL);
            this.add(_connTypePanel, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                                            GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 8),
                                                            0, 0));
            _connPanel = getConnPanel();
        } else {
            _connPanel = getBasicConnectionPanel();
        }
        // The custom URL editor gets four grid rows and full weight so it can fill the page, while
        // the field-based forms use half weight.
        if (_connType != null && _ctList[_connType.getSelectedIndex()] == CONNECTION_TYPES.CUSTOMURL) {
            this.add(_connPanel, new GridBagConstraints(0, 1, 2, 4, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                        GridBagConstraints.BOTH, new Insets(3, 8, 0, 8), 0, 0));
        } else {
            this.add(_connPanel, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.5, GridBagConstraints.FIRST_LINE_START,
                                                        GridBagConstraints.BOTH, new Insets(3, 8, 0, 8), 0, 0));
        }

    }

    /**
     * GUI code to present the dropdown with connection types
     * 
     * @param dbConnTypeL
     * @return
     */
    private JPanel getConnectionTypePanel(String dbConnTypeL) {
        
        // valueOf throws for an unknown name, so this depends on callers passing a string already
        // normalised to basic, tns or customurl.
        CONNECTION_TYPES connType = CONNECTION_TYPES.valueOf(dbConnTypeL.toUpperCase());
        
        // Combo box with all connection options
        _connType = new JComboBox<String>(getConnectionTypes());
        // Selecting by ordinal works because the combo items were built from values() in the same
        // order.
        _connType.setSelectedIndex(connType.ordinal());

        JLabel lb = new JLabel();
        ResourceUtils.resLabel(lb, _connType, RestArb.getString("CONN_TYPE"));

        int y = 0;
        JPanel p = new JPanel(new GridBagLayout());
        p.add(lb, new GridBagConstraints(0, ++y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                            new Insets(3, 0, 3, 6), 0, 0));
        p.add(_connType, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                                                GridBagConstraints.NONE, new Insets(3, 0, 3, 8), 0, 0));
        LayoutControl.GBC.addHSpring(p, 2);
        
        // Runs for every item event of the combo box, which can mean more than once per user
        // change. Because the sub-panels are cached, a repeated run re-adds the same instance.
        _connType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                try {
                    changeConnTypePanel();
                }catch (Exception ex) {
                }
            }
        });
        return p;
    }

    /**
     * ++y puts the new sub-panel in row 1, the same cell initPanel uses under the type row. The
     * constraints repeat initPanel's so the layout looks the same after a switch.
     */
    private void changeConnTypePanel() {
        int y = 0;
        this.remove(_connPanel);
        _connPanel = getConnPanel();
        if (_ctList[_connType.getSelectedIndex()] == CONNECTION_TYPES.CUSTOMURL) {
            this.add(_connPanel, new GridBagConstraints(0, ++y, 2, 4, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                                                        GridBagConstraints.BOTH, new Insets(3, 8, 0, 8), 0, 0));
        } else {
            this.add(_connPanel, new GridBagConstraints(0, ++y, 2, 1, 0.5, 0.5, GridBagConstraints.FIRST_LINE_START,
                                                        GridBagConstraints.BOTH, new Insets(3, 8, 0, 8), 0, 0));
        }

        // Revalidating asks the layout to recompute with the new child, and repaint refreshes what
        // was drawn before.
        _connPanel.revalidate();
        _connPanel.repaint();
    }

    /**
     * Maps the selected combo index to the builder for that type; each builder returns its cached
     * panel after the first call.
     */
    private JPanel getConnPanel() {
        JPanel jp = new JPanel(new GridBagLayout());
        CONNECTION_TYPES connType = _ctList[_connType.getSelectedIndex()];
        
        switch (connType) {
            case TNS:
                jp = getTNSConnectionPanel();
                break;
            case CUSTOMURL:
                jp = getCustomURLPanel();
                break;
            default:
                jp = getBasicConnectionPanel();
                break;
        }
        
        return jp;
    }

    /**
     * Built once; later calls return the same titled panel with whatever values the user entered,
     * even after switching to another type and back.
     */
    private JPanel getBasicConnectionPanel() {
        if (_basicPanel != null) {
            return _basicPanel;
        }
        
        _basicPanel = new JPanel(new GridBagLayout());

        JLabel hostLabel;
        JLabel portLabel;

        _hostname = new JTextField();
        _port = new JTextField();
        _sid = new JTextField();
        _servicename = new JTextField();
        _sidBtn = new JRadioButton();
        _servicenameBtn = new JRadioButton();

        hostLabel = new JLabel();
        portLabel = new JLabel();
        ResourceUtils.resLabel(hostLabel, _hostname, RestArb.getString("HOST"));
        ResourceUtils.resLabel(portLabel, _port, RestArb.getString("PORT"));

        ResourceUtils.resButton(_sidBtn, RestArb.getString("SID"));
        ResourceUtils.resButton(_servicenameBtn, RestArb.getString("SERVICE_NAME"));

        ButtonGroup bg = new ButtonGroup();
        bg.add(_sidBtn);
        bg.add(_servicenameBtn);

        // Service name is the default choice, and the enable state is applied explicitly here
        // because the listeners are not registered yet.
        _servicenameBtn.setSelected(true);
        enableDisableSidServiceNameFields();

        int y = 0;
        JPanel p = LayoutControl.GBC.createPanel();
        p.add(hostLabel, LayoutControl.GBC.gbc(0, y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(_hostname, LayoutControl.GBC.gbc(1, y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                               LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        p.add(portLabel, LayoutControl.GBC.gbc(0, ++y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(_port, LayoutControl.GBC.gbc(1, y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                           LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        p.add(_servicenameBtn, LayoutControl.GBC.gbc(0, ++y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(_servicename, LayoutControl.GBC.gbc(1, y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                  LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        p.add(_sidBtn, LayoutControl.GBC.gbc(0, ++y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(_sid, LayoutControl.GBC.gbc(1, y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                          LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(p, ++y);
        
        // The panel returned and cached is the titled wrapper around p, so later calls hand back
        // that wrapper.
        _basicPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("CONN_TYPE_BASIC"), p);
        
        // Both buttons share a group, so a switch fires events on both; each handler recomputes
        // both fields from the current selection, so the order of the events does not matter.
        _sidBtn.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                try {
                    enableDisableSidServiceNameFields();
                } catch (Exception ex) {

                }
            }
        });

        _servicenameBtn.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent ie) {
                try {
                    enableDisableSidServiceNameFields();
                } catch (Exception ex) {

                }
            }
        });
        return _basicPanel;
    }

    /**
     * Only the field next to the selected radio button is editable; the unselected field keeps its
     * text but is greyed out.
     */
    private void enableDisableSidServiceNameFields() {
        _sid.setEnabled(_sidBtn.isSelected());
        _servicename.setEnabled(_servicenameBtn.isSelected());
    }

    private JPanel getTNSConnectionPanel() {
        
        if (_tnsPanel != null) {
            return _tnsPanel;
        }
        // Cached like the basic panel, so the chosen file and alias survive switching types.
        _tnsPanel = new JPanel(new GridBagLayout());
        
        JLabel lb = new JLabel();
        // _tnsAliasNamesCB is still null the first time this runs, because initTnsNamesComboBox
        // creates it further down. The label is therefore attached to it again once it exists.
        ResourceUtils.resLabel(lb, _tnsAliasNamesCB, RestArb.getString("TNS_ALIAS_NAME"));
        JTextPane descriptionPane = new JTextPane();
        descriptionPane.setText(RestArb.getString("TNS_DESCRIP"));
        descriptionPane.setEditable(false);
        descriptionPane.setOpaque(false);
        descriptionPane.setRequestFocusEnabled(false);
        descriptionPane.setFocusable(false);
        _tnsNamesChooser = URLFileChooser.createURLFileChooserPanel(
                                                                    0,
                                                                    RestArb.getString("FILE_NAME"),
                                                                    RestArb.getString("WIZ_SELECT_TNS_FILE"),
                                                                    false,
                                                                    true,
                                                                    RestArb.getString("BROWSE_BTN"));
        _tnsNamesChooser.setEnabled(true);
        // Replacing the filters leaves tnsnames.ora as the only suggested file pattern, and the
        // filter follows the local file system's case sensitivity.
        _tnsNamesChooser.clearChooseableURLFilters();
        WildcardURLFilter w =
            new WildcardURLFilter(TNSNAMES_ORA, URLFileSystem.isLocalFileSystemCaseSensitive(),
                                  RestArb.getString("ORA_FILTER_NAME"));
        _tnsNamesChooser.addChooseableURLFilter(w);
        _tnsNamesChooser.setSelectionScope(JFileChooser.FILES_ONLY);
        _tnsNamesChooser.setSelectionMode(0);
        _tnsNamesChooser.setShowJarsAsDirs(false);
        _tnsNamesChooser.setCheckIfFileExists(true);
        _tnsNamesChooser.setPathContext("REST_TNS_FILE");
        // Clears the chooser before initTnsNamesComboBox may preselect a file from the configured
        // TNS directory.
        _tnsNamesChooser.setText(null);

        // Must run after the chooser exists, because initTnsNamesComboBox sets the chooser's file
        // when it finds one.
        initTnsNamesComboBox();
        lb.setLabelFor(_tnsAliasNamesCB);

        int y = 0;

        JPanel p = LayoutControl.GBC.createPanel();
        p.add(descriptionPane, LayoutControl.GBC.gbc(0, y, 3, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                                     LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        p.add(_tnsNamesChooser, LayoutControl.GBC.gbc(0, ++y, 3, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                                      LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        p.add(lb, LayoutControl.GBC.gbc(0, ++y, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(_tnsAliasNamesCB,
              LayoutControl.GBC.gbc(0, ++y, 3, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                    LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        _tnsPanel = LayoutControl.GBC.createTitledSubPanel(RestArb.getString("CONN_TYPE_TNS"), p);
        
        // Each action on the chooser re-parses the chosen file through updateTNSPanel and refills
        // the alias list.
        _tnsNamesChooser.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent ae) {
                updateTNSPanel();
            }
        });
        return _tnsPanel;
    }

    // Initialize tnsnames.ora combo box
    private void initTnsNamesComboBox() {
        List<TCPTNSEntry> tns = null;
        File selectedTnsfile = null;

        // Check if tnsnames.ora exists in the configured TNS directory
        String tnsDir = DBConfig.getInstance().getString("TNS_NAMES_DIR");
        if (!RestUtils.nullOrEmpty(tnsDir) && new File(tnsDir).isDirectory()) {
            Path fullPath = Paths.get(tnsDir).resolve(TNSNAMES_ORA);
            if (fullPath != null && verifyTnsNamesOraExist(fullPath.toFile())) {
                try {
                    tns = TNSHelper.parseTnsFile(fullPath.toFile());
                    selectedTnsfile = fullPath.toFile();
                } catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }

        // Create model for combo box and update aliases from tnsnames.ora
        _model = new DefaultComboBoxModel<String>();
        updateModel(tns);
        _tnsAliasNamesCB = new JComboBox<String>();
        _tnsAliasNamesCB.setModel(_model);

        // The only caller runs after the chooser is created, so the file found above, or null, is
        // shown in the chooser.
        if (_tnsNamesChooser != null) {
            // Select tnsnames.ora file
            _tnsNamesChooser.setSelectedFile(selectedTnsfile);
        }
    }

    /**
     * Replaces the model's contents with the entry names in file order; a null list leaves the
     * model empty, and duplicate names are added as they come.
     */
    private void updateModel(List<TCPTNSEntry> tns) {
        if (_model.getSize() > 0) {
            _model.removeAllElements();
        }
        if (tns != null) {
            for (TCPTNSEntry ent: tns) {
                _model.addElement(ent.getName());
            }
        }
    }

    /**
     * Built once and cached, so the URL text survives switching to another type and back.
     */
    private JPanel getCustomURLPanel() {
        if (_customUrlPanel != null) {
            return _customUrlPanel;
        }
        _customUrlPanel = LayoutControl.GBC.createPanel();
        JScrollPane urlEditor = customUrlEditor();
        ResourceUtils.resLabel(new JLabel(), urlEditor, RestArb.getString("CUSTOM_URL"));
        _customUrlPanel.add(urlEditor, LayoutControl.GBC.gbc(0, 0, 1, 4, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
        UIUtils.makeTitledBorder(_customUrlPanel, RestArb.getString("CONN_TYPE_CUSTOM"));
        return _customUrlPanel;
    }

    private JScrollPane customUrlEditor() {
        _customUrlEditor = EditorFactory.createIdeEditorPane();
        BasicDocument doc = new BasicDocument("foo.plsql");
        _customUrlEditor.setDocument(doc);
        _customUrlEditor.installPlugin(new LineGutterPlugin());
        _customUrlEditor.installPlugin(new LineHighlightPlugin());
        _customUrlEditor.installPlugin(new HighlightEditorPlugin());
        // With the preferred size cleared, the editor reports its own computed size, which the
        // scroll pane then adopts. The scroll bars are always shown, so a long URL line scrolls
        // sideways instead of wrapping.
        _customUrlEditor.setPreferredSize(null);
        JScrollPane sp = new JScrollPane(_customUrlEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setPreferredSize(_customUrlEditor.getPreferredSize());
        sp.setSize(sp.getPreferredSize());
        return sp;
    }

    /**
     * Yields the display names in values() order, which keeps combo index and ordinal in step.
     */
    private String[] getConnectionTypes() {
        List<String> connList = new ArrayList<String>();

        CONNECTION_TYPES[] types = CONNECTION_TYPES.values();

        for (CONNECTION_TYPES type: types) {
            connList.add(type.getNLSName());
        }

        String[] connTypes = connList.toArray(new String[connList.size()]);
        return connTypes;
    }

    /*
     * Rebuild the connection panels from the given properties
     */
    public void updateConnectionPanel(Map<String, String> dbProps) {
        String dbConnTypeL = getDbConnType(dbProps.get("db.connectionType"));

        boolean showConnType = showConnectionType(dbProps);
        this.remove(_connPanel);
        if (_connType != null) {
            this.remove(_connTypePanel);
            _connType = null;
            _connTypePanel = null;
        }

        // As in init, hidden type choice means only the basic form is shown and filled.
        if (!showConnType) {
            dbConnTypeL = "basic";
        }

        initPanel(dbConnTypeL, showConnType);
        switch (dbConnTypeL) {
            case "tns":
                setTNSValues(dbProps);
                break;
            case "customurl":
                setCustomUrlValues(dbProps);
                break;
            default:
                setBasicValues(dbProps);
                break;
        }
        if (showConnType) {
            if (_connType != null) {
                _connTypePanel.revalidate();
                _connTypePanel.repaint();
            }
        }
        _connPanel.revalidate();
        _connPanel.repaint();
    }

    /**
     * Reloads the alias list from the file now in the chooser. Here the error text only signals
     * failure, which empties the list. For example, choosing a file named tnsnames.txt fails the
     * name check and clears every alias.
     */
    private void updateTNSPanel() {
        File tnsNamesOraFile = _tnsNamesChooser.getSelectedFile();
        String error = null;
        
        if (verifyTnsNamesOraExist(tnsNamesOraFile)) {
            try {
                List<TCPTNSEntry> tns = TNSHelper.parseTnsFile(tnsNamesOraFile);
                updateModel(tns);
                _tnsAliasNamesCB.revalidate();
                _tnsAliasNamesCB.repaint();
            } catch (Exception e) {
                error = e.getLocalizedMessage();
            }
        } else {
            // set error message that it is not valid tnsnames.ora file
            error = RestArb.getString("WIZ_ERR_INVALID_FILE");
        }
        
        if (error != null) {
            updateModel(null);
            _tnsAliasNamesCB.revalidate();
            _tnsAliasNamesCB.repaint();
        }
    }
    
    /**
     * Verify if there is tnsnames.ora file or not.
     * Return true if there is a tnsnames.ora file.
     *
     * @param tnsNamesFile
     */
    private boolean verifyTnsNamesOraExist(File tnsNamesFile) {
        if (tnsNamesFile != null && tnsNamesFile.isFile()) {
            String name = tnsNamesFile.getName();
            if (name != null && name.equalsIgnoreCase(TNSNAMES_ORA)) {
               return true;
            }
        }
        return false;
    }

    /**
     * Same normalisation as init: "CustomURL" gives "customurl", and null or "ldap" gives "basic".
     */
    private String getDbConnType(String connType) {
        String dbConnType = connType;
        if (InstallUtils.nullOrEmpty(dbConnType) || (!dbConnType.equalsIgnoreCase("basic") &&
                                                     !dbConnType.equalsIgnoreCase("tns") &&
                                                     !dbConnType.equalsIgnoreCase("customurl"))) {
            dbConnType = "basic";
        }
        dbConnType = dbConnType.toLowerCase();
        return dbConnType;
    }

    // Initialize basic connection type fields.
    private void setBasicValues(Map<String, String> dbProps) {

        _hostname.setText(dbProps.get("db.hostname") != null ? dbProps.get("db.hostname") : DEFAULT_DB_HOST);
        _port.setText(dbProps.get("db.port") != null ? dbProps.get("db.port") : DEFAULT_DB_PORT);
        String servicename = dbProps.get("db.servicename");
        String sid = dbProps.get("db.sid");
        if (!InstallUtils.nullOrEmpty(servicename)) {
            _servicenameBtn.setSelected(true);
            _servicename.setText(servicename);
        } else if (!InstallUtils.nullOrEmpty(sid)) {
            _sidBtn.setSelected(true);
            _sid.setText(sid);
        } else {
            _servicenameBtn.setSelected(true);
            _servicename.setText(DEFAULT_DB_SERVICNAME);
        }
        enableDisableSidServiceNameFields();
    }

    // Initialize TNS connection type fields.
    private void setTNSValues(Map<String, String> dbProps) {
        String tnsDir = dbProps.get("db.tnsDirectory");
        String alias = dbProps.get("db.tnsAliasName");
        if (!InstallUtils.nullOrEmpty(tnsDir)) {
            String tnsNamesOraFilename = tnsDir + File.separatorChar + TNSNAMES_ORA;
            File tnsNamesOraFile = new File(tnsNamesOraFilename);
            if (tnsNamesOraFile != null && tnsNamesOraFile.isFile() && !InstallUtils.nullOrEmpty(alias)
                && verifyAliasName(tnsNamesOraFile, alias, new StringBuilder())) {
               // Select tnsnames.ora file
                _tnsNamesChooser.setSelectedFile(tnsNamesOraFile);
                // select allias
                _tnsAliasNamesCB.setSelectedItem(alias);
                // A non-editable combo box ignores a value that is not exactly in its model, so
                // the loop retries ignoring case; for example alias "orcl" then selects the entry
                // "ORCL".
                if (!alias.equals(_tnsAliasNamesCB.getSelectedItem())) {
                    for (int i = 0; i < _model.getSize(); i++) {
                        if (alias.equalsIgnoreCase(_model.getElementAt(i))) {
                            _tnsAliasNamesCB.setSelectedItem(_model.getElementAt(i));
                            break;
                        }
                    }
                }
            }
        }
    }

    // Initialize Custom URL
    private void setCustomUrlValues(Map<String, String> dbProps) {

        // A missing or empty URL leaves the editor's existing text untouched.
        String customURL = dbProps.get("db.customURL");
        if (!InstallUtils.nullOrEmpty(customURL)) {
            _customUrlEditor.setText(dbProps.get("db.customURL"));
        }
    }

    /**
     * Validate basic connection values if it is a valid entry to DB connection.
     * 
     * @throws TraversalException
     */
    private void validateBasicConnType() throws TraversalException {
        StringBuilder error = new StringBuilder();

        // Check host name
        if (_hostname.getText() == null || _hostname.getText().trim().length() == 0) {
            error.append(RestArb.getString("ERROR_HOST_MISSING"));
            _hostname.requestFocus();
        }
        // Check port
        if (_port.getText() == null || _port.getText().trim().length() == 0) {
            if (error.toString().length() > 0) {
                error.append("\n");
            } else {
                _port.requestFocus();
            }
            error.append(RestArb.getString("ERROR_PORT_MISSING"));
        }
        // Check SID or service name
        String text = _sidBtn.isSelected() ? _sid.getText() : _servicename.getText();
        if (text == null || text.trim().length() == 0) {
            if (error.toString().length() > 0) {
                error.append("\n");
            } else {
                if (_sidBtn.isSelected()) {
                    _sid.requestFocus();
                } else {
                    _servicename.requestFocus();
                }
            }
            error.append(_sidBtn.isSelected() ? RestArb.getString("ERROR_SID_MISSING") : RestArb.getString("ERROR_SERVICENAME_MISSING"));
        }

        if (error.toString().length() > 0) {
            throw new TraversalException(error.toString());
        }
    }

    /**
     * Validate TNS connection values if it is a valid entry to DB connection.
     * 
     * @throws TraversalException
     */
    private void validateTNSConnType() throws TraversalException {
        StringBuilder error = new StringBuilder();

        if (_tnsNamesChooser != null) {
            File selectedFile = _tnsNamesChooser.getSelectedFile();
            if (!verifyTnsNamesOraExist(selectedFile)) {
                error.append(RestArb.getString("WIZ_ERR_INVALID_FILE")).append("\n");
                _tnsNamesChooser.requestFocus();
            } else if (_tnsAliasNamesCB != null) {
                Object selectedObject = _tnsAliasNamesCB.getSelectedItem();
                // The cast holds because the model only ever receives entry names as Strings.
                String selectedAlias = (String)selectedObject;
                if (RestUtils.nullOrEmpty(selectedAlias)) {
                    error.append(RestArb.getString("ERROR_TNS_ALIAS_MISSING"));
                    _tnsAliasNamesCB.requestFocus();
                } else {
                    verifyAliasName(selectedFile, selectedAlias, error);
                }
            }
            if (error.toString().length() > 0) {
                throw new TraversalException(error.toString());
            }

        }

        if (error.toString().length() > 0) {
            throw new TraversalException(error.toString());
        }
    }

    /**
     * Re-parses the file and matches the alias ignoring case. The alias counts as valid only if
     * its entry yields a non-empty JDBC URL. On failure it appends a message to error, focuses the
     * alias box and returns false, and callers choose whether to use the message.
     */
    private boolean verifyAliasName(File tnsNamesOraFile, String selectedAlias, StringBuilder error) {
        List<TCPTNSEntry> tns = null;
        try {
            tns = TNSHelper.parseTnsFile(tnsNamesOraFile);
        } catch (IOException e) {
            error.append(e.getLocalizedMessage());
            _tnsAliasNamesCB.requestFocus();
            return false;
        }
        String tcpAlias = null;
        for (TCPTNSEntry ent: tns) {
            if (selectedAlias.equalsIgnoreCase(ent.getName())) {
                tcpAlias = ent.getJDBCUrl();
                break;
            }
        }
        if (InstallUtils.nullOrEmpty(tcpAlias)) {
            error.append(RestArb.getString("ERROR_TNS_ALIAS_MISSING"));
            _tnsAliasNamesCB.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validate Custom URL values if it is a valid entry to DB connection.
     * 
     * @throws TraversalException
     */
    private void validateCustomUrlConnType() throws TraversalException {
        String message = null;
        String customURL = null;
        try {
            customURL = _customUrlEditor.getText();
        } catch (Exception e) {
            _customUrlEditor.requestFocus();
            throw new TraversalException(e.getLocalizedMessage());
        }
        if (InstallUtils.nullOrEmpty(customURL)) {
            message = RestArb.getString("ERROR_CUSTOM_URL_MISSING");
            _customUrlEditor.requestFocus();
            throw new TraversalException(message);
        }
    }

    /**
     * Show connection type choice unless the product version is missing
     * or one of the older releases listed below.
     * 
     * @param dbProps
     */
    private boolean showConnectionType(Map<String, String> dbProps) {
        // show connection type: basic, tns, customURL
        String dbVersion = dbProps.get("product.version");
        if (InstallUtils.nullOrEmpty(dbVersion) || dbVersion.startsWith("3.0.") || 
            dbVersion.startsWith("17.") || dbVersion.startsWith("18.") ||
            dbVersion.startsWith("19.1.") || dbVersion.startsWith("19.2.")) {
            return false;
        }
        return true;
    }

    /**
     * Get all properties from connection type panel
     * 
     * @return Properties
     * @throws TraversalException
     */
    public Properties getProperties() throws TraversalException {
        Properties prop = new Properties();
        // connection panels
        CONNECTION_TYPES connType = (_connType != null ? _ctList[_connType.getSelectedIndex()] : CONNECTION_TYPES.BASIC);
        switch (connType) {
            case TNS:
                prop.put("db.connectionType", "tns");
                prop.put("db.tnsAliasName", (String)_tnsAliasNamesCB.getSelectedItem());
                // The stored directory is the parent of the chosen file, so /opt/tns/tnsnames.ora
                // gives /opt/tns.
                File tnsDirectory = _tnsNamesChooser.getSelectedFile();
                String tnsDir = null;
                if (tnsDirectory != null) {
                    tnsDir = tnsDirectory.getParentFile().getAbsolutePath();
                }
                if (tnsDir == null) {
                    // empty string when no file is selected
                    tnsDir = "";
                }
                prop.put("db.tnsDirectory", tnsDir);
                break;
            case CUSTOMURL:
                prop.put("db.connectionType", "customurl");
                prop.put("db.customURL", _customUrlEditor.getText());
                break;
            case BASIC:
                prop.put("db.connectionType", "basic");
                prop.put("db.hostname", _hostname.getText());
                prop.put("db.port", _port.getText());
                // Only the key that matches the selected radio button is written, so the output
                // never has both db.servicename and db.sid.
                if (_servicenameBtn.isSelected()) {
                    prop.put("db.servicename", _servicename.getText());
                } else {
                    prop.put("db.sid", _sid.getText());
                }
                break;
            default:
                throw new TraversalException(RestArb.getString("ERROR_UNKNOWN_CONN_TYPE"));
        }
        return prop;
    }
    
    /**
     * Validate values for different connection types
     * @throws TraversalException 
     */
    public void validateValues() throws TraversalException {
        // connection panels
        CONNECTION_TYPES connType = (_connType != null ? _ctList[_connType.getSelectedIndex()] : CONNECTION_TYPES.BASIC);
        switch (connType) {
            case TNS:
                validateTNSConnType();
                break;
            case CUSTOMURL:
                validateCustomUrlConnType();
                break;
            case BASIC:
                validateBasicConnType();
                break;
            default:
                throw new TraversalException(RestArb.getString("ERROR_UNKNOWN_CONN_TYPE"));
        }
    }

    /**
     * Set properties for database connection information.
     * 
     * @param map
     * @param dbProps
     */
    public void setConnValues(Map<String, String> map, Properties dbProps) { 
    	String dbConnTypeL = dbProps.getProperty("db.connectionType");
        if (dbConnTypeL == null) {
        	dbConnTypeL = "basic"; 
        }
        map.put("db.connectionType", dbProps.getProperty("db.connectionType"));
        switch (dbConnTypeL) {
            case "tns":
                map.put("db.tnsAliasName", dbProps.getProperty("db.tnsAliasName"));
                map.put("db.tnsDirectory", dbProps.getProperty("db.tnsDirectory"));
                break;
            case "customurl":
                map.put("db.customURL", dbProps.getProperty("db.customURL"));
                break;
            case "basic":
                map.put("db.hostname", dbProps.getProperty("db.hostname"));
                map.put("db.port", dbProps.getProperty("db.port"));
                // Keeps at most one of service name and SID in the map, preferring a non-empty
                // service name and removing the other key.
                if (!InstallUtils.nullOrEmpty(dbProps.getProperty("db.servicename"))) {
                    map.put("db.servicename", dbProps.getProperty("db.servicename"));
                    map.remove("db.sid");
                } else {
                    map.put("db.sid", dbProps.getProperty("db.sid"));
                    map.remove("db.servicename");
                }
                break;
        }
    }
}
