package oracle.dbtools.common.http.client;

/**
 * Abstracts the information required to authenticate a client. Included with
 * this interface is an implementation that explicitly excludes any
 * authentication for the HTTP client.
 * 
 */
public interface WebClientCredentials
{
	/**
	 * This is a stateless no-op. One shared instance serves every client that has no wallet, finds
	 * no wallet entry for its base, or hits a wallet failure.
	 */
	static final class NoClientCredentials implements WebClientCredentials
	{
		/**
		 * @return Exactly the instance provided, with no modifications.
		 */
		@Override
		public WebRequest.Builder configure(WebRequest.Builder request)
		{
			return request;
		}
	}

	/**
	 * Add any necessary HTTP headers to <tt>request</tt> to ensure that the
	 * client is authenticated.
	 * 
	 * @param request
	 *            An HTTP request to include authentication information.
	 * @return <tt>request</tt>, with any additional headers that must be added
	 *         to ensure that client authentication will be successful.
	 */
	WebRequest.Builder configure(WebRequest.Builder request);

	/**
	 * This instance does not actually perform any authentication: it simply
	 * returns the given {@link WebRequest.Builder}.
	 * 
	 */
	WebClientCredentials NO_CREDENTIALS = new NoClientCredentials();
}
