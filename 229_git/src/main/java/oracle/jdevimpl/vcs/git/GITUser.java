package oracle.jdevimpl.vcs.git;

/**
 * An author or committer of commits: a name and an e-mail address, written "name <email>".
 */
public class GITUser {
  private final String _name;
  private final String _email;

  public GITUser(String name, String email) {
    _name = name == null ? "" : name;
    _email = email == null ? "" : email;
  }

  public String getName() {
    return _name;
  }

  public String getEmail() {
    return _email;
  }

  /** The user of a text "name <email>"; a text without an address is the name alone. */
  public static GITUser parseUserEmail(String text) {
    String s = text.trim();
    int lt = s.indexOf('<');
    int gt = s.lastIndexOf('>');
    if (lt >= 0 && gt > lt) {
      return new GITUser(s.substring(0, lt).trim(), s.substring(lt + 1, gt).trim());
    }
    return new GITUser(s, "");
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GITUser && _name.equals(((GITUser) o)._name) && _email.equals(((GITUser) o)._email);
  }

  @Override
  public int hashCode() {
    return _name.hashCode() * 31 + _email.hashCode();
  }

  @Override
  public String toString() {
    return _email.isEmpty() ? _name : _name + " <" + _email + ">";
  }
}
