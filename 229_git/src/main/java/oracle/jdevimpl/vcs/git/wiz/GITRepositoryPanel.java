/*
 * Lets the user pick or name a remote, give its URL and credentials, and then checks them by
 * listing the remote's branches. The first forward entry records git.local-url, builds the layout
 * and fills the remote combo box from that repository's remotes; picking a known remote fills the
 * URL field with its first URI. Leaving forward validates the URL and fills in stored credentials
 * for that URL when no user is typed. It writes the remote URI, name and credentials to the
 * context and stores the listed branches as git.remote-branches; a listing failure throws and
 * keeps the wizard on this page.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITConnection;
import oracle.jdevimpl.vcs.git.GITConnectionManager;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRemoteConfig;

/**
 * The wizards' remote repository page: the remote (one of the current repository's), its URL and
 * the credentials; the clone wizard's page names a new remote instead. Leaving it forward connects to the repository and lists its branches for the next page
 * (git.remote-branches).
 */
public class GITRepositoryPanel extends DefaultTraversablePanel {
  private final JMultiLineLabel _hint = new JMultiLineLabel();
  private final JTextField _fldUrl = new JTextField();
  private final JTextField _fldUser = new JTextField();
  private final JPasswordField _fldPassword = new JPasswordField();
  private final JLabel _lblUrl = new JLabel();
  private final JLabel _lblUser = new JLabel();
  private final JLabel _lblPassword = new JLabel();
  private final JLabel _lblRemote = new JLabel();
  private String _helpId;
  /**
   * Set by init so the layout is built only once, whether init is reached from onEntry or from
   * populateReposAndAuthentication.
   */
  private boolean _initialized;
  /**
   * Set on the first entry; later entries neither re-read the local URL nor list the remotes
   * again, so the combo box keeps its items.
   */
  private boolean _entered;
  /**
   * The repository whose remotes are listed and whose client lists the remote branches.
   */
  private URL _localUrl;

  public GITRepositoryPanel() {
  }

  /**
   * Created lazily by getRemoteComponent, and it stays null when a subclass replaces that method.
   */
  private JComboBox<String> _cbRemote;
  /**
   * Filled from the local repository's remotes; it stays empty when they could not be listed.
   */
  private Map<String, GitRemoteConfig> _remotes = Collections.emptyMap();

  /** The remote's name: one of the repository's remotes, or a new name. */
  protected JComponent getRemoteComponent() {
    if (_cbRemote == null) {
      _cbRemote = new JComboBox<String>();
      _cbRemote.setEditable(true);
      _cbRemote.addActionListener(e -> {
        // A typed name that is not one of the remotes leaves the URL as it is.
        GitRemoteConfig config = _remotes.get(getRemoteText());
        if (config != null && !config.getUris().isEmpty()) {
          _fldUrl.setText(config.getUris().get(0));
        }
      });
    }
    return _cbRemote;
  }

  protected void setRemoteEditable(boolean edit) {
    _cbRemote.setEnabled(edit);
  }

  protected String getRemoteText() {
    // The editor's item is read so that a name typed but not yet committed counts.
    Object item = ((JComboBox<?>) getRemoteComponent()).getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  /** Lists the remotes of the current repository and selects the one named. */
  protected void populateRemote(String remoteRepos) {
    // Selecting fires the action listener, which fills the URL when the name is a known remote.
    _cbRemote.setSelectedItem(remoteRepos);
  }

  protected String getRemoteDefault() {
    return Resource.get("WZ_PUSH_REMOTE_DEFAULT");
  }

  /** A client of the wizard's local repository (else of the current one). */
  protected GitClient getClient() throws GitException {
    // Without a local URL from the context, the IDE's current repository is used.
    return GITClientAdaptor.getClient(_localUrl != null ? _localUrl : GITUtil.getClientRoot());
  }

  private void listRemotes() {
    GitClient client = null;
    try {
      client = getClient();
      if (client != null) {
        _remotes = client.getRemotes(new GITCommandProgressMonitor("remotes"));
        for (String name : _remotes.keySet()) {
          _cbRemote.addItem(name);
        }
      }
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITRepositoryPanel.class.getName()).warning(e.getMessage());
    } finally {
      if (client != null) {
        client.release();
      }
    }
    // The default name is chosen when there are no remotes or when it is one of them; otherwise
    // the first remote in the map's order is chosen, for example a lone remote named upstream.
    _cbRemote.setSelectedItem(_remotes.isEmpty() || _remotes.containsKey(getRemoteDefault()) ? getRemoteDefault()
                              : _remotes.keySet().iterator().next());
  }

  private void init() {
    if (_initialized) {
      return;
    }
    _initialized = true;
    Insets ins = new Insets(5, 5, 5, 5);
    _hint.setText(Resource.get("WZ_REMOTE_HINT"));
    ResourceUtils.resLabel(_lblUrl, _fldUrl, Resource.get("WZ_REPOSITORY_URL"));
    ResourceUtils.resLabel(_lblUser, _fldUser, Resource.get("WZ_USERNAME"));
    ResourceUtils.resLabel(_lblPassword, _fldPassword, Resource.get("WZ_PASSWORD"));
    ResourceUtils.resLabel(_lblRemote, getRemoteComponent(), Resource.get("WZ_REMOTE"));
    setLayout(new GridBagLayout());
    add(_hint, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    JLabel[] labels = { _lblRemote, _lblUrl, _lblUser, _lblPassword };
    JComponent[] fields = { getRemoteComponent(), _fldUrl, _fldUser, _fldPassword };
    for (int i = 0; i < labels.length; i++) {
      add(labels[i], new GridBagConstraints(0, i + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
      add(fields[i], new GridBagConstraints(1, i + 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    }
    // The filler row takes the extra height, which keeps the fields at the top.
    add(new JPanel(), new GridBagConstraints(0, labels.length + 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
  }

  public void setHelpID(String helpId) {
    _helpId = helpId;
  }

  public String getHelpID() {
    return _helpId;
  }

  @Override
  public void onEntry(TraversableContext dataContext) {
    if (!_entered) {
      _entered = true;
      _localUrl = (URL) dataContext.get("git.local-url");
      init();
      // Remotes are listed only when the base combo box exists.
      if (_cbRemote != null) {
        listRemotes();
      }
    }
    // On every entry, re-selects the remote chosen on an earlier pass or given to the wizard.
    if (dataContext.contains("git.remote-name")) {
      populateRemote((String) dataContext.get("git.remote-name"));
    }
  }

  /** Shows the repository and credentials given to the wizard. */
  protected void populateReposAndAuthentication(String remoteUrl, String user, char[] password) {
    init();
    _fldUrl.setText(remoteUrl);
    _fldUser.setText(user == null ? "" : user);
    // The field takes a String, so the char array is copied into one.
    _fldPassword.setText(password == null ? "" : new String(password));
  }

  /** The repository and credentials given to the wizard can't be changed. */
  protected void readOnlyReposAndAuthentication() {
    _fldUrl.setEditable(false);
    _fldUser.setEditable(false);
    _fldPassword.setEditable(false);
  }

  @Override
  public void onExit(TraversableContext dataContext) throws TraversalException {
    if (dataContext.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
      return;
    }
    String url = _fldUrl.getText().trim();
    if (url.isEmpty()) {
      throw new TraversalException(Resource.get("WZ_REPOS_EMPTY"));
    }
    String remote = getRemoteText().trim();
    if (remote.isEmpty()) {
      // A blank remote name falls back to the default name.
      remote = getRemoteDefault();
    }
    String user = _fldUser.getText().trim();
    char[] password = _fldPassword.getPassword();
    GITConnection known = GITConnectionManager.getInstance().getConnection(url);
    // A stored connection for this exact URL supplies the user when none was typed, and also its
    // password when it has one; a typed user always takes precedence.
    if (user.isEmpty() && known != null && known.getUser() != null) {
      user = known.getUser();
      password = known.getPassword() == null ? password : known.getPassword();
    }
    dataContext.put("git.remote-uri", url);
    dataContext.put("git.remote-name", remote);
    // Keys are removed when empty, so credentials from an earlier pass do not linger in the
    // context.
    if (!user.isEmpty()) {
      dataContext.put("git.username", user);
    } else {
      dataContext.remove("git.username");
    }
    if (password != null && password.length > 0) {
      dataContext.put("git.password", password);
    } else {
      dataContext.remove("git.password");
    }
    // Any listing failure throws here, after the values above are stored, and the page cannot then
    // be left forward.
    dataContext.put("git.remote-branches", listRemoteBranches(url, user.isEmpty() ? null : user, password));
  }

  private Map<String, GitBranch> listRemoteBranches(String url, String user, char[] password) throws TraversalException {
    GitClient client = null;
    // The flag is handed back to authenricatorRestore in finally.
    boolean restore = GITUtil.authenticator(url);
    try {
      client = getClient();
      if (client == null) {
        // Having no client for the local repository is reported as a connection failure.
        throw new TraversalException(Resource.format("WZ_REPOS_NO_CONNECT", url));
      }
      GITClientAdaptor.setAuthentication(client, user, password, null, null);
      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("ls-remote");
      Map<String, GitBranch> branches = client.listRemoteBranches(url, monitor);
      // The monitor can report an error without an exception being thrown; that too counts as a
      // failure to connect.
      if (monitor.getError() != null) {
        throw new TraversalException(Resource.format("WZ_REPOS_NO_CONNECT", url) + "\n" + monitor.getError());
      }
      return branches;
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITRepositoryPanel.class.getName()).warning(e.getMessage());
      // The Git message is logged and appended to the error shown.
      throw new TraversalException(Resource.format("WZ_REPOS_NO_CONNECT", url) + "\n" + e.getMessage());
    } finally {
      // Restored before the client is released, on every path.
      GITUtil.authenricatorRestore(restore);
      if (client != null) {
        client.release();
      }
    }
  }
}
