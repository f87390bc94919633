/*
 * Handles cross-origin (CORS) preflight OPTIONS requests as a dispatcher and adds Access-Control
 * headers to ordinary responses. canDispatch asks the dispatchers from ServiceLocator how they
 * would score the same request with the preflight's requested method put in X-APEX-METHOD. It
 * accepts the request when that score allows the Origin, and dispatch later unwraps the inner
 * score to build the preflight reply. simpleRequest and corsEnableErrorResponseHeaders echo the
 * origin, allow credentials, and list the exposable headers, which leave out Set-Cookie and
 * ApexHeaders.ALL.
 */
package oracle.dbtools.rt.cors;

import java.io.IOException;

import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Selectors;
import oracle.dbtools.rt.authentication.SecurityConfigs;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.entity.EntityHeadersBuilder;
import oracle.dbtools.rt.web.ApexHeaders;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.HttpResources;
import oracle.dbtools.rt.web.RequestDispatchers;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.ResourceDispatcher;
import oracle.dbtools.rt.web.WebException;

/**
 * Enable Cross-Origin Resource Sharing (CORS).
 * CORS permits AJAX calls to RESTful resources from origins other than
 * those where the html page was served.
 * 
 * If the request headers included the origin header, they are provided
 * to the other ResourceDispatchers to calculate the request entity,
 * validate and authorize the request.
 */
@Service(provides={CrossOriginResourceSharing.class, ResourceDispatcher.class}, priority=2)
public class CrossOriginResourceSharing implements ResourceDispatcher{

	@Override
	public Score canDispatch(RequestEntity request) {
	  Score score = NO_MATCH;
	  Score corsScore = choose(request);
	  if (!NO_MATCH.equals(corsScore)) {
	    // Adding 10 lets this dispatcher outrank the one that would serve the real method; an
	    // inner score of 50 becomes 60. The inner score is kept as the handle.
	    score = new ResourceDispatcher.Score(corsScore.type(), corsScore.score() + 10, SecurityConfigs.NONE, corsScore, corsScore.originsAllowed(), true);  
	  } 
	  
	  return score;
	}

	@Override
	public HttpResource dispatch(Score score, RequestEntity request) throws IOException {
		Score corsScore = null;
		// Without a score the choice is recomputed from the request.
		if (score == null) {
			corsScore = choose(request);
		} else {
			corsScore = (Score) score.handle();
		}
		Entity response = preFlightRequest(request, corsScore);
		return HttpResources.noVersion(response);
	}

	/**
	 * Post dispatch() decorator.
	 * Controls whether to include Access-Control-* headers in response.
	 */
	public Entity simpleRequest(RequestEntity request, Entity response, Score score) {
		// do not reflect to a preflight request
		final boolean isPreflight = isPreflightRequest(request);
		// Preflight replies are built by dispatch, so only non-preflight requests with an Origin
		// and a CORS-enabled score are decorated here.
		if (!isPreflight && score.isCorsEnabled() && hasRequestOrigin(request)) {
			String requestOrigin = requestOrigin(request);
			if (isValidRequestOrigin(requestOrigin, score)) {
				EntityHeadersBuilder builder = Entities.headers();
				allowRequest(builder, requestOrigin);
				exposeResponseHeaders(builder, response.headers());
				// The original response is returned unchanged when the origin is not accepted.
				Entity corsResponse = Entities.merge(response, builder.build());
				return corsResponse;
			}
		}
		
		return response;
	}

	private static void allowRequest(EntityHeadersBuilder builder,
			String requestOrigin) {
		builder.header("Access-Control-Allow-Origin", requestOrigin);
		// Credentials are allowed, so the specific origin is echoed back instead of "*", which
		// CORS does not permit together with credentials.
		builder.header("Access-Control-Allow-Credentials", "true");
	}
	
	private boolean allowed(String requestOrigin, Iterable<String> originsAllowed) {
		// Each allowed origin is tested with Selectors.eq against the request's Origin value.
		return Iterables.contains(originsAllowed, Selectors.eq(requestOrigin));
	}

	private Score choose(RequestEntity request) {
		Score corsScore;
		boolean isCORSRequest = hasRequestOrigin(request);
		if (isCORSRequest) {
			try {
			  // Only a preflight has a method here, so other cross-origin requests score NO_MATCH
			  // and are left to the other dispatchers.
			  String corsMethod = corsRequestMethod(request);
				if (corsMethod != null) {
					// ask the other dispatchers how they would handle the requested method
				  EntityHeaders hdrs = Entities.headers("X-APEX-METHOD", corsMethod);
					RequestEntity corsRequest = Requests.merge(request, Entities.entity(null, hdrs));
					corsScore = dispatchers().canDispatch(corsRequest);
					String requestOrigin = requestOrigin(request);
					if (isValidRequestOrigin(requestOrigin, corsScore)) {
						return corsScore;
					}
				}
			} catch (IOException e) {
				// An IOException from scoring becomes an internal server error.
				throw WebException.internalError(e);
			}
		}
		return NO_MATCH;
	}

	private String corsRequestMethod(RequestEntity request) {
	  String corsMethod = null;
	  // A preflight is an OPTIONS request that carries Access-Control-Request-Method.
	  if (HttpMethod.OPTIONS.equals(request.method())) {
	    EntityHeader header = request.headers().header("Access-Control-Request-Method");
	    if (header != null) {
	      corsMethod = header.value();
	    }
	  } 
	  
		return corsMethod;
	}

	private RequestDispatchers dispatchers() {
		return ServiceLocator.acquire(RequestDispatchers.class);
	}
	
	/**
	 * Adds the CORS headers to an error response.
	 */
	public static void corsEnableErrorResponseHeaders(String corsOrigin, EntityHeadersBuilder responseHeaders) {
		if (corsOrigin != null) {
			allowRequest(responseHeaders, corsOrigin);
			// The expose list is computed from the headers already in the builder.
			exposeResponseHeaders(responseHeaders, responseHeaders.build());
		}
	}
	
	private static void exposeResponseHeaders(EntityHeadersBuilder builder,
			EntityHeaders responseHeaders) {
		Iterable<String> exposableHeaders = Iterables.select(responseHeaders, IS_EXPOSABLE);
		builder.header("Access-Control-Expose-Headers", exposableHeaders);
	}

	/**
	 *	Does request have the <b>Origin</b> header? 	
	 *	If so it is likely a Cross Origin Resource Sharing (CORS) request.
	 */
	public static boolean hasRequestOrigin(RequestEntity request) {
	  return null != requestOrigin(request);
	}	

	private boolean isPreflightRequest(RequestEntity request) {
		return null != corsRequestMethod(request);
	}
	
	private boolean isValidRequestOrigin(String requestOrigin, Score score) {
		// The checks run in order: a missing or unmatched score is rejected, and then a score with
		// CORS disabled is rejected. A public resource accepts any origin, and in every other case
		// the origin must be in the allowed list.
		if (score == null || NO_MATCH.equals(score)) {
			return false;
		}
		
		if (!score.isCorsEnabled()) {
			return false;
		}
		
		if (RequestDispatchers.isPublicResource(score)) {
			return true;
		}
		
		Iterable<String> originsAllowed = score.originsAllowed();
		
		return allowed(requestOrigin, originsAllowed);
	}

	private Entity preFlightRequest(RequestEntity request, Score corsScore) {
		// Requested headers are echoed back as allowed.
		EntityHeader corsRequestHeaders = request.headers().header("Access-Control-Request-Headers");
		EntityHeadersBuilder preFlightHeaders = Entities.headers();
		if (corsRequestHeaders != null) {
      preFlightHeaders.header("Access-Control-Allow-Headers", corsRequestHeaders.values());
		}
		
		String requestOrigin = requestOrigin(request);
		
		allowRequest(preFlightHeaders, requestOrigin);
		
		String corsMethod = corsRequestMethod(request);
		// Only the single method asked for is listed as allowed.
		preFlightHeaders.header("Access-Control-Allow-Methods", corsMethod);
		
		return Entities.entity(null, preFlightHeaders.build());
	}
	
	// Returns null for a null request or for a request without an Origin header.
	public static String requestOrigin(RequestEntity request) {
		if (request != null) {
			EntityHeader origin = request.headers().header("Origin");
			if (origin != null) {
				return origin.value();
			}
		}
		return null;
	}
	
	/**
	 * The headers never listed in Access-Control-Expose-Headers.
	 */
	private static final Iterable<String> DO_NOT_EXPOSE_HEADERS = Iterables.merge(Iterables.iterable(
			HttpHeader.SET_COOKIE.text()), Iterables.iterable(ApexHeaders.ALL));
	
	/**
	 * Predicate to check if a header may be exposed to the client.
	 */
	private static final Selector<String> IS_EXPOSABLE = new Selector<String>() {
		/**
		 * Return true if [header] is not found in [DO_NOT_EXPOSE_HEADERS].
		 * Compares header ignoring case.
		 */
		@Override
		public Boolean apply(String header) {
			// Because the comparison ignores case, a header written "set-cookie" is still
			// withheld.
			boolean exposable = !Iterables.contains(DO_NOT_EXPOSE_HEADERS, Selectors.equalsIgnoreCase(header));			
			return exposable;
		}
	};

}
