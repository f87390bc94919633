/*
 * Serves GET requests on "oauth2/exchange". The caller's session is turned into a fresh bearer
 * token and refresh token through BuiltInScopes, and the pair is returned as one JSON item.
 */
package oracle.dbtools.rt.oauth.bdb;

import java.io.IOException;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.json.query.JSONRepresentation;
import oracle.dbtools.rt.resource.collection.ItemResultRow;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.HttpResource;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.RequestHandler;

@Service(
    provides = RequestDispatcher.class
)
public class ExchangeSessionForBearerToken extends RequestHandler {

    @Reference
    private BuiltInScopes builtIn;

    public ExchangeSessionForBearerToken() {
	// The handler is registered for GET only, on the relative template declared at the end of the
	// class.
	super(HttpMethod.GET, SECURE_SESSION, URI_TEMPLATE, false);
    }

    @Override
    protected HttpResource dispatch(final RequestEntity request) throws IOException {
	return new HttpResource() {
	    // The exchange runs when the response is produced, not when dispatch is called; each call
	    // issues new tokens, and a forbidden error from the exchange propagates from here.
	    public Entity response() throws IOException {
		JSONRepresentation rep =
		    new JSONRepresentation(true);
		Pair<String, String> tokens = builtIn.exchangeSessionForBearerToken(request.principal());
		String bearerToken = tokens.first();
		String refreshToken = tokens.second();

		// The item has two columns, bearer_token and refresh_token, filled in that order from the
		// pair's first and second values.
		ResultRow row =
		    new ItemResultRow(
		        new String[] { "bearer_token", "refresh_token" },
		        new String[] { bearerToken, refreshToken });
		return rep.toRepresentation(request, -1L, Iterators.iterator(row));
	    }
	    public String version() {
		// No version is supplied for this resource.
		return null;
	    }
	};
    }

    static final URITemplate URI_TEMPLATE = new URITemplate("oauth2/exchange");

}
