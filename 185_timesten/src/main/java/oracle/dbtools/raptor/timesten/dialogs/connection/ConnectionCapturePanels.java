/*
 * Builds the three tab panels of an index-advice dialog for a TimesTen connection and exposes the
 * choices made in them. The constructor fills _panels in a fixed order (configuration, index
 * advice, workload script), and the typed getters cast by that index, so _panels and _titles must
 * stay aligned. The configuration panel drives the script panel: typing a path and pressing Enter,
 * browsing, or calling validateSelection loads the file's lines into the read-only script editor.
 * The capture mode code is only computed by validateSelection, so callers run it before reading
 * getCaptureMode, and getSqlScript reflects whichever of those three paths last ran.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.advisor.IndexAdvicePanel;
import oracle.dbtools.raptor.timesten.advisor.WorksheetIndexAdvisorPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

/**
 *
 * Panels for capturing a workload and proposing indexes
 *
 * Encapsulates following panels
 *
 * 1. Configuration panel
 *  -- where the query capture mode and the workload script are set
 * 2. Index recommendations panel
 *  -- where index recommendations are displayed
 * 3. SQL panel
 *  -- where the workload script is displayed
 *
 */
public class ConnectionCapturePanels
{
    /**
     * One package-named logger is shared by every nested class; read, close and Swing invocation
     * failures are logged here rather than thrown to the caller.
     */
    private static Logger LOGGER = Logger.getLogger(ConnectionCapturePanels.class.getPackage().getName()) ;

    private  static final String HOME_DIR = System.getProperty("user.home") ;
    /**
     * Platform separator read from the system property; BIServerOptimizerHints appends it after
     * each line when rebuilding the hints text.
     */
    private  static final String LINE_SEPARATOR = System.getProperty("line.separator") ;

    /**
     * Sizes _panels; entry i of _titles is the tab title for panel i, so both arrays must change
     * together.
     */
    private  static final int NUM_PANELS = 3;
    private  final JPanel[] _panels = new JPanel[NUM_PANELS] ;
    private  final String[] _titles = new String[]{Messages.getString("IndexAdvisor.configuration"),
                                       Messages.getString("IndexAdvisor.indexRecommendations"),
                                       Messages.getString("TTJpanel.SQL")} ;
    private  final JEWTDialog _dialog ;

    /**
     * Combo entries in order; validateSelection maps index 0 to mode code 0 and index 1 to 31, so
     * reordering this array changes the codes sent on.
     */
    private  final String[] _captureModes = new String[]{Messages.getString("IndexAdvisor.executeSQL"), Messages.getString("IndexAdvisor.prepareSQL")} ;

    private  final DBObject _dbObject ;
    /**
     * Set once while the configuration panel is built, as a copy of the hints editor text; that
     * editor is not editable, so the copy matches what is shown.
     */
    private String _hints ;
    private  final Connections _connections = Connections.getInstance() ;

    private  String _connectionName ;

    /**
     * The configuration panel is created first, but its listeners only reach panel 2 through
     * getWorkLoadScriptPanel when the user acts, by which time the constructor has filled every
     * slot.
     */
    public ConnectionCapturePanels(JEWTDialog dialog, DBObject dbObject)
    {
      _dbObject = dbObject ;
      _dialog = dialog ;

      _panels[0] = new ConfigurationPanel() ;
      // dbObject is dereferenced here for its connection name and connection, so it must not be
      // null.
      _panels[1] = new IndexAdvicePanel(dbObject.getConnectionName(), dbObject.getConnection(), dialog, false) ;
      _panels[2] = new WorkLoadScriptPanel() ;
    }

    public JPanel[] getPanels()
    { return _panels ; }

    public String[] getTitles()
    {  return _titles ;  }

    public ConfigurationPanel getConfigurationPanel()
    {  return (ConfigurationPanel)_panels[0]  ;  }

    public IndexAdvicePanel getIndexAdvicePanel()
    {  return (IndexAdvicePanel)_panels[1] ;  }

    public WorkLoadScriptPanel getWorkLoadScriptPanel()
    {  return (WorkLoadScriptPanel)_panels[2] ; }

    /**
     * Returns the path last stored by Enter in the field, the browse button or validateSelection;
     * null before any of these has run.
     */
    public String getSqlScript()
    {  return getConfigurationPanel()._sqlScriptFile ; }

    public String getHints()
    { return _hints ; }

    /**
     * The int field stays 0 until validateSelection runs; with the default combo index 1 it
     * becomes 31 only after that call.
     */
    public int getCaptureMode()
    { return getConfigurationPanel()._captureMode ; }

    /**
     * Reflects the checkbox as last toggled by its listener; false until the user selects it.
     */
    public boolean includeOlapOptimizerHints()
    { return getConfigurationPanel().includeOlapOptimizerHints() ; }

    public boolean validateSelection()
    { return getConfigurationPanel().validateSelection() ; }

    /**
     * An inner (non-static) class, so it can write the outer _hints field and call
     * getWorkLoadScriptPanel on the enclosing instance.
     */
    private class ConfigurationPanel extends JPanel
    {
        private JLabel _workLoadLabel ;
        private JTextField _workLoadScriptField ;
        private JButton _browseButton ;
        private String _sqlScriptFile ;

        private JLabel _captureModeLabel ;
        private JComboBox _captureModeMenu ;
        private int _captureMode ;

        private JCheckBox _advancedCheckBox ;
        private JCheckBox _olapOptimizerHints ;
        private JButton _olapOptimizerHintsHelp ;
        private boolean _includeOlapOptimizerHints ;

        private BIServerOptimizerHints _hintsUI ;
        private JScrollPane _hintsUIPane;

        private ConfigurationPanel()
        {
            initGUI() ;
        }

        private void initGUI()
        {
            // Border and GridBag layout are set before initConnectionCaptureGUI adds components
            // with GridBagConstraints.
            setBorder(BorderFactory.createLineBorder(Color.GRAY)) ;
            setLayout(new GridBagLayout()) ;

            initConnectionCaptureGUI() ;
        }

        private boolean includeOlapOptimizerHints()
        {  return _includeOlapOptimizerHints ; }

        private void initConnectionCaptureGUI()
        {
            // row is pre-incremented before use, so the grid starts at row 1: capture mode on 1,
            // script on 2, the hints checkbox on 3 and the hints pane on 4.
            int row = 0 ;
            Insets insets = new Insets(10, 5, 0, 0) ;

            _captureModeLabel = new JLabel(Messages.getString("IndexAdvisor.captureMode")) ;
            _captureModeMenu = new JComboBox(_captureModes) ;
            // Defaults to the second entry, which validateSelection turns into mode code 31.
            _captureModeMenu.setSelectedIndex(1) ;

            add( _captureModeLabel, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;
            add(_captureModeMenu, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;

            _workLoadLabel = new JLabel(Messages.getString("IndexAdvisor.workloadScript")) ;
            _workLoadScriptField = new JTextField(64) ;
            // Fires on Enter; the raw, untrimmed text is stored first and then shown, so a missing
            // path still updates _sqlScriptFile even though setScript(String) only shows an error
            // dialog.
            _workLoadScriptField.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    JTextField textField = (JTextField)ae.getSource() ;
                    _sqlScriptFile = textField.getText() ;

                    getWorkLoadScriptPanel().setScript(textField.getText()) ;
                }
            }) ;
            add(_workLoadLabel, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;
            // Only the text field has weightx 1.0 with horizontal fill, so it takes all extra
            // width while the label and button keep their preferred sizes.
            add(_workLoadScriptField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0)) ;

            // Add Button to invoke File chooser
            _browseButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.browse"))) ;
            // The label has its mnemonic marker stripped while the key code comes from the same
            // message, so the marker sets the shortcut without showing in the text.
            _browseButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.browse"))) ;
            add(_browseButton, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, insets, 0, 0)) ;
            _browseButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    JFileChooser chooser = new JFileChooser() ;
                    chooser.setFileFilter(new FileFilter() {
                        @Override
                        public String getDescription()
                        { return Messages.getString("IndexAdvisor.SQLFiles") ; }

                        @Override
                        public boolean accept(File file)
                        {
                            // Directories pass so the user can navigate; the extension test is
                            // case-insensitive, e.g. "Load.SQL" passes but "load.sql.bak" does
                            // not.
                            if ((file.isDirectory()) || (file.getName().toLowerCase().endsWith(".sql"))) //$NON-NLS-1$
                                return true ;
                            else
                               return false ;
                        }
                    }) ;

                    if (chooser.showOpenDialog(ConfigurationPanel.this) == JFileChooser.APPROVE_OPTION)
                    {
                       // On approval the absolute path is stored, echoed into the field and loaded
                       // through setScript(File), which skips the existence check of
                       // setScript(String).
                       _sqlScriptFile = chooser.getSelectedFile().getAbsolutePath() ;
                       _workLoadScriptField.setText(_sqlScriptFile) ;
                       getWorkLoadScriptPanel().setScript((chooser.getSelectedFile()).getAbsoluteFile()) ;
                    }
                }
            }) ;

            _olapOptimizerHints = new JCheckBox(Messages.getString("IndexAdvisor.includeBIOptimizers")) ;
            _olapOptimizerHints.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    // Both branches set the flag, show or hide the hints pane, then invalidate and
                    // validate so the GridBag layout collapses or restores row 4.
                    if(_olapOptimizerHints.isSelected() == true)
                    {
                        _includeOlapOptimizerHints = true;
                        _hintsUIPane.setVisible(true) ;
                        invalidate() ;
                        validate() ;
                    }
                    else
                    {
                        _includeOlapOptimizerHints = false;
                        _hintsUIPane.setVisible(false) ;
                        invalidate() ;
                        validate() ;
                    }
                }
            }) ;
            add(_olapOptimizerHints, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;

            // The hints file is read synchronously while this panel is built, and _hints is copied
            // from it immediately.
            _hintsUI = new BIServerOptimizerHints() ;
            _hints = _hintsUI.getHints() ;

            Component gui = _hintsUI.getGUI() ;
            _hintsUIPane = new JScrollPane(gui) ;
            _hintsUIPane.setVisible(false) ;
            // The hints pane spans columns 0 and 1 and ipady 80 adds 80 pixels to its minimum
            // height; it starts hidden until the checkbox is selected.
            add(_hintsUIPane, new GridBagConstraints(0, ++row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 80)) ;
        }

        /**
         * Alternative layout: an Advanced checkbox shows or hides the panel from
         * initializeAdvancedOptions, and the combo defaults to index 0, which validateSelection
         * maps to mode code 0.
         */
        private void initConnectionCaptureGUINOTUSED()
        {
            int row = 0 ;
            Insets insets = new Insets(10, 5, 0, 0) ;
            // Built first and held in a final local because the checkbox listener below captures
            // it.
            final JPanel advancedPanel = initializeAdvancedOptions() ;

            _advancedCheckBox = new JCheckBox("Advanced") ;
            _advancedCheckBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    if (_advancedCheckBox.isSelected())
                    {
                        advancedPanel.setEnabled(true) ;
                        advancedPanel.setVisible(true) ;
                    }
                    else
                    {
                        advancedPanel.setEnabled(false) ;
                        advancedPanel.setVisible(false) ;
                    }
                }
            }) ;
            // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the checkbox takes the rest of
            // row 0.
            add(_advancedCheckBox, new GridBagConstraints(0, row, 0, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, insets, 0, 0)) ;

            _captureModeLabel = new JLabel(Messages.getString("IndexAdvisor.captureMode")) ;
            _captureModeMenu = new JComboBox(_captureModes) ;
            _captureModeMenu.setSelectedIndex(0) ;

            add(_captureModeLabel, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;
            add(_captureModeMenu, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;

            _workLoadLabel = new JLabel("Workload script") ;
            _workLoadScriptField = new JTextField(64) ;
            _workLoadScriptField.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    JTextField textField = (JTextField)ae.getSource() ;
                    _sqlScriptFile = textField.getText() ;

                    getWorkLoadScriptPanel().setScript(textField.getText()) ;
                }
            }) ;
            add(_workLoadLabel, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;
            add(_workLoadScriptField, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;

            // Add Button to invoke File chooser
            _browseButton = new JButton(Messages.getString("IndexAdvisor.browse")) ;
            add(_browseButton, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;
            _browseButton.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                    JFileChooser chooser = new JFileChooser() ;
                    if (chooser.showOpenDialog(ConfigurationPanel.this) == JFileChooser.APPROVE_OPTION)
                    {
                       _sqlScriptFile = chooser.getSelectedFile().getAbsolutePath() ;
                       _workLoadScriptField.setText(_sqlScriptFile) ;
                       getWorkLoadScriptPanel().setScript((chooser.getSelectedFile()).getAbsoluteFile()) ;
                    }
                }
            }) ;

            // Placed on the last row and then disabled and hidden; only selecting the Advanced
            // checkbox reveals it.
            add(advancedPanel, new GridBagConstraints(0, ++row, 0, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0)) ;
            advancedPanel.setEnabled(false) ;
            advancedPanel.setVisible(false) ;
        }

        /**
         * Builds a panel with the optimizer-hints checkbox and a help button on row 0, and assigns
         * the _olapOptimizerHints field, replacing any checkbox stored there before.
         */
        private JPanel initializeAdvancedOptions()
        {
           int row = 0 ;
           final String lineTerminator = TimesTenUtil.getLineSeparator() ;
           Insets insets = new Insets(10, 5, 0, 0) ;

           JPanel panel = new JPanel(new GridBagLayout()) ;

           // Optimizer hints
           _olapOptimizerHints = new JCheckBox(Messages.getString("IndexAdvisor.includeBIOptimizers")) ;
           panel.add(_olapOptimizerHints, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0)) ;

           Icon icon = OracleIcons.getIcon("help.png") ;
           _olapOptimizerHintsHelp = new JButton(Messages.getString("IndexAdvisor.whatIsThis"), icon) ;
           _olapOptimizerHintsHelp.addActionListener(new ActionListener()
           {
                @Override
                public void actionPerformed(ActionEvent ae)
                {
                     // Each click rereads the bundled hints resource, joins its lines with the
                     // TimesTenUtil separator and shows the text in an information dialog owned by
                     // _dialog.
                     InputStream inputStream = getClass().getResourceAsStream("/oracle/dbtools/raptor/timesten/advisor/OlapOptimizerHints.properties") ;
                     BufferedReader bufferedReader = null ;

                     try
                     {
                         StringBuilder stringBuilder = new StringBuilder(2048) ;
                         bufferedReader = new BufferedReader(new InputStreamReader(inputStream)) ;
                         String line = null ;

                         while((line = bufferedReader.readLine()) != null)
                         {
                             stringBuilder.append(line) ;
                             stringBuilder.append(lineTerminator) ;
                         }

                         MessageDialog.information(_dialog, stringBuilder, Messages.getString("IndexAdvisor.olapOptimizerHints"), null) ;
                     }
                     catch (IOException ex)
                     { LOGGER.log(Level.SEVERE, "Can't read optimizer hints", ex) ; }
                     finally
                     {
                         // Closing in finally releases the stream even when reading fails; closing
                         // the BufferedReader also closes the wrapped resource stream.
                         if (bufferedReader != null)
                         {
                              try
                              { bufferedReader.close() ; }
                              catch (IOException ex)
                              { LOGGER.log(Level.SEVERE, "Can't close stream", ex) ; }
                         }
                    }
                }
            }) ;
            panel.add(_olapOptimizerHintsHelp, new GridBagConstraints(1, row, 0, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, insets, 0, 0)) ;

            return(panel) ;
        }

        /**
         * Must run before getSqlScript() or getCaptureMode() are read: it copies the trimmed text
         * field into _sqlScriptFile and maps the combo index to a mode code. It returns false
         * when the script path is not an existing file; a missing file also shows an error
         * dialog.
         */
        private boolean validateSelection()
        {
            // Trimming means "  /tmp/load.sql " is stored and checked as "/tmp/load.sql".
            _sqlScriptFile = _workLoadScriptField.getText().trim() ;
            // setScript(String) warns only when the path does not exist; a directory exists, so it
            // raises no dialog, yet isFile below still returns false for it.
            getWorkLoadScriptPanel().setScript(_sqlScriptFile) ;

            // capture mode codes: 0 = execute SQL, 31 = prepare SQL
            if (_captureModeMenu.getSelectedIndex() == 0)
                _captureMode = 0 ;
            else
                _captureMode = 31 ;

            return(new File(_sqlScriptFile).isFile()) ;
        }
    }

    /**
     * Read-only viewer for the workload file. setScript(String) checks that the path exists and
     * shows an error otherwise; setScript(File) loads directly and routes the loading onto the
     * event thread.
     */
    private class WorkLoadScriptPanel extends JPanel
    {
        private BasicEditorPane _scriptPane ;

        private WorkLoadScriptPanel()
        {
             setLayout(new BorderLayout()) ;
             initGUI() ;
        }

        /**
         * A MalformedURLException from the conversion is logged and the file is not displayed,
         * leaving the pane as it was.
         */
        private void setScript(File script)
        {
           try
           {
                // only checks that the file can be expressed as a URL
                script.toURI().toURL() ;
                displayScript(script) ;
            }
            catch (MalformedURLException e1)
            { LOGGER.log(Level.SEVERE, "Bad URL", e1) ; }
        }

        /**
         * On the event dispatch thread the pane is filled at once; otherwise invokeAndWait blocks
         * the caller until it is filled, and invocation or interrupt failures are only logged.
         */
        private void displayScript(final File f)
        {
           Runnable run = new Runnable()
           {
             @Override
             public void run()
             {
                 populatePane(f) ;
                 invalidate() ;
                 validate() ;
             }
           } ;

           if (SwingUtilities.isEventDispatchThread())
               run.run() ;
           else
           {
              try
              { SwingUtilities.invokeAndWait(run) ; }
              catch (InvocationTargetException e)
              { LOGGER.log(Level.SEVERE, "Invocation exception", e) ; }
              catch (InterruptedException e)
              { LOGGER.log(Level.SEVERE, "Iterruped exception", e) ; }
           }
        }

        /**
         * The document is cleared first so a new script replaces the old one; each line gets the
         * separator appended, so "a\nb" becomes "a", separator, "b", separator, ending in a
         * separator even when the file does not.
         */
        private void populatePane(File file)
        {
           BufferedReader reader = null ;
           String line = null ;

           Document doc = _scriptPane.getDocument() ;
           String newLine = TimesTenUtil.getLineSeparator() ;

           try
           {
              if (doc.getLength() > 0)
                  doc.remove(0, doc.getLength()) ;

              reader = new BufferedReader(new FileReader(file)) ;

              while ((line = reader.readLine()) != null)
                  doc.insertString(doc.getLength(), line + newLine, null) ;

              _scriptPane.invalidate() ;
           }
           catch(IOException ex)
           { LOGGER.log(Level.SEVERE, "Error while writing to SQL  panel", ex) ; }
           catch(BadLocationException ex)
           { LOGGER.log(Level.SEVERE, "Error while writing to SQL  panel", ex) ; }
           finally
           {
              // reader stays null when the FileReader constructor throws, so the close is guarded.
              if (reader != null)
              {
                 try
                 { reader.close() ; }
                 catch(IOException ex)
                 { LOGGER.log(Level.SEVERE, "Error while closing statement", ex) ; }
              }
           }
        }

        private void setScript(String script)
        {
           File scriptFile = new File(script) ;

           if (!scriptFile.exists())
           {
               // The dialog is owned by this panel; returning here leaves any previously displayed
               // script in the pane.
               MessageDialog.error(WorkLoadScriptPanel.this,
                                   Messages.getString("IndexAdvisor.specifiedScriptFileDoesNotExist"),
                                   Messages.getString("IndexAdvisor.workloadScriptFileDoesNotExist"),
                                   Messages.getString("IndexAdvisor.workloadScriptFileDoesNotExist")) ;
               return ;
           }

           setScript(scriptFile) ;
        }

        private void initGUI()
        {
            // The editor comes from WorksheetIndexAdvisorPanel and is made read-only; both scroll
            // bars are always shown so long lines and long scripts stay reachable.
            _scriptPane = WorksheetIndexAdvisorPanel.createEditorPane() ;
            _scriptPane.setEditable(false) ;
            add(new JScrollPane(_scriptPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS), BorderLayout.CENTER) ;
        }
    }

    /**
     * Loads optimizer hint text into a read-only editor when constructed; getGUI hands out that
     * editor and getHints returns its current text.
     */
    public static class BIServerOptimizerHints
    {
        /**
         * Read once when the class is initialized; when the system property is unset, the bundled
         * properties resource is used instead.
         */
        final static String HINTS_FILE = System.getProperty("biserver.timesten.indexadvisor.hints.file") ;
        private BasicEditorPane theHintsPane ;

        public BIServerOptimizerHints()
        {  initGUI() ; }

        private void initGUI()
        {
            theHintsPane = WorksheetIndexAdvisorPanel.createEditorPane() ;
            // Preferred size 600 by 400; inside the configuration panel it sits in a scroll pane
            // that starts hidden.
            theHintsPane.setPreferredSize(new Dimension(600, 400)) ;
            theHintsPane.setEditable(false) ;

            InputStream inStream = null ;
            try
            {
               if (HINTS_FILE == null)
                   inStream = this.getClass().getResourceAsStream("/oracle/dbtools/raptor/timesten/advisor/OlapOptimizerHints.properties") ;
               else
                   inStream = new FileInputStream(HINTS_FILE) ;
            }
            catch (FileNotFoundException ex)
            { LOGGER.log(Level.SEVERE, "Can't find Hints file", ex) ; }

            // If the resource or file could not be opened, inStream is null here and the hints
            // pane is left empty.
            if (inStream == null)
                return ;

            // No charset is given, so the platform default charset decodes the file.
            InputStreamReader reader = new InputStreamReader(inStream) ;
            BufferedReader bufferedReader = new BufferedReader(reader) ;
            String line = null ;
            Document doc = theHintsPane.getDocument() ;

            try
            {
                // Each line is inserted and then followed by LINE_SEPARATOR; a
                // BadLocationException on one line is logged and the loop moves on to the next
                // line.
                while((line = bufferedReader.readLine()) != null)
                {
                    try
                    {
                        doc.insertString(doc.getLength(), line, null) ;
                        doc.insertString(doc.getLength(), LINE_SEPARATOR, null) ;
                    }
                    catch (BadLocationException ex)
                    { LOGGER.log(Level.SEVERE, "Error while reading hints", ex) ; }
                }
            }
            catch (IOException ex)
            { LOGGER.log(Level.SEVERE, "Error while reading hints", ex) ; }
            finally
            {
                // bufferedReader is never null here because the method returned earlier when
                // inStream was null.
                try
                { bufferedReader.close() ; }
                catch (IOException ex)
                { LOGGER.log(Level.SEVERE, "Can't close stream", ex) ; }
            }
        }

        public Component getGUI()
        { return theHintsPane ; }

        /**
         * Reads the editor text on each call; because the editor is read-only this is the text
         * loaded in initGUI.
         */
        public String getHints()
        {  return theHintsPane.getText() ; }
    }
}
