package oracle.dbtools.rest.navigator;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestTemplate;

/**
 * The RestTemplateNode class represents a TemplateNode in the tree,
 * representing a specific Restful module's template and containing resource
 * handlers as its children.
 */
public class RestTemplateNode extends RestFolder
{

  /** The template this tree node represents */
  private RestTemplate _template;

  /**
   * This is the owning module's URI prefix. It is null until setParentURIPrefix is called, and
   * RestRoot copies it into each handler node.
   */
  private String _parentURIPrefix;
  /**
   * Constructs an object with a given RestTemplate.
   * 
   * @param template
   *        the template to associate with this tree node
   */
  public RestTemplateNode(RestTemplate template)
  {
    super(RestArb.getIcon("TEMPLATE_ICON"));
    _template = template;
  }

  /**
   * Gets the RestTemplate this tree node represents.
   * 
   * @return the template
   */
  public RestTemplate getTemplate()
  {
    return _template;
  }

  /**
   * Sets the RestTemplate this tree node represents.
   * 
   * @param template
   *        the template to set
   */
  public void setTemplate(RestTemplate template)
  {
    this._template = template;
  }

  /**
   * Gets the URI prefix of this template's parent
   * 
   * @return the URI prefix of this template's parent
   */
  public String getParentURIPrefix()
  {
    return _parentURIPrefix;
  }

  /**
   * Sets the URI prefix of this template's parent.
   * 
   * @param parentURIPrefix
   *        the URI prefix of this template's parent
   */
  public void setParentURIPrefix(String parentURIPrefix)
  {
    this._parentURIPrefix = parentURIPrefix;
  }

  /*
   * (non-Javadoc)
   * 
   * @see oracle.ide.model.Element#getShortLabel()
   */
  public String getShortLabel()
  {
    // This assumes _template is not null, while getLongLabel checks for null. If formatLabel
    // returns null, the unknown-node text is used.
    String label = formatLabel(_template.getURIPattern());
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
    // A missing template or URI pattern falls back to the unknown-node text.
    if (_template != null && _template.getURIPattern() != null)
    {
      longLabel = _template.getURIPattern();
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

  public void setUserObject(Object userObject)
  {
    // Only a RestTemplate replaces the template; any other object, or null, is ignored.
    if (userObject != null && userObject instanceof RestTemplate)
    {
      RestTemplate userData = (RestTemplate) userObject;
      setTemplate(userData);
    }
  }

  @Override
  public RestTemplate getUserObject()
  {
    return getTemplate();
  }
}
