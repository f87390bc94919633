package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * The help texts of a resource bundle, by help id; a missing bundle or key gives none.
 */
public final class ResourceBundleHelpContainer implements HelpContainer
{
   private final String bundleName;
   private final ClassLoader classLoader;

   public ResourceBundleHelpContainer(String bundleName, ClassLoader classLoader)
   {
      this.bundleName = bundleName;
      this.classLoader = classLoader != null ? classLoader : ResourceBundleHelpContainer.class.getClassLoader();
   }

   /**
    * The help of the object's class (or of the class or enum given): the bundle named (null: the
    * class's own name), loaded by the class's loader.
    */
   public static ResourceBundleHelpContainer forObject(Object forObject, String bundleName)
   {
      Class<?> type = forObject instanceof Class ? (Class<?>)forObject
            : forObject instanceof Enum ? ((Enum<?>)forObject).getDeclaringClass() : forObject.getClass();
      return new ResourceBundleHelpContainer(bundleName != null ? bundleName : type.getName(), type.getClassLoader());
   }

   @Override
   public Optional<String> get(String helpId, Environment environment)
   {
      try
      {
         ResourceBundle bundle = ResourceBundle.getBundle(bundleName, environment.getLocale(), classLoader);
         return bundle.containsKey(helpId) ? Optional.of(bundle.getString(helpId)) : Optional.empty();
      }
      catch (MissingResourceException e)
      {
         return Optional.empty();
      }
   }
}
