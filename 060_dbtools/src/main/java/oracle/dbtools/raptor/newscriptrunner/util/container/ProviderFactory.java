package oracle.dbtools.raptor.newscriptrunner.util.container;

/**
 * Makes the provider of a type. Factories are found by the service loader (a part's
 * META-INF/services file); ScriptRunnerContext.getService asks the SERVICE factory of a type
 * for the context's one instance of it. FEATURE factories add one of several providers of a type.
 */
public interface ProviderFactory<T>
{
   enum Role
   {
      SERVICE, FEATURE
   }

   /** What a provider is made in. */
   interface CreateContext
   {
   }

   Class<T> getType();

   Role getRole();

   T create(CreateContext context);
}
