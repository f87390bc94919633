/*
 * Exports client/server DSN definitions from the grid to a file, or reads such a file and
 * registers the chosen DSNs with the ttinstalldsn command. In export mode, the constructor starts
 * a background worker that runs EXPORT_DSN and fills the table with the DSN section names. OK then
 * writes the command output to the chosen file on a second worker and, on Windows, may run
 * installDSN. In import mode, choosing a file through Browse fills the table from that file, and
 * OK runs installDSN. The parallel vectors dsnTokens and dsnSelected are shared by the table model
 * and the install command. installDSN waits on exportWorker, so the file is written before it is
 * installed.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * DSN exportation/importation functionality
 */
public class RegisterClientServerDSN extends TTGUIBasePanel
{
  
  /**
   * The file written by an export, read by an import, and passed to ttinstalldsn with -f.
   */
  private File selectedFile;
  /**
   * Only lives inside getDSNparameters, where it is written and then deleted in the same finally
   * block.
   */
  private File tempFile;
  /**
   * The most recent export worker; installDSN blocks on it so that it never installs from a
   * half-written file.
   */
  private SwingWorker<Void, Void> exportWorker;

  private boolean export;
  private boolean windows; 
  /**
   * Set true only by an approved Browse choice, and checked before OK does anything.
   */
  private boolean validFile = false; 


  /**
   * Filled by getOsName each time it is called.
   */
  private String OS = null;
  
  /**
   * DSN section names, kept index-aligned with dsnSelected: row i is dsnTokens[i] with check state
   * dsnSelected[i], and both vectors are always cleared and appended together.
   */
  Vector<String> dsnTokens = new Vector<String>(); 
  Vector<Boolean> dsnSelected = new Vector<Boolean>();
    
  private String getOsName()
  {
    OS = System.getProperty("os.name");
    return OS;
  }
  
  private boolean isWindows()
  {
    // Any os.name value beginning with "Windows" counts, for example "Windows 10".
    return getOsName().startsWith("Windows");
  }
  
  private JPanel _exportPanel;
  private JPanel _installPanel;
  private JTable installDSNTable;
  private JLabel _fileLabel;
  private AutoCompleteComponent _fileTxtField;
  private JButton _customButton;
  private JButton _browseButton;
  private JButton _checkButton;  
  private JButton _uncheckButton;  
  /**
   * Key under which MessageDialog stores the user's remembered answer to the register prompt.
   */
  static final String CONFIRMATION_ID = "InstallDSNconfirmation";
  
  /**Column names of the DSN table*/
  private static final String COLUMNS_DSN[] = 
    {
      "Selector", "DSN"
    };
  
  /**
   * Column indices of the table, in the same order as COLUMNS_DSN.
   */
  private enum dsnTableIdx
  {   
    INSTALL(0), DSN(1);
    
    private final int value;
    
    private dsnTableIdx(int value)
    {
      this.value = value;
    }
    
    public int getValue()
    {
      return this.value;
    }
  }
  
  /**
   * Reads dsnTokens and dsnSelected directly, so callers must fire a table change after altering
   * either vector.
   */
  private exportDSNModel model = new exportDSNModel();

  /**
   * Constructor
   * @param export True for export, false for import
   */
  public RegisterClientServerDSN(boolean export)
  {
    this.export = export;
    this.windows = isWindows();
    dsnTokens.clear(); 
    dsnSelected.clear(); 
    installDSNTable = new JTable(model); 
    // Column 0 holds the check box, so it is capped at 50 pixels.
    installDSNTable.getColumnModel().getColumn(0).setMaxWidth(50);
    installDSNTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Only export mode loads names at construction, and it does so asynchronously: the table
    // refreshes when the worker finishes. Import mode waits until a file is chosen.
    if (export)
      getDSNparameters(); 
    initGUI();    
  }

  /**
   * Initialize the GUI
   */
  private void initGUI() 
  { 
    // Suggestions come from the LOCAL_PATH entry, which Browse updates.
    _fileTxtField = new AutoCompleteComponent(25, TTGridRootNode.getStorage().getSuggestion("LOCAL_PATH"));
    _browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));
    _browseButton.addActionListener(this);
    _checkButton = new JButton(Messages.getString("TimesTenGrid.checkDSN"));
    _checkButton.addActionListener(this);
    _uncheckButton = new JButton(Messages.getString("TimesTenGrid.uncheckDSN"));
    _uncheckButton.addActionListener(this);
    
    _fileLabel = new JLabel();
    _fileLabel.setLabelFor(_fileTxtField);
    
    _installPanel = new JPanel(new GridBagLayout());
    _installPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.installDSNTitle")));
    _installPanel.add(_checkButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    _installPanel.add(_uncheckButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The table spans all three columns below the buttons and takes all extra space.
    _installPanel.add(new JScrollPane(installDSNTable), new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    _exportPanel = new JPanel(new GridBagLayout());
    if (export)
    {
      _fileLabel.setText(Messages.getString("TimesTenGrid.fileToExport"));
      _exportPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.exportDSNTitle")));
      _customButton = new JButton(Messages.getString("TimesTenGrid.exportDSN"));
    }
    else
    {
      _fileLabel.setText(Messages.getString("TimesTenGrid.fileToImport"));
      _exportPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.importDSNTitle")));
      _customButton = new JButton(Messages.getString("TimesTenGrid.okInstallDSN"));
      // the install DSN table is only shown on import
      this.add(_installPanel, new GridBagConstraints(0, 3, 3, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
          GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }
    _customButton.addActionListener(this);
    _exportPanel.add(_fileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    _exportPanel.add(_fileTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    _exportPanel.add(_browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The file row sits at grid row 1, above the install panel that import mode places at rows 3
    // and 4.
    this.add(_exportPanel, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    _fileTxtField.requestFocus();
  }

  /**
   * Returns the OK button
   * @return the Custom button
   */
  public JButton getCustomButton()
  {
    return _customButton;
  }

  /**
   * Handles the OK, Browse, Check and Uncheck button clicks
   * @param event
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == _customButton)
    {
      // validFile is set nowhere but Browse, so in export mode OK does nothing until a file has
      // been picked there. After that, the text field's path, even if edited, is what gets
      // written.
      if (export && validFile)
      {
        String s = _fileTxtField.getText().trim(); 
        if (s.isEmpty())
        {
          Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noFile")); 
          return; 
        }
        selectedFile = new File(s);
        // makeExportCall only starts a worker and returns at once; installDSN later waits on that
        // worker.
        this.makeExportCall(); 
        // On Windows the exported DSNs may also be registered locally; a saved answer to this
        // prompt is reused.
        if (windows) // installDSN if windows  
        {
          // A stored answer for CONFIRMATION_ID skips the prompt; a stored yes still installs.
          if (MessageDialog.getPersistence().getConfirmed(CONFIRMATION_ID) == null)
          {
            // The prompt lists every name in dsnTokens through getDSNs. Yes installs; no disposes
            // the dialog.
            if (Common.displayOptionalConfirm(
                CONFIRMATION_ID,
                null,
                MessageFormat.format(Messages.getString("TimesTenGrid.registerDSNprompt"), 
                                               this.getDSNs(dsnTokens)), 
                Messages.getString("TimesTenGrid.registerDSNTitle"),
                null))
            {
              this.installDSN(); 
            }
            else
            {
              _dialog.dispose(); 
            }
          }
          else if (Boolean.TRUE.equals(MessageDialog.getPersistence().getConfirmed(CONFIRMATION_ID)))
          {
            this.installDSN(); 
          }
          else 
          {
            // A remembered no leaves the export done and the dialog open.
            return; 
          }
        }
      }
      else if (validFile)
      {
        // Import mode installs whichever rows are checked at this moment.
        this.installDSN(); 
      }
      else
      {
        return; 
      }
    }
    else if (event.getSource() == _browseButton)
    {
      String currentDirectory = TTGridRootNode.getInstance().getCurrentDirectory();
      JFileChooser chooser = new JFileChooser(currentDirectory);
      chooser.setDialogTitle(Messages.getString("TimesTenGrid.exportDSNTitle"));
      // Only files can be chosen.
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int approvalState;
      if (export)
      {
        approvalState = chooser.showSaveDialog(Ide.getMainWindow());
      }
      else
      {
        // Import uses an open dialog with a "Choose" approve button instead of a save dialog.
        approvalState = chooser.showDialog(Ide.getMainWindow(), "Choose");
      }
      if (approvalState == JFileChooser.APPROVE_OPTION)
      {
        // The chosen directory is remembered both as the navigator's current directory and as the
        // LOCAL_PATH suggestion for the text field.
        TTGridRootNode.getInstance().setCurrentDirectory(chooser.getCurrentDirectory().getAbsolutePath());
        TTGridRootNode.getStorage().saveSuggestion("LOCAL_PATH",
            chooser.getCurrentDirectory().getAbsolutePath());
        selectedFile = chooser.getSelectedFile();
        _fileTxtField.setText(selectedFile.getAbsolutePath());
        
        validFile = true; 
        // Each approved import file replaces the table rows with its sections.
        if (!export)
          makeImportCall(); 
        
      }
    }
    else if (event.getSource() == _checkButton)
    {
      
      // Checks every row; the table event then repaints the check boxes.
      for (int ii = 0; ii < dsnSelected.size(); ii++)
      {
        dsnSelected.set(ii, true); 
      }
      model.fireTableDataChanged();
       
    }
    else if (event.getSource() == _uncheckButton)
    {
      for (int ii = 0; ii < dsnSelected.size(); ii++)
      {
        dsnSelected.set(ii, false); 
      }
      model.fireTableDataChanged();
    }
  }
  
  /**
   * Builds one bulleted line per name; for example, ["a","b"] gives "\n- a\n- b", and an empty
   * vector gives "".
   */
  public String getDSNs(Vector<String> dsns)
  {
    String s = ""; 
    for (int ii = 0; ii < dsns.size(); ii++)
    {
      s += "\n- " + dsns.get(ii); 
    }
    return s; 
  }
  
  /**
   * Runs EXPORT_DSN on a background worker and turns the bracketed section names in its output
   * into table rows. The progress monitor cannot be cancelled.
   */
  private void getDSNparameters()
  {
    final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.getClientServerDSN"),
        Messages.getString("TimesTenGrid.gettingClientServerDSN"), null);
    _progressMonitor.setCancellable(false);
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
    {
      @Override
      protected Void doInBackground() throws Exception
      {
        String dsn = null; 
        try
        {
          _progressMonitor.start();
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.executeTNSNamesExport")); 
          GridCommand cmd = GridCommand.EXPORT_DSN;
          cmd.prepareCommand("");
          // The returned text is the full DSN definition file that the section names are parsed
          // from.
          dsn = grid.getExecutor().executeCommandGetString(cmd, true); 
        }
        catch (GridCommandException e)
        {
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        
        BufferedWriter writer = null;
        try
        {
          tempFile = File.createTempFile("sys.odbc", "ini");
          writer = new BufferedWriter(new FileWriter(tempFile));
          writer.write(dsn);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (writer != null)
            writer.close();
          if (tempFile != null)
            tempFile.delete();
        }
        // The non-greedy group stops at the first closing bracket, so "[x]\n[d1]\n[d2]" yields the
        // rows d1 and d2, and "[a][b]" counts as two sections.
        final Pattern pattern = Pattern.compile("\\[(.*?)\\]"); 
        Matcher matcher = pattern.matcher(dsn); 
        // the first bracketed section is skipped
        matcher.find(); 
        String name = ""; 
        while(matcher.find())
        {
            name = matcher.group(1); 
            dsnTokens.addElement(name); 
            // Every parsed DSN starts out checked.
            dsnSelected.addElement(true); 
        }
        firePropertyChange("progress", 0, 100);
        return null;
      }

      @Override
      protected void done()
      {
        _progressMonitor.finish();
        // The table is refreshed only when the monitor reports success and the worker was not
        // cancelled.
        if (_progressMonitor.successfulExecution() && !isCancelled())
        {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
          model.fireTableDataChanged();
          _progressMonitor.close();
        }
        else
        {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.TNSNamesExportCancelled"));
        }
      }
    };
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);
    worker.execute();
  }
  
  /**
   * Runs ttinstalldsn on a background worker for the file in selectedFile and the checked DSN
   * names. Any command failure is shown through the monitor's error property.
   */
  private void installDSN()
  {
    final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.installClientServerDSN"),
        Messages.getString("TimesTenGrid.installingClientServerDSN"), null);
    _progressMonitor.setCancellable(false);
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
    {
      @Override
      protected Void doInBackground() throws Exception
      {
        try
        {
          _progressMonitor.start();
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.executeTNSNamesinstall")); 
          // get() blocks until the export worker ends. A cancelled or failed export stops the
          // install before the command is built.
          if (exportWorker != null)
          {
            try
            {
              exportWorker.get();
            }
            catch (CancellationException | ExecutionException e)
            {
              firePropertyChange("error", null, Messages.getString("TimesTenGrid.clientServerDSNExportCancelled"));
              cancel(true);
              return null;
            }
          }
          List<String> cmd = new ArrayList<String>();
          cmd.add("ttinstalldsn");
          cmd.add("-f");
          // Backslashes become forward slashes, so C:\a\b.ini is passed as C:/a/b.ini.
          cmd.add(selectedFile.getAbsolutePath().replace("\\", "/"));
          // Only rows whose flag is true add their name. With none checked, the command gets only
          // -f and the file.
          for (int ii = 0; ii < dsnSelected.size(); ii++)
          {
           if (dsnSelected.get(ii)) 
             cmd.add(dsnTokens.get(ii)); 
          }
          // The process output is read and its exit status checked before success is reported.
          Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
          // Standard error is merged into this stream, and the \Z delimiter reads all of the
          // output as one token, or "" if there is none.
          Scanner output = new Scanner(process.getInputStream()).useDelimiter("\\Z");
          String text = output.hasNext() ? output.next() : "";
          output.close();
          // A non-zero exit status shows the tool's own output as the error, and the cancel makes
          // done report the install as cancelled.
          if (process.waitFor() != 0)
          {
            firePropertyChange("error", null, text);
            cancel(true);
          }
        } 
        catch (IOException e)
        {
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        firePropertyChange("progress", 0, 100);
        return null;
      }

      @Override
      protected void done()
      {
        _progressMonitor.finish();
        if (_progressMonitor.successfulExecution() && !isCancelled())
        {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.successfulClientServerDSNInstall"));
          model.fireTableDataChanged();
          _progressMonitor.close();
        }
        else
        {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.TNSNamesInstallCancelled"));
        }
      }
    };
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);
    worker.execute();
  }

  
  /**
   * Runs on the calling thread, reading the whole file and replacing every table row with the
   * file's section names after the first.
   */
  private void makeImportCall()
  {
    Scanner scanner = null;
    String name = ""; 
    try
    {
      
      scanner = new Scanner(selectedFile);
      // The \Z delimiter reads the whole file as one token; an empty file gives no token and so no
      // rows.
      String dsn = scanner.useDelimiter("\\Z").hasNext() ? scanner.next() : "";
      scanner.close();
      // Both vectors are emptied before refilling so that their lengths stay equal.
      dsnTokens.clear(); 
      dsnSelected.clear(); 
      final Pattern pattern = Pattern.compile("\\[(.*?)\\]"); 
      Matcher matcher = pattern.matcher(dsn); 
      // the first bracketed section is skipped
      matcher.find(); 
      name = ""; 
      while(matcher.find())
      {
          name = matcher.group(1); 
          dsnTokens.addElement(name); 
          dsnSelected.addElement(true); 
      }
       
      model.fireTableDataChanged(); 
    }
    catch (FileNotFoundException e)
    {
      // The Scanner constructor throws before the vectors are cleared, so a missing file leaves
      // the previous rows in place.
      e.printStackTrace();
      Common.displayErrorMsg(this, e.getMessage());
    }
  }
  
  
  /**
   * Prepares EXPORT_DSN with an empty argument and hands it to export with the DSN-specific
   * messages.
   */
  private void makeExportCall()
  {
    GridCommand cmd = GridCommand.EXPORT_DSN;
    cmd.prepareCommand("");
    export(cmd, Messages.getString("TimesTenGrid.exportingClientServerDSN"),
        Messages.getString("TimesTenGrid.successfulClientServerDSNExport"),
        Messages.getString("TimesTenGrid.clientServerDSNExportCancelled"));
  }

  /**
   * Export the client/server DSNs to the selected file
   * @param cmd the command to execute
   * @param progressMsg the message to display in progress monitor
   * @param successMsg the message to display after successful operation
   * @param cancelMsg the message to display if operation cancelled
   */
  private void export(final GridCommand cmd, final String progressMsg, final String successMsg, final String cancelMsg)
  {
    // Unlike the other two workers, this monitor can be cancelled.
    _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), progressMsg, Messages.getString("TimesTen.common.pleaseWait"), null);
    _progressMonitor.setCancellable(true);
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
    {
      @Override
      protected Void doInBackground() throws Exception
      {
        _progressMonitor.start();
        // The navigator expansion state is saved here and restored in done only on success.
        GridMouseListener.expander.saveExpansionState();
        try
        {
          // FileWriter creates selectedFile or truncates its existing contents.
          FileWriter writer = new FileWriter(selectedFile);
          try
          {
            firePropertyChange("message", null, progressMsg);
            // The writer opened above is closed even if the command throws.
            writer.write(grid.getExecutor().executeCommandGetString(cmd, true));
          }
          finally
          {
            writer.close(); 
          }
          firePropertyChange("message", null, successMsg);
          firePropertyChange("progress", null, 100);
        }
        catch (GridCommandException | IOException e)
        {
          firePropertyChange("error", null, e.getMessage());
          // cancel(true) sends done down its cancelled branch.
          cancel(true);
        }
        return null;
      }

      @Override
      protected void done()
      {
        // On cancel, the grid executor's running command is stopped and the monitor is left
        // showing cancelMsg. Otherwise the expansion state is restored and the monitor closed.
        if (isCancelled())
        {
          grid.getExecutor().stopCurrentExecution();
          firePropertyChange("message", null, cancelMsg);
          _progressMonitor.finish();
          _progressMonitor.updateMessage(cancelMsg);
        }
        else
        {
          GridMouseListener.expander.restoreExpansionState();
          _progressMonitor.close();
        }
      }
    };
    // Stored before execute so that an installDSN started right afterwards finds this worker.
    exportWorker = worker;
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);
    worker.execute();
  }

  
  //class for custom dsn tables
  class exportDSNModel extends AbstractTableModel
  {
    /**Returns the number of rows in the model*/    
    @Override
    public int getRowCount()
    {
      // One row per parsed DSN name.
      return dsnTokens.size();
    }
    /**Returns the number of columns in the model*/
    @Override
    public int getColumnCount()
    {      
      return COLUMNS_DSN.length;
    }   
    /**Returns the value for the cell at columnIndex and rowIndex*/
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {     
      // Column 0 yields a Boolean and column 1 a String.
      if (columnIndex == dsnTableIdx.INSTALL.getValue()) 
        return dsnSelected.get(rowIndex);     
      else if (columnIndex == dsnTableIdx.DSN.getValue())
        return dsnTokens.get(rowIndex); 
      else 
        return null;      
    }
    
    /**Toggles the selection when the cell in the install column is edited*/
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {    
      // The passed value is ignored, and the stored flag is flipped instead, as a check box click
      // would do.
      if (columnIndex == dsnTableIdx.INSTALL.getValue())
        dsnSelected.set(rowIndex, !dsnSelected.get(rowIndex)); 
      
      // AbstractTableModel.setValueAt does nothing, so this call fires no table event.
      super.setValueAt(value, rowIndex, columnIndex); 
    }
    /**Returns the name of the selected column*/
    @Override
    public String getColumnName(int columnIndex) 
    {      
      return COLUMNS_DSN[columnIndex];
    }
    /**Returns whether the cell is editable or not*/
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) 
    {
      // Only the check box column can be edited.
      if (columnIndex == dsnTableIdx.INSTALL.getValue())      
        return true;    
      else
        return false;
    }
    /**Returns the class for the specified column*/
    @Override
    public Class<?> getColumnClass(int columnIndex) 
    {      
      // The type is taken from row 0, so column 0 reports Boolean, which JTable draws as a check
      // box.
      return getValueAt(0, columnIndex).getClass();
    }
  }

}
