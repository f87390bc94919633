package oracle.dbtools.common.http.client;

import java.net.URI;
import java.util.Set;

import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.wallet.Wallet;

public class WebClients
{
	private static final Set<String> SUPPORTED_SCHEMES = Arrays.asSet("http", "https");

	/**
	 * Scheme matching ignores case, so "HTTPS" is accepted. A URI without a scheme is rejected.
	 */
	private static final void checkURI(URI uri)
	{
    	String scheme = uri.getScheme();

    	if(scheme == null)
    	{
    		throw new IllegalArgumentException("URI must have a supported scheme value, supported values are: "+SUPPORTED_SCHEMES);
    	}

    	if(!SUPPORTED_SCHEMES.contains(scheme.toLowerCase()))
    	{
    		throw new IllegalArgumentException("URI scheme: "+scheme+" is not supported, supported values are: "+SUPPORTED_SCHEMES);
    	}
	}

	public static WebClient client(URI base)
	{
		return client(base, null);
	}

	public static WebClient client(URI base, Wallet credentials)
	{
		checkURI(base);

		// for the client, we generally ensure that base is the
		// *DIRECTORY* location in which requests occur. To accomplish
		// that, we resolve the base against "."
		// base should only be the path *TO* the current endpoint.
		base = base.resolve("./");

		return new WebClient(base, credentials);
	}

	public static WebRequest.Builder request(Hyperlink hyperlink, Wallet credentials)
	{
		if (hyperlink.templated())
		{
			throw new IllegalArgumentException();
		}
		URI requestUri = URIs.create(hyperlink.href());
		WebRequest.Builder request = request(requestUri, credentials).method(hyperlink.method());

		return request;
	}

	public static WebRequest.Builder request(URI requestUri, Wallet credentials)
	{
		URI base = requestUri.resolve("/");

		return client(base, credentials).request(requestUri);
	}

}
