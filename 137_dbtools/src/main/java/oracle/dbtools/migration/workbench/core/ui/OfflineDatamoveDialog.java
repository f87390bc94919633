/*
 * Builds a one-page dialog that collects a converted-model connection and an output directory,
 * then starts an offline data move with them. launch takes the connection from the selected
 * navigator node and sets m_known, so the form shows only the directory row. launchunknownMenu
 * leaves m_known as it is; while it is false, the form adds a combo box of the converted
 * databases. Both call dlgInit, which rebuilds every component and m_dlg on each call, and then
 * show the dialog. The custom button validates with checkConvId and checkDir, then builds an
 * OfflineDataMoveWorker, wraps it in a runner, closes the dialog and starts the runner.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.migration.datamove.DataMoveException;
import oracle.dbtools.migration.datamove.offline.OfflineDataMoveWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedConnectionNode;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class OfflineDatamoveDialog extends AbstractMenuAction {

    /**
     * Dialog title, also used as the title of the error boxes raised by the custom button's
     * action.
     */
    private static String s_title = Messages.getString("OfflineDatamoveDialog.0");

    /**
     * Replaced by each dlgInit call; the custom button's action closes it once the move is set up.
     */
    private JEWTDialog m_dlg = null;
    /**
     * True when launch has already fixed the connection; dlgInit then skips the label and combo
     * box and puts the directory row at grid row 0, and checkConvId accepts without checking.
     */
    private boolean    m_known = false;
    /**
     * Size chosen in dlgInit: 500 wide, and 130 high for the single directory row or 160 with the
     * combo row added.
     */
    private int        m_width;
    private int        m_height;

    private JComboBox               m_comboBox;
    private JLabel                  label;
    private JTextField              directoryTextField;
    private JButton                 chooseDirectoryButton;

    /**
     * Connection the data move runs against; set by launch, or by checkConvId from the combo
     * selection just before the worker is built.
     */
    private MdConnection           m_mdConnection;
    
    /**
     * Builds the panel, the dialog and its custom button, and must run before m_dlg is shown. The
     * connection list is read again on each call, and it stays null when ConvertedDatabases has no
     * instance.
     */
    private void dlgInit() {


        MigrationConnectionNode[] connections = null;
        if (ConvertedDatabases.getInstance() != null) {
            connections = ConvertedDatabases.getInstance().getMigrationConnectionNodes();
        }

        ActionListener okAction = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Both checks run before the result is tested, so each can show its own error box;
                // checkConvId runs first because it sets m_mdConnection, which the worker needs.
                boolean convid = checkConvId();
                boolean chosenDir = checkDir();

                if (convid && chosenDir) {
                	try {
                		// The worker gets the directory text as typed, which checkDir has just
                		// confirmed exists and is readable and writable.
                		final OfflineDataMoveWorker worker = new OfflineDataMoveWorker(MigrationAddin.getPersistenceManager(),
                				m_mdConnection, directoryTextField.getText(), false );
                		final oracle.dbtools.migration.datamove.offline.OfflineDataMoveRunner runner = new oracle.dbtools.migration.datamove.offline.OfflineDataMoveRunner(worker);
                		// Reached only when the worker and runner were both built; if either
                		// constructor throws, the catch blocks run while the dialog is still open.
                		m_dlg.closeDialog(true);
                		runner.start(true);
                	} catch(DataMoveException e2) {
                		// Logs the exception with its first stack frame as the message, then shows
                		// its message, or its toString when the message is null.
                		java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getStackTrace()[0].toString(),e2);
                		MessageDialog.error(Ide.getMainWindow(), e2.getMessage() != null ? e2.getMessage() : e2.toString(), s_title, null);
					} catch (Exception e3) {
						// Same handling for any other exception from building the worker or runner
						// or from starting the move.
						java.util.logging.Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e3.getStackTrace()[0].toString(),e3);
						MessageDialog.error(Ide.getMainWindow(), e3.getMessage() != null ? e3.getMessage() : e3.toString(), s_title, null);
					}
                    m_dlg.setVisible(convid || chosenDir ? false : true);
                }
            }
        };

    	JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        
        GridBagConstraints constraints;
        
        // The combo row is built only when the connection is not yet known: the combo box sits at
        // column 0 and the label at column 1 of row 0.
        if (!m_known) {
            label = new JLabel();
            label.setText(Messages.getString("OfflineDatamoveDialog.8"));
            constraints = new GridBagConstraints();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 0, 10);
            constraints.gridy = 0;
            constraints.gridx = 1;
            p.add(label,constraints);
            
            m_comboBox = new JComboBox(connections);
            m_comboBox.setRenderer(new MigrationConnectionNodeRenderer());
            // The tooltip shows the full connection name, first for the first entry and then for
            // each new selection; with no connections no listener is added.
            if (connections != null && connections.length > 0) {
              m_comboBox.setToolTipText(connections[0].getMdConnection().getName());
              m_comboBox.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                      if(m_comboBox.getSelectedItem() != null) {
                        m_comboBox.setToolTipText(((MigrationConnectionNode)m_comboBox.getSelectedItem()).getMdConnection().getName());
                      }
                  }
              });
            }
            constraints = new GridBagConstraints();
            constraints.insets = new Insets(5, 5, 0, 5);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridy = 0;
            // Weight 4 gives the combo box and the text field the spare width, while the label and
            // the button, with no weight, keep their natural size.
            constraints.weightx = 4;
            constraints.gridx = 0;
            p.add(m_comboBox, constraints);
        }

        directoryTextField = new JTextField();
		directoryTextField.setEditable(true);
		directoryTextField.setEnabled(true);
	    // Prefilled from the migration config, the same directory the chooser opens on.
	    directoryTextField.setText(MigrationAddin.getMigrationConfig().getOfflineDataMoveScriptDirectory());
	    
	    constraints = new GridBagConstraints();
	    constraints.anchor = GridBagConstraints.NORTH;
	    constraints.insets = new Insets(5, 5, 0, 5);
        constraints.weightx = 4;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    // Row 0 when there is no combo row, otherwise row 1 below it; the button uses the same
	    // row.
	    constraints.gridy = (m_known ? 0 : 1);
	    constraints.gridx = 0;
	    p.add(directoryTextField, constraints);

        chooseDirectoryButton = new JButton();
        chooseDirectoryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Opens a directory-only chooser on the configured directory when one is set; a
                // MalformedURLException is only logged, and the chooser then opens without a
                // preselected directory.
                MigrationConfig config = MigrationAddin.getMigrationConfig();
                
                URLFileChooser fileChooser;
                File file;

                fileChooser = new URLFileChooser();
                fileChooser.clearChooseableURLFilters();
                fileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setSelectionMode(0);
                String script = config.getOfflineDataMoveScriptDirectory();
                if (script != null && !script.equals("")) {
                    file = new File(script);
                    try {
                         fileChooser.setSelectedURL(file.toURI().toURL());
                    } catch (MalformedURLException e1) {
                        java.util.logging.Logger.getLogger(((Object) this).getClass().getName())
                          .log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                    }
                }

                // On approval the chosen path goes into the text field even when it is missing or
                // not writable, because the information box only warns; checkDir then rejects such
                // a path when the custom button is pressed.
                if (fileChooser.showOpenDialog(Ide.getMainWindow(), MigrationAddinArb.getString("MIGRATION_OFFLINE_CHOOSE_DIR")) == JFileChooser.APPROVE_OPTION) {

                    URL url = fileChooser.getSelectedURL();

                    if (url != null && url.toString().length() > 0) {

                        file = new File(url.getPath());
                         if (!file.exists() || !file.canWrite()) {
                        	MessageDialog.information(Ide.getMainWindow(),
                                      MigrationAddinArb.getString("MIGRATION_OFFLINE_DIR_NOT_EXISTS"),
                                      MigrationAddinArb.getString("MIGRATION_OFFLINE_CHOOSE_DIR"), null);
                        }
                        directoryTextField.setText(file.getAbsolutePath());
                    }
                }
            }
        });
        chooseDirectoryButton.setText(MigrationAddinArb.getString("MIGRATION_OFFLINE_CHOOSE_DIR"));
	    constraints = new GridBagConstraints();
	    constraints.anchor = GridBagConstraints.NORTH;
	    constraints.weighty = 0;
	    constraints.insets = new Insets(5, 0, 5, 5);
	    constraints.gridy = (m_known ? 0 : 1);
	    constraints.gridx = 1;
	    p.add(chooseDirectoryButton,constraints);

      if (m_known) {
        m_width = 500;
        m_height = 130;
        p.setSize(m_width, m_height);
      } else {
        m_width = 500;
        m_height = 160;
        p.setSize(m_width, m_height);
      }

      m_dlg = OnePageWizardDialogFactory.createJEWTDialog(p, null, s_title, 6);
      m_dlg.setSize(m_width, m_height);
      
      // The custom button carries okAction, so validation and the start of the move happen only
      // through it.
      JButton customButton = new JButton(Messages.getString("OfflineDatamoveDialog.1"));
      customButton.addActionListener(okAction);
      m_dlg.addCustomButton(customButton);

      // Pressing F1 on the panel opens this help topic.
      HelpSystem.getHelpSystem().registerTopic(p, "f1_offlinedatamove_html");

      m_dlg.setSize(m_width, m_height);
      m_dlg.setPreferredSize(m_width, m_height);

      IdeUtil.centerWindow(Ide.getMainWindow(), m_dlg);
    }

    /**
     * Returns true when the connection is already known, or when a combo entry is selected and its
     * connection has a non-null key. A selection stores that entry's MdConnection in
     * m_mdConnection even when the key is null. With no selection an error box with its own help
     * topic is shown, while a null key returns false with no message.
     */
    private boolean checkConvId() {
        Object IDObj = null;
        boolean convidDef = false;
        if (m_known) {
            convidDef = true;
        } else {
             if (m_comboBox.getSelectedItem() !=null) {
               m_mdConnection = ((MigrationConnectionNode)m_comboBox.getSelectedItem()).getMdConnection();
               IDObj = m_mdConnection.getKey();
               if (IDObj != null) {
                 convidDef = true;
               }
 
            } else {
              String bodyString = MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TEXT");
              String titleString = MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_NOCONVID_TITLE");
              MessageDialog.error(Ide.getMainWindow(), bodyString, titleString, "f1_offlineDatamoveNoCovertID_html");
            }
        }
        return convidDef;
    }

    /**
     * Checks the directory text in order: empty, not existing, then not both readable and
     * writable. The first failure shows an error box under the same title and help topic and
     * returns false. Only the exact empty string counts as empty, so text made of spaces goes on
     * to the existence check.
     */
    private boolean checkDir() {
        String dirName = this.directoryTextField.getText();
        if (dirName.equals("")) {
            String bodyString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_GENDIR_TEXT");
            String titleString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE");
            MessageDialog.error(Ide.getMainWindow() , bodyString, titleString, "f1_offlineDatamoveNoGenDir_html");
            return false;
        }

        File dir = new File(dirName);
        if (!dir.exists()) {
            //the dir is non existent
            String bodyString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_DIR_NONEXISTENT");
            String titleString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE");
            MessageDialog.error(Ide.getMainWindow() , bodyString, titleString, "f1_offlineDatamoveNoGenDir_html");
            return false;
        }
        if (!dir.canRead() || !dir.canWrite()) {
            //no read/write permissions
            String bodyString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_DIR_PERMISSIONS_ERR");
            String titleString = MigrationAddinArb.getString("OFFLINE_DATA_MOVE_GENDIR_TITLE");
            MessageDialog.error(Ide.getMainWindow() , bodyString, titleString, "f1_offlineDatamoveNoGenDir_html");
            return false;
        }
        
        return true;
    }

    /**
     * Fixes the connection from the selected navigator element, which the cast requires to be a
     * ConvertedConnectionNode. m_known is set before dlgInit because dlgInit reads it to choose
     * the layout.
     */
    @Override
    public void launch()
    {
        m_known = true;

        final ConvertedConnectionNode node = (ConvertedConnectionNode)getDBObject().getElement();
        m_mdConnection = node.getMdConnection();

        dlgInit();
        m_dlg.setVisible(true);
        
    }

    /**
     * Shows the dialog without fixing a connection; m_known keeps its current value, so the combo
     * row appears only while it is false.
     */
    public void launchunknownMenu() {
        dlgInit();
        m_dlg.setVisible(true);
    }
}
