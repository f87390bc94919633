package oracle.bali.ewt.help;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Utilities for working with help.
 * 
 **/
public class HelpUtils
{
 
  /**
   * Shows context-sensitive help for the given component. 
   * <p/>
   * This method does the following:
   * <ul>
   *   <li>traverses the component's parent hierarchy, looking for a
   *       component with a registered help provider.  Uses the default
   *       help provider to handle the event if no help provider is found.  
   *       <p/>
   *       If a component has a registered help provider, it must either
   *       be an instance of {@link javax.swing.JComponent} or it must
   *       be the root component in the component hierarchy (at which point
   *       this method will use the default help provider to handle the call).</li>
   *   <li>calls the help provider's {@link HelpProvider#showHelp} method,
   *       passing in the component</li>
   * </ul>
   **/
  public static void showHelp(Component component)
    throws HelpUnavailableException
  {
    // The lookup walks up the parent chain and falls back to the default provider, so null here
    // means neither a registered provider nor a default exists.
    HelpProvider helpProvider = getHelpProvider(component);
    if (helpProvider == null)
      throw new HelpUnavailableException(null, "No help provider");
    helpProvider.showHelp(component);
  }


  /**
   * Sets the default help provider to be used when there is no 
   * ancestor component with an explicit help provider.
   *
   * @param helpProvider the default help provider
   */
  public static void setDefaultHelpProvider(
    HelpProvider helpProvider)
  {
    // Static state shared by every caller in the JVM; replacing it affects all later lookups that
    // reach the top of a hierarchy.
    _sDefaultProvider = helpProvider;
  }


  /**
   * Returns the default help provider.  By default this is <code>null</code>.
   *
   * @return the default help provider, or <code>null</code> if
   *       there is none
   */
  public static HelpProvider getDefaultHelpProvider()
  {
    return _sDefaultProvider;
  }

  
  /**
   * Sets the default help set.
   *
   * @param helpSet the default help set
   **/
  public static void setDefaultHelpSet(Object helpSet)
  {
    _sDefaultHelpSet = helpSet;
  }

  
  /**
   * Returns the default help set.
   *
   * @returns the default help set, or <code>null</code> if
   *       there is none
   **/
  public static Object getDefaultHelpSet()
  {
    return _sDefaultHelpSet;
  }


  /**
   * Sets the default help ID.
   *
   * @param id the default help ID
   **/
  public static void setDefaultHelpID(String id)
  {
    _sDefaultHelpID = id;
  }

  
  /**
   * Returns the default help ID.
   *
   * @return the default help ID, or <code>null</code> if
   *       there is none
   **/
  public static String getDefaultHelpID()
  {
    return _sDefaultHelpID;
  }

  
  /**
   * Registers a help provider for the component.
   *
   * @param component the component
   * @param helpProvider the help provider for the component
   */
  public static void setHelpProvider(
    JComponent         component,
    HelpProvider helpProvider)
  {
    // Passing null removes the property, so lookups for this component fall through to its
    // ancestors.
    component.putClientProperty(_PROPERTY_PROVIDER,
                                helpProvider);
  }

  
  /**
   * Registers a help set for the component.
   *
   * @param component the component
   * @param helpSet the help set for the component
   **/
  public static void setHelpSet(
    JComponent component,
    Object     helpSet)
  {
    component.putClientProperty(_PROPERTY_HELPSET,
                                helpSet);
  }

  
  /**
   * Registers a help ID for the component.
   *
   * @param component the component
   * @param id the help ID for the component
   */
  public static void setHelpID(JComponent component,
                               String     id)
  {
    component.putClientProperty(_PROPERTY_ID, id);
  }

  
  /**
   * Returns the help provider for a component.
   *
   * @return the help provider, or null
   *       
   */
  public static HelpProvider getHelpProvider(Component component)
  {
    // Walks from the component up through its parents; the first JComponent with a HelpProvider
    // client property wins, and non-JComponent ancestors are skipped, not treated as a stop.
    while (component != null)
    {
      if (component instanceof JComponent)
      {
        Object o = ((JComponent) component).getClientProperty(_PROPERTY_PROVIDER);

        // A client property of some other type under this key is ignored and the search continues
        // upward instead of failing on a cast.
        if (o instanceof HelpProvider)
          return (HelpProvider) o;
      }

      component = component.getParent();
    }

    // Reached on a null component too, so showHelp(null) uses the default provider and then passes
    // null on to it.
    return getDefaultHelpProvider();
  }


  /**
   * Returns the help set for a component.
   *
   * @param component the component
   * @return the help set, or null
   *       
   **/
  public static Object getHelpSet(Component component)
  {
    while (component != null)
    {
      if (component instanceof JComponent)
      {
        Object o = ((JComponent) component).getClientProperty(_PROPERTY_HELPSET);

        // Unlike the provider and ID lookups, any non-null value counts as a help set, since help
        // sets are typed only as Object.
        if (o != null)
          return o;
      }

      component = component.getParent();
    }

    return getDefaultHelpSet();
  }


  /**
   * Returns the help id for a component.
   *
   * @return the help id, or null
   *       
   */
  public static String getHelpID(Component component)
  {
    while (component != null)
    {
      if (component instanceof JComponent)
      {
        Object o = ((JComponent) component).getClientProperty(_PROPERTY_ID);

        // Only String values count; a non-String under the ID key is skipped and the search
        // continues with the parent.
        if (o instanceof String)
          return (String) o;
      }

      component = component.getParent();
    }

    return getDefaultHelpID();
  }

  // Disallow instantiation
  private HelpUtils()
  {
  }

  /////////////////////////////////////////////////////////////////////

  // The ClientProperty used to store the HelpProvider.
  private static final String _PROPERTY_PROVIDER = "JEWT.HelpProvider";
  
  // The ClientProperty used to store the HelpSet.
  private static final String _PROPERTY_HELPSET  = "HelpSet";
  
  // The ClientProperty used to store the HelpID.
  private static final String _PROPERTY_ID       = "HelpID";

  // Our default HelpProvider
  private static HelpProvider _sDefaultProvider = null;

  // Our default HelpSet
  private static Object _sDefaultHelpSet = null;
  
  // Our default HelpID
  private static String _sDefaultHelpID = null;
}
