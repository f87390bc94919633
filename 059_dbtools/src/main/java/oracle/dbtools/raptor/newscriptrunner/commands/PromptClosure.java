/*
 * Asks the user for one value in a modal dialog and leaves the typed text in m_result for the
 * caller to read after runImpl returns. With hide set, it builds a JOptionPane whose only option
 * is a panel holding a label, a password field that echoes '*', and OK and Cancel buttons. OK,
 * either the button or Enter in the field, copies the field's characters into m_result and
 * disposes the dialog. Cancel only disposes it, so m_result stays null. Without hide, the standard
 * input dialog is used and its return value becomes the result.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.javatools.util.SwingClosure;

public class PromptClosure extends SwingClosure implements ActionListener {

   /**
    * Null until the user confirms; it stays null after Cancel or closing the window, so callers
    * can tell a cancelled prompt from an empty entry.
    */
   public String m_result = null;
   private boolean m_hide;
   private String m_promptName;
   /**
    * These localized labels are also used as action commands, and actionPerformed compares
    * incoming commands against them.
    */
   private String OK = oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.3"); //$NON-NLS-1$
   private String CANCEL = oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.4"); //$NON-NLS-1$
   final JPasswordField m_passwordField = new JPasswordField();
   private JDialog m_dialog = null;
   

   public PromptClosure(String varName, boolean hide) {
        m_promptName = varName;
        m_hide=hide;
    }

    @Override
    protected void runImpl() throws Exception {
        if (m_hide) {
            m_passwordField.setName("passwordField"); //$NON-NLS-1$
            m_passwordField.setEchoChar('*');
            m_passwordField.setEnabled(true);
            // Enter in the field fires an action event with command OK to this object, so it
            // behaves the same as clicking OK.
            m_passwordField.setActionCommand(OK);
            m_passwordField.addActionListener(this);
            JButton okButton = new JButton(OK);
            JButton cancelButton = new JButton(CANCEL);
            okButton.setActionCommand(OK);
            cancelButton.setActionCommand(CANCEL);
            JLabel label = new JLabel(m_promptName);
            BorderLayout pnlLayout = new BorderLayout();
            JPanel leftPanel = new JPanel(pnlLayout);
            leftPanel.add(label);
            JPanel rightPanel = new JPanel(new BorderLayout());
            rightPanel.add(m_passwordField);

            BorderLayout lpLayout = new BorderLayout();
            JPanel lowerPanel = new JPanel(lpLayout);
            lpLayout.setVgap(10);
            lowerPanel.add(leftPanel, "North");
            lowerPanel.add(rightPanel, "Center");

            lowerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 23));
            JPanel btnPanel = new JPanel();
            btnPanel.setLayout(new GridBagLayout());
            GridBagConstraints gc = new GridBagConstraints();

            gc.gridx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.insets = new Insets(3, 3, 3, 3);
            btnPanel.add(okButton, gc);

            GridBagConstraints gbc_cancel = new GridBagConstraints();
            gbc_cancel.gridx = 2;
            gbc_cancel.fill = GridBagConstraints.HORIZONTAL;
            gbc_cancel.insets = new Insets(3, 3, 3, 3);
            btnPanel.add(cancelButton, gbc_cancel);

            BorderLayout mainLayout = new BorderLayout();
            JPanel mainPanel = new JPanel(mainLayout);
            mainLayout.setVgap(10);
            mainPanel.add(lowerPanel, "First");
            mainPanel.add(btnPanel, "South");

            // The panel is passed as the pane's single option, so it is drawn in place of
            // JOptionPane's own buttons and the message is left null.
            final JOptionPane optionPane = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] { mainPanel });
            m_dialog = optionPane.createDialog(null, ScriptRunnerDbArb.getString("ENTER_VALUE"));
            // Focus is requested only once the dialog is shown, because requestFocusInWindow has
            // no effect on a component that is not yet displayable.
            m_dialog.addComponentListener(new ComponentAdapter() {
               @Override
               public void componentShown(ComponentEvent ce) {
                  m_passwordField.setEnabled(true);
                  m_passwordField.requestFocusInWindow();
               }
            });
            
            okButton.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  m_result = new String(m_passwordField.getPassword());
                  m_dialog.dispose(); 
               }
            });
            cancelButton.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent e) {
                  m_dialog.dispose(); 
               }
               });
            // The dialog from createDialog is modal, so this call blocks until one of the
            // listeners disposes it.
            m_dialog.setVisible(true);  
        } else {
            // showInputDialog returns null on Cancel or close, and it starts with an empty text
            // box.
            m_result = (String) JOptionPane.showInputDialog(null, m_promptName, ScriptRunnerDbArb.getString("ENTER_VALUE"), JOptionPane.PLAIN_MESSAGE,null, null, "");
         }
    }

    /**
     * Chooses the action by command string: OK stores the field text and closes the dialog, CANCEL
     * only closes it, and any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
       String command = e.getActionCommand();
       if (OK.equals(command)) {
          m_result = new String(m_passwordField.getPassword());
          m_dialog.dispose(); 
        }  
      else if (CANCEL.equals(command)){
         m_dialog.dispose();  
      }
   }
}
