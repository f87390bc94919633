/*
 * Holds a base URI and an optional wallet, and sends GET, PUT or custom requests whose URIs are
 * resolved against that base. The Authorization credentials are looked up once, in the
 * constructor, from the wallet for the base URI. They are then applied by configureCredentials
 * when a WebRequest.Builder builds its request. A request URI on another host or port is handed to
 * a fresh client rooted at that origin, so the wallet is consulted for the right server.
 */
package oracle.dbtools.common.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.logging.Log;

public class WebClient
{
	public static class Builder
	{
		public Builder()
		{
			// empty
		}

		public Builder base(URI resolve)
		{
			base = base == null ? resolve : base.resolve(resolve);

			return this;
		}

		public WebClient build()
		{
			return new WebClient(base, wallet);
		}

		public Builder wallet(Wallet credentials)
		{
			this.wallet = credentials;

			return this;
		}

		private URI base;
		private Wallet wallet;

	}

	WebClient(URI base, Wallet credentials)
	{
		this.base = base;
		this.wallet = credentials;
		// Credentials are fixed here for this base, so a client with a different base must be
		// built through modify(), which looks them up again.
		this.credentials	= prepareCredentials(FallbackLog.log(), base, credentials);
	}

	public WebResponse get(String hrefTemplate, CharSequence... headerPairs) throws IOException
	{
		WebRequest.Builder request = request(hrefTemplate, headerPairs);
		return request.call();
	}

	public Builder modify()
	{
		// The new builder carries the same base and wallet, so build() derives fresh credentials
		// rather than reusing this client's.
		return new Builder().base(base).wallet(wallet);
	}

	public WebResponse put(String hrefTemplate, InputStream body, CharSequence... headerPairs) throws IOException
	{
		WebRequest.Builder request = request(hrefTemplate, headerPairs);

		return request
			.method("PUT")
			.body(body)
			.call();
	}

	/**
	 * Called by WebRequest.Builder.build() just before the request is frozen, so any Authorization
	 * header is added last.
	 */
	WebRequest.Builder configureCredentials(WebRequest.Builder request)
	{
		return credentials.configure(request);
	}

	public WebRequest.Builder request(Hyperlink hyperlink)
	{
		// Only non-templated hyperlinks are accepted, because the href is resolved against the
		// base as a literal URI.
		if (hyperlink.templated())
		{
			throw new IllegalArgumentException();
		}
		URI requestUri = base.resolve(URIs.create(hyperlink.href()));
		WebRequest.Builder request = request(requestUri).method(hyperlink.method());

		return request;
	}

	public WebRequest.Builder request(URI requestUri, CharSequence... headerPairs)
	{
		// If the request has a different base URI from this client, we need
		// to wrap the client with a different base, since that's where the
		// credentials reside.
		if (sameHost(base, requestUri))
		{
			MultiMap<String, String> headers = Immutables.multiMaps().multiMap(headerPairs);
			WebRequest.Builder request = WebRequest.request(this, requestUri).headers(headers);

			return request;
		}

		// If it's a different host, we need to change clients, which means that
		// we need a new client with the same wallet and invoke request there
		URI base = requestUri.resolve("/");

		return modify().base(base).build().request(requestUri, headerPairs);
	}

	private boolean sameHost(URI expected, URI actual)
	{
		String expectedHost = expected.getHost();
		String actualHost = actual.getHost();

		// Host names compare case-insensitively, and ports compare only after defaults are filled
		// in.
		if (expectedHost.equalsIgnoreCase(actualHost))
		{
			int expectedPort = port(expected);
			int actualPort = port(actual);

			return expectedPort == actualPort;
		}

		return false;
	}

	private int port(URI uri)
	{
		int port;
		int actualPort = uri.getPort();

		if (actualPort < 0)
		{
			String scheme = uri.getScheme();

			switch (scheme)
			{
				case "http":
					port = 80;
					break;
				case "https":
					port = 443;
					break;
				default:
					port = actualPort;
					break;
			}
		}
		else
		{
			port = actualPort;
		}

		return port;
	}

	private WebClientCredentials prepareCredentials(Log log, URI uri, Wallet wallet)
	{
		WebClientCredentials credentials;

		try
		{
			// A null wallet, or no entry for this URI, means no credentials. A wallet failure is
			// logged and falls back the same way, so building a client does not fail on wallet
			// errors.
			char[] basicCredentials = wallet == null ? null : wallet.getBasicCredentials(uri);

			if (basicCredentials == null)
			{
				credentials = WebClientCredentials.NO_CREDENTIALS;
			}
			else
			{
				credentials = new HttpBasicClientCredentials(basicCredentials);
			}
		}
		catch (WalletException e)
		{
			log.severe(e);
			credentials = WebClientCredentials.NO_CREDENTIALS;
		}

		return credentials;
	}

	private WebRequest.Builder request(String hrefTemplate, CharSequence... headerPairs)
	{
		URI requestUri = base.resolve(hrefTemplate);

		return request(requestUri, headerPairs);
	}

	private final URI				base;
	private final WebClientCredentials	credentials;
	private final Wallet wallet;

}
