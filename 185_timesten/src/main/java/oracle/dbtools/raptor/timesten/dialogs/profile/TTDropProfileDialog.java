/*
 * Builds a three-tab dialog (confirmation, SQL, results) for dropping one named profile and runs
 * the drop when the dialog's action fires. The SQL tab is filled once, before the dialog opens,
 * from DROP_PROFILE_FORMAT. The action listener clears and selects the results tab, then starts a
 * ScriptExecutor on the SQL tab's current text. A pipe carries the executor's output to an
 * OutputRedirector, which writes it into the results pane.
 */
package oracle.dbtools.raptor.timesten.dialogs.profile;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.user.TTResultPanel;

public class TTDropProfileDialog {
  private TTDropProfilePanel dropProfilePanel;
  private TTSqlProfilePanel sqlPanel;
  private TTResultPanel resPanel;
  
  public void showDialog(final Connection connection,String profileName, final ObjectActionController.ObjectActionPostProcess postProcess) {
    dropProfilePanel = new TTDropProfilePanel(profileName);
    sqlPanel = new TTSqlProfilePanel();
    resPanel = new TTResultPanel();
    
    JPanel[] panels;
    String[] titles;
    
    panels = new JPanel[3];
    titles = new String[3];
    
    titles[0] = Messages.getString("TTProfile.prompt");
    panels[0] = dropProfilePanel;
    // One Dimension instance sizes all three tabs, so they share the same preferred and minimum
    // size.
    Dimension dim = new java.awt.Dimension(350,200);
    dropProfilePanel.setPreferredSize(dim);
    dropProfilePanel.setMinimumSize(dim);
    
    titles[1] = Messages.getString("TTCreateProfile.sql");
    panels[1] = sqlPanel;
    sqlPanel.setPreferredSize(dim);
    sqlPanel.setMinimumSize(dim);
    // Example: profileName MY_PROF becomes drop profile "MY_PROF" cascade, and the name is put in
    // exactly as given.
    sqlPanel.updateSQL(MessageFormat.format(DROP_PROFILE_FORMAT, new Object[] { profileName }));
    
    titles[2] = Messages.getString("TTCreateProfile.results");
    panels[2] = resPanel;
    resPanel.setPreferredSize(dim);
    resPanel.setMinimumSize(dim);
    
    final ActionListener al = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        PipedInputStream p = new PipedInputStream();

        // The pane is made editable only long enough to clear the previous run's output, then
        // locked again.
        resPanel.getSqlPane().setEditable(true);
        resPanel.getSqlPane().setText("");
        resPanel.getSqlPane().setEditable(false);

        ((JTabbedPane)resPanel.getParent()).setSelectedIndex(2);
        // The executed SQL is whatever the SQL tab's editor holds at click time, so edits the user
        // typed there take effect.
        ScriptExecutor exec = new ScriptExecutor(sqlPanel.getSQLEditorPane().getText(),connection) {
          @Override
          public void run() {
            super.run();
            // Post-processing runs once the script has ended, unless the context holds Boolean.TRUE
            // under "sqldev.error"; a missing property counts as success.
            if (! Boolean.TRUE.equals(getScriptRunnerContext().getProperty("sqldev.error"))) {
              SwingUtilities.invokeLater(postProcess);
            }
          }
        };
        ScriptRunnerContext src =  new ScriptRunnerContext();
        exec.setScriptRunnerContext(src);
        // The reader drains the pipe's input end into the results pane; it is started before the
        // executor so its output has a consumer.
        OutputRedirector reader = new OutputRedirector(p,resPanel.getSqlPane().getDocument(),resPanel.getSqlPane());
        reader.setName(Messages.getString("TTCreateProfile.general"));
        reader.start();
        try {
          exec.setOut(new BufferedOutputStream(new PipedOutputStream(p)));
        } catch (IOException e2) {
        }
        // Starting the executor runs the overridden run() above, so post-processing follows the
        // script only after it completes.
        exec.start();
      }
      
    };
    
      UIUtils.showPanelAsTabbedDialog2(panels, titles, 
            Messages.getString("TTProfile.dropProfile"), al, null, null);
  }

  /**
   * Confirmation tab holding a single label built from the localized confirmation text with the
   * profile name in slot {0}.
   */
  private static class TTDropProfilePanel extends JPanel {
      

	private static final long serialVersionUID = 1L;
	private JLabel label;
      
      public TTDropProfilePanel(String profileName) {
          init(profileName);
      }

      private void init(String profileName) {

          this.setLayout(new GridBagLayout());

          label = new JLabel();
          label.setText(MessageFormat.format(Messages.getString("TTDropProfile.confirmation"), 
                                             new Object[] { profileName }));
          this.add(label);
          
      }
  }

  /**
   * {0} is replaced by the profile name, which is double-quoted in the statement.
   */
  private static final String DROP_PROFILE_FORMAT = "drop profile \"{0}\" cascade";
}
