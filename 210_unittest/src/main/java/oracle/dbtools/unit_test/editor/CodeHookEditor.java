package oracle.dbtools.unit_test.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueriesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtLibraryFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupsFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownsFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationsFolder;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtLibraryRef;
import oracle.dbtools.unit_test.utils.UiUtils;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Dialog for editing a code hook.
 * It shows the code hook's own editing component and lets the user
 * subscribe the hook to a library item or publish it as a new one.
 */
public class CodeHookEditor {
    ///////////////////////////////////////////////////////////////////////////
    // Data Members
    ///////////////////////////////////////////////////////////////////////////

    // ----- The code hook bean being edited:

    private ICodeHook _codeHook;

    // ----- Additional information to assist the editor:

    private CodeHookLookup _lookup;

    // ----- This page's components:

    private JComboBox _subscribeNameCombo = new JComboBox();
    private JButton _copyButton = new JButton();
    private JCheckBox _subscribeCheck = new JCheckBox();
    private JButton _resetButton = new JButton();
    private JTextField _publishField = new JTextField("", 24);
    private JButton _publishButton = new JButton();

    /**
     * Keyed by library name, so the combo lists names in sorted order; stateChanged() uses the
     * keys to tell an existing library name from a new or blank one.
     */
    private TreeMap<String, NameComboEntry> _subscribeMap =
            new TreeMap<String, NameComboEntry>();
    /**
     * Snapshot of the check state and selection when the dialog opened; the reset button restores
     * both and is enabled only while either differs.
     */
    private boolean _initialSubscribeChecked;
    private NameComboEntry _initialSubscribeEntry;

    /**
     * Shared placeholder entry whose label is the empty string. It is always the first combo item,
     * and an unsubscribed state refers to this object instead of null, so identity comparisons
     * against the initial entry work.
     */
    private NameComboEntry _nullEntry = new NameComboEntry();

    /**
     * Combo item wrapping a library reference; a null reference stands for "not subscribed" and
     * renders as an empty label.
     */
    private static class NameComboEntry {
        private UtLibraryRef _libRef;

        NameComboEntry() {
            _libRef = null;
        }

        NameComboEntry(UtLibraryRef libRef) {
            _libRef = libRef;
        }

        String getLibId() {
            return (_libRef != null) ? _libRef.getLibId() : null;
        }

        UtLibraryRef getLibRef() {
            return _libRef;
        }

        @Override
        public String toString() {
            return (_libRef != null) ? _libRef.getName() : "";
        }
    } // private static class NameComboEntry


    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public CodeHookEditor(ICodeHook codeHook, CodeHookLookup lookup) {
        _codeHook = codeHook;
        _lookup = lookup;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public Instance Methods
    ///////////////////////////////////////////////////////////////////////////

    public boolean runDialog() {
        JPanel mainPanel = new JPanel(new GridBagLayout());

        // ----- Library reference -----
        JPanel libraryPanel = new JPanel();
        libraryPanel.setBorder(BorderFactory.createTitledBorder
                               (UiArb.getString("LIBRARY_PANEL_LABEL")));

        _subscribeNameCombo.setPreferredSize(new Dimension(200, 20));
        UiUtils.nameForQA(_subscribeNameCombo, "SubscribeName");

        NameComboEntry subscribeNameEntry = loadLibraryRefs();
        // _initialSubscribeEntry must never be null, because stateChanged() calls equals() on the
        // current entry with it and maps a null selection to _nullEntry.
        if (subscribeNameEntry == null) {
            // no subscription; initially checked is false; initial entry is
            // initialized to <null> -- note it is NOT null
            _initialSubscribeEntry = _nullEntry;
            _initialSubscribeChecked = false;
        } else {
            // subscribed to a name; initially checked is true; initial entry
            // is initialized to the name that is subscribed to
            _initialSubscribeEntry = subscribeNameEntry;
            _initialSubscribeChecked = true;
        }

        // Both action and focus loss refresh enablement, so state stays in step even when a
        // selection change fires no action event.
        _subscribeNameCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stateChanged();
            }
        });
        _subscribeNameCombo.addFocusListener(new FocusAdapter() {
            @Override public void focusLost(FocusEvent e) {
                stateChanged();
            }
        });

        _copyButton.setText(UiArb.getString("COPY_BUTTON_LABEL"));
        _copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        _copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the library item's contents into the hook without subscribing. This
                // assumes a real library entry is selected; the placeholder has a null reference,
                // and stateChanged() only enables the button when a name is selected or the check
                // is on.
                NameComboEntry nce = (NameComboEntry)_subscribeNameCombo.getSelectedItem();
                UtLibraryItem libItem =
                    new UtLibraryItem(_codeHook.getClass().getName(), nce.getLibRef().getLibId());
                _codeHook.loadFromXml(libItem.getXml());
            }
        });

        _subscribeCheck.setText(UiArb.getString("SUBSCRIBE_CHECK_LABEL"));
        _subscribeCheck.setBorderPainted(true);
        _subscribeCheck.setBorderPaintedFlat(true);
        _subscribeCheck.setSelected(_initialSubscribeChecked);
        stateChanged();

        // Subscribing takes its reference from the current combo selection; the check is only
        // enabled when that selection is an existing library name.
        _subscribeCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_subscribeCheck.isSelected()) {
                    // subscribe:
                    NameComboEntry nce =
                        (NameComboEntry)_subscribeNameCombo.getSelectedItem();
                    UtLibraryRef libRef = nce.getLibRef();

                    // set library reference to nce.getLibRef() and set the
                    // contents of the hook property group widgets to match
                    // those of the library item
                    _codeHook.setLibraryRef(libRef);
                    UtLibraryItem libItem =
                        new UtLibraryItem(_codeHook.getClass().getName(),
                                          libRef.getLibId());
                    // -- must use load rather than set directly for the UI
                    // to actually function
                    _codeHook.loadFromXml(libItem.getXml());
               } else {
                   // unsubscribe:

                    // set library reference to null and reload the hook from
                    // its own current contents
                    _codeHook.setLibraryRef(null);
                    // Reloading from the hook's own XML after clearing the reference lets the UI
                    // pick up the unsubscribed state while keeping the current contents.
                    _codeHook.loadFromXml(_codeHook.getXml());
                }

                stateChanged();
            }
        });

        _resetButton.setText(UiArb.getString("RESET_BUTTON_LABEL"));
        _resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Setting the check programmatically fires no action listener, so the hook's
                // library reference is restored here explicitly along with the widgets.
                _subscribeCheck.setSelected(_initialSubscribeChecked);
                _subscribeNameCombo.setSelectedItem(_initialSubscribeEntry);
                if (_initialSubscribeChecked) {
                    UtLibraryRef libRef = _initialSubscribeEntry.getLibRef();
                    _codeHook.setLibraryRef(libRef);
                    UtLibraryItem libItem =
                        new UtLibraryItem(_codeHook.getClass().getName(),
                                          libRef.getLibId());
                    _codeHook.loadFromXml(libItem.getXml());
                } else {
                    _codeHook.setLibraryRef(null);
                    _codeHook.loadFromXml(_codeHook.getXml());
                }
                stateChanged();
            }
        });

        libraryPanel.add(_subscribeNameCombo, null);
        libraryPanel.add(_subscribeCheck, null);
        libraryPanel.add(_copyButton, null);
        libraryPanel.add(_resetButton, null);


        // ----- Publish panel -----
        JPanel publishPanel = new JPanel();
        publishPanel.setBorder(BorderFactory.createTitledBorder
                               (UiArb.getString("PUBLISH_PANEL_LABEL")));
        _publishField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stateChanged();
            }
        });
        _publishField.addKeyListener(new KeyAdapter() {
            @Override public void keyReleased(KeyEvent e) {
                stateChanged();
            }
        });
        _publishButton.setText(UiArb.getString("PUBLISH_BUTTON_LABEL"));
        _publishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Let's try to save the library item:

                String libName = _publishField.getText();
                // A null id marks a new library item; save() returns false when an item with this
                // name already exists.
                UtLibraryRef libRef = new UtLibraryRef(null, libName);

                UtLibraryItem libItem =
                    new UtLibraryItem(libRef, _codeHook.getClass().getName(),
                                      _codeHook.getXml());
                try {
                    if (libItem.save()) {

                        //
                        // successful:
                        //

                        // 1. refresh navigator
                        refreshNavigator(libItem.getKind(), _codeHook.getHookName());
    
                        // 2. reset name combo and check states automatically
                        _codeHook.setLibraryRef(libRef);
                        // setSelected() does not fire the check's action listener, so the library
                        // reference is set on the hook explicitly just above.
                        _subscribeCheck.setSelected(true);
    
                        // 3. clear library name input
                        _publishField.setText("");

                    } else {

                        //
                        // not successful (i.e. found existing library item
                        // with supplied name):
                        //

                        // Inform user of duplicate name:
                        MessageDialog.error(Ide.getMainWindow(),
                                            UiArb.getString("DUPLICATE_LIB_NAME"),
                                            UiArb.getString("DUPLICATE_LIB_NAME_TITLE"),
                                            null);
                    }
                } catch (ObjectUpdateException ex) {
                    MessageDialog.error(Ide.getMainWindow(),
                                        ex.getLocalizedMessage(),
                                        UiArb.getString("PUBLISH_PANEL_LABEL"),
                                        null);
                }

                // 4. reload name combo entry list:
                loadLibraryRefs();
                // 5. update state of all components:
                stateChanged();
            }
        });

        publishPanel.add(_publishField, null);
        publishPanel.add(_publishButton, null);

        // ----- Property Group Panel -----
        JPanel hookPanel = new JPanel(new GridBagLayout());
        hookPanel.setBorder(BorderFactory.createTitledBorder(_codeHook.getHookName()));
        CodeHookDefaults defaultOracleHomes;
        // Without a lookup, the hook editor gets plain defaults.
        if (_lookup != null) {
            defaultOracleHomes = new CodeHookDefaults(_lookup);
        } else {
            defaultOracleHomes = new CodeHookDefaults();
        }
        hookPanel.add(_codeHook.getComponent(defaultOracleHomes), new GridBagConstraints(0,0,1,1,1.0,1.0,
            GridBagConstraints.CENTER,GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        // ----- add panels to main panel -----
        mainPanel.add(libraryPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(hookPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(publishPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        // The hook's component is fetched a second time here and passed as the dialog's second
        // argument; the dialog result is what runDialog() returns.
        return OnePageWizardDialogFactory.runDialog(mainPanel, _codeHook.getComponent(defaultOracleHomes),
            _codeHook.getTitle(), 3);
    }

    // Load the library refs (NameComboEntries) from the code hook and
    // initialize _subscribeNameCombo; select and return the entry the code
    // hook currently subscribes to (null if none)
    private NameComboEntry loadLibraryRefs() {
        NameComboEntry subscribedNce = null;
        // Subscription is matched by library id, not by name or object identity, because the
        // candidate list holds different reference instances.
        UtLibraryRef theCodeHooksSubscriptionRef = _codeHook.getLibraryRef();
        UtLibraryRef[] supportedLibraryRefs = _codeHook.getCandidateLibraryRefs();

        // initialize _subscribeMap, populate _subscribeNameCombo, and compute
        // subscribedNce
        _subscribeMap.clear();
        for (UtLibraryRef ref : supportedLibraryRefs) {
            NameComboEntry nce = new NameComboEntry(ref);
            // if this hook's subscribed to this libref, save the corresponding nce
            if ((theCodeHooksSubscriptionRef != null) && 
                ref.getLibId().equals(theCodeHooksSubscriptionRef.getLibId())) {
                subscribedNce = nce;
            }
            // Candidates with a duplicate name overwrite earlier ones, so only the last of them
            // appears in the combo.
            _subscribeMap.put(ref.getName(), nce);
        }
        _subscribeNameCombo.removeAllItems();
        // The placeholder is always first, so choosing it means "no library"; it is kept out of
        // _subscribeMap so it never counts as an existing name.
        _subscribeNameCombo.addItem(_nullEntry); // permit unsubscribe
        for (String s: _subscribeMap.keySet()) {
            _subscribeNameCombo.addItem(_subscribeMap.get(s));
        }
        // When there is no subscription, null is passed here; stateChanged() treats a null
        // selection as the placeholder.
        _subscribeNameCombo.setSelectedItem(subscribedNce);
        return subscribedNce;
    }

    /**
     * update components based on states:
     * 1. _subscribeNameCombo:
     *    Enabled iff (not _subscribeCheck.isSelected())
     * 2. _copyButton:
     *    Enabled iff _subscribeCheck.isSelected() or an existing library
     *        name is selected
     * 3. _subscribeCheck:
     *    Enabled iff _subscribeCheck.isSelected() or an existing library
     *        name is selected
     * 4. _resetButton:
     *    Enabled iff either the check state or the selected item differs
     *        from its initial value
     * 5. _publishField:
     *    Enabled iff (not _subscribeCheck.isSelected())
     * 6. _publishButton:
     *    Enabled iff (not _subscribeCheck.isSelected()) AND
     *        (_publish not empty) AND (_publish not already in map)
     */
    private void stateChanged() {
        NameComboEntry currentlySelectedNameEntry =
            (NameComboEntry)_subscribeNameCombo.getSelectedItem();
        // A null selection is normalised to the placeholder so toString() and equals() below
        // cannot hit null.
        if (currentlySelectedNameEntry == null) {
            currentlySelectedNameEntry = _nullEntry;
        }
        String currentlySelectedName = currentlySelectedNameEntry.toString();

        // update _subscribeNameCombo, _copyButton, _subscribeCheck, and
        // _publishButton:
        if (_subscribeCheck.isSelected()) {
            _subscribeNameCombo.setEnabled(false);
            _subscribeCheck.setEnabled(true);
            _copyButton.setEnabled(true);
            _publishButton.setEnabled(false);
            _publishField.setEnabled(false);
        } else {
            // An empty label means the placeholder, and there is nothing to subscribe to or copy.
            if (currentlySelectedName.equals("")) {
                // nothing has been selected
                _subscribeNameCombo.setEnabled(true);
                _subscribeCheck.setEnabled(false);
                _copyButton.setEnabled(false);
            } else if (_subscribeMap.containsKey(currentlySelectedName)) {
                // an existing library name has been selected
                _subscribeNameCombo.setEnabled(true);
                _subscribeCheck.setEnabled(true);
                _copyButton.setEnabled(true);
            } else {
                // a new library name has been selected (i.e. would generate
                // a new library name)
                _subscribeNameCombo.setEnabled(true);
                _subscribeCheck.setEnabled(false);
                _copyButton.setEnabled(false);
            }
            
            // also update publish widgets:
            _publishField.setEnabled(true);
            String publishName = _publishField.getText();
            // The publish name must be non-blank and must not clash with a listed library name;
            // save() still rejects a duplicate that is not listed.
            if (!publishName.equals("") &&
                !_subscribeMap.containsKey(publishName)) {
                // neither blank nor in subscribe map; ok
                _publishButton.setEnabled(true);
            } else {
                // blank or already in subscribe map; no worky
                _publishButton.setEnabled(false);
            }
        }

        // update _resetButton; compute on distance from initial values:
        if ((_subscribeCheck.isSelected() == _initialSubscribeChecked) &&
            (currentlySelectedNameEntry.equals(_initialSubscribeEntry))) {
            // at initial values; no point in resetting:
            _resetButton.setEnabled(false);
        } else {
            _resetButton.setEnabled(true);
        }
    } // private void stateChanged()


    // Refresh navigator contents, especially to update any list of code hooks:
    private void refreshNavigator(UtLibraryItem.Kind kind, String hookName) {
        // Tell the navigator window to refresh:

        // find the root folder
        RootFolder rootFolder = RootFolder.getInstance();

        // find the libraryFolder(s)
        NavigatorTree tree = UtAddin.getNavigatorManager().getNavigatorWindow().getTree();
        // Only open library folders directly under the root are searched; collapsed folders have
        // no loaded children to refresh.
        Enumeration rootChildCenum = tree.findTreeNode(rootFolder, tree.getRoot()).children();
        while (rootChildCenum.hasMoreElements()) {
            NavigatorTreeNode rootChildNode = (NavigatorTreeNode)rootChildCenum.nextElement();
            if ((rootChildNode.getElement() instanceof UtLibraryFolder) &&
                (((UtLibraryFolder)rootChildNode.getElement()).isOpen())) {
                refreshFolder(kind, hookName, rootChildNode);
            }
        }
    } // private void refreshNavigator(UtLibraryItem.Kind kind, String hookName)

    private void refreshFolder(UtLibraryItem.Kind kind, String hookName,
                               NavigatorTreeNode node) {
        // The search recurses through open folders until it reaches a hook-kind folder whose label
        // equals the hook name; only a folder whose type matches the saved item's kind gets a
        // structure-changed event.
        if (node.getElement() instanceof Node) {
            Node element = (Node)node.getElement();
            if (element.isOpen()) {
                if ((element instanceof UtDynamicValueQueriesFolder) ||
                    (element instanceof UtStartupsFolder) ||
                    (element instanceof UtTeardownsFolder) ||
                    (element instanceof UtValidationsFolder)) {
                    if (hookName.equals(element.getShortLabel())) {
                        // ok, the folders match; force a refresh:
                        switch (kind) {
                            case STARTUP: {
                                if (element instanceof UtStartupsFolder) {
                                    UpdateMessage.fireStructureChanged(element);
                                }
                                break;
                            }
                            case TEARDOWN: {
                                if (element instanceof UtTeardownsFolder) {
                                    UpdateMessage.fireStructureChanged(element);
                                }
                                break;
                            }
                            case VALIDATION: {
                                if (element instanceof UtValidationsFolder) {
                                    UpdateMessage.fireStructureChanged(element);
                                }
                                break;
                            }
                            case DYNAMIC_VALUE_QUERY: {
                                if (element instanceof UtDynamicValueQueriesFolder) {
                                    UpdateMessage.fireStructureChanged(element);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                } else {
                    // Other open folders are descended into; hook-kind folders are never descended
                    // into, whether or not they match.
                    Enumeration nodeCenum = node.children();
                    while (nodeCenum.hasMoreElements()) {
                        refreshFolder(kind, hookName, (NavigatorTreeNode)nodeCenum.nextElement());
                    }
                }
            }
        }
    } // private void refreshFolder

} // public class CodeHookEditor
