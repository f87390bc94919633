/*
 * Collects a user name and a password typed twice, and checks them before the caller uses them.
 * The constructor flags decide whether a user name row exists, whether it is an editable field or
 * a read-only label, and whether a password is required. validInfo applies those flags, calls
 * validatePasswords where needed and leaves any error text in a shared buffer that showErrors then
 * displays. A password read from or handed back to settings carries a leading @ and passes through
 * Passwords.comingIn or Passwords.goingOut.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

/*
 * Base class for User Name and Password panels
 */
public class ListenerUserPasswdPanel extends JPanel {

    /**
     * Only one of _usernameLbl and _usernameTxtFld is created, chosen by _canModifyUser, and
     * neither is created when the user name is excluded.
     */
    private JLabel _usernameLbl;
    private JTextField _usernameTxtFld;
    private JPasswordField _password;
    private JPasswordField _confirmPassword;
    /**
     * Error text built by validInfo and validatePasswords and shown by showErrors; it is created
     * and cleared only in initErrorMessage.
     */
    private StringBuilder errMsg;
    private String _descripKey;
    private boolean _canModifyUser;
    private boolean _requiresPassword;
    /**
     * Set only through setGlobalSetting and false until then; when true and the password is
     * optional, a given user name with both password fields blank is accepted.
     */
    private boolean _isGlobalSetting;
    private boolean _includeUserName; 
    /**
     * Constructor
     */
    public ListenerUserPasswdPanel(String descripKey, boolean canModifyUser, boolean requiresPassword) {
        // Delegates with the user name row included.
        this(descripKey, canModifyUser, requiresPassword, true);
    }

    /*
     * Initialize.
     * Create the user name and password controls
     * used in this panel
     */
    public ListenerUserPasswdPanel(String descripKey, boolean canModifyUser, boolean requiresPassword,  boolean includeUsername) {
        _descripKey = descripKey;
        _canModifyUser = canModifyUser;
        _requiresPassword = requiresPassword;
        _includeUserName = includeUsername;
        init();
    }

    private void init() {
        setLayout (new GridBagLayout());

        JLabel usernameLbl = null;

        // The user name label is tied to whichever control was created, with the mnemonic stripped
        // from its text.
        if (_includeUserName == true) {
            if (_canModifyUser) {
                _usernameTxtFld = new JTextField();
            } else {
                _usernameLbl = new JLabel();
            }
            usernameLbl = new JLabel();
            ResourceUtils.resLabel(usernameLbl, (_canModifyUser ? _usernameTxtFld : _usernameLbl),
                                   StringUtils.stripMnemonic(ListenerArb.getString("USERNAME")));
        }
        _password = new JPasswordField();
        _confirmPassword = new JPasswordField();
        JLabel passwordLbl = new JLabel();
        JLabel confirmPasswordLbl = new JLabel();


        ResourceUtils.resLabel(passwordLbl, _password, ListenerArb.getString("PASSWORD"));
        ResourceUtils.resLabel(confirmPasswordLbl, _confirmPassword, ListenerArb.getString("CONFIRM_PASSWORD"));

        JTextPane descrip = new JTextPane();
        descrip.setText( ListenerArb.getString(_descripKey) );
        descrip.setEditable (false);
        descrip.setOpaque (false);
        descrip.setRequestFocusEnabled (false);
        descrip.setFocusable (false);

        int dsgRow = 0;
        // The description spans both grid columns at row 0; each later row holds a label in column
        // 0 and its control in column 1, and the user name row is skipped entirely when excluded,
        // so the password rows move up.
        JPanel userPanel = LayoutControl.GBC.createPanel(); 
        userPanel.add (descrip, LayoutControl.GBC.gbc (0, dsgRow, 2, 1,
                                             LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                             LayoutControl.GBC.Fill.X,
                                             LayoutControl.GBC.Spring.X));
        if (_includeUserName) {
            dsgRow++;
            userPanel.add (usernameLbl, LayoutControl.GBC.gbc (0, dsgRow , 1, 1,
                                                      LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP));
            if (_canModifyUser) {
             
                userPanel.add (_usernameTxtFld, LayoutControl.GBC.gbc (1, dsgRow, 1, 1,
                                                              LayoutControl.GBC.Inset.SECTION_LINE_CONTROL2CONTROL_COMP,
                                                              LayoutControl.GBC.Fill.X,
                                                              LayoutControl.GBC.Spring.X));
            } else {
                userPanel.add (_usernameLbl, LayoutControl.GBC.gbc (1, dsgRow, 1, 1,
                                                                  LayoutControl.GBC.Inset.SECTION_LINE_CONTROL2CONTROL_COMP,
                                                                  LayoutControl.GBC.Fill.X,
                                                                  LayoutControl.GBC.Spring.X));
            }
        }
        dsgRow++;
        userPanel.add (passwordLbl, LayoutControl.GBC.gbc (0, dsgRow, 1, 1,
                                                          LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

        userPanel.add (_password, LayoutControl.GBC.gbc (1, dsgRow, 1, 1,
                                                       LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
                                                       LayoutControl.GBC.Fill.X,
                                                       LayoutControl.GBC.Spring.X));
        dsgRow++;
        userPanel.add (confirmPasswordLbl, LayoutControl.GBC.gbc (0, dsgRow, 1, 1,
                                                          LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

        userPanel.add (_confirmPassword, LayoutControl.GBC.gbc (1, dsgRow, 1, 1,
                                                               LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
                                                               LayoutControl.GBC.Fill.X,
                                                               LayoutControl.GBC.Spring.X));

        dsgRow++;
        // A vertical spring below the last row keeps the controls at the top when the panel is
        // taller than needed.
        LayoutControl.GBC.addVSpring( userPanel, dsgRow);

        int gridRow = 0;


            add (userPanel, LayoutControl.GBC.gbc (0, gridRow, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                              LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
            gridRow++;
            LayoutControl.GBC.addVSpring( this, gridRow);

    }
    /**
     * Writes to whichever user name control exists; when the panel was built without a user name,
     * neither control exists.
     */
    public void setUsername (String username) {
        if (_canModifyUser) {
            _usernameTxtFld.setText (username);
        } else {
            _usernameLbl.setText (username);
        }
    }
    public String getUsername () {
        if (_canModifyUser) {
            return _usernameTxtFld.getText(); 
        } else {
            return _usernameLbl.getText();
        }
    }
    /**
     * Only a value starting with @ is decoded: the text after it goes through Passwords.comingIn,
     * and a lone @ becomes empty. Any other value, null included, is put into both fields as it
     * is, so both fields show the same text after this call.
     */
    public void setPasswords (String passwd) {
        // Assuming the password cannot have a prefix of "@"
        // Expect the password to start with "@"
        String value = passwd;
        if (value != null && !value.isEmpty() && value.trim().length()  > 0 && value.startsWith ("@")) {
            if (value.length() > 1) {
                value = Passwords.comingIn (value.substring (1));
            } else {
                value = "";
            }
        }
        _password.setText (value);
        _confirmPassword.setText (value);
    }

    /**
     * Returns null when the field is empty; otherwise it trims the text and, if anything is left,
     * encodes it with Passwords.goingOut behind a leading @, which setPasswords recognizes. A
     * whitespace-only password therefore comes back as an empty string, not null.
     */
    public String getPassword() {
        if (_password.getPassword() == null || _password.getPassword().length <= 0) {
            return null;
        }
        String value = new String(_password.getPassword());
        if (value != null) {
            value = value.trim();
            if (!value.isEmpty()) {
                value = "@" + Passwords.goingOut (value);
            }
        }
        return value;
    }

    protected JTextField getUsernameTextField() {
        return  _usernameTxtFld;
    }
    protected JPasswordField getPasswordField() {
        return  _password;
    }
    protected JPasswordField getConfirmPasswordField() {
        return  _confirmPassword;
    }
    protected void setRequiresPassword (boolean requiresPassword) {
        _requiresPassword = requiresPassword;
    }
    protected void setGlobalSetting (boolean isGlobalSetting) {
        _isGlobalSetting = isGlobalSetting;
    }
    /*
     * Check information
     */
    public boolean validInfo() {
        // The error buffer is cleared first so that text from an earlier check is not reported
        // again; on failure the caller shows it through showErrors.
        String username = null;
        boolean validInfo = true;
        initErrorMessage();

        if (_includeUserName) {
            username = (_canModifyUser ? _usernameTxtFld.getText() : _usernameLbl.getText());
        }
        if (_requiresPassword) {
            /*
             *  Check for provided user name
             */
            if (_includeUserName && _canModifyUser && (username == null || username.trim().length() == 0)) {
                // A required password needs an editable user name to be filled in first; the
                // password fields are not checked until it is.
                _usernameTxtFld.requestFocus();
                errMsg.append (ListenerArb.getString("ERROR_USERNAME_MISSING" ));
                return false;
            }
            /*
             * Check the values of the passwords
             */
            validInfo = validatePasswords();
        } else {
            // With an optional password and an editable user name, a given name needs valid
            // passwords unless this is a global setting with both password fields blank, and no
            // name is accepted only when both password fields are blank. Without an editable user
            // name, an optional password is checked only when either field has non-whitespace
            // text.
            if (_includeUserName && _canModifyUser) {
                if (username != null && username.trim().length() > 0) {
                    /*
                     * User name WAS provided.
                     * 
                     */
                    if (!_isGlobalSetting || (_password != null && !isAllWhiteSpace(_password.getPassword()))
                                || (_confirmPassword != null && !isAllWhiteSpace(_confirmPassword.getPassword()))) {
                        validInfo = validatePasswords();
                    }
                } else {
                    /*
                     * User name was NOT provided.
                     */
                    /*
                     * Make sure the passwords, if provided,  are valid
                     */
                    if ((_password != null && !isAllWhiteSpace(_password.getPassword()))
                            || (_confirmPassword != null && !isAllWhiteSpace(_confirmPassword.getPassword()))) {
                        _usernameTxtFld.requestFocus();
                        errMsg.append (ListenerArb.getString("ERROR_USERNAME_MISSING" ));
                        return false;
                    }
                }
            } else if ((_password != null && !isAllWhiteSpace(_password.getPassword()))
                         || (_confirmPassword != null && !isAllWhiteSpace(_confirmPassword.getPassword()))) {
                /* Username not provided
                 *Make sure the passwords, if provided,  are valid
                 */
                    validInfo = validatePasswords();
            }

        }
    return validInfo;
}

    /**
     * Creates the buffer on first use and empties it on later calls, so one buffer is reused
     * across checks.
     */
    private void initErrorMessage() {
        if (errMsg  == null ) {
            errMsg= new StringBuilder();
        } else if (errMsg.length() > 0) {
            errMsg.delete(0, errMsg.length());
        }
    }
    /**
     * Null or empty arrays count as all whitespace, so a blank field and an untouched one are
     * treated alike.
     */
    public boolean isAllWhiteSpace(char[] ary) {
        if (ary == null || ary.length <= 0) {
            return true;
        }
        for (char ch : ary) {
            if (!Character.isWhitespace (ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends to errMsg without clearing it and relies on validInfo having created it. When both
     * fields have text, it rejects a whitespace-only password, then a whitespace-only
     * confirmation, then a mismatch; otherwise it reports each empty field. Keys ending in 2 are
     * used when the user name is empty, which includes panels built without one.
     */
    public boolean validatePasswords() {
        String userName = "";
        if (_includeUserName) {
            userName = (_canModifyUser ? _usernameTxtFld.getText() : _usernameLbl.getText());
        }
        if (_password != null && _password.getPassword().length > 0
                && _confirmPassword != null && _confirmPassword.getPassword().length > 0) {
            /*
             * Check if password contains all spaces.
             * Check if confirm password contains all spaces.
             */
            if (isAllWhiteSpace(_password.getPassword())) {
                _password.requestFocus();
                String key = (!userName.isEmpty() ?"ERROR_PWD_ALL_SPACES" : "ERROR_PWD_ALL_SPACES2");
                errMsg.append (ListenerArb.format(key, userName));
            } else if (isAllWhiteSpace(_confirmPassword.getPassword())) {
                _confirmPassword.requestFocus();
                String key = (!userName.isEmpty() ?"ERROR_CONFIRM_PWD_ALL_SPACES" : "ERROR_CONFIRM_PWD_ALL_SPACES2");
                errMsg.append (ListenerArb.format(key, userName));
            } else {

                // Compares the raw characters untrimmed, so "abc " and "abc" count as different
                // here even though getPassword trims before encoding.
                if (Arrays.equals (_password.getPassword(), _confirmPassword.getPassword())) {
                    return true;
                } else {
                    /*
                     * Passwords are not equal. Request the user to try again.
                     */
                    _password.requestFocus();
                    String key = (!userName.isEmpty() ?"ERROR_TRY_AGAIN_PASSWORD" : "ERROR_TRY_AGAIN_PASSWORD2");
                    errMsg.append (ListenerArb.format(key, userName));
                }
            }
            
        } else {
            // Focus goes to the first missing field; when both are missing, the two messages are
            // separated by a newline.
            if (_password == null || _password.getPassword().length == 0) {
                _password.requestFocus();
                errMsg.append (ListenerArb.format("ERROR_MISSING_PASSWORD", userName));
            }
            if (_confirmPassword == null || _confirmPassword.getPassword().length == 0) {
                if (errMsg.length() == 0) {
                    _confirmPassword.requestFocus();
                } else {
                    errMsg.append ("\n");
                }
                errMsg.append (ListenerArb.format("ERROR_MISSING_CONFIRM_PASSWORD", userName));
            }
        }

        if (errMsg.length() > 0) {
           return false;
        }
       return true;
    }

    /**
     * Shows nothing when the last check left no error text; the key selects the string placed into
     * the dialog title.
     */
    public void showErrors (String key) {
        if (errMsg != null && errMsg.length() > 0) {
            MessageDialog.error(this, errMsg.toString(),
                                ListenerArb.format("ERROR_TITLE", ListenerArb.getString(key)), null);
        }
    }
   
}
