package oracle.dbtools.rest.resource.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Cache of resource dispatchers.
 *
 */
class ResourceCache
{
   /**
    * ctor
    * @param enableCaching cache enabled
    */
   ResourceCache( final Log logger, final boolean enableCaching )
   {
      // With caching off, the cache has a maximum size of zero, so Guava evicts each entry right
      // after it is stored and every lookup falls through to the loader.
      this( logger, ( enableCaching )
                            ? CacheBuilder.newBuilder().build()
                            : CacheBuilder.newBuilder().maximumSize(0).build() );
   }

   /**
    * ctor
    * @param cache cache
    */
   ResourceCache( final Log logger, final Cache<Object,Dispatchable<ServletRequest>> cache )
   {
      log = logger;
      dispatchers = cache;
   }
   
   /**
    * Forwards call to {@link DispatchableChooser} over the cached dispatchers, or to the
    * loader if nothing cached matches.
    * @param dispatcher loader used when nothing cached matches
    * @param context context
    * @return dispatch score
    */
   public DispatchScore canDispatch( final Dispatchable<ServletRequest> dispatcher, 
                              final ServletRequest context )
   {
      // The chooser gets a live view of the cached dispatchers, not a copy, so entries other
      // threads add or evict during the choice may or may not be seen.
      final Collection<Dispatchable<ServletRequest>> cached = dispatchers.asMap().values();
      final DispatchableChooser<ServletRequest> choices = 
                  new DispatchableChooser<ServletRequest>( log, cached );
      final ChosenDispatcher<ServletRequest> chosen = choices.choose( context );
      // A cached match is preferred, so the loader is asked only when nothing cached matches.
      if ( chosen.score().isMatch() )
      {
         final DispatchScore score = chosen.score();
         // An AllowedMethodsScore match whose handle is set evicts that entry and is answered by
         // the loader instead; one without a handle is returned as is.
         if ( score instanceof AllowedMethodsScore )
         {
            if ( invalidate( (AllowedMethodsScore)score ) )
            {
               // The resource that matched the URI was erased--try to regenerate.
               return load( context, dispatcher );
            }
         }
         return chosen.score(); // cached generator. favor this.
      }
      return load( context, dispatcher );
   }
   
   /**
    * Irrevocably remove from the cache.
    *
    * @param score score whose handle identifies the cache entry
    * @return <code>true</code> if the score had a handle and the matching
    *         entry was removed.
    */
   private boolean invalidate( final AllowedMethodsScore score )
   {
      // The handle is used directly as the cache key, so a null handle cannot name an entry.
      final Object key = score.handle();
      if ( null == key )
      {
         return false; // no handle. don't remove.
      }
      dispatchers.invalidate( key );
      // Also true when nothing was stored under the key; invalidating an absent key is a no-op in
      // Guava.
      return true;
   }

   /**
    * Ask the generator factory  to create a generator, if it can,
    * and stash it in the cache.
    * @param dispatcher generator factory
    * @param context context
    * @return dispatch score
    */
   private DispatchScore load( final ServletRequest context, 
                               final Dispatchable<ServletRequest> dispatcher )
   {
      // Only a matching CacheableScore is stored. Any other score is returned uncached, so the
      // loader is asked again on the next miss.
      final DispatchScore score = dispatcher.canDispatch( context );
      if ( score.isMatch() && score instanceof CacheableScore )
      {
         final CacheableScore cacheable = (CacheableScore)score;
         // Cache the handle with the object.
         final Object key = cacheable.key();
         final Dispatchable<ServletRequest> value = cacheable.value();
         try
         {
            // The value is stored only if the key is absent. If another thread stored first, its
            // entry is kept, but the returned score still refers to this call's value.
            dispatchers.get( key, new Callable<Dispatchable<ServletRequest>>(){

               @Override
               public Dispatchable<ServletRequest> call() throws Exception
               {
                  return value;
               }
            } );
         }
         catch( final ExecutionException e )
         {
            // A runtime cause is rethrown unwrapped; any other cause becomes an
            // InternalServerException.
            final Throwable cause = e.getCause();
            if ( cause instanceof RuntimeException )
            {
               throw (RuntimeException)cause;
            }
            throw new InternalServerException( e );
         }
      }
      return score;
   }
   
   /**
    * Keyed by CacheableScore.key(); the values are the dispatchers canDispatch offers to the
    * chooser.
    */
   private final Cache<Object,Dispatchable<ServletRequest>> dispatchers;
   private final Log log;
}
