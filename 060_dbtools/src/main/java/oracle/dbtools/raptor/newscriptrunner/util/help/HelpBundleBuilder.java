package oracle.dbtools.raptor.newscriptrunner.util.help;

/**
 * Builds the help container of a resource bundle named by its base name (for a command whose help
 * texts are not in the bundle named as its class).
 */
public final class HelpBundleBuilder
{
   private final String bundleName;

   public HelpBundleBuilder(String bundleName)
   {
      this.bundleName = bundleName;
   }

   public HelpContainer build()
   {
      return new ResourceBundleHelpContainer(bundleName, null);
   }
}
