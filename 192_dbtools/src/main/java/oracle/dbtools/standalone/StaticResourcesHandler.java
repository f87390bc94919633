package oracle.dbtools.standalone;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Static resource handler. Doesn't serve directory listings.
 */
class StaticResourcesHandler extends ResourceHandler {
    /**
     * Initialize static resources handler.
     *
     * @param resourceBase The directory on disk from which to load resources.
     */
    StaticResourcesHandler(final String resourceBase) {
        setDirectoriesListed(false);
        // A request for a directory serves only apex_version.txt, since listings are disabled.
        setWelcomeFiles(new String[] { "apex_version.txt" });
        setResourceBase(resourceBase);
        setMimeTypes(MimeTypes.jettyMimeTypes());
        setEtags(true);
    }

    @Override
    public void handle(String target, final Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        final Response resp = baseRequest.getResponse();
        // The status is captured before delegating so that a change made by the parent can be
        // detected.
        final int beforeStatus = resp.getStatus();

        super.handle(target, baseRequest, request, response);

        final int afterStatus = resp.getStatus();

        // If the parent changed the status without marking the request
        // handled, set it as handled except when 404
        if (!baseRequest.isHandled() && afterStatus != beforeStatus && 404 != afterStatus) {
            // A 404 is left unhandled so that later handlers can still try the request.
            baseRequest.setHandled(true);
        }
    }
}
