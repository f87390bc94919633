/*
 * Builds a GitClient for the Git working tree that contains a given URL, and attaches a callback
 * that answers the library's credential requests. getClient resolves the repository root.
 * setAuthentication then installs a GITClientCallback holding the user, password, key file and
 * passphrase it was given. The callback hands back those stored values when the library asks for
 * them. It opens a passphrase dialog, built from EncryptedPanel, only when no passphrase was
 * supplied, and it sends yes/no questions to a confirmation dialog over the main IDE window.
 */
package oracle.jdevimpl.vcs.git;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.ResourceUtils;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitClientCallback;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRepository;

public class GITClientAdaptor {

  /**
   * Returns null when the URL is not inside a repository that GITUtil finds and has no .git entry
   * of its own. A URL that directly holds .git is used as the root itself, so such a repository
   * can still be opened.
   */
  public static GitClient getClient(URL url) throws GitException {
    URL root = GITUtil.getRootContaining(url);
    if (root == null) {
      if (!URLFileSystem.exists(URLFactory.newURL(url, ".git"))) {
        return null;
      }            
      root = url;
    }
    GitRepository repos = GitRepository.getInstance(new File(root.getPath()));
    GitClient client = repos.createClient();
    return client;
  }
  
  /**
   * A null user installs no callback at all, so the client keeps whatever callback it already had.
   * A null password or passphrase, or a null or empty key file, just leaves that value unset on
   * the new callback.
   */
  public static void setAuthentication(GitClient client, String user, char[] pass, String keyFile, char[] passPhrase) {
    if (user == null) {
      return;
    }
    GITClientCallback callback = new GITClientCallback();
    callback.setUser(user);
    if (pass != null) {
      callback.setPass(pass);
    }
    if (keyFile != null && !keyFile.isEmpty()) {
      callback.setKeyFile(keyFile);
    }
    if(passPhrase != null) {
      callback.setPassPhrase(passPhrase);
    }
    client.setCallback(callback);  
  }
  
  public static void clearAuthentication(GitClient client) {
  }
  
  
  private static class GITClientCallback extends GitClientCallback {
    private String _user;
    private char[] _pass;
    private String _keyFile;
    private char[] _passPhrase;
    
    public GITClientCallback() {
    }

    @Override
    public String askQuestion(String uri, String prompt) {
      return null;
    }

    @Override
    public String getUsername(String uri, String prompt) {
      return _user;
    }

    @Override
    public char[] getPassword(String uri, String prompt) {
      return _pass;
    }

    @Override
    public char[] getPassphrase(String uri, String prompt) {
      if (_passPhrase != null) { // already supplied
        return _passPhrase;
      }
      
      // Otherwise the user is prompted, and a cancelled dialog yields null. The typed passphrase
      // is not stored, so the next request prompts again.
      EncryptedPanel panel = new EncryptedPanel(Resource.get("AUTH_PASSPHRASE"));
      final JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(panel, panel.getDefaultComp(), 
                                      Resource.get("PASS_PHRASE"));
      if (dialog.runDialog()) {
        return panel.getPasswd();
      }
      return null;
    }

    @Override
    public Boolean askYesNoQuestion(String uri, String prompt) {
      boolean stat = MessageDialog.confirm(Ide.getMainWindow(), prompt, Resource.get("AUTHENTICATION_TITLE"), null);
      if (stat) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }
    
    /**
     * An empty user name is stored as null, so getUsername then answers null instead of an empty
     * string; setPass does the same for an empty password array.
     */
    private void setUser(String user) {
      _user = null;
      if (user.length() != 0) {
        _user = user;
      }
    }
    private void setPass(char[] pass) {
      _pass = null;
      if (pass.length != 0) {
        _pass = pass;
      }
    }

    @Override
    public String getIdentityFile(String uri, String prompt) {
      return _keyFile;
    }

    void setKeyFile(String keyFile) {
      _keyFile = keyFile;
    }

    void setPassPhrase(char[] passPhrase) {
      _passPhrase = passPhrase;
    }

  private static class EncryptedPanel extends JPanel {
    private JLabel _lblPrompt = new JLabel();
    private JPasswordField _fld = new JPasswordField();
    
    private EncryptedPanel(String mesg) {
      init();
      ResourceUtils.resLabel(_lblPrompt, _fld, mesg);
    }
    
    private char[] getPasswd() {
      return _fld.getPassword();
    }
    
    /**
     * Two-row grid: the prompt label sits above the password field, and both stretch horizontally
     * with 5-pixel insets.
     */
    private void init() {
      Insets ins = new Insets(5,5,5,5);
      setLayout(new GridBagLayout());
      add(_lblPrompt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.HORIZONTAL, ins, 0, 0));
      add(_fld, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL, ins, 0, 0));
    }
    
        
    /**
     * Gets the default component that should get focus when
     * the panel has the focus.
     */
    private Component getDefaultComp() {
      return _fld;
    }
    
    
  }
  }
  
}
