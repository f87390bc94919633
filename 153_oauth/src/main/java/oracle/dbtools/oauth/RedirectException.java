package oracle.dbtools.oauth;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * A special HTTP exception that is responsible for not only delivering the response specified by the HTTP status code, but for also supplying a `Location` HTTP response header.
 * 
 *
 */
public class RedirectException extends ServletResponseException {

  private final String redirectURI;
  private static final int FOUND = 302;

  private static final long serialVersionUID = -3526685227444116777L;

  public RedirectException(int statusCode, String path) {
    super(statusCode);
    redirectURI = path;

  }

  public static RedirectException temporaryRedirect(String path) {
    return new RedirectException(FOUND, path);
  }

  @Override
  public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    final HttpServletResponse resp = (HttpServletResponse) response;
    resp.setStatus(statusCode());

    resp.setHeader(HttpHeader.LOCATION.text(), redirectURI);

    // stop processing
    return false;
  }

}
