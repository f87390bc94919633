package oracle.dbtools.rest.navigator;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestPrivilege;

/**
 * The RestSecurityNode class represents a node in the tree for a specific
 * Restful privilege.
 */
public class RestSecurityNode extends RestFolder
{

  /** The privilege this tree node represents */
  private RestPrivilege _security;

  /**
   * Constructs an object with a given RestPrivilege.
   * 
   * @param privilege
   *        the privilege to associate with this tree node
   */
  public RestSecurityNode(RestPrivilege privilege)
  {
    super(RestArb.getIcon("PRIVILEGE_ICON"));
    _security = privilege;
  }

  /**
   * Gets the RestPrivilege this tree node represents.
   * 
   * @return the privilege
   */
  public RestPrivilege getSecurity()
  {
    return _security;
  }

  /**
   * Sets the RestPrivilege this tree node represents.
   * 
   * @param privilege
   *        the privilege to set
   */
  public void setSecurity(RestPrivilege privilege)
  {
    _security = privilege;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getShortLabel()
   */
  public String getShortLabel()
  {
    // This assumes _security is not null, while getLongLabel checks for null. If formatLabel
    // returns null, the unknown-node text is used.
    String label = formatLabel(_security.getName());
    return label != null ? label : RestArb.getString("UNKNOWN_NODE");
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getLongLabel()
   */
  public String getLongLabel()
  {
    String longLabel = null;
    // A missing privilege or name falls back to the unknown-node text, never to null.
    if (_security != null && _security.getName() != null)
    {
      longLabel = _security.getName();
    }
    else
    {
      longLabel = RestArb.getString("UNKNOWN_NODE");
    }
    return longLabel;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getToolTipText()
   */
  public String getToolTipText()
  {
    return getLongLabel();
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.ElementBase#setUserObject(java.lang.Object)
   */
  public void setUserObject(Object userObject)
  {
    // Non-privilege or null objects are ignored silently, so the current privilege stays
    // unchanged.
    if (userObject != null && userObject instanceof RestPrivilege)
    {
      RestPrivilege userData = (RestPrivilege) userObject;
      setSecurity(userData);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.ElementBase#getUserObject()
   */
  public RestPrivilege getUserObject()
  {
    return getSecurity();
  }
}
