package oracle.dbtools.oauth;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Forms;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.http.errors.FoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.json.JSONBuilder;
import oracle.dbtools.json.JSONFormatter;
import oracle.dbtools.json.JSONOptions;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * OAuth exception releated to OAuth endpoints.
 *
 */
public class OAuthException extends ServletResponseException {

    /**
     * OAuth response parameter error values
     * 
     * <ul>
     * <li>{@link Error#ACCESS_DENIED}</li>
     * <li>{@link Error#INVALID_CLIENT}</li>
     * <li>{@link Error#INVALID_GRANT}</li>
     * <li>{@link Error#INVALID_REQUEST}</li>
     * <li>{@link Error#INVALID_SCOPE}</li>
     * <li>{@link Error#SERVER_ERROR}</li>
     * <li>{@link Error#TEMPORARILY_UNAVAILABLE}</li>
     * <li>{@link Error#UNAUTHORIZED_CLIENT}</li>
     * <li>{@link Error#UNSUPPORTED_GRANT_TYPE}</li>
     * <li>{@link Error#UNSUPPORTED_REPONSE_TYPE}</li>
     * </ul>
     */
    public static enum Error {

        /**
         * Constants are lowercased by name to form the OAuth error code, e.g. INVALID_CLIENT
         * becomes "invalid_client", so renaming a constant changes the wire value.
         */
        ACCESS_DENIED, INVALID_TOKEN, INVALID_CLIENT, INVALID_GRANT, INVALID_REQUEST, INVALID_SCOPE, SERVER_ERROR, TEMPORARILY_UNAVAILABLE, UNAUTHORIZED_CLIENT, UNSUPPORTED_GRANT_TYPE, UNSUPPORTED_REPONSE_TYPE, INSUFFICIENT_SCOPE;
    }

    /**
     * OAuth response parameter. Description
     */
    private Translatable description;

    /**
     * OAuth response parameter. Error.
     */
    private final Error error;

    /**
     * OAuth response parameter. State.
     */
    private String state;
    
    /**
     * boolean to store if the Authenticate header should be returned or not
     */
    private boolean fromBearer;
    
    /**
     * Authenticate header
     */
    public static final String AUTHENTICATE_HEADER = "WWW-Authenticate"; 
    
    /**
     * Default HTTP Response code for an OAUTH error.
     */
    private static final int HTTP_DEFAULT_ERROR_CODE = 400;

    /**
     * Instantiates a new OAuthException.
     *
     * @param statusCode the HTTP response status code
     * @param error      the error code
     * @param cause      the exception that caused this error
     */
    private OAuthException(int statusCode, Error error, Throwable cause) {
        // This constructor leaves description null, so the JSON body omits error_description and
        // the redirect omits that parameter.
        super(statusCode, cause);
        this.error = error;
    }

    /**
     * Instantiates a new OAuthException.
     *
     * @param statusCode  the HTTP response status code
     * @param error       the error code
     * @param description the error message
     * @param cause       the exception that caused this error
     */
    private OAuthException(int statusCode, Error error, TranslatableMessage description, Throwable cause) {
        super(statusCode, cause);
        this.error = error;
        this.description = description;
    }

    /**
     * Instantiates a new OAuthException.
     *
     * @param statusCode  the HTTP response status code
     * @param error       the error code
     * @param description the error message
     */
    private OAuthException(int statusCode, Error error, TranslatableMessage description) {
        // Delegating with fromBearer false means no WWW-Authenticate header is set for these
        // errors.
        this(statusCode, error, description, false);
    }

    /**
     * Instantiates a new OAuthException.
     *
     * @param statusCode  the HTTP response status code
     * @param error       the error code
     * @param description the error message
     * @param fromBearer  indicates if the exception should contain the authenticate header
     */
    public OAuthException(int statusCode, Error error, TranslatableMessage description,boolean fromBearer) {
        super(statusCode);
        this.error = error;
        this.description = description;
        this.fromBearer = fromBearer;
    }

    /**
     * The description object.
     * 
     * @return the description
     */
    public Translatable description() {
        return description;
    }

    /**
     * Set the {@code description}.
     * 
     * @param description the description to set
     * @return this object
     */
    public OAuthException description(Translatable description) {
        this.description = description;
        return this;
    }

    /**
     * The {@link Error} object.
     * 
     * @return the error
     */
    public Error error() {
        return error;
    }

    /**
     * The state.
     * 
     * @return state
     */
    public String state() {
        return state;
    }

    /**
     * Set the state
     * 
     * @param state the state
     */
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OAuthException [error=");
        builder.append(error);
        builder.append(", description=");
        builder.append(description);
        builder.append(", cause=");
        builder.append(super.getCause());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Creates an {@code access_denied} error.
     * 
     * @return the error
     */
    public static OAuthException accessDenied() {
        // Access denied is reported with HTTP 401 rather than the default 400.
        return new OAuthException(401, Error.ACCESS_DENIED, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_0, "Access Denied"));
    }

    /**
     * Creates an {@code server_error} error.
     * 
     * @param cause the cause
     * @return the error
     */
    public static OAuthException serverError(Throwable cause) {
        // A server error carries only the cause and no description.
        return new OAuthException(500, Error.SERVER_ERROR, cause);
    }

    /**
     * Creates an {@code invalid_request} error.
     * 
     * @param cause the cause
     * @param args the wrong arguments
     * @return the error
     */
    public static OAuthException invalidRequest(Throwable cause, String args) {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.INVALID_REQUEST, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_8, "One of the following request parameter values is incorrect: {0}", args), cause);
    }

    /**
     * Creates an {@code invalid_request} error.
     * 
     * @param args the wrong arguments
     * @return the error
     */
    public static OAuthException invalidRequest(String args) {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.INVALID_REQUEST, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_8, "One of the following request parameter values is incorrect: {0}", args));
    }

    /**
     * Creates an {@code invalid_client} error.
     * 
     * @return the error
     */
    public static OAuthException invalidClient() {
        return invalidClient(false);
    }

    /**
     * Creates an {@code invalid_client} error.
     * 
     * @param fromBearer true if the error is thrown on an 'Authorization: Bearer' context, false otherwise
     * @return the error
     */
    public static OAuthException invalidClient(boolean fromBearer) {
        // The fromBearer argument decides whether the WWW-Authenticate header is set.
        return new OAuthException(HttpServletResponse.SC_UNAUTHORIZED, Error.INVALID_CLIENT, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_2, "Invalid client"), fromBearer);
    }

    /**
     * Creates an {@code invalid_grant} error.
     * 
     * @return the error
     */
    public static OAuthException invalidGrant() {
        TranslatableMessage msg = new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_3, "Grant type, or refresh token invalid, expired or revoked.");
        return invalidGrant(msg);
    }

    /**
     * Creates an {@code invalid_grant} error.
     * 
     * @param msg the message
     * @return the error
     */
    public static OAuthException invalidGrant(TranslatableMessage msg) {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.INVALID_GRANT, msg);
    }

    /**
     * Creates an {@code unauthorized_client} error. Its default message is
     * {@code Unauthorized client.}
     * 
     * @return the error
     */
    public static OAuthException unauthorizedClient() {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.UNAUTHORIZED_CLIENT,
                new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_4, "Unauthorized client."));
    }

    /**
     * Creates an {@code unsupported_grant_type} error. Its default message is
     * {@code Unsupported grant type.}
     * 
     * @param cause the exception that caused this error
     * @return the error
     */
    public static OAuthException unsupportedGrantType(Throwable cause) {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.UNSUPPORTED_GRANT_TYPE, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_5, "Unsupported grant type."));
    }

    /**
     * Creates an {@code invalid_scope} error. Its default message is
     * {@code Not authorized to access the requested scope or scopes}
     * 
     * @return the error
     */
    public static OAuthException invalidScope() {
        return new OAuthException(HTTP_DEFAULT_ERROR_CODE, Error.INVALID_SCOPE, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_7, "Not authorized to access the requested scope or scopes"));
    }

    /**
     * Creates an {@code invalid_token} error for a refresh token. Its default message is
     * {@code The supplied refresh token is invalidated}
     * 
     * @return the error
     */
    public static OAuthException invalidRefreshToken() {
        // Refresh-token failures use the invalid_token code with HTTP 401.
        return new OAuthException(HttpServletResponse.SC_UNAUTHORIZED, Error.INVALID_TOKEN, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.OAuthError_9, "The supplied refresh token is invalidated"));
    }

    /**
     * Creates an {@code invalid_token} error. Its default message is {@code
     * Invalid Bearer Token.}
     * 
     * @param cause the exception that caused this error
     * @return the error
     */
    public static OAuthException invalidToken(Throwable cause) {
        return new OAuthException(HttpServletResponse.SC_UNAUTHORIZED, Error.INVALID_TOKEN, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.BearerTokens_0, "Invalid Bearer Token."));
    }

    /**
     * Creates an {@code insufficient_scope} error. Its default message is {@code
     * The provided token has not enough privileges.}
     * 
     * @param cause the exception that caused this error
     * @return the Error
     */
    public static OAuthException insufficientScope(Throwable cause) {
        return new OAuthException(HttpServletResponse.SC_FORBIDDEN, Error.INSUFFICIENT_SCOPE, new TranslatableMessage(OAuthTemplateMessages.class, OAuthTemplateMessages.BearerTokens_3, "The provided token has not enough privileges."));
    }
    
    @Override
    public boolean service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		// The state is taken from the current request, overwriting any value set earlier through
		// setState or redirect.
		state = request.getParameter("state");
		
		// The header must be set before the body is written, because writing the body may commit
		// the response and later headers would be lost.
		if (fromBearer) {
			// setAuthenticateHeader calls description.toString(), so a bearer error needs a
			// non-null description.
			setAuthenticateHeader(req, response);
		}
		
		String json = null;
		// An empty state is treated like a missing one and left out of the JSON.
		if (state != null && !"".equals(state)) {
			json = buildJsonError("error", error.toString().toLowerCase(),
					"error_description", description, "state", state);
		} else {
			json = buildJsonError("error", error.toString().toLowerCase(),
					"error_description", description);

		}
    	// The JSON is appended before super.service runs; whatever the superclass then writes
    	// follows it in the same response.
    	response.setContentType("application/json");
    	response.getWriter().append(json);

        super.service(req,  resp);

    	// Returning true reports that the response has been produced.
    	return true;
    }
    
	private void setAuthenticateHeader(ServletRequest req,
			ServletResponse resp) {
		StringBuilder s = new StringBuilder("");
		// With invalid_client the header reads: Bearer
		// error="invalid_client",error_description="<description text>".
		s.append("Bearer error=\"");
		s.append(error.toString().toLowerCase());
		s.append("\",error_description=\"");
		s.append(description.toString());
		s.append("\"");
		HttpServletResponse response = (HttpServletResponse)resp;
    	response.setHeader(AUTHENTICATE_HEADER, s.toString());
	}
	
	/**
	 * Renders alternating name/value pairs as a JSON object, skipping null values.
	 */
	private String buildJsonError(Object ... params) {
		JSONBuilder json = JSONBuilder.o(JSONOptions.DEFAULT_JSON_OPTIONS);
		for (int i = 0; i < params.length; i++) {
			// Arguments must come as name/value pairs with names as Strings; an odd count throws
			// ArrayIndexOutOfBoundsException on the final value.
			String label = (String) params[i];
			// The pre-increment makes the loop advance two slots per pair, so name and value stay
			// aligned.
			Object param = params[++i];
			// Null values are skipped, so a missing description produces no error_description key.
			if (param != null) {
				json.p(label, param);
			}
		}
		StringWriter text = new StringWriter();
		JSONBuilder.render(new JSONFormatter(text), json.options(), json.build());
		return text.toString();
	}
	
	public ServletResponseException redirect(boolean useFragment, String redirectUri, String state) {
		// With no redirect URI the error is returned as a direct response with this status code
		// and no redirect.
		if(NullOrEmpty.nullOrEmpty(redirectUri)) {
	        return new ServletResponseException(statusCode(), this, Reason.reason(this.error().toString().toLowerCase(), description()));
		} else {
			// This state replaces the stored one, including with null, which leaves state out of
			// the redirect.
			this.state = state;
			List<Pair<String,String>> parameters = new ArrayList<Pair<String,String>>();

            parameters.add(Pair.pair("error", this.error().toString().toLowerCase()));
            Translatable description = this.description();
            if(description != null) {
                parameters.add(Pair.pair("error_description", description().toString()));
            }
            if(this.state != null) {
                parameters.add(Pair.pair("state", this.state));
            }

            // The parameters are form-encoded, so values with spaces or '&' cannot break the query
            // or fragment.
            String encodedParameters = Forms.encode(parameters.iterator());
            StringBuilder uri = new StringBuilder();
            uri.append(redirectUri);

            String delimiter = "?";
            if(useFragment) {
                delimiter = "#";
            } 

            if(uri.indexOf(delimiter) == -1) {
                uri.append(delimiter);
            } else {
            	uri.append('&');
            }

            uri.append(encodedParameters);

            // The redirect is returned as a FoundException for the caller to throw; it is not
            // thrown here.
            return new FoundException(uri.toString(), this);
		}
	}
	
	private static final long serialVersionUID = 806696797513975678L;

}
