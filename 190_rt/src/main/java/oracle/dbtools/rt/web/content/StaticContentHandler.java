package oracle.dbtools.rt.web.content;

import java.io.IOException;

import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.locale.LocalePreference;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.HttpResources;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestHandler;
import oracle.dbtools.rt.web.WebException;

/**
 * Serves static resources found in the static content search locations.
 */
@Service
public class StaticContentHandler implements RequestDispatcher {

	/**
	 * Can throw 403 FORBIDDEN for a folder without a default document, or redirect to the canonical path.
	 * @param request
	 * @return a pair of score+static content unless the path does not exist, can be ignored etc.
	 */
	@Override
	public RequestDispatcher.Score canDispatch(RequestEntity request) {
		// Paths containing '?' are never served. match may throw a redirect or 403 instead of
		// returning.
		String path = request.path();
		if (!hasQueryString(path)) {
			ContentInfo content = contentRules.match(LocalePreference.preference(request), path);
			if (content != null) {
				// ContentInfo is carried as the handle, and dispatch casts it back.
				return new RequestDispatcher.Score(1, content.security().realm(), content);
			}
		}
		return RequestHandler.NO_MATCH;
	}

	/**
	 * @return <code>true</code> if the path includes a query string.
	 */
	private static boolean hasQueryString(String path) {
		return path.indexOf('?') != -1;
	}
	
	@Override
	public HttpResource dispatch(RequestDispatcher.Score score, RequestEntity request) throws IOException {
		// A null score means canDispatch was not consulted, so matching is redone here.
		if (score == null) {
			score = canDispatch(request);
		}
		// A negative score (no match) becomes 404.
		if (score.score() < 0) {
			throw WebException.notFound();
		}
		ContentInfo content = (ContentInfo) score.handle();
		// The security constraint is verified before the resource is created, so an unauthorized
		// request fails without touching the content.
		authorize(request, content); 
		return HttpResources.resource(content.uri());
	}

	private void authorize(RequestEntity request, ContentInfo content) {
		RequestHandler.SecurityConfig security = content.security();
		request.verifySecurityConstraint(security.constraint(), security.logonRedirect());
	}

	@Reference
	private ContentRules contentRules;
}
