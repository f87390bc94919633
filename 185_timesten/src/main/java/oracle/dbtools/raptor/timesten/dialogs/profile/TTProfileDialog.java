/*
 * Shows a three-tab dialog for creating a profile (null name) or editing one, and runs the
 * resulting statement. The SQL tab is regenerated from profilePanel.getSQL() when that tab gains
 * focus and on each change event the dialog helper sends to the ChangeListener, so it mirrors the
 * general tab. On the dialog action, input is validated, the results tab is cleared and selected,
 * and the generated SQL runs in a ScriptExecutor. A pipe carries the executor's output to an
 * OutputRedirector for display.
 */
package oracle.dbtools.raptor.timesten.dialogs.profile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.user.TTResultPanel;

public class TTProfileDialog {
  private TTProfilePanel profilePanel;
  private TTSqlProfilePanel sqlPanel;
  private TTResultPanel resPanel;

  public void showDialog(final Connection connection,final String profileName, final ObjectActionController.ObjectActionPostProcess postProcess) {
    // The panel receives the connection and the name, and profileName is null for a new profile.
    profilePanel = new TTProfilePanel(connection,profileName);
    sqlPanel = new TTSqlProfilePanel();
    resPanel = new TTResultPanel();
    
    JPanel[] panels;
    String[] titles;
    
    panels = new JPanel[3];
    titles = new String[3];
    
    titles[0] = Messages.getString("TTCreateProfile.general");
    panels[0] = profilePanel;
    Dimension dim = new java.awt.Dimension(400,400);
    profilePanel.setPreferredSize(dim);
    profilePanel.setMinimumSize(dim);

    
    titles[1] = Messages.getString("TTCreateProfile.sql");
    panels[1] = sqlPanel;
    sqlPanel.setPreferredSize(dim);
    sqlPanel.setMinimumSize(dim);
    
    titles[2] = Messages.getString("TTCreateProfile.results");
    panels[2] = resPanel;
    resPanel.setPreferredSize(dim);
    resPanel.setMinimumSize(dim);
   
    // Focus on the SQL tab refreshes its text, so switching to it shows SQL built from the current
    // general-tab input.
    sqlPanel.addFocusListener(new FocusListener() {
      
      public void focusGained(FocusEvent e) {
        updateSQL();
      }

      public void focusLost(FocusEvent e) {
      }
      
    });
    
    // Handed to the dialog helper as its change callback, and each event regenerates the SQL
    // preview.
    ChangeListener cl = new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
          updateSQL();
      }
    };
    
    final ActionListener al = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Invalid input stops here, leaving the results pane and the selected tab unchanged.
        if (! profilePanel.validInput()) {
          return;
        }
        PipedInputStream p = new PipedInputStream();

        resPanel.getSqlPane().setEditable(true);
        resPanel.getSqlPane().setText("");
        resPanel.getSqlPane().setEditable(false);

        ((JTabbedPane)resPanel.getParent()).setSelectedIndex(2);
        // Unlike the drop dialog, this runs profilePanel.getSQL() directly, so text typed into the
        // SQL tab is not what executes.
        ScriptExecutor exec = new ScriptExecutor(profilePanel.getSQL(),connection) {
          @Override
          public void run() {
            super.run();
            // Once the script has ended, only an explicit Boolean.TRUE error flag suppresses
            // post-processing; an absent flag counts as success.
            if (! Boolean.TRUE.equals(getScriptRunnerContext().getProperty("sqldev.error"))) {
              SwingUtilities.invokeLater(postProcess);
            }
          }
        };
        ScriptRunnerContext src =  new ScriptRunnerContext();
        exec.setScriptRunnerContext(src);
        // The reader is started before the pipe is connected and the executor begins, so output is
        // consumed as it is written.
        OutputRedirector reader = new OutputRedirector(p,resPanel.getSqlPane().getDocument(),resPanel.getSqlPane());
        reader.setName(Messages.getString("TTCreateProfile.general"));
        reader.start();
        try {
          exec.setOut(new BufferedOutputStream(new PipedOutputStream(p)));
        } catch (IOException e2) {
        }
        exec.start();
      }
      
    };
    
      // The title depends on profileName: null gives the new-profile text, and any other value
      // gives the edit-profile text.
      UIUtils.showPanelAsTabbedDialog2(panels, titles, 
            profileName == null ? Messages.getString("TTProfile.newProfile") : Messages.getString("TTProfile.editProfile"), al, null, cl);
  }

  /**
   * Copies freshly generated SQL from the general panel into the SQL tab; both listeners above
   * call this.
   */
  private void updateSQL() {
      sqlPanel.updateSQL(profilePanel.getSQL());
  }

}
