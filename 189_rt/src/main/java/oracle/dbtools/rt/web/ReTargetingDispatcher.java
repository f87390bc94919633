/*
 * Base for dispatchers that serve a request by forwarding it to another path through the injected
 * RequestDispatchers. canDispatch asks the subclass for a Target using a body-less copy of the
 * request, then forwards that copy with optional header and principal changes. On a match it
 * stores the forwarded request and the inner score on the Target, and returns a score one higher
 * that carries the Target as its handle. dispatch reads the Target back, reattaches the body,
 * dispatches, and wraps the result so responses can be altered and redirects rebased. A null from
 * any modify hook means no change.
 */
package oracle.dbtools.rt.web;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.authentication.SecurityConfigs;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeaders;

public abstract class ReTargetingDispatcher<T extends ReTargetingDispatcher.Target> implements ResourceDispatcher {
	
	@Override
	public Score canDispatch(RequestEntity request) {
		RequestEntity headersOnly = hideBody(request);
		T target = target(headersOnly);
		if (target != null) {
			RequestEntity modifiedRequest = modifyRequestHeadersAndPrincipal(target, headersOnly);
			Score score = dispatchers.canDispatch(modifiedRequest);
			if (Score.isMatch(score)) {
				// dispatch later reads these two fields through the score handle; if a Target
				// object were reused by another canDispatch call, they would be overwritten.
				target.modifiedRequest = modifiedRequest;
				// The returned score is the inner one plus one, so 10 becomes 11. It carries
				// SecurityConfigs.NONE and this Target as its handle, and copies the allowed
				// origins and the CORS flag.
				target.score = score;
				 //pump the score up so that this dispatcher takes precedence
				return new Score(score.type(), score.score() + 1, SecurityConfigs.NONE, target, score.originsAllowed(), score.isCorsEnabled());
			}
		}
		return ResourceDispatcher.NO_MATCH;
	}
	
	@Override
	public HttpResource dispatch(Score score, RequestEntity request) throws IOException {
		// Both a null score and a score without a Target handle mean there is no stored forward,
		// and each is answered with a bad request.
		if (score == null) {
			throw WebException.badRequest(Reason.reason("target", new TranslatableMessage(ResourceTemplateMessages.class,
					"ReTargetingDispatcher.0", "Could not determine the original target of this request", new Object[0])));
		}

		String originalPath = request.path();
		@SuppressWarnings("unchecked")
		T target = (T) score.handle();
		if (target == null) {
			throw WebException.badRequest(Reason.reason("target", new TranslatableMessage(ResourceTemplateMessages.class,
					"ReTargetingDispatcher.1", "Could not find a target service to consume this request", new Object[0])));
		}

		RequestEntity modifiedHeaders = target.modifiedRequest;
		RequestEntity newRequest = modifiedHeaders;
		// Only requests with content get a body. The subclass may supply a replacement; otherwise
		// the original stream is rewrapped with the modified headers.
		if (Requests.hasContent(request)) {
			Entity modifiedBody = null;
			modifiedBody = modifyRequestBody(target, modifiedHeaders, request.body());
			if (modifiedBody == null) {
				modifiedBody = Entities.entity(request.body(), modifiedHeaders.headers());
			}

			newRequest = Requests.merge(modifiedHeaders, modifiedBody);
		}
		
		// The forwarded path is compared with the path of the request as it was received.
		String actualPath = newRequest.path();
		//sanity check
		if (actualPath.equals(originalPath)) {
			throw WebException.internalError(new IllegalStateException("The forwarded path is the same as the originally " 
					+ "requested path"));
		}
		
		// Redirects thrown here, or later while the response is produced, are rebased onto this
		// forwarded base.
		String reTargettedBase = newRequest.base();
		try {
			// Dispatching uses the inner score stored by canDispatch, not the raised score passed
			// in.
			HttpResource resource = dispatchers.dispatch(target.score, newRequest);
			return new RetargetedResource(reTargettedBase, target, resource);
		}
		catch (RedirectException e) {
			throw rebase(reTargettedBase, e);
		}
	}
	
	/**
	 * Hook: return a replacement body for the forwarded request, or null to forward the original
	 * stream with the modified headers.
	 */
	protected Entity modifyRequestBody(T target, RequestEntity modifiedRequestHeaders, 
			InputStream originalRequestBody) throws IOException {
		
		return null;
	}
	
	/**
	 * Hook: the headers to give Requests.forward when building the forwarded request.
	 */
	protected EntityHeaders modifyRequestHeaders(T target, RequestEntity request) {
		return null;
	}
	
	/**
	 * Hook: the principal to place on the forwarded request; null keeps the current principal.
	 */
	protected CompoundPrincipal modifyRequestPrincipal(T target, RequestEntity request) {
		return null;
	}
	
	/**
	 * Hook: return a replacement for the target's response, or null to keep the response as it is.
	 */
	protected Entity modifyResponse(T target, Entity response) throws IOException {
		return null;
	}
	
	/**
	 * Return the Target for this request, or null when this dispatcher does not apply. The request
	 * passed in has no body.
	 */
	protected abstract T target(RequestEntity request);
	
	private RequestEntity hideBody(RequestEntity request) {
		//must hide the body because we dont know the target of the request yet
		try {
			Entity noBody = Entities.entity(null, request.headers());
			return Requests.merge(request, noBody);
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private RequestEntity modifyRequestHeadersAndPrincipal(T target, RequestEntity headersOnly) {
		EntityHeaders modifedRequestHeaders = modifyRequestHeaders(target, headersOnly);
		RequestEntity modifiedRequest =  Requests.forward(headersOnly, target.target(), false, modifedRequestHeaders);
		CompoundPrincipal modifiedPrincipal = modifyRequestPrincipal(target, headersOnly);
		if (modifiedPrincipal == null) {
			return modifiedRequest;
		}
		return Requests.replacePrincipal(modifiedRequest, modifiedPrincipal, CompoundPrincipal.class);
	}
	
	private RedirectException rebase(String reTargettedBase, RedirectException e) {
		return RedirectException.rebase(reTargettedBase, e);
	}

	@Reference 
	private RequestDispatchers dispatchers;
	
	
	
	/**
	 * Holds the forward path chosen by the subclass, plus the forwarded request and inner score
	 * that canDispatch fills in. documentBase relies on that forwarded request, so it needs
	 * canDispatch to have run first.
	 */
	public static class Target {
		
		RequestEntity modifiedRequest;
		public Target(String target) {
			this.target = target;
		}
		
		public String documentBase() {
			return Requests.documentBase(modifiedRequest);
		}
		
		public String target() {
			return target;
		}
		
		private final String target;
		
		Score score;
	}
	
	/**
	 * Wraps the target's resource; version is passed through unchanged, and only responses and
	 * redirects are adjusted.
	 */
	private final class RetargetedResource implements HttpResource {

		private RetargetedResource(String reTargettedBase, T targetHandle, HttpResource resource) {
			this.reTargettedBase = reTargettedBase;
			this.target = targetHandle;
			this.resource = resource;
		}

		@Override
		public Entity response(RequestEntity request) throws IOException {
			try {
				Entity response = resource.response(request);
				Entity modified = modifyResponse(target, response);
				if (modified != null) {
					return modified;
				}
				return response;
			}
			catch (RedirectException e) {
				throw rebase(reTargettedBase, e);
			}
		}
		
		@Override
		public String version() {
			return resource.version();
		}

		private final String reTargettedBase;
		
		private final T target;

		private final HttpResource resource;
	}
}
