/*
 * Drives a tabbed dialog for creating or editing a TimesTen user. showDialog builds a TTUserObject
 * from the database, fills the user, privileges, SQL and result panels from it, and hands them to
 * a shared tabbed-dialog helper. Tab changes and focus on the SQL panel rebuild the script through
 * updateSQL. Apply checks the form with updateUserObject, then runs the generated script on a
 * background executor whose output is piped into the result tab. The panels and user object sit in
 * static fields, so updateUserObject depends on showDialog having run first, and each new dialog
 * replaces the state of the previous one.
 */
package oracle.dbtools.raptor.timesten.dialogs.user;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.dialogs.security.SecurityArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.timesten.TimesTenUtil;

public class TTUserDialog {

  /**
   * Static, so the static updateUserObject can reach these panels; opening another dialog
   * overwrites them.
   */
  private static TTPrivilegesPanel pp;
  private static TTResultPanel     res;
  private static TTSqlPanel        sp;
  private static TTUserPanel       up;
  private static TTUserObject      uo;
  private static Connection        connection;
  Runnable                         script = null;

  public void showDialog(Connection conn, String user, boolean isExternalUser, ObjectActionController.ObjectActionPostProcess oapp, boolean supportUserProfile) throws Exception {
    connection = conn;
    uo = new TTUserObject(conn, user, isExternalUser, supportUserProfile);
    up = new TTUserPanel(uo.isAlter(), supportUserProfile);
    up.externalUser.setSelected(isExternalUser);
    // For client-server connections, and when altering an externally identified user, the password
    // fields are made read-only and the expiry box is disabled; for an external user getSql emits
    // IDENTIFIED EXTERNALLY instead of any password.
    if(TimesTenUtil.isClientServer(connection) || (uo.isAlter() && isExternalUser)) {
      up.userPass1.setEditable(false);
      up.userPass2.setEditable(false);
      up.passwordExpired.setEnabled(false);
    }
    sp = new TTSqlPanel();
    res = new TTResultPanel();
    pp = new TTPrivilegesPanel();

    // Populate Create/Alter User Panel
    up.fillComponents(uo);

    // Populate Privileges for User Panel
    TTPrivilegesPanel.TTPrivTableTableModel ttm = pp.getTableModel();
    Map<String, TTPrivilegeObject> psMap = uo.getPrivs();
    // Inside this loop the variable sp holds the privilege name and shadows the static SQL panel
    // field.
    for(String sp : psMap.keySet()) {
      TTPrivilegeObject po = psMap.get(sp);
      ttm.addRow(sp, po.isGranted(), po.isAdmin());
    }

    // Passed to the tabbed-dialog helper as its change listener so the script is rebuilt from the
    // current form state.
    ChangeListener cl = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        updateSQL();
      }
    };

    sp.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        updateSQL();
      }

      public void focusLost(FocusEvent e) {
      }
    });

    JPanel[] tabbedIcons = { up,
                            pp,
                            sp,
                            res };
    String[] tabbedTitles = { Messages.getString("UserDialog.6"),
                             Messages.getString("UserDialog.8"),
                             Messages.getString("UserDialog.10"),
                             Messages.getString("UserDialog.11") };

    // Apply pressed
    ActionListener o = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // When validation fails nothing runs, because updateUserObject has already shown the
        // error.
        if(updateUserObject()) {

          // Read end of the pipe; OutputRedirector copies whatever the executor writes into the
          // result pane's document.
          PipedInputStream is = new PipedInputStream();

          // Clear the result window
          res.getSqlPane().setEditable(true);
          // The result pane is read-only, so it is made editable only long enough to clear it.
          res.getSqlPane().setText("");
          res.getSqlPane().setEditable(false);

          // Switch to the result tab
          JTabbedPane tp = (JTabbedPane) res.getParent();
          // Index 3 is the result panel, the fourth entry of tabbedIcons.
          tp.setSelectedIndex(3);

          // Execute the SQL
          final ScriptRunnerContext src = new ScriptRunnerContext();
          // On the executor thread, ScriptExecutor.run executes first, then CustomScriptExecutor
          // reloads privileges, and then this override queues the post-process on the event
          // thread. The post-process is queued only when the context's sqldev.error property is
          // not TRUE.
          ScriptExecutor scriptExecutor = new CustomScriptExecutor(uo.getSql(), connection) {
            @Override
            public void run() {
              super.run();
              if(!Boolean.TRUE.equals(src.getProperty("sqldev.error"))) {
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    oapp.run();
                  }
                });
              }
            }
          };
          scriptExecutor.setScriptRunnerContext(src);
          OutputRedirector or = new OutputRedirector(is, res.getSqlPane().getDocument(), res.getSqlPane());
          or.setName(Messages.getString("UserDialog.14"));
          // The redirector is started, and the pipe is connected to it, before the executor starts
          // writing.
          or.start();
          try {
            scriptExecutor.setOut(new BufferedOutputStream(new PipedOutputStream(is)));
          } catch(IOException io) {
          }
          scriptExecutor.start();
        }
      }
    };
    String title = uo.isAlter() ? SecurityArb.getString("EDIT_USER_TITLE") : SecurityArb.getString("CREATE_USER_TITLE");
    UIUtils.showPanelAsTabbedDialog2(tabbedIcons, tabbedTitles, title, o, null, cl);
  }

  /**
   * Clears the SQL pane first, so when validation fails it stays empty instead of showing an older
   * script.
   */
  private void updateSQL() {
    sp._sql.setEditable(true);
    sp._sql.setText("");
    sp._sql.setEditable(false);
    if(updateUserObject()) {
      sp._sql.setEditable(true);
      sp._sql.setText(uo.getSql());
      sp._sql.setEditable(false);
    }
  }

  /**
   * Copies the form into the shared user object and reports whether it is valid, showing an error
   * dialog when it is not. The user name is copied before any check, so it is updated even when
   * the method returns false.
   */
  public static Boolean updateUserObject() {
    uo.setUserName(up.userName.getText());

    String pass1 = new String(up.userPass1.getPassword());
    String pass2 = new String(up.userPass2.getPassword());

    // Rejects an edit that unticks password expiry for a user whose password is currently expired
    // when no new password has been entered.
    if(up.isEditUserPanel() && uo.isPasswordExpired() && !up.passwordExpired.isSelected() && pass1.isEmpty() && pass2.isEmpty()) {
      JOptionPane.showMessageDialog(up, oracle.dbtools.raptor.timesten.Messages.getString("TTEditUser.noPwdExpireNoPwd"), Messages.getString("UserDialog.17"), JOptionPane.ERROR_MESSAGE);
      return false;
    } else if(pass1.equals(pass2)) {
      uo.setPassword(pass1);

      // Each privilege row's granted and admin flags are copied onto the matching entry in the
      // user object.
      for(TTPrivilegeObject po : pp.getTableModel().getData()) {
        uo.updatePrivs(po);
      }
      // Update profile info
      uo.setPasswordExpired(up.passwordExpired.isSelected());
      uo.setAccountLocked(up.accountLocked.isSelected());
      uo.setProfile((String) up.profile.getSelectedItem());
      return true;
    } else {
      JOptionPane.showMessageDialog(up, Messages.getString("UserDialog.16"), Messages.getString("UserDialog.17"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  private class CustomScriptExecutor extends ScriptExecutor {
    public CustomScriptExecutor(String s, Connection c) {
      super(s, c);
    }

    @Override
    public void run() {
      // Reloads privileges from the database after the script has run, so the user object reflects
      // what was applied.
      super.run();
      uo.loadPrivs();
    }
  }
}
