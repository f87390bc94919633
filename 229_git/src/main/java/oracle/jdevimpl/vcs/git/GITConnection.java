package oracle.jdevimpl.vcs.git;

/**
 * A remote Git repository the user has worked with: its URL, the remote name it was given, the
 * credentials used and when it was last used.
 */
public class GITConnection {
  private final String _url;
  private final String _remote;
  private String _user;
  private char[] _password;
  private char[] _passPhrase;
  private long _time;

  public GITConnection(String url, String remote, String user, char[] password, char[] passPhrase) {
    _url = url;
    _remote = remote;
    _user = user;
    _password = password;
    _passPhrase = passPhrase;
  }

  public String getUrl() { return _url; }
  public String getRemote() { return _remote; }
  public String getUser() { return _user; }
  public void setUser(String user) { _user = user; }
  public char[] getPassword() { return _password; }
  public void setPassword(char[] password) { _password = password; }
  public char[] getPassPhrase() { return _passPhrase; }
  public void setPassPhrase(char[] passPhrase) { _passPhrase = passPhrase; }
  public long getTime() { return _time; }
  public void setTime(long time) { _time = time; }
}
