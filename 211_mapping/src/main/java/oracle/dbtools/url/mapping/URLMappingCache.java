package oracle.dbtools.url.mapping;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.servlet.ServletRequest;

import oracle.dbtools.common.timing.Lifetime;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;

/**
 *
 * A cache of URL mappings indexed by {@link RequestMapper} to expedite access
 * to {@link URLMapping}s
 * 
 * 
 */
@Provides
@ApplicationScoped
public class URLMappingCache {
	/**
	 * Purge timing starts from construction; the first purge happens once this initial lifetime is
	 * exceeded.
	 */
	@Inject
	URLMappingCache(Log log, URLMappingLifetimes lifetimes, Iterable<URLMappingLoader> loaders) {
		this.log = log;
		this.lifetimes = lifetimes;
		this.loaders = loaders;
		this.lastPurge = lifetimes.lifetime();
		this.cache = new ConcurrentSkipListMap<RequestMapper, CachedURLMapping>();
	}

	/**
	 * In the case that something changes in the data otherwise not expected, we
	 * can clear the cache in its entirety.
	 */
	public synchronized void clear() {
		cache.clear();
	}

	/**
	 * @param request
	 * @return a URL mapping, if one can be identified for this request
	 * @throws TargetNotAvailableException
	 */
	public URLMapping map(ServletRequest request) throws TargetNotAvailableException
	{
		return map(request, true);
	}

	/**
	 * @param request
	 * @param load true in order to load from storage in the event a mapping cannot be found in the cache
	 * @return a URL mapping, if one can be identified for this request
	 * @throws TargetNotAvailableException
	 */
	public URLMapping map(ServletRequest request, boolean load) throws TargetNotAvailableException
	{
		URLMapping match = null;
		// Checked before the cache scan so an overdue purge makes that scan visit every entry
		// instead of stopping at the first match.
		boolean purgeRequired = purgeRequired();
		URLMapping cachedMatch = cachedMapping(request, purgeRequired);
		// the catch-all mapping is the last resort: a mapping loaded for the request comes first
		if ( cachedMatch == null || (load && isCatchAll(cachedMatch)) )
		{
			match = cachedMatch;
			if ( load )
			{
				// A loader returning null, or a mapping that fails to resolve, leaves the cache
				// unchanged and yields null.
				URLMapping loadedMatch = load(request);
				if ( loadedMatch != null )
				{
					// The result may be a mapping another thread cached first, not the one just
					// loaded.
					match = cache(loadedMatch);
				}
			}
			else
			{
				match =null;
			}
		}
		else
		{
			match = cachedMatch;
			log.finest("Matched cached mapping: "+cachedMatch);
		}
		return match;
	}
	
	/**
	 * Load a mapping from storage and compare to the provided request.
	 * 
	 * @param mapping the current, cached mapping
	 * @param request the original request
	 * @return the new mapping
	 */
	public URLMapping refresh(URLMapping mapping, ServletRequest request)
	{
		// May throw TargetNotAvailableException from a loader; the cache is left untouched in that
		// case.
		URLMapping match = load(request);
		// The loaded mapping is not cached; the existing mapping is removed
		//   if it differs from the loaded one.
		if ( !mapping.equals(match) )
		{
			// A null load result also differs, so the stale entry is dropped and null is returned.
			cache.remove(mapping.mapper());
		}
		return match;
	}

	public void write(JSONWriter json){
		Version version = Version.INSTANCE;
		json.startObject();

		json.propertyName("version");
		json.startObject();
		json.property("product-name", version.getProductName());
		json.property("release", version.getVersion());
		json.endObject();

		json.property("last-purge", Timestamps.toString(lastPurge.created()));
		// Read from the same lifetime as last-purge, so both values describe one purge window.
		long nextPurge = lastPurge.expires();
		json.property("next-purge", Timestamps.toString(nextPurge));

		json.propertyName("active-mappings");
		json.startArray();
		for ( CachedURLMapping entry : cache.values() )
		{
			RequestMapper mapper = entry.mapping.mapper();
			json.startObject();
			json.property("pattern", mapper.toString());
			json.property("target", entry.mapping.toString());
			json.property("created", Timestamps.toString(entry.lifetime.created()));
			json.property("duration", entry.lifetime.duration().toString());
			json.endObject();
		}
		json.endArray();
		json.endObject();
	}

	private URLMapping cache(URLMapping mapping)
	{
		RequestMapper mapper = mapping.mapper();
		CachedURLMapping cached = new CachedURLMapping(mapping, lifetimes.lifetime());
		// putIfAbsent keeps a concurrent insert from being overwritten blindly.
		CachedURLMapping existing = cache.putIfAbsent(mapper, cached);
		boolean updated = false;
		if ( existing == null )
		{
			updated = true;
		}
		else if ( existing.lifetime.compareTo(cached.lifetime) < 0 )
		{
			updated = cache.replace(mapper, existing, cached);
		}
		boolean loggable = log.isLoggable(Level.FINEST);
		if ( loggable )
		{
			String msg = mapping.toString();
			if ( updated )
			{
				log.finest("updated url mappings cache with: "+msg);
			}
			else
			{
				log.finest("failed to update url mappings cache with: "+msg);
			}
			log.finest("... for mapper: "+mapping.mapper().toString());
		}
		// On concurrent modification race condition, use the cached mapping if we failed to update the existing mapping
		//  This ensures a mapping is never associated with one key and another mapping is never associated with a different key
		return updated ? mapping : cache.get(mapper).mapping;
	}

	/**
	 * Expired entries are removed as the scan passes them; with purgeExpired false the scan stops
	 * at the first match, so later expired entries stay until a purge.
	 */
	private URLMapping cachedMapping(ServletRequest request, boolean purgeExpired) 
	{
		URLMapping match = null;
		Iterator<Map.Entry<RequestMapper, CachedURLMapping>> mappings = cache.entrySet().iterator();
		while ( mappings.hasNext() )
		{
			Map.Entry<RequestMapper, CachedURLMapping> mapping = mappings.next();
			RequestMapper mapper = mapping.getKey();
			CachedURLMapping target = mapping.getValue();
			if ( target.expired() )
			{
				mappings.remove();
				continue;
			}
			// The first live match wins; later matches are ignored but the scan may continue to
			// purge.
			if ( match == null && mapper.matches(request) )
			{
				match = target.mapping;
				log.finest("cacheMapping: matched : "+match.toString());
				if ( !purgeExpired )
				{
					break;
				}
			}
		}
		if ( match != null )
		{
			try
			{
				// Resolution narrows a mapper-level match to this exact request; failure is
				// treated as no cached match, letting the caller load from storage.
				URLMapping resolvedMatch = match.resolve(request);
				if ( match != resolvedMatch )
				{
					// The cached mapping matches the mapper but not the exact request,
					// so the resolved mapping is cached.
					match = cache(resolvedMatch);
				}
			}
			catch (IncorrectURLMappingException | TargetNotAvailableException e)
			{
				match = null;
			}
		}
		return match;
	}
	
	private URLMapping load(ServletRequest request) throws TargetNotAvailableException
	{
		URLMapping match = null;
		URLMapping catchAll = null;
		// Loaders are tried in iteration order and the first non-null result is used; a catch-all
		// mapping only when no loader has another.
		for ( URLMappingLoader loader : loaders )
		{
			match = loader.load(request);
			if ( match != null && isCatchAll(match) )
			{
				catchAll = catchAll == null ? match : catchAll;
				match = null;
			}
			if ( match != null )
			{
				break;
			}
		}
		if ( match == null )
		{
			match = catchAll;
		}
		if ( match != null )
		{
			try
			{
				URLMapping resolvedMatch = match.resolve(request);
				match = resolvedMatch;
			}
			catch (IncorrectURLMappingException e)
			{
				log.finer("The following mapping initially matched request, but on further resolution it was determined not to exactly match this request: "+match);
				match = null;
				return null;
			}
		}
		return match;
	}

	private static boolean isCatchAll(URLMapping mapping)
	{
		return CATCH_ALL.equals(mapping.mapper());
	}

	private boolean purgeRequired()
	{
		// Resetting here means only the caller that sees the expiry runs the full purge scan.
		boolean required = lastPurge.exceeded();
		if ( required )
		{
			lastPurge.reset();
		}
		return required;
	}

	private static class CachedURLMapping
	{
		final Lifetime lifetime;
		final URLMapping mapping;
		CachedURLMapping(URLMapping mapping, Lifetime lifetime)
		{
			this.mapping = mapping;
			this.lifetime = lifetime;
		}
		@Override
		public String toString(){ return mapping.toString(); }
		boolean expired(){ return lifetime.exceeded(); }
	}

	/**
	 * The mapper of any path (no host, any route): the last-resort fallback.
	 */
	private static final RequestMapper CATCH_ALL = new RequestMapperImpl.Builder().build();

	private final ConcurrentSkipListMap<RequestMapper,CachedURLMapping> cache;
	private final Lifetime lastPurge;
	private final URLMappingLifetimes lifetimes;
	private final Iterable<URLMappingLoader> loaders;
	private final Log log;
}
