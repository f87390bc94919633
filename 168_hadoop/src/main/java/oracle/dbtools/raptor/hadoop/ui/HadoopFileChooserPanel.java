/*
 * Lays out a label, a text field and a Browse button for picking an HDFS directory, and opens a
 * modal dialog to browse directories through a shared HadoopFileHelper. The helper holds the root
 * directory and its loaded directory and file listings, and both the text field listener and the
 * dialog change that root. In the dialog, double-clicking a directory or pressing the up button
 * calls setNewDirectory and then setFiles, which reload the helper and refresh the list, the
 * location field and the files combo. Approving writes the chosen directory into the text field
 * and fires APPLY, and once the text listener is attached, edits fire RESET.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.hadoop.core.HadoopFileHelper;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;

import org.apache.sshd.client.session.ClientSession;

/**
 * Hadoop "File" chooser
 */
public class HadoopFileChooserPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    public static int ERROR_OPTION = -1;
    public static int APPROVE_OPTION = 0;
    public static int CANCEL_OPTION = 2;

    public static int FILES_ONLY = 0;
    public static int DIRECTORIES_ONLY = 1;
    public static int DIRECTORIES_OR_FILES = 2;

    public static int OPEN_DIALOG = 0;

    /**
     * Property names fired to listeners, always with a null old value, so PropertyChangeSupport
     * fires even when the text is unchanged.
     */
    public static final String APPLY = "APPLY";
    public static final String RESET = "RESET";

    /**
     * Created lazily by the first addPropertyChangeListener, so every fire site checks for null.
     */
    private PropertyChangeSupport propertyChangeSupport;

    private int _selectionScope = DIRECTORIES_ONLY;
    private int _chooserType = OPEN_DIALOG;

    /**
     * Holds the root directory, its loaded state and its directory and file listings, which every
     * navigation step reloads.
     */
    private HadoopFileHelper _fileHelper;
    private ClientSession _clientSession;

    private final static String DIR_SEP = "/";

    String _title;
    String _initialDirectory;
    /**
     * Directory shown in the dialog; it changes only after a successful load, and it is the
     * fallback when the list has no selection.
     */
    String _currentDirectory;
    String _helpId = "f1_browse_hdfs_files_html";
    boolean _isShowLabel = true;

    String _selectedFile;

    //main panel UI
    private JLabel _uiLabel = new JLabel();
    private JTextField _uiTextCmp;
    private JButton _uiButton = new JButton();
    private String _uiButtonString = HadoopWizArb.getString("BROWSE");


    // dialog UI
    private JList<String> _dirsList;

    private JComboBox<String> _filesCmp;
    private JLabel _filesLabel = new JLabel();
    private JLabel _locationLabel = new JLabel(HadoopWizArb.getString("S_HDFS_DIR"));
    private JTextField _locationCmp;
    private JButton _locationUpCmp;
    private JEWTDialog _dialog;
    private MouseListener _dirsListMouseListener;

    DefaultListModel<String> _dirsListModel;

    /**
     * The shorter constructors delegate to the six-argument one, using OPEN_DIALOG and
     * DIRECTORIES_ONLY where the caller gives no value.
     */
    public HadoopFileChooserPanel(String title, HadoopFileHelper helper, String initConnID) {
        this(title, OPEN_DIALOG, DIRECTORIES_ONLY, helper, initConnID, true);
    }

    public HadoopFileChooserPanel(String title, HadoopFileHelper helper, String initConnID, boolean showLabel) {
        this(title, OPEN_DIALOG, DIRECTORIES_ONLY, helper, initConnID, showLabel);
    }

    public HadoopFileChooserPanel(String title, int selectionScope, HadoopFileHelper helper, String initConnID, boolean showLabel) {
        this(title, OPEN_DIALOG, selectionScope, helper, initConnID, showLabel);
    }

    /**
     * Starts the text field at the helper's root directory and places the label in column 0, the
     * stretching field in column 1 and the button in column 2, with a vertical spring on the next
     * row that pushes the row to the top.
     */
    public HadoopFileChooserPanel(String title, int chooserType, int selectionScope, HadoopFileHelper helper, String initConnID, boolean showLabel) {
        _isShowLabel = showLabel;
        _title = title;
        _fileHelper = helper;
        _initialDirectory = _fileHelper.getRootDir();
        _clientSession = helper.getClientSession();

        String startDirectory = "/";

        if (initConnID != null && initConnID.length() > 0) {
            startDirectory = initConnID;
        }

        // Without a client session the button stays disabled, so browse cannot run.
        _uiButton.setEnabled(_clientSession != null);
        _uiButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                browse();
            }
        });

        _uiTextCmp = new JTextField(_fileHelper.getRootDir());
        ResourceUtils.resLabel(_uiLabel, _uiTextCmp, HadoopWizArb.getString("SAMPLE_FILE"));
        ResourceUtils.resButton(_uiButton, _uiButtonString);

        setLayout(new GridBagLayout());
        int row = 0;
        if (_isShowLabel) {
            add(_uiLabel, GBC.gbc(0, row, 1, 1, GBC.Inset.NONE));
            add(_uiTextCmp, GBC.gbc(1, row, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
        } else {
            add(_uiTextCmp, GBC.gbc(1, row, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
        }

        add(_uiButton, GBC.gbc(2, row, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
        row++;
        GBC.addVSpring(this, row);
    }

    /**
     * Each edit to the field makes the whole text the helper's root directory and fires RESET with
     * that text.
     */
    protected DocumentListener _uiTextCmpTextListener = new DocumentListener() {
        public void changedUpdate(DocumentEvent de) {
            valueChanged(de);
        }

        public void insertUpdate(DocumentEvent de) {
            valueChanged(de);
        }

        public void removeUpdate(DocumentEvent de) {
            valueChanged(de);
        }

        void valueChanged(DocumentEvent de) {
            String text = "";
            try {
                // Reads the full document; if this throws, text stays empty and the empty string
                // becomes the root.
                text = de.getDocument().getText(0, de.getDocument().getLength());
            } catch (Exception bl) {

            }
            _fileHelper.setRootDir(text);

            if (propertyChangeSupport != null) {
                propertyChangeSupport.firePropertyChange(RESET, null, text);
            }
        }

    };

    /**
     * Returns an empty string instead of null.
     */
    public String getText() {
        return _uiTextCmp.getText() != null ? _uiTextCmp.getText() : "";
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Installed as the glass pane of each dialog that browse creates.
     */
    final GlassPaneTaskViewer glassPaneTaskViewer = new GlassPaneTaskViewer();

    /**
     * Builds a new files combo on each call, loads the listing for the directory in the text
     * field, and opens the dialog only if that load succeeds; the dialog's components are created
     * here, and setNewDirectory and setFiles depend on them.
     */
    private void browse() {
        _filesCmp = new JComboBox<String>();
        ResourceUtils.resLabel(_filesLabel, _filesCmp, HadoopWizArb.getString("HDFS_FILES"));

        // The listener is off while the dialog is open so setText during browsing fires no RESET.
        // Every close path, and a failed load that opens no dialog, re-adds it.
        _uiTextCmp.getDocument().removeDocumentListener(_uiTextCmpTextListener);

        JPanel main = new JPanel();
        main.setLayout(new BorderLayout(0, 8));
        main.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        HelpSystem.getHelpSystem().registerTopic(main, _helpId);

        _currentDirectory = _uiTextCmp.getText();

        // A null or blank field, for example "  ", is treated as the root "/".
        if (_currentDirectory == null || _currentDirectory.trim().isEmpty()) {
            _currentDirectory = DIR_SEP;
        }

        _fileHelper.setRootDir(_currentDirectory);

        boolean validDir = true;

        // Loads only when the helper reports nothing loaded; otherwise the listing already held is
        // reused.
        if (!_fileHelper.isLoaded()) {

            int count = 0;
            glassPaneTaskViewer.setVisible(false);
            // On a failed load validDir stays false, no dialog opens and the listener is
            // re-attached here.
            if (!_fileHelper.loadHadoopFiles()) {
                validDir = false;
                _uiTextCmp.getDocument().addDocumentListener(_uiTextCmpTextListener);
            } else {
                setFiles();
            }
            glassPaneTaskViewer.setVisible(true);
        } else {
            setFiles();
        }

        if (validDir) {
            // Holds the subdirectories of the starting directory; setNewDirectory later swaps in a
            // new model.
            _dirsList = new JList(_fileHelper.getDirs());
            _dirsListMouseListener = new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double click moves into the selected directory, or reloads the current
                    // directory if nothing is selected.
                    if (e.getClickCount() == 2) {
                        String selectedDirectory = _dirsList.getSelectedValue();
                        String dir = selectedDirectory == null ? _currentDirectory : selectedDirectory;

                        setNewDirectory(dir);
                        setFiles();

                    }

                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {

                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {

                }

            };

            _dirsList.addMouseListener(_dirsListMouseListener);

            _dirsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            JScrollPane listScrollPane = new JScrollPane();
            listScrollPane.setViewportView(_dirsList);
            TitledPane titledPane = new TitledPane(
                    new JLabel(HadoopWizArb.getString("HDFS_DIRS")),
                    listScrollPane);

            // location section
            _locationCmp = new JTextField(_currentDirectory);
            _locationCmp.setEnabled(false);

            _locationUpCmp = new JButton();
            _locationUpCmp.setIcon(RaptorImagesArb.getIcon("SHUTTLE_UP"));

            // Up is disabled at "/" and for a blank directory, because there is no parent to move
            // to.
            _locationUpCmp.setEnabled(_currentDirectory != null && !_currentDirectory.trim().isEmpty() &&
                    !_currentDirectory.equals(DIR_SEP));
            _locationUpCmp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Moves to the parent by cutting at the last separator: "/user/hive/" loses
                    // its trailing "/" and becomes "/user/hive", pos is 5, and the result is
                    // "/user"; "/user" has pos 0 and gives "/"; "/" becomes empty and gives "/"; a
                    // name without "/" leaves newDir empty.
                    String newDir = "";
                    if (_currentDirectory == null) {
                        return;
                    }
                    if (!_currentDirectory.isEmpty()) {
                        String dir = _currentDirectory;
                        if (_currentDirectory.endsWith(DIR_SEP))
                            dir = _currentDirectory.substring(0, _currentDirectory.length() - 1);

                        int pos = dir.lastIndexOf(DIR_SEP);
                        if (dir.isEmpty()) {
                            newDir = DIR_SEP;
                        } else if (pos == 0) {
                            newDir = dir.substring(0, 1);
                        } else if (pos != -1) {
                            newDir = dir.substring(0, pos);
                        }
                    }
                    setNewDirectory(newDir);
                    setFiles();

                }
            });

            JPanel topPanel = new JPanel(new GridBagLayout());
            topPanel.add(_locationLabel, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
            topPanel.add(_locationCmp, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X,
                                               GBC.Spring.X));

            topPanel.add(_locationUpCmp, GBC.gbc(2, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));

            main.add(topPanel, BorderLayout.NORTH);

            main.add(titledPane, BorderLayout.CENTER);

            JPanel bottomPanel = new JPanel(new GridBagLayout());
            bottomPanel.add(_filesLabel, GBC.gbc(0, 0, 1, 1, GBC.Inset.NONE));

            bottomPanel.add(_filesCmp, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X,
                                               GBC.Spring.X));

            main.add(bottomPanel, BorderLayout.SOUTH);

            ActionListener okcancelListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    if (e.getActionCommand().equalsIgnoreCase("apply")) {
                        String selectedDirectory2 = _dirsList.getSelectedValue();
                        String dir = selectedDirectory2 == null ? _currentDirectory : selectedDirectory2;

                        _uiTextCmp.setText(dir);
                        _uiTextCmp.getDocument().addDocumentListener(_uiTextCmpTextListener);

                        if (propertyChangeSupport != null) {
                            propertyChangeSupport.firePropertyChange(APPLY, null, dir);
                        }
                    } else {
                        _uiTextCmp.getDocument().addDocumentListener(_uiTextCmpTextListener);
                    }

                    _dialog.setVisible(false);
                    _dialog.dispose();

                }

            };

            // The glass pane takes the dialog's background so it blends in when it is shown.
            _dialog = getDialog(main, _title);
            glassPaneTaskViewer.setBackground(_dialog.getBackground());
            _dialog.setGlassPane(glassPaneTaskViewer);

            // On OK, the selected directory is used, or the current one if nothing is selected; it
            // is loaded, then written to the field before the listener is re-attached, so only
            // APPLY fires and RESET does not.
            if (WizardLauncher.runDialog(_dialog)) {
                String selectedDirectory = _dirsList.getSelectedValue();
                String dir = selectedDirectory == null ? _currentDirectory : selectedDirectory;

                setNewDirectory(dir);

                _uiTextCmp.setText(dir);
                _uiTextCmp.getDocument().addDocumentListener(_uiTextCmpTextListener);

                if (propertyChangeSupport != null) {
                    propertyChangeSupport.firePropertyChange(APPLY, null,
                                                             dir);
                }

            } else {
                // On cancel the field keeps its old text and only the listener is restored.
                _uiTextCmp.getDocument().addDocumentListener(_uiTextCmpTextListener);
            }

        }
    }

    /**
     * Points the helper at the new directory and reloads it; if the load fails, it restores and
     * reloads the previous root and returns, leaving the dialog and _currentDirectory unchanged.
     */
    private void setNewDirectory(String selectedDirectory) {
        _fileHelper.setRootDir(selectedDirectory);
        if (!_fileHelper.loadHadoopFiles()) {
            _fileHelper.setRootDir(_currentDirectory);
            _fileHelper.loadHadoopFiles();
            return;
        }
        _locationUpCmp.setEnabled(selectedDirectory != null && !selectedDirectory.isEmpty()
                                          && !selectedDirectory.equals(DIR_SEP));

        _currentDirectory = selectedDirectory;
        _locationCmp.setEnabled(true);
        _locationCmp.setText(selectedDirectory);
        _locationCmp.setEnabled(false);

        // Builds a new model from the helper's directories rather than editing the old one.
        DefaultListModel<String> _dirsListModelX = new DefaultListModel<String>();

        for (String _fileHelperDir : _fileHelper.getDirs()) {
            _dirsListModelX.addElement(_fileHelperDir);
        }

        _dirsList.setModel(_dirsListModelX);

        // Clears any selection from the old listing, so OK or a double click with nothing chosen
        // falls back to _currentDirectory.
        _dirsList.clearSelection();

        // Revalidates and repaints the dialog so the new list and location show right away.
        _dialog.validate();
        _dialog.repaint();
    }

    /**
     * Refills the combo from the helper's current listing, so it must follow a successful load;
     * the combo is disabled when the current directory is null or empty.
     */
    private void setFiles() {
        _filesCmp.setEnabled(_currentDirectory != null && !_currentDirectory.isEmpty());
        _filesCmp.removeAllItems();
        for (String file : _fileHelper.getFiles()) {
            _filesCmp.addItem(file);
        }
    }


    boolean checkIfFileExists() {
        // Existence is not checked; always reports the file as present.
        return true;
    }

    /**
     * Creates the one-page dialog through the factory and enlarges its preferred size by 150
     * pixels each way, for example 400×300 becomes 550×450; the dialog is resizable and OK is
     * enabled from the start.
     */
    private JEWTDialog getDialog(Component innerPanel, String panelTitle) {
        JEWTDialog unixDialog = null;
        int dialogOptions = 7;
        unixDialog = OnePageWizardDialogFactory.createJEWTDialog(innerPanel, null, panelTitle, dialogOptions);

        Dimension prefSize = unixDialog.getPreferredSize();
        unixDialog.setPreferredSize(new Dimension((int)prefSize.getWidth() + 150, (int)prefSize.getHeight() + 150));

        unixDialog.setResizable(true);
        unixDialog.setOKButtonEnabled(true);

        return unixDialog;
    }

}
