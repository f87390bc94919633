/*
 * Builds a credentials panel: an instance admin name plus either a password (with an optional
 * save-password check box) or a key file chosen through a file chooser. The constructor only sets
 * the layout and border. initialize() creates every component, so it must run before any getter or
 * setter, and setDialog must run after it because it attaches listeners to the fields. Two radio
 * buttons switch modes through enablePwdComponents. That method keeps usePwd in step, enables only
 * the active inputs and clears the inactive mode's values. Getters return null for blank input.
 * setDialog blocks closing on Enter while the active input is empty, and it toggles the dialog's
 * OK button as keys are released.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;

public class CredentialsPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private JLabel _instanceAdminLabel;
  private AutoCompleteComponent _instanceAdminTxtField;
  private JPasswordField        _pwdField;
  private JCheckBox             _savePwdCheckBox;
  private JRadioButton          _usePwdBtn;
  private JRadioButton          _useKeyFileBtn;
  private AutoCompleteComponent _keyFileTxtField;
  private JButton               _browseButton;
  /**
   * Starts true, matching the password radio selected in initialize. After that it changes only
   * through enablePwdComponents.
   */
  private boolean               usePwd = true;
  /**
   * When false, _savePwdCheckBox is never created and stays null, which is why each use of it is
   * guarded.
   */
  private boolean               includeSavePwd;

  /**
   * Null until setDialog is called. The browse listener checks it before enabling OK.
   */
  JEWTDialog      _dialog; // reference to this panel's containing dialog

  /**
   * The no-argument form includes the save-password check box.
   */
  CredentialsPanel() {
    this(true);
  }

  public CredentialsPanel(boolean includeSavePwd) {
    this.includeSavePwd = includeSavePwd;
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.credentials")));
  }
  
  public void initialize() {
    // Suggestions come from stored entries under the keys "adminUID" and "keyFile".
    _instanceAdminTxtField = new AutoCompleteComponent(20,TTGridRootNode.getStorage().getSuggestion("adminUID"));
    _keyFileTxtField = new AutoCompleteComponent(20,TTGridRootNode.getStorage().getSuggestion("keyFile"));
    // The key file field and browse button start disabled by hand because selecting the password
    // radio below fires no action event.
    _keyFileTxtField.setEnabled(false);
    _pwdField = new JPasswordField(20);
    _instanceAdminLabel = new JLabel(Messages.getString("TimesTenGrid.instanceAdminLabel"));
    _instanceAdminLabel.setLabelFor(_instanceAdminTxtField);
    _usePwdBtn = new JRadioButton(Messages.getString("TimesTenGrid.usePwdLabel"));
    _useKeyFileBtn = new JRadioButton(Messages.getString("TimesTenGrid.useKeyFileLabel"));
    _browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));
    _browseButton.setEnabled(false);
    
    // Opens in the directory last remembered by the root node and stores the new directory on
    // approval. It fills the field with the file's absolute path and enables OK, since a key file
    // is now present. Cancelling the chooser changes nothing.
    _browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
       // start in the last visited directory
       JFileChooser chooser = 
           new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
       chooser.setFileHidingEnabled(false);
       chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
       int returnVal = chooser.showOpenDialog(Ide.getMainWindow());
       
       if (returnVal == JFileChooser.APPROVE_OPTION) {
         TTGridRootNode.getInstance().setCurrentDirectory(chooser.getCurrentDirectory().getAbsolutePath());
         File file = chooser.getSelectedFile();
         _keyFileTxtField.setText(file.getAbsolutePath());
         if (_dialog != null) {
           _dialog.setOKButtonEnabled(true);
         }
       }         
      }});
    
    // Grouping makes the two radios mutually exclusive.
    ButtonGroup bGroup = new ButtonGroup();
    bGroup.add(_usePwdBtn);
    bGroup.add(_useKeyFileBtn);
    ActionListener pwdKeyFileListener = new PwdKeyFileListener();
    _usePwdBtn.addActionListener(pwdKeyFileListener);
    // setSelected does not fire an ActionEvent, so PwdKeyFileListener does not run here.
    _usePwdBtn.setSelected(usePwd);
    _useKeyFileBtn.addActionListener(pwdKeyFileListener);
    
    // Each input sits in its own nested GridBagLayout panel in column 1 so it can stretch
    // horizontally, while the labels and radios stay at natural width in column 0.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(_instanceAdminLabel,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    JPanel panel1 = new JPanel(new GridBagLayout());
    panel1.add(_instanceAdminTxtField,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    panel.add(panel1,
              new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));

    panel.add(_usePwdBtn,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    JPanel panel2 = new JPanel(new GridBagLayout());
    panel2.add(_pwdField,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    // When present, the check box sits under the password field in the same nested panel.
    if (includeSavePwd) {
      _savePwdCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.savePwd"));
      panel2.add(_savePwdCheckBox,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    }
    panel.add(panel2,
              new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    panel.add(_useKeyFileBtn,
              new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    JPanel panel3 = new JPanel(new GridBagLayout());
    panel3.add(_keyFileTxtField,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    // The browse button stays at natural size to the right of the stretching key file field.
    panel3.add(_browseButton,
               new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                      GridBagConstraints.LINE_END,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 5, 5),
                                      0, 0));
    panel.add(panel3,
              new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                                     GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(5, 5, 5, 5),
                                     0, 0));
    
    add(panel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                               GridBagConstraints.FIRST_LINE_START,
                               GridBagConstraints.BOTH,
                               new Insets(5, 5, 5, 5),
                               0, 0));
    setNames();
  }

  /**
   * Reflects the mode last set by a radio click, setPassword or setKeyFile.
   */
  public boolean isUsingPassword() {
    return usePwd;
  }

  public String getInstanceAdmin() {
    // Whitespace-only input counts as blank and yields null.
    String instanceAdmin = _instanceAdminTxtField.getText().trim();
    return instanceAdmin.isEmpty()? null : instanceAdmin;
  }
  
  /**
   * Passing false for editable disables the field, so the user cannot change the name.
   */
  public void setInstanceAdmin(String instanceAdmin, boolean editable) {
    _instanceAdminTxtField.setText(instanceAdmin);
    _instanceAdminTxtField.setEnabled(editable);
  }
  
  /**
   * An empty password yields null, not an empty array.
   */
  public char[] getPassword() {
    char[] pwd = _pwdField.getPassword();
    return pwd.length == 0? null : pwd;
  }
  
  /**
   * Switches to password mode after setting the text. enablePwdComponents(true) clears only the
   * key file, so this password is kept.
   */
  public void setPassword(String pwd) {
    _pwdField.setText(pwd);
    _usePwdBtn.setSelected(true);
    enablePwdComponents(true);
  }
  
  /**
   * Always false when the panel was built without the check box.
   */
  public boolean getSavePassword() {
    return includeSavePwd ? _savePwdCheckBox.isSelected() : false;
  }
  
  /**
   * Requires a panel built with includeSavePwd true and initialized, since the check box exists
   * only then.
   */
  public void setSavePassword(boolean enabled) {
    _savePwdCheckBox.setSelected(enabled);
  }
  
  public String getKeyFile() {
    String keyFile = _keyFileTxtField.getText().trim();
    return keyFile.isEmpty()? null : keyFile;
  }
  
  /**
   * Mirrors setPassword. enablePwdComponents(false) clears the password and unticks save-password
   * but keeps the key file just set.
   */
  public void setKeyFile(String keyFile) {
    _keyFileTxtField.setText(keyFile);
    _useKeyFileBtn.setSelected(true);
    enablePwdComponents(false);
  }
  
  private void setNames() {
    _instanceAdminLabel.setName(Messages.getString("TimesTenGrid.instanceAdminLabel"));
    _instanceAdminTxtField.setName("_instanceAdminTxtField", "_instanceAdminCmbBox");
    _usePwdBtn.setName(Messages.getString("TimesTenGrid.usePwdLabel"));
    _pwdField.setName("_pwdField");
    _useKeyFileBtn.setName(Messages.getString("TimesTenGrid.useKeyFileLabel"));
    _keyFileTxtField.setName("_keyFileTxtField");
    _browseButton.setName("_credBrowseButton");
    if (includeSavePwd) {
      _savePwdCheckBox.setName(Messages.getString("TimesTenGrid.savePwd"));
    }
  }

  /**
   * Attaches listeners that depend on the dialog, so call it once, after initialize. The action
   * listener runs on Enter in the password or key file field. It shows an error and keeps the
   * dialog open when the active mode's input is empty; otherwise it disposes the dialog. The key
   * check trims the key file text but not the password, so a password of spaces passes.
   */
  public void setDialog(JEWTDialog dialog) {
    _dialog = dialog;
    ActionListener okBtnActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae) {
        if (usePwd) {
          if (_pwdField.getPassword().length == 0) {
            Common.displayErrorMsg(_dialog, Messages.getString("TimesTenGrid.noPwdError"));
            return;
          }
        } else {
          if (_keyFileTxtField.getText().trim().length() == 0) {
            Common.displayErrorMsg(_dialog, Messages.getString("TimesTenGrid.noKeyFileError"));
            return;
          }
        }
        _dialog.dispose();
      }
    };

    KeyListener okBtnKeyListener = new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
      }
      @Override
      public void keyPressed(KeyEvent e) {
      }
      @Override
      public void keyReleased(KeyEvent e) {
        if (usePwd) {
          _dialog.setOKButtonEnabled(_pwdField.getPassword().length != 0);
        } else {
          _dialog.setOKButtonEnabled(_keyFileTxtField.getText().trim().length() != 0);
        }
      }
    };

    _pwdField.addActionListener(okBtnActionListener);
    _pwdField.addKeyListener(okBtnKeyListener);
    _keyFileTxtField.addTxtFieldListeners(okBtnActionListener, okBtnKeyListener);
  }

  /**
   * True selects password mode, false selects key file mode. The active mode's inputs are enabled,
   * the other mode's are disabled, and the inactive mode's values are cleared, including the
   * save-password tick.
   */
  private void enablePwdComponents(boolean enable) {
    usePwd = enable;
    _pwdField.setEnabled(enable);
    if (includeSavePwd) {
      _savePwdCheckBox.setEnabled(enable);
    }
    _keyFileTxtField.setEnabled(!enable);
    _browseButton.setEnabled(!enable);
    if (enable) {
      _keyFileTxtField.setText("");
    } else {
      _pwdField.setText("");
      if (includeSavePwd) {
        _savePwdCheckBox.setSelected(false);
      }
    }
  }

  /**
   * Both radios share this listener. The mode is password exactly when the event came from the
   * password radio.
   */
  private class PwdKeyFileListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent ae) {
      enablePwdComponents(((JRadioButton) ae.getSource())==_usePwdBtn);
    }
  }
}
