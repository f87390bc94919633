/*
 * Lets the user pick a local or remote file, verifies it, then exports or imports one kind of grid
 * object through the grid's command executor. The constructor builds the form; the Export/Import
 * button and the Browse button both go to actionPerformed. The button starts checkInputFile, a
 * background worker that decides whether the file is local or on the working host and records the
 * result in localFile. When that check passes, the dialog is closed and makeImportExportCall
 * builds a GridCommand. importExport then runs it in a second worker that reports to a progress
 * monitor. The two workers share selectedFile, localFile and tempImportFile, so they must run in
 * that order.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.json.JsonException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;

/**
 * Panel for exporting/importing grid objects to/from a local or remote file.
 */

public class ExportImportPanel extends TTGUIBasePanel{
  /**
   * Member variables
   */
  /* grid connection model */
  private GridObject grid;
  
  /* enum object which is - GridModel, MemberConfiguration, InstanceConfiguration, SQLNet, TNSNames*/
  private ExportImportObject object;
  
  /* return true if this is for export false otherwise(for import) */
  private boolean export;
  
  /* title of the dialog*/
  private String title;
	
  /* temporary import file - later we delete it after import */
  private String tempImportFile = "";
  
  /* dialog to represent export/import panel - disposed once the selected file has been verified */
  private JEWTDialog _dialog;
	
  /* contains selected file by user */
  private File selectedFile;
  
  /* true - file is located on local disk, false - file is located on remote disk */
  boolean localFile;
  
  /* progress monitor for displaying logs in the modal mode */
  private CustomProgressMonitor _progressMonitor;
  
  
	
  /* GUI reference panel to hold verions selection */
  private JPanel _versionPanel;
	
  /* GUI reference panel to hold file selection */
  private JPanel _filePanel;
  
  /* GUI reference label to hold label */
  private JLabel _fileLabel;
  
  /* GUI reference to display file path */
  private AutoCompleteComponent _fileTxtField;
  
  /* GUI reference to represent Custom button - will be Export or Import depends on the object type*/
  private JButton _customButton;
  
  /* GUI reference button for browsing file */
  private JButton _browseButton;
  
  /* radios for export from specific model */
  
  /* GUI reference current radio button */
  private JRadioButton _currentRadioButton;
  
  /* GUI reference latest radio button */
  private JRadioButton _latestRadioButton;
  
  /* GUI reference version radio button*/
  private JRadioButton _versionRadioButton;
  
  /* GUI reference for radios button group*/
  private ButtonGroup _buttonGroup;
  
  
  /* GUI reference for JSpinner to represen the version spinner*/
  private JSpinner _versionSpinner;
  
  /**
   * Constructor to create export/import panel
   * @param grid current grid object
   * @param object object we want to import/export
   * @param export using this panel user can export if this is true or if it's false import
   * @param title title of the parent dialog
   */
  public ExportImportPanel(GridObject grid,ExportImportObject object,boolean export,String title) {
    // The fields are assigned before init runs because init reads export, title and grid to decide
    // which controls to build.
    this.grid = grid;
    this.object = object;
    this.export = export;
    this.title = title;
    init();
  }
  
  /**
   * init layout for the current panel
   */
  private void init() {
    // The grid row for the next component; only the export branch uses and increments it, so the
    // file panel lands on row 1 for export and row 0 for import.
    int row = 0;
    setLayout(new GridBagLayout());
    
    setBorder(BorderFactory.createTitledBorder(title));
    
    // The text field is seeded with directory suggestions stored under "LOCAL_PATH", which the
    // Browse handler updates after each approved choice.
    _fileTxtField = new AutoCompleteComponent(25, TTGridRootNode.getStorage().getSuggestion("LOCAL_PATH"));
    _browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));
    
    // Both buttons send their events to this panel's actionPerformed, which tells them apart by
    // event source.
    _browseButton.addActionListener(this);
    _fileLabel = new JLabel();
    _fileLabel.setLabelFor(_fileTxtField);
    _filePanel = new JPanel(new GridBagLayout());
    
    
    if(export){
      _fileLabel.setText(Messages.getString("TimesTenGrid.fileToExport"));
      
      _customButton = new JButton(Messages.getString("TimesTenGrid.connExport"));
      
      _versionPanel = new JPanel(new GridBagLayout());
      _versionPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.versionToExport")));
      
      // The grid's current revision is the spinner's upper bound and starting value; the retention
      // settings may raise its lower bound.
      int revision = grid.getProperties().getVersion();
      int retainVersions = grid.getProperties().getRetainVersions();
      int retainDays = grid.getProperties().getRetainDays();
	  int min = 1;
	  
	  // revision can't be lower than min
	  if(retainDays == 0 && retainVersions != 0) {
		// Example: revision 10, retainVersions 3, retainDays 0 gives min 7; if retainDays is
		// non-zero or retainVersions is 0, min stays 1.
		min = revision - retainVersions;
	  }
      // Value and maximum are both the revision, with step 1, so the user can only pick older
      // revisions, e.g. 7 to 10 in the example above.
      _versionSpinner = new JSpinner(new SpinnerNumberModel(revision, min, revision, 1));
      // The spinner starts disabled because "latest" is the default choice; the listener below
      // enables it only while the version radio is selected.
      _versionSpinner.setEnabled(false);
      
      _currentRadioButton = new JRadioButton(Messages.getString("TimestenTable.current"));
      _latestRadioButton = new JRadioButton(Messages.getString("TimesTenGrid.latest"));
      _versionRadioButton = new JRadioButton(Messages.getString("TimesTenGrid.Version"));
      
      // A ChangeListener fires on any button model change, so the spinner follows the radio's
      // selected state both when it gains and when it loses selection.
      _versionRadioButton.addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent event) {
          _versionSpinner.setEnabled(_versionRadioButton.isSelected());
        }
      });
      
      _buttonGroup = new ButtonGroup();
      // "Latest" is preselected, so one of the three radios is selected when makeImportExportCall
      // reads them.
      _latestRadioButton.setSelected(true);
      
      _buttonGroup.add(_currentRadioButton);
      _buttonGroup.add(_latestRadioButton);
      _buttonGroup.add(_versionRadioButton);
      
      
      _versionPanel.add(_currentRadioButton, 
          new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START,GridBagConstraints.NONE, 
              new Insets(5, 0, 5, 15), 0, 0));
      _versionPanel.add(_latestRadioButton, 
          new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START,GridBagConstraints.NONE, 
              new Insets(5, 15, 5, 15), 0, 0));
      _versionPanel.add(_versionRadioButton, 
          new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_END,GridBagConstraints.NONE,
              new Insets(5, 15, 5, 15), 0, 0));
      _versionPanel.add(_versionSpinner, 
          new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_END,GridBagConstraints.NONE,
              new Insets(5, 5, 5, 0), 0, 0));
      
      // row++ places the version panel on row 0 and leaves row 1 for the file panel.
      add(_versionPanel,new GridBagConstraints(0, row++, 1, 1, 1.0D, 1.0D,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }else{
      _fileLabel.setText(Messages.getString("TimesTenGrid.fileToImport"));
      _customButton = new JButton(Messages.getString("TimesTenGrid.import"));
    }
    
    _customButton.addActionListener(this);
    
    _filePanel.add(_fileLabel,new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    _filePanel.add(_fileTxtField,new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    _filePanel.add(_browseButton,new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5,5, 5), 0, 0));
    // Both panels get weight 1.0 and BOTH fill, so they share extra space when the dialog is
    // resized.
    add(_filePanel, new GridBagConstraints(0, row, 1, 1, 1.0D, 1.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Puts the caret in the path field so the user can type a path without first clicking it.
    _fileTxtField.requestFocus();
    setNames();
  }
  
  /**
   * get dialog for current panel
   */
  @Override
  public JEWTDialog getDialog() {
    return _dialog;
  }
  
  /**
   * set dialog for current panel
   * @param dialog dialog we want to set
   */
  @Override
  public void setDialog(JEWTDialog dialog) {
    _dialog = dialog;
  };
  
  /**
   * return custome button - Export/import
   * @return the Export or Import button
   */
  public JButton getCustomButton() {
    return _customButton;
  }
  
  /**
   * Method to handle all action events for current class
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    
    /* handle custom button*/
    if (event.getSource() == _customButton) {
      // The path is trimmed, so a field that holds only spaces counts as empty and shows the "no
      // file" error without closing the dialog.
      String file = _fileTxtField.getText().trim();
      if (file.isEmpty()) { 
        Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noFile"));
        return; 
      }
      // A typed path is not checked here; checkInputFile decides whether it exists locally or on
      // the working host.
      selectedFile = new File(file);
      
      // Verification runs in the background, and the dialog stays open until it succeeds.
      checkInputFile();
      
    }else if (event.getSource() == _browseButton) { // handle file chooser
      // The chooser opens in the directory remembered by the root node, which is updated below
      // after each approved choice.
      JFileChooser chooser = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
      chooser.setDialogTitle(title);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      switch (object) {
        case GRID_MODEL:
          chooser.addChoosableFileFilter(new FileNameExtensionFilter("JSON files (.json)", "json"));
          // Index 0 of a JFileChooser's filters is its accept-all filter, so index 1 is the filter
          // just added; making it current hides files with other extensions.
          chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
          break;
        case SQLNET:
        case TNS_NAMES:
          chooser.addChoosableFileFilter(new FileNameExtensionFilter("ORA files (.ora)","ora"));
          chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
          break;
        case MEMBERSHIP_CONFIGURATION:
        case INSTANCE_CONFIGURATION:
          break;
      };
      // Export uses a Save dialog so a new file name can be typed; import uses an Open dialog,
      // which expects an existing file.
      int response = -1;
      if (export) {
        response = chooser.showSaveDialog(Ide.getMainWindow());
      } else {
        response = chooser.showOpenDialog(Ide.getMainWindow());
      }

      if (response == JFileChooser.APPROVE_OPTION) {
        // The chosen directory is remembered both for the next chooser and as an autocomplete
        // suggestion for the path field.
        TTGridRootNode.getInstance().setCurrentDirectory(chooser.getCurrentDirectory().getAbsolutePath());
        TTGridRootNode.getStorage().saveSuggestion("LOCAL_PATH", chooser.getCurrentDirectory().getAbsolutePath());
        selectedFile = chooser.getSelectedFile();
        if (export) {
          // For export the matching extension is added if it is missing, e.g. "/home/u/model"
          // becomes "/home/u/model.json", and "tnsnames" becomes "tnsnames.ora". The two
          // configuration kinds get no extension.
          if (object == ExportImportObject.GRID_MODEL) {
            if (!selectedFile.getAbsolutePath().endsWith(".json")) {
              selectedFile = new File(selectedFile.getAbsolutePath() + ".json");
            }
          }else if ((object == ExportImportObject.TNS_NAMES) || (object == ExportImportObject.SQLNET)) {
            if (!selectedFile.getAbsolutePath().endsWith(".ora")) {
              selectedFile = new File(selectedFile.getAbsolutePath() + ".ora");
            }
          }
        }
        // Only the text field feeds the next step; the custom button rebuilds selectedFile from
        // this text.
        _fileTxtField.setText(selectedFile.getAbsolutePath());
      }
    }
  }
  
  /**
   * Method to check existing input file
   */
  private void checkInputFile() {
    // This monitor belongs to the verification step; importExport later replaces it with its own
    // monitor.
    _progressMonitor = new CustomProgressMonitor(this, Messages.getString("TimesTenGrid.verifyingFile"), 
        Messages.getString("TimesTen.common.pleaseWait"), null);
    
    SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
      // Collects error text from the checks; if it is empty when done() runs, the file is treated
      // as valid.
      StringBuilder error = new StringBuilder();
      @Override
      protected Void doInBackground() {    
        _progressMonitor.start();
        
        // A file that exists on the local disk sets localFile to true and skips every remote
        // check. Otherwise localFile is false and the path is looked up on the working host.
        if (!(localFile = selectedFile.exists())) { // check file on remote host 
          checkRemoteFileExistence(selectedFile, false);
          
          // remote file check failed and this is export
          if (export && error.length() > 0) {
             
            // For export a missing target file is acceptable, so the error is cleared and the
            // parent directory is checked instead.
            error.delete(0, error.length());
            
            // check if parent directory exist
            File dir = selectedFile.getParentFile();
            // getParentFile returns null for a bare file name, and then no directory check runs,
            // so the export goes ahead as a remote path.
            if (dir != null) {
              // A local parent directory makes this a local export to a new file; otherwise the
              // directory is looked up on the working host with checkPath set.
              if (!(localFile = dir.exists())) { // check folder ex on remote host 
                checkRemoteFileExistence(dir, true);
              } else if (!dir.canWrite()) {
                error.append(Messages.getString("TimesTenGrid.invalidFile"));
              }
            }
          }
        }
        return null;
      }
      
      private void checkRemoteFileExistence(File file, boolean checkPath) {
        try {
          // The lookup logs in to the executor's working host with its address, instance admin,
          // password and key file. A false result or an SSH exception each adds to the error.
          if (!SSHChannel.existRemoteFile(grid.getExecutor().getWorkingHost().getIPaddress(), 
                                          grid.getExecutor().getWorkingHost().getInstanceAdmin(), 
                                          grid.getExecutor().getWorkingHost().getPwd(),
                                          grid.getExecutor().getWorkingHost().getKeyFile(),
                                          file.getAbsolutePath(), checkPath)) {
            error.append(Messages.getString("TimesTenGrid.invalidFile"));
          }
        } catch (MySSHException sshe) {
          // The SSH failure text is shown to the user in place of the "invalid file" message.
          error.append(sshe.getMessage());
        } 
      }
      
      @Override
      protected void done () {
        _progressMonitor.close();
        // If the worker was cancelled, the dialog stays open and no error is shown.
        if(isCancelled()) return;
        if (error.length() > 0) {
          /* file does not exists */
          Common.displayErrorMsg(Ide.getMainWindow(), error.toString());
        } else {
          /* everything is OK - run import/export operation */
          _dialog.dispose();
          makeImportExportCall();
          
        }
      }
    };
    
    swingWorker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(swingWorker);
    swingWorker.execute();
  }
  
  /**
   * get file name
   * @return file name we selected or temp file
   */
  private String getFileName() {
    // For a local export an empty name is returned, so the command gets no file argument and
    // importExport streams its output into the local file instead.
    if (localFile) {
      if(export) {
        return "";
      }else {// file located on the localhost, we'll calculate tmp file for the import
        String tmpDir = grid.getExecutor().getWorkingHost().getSystemInfo().getTmpDir(); 
        String separator = grid.getExecutor().getWorkingHost().getSystemInfo().getFileSeparator();
        // Builds a unique path on the working host. For example, tmpDir "/tmp", separator "/",
        // name "model.json" and time 123 give "/tmp/model.json123". The separator is added only
        // when tmpDir lacks it. This also sets tempImportFile, which importExport later uses as
        // the copy target and deletes.
        tempImportFile = tmpDir.endsWith(separator) ? tmpDir + selectedFile.getName() + System.currentTimeMillis() : tmpDir + separator + selectedFile.getName() + System.currentTimeMillis(); 
        return tempImportFile;
      }
    } else { // file located on the remote host
      // A file found on the working host is used there by its own path, so nothing is copied.
      return selectedFile.getAbsolutePath();
    }
  }
  
  /**
   * make export/import call depends on current state :
   * localfile/remote file, export/import, retrieve version use / etc.
   */
  private void makeImportExportCall() {
    
    String message ="", success = "", cancelled = "";
    
    // Each case picks one command constant and prepares it with the file name and, for a chosen
    // version, the spinner value. getFileName is called here, before importExport needs
    // tempImportFile.
    GridCommand command = null;
    switch (object) {
    
      case GRID_MODEL:
        if(export) {
          if(_currentRadioButton.isSelected()){
            command = GridCommand.EXPORT_CURRENTMODEL;
          }else if(_latestRadioButton.isSelected()) {
            command = GridCommand.EXPORT_MODEL;
          }else if (_versionRadioButton.isSelected()) {
            command = GridCommand.EXPORT_OTHER_MODEL;
            // For a chosen version of the grid model, the version is passed to prepareCommand and
            // the file name is then appended as text.
            command.prepareCommand(String.valueOf(_versionSpinner.getValue()));
          }
          // Whichever radio chose the command, the file name is appended to preparedCommand; for a
          // local export getFileName adds nothing.
          command.preparedCommand += getFileName();
          
          message = Messages.getString("TimesTenGrid.exportingGridModel");
          success = Messages.getString("TimesTenGrid.successfulGridModelExport");
          cancelled = Messages.getString("TimesTenGrid.gridModelExportCancelled");
          
        } else {
          command = GridCommand.IMPORT_MODEL; 
          // For import the file argument is either the remote path or the temporary copy on the
          // working host that importExport creates.
          command.prepareCommand(getFileName());
          
          message = Messages.getString("TimesTenGrid.importingGridModel");
          success = Messages.getString("TimesTenGrid.successfulGridModelImport");
          cancelled = Messages.getString("TimesTenGrid.gridModelImportCancelled");
        }
        break;
        
      case MEMBERSHIP_CONFIGURATION:
        if(export) {
          if(_currentRadioButton.isSelected()){
            command = GridCommand.EXPORT_CURRENT_MEMCONFIG;
            command.prepareCommand(getFileName());
          }else if(_latestRadioButton.isSelected()) {
            command = GridCommand.EXPORT_MEMCONFIG;
            command.prepareCommand(getFileName());
          }else if (_versionRadioButton.isSelected()) {
            command = GridCommand.EXPORT_OTHER_MEMCONFIG;
            // A chosen configuration version takes the version and the file name as two arguments;
            // the current and latest variants take only the file name.
            command.prepareCommand(String.valueOf(_versionSpinner.getValue()), getFileName());
          }
          
          message = Messages.getString("TimesTenGrid.exportingMemConfig");
          success = Messages.getString("TimesTenGrid.successfulMemConfigExport");
          cancelled = Messages.getString("TimesTenGrid.memConfigExportCancelled"); 
        } else {
          command = GridCommand.IMPORT_MEMCONFIG;
          command.prepareCommand(getFileName());
          
          message = Messages.getString("TimesTenGrid.importingMemConfig");
          success = Messages.getString("TimesTenGrid.successfulMemConfigImport");
          cancelled = Messages.getString("TimesTenGrid.memConfigImportCancelled");
        }
        break;
        
      case INSTANCE_CONFIGURATION:
        if(export) {
          if(_currentRadioButton.isSelected()){
            command = GridCommand.EXPORT_CURRENT_INSTCONFIG;
            command.prepareCommand(getFileName());
          }else if(_latestRadioButton.isSelected()) {
            command = GridCommand.EXPORT_INSTCONFIG;
            command.prepareCommand(getFileName());
          }else if (_versionRadioButton.isSelected()) {
            command = GridCommand.EXPORT_OTHER_INSTCONFIG;
            command.prepareCommand(String.valueOf(_versionSpinner.getValue()), getFileName());
          }
          
          message = Messages.getString("TimesTenGrid.exportingInstConfig");
          success = Messages.getString("TimesTenGrid.successfulInstConfigExport");
          cancelled = Messages.getString("TimesTenGrid.instConfigExportCancelled");
        } else {
          command = GridCommand.IMPORT_INSTCONFIG;
          command.prepareCommand(getFileName());
          
          message = Messages.getString("TimesTenGrid.importingInstConfig");
          success = Messages.getString("TimesTenGrid.successfulInstConfigImport");
          cancelled = Messages.getString("TimesTenGrid.instConfigImportCancelled");
        }
        break;
        
      case SQLNET:
        if(export) {
          if(_currentRadioButton.isSelected()){
            command = GridCommand.EXPORT_CURRENT_SQLNET;
            command.prepareCommand(getFileName());
          }else if(_latestRadioButton.isSelected()) {
            command = GridCommand.EXPORT_SQLNET;
            command.prepareCommand(getFileName());
          }else if (_versionRadioButton.isSelected()) {
            command = GridCommand.EXPORT_OTHER_SQLNET;
            command.prepareCommand(String.valueOf(_versionSpinner.getValue()), getFileName());
          }
          
          message = Messages.getString("TimesTenGrid.exportingSQLNet");
          success = Messages.getString("TimesTenGrid.successfulSQLNetExport");
          cancelled = Messages.getString("TimesTenGrid.sqlNetExportCancelled");
        } else {
          command = GridCommand.IMPORT_SQLNET; 
          command.prepareCommand(getFileName());
          
          message = Messages.getString("TimesTenGrid.importingSQLNet");
          success = Messages.getString("TimesTenGrid.successfulSQLNetImport");
          cancelled = Messages.getString("TimesTenGrid.sqlNetImportCancelled");
        }
        break;
        
      case TNS_NAMES:
        if(export) {
          if(_currentRadioButton.isSelected()){
            command = GridCommand.EXPORT_CURRENT_TNSNAMES;
            command.prepareCommand(getFileName());
          }else if(_latestRadioButton.isSelected()) {
            command = GridCommand.EXPORT_TNSNAMES;
            command.prepareCommand(getFileName());
          }else if (_versionRadioButton.isSelected()) {
            command = GridCommand.EXPORT_OTHER_TNSNAMES;
            command.prepareCommand(String.valueOf(_versionSpinner.getValue()), getFileName());
          }
          
          message = Messages.getString("TimesTenGrid.exportingTNSNames");
          success = Messages.getString("TimesTenGrid.successfulTNSNamesExport");
          cancelled = Messages.getString("TimesTenGrid.tnsNamesExportCancelled");
        } else {
          command = GridCommand.IMPORT_TNSNAMES;
          command.prepareCommand(getFileName());
          
          message = Messages.getString("TimesTenGrid.importingTNSNames");
          success = Messages.getString("TimesTenGrid.successfulTNSNamesImport");
          cancelled = Messages.getString("TimesTenGrid.tnsNamesImportCancelled");
        }
        break;
        
      default:
        break;
    }
    
    // Each case also sets the progress text, success text and cancel text that importExport shows.
    importExport(command, message, success, cancelled);
  }
  
  private void importExport(GridCommand command, String message, String success, String cancelled) {
    // A new, cancellable monitor on the main window replaces the verification monitor, because the
    // panel's dialog has already been disposed.
    _progressMonitor = new CustomProgressMonitor (Ide.getMainWindow(), message, 
        Messages.getString("TimesTen.common.pleaseWait"), null);
    _progressMonitor.setCancellable(true);
    
    /* create new Worker Thread */
    SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground () throws Exception {
        // Stays false until the local file has been copied, so the finally block deletes only a
        // temporary file that was actually created.
        boolean importFile = false;
		_progressMonitor.start();
        // The navigator's expansion state is saved before grid models may be refreshed; done()
        // restores it only on the non-cancelled path.
        GridMouseListener.expander.saveExpansionState();
        
        try {
          
          // Three routes: a local export streams JSON output into the file; a local import copies
          // the file to the working host, then imports it; a remote file is used in place.
          if(localFile) {
            if(export) {
              // A local export writes the command's JSON output straight into the selected file.
              // fos is closed whether or not an exception is thrown.
              FileOutputStream fos = new FileOutputStream(selectedFile);
              try {
                firePropertyChange("message", null, message);
                grid.getExecutor().executeCommandGetJson(command, true, fos);
              } finally {
                fos.close();
              }
            }else {
              // The copy target is tempImportFile, set by getFileName when the command was built.
              firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.copyingImportFile"), grid.getExecutor().getWorkingHost().getIPaddress()));
              grid.getExecutor().executeSCP(selectedFile, tempImportFile);
              // This is set once the copy succeeded, so the temporary file is deleted in finally
              // whether or not the import command succeeds.
              importFile = true;
              
              /* import operation */
              firePropertyChange("message", null, message);
              grid.getExecutor().executeCommandGetJson(command, true);
            }
          }else{ // file located on the remote host
            firePropertyChange("message", null, message);
            // For a remote export the command writes the file on the host itself, so its output is
            // not saved locally here.
            grid.getExecutor().executeCommandGetJson(command, true);
          }
          
          /* only if it's import operation we should refresh models to have updated grid */
          if((!export)){
            // Only an import changes the grid, so only an import reloads the grid models before
            // success is reported.
            firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
            grid.refreshGridModels();
          }
          
          firePropertyChange("message", null, success);
          // The property change events go to the progress monitor registered as this worker's
          // listener below; "progress" 100 marks completion.
          firePropertyChange("progress", null, 100);
        
        } catch (GridCommandException | JsonException | FileNotFoundException e) {
          // A failure is reported to the monitor and the worker is then cancelled, so done() takes
          // the same cancel path as when the user presses Cancel.
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }finally {
          // The temporary import file is removed with a Perl delete command on the working host; a
          // failure there is only reported, not thrown.
          if(importFile){ // remove the temporary import file on the working host
            try {
              GridCommand delete = GridCommand.PERL_DELETE_FILES;
              delete.prepareCommand(tempImportFile);
              grid.getExecutor().executePerlScriptCommand(delete, null);
            } catch (GridCommandException e) {
              firePropertyChange("error", null, e.getMessage());
            }
          }
        }
        return null;
      }

      @Override
      protected void done () {
        // Reached both on user cancel and on the errors caught above; either way the running
        // command is stopped and the cancel text is shown.
        if (isCancelled()) {
          /* if user clicked "Cancel" button during the operation */
          grid.getExecutor().stopCurrentExecution();
          firePropertyChange("message", null, cancelled);
          _progressMonitor.finish();
          _progressMonitor.updateMessage(cancelled);
          
        } else {
          if (!export) {
            // After a successful import the user is warned that the model needs to be applied.
            showModelNeedsApplyWarning();
          }
          GridMouseListener.expander.restoreExpansionState();
        }
      }
    };
    // Registering the monitor before execute ensures it receives every "message", "error" and
    // "progress" event the worker fires.
    swingWorker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(swingWorker);
    swingWorker.execute();  
  }
  
  /**
   * Enum type for the ExportImportObject
   */
  public enum ExportImportObject {
    /**
     * GRID_MODEL gets a .json filter and extension and SQLNET and TNS_NAMES get .ora; the two
     * configuration kinds get neither in the Browse handler.
     */
    GRID_MODEL,
    MEMBERSHIP_CONFIGURATION,
    INSTANCE_CONFIGURATION,
    SQLNET,
    TNS_NAMES
  }
  
  private void setNames() {
    // Component names come from the same message keys as the visible text; the version controls
    // exist only in export mode, so they are named only there.
    if (export) {
      _fileTxtField.setName(Messages.getString("TimesTenGrid.fileToExport"),"_fileCmbBox");
      _customButton.setName(Messages.getString("TimesTenGrid.connExport"));
      
      _currentRadioButton.setName(Messages.getString("TimestenTable.current"));
      _latestRadioButton.setName(Messages.getString("TimesTenGrid.latest"));
      _versionRadioButton.setName(Messages.getString("TimesTenGrid.Version"));
      
      _versionSpinner.setName("_versionSpinner");
    } else {
      _fileTxtField.setName(Messages.getString("TimesTenGrid.fileToImport"),"_fileCmbBox");
      _customButton.setName(Messages.getString("TimesTenGrid.import"));
    }
    
    _browseButton.setName(Messages.getString("TimesTenGrid.browse"));
  }
}
