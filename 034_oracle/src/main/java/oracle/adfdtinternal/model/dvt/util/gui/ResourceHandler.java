package oracle.adfdtinternal.model.dvt.util.gui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.adfdtinternal.model.dvt.util.gui.context.PropertyHashtable;

/**
   The ResourceHandler class provides a mechanism to obtain the string resources in a localized manner.
 <p>
   This class provides methods to obtain ResourceBundles and resource strings.  The string resources are stored
 in a ResourceBundle class which loads the file of the given name.  If a ResourceBundle object for a given resource bundle class name
 is not already contained in the ResourceHandler, then ResourceHandler will dynamically load an object of the requested ResourceBundle class.
 This resource is then saved in the resource handler for later use.  These resources are maintained on a key/value pair where the name of the
 ResourceBundle class is the key and the ResourceBundle object is the value.
 </p>
 <p>
   ResourceHandler is a subclass of PropertyHashtable, therefore all of the properties of PropertyHashtable also reside in ResourceHandler.
 </p>
 <p>
   When obtaining a resource string in a localized mannner, it is necessary to specify the ResourceBundle class that the string is located in.
 This is performed to allow for creation of string resources independent of a class.  Therefore, while working in class ClassExample
 resources from other classes can be accessed such as ClassResourceExample.
 </p>
 <p>
   When ResourceHandler is first constructed, its locale is set to the default locale.  The locale can later
   be set to a different locale by calling <code> void setLocale(Locale locale) </code>
   <br><code> ResourceHandler resourceHandler = new ResourceHandler(); </code>
   <br><code> resourceHandler.setLocale(aLocale); </code>
 </p>
 <p>
   In Java, a Resource Bundle is a class that is accessed by the ResourceBundle's getBundle(class name, locale) method.
 When calling getBundle, if a Resource Bundle already exist for the requested locale, then it is returned.  Otherwise, getBundle()
 will recursively affect the class name to search for a string resource class that corresponds to the requested locale, finally terminating
 with the string resource class corresponding to the default locale of the system.
 </p>
 <p>
   This is needed in the event that a class requests an object from the ResourceHandler containing an ResourceBundle that does not
 contain a string resource class with the localized name.  ResourceHandler does not change the name of the string resource class when
 resetting the locale.  It is necessary to allow ResourceBundle to provide the appropriate string resource class.
 </p>
 @see PropertyHashtable
 @see ResourceBundle
 @see Locale
*/
public class ResourceHandler extends PropertyHashtable
{
   /**
    * Bundle class used by getResourceString(String); null makes that method return the key itself.
    */
   private String m_strDefaultResourceBundleClass = null;
   private Locale m_locale = null;

/**
 * Constructs an ResourceHandler with no default properties and a default locale.
 */
   public ResourceHandler()
   {
 }
/**
 * Constructs an ResourceHandler
 * @param locale of the default locale of this class
 */
  public ResourceHandler(Locale locale)
   {
      // A null locale means getLocale falls back to the current default locale at each lookup.
      setLocale(locale);
 }
/**
 * Constructs an ResourceHandler
 * @param strDefaultResourceBundleClass the class name of the default resource bundle to obtain resource strings
 */
  public ResourceHandler(String strDefaultResourceBundleClass)
   {
      this(strDefaultResourceBundleClass, null);
 }
/**
 * Constructs an ResourceHandler
 * @param strDefaultResourceBundleClass the class name of the default resource bundle to obtain resource strings
 * @param locale of the default locale of this class
 */
  public ResourceHandler(String strDefaultResourceBundleClass, Locale locale)
   {
      setDefaultResourceBundleClass(strDefaultResourceBundleClass);
      setLocale(locale);
 }
/**
 *Retrieve the class name of the default resource bundle class to obtain resource strings
 * @return the class name of the default resource bundle to obtain resource strings
 */
  public String getDefaultResourceBundleClass()
   { 
      return m_strDefaultResourceBundleClass;
 }
/**
 * Set the class name of the default resource bundle class to obtain resource strings
 * @param strDefaultResourceBundleClass the class name of the default resource bundle to obtain resource strings
 */
  public void setDefaultResourceBundleClass(String strDefaultResourceBundleClass)
   {
      m_strDefaultResourceBundleClass = strDefaultResourceBundleClass;
 }
/**
 * Set the local of this ResourceHandler.  
  By calling this method, all of the resource bundles
  stored in this class are reloaded with the new locale.  
  This may change the specific version of this string resource file obtained based on the new locale 
 * @param locale of the default locale of this class
 */
  public void setLocale(Locale locale)
   {
      String[] objResourceBundleClasses;

      m_locale = locale;
      // If locale was set, reload all of the resource strings from the new locale
      objResourceBundleClasses = (String[])getPropertyKeys();
      ResourceBundle resourceBundle = null;
      if (objResourceBundleClasses != null)
         for (int nIndex = 0; nIndex < objResourceBundleClasses.length; nIndex++)
            getResourceBundle(objResourceBundleClasses[nIndex], true);
 }
/**
 * Retrieve the locale used by this class
 * @return the locale used by this class
 */
  public Locale getLocale()
   { 
      // The default is read at call time, so a null locale follows later changes of
      // Locale.getDefault().
      return (m_locale != null? m_locale: Locale.getDefault());
 }
/**
 * Retrieve the localized resource string for the given resource bundle class and key
 * @param strResourceBundleClass the class name of the resource bundle class
 * @param strKey key of the resource string
 */
  public String getResourceString(String strResourceBundleClass, String strKey)
   {
      String strResource = null;

      try
       {
        ResourceBundle resourceBundle = getResourceBundle(strResourceBundleClass);
         // A missing bundle or key yields the key itself, so callers always get a non-null string
         // for a non-null key.
         strResource = (resourceBundle == null? strKey: resourceBundle.getString(strKey));
       }
      catch(MissingResourceException missingResourceBundle)
       {
         strResource = strKey;
       }
      return strResource;
 }
/**
 * Retrieve the localized resource string for the given key
 * @param strKey key of the resource string
 */
  public String getResourceString(String strKey)
   {
      String strResource = null;

      try
       {
        ResourceBundle resourceBundle = getResourceBundle(getDefaultResourceBundleClass());
         strResource = (resourceBundle == null? strKey: resourceBundle.getString(strKey));
       }
      catch(MissingResourceException missingResourceBundle)
       {
         strResource = strKey;
       }
      return strResource;
 }
/**
 * Retrieve the localized resource bundle for the given resource bundle class name.
  If the requested resource bundle class is stored internally, it is fetched and returned.
  Otherwise, an instation of the resource bundle class is loaded using Java's getBundle()
  mechanism.

 * @param strResourceBundleClassName the name of the resource bundle class to obtain
 */
  public ResourceBundle getResourceBundle(String strResourceBundleClassName)
  {
    return getResourceBundle(strResourceBundleClassName, false);
  }
/**
 * Retrieve the localized resource bundle for the given resource bundle class name.
  If the requested resource bundle class is stored internally, it is fetched and returned.
  Otherwise, an instation of the resource bundle class is loaded using Java's getBundle()
  mechanism.

 * @param strResourceBundleClassName the name of the resource bundle class to obtain
 * @param bForceUpdate specified whether or not the resource bundle should be reloaded based on the current locale (true) or if it can use the existing resource bundle (false)
 */
  public ResourceBundle getResourceBundle(String strResourceBundleClassName, boolean bForceUpdate)
   {
      ResourceBundle resourceBundle = null;

      if (strResourceBundleClassName != null)
       {
         // If exists in hash table and not forcing update return it, otherwise get from bundle
         resourceBundle = (ResourceBundle)getProperty(strResourceBundleClassName);
         if (resourceBundle == null || bForceUpdate)
          {
            // getBundle throws MissingResourceException when no bundle exists; the String lookups
            // catch it, but direct callers of this method do not.
            resourceBundle = ResourceBundle.getBundle(strResourceBundleClassName, getLocale());
            // The loaded bundle is cached under its class name until a forced update or cleanUp.
            if (resourceBundle != null)
               setProperty(strResourceBundleClassName, resourceBundle);
          }
       }
      return resourceBundle;
 }
/**
 *  Performs clean-up operations of the Resource Handler
 */
  public void cleanUp()
   {
      // Drops every cached bundle; later lookups reload them with the current locale.
      removeAll();
 }
}
