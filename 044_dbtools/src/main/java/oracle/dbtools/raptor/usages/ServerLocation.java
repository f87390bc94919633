package oracle.dbtools.raptor.usages;

/**
 * Represents the location of a server that usage logs are posted to.  Currently this is just
 * a {@code URL}.
 *
 */
public class ServerLocation {
  private String _url;

  /**
   * Sets the URL of the server.
   * 
   * @param url the URL
   */
  public void setURL(String url)
  {
    _url = url;
  }

  /**
   * Returns the URL of the server.
   * 
   * @return the URL
   */
  public String getUrl() {
    return _url;
  }

  @Override
  public String toString() {
    return (_url != null) ? _url : "<null>";
  }
}
