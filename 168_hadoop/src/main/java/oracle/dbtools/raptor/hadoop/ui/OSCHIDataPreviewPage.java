/*
 * Preview page of the OSCH wizard, working over an SSH session. The user picks an HDFS directory
 * in `HadoopFileChooserPanel` and a sample file from a combo filled with that directory's files.
 * Open runs `hadoop fs -cat` piped into `head` on the remote host, copies the output into a local
 * temp `.hsv` file and re-initialises the preview on it with a fresh HSV format. `onEntry` takes
 * the session from the properties and registers the HSV reader; `onExit` unregisters it and stores
 * the chosen directory. `initSourceRootCmp` reads `_hProps`, so `onEntry` must have set it first.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.datatools.DataToolsResources;
import oracle.dbtools.importer.core.ImportDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.importer.readers.DataReaderRegistry;
import oracle.dbtools.raptor.data.readers.HSVReader;
import oracle.dbtools.raptor.data.ui.DataPreviewPage;
import oracle.dbtools.raptor.data.ui.ImportFormatOptionsPanel;
import oracle.dbtools.raptor.hadoop.core.HadoopFileHelper;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.core.OSCHImportDataFormat;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

import org.apache.sshd.client.session.ClientSession;

public class OSCHIDataPreviewPage extends DataPreviewPage {
  private static final long serialVersionUID = 1L;
  private TraversableContext _ctx;
  private HadoopProperties _hProps;
  private ClientSession _clientSession;
  private String _rootDir = "/user";
  /**
   * Used when the chooser has no text; it starts at `_rootDir`.
   */
  private String _lastSelectedDir = _rootDir;
  private HadoopFileHelper _fileHelper;
  private javax.swing.JPanel _uiPanel;
  protected javax.swing.JLabel _uiRootLabel;
  protected HadoopFileChooserPanel _uiRootCmp;
  private javax.swing.JLabel _uiLabel = new javax.swing.JLabel();
  private javax.swing.JComboBox<String> _uiSampleCmp;
  private javax.swing.JButton _uiButton = new javax.swing.JButton();
  private String _uiButtonString = HadoopWizArb.getString("OPEN");
  /**
   * The same instance is registered in `onEntry` and unregistered in `onExit`, so the two calls
   * refer to one object.
   */
  private HSVReader reader = new HSVReader();

  public OSCHIDataPreviewPage() {
  }

  protected javax.swing.JPanel getDataChooser() {
    return _uiPanel;
  }

  protected void setDataChooserText(String text) {
    _uiSampleCmp.setSelectedItem(text);
  }

  protected String getDataChooserText() {
    return (String)_uiSampleCmp.getSelectedItem();
  }

  protected ImportDataFormat getDefaultFormat(int importType) {
    return new OSCHImportDataFormat(importType, HadoopImportDataFormat.HSV);
  }

  protected void initDataChooser() {
    _uiButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        open();
      }
    });
    // Stays disabled until the combo holds a non-empty selection; the combo's action listener
    // flips it.
    _uiButton.setEnabled(false);
    initSourceRootLabel();
    initSourceRootCmp();
    initSampleCmp();
    ResourceUtils.resLabel(_uiLabel, _uiSampleCmp, HadoopWizArb.getString("SAMPLE_FILE"));
    ResourceUtils.resButton(_uiButton, _uiButtonString);

    // build
    _uiPanel = new javax.swing.JPanel(new GridBagLayout());
    // Rows: row 0 has the directory label and the chooser spanning two columns; row 1 has the
    // sample label, the combo and the Open button; a vertical spring fills the rest.
    this.setLayout(new GridBagLayout());
    int iGBCRow = 0;
    _uiPanel.add(_uiRootLabel, LayoutControl.GBC.gbc(0, iGBCRow, 1, 1, LayoutControl.GBC.Inset.NONE));
    _uiPanel.add(_uiRootCmp, LayoutControl.GBC
                 .gbc(1, iGBCRow, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    iGBCRow++;
    _uiPanel.add(_uiLabel, LayoutControl.GBC.gbc(0, iGBCRow, 1, 1, LayoutControl.GBC.Inset.NONE));
    _uiPanel.add(_uiSampleCmp, LayoutControl.GBC
                 .gbc(1, iGBCRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    _uiPanel.add(_uiButton, LayoutControl.GBC.gbc(2, iGBCRow, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));
    iGBCRow++;
    LayoutControl.GBC.addVSpring(_uiPanel, iGBCRow);

  }

  protected void initSampleCmp() {
    _uiSampleCmp = new JComboBox<String>();
    _uiSampleCmp.setEditable(false);
    _uiSampleCmp.setToolTipText(HadoopWizArb.getString("SAMPLE_FILE_TIP"));
    _uiSampleCmp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String str = (String)_uiSampleCmp.getSelectedItem();
        _uiButton.setEnabled(_uiButton != null && str != null && !str.isEmpty());
      }
    });
    _uiSampleCmp.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      // The list is rebuilt each time the popup opens, so it reflects the directory's current
      // contents on HDFS.
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        _uiSampleCmp.removeAllItems();
        loadRootCmp();
        Vector<String> children = _fileHelper.getFileChildren(_uiRootCmp.getText());
        for (String s : children)
          _uiSampleCmp.addItem(s);
      }
    });

  }

  private Vector<String> loadRootCmp() {
    // A null chooser text falls back to `_lastSelectedDir`, "/user" at start.
    String path = _uiRootCmp.getText() == null ? _lastSelectedDir : _uiRootCmp.getText();
    // The session is set again because `onEntry` may have replaced `_clientSession` after the
    // helper was built.
    _fileHelper.setClientSession(_clientSession);
    _fileHelper.setRootDir(path);
    _fileHelper.loadHadoopFiles(); // listed again each time: the helper kept its first listing of a directory
    Vector<String> dirs = _fileHelper.getDirs();
    return dirs;
  }
  
  protected void initSourceRootLabel() {
    if (_uiRootLabel == null)
      _uiRootLabel = new javax.swing.JLabel(HadoopWizArb.getString("S_HDFS_DIR"));
  }

  protected void initSourceRootCmp() {
    if (null == _uiRootCmp) {
      // Built only once. Its root is the SSH user's home, e.g. user `hdfs` gives "/user/hdfs".
      _fileHelper = new HadoopFileHelper(_clientSession, "/user/"+_hProps.get(HadoopKeys.SSH_USER));
      _uiRootCmp = new HadoopFileChooserPanel(HadoopWizArb.getString("HDFS_DIR_BROWSER"), _fileHelper, "", false);
      _uiRootCmp.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          String s = evt.getPropertyName();
          // "APPLY" carries the chosen path as its new value and fills the combo with that path's
          // files; "RESET" just empties the combo.
          if (s.equals("APPLY")) {
            String path = (String)evt.getNewValue();
            _uiSampleCmp.removeAllItems();
            Vector<String> children = _fileHelper.getFileChildren(path);
            for (String child : children)
              _uiSampleCmp.addItem(child);
          }
          if (s.equals("RESET")) {
            _uiSampleCmp.removeAllItems();
          }
        }
      });

    }
  }

  /**
   * Adds only entries exactly one level below `selectedPath`. With "/user/a" (3 parts),
   * "/user/a/b" (4 parts, same prefix) is added, while "/user/a/b/c" (5 parts) and "/user/ab" (3
   * parts) are not.
   */
  private void addChildren(final JComboBox<String> cmp, String selectedPath, Vector<String> dirs) {
    String[] parts = selectedPath.split("/");
    for (String dir : dirs) {
      String[] dparts = dir.split("/");
      // should start with selected path and contain one more
      if (parts.length + 1 == dparts.length) {
        boolean match = dir.startsWith(selectedPath);
        if (match)
          cmp.addItem(dir);
      }
    }
  }

  private void open() {
    String pathStr = (String)_uiSampleCmp.getSelectedItem();
    // quote the path for the remote shell
    String quotedPath = pathStr == null ? null : "'" + pathStr.replace("'", "'\\''") + "'";
    // `head` keeps at most the first 105 lines, so only a sample of the file is copied.
    String catCommand = "hadoop fs -cat "+quotedPath+" | head -105 ";
    ScriptOutput out = HadoopUtils.executeCommand(_clientSession, catCommand);
    
    // An error is shown only when nothing came back on stdout; partial output with stderr text is
    // still loaded.
    if ((out.rc != 0 || !out.stderr.isEmpty()) && out.stdout.isEmpty()) { // the pipe's code is head's: cat's failure is on stderr
      String stdout = "STDOUT: " + out.stdout + HadoopUtils.getTerm() + "STDERR: " + out.stderr + HadoopUtils.getTerm();
      new MessageDetailsDialog().showErrorDialog(HadoopWizArb.format("HDFS_FILE_ERROR", pathStr), stdout);
      
    } else {
      File tempFile = null;
      try {
        // The suffix comes from `getExtension`, so the temp file carries the `.hsv` extension.
        tempFile = File.createTempFile(HadoopUtils.getTempName("hdfs"), getExtension());
        FileWriter fw = new FileWriter(tempFile);
        StringReader sr = new StringReader(out.stdout);
        char[] buffer = new char[1];
        // Copies the captured stdout into the temp file one character at a time.
        while (sr.read(buffer) != -1) {
          fw.write(buffer);
        }

        _loadFile = new LoadFile(tempFile.getPath());
        fw.flush();
        fw.close();
        sr.close();
        // The previous reader's file is closed before the page is re-initialised on the new file.
        if (_datareader != null)
          _datareader.closeFile();
        
        // A fresh default format with no header and the standard record terminator replaces
        // earlier settings, and a new options panel is built on it.
        _dataFormat = getDefaultFormat(BaseDataFormat.IMPORT_WIZARD);
        _dataFormat.isHeader(false);
        _dataFormat.setRecordTerminator(DataToolsResources.getString("STANDARD"));
        _formatOptions = new ImportFormatOptionsPanel(_dataFormat);

        newFileInit(_loadFile.getType());
        // Clears both column lists so later pages rebuild them from the new file.
        _hProps.put(ImportKeys.SELECTED_COLUMNS, null);
        _hProps.put(ImportKeys.SELECTABLE_COLUMNS, null);

        // Queued on the Swing event thread so the wizard buttons change after the current event
        // finishes.
        SwingUtilities.invokeLater(() -> _ctx.getWizardCallbacks().wizardEnableButtons(true, true, false));

      } catch (Exception ex) {
        String stdout = "STDOUT: " + out.stdout + HadoopUtils.getTerm() + "STDERR: " + out.stderr + HadoopUtils.getTerm();
        // The dialog shows the temp path, or an empty string if the file was never created, with
        // the exception message as details.
        new MessageDetailsDialog().showErrorDialog(HadoopWizArb.format("TMP_FILE_ERROR", tempFile == null ? "" : tempFile.getPath()), ex.getMessage());
      }
    }
  }

  public String getExtension() {
    return ".hsv";
  }

  protected String getDefaultFileType() {
    return "hsv";
  }

  public void onEntry(TraversableContext ctx) {
    _hProps = (HadoopProperties)ctx.get("HADOOP_PROPERTIES");
    DataReaderRegistry.registerReader(reader);
    _ctx = ctx;
    // Taken from the properties on every entry and handed to the file helper on each listing.
    _clientSession = (ClientSession)_hProps.get(HadoopKeys.SSH_SESSION);
    super.showConfigPanel(false);
    super.isBackEnabled(true);
    // Re-publishes the last loaded file when the user returns to this page.
    if (_loadFile != null)
      _hProps.put(ImportKeys.LOAD_FILE, _loadFile);
    super.onEntry(ctx);
  }

  public void onExit(TraversableContext ctx) throws TraversalException {
    super.resetData(true);
    super.onExit(ctx);
    // `_uiRootCmp` must exist here, so `initDataChooser` has to have run before leaving.
    _hProps.put(HadoopKeys.SOURCE_ROOT_DIR, _uiRootCmp.getText());
    DataReaderRegistry.unregisterReader(reader);
  }

  @Override
  public Object getExitTransition() {
     return getTransition();
  }

  /**
   * This page always moves on to step "C".
   */
  private Object getTransition() {
     return "C";
  }

}
