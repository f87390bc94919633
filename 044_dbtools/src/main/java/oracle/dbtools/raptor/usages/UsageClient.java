/*
 * Builds a pooled Apache HttpClient with a 30-second socket read timeout, a fixed user agent and
 * IDE proxy routing. When the IDE proxy options ask for it, the client also carries proxy
 * credentials. The result is wrapped so callers can run requests and then close it. Instances come
 * only from createClient, since the constructor is private, and requests pass straight to the
 * wrapped client. close clears that client, so it must come after the last request.
 */
package oracle.dbtools.raptor.usages;

import java.io.Closeable;
import java.io.IOException;
import java.net.ProxySelector;

import oracle.dbtools.util.Logger;
import oracle.ide.webbrowser.ProxyOptions;
import oracle.ideimpl.webbrowser.IdeProxySelector;

import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.util.Timeout;

class UsageClient implements Closeable
{
    static UsageClient createClient()
    {
        // A read that blocks for more than 30000 ms fails the request instead of waiting
        // indefinitely.
        SocketConfig socketConfig = SocketConfig.custom()
            .setSoTimeout(Timeout.ofMilliseconds(30000L))
            .build();

        PoolingHttpClientConnectionManager connManager =
            PoolingHttpClientConnectionManagerBuilder.create()
            .setDefaultSocketConfig(socketConfig)
            .build();

        HttpClientBuilder builder = HttpClients.custom();
        builder.setConnectionManager(connManager);
        builder.setUserAgent("SQL Developer Usage Tracker");

        // The route planner asks the IDE proxy selector, which wraps the JVM default selector, for
        // the route to each target, so requests follow the IDE's proxy settings.
        IdeProxySelector selector = new IdeProxySelector(ProxySelector.getDefault());
        builder.setRoutePlanner(new SystemDefaultRoutePlanner(selector));

        // proxy credentials
        ProxyOptions proxyOptions = ProxyOptions.getProxyOptions();
        // Credentials are registered only when both proxy use and proxy authentication are
        // enabled; otherwise no credentials provider is set on the builder.
        if(proxyOptions.getUseProxy() && proxyOptions.getUseProxyAuthentication())
        {
            String hostName = proxyOptions.getProxyHost();
            Integer port = Integer.valueOf(proxyOptions.getProxyPort());
            String username = proxyOptions.getProxyUserName();
            char[] password = proxyOptions.getProxyPassword();

            BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
            // The AuthScope limits these credentials to the configured proxy host and port, so
            // they are offered only to that proxy.
            credsProvider.setCredentials(new AuthScope(hostName, port),
              new UsernamePasswordCredentials(username, password));
            builder.setDefaultCredentialsProvider(credsProvider);
        }

        CloseableHttpClient client = builder.build();
        return new UsageClient(client);
    }

    private UsageClient(CloseableHttpClient client)
    {
        mHttpClient = client;
    }

    /**
     * Returns the raw response, which the caller owns and must close to release its pooled
     * connection.
     */
    public CloseableHttpResponse executeRequest(HttpUriRequestBase req)
        throws ClientProtocolException, IOException
    {
        return mHttpClient.execute(req);
    }

    /**
     * The client passes the response to the handler and releases the connection itself, returning
     * whatever the handler produced.
     */
    public <T> T executeRequest(HttpUriRequest req,
        HttpClientResponseHandler<? extends T> handler)
        throws ClientProtocolException, IOException
    {
        return mHttpClient.execute(req, handler);
    }

    @Override
    public void close()
    {
        // A null field marks a client that is already closed, so a repeated close logs a warning
        // and returns instead of failing.
        if(mHttpClient == null)
        {
            Logger.warn(UsageClient.class, "Attempt to close already closed HttpClient");
            return;
        }

        try
        {
            mHttpClient.close();
        }
        catch(IOException e)
        {
            Logger.severe(UsageClient.class, "Unexpected error attempting to close HttpClient", e);
        }
        // Cleared even when close threw, so the instance counts as closed either way.
        mHttpClient = null;
    }

    private CloseableHttpClient mHttpClient;
}
