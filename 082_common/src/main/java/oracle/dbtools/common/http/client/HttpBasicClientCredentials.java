package oracle.dbtools.common.http.client;

import java.util.Base64;

/**
 * <p>
 * The HTTP Basic Authentication scheme provides a simplistic and unsecure way
 * to validate client credentials. This class is a convenience class to help
 * construct the necessary HTTP headers to include such a username/password
 * combination.
 * </p>
 * <p>
 * The Basic authentication scheme is documented in RFC 2617, Section 2.
 * </p>
 * 
 */
public class HttpBasicClientCredentials implements WebClientCredentials
{
	/**
	 * Given a previously computed, Base64 encoded character sequence,
	 * formatted using the RFC 2617, Section 2 rules, generate an HTTP basic
	 * authentication header value.
	 * 
	 * @param base64EncodedUserPassword
	 *            A previously computed, Base64 encoded character sequence,
	 *            formatted using the RFC 2617, Section 2 rules.
	 */
	public HttpBasicClientCredentials(char[] base64EncodedUserPassword)
	{
		// The value is used exactly as given after the scheme tag, so the caller must pass text
		// that is already encoded; nothing is checked or encoded here.
		headerValue = "Basic " + new String(base64EncodedUserPassword);
	}

	/**
	 * Create a basic authentication header value from a user name (or user ID)
	 * and password pair encoded according to the RFC 2617, Section 2
	 * formatting rules: <tt>user</tt> and <tt>password</tt>, separated by
	 * exactly one colon, and then Base64 encoded (using java.util.Base64).
	 * 
	 * @param user
	 *            The user's name (or user ID.)
	 * @param password
	 *            The user's password.
	 */
	public HttpBasicClientCredentials(String user, char[] password)
	{
		this(base64(user, password));
	}

	/**
	 * @return <tt>request</tt>, carrying a header of the form
	 *         <tt><strong>Authorization: Basic</strong> [user password
	 *         credentials]</tt>
	 * 
	 */
	@Override
	public WebRequest.Builder configure(WebRequest.Builder request)
	{
		// include the HTTP Basic authentication scheme tag
		// and the Base64 encoded user name and password
		// in the header.
		request.setHeader("Authorization", headerValue);

		return request;
	}

	/**
	 * This is here for debugging and logging purposes. No authentication
	 * credential information is returned so it is safe to expose.
	 * 
	 * @return The class name, and a partial (scheme portion only) of the basic
	 *         authentication header.
	 */
	@Override
	public String toString()
	{
		// headerValue always starts with "Basic ", so the first space is always found and only
		// "Basic" is printed, never the encoded credentials.
		return "HttpBasicClientCredentials [headerValue=" + headerValue.substring(0, headerValue.indexOf(' ')) + "]";
	}

	private static char[] base64(String user, char[] password)
	{
		// The user and password are joined by one colon and then Base64 encoded. For user "user"
		// and password "pw" this gives "user:pw", then "dXNlcjpwdw==", so the header becomes
		// "Basic dXNlcjpwdw==".
		return Base64.getEncoder().encodeToString((user + ":" + new String(password)).getBytes()).toCharArray();
	}

	/**
	 * This is computed once at construction, and every configure call sets this same value.
	 */
	private final String headerValue;

}
