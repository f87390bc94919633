/*
 * Gets tokens for a cloud connection by posting a URL-encoded form to the token path under the
 * connection's server root, through the shared client. authenticate asks the user for credentials
 * in a modal dialog and sends a password grant. reauthenticate sends a refresh-token grant built
 * from an earlier Authentication, with no prompt. Both build the same signed POST, log it with
 * secrets masked, and run it through the client with a handler that turns the reply into an
 * Authentication. init must be called first, because signing and sending both go through the
 * stored client.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.ide.net.URIFactory;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationCanceledException;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.cloud.connection.Client;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class BasicAuthenticationEngine implements AuthenticationEngine {
    /**
     * Form field names. PASSWORD is also the grant_type value for the password grant, and doPost
     * masks any field with that name.
     */
    private static final String GRANT_TYPE = "grant_type";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Resolved against the connection's server root to form the token endpoint URI.
     */
    private static final String AUTH_PATH = "/oauth2/token";

    /**
     * Set by init and used for both signing and sending; it stays null until init runs.
     */
    private Client m_client;

    @Override
    public void init(Client client) {
        m_client = client;
    }

    @Override
    public Authentication authenticate(final CConnectionInfo conn) throws AuthenticationFailedException {
        // The request is built and signed before the user is prompted, so a signing failure shows
        // up without the dialog ever opening.
        HttpPost httpPost = createPost(conn);
        httpPost.setEntity(promptForAuthentication(conn));
        return doPost(httpPost);
    }

    private HttpPost createPost(CConnectionInfo conn) throws AuthenticationFailedException {
        URI uri = URIFactory.newURI(conn.getServerRoot(), AUTH_PATH);
        HttpPost httpPost = new HttpPost(uri);
        signRequest(httpPost);
        return httpPost;
    }

    @Override
    public Authentication reauthenticate(final Authentication authentication, final CConnectionInfo conn) throws AuthenticationFailedException {
        HttpPost httpPost = createPost(conn);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair(GRANT_TYPE, "refresh_token"));
        nvps.add(new BasicNameValuePair("refresh_token", authentication.getRefreshToken()));
        try {
            // The platform guarantees UTF-8, but the checked exception still has to be wrapped to
            // fit the declared failure type.
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, ENCODING_UTF8));
        } catch (UnsupportedEncodingException e) {
            throw new AuthenticationFailedException(e);
        }
        return doPost(httpPost);
    }

    /**
     * Collect username and password from user.
     * 
     * @return Entity to POST for authentication
     */
    private HttpEntity promptForAuthentication(final CConnectionInfo conn) throws AuthenticationFailedException {

        // The dialog work sits in a Callable so it can run directly on the event dispatch thread
        // or be handed to that thread from any other.
        final Callable<HttpEntity> getter = new Callable<HttpEntity>() {
            public HttpEntity call() throws AuthenticationFailedException {
                String username = null;
                char[] password = null;
                AuthenticationPanel panel = new AuthenticationPanel();
                Namespace data = new Namespace();
                data.put(AuthenticationPanel.CONN_KEY, conn);
                TDialogLauncher launcher = new TDialogLauncher(Ide.getMainWindow(), CloudBrowserResources.getString(CloudBrowserResources.AUTHENTICATION_TITLE), panel, data);
                launcher.setPackDialog(true);
                launcher.initDialog().setInitialFocus(panel.getInitialFocusComponent());
                boolean response = launcher.showDialog();
                // A false result means the dialog was dismissed, which becomes the cancel
                // exception rather than a general failure.
                if (!response) {
                    throw new AuthenticationCanceledException();
                } else {
                    // The panel's onExit stored these values under the same keys.
                    username = (String)data.get(AuthenticationPanel.USERNAME_KEY);
                    password = (char[])data.get(AuthenticationPanel.PASSWORD_KEY);
                }
                final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // Password grant form: grant_type=password, username and password.
                nvps.add(new BasicNameValuePair(GRANT_TYPE, PASSWORD));
                nvps.add(new BasicNameValuePair(USERNAME, username));
                nvps.add(new BasicNameValuePair(PASSWORD, new String(password)));

                try {
                    return new UrlEncodedFormEntity(nvps, ENCODING_UTF8);
                } catch (UnsupportedEncodingException ue) {
                    throw new AuthenticationFailedException(ue);
                }
            }

        };
        try {
            // Swing work must run on the event dispatch thread, and invokeAndWait throws if called
            // from that thread itself, so the callable runs inline there.
            if (SwingUtilities.isEventDispatchThread()) {
                return getter.call();
            } else {
                FutureTask<HttpEntity> task = new FutureTask<HttpEntity>(getter);
                SwingUtilities.invokeAndWait(task);
                // get blocks until the dialog closes; any exception thrown by the callable arrives
                // wrapped in ExecutionException.
                return task.get();
            }
        } catch (ExecutionException e) {
            // Unwrapping keeps a cancel's type, so callers can still test isCanceled.
            Throwable cause = e.getCause();
            if (cause instanceof AuthenticationFailedException) {
                throw (AuthenticationFailedException)cause;
            } else
                throw new AuthenticationFailedException(cause);
        } catch (Exception e) {
            // Handles the inline path, where the callable's own exception arrives unwrapped, and
            // other checked errors such as interruption, each turned into an authentication
            // failure.
            if (e instanceof AuthenticationFailedException)
                throw (AuthenticationFailedException)e;
            else
                throw new AuthenticationFailedException(e);
        }
    }

    private void signRequest(final HttpRequest request) throws AuthenticationFailedException {
        // Signing is left to the client's connection type, so each kind of connection decides how
        // its requests are signed.
        m_client.getConnectionType().signRequest(request);
    }

    /**
     * Execute the POST.
     * 
     * @param httpPost
     * @return Authentication
     * @throws AuthenticationFailedException
     */
    private Authentication doPost(final HttpPost httpPost) throws AuthenticationFailedException {

        // Builds a debug entry from the request line, the full URI, each header and then the
        // decoded form fields.
        StringBuilder sb = new StringBuilder(httpPost.getRequestLine().toString());
        sb.append('\n').append(httpPost.getURI().toString());
        Header[] headers = httpPost.getAllHeaders();
        if (headers != null) {
            for (Header header : headers) {
                sb.append('\n').append(header.toString());
            }
        }
        HttpEntity entity = httpPost.getEntity();
        // Only form-encoded bodies are decoded, and both bodies built in this class are
        // form-encoded.
        if (URLEncodedUtils.isEncoded(entity)) {
            try {
                List<NameValuePair> vals = URLEncodedUtils.parse(entity);
                // mask credentials before logging
                List<NameValuePair> masked = new ArrayList<NameValuePair>();
                for (NameValuePair val : vals) {
                    boolean secret = PASSWORD.equals(val.getName()) || "refresh_token".equals(val.getName());
                    masked.add(secret ? new BasicNameValuePair(val.getName(), "****") : val);
                }
                // For a password grant this logs, for example,
                // grant_type=password&username=u&password=****.
                sb.append('\n').append("Encoded entity contents: " + URLEncodedUtils.format(masked, ENCODING_UTF8));
            } catch (Exception e) {
                // no matter
            }
        }
        String message = sb.toString();
        log(message);

        try {
            // The handler turns the HTTP response into an Authentication. Its
            // AuthenticationFailedException is rethrown unchanged, and this clause must come
            // before the broader ClientProtocolException clause, which would otherwise wrap it.
            return m_client.executeRequest(httpPost, new BasicAuthenticationHandler());
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (ClientProtocolException cpe) {
            throw new AuthenticationFailedException(cpe);
        } catch (UnknownHostException e) {
            // An unknown host gets a localized message that includes the exception's text, instead
            // of the raw exception being wrapped.
            throw new AuthenticationFailedException(CloudBrowserResources.format(CloudBrowserResources.MESSAGE_UNKNOWN_HOST, e.getMessage()));
        } catch (IOException e) {
            throw new AuthenticationFailedException(e);
        }
    }

    private void log(String msg) {
        // Logged at fine level under the engine interface's class rather than this
        // implementation's.
        Logger.fine(AuthenticationEngine.class, msg);
    }

}
