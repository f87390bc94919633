/*
 * Answers GET requests on the legacy clients admin path with a permanent redirect: doGet builds
 * the target from the request's context path plus a fixed relative path, then throws
 * MovedPermanentlyException carrying that URL instead of writing a response itself.
 */
package oracle.dbtools.oauth;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.errors.MovedPermanentlyException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Redirect the legacy clients admin path to the current clients admin page
 */
@Provides
@Dispatches(@PathTemplate(value = "/ui/oauth2/clients/"))
public class LegacyClientsAdminRedirect extends HttpServlet {

  private static final long serialVersionUID = 7478118779315035262L;
  private static final String ADMIN_CLIENTS  = "oauth/clients/";

  @Inject
  LegacyClientsAdminRedirect(
      ) {
    super();
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    UriRequest req = UriRequest.uriRequest(request);
    URI ctx = req.getContextPathURI();
    // Resolves the relative ADMIN_CLIENTS path against the context path URI and converts it with
    // toASCIIString, so any non-ASCII characters come out percent-encoded.
    String url = URIs.resolve(ctx, ADMIN_CLIENTS).toASCIIString();
    throw new MovedPermanentlyException(url);
  }
}
