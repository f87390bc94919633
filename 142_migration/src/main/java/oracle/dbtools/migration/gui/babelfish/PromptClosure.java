/*
 * Asks the user for one value and leaves the answer in the public m_result field. When hide is
 * set, runImpl builds a modal dialog around a masked password field with OK and Cancel buttons.
 * Otherwise it shows a standard input dialog. The result stays null on Cancel, so callers read
 * m_result after runImpl returns and treat null as no answer.
 */
package oracle.dbtools.migration.gui.babelfish;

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

import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPrompts;
import oracle.javatools.util.SwingClosure;

public class PromptClosure extends SwingClosure implements ActionListener
{
  /**
   * Read by the caller after the prompt closes; null means the user cancelled or gave no answer.
   */
  public String m_result = null;
  private String m_promptName;
  private boolean m_hide;
  /**
   * The localized button labels double as action commands, so actionPerformed recognizes events by
   * comparing commands against these strings.
   */
  private String OK = Messages.getString("SQLErrorDialog.3");;
  private String CANCEL = Messages.getString("SQLErrorDialog.4");;
  final JPasswordField m_passwordField = new JPasswordField(); 
  private JDialog m_dialog = null;
  
  public PromptClosure(String promptName, boolean hide)
  {
    m_promptName = promptName;
    m_hide = hide;
  }
  @Override
  protected void runImpl() throws Exception
  {
    if(m_hide)
    {
      m_passwordField.setName("passwordField");
      m_passwordField.setEchoChar('*');
      m_passwordField.setEnabled(true);
      // Pressing Enter in the field fires an action carrying the OK command to this class's
      // actionPerformed, which accepts the value just as the OK button does.
      m_passwordField.setActionCommand(OK);
      m_passwordField.addActionListener(this);
      JButton okButton = new JButton(OK);
      JButton cancelButton=new JButton(CANCEL);
      okButton.setActionCommand(OK);
      cancelButton.setActionCommand(CANCEL);
      
      JLabel forCheckboxLabel = new JLabel(m_promptName);
      BorderLayout anotherLabel = new BorderLayout();
      JPanel pane2=new JPanel(anotherLabel);
      pane2.add(forCheckboxLabel);
      
      JPanel forPassword = new JPanel(new BorderLayout());
      forPassword.add(m_passwordField);

      BorderLayout layout2=new BorderLayout();
      JPanel pane1=new JPanel(layout2);
      layout2.setVgap(10);
      pane1.add(pane2, BorderLayout.NORTH);
      pane1.add(forPassword, BorderLayout.CENTER);
      pane1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 23));
      JPanel buttonPane=new JPanel();
      
      buttonPane.setLayout(new GridBagLayout());
      GridBagConstraints oKConstraint = new GridBagConstraints();
      oKConstraint.gridx = 1;
      oKConstraint.fill = GridBagConstraints.HORIZONTAL;
      oKConstraint.insets = new Insets(3, 3, 3, 3);
      buttonPane.add(okButton, oKConstraint);
      
      GridBagConstraints cancelButtonContraint = new GridBagConstraints();
      cancelButtonContraint.gridx = 2;
      cancelButtonContraint.fill = GridBagConstraints.HORIZONTAL;;
      cancelButtonContraint.insets = new Insets(3, 3, 3, 3);
      buttonPane.add(cancelButton, cancelButtonContraint);
    
      BorderLayout layout=new BorderLayout();
      JPanel pane3=new JPanel(layout);
      layout.setVgap(10);
      pane3.add(pane1, BorderLayout.PAGE_START);
      pane3.add(buttonPane,BorderLayout.SOUTH);
      // The whole custom panel is passed as the pane's only option, so the pane shows it in its
      // button area in place of any standard buttons; no message is given.
      JOptionPane op = new JOptionPane(null, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] {pane3});
     
      // The dialog from createDialog is modal, so setVisible below blocks until a button or Enter
      // disposes it.
      m_dialog = op.createDialog(null, GuiPrompts.getString("ENTER_VALUE")); 
      // Focus is requested only once the dialog is shown, because requestFocusInWindow can only
      // succeed for a displayed component.
      m_dialog.addComponentListener(new ComponentAdapter() 
      {  
          public void componentShown(ComponentEvent ce) 
          {
            m_passwordField.setEnabled(true);
            m_passwordField.requestFocusInWindow();
          }
      }); 
            
      okButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // getPassword returns a char array, which is copied into a String for the caller.
            m_result = new String(m_passwordField.getPassword());
            m_dialog.dispose();
          }
      });
      cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // Cancel disposes the dialog without touching m_result, leaving it null.
            m_dialog.dispose();
          }
      });
      m_dialog.setVisible(true);
    }
    else m_result = (String) JOptionPane.showInputDialog(null, m_promptName,GuiPrompts.getString("ENTER_VALUE"),JOptionPane.PLAIN_MESSAGE, null, null, "");
  }
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // This handler is reached from the password field; the two buttons use their own anonymous
    // listeners.
    String actionName = e.getActionCommand();
    if (OK.equals(actionName))
    {
      m_result  = new String(m_passwordField.getPassword());
      m_dialog.dispose();
    } 
    else if (CANCEL.equals(actionName))
    {
      m_dialog.dispose(); 
    }
  }
}
