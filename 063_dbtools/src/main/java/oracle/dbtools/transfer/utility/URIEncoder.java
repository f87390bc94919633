package oracle.dbtools.transfer.utility;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import oracle.dbtools.util.encoding.EncodingException;

/**
 * Makes a URL text fit for a request line: characters outside ASCII and those not allowed in a
 * path (spaces, for instance) are percent-encoded, the rest kept as written.
 */
public final class URIEncoder {
    private URIEncoder() {
    }

    public static String toASCIIString(String url) throws EncodingException {
        try {
            URL u = new URL(url);
            return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef())
                    .toASCIIString();
        } catch (java.net.MalformedURLException | URISyntaxException e) {
            throw new EncodingException(e.getLocalizedMessage(), e);
        }
    }
}
