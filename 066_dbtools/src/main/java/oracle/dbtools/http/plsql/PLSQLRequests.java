/*
 * Decides whether a servlet request has the shape of a PL/SQL procedure call. matches accepts only
 * HTTP requests and turns away a request for a non-root context path written without its trailing
 * slash. It then strips the context path and allows GET, HEAD and OPTIONS, or POST when the body
 * is form data, multipart or has no content type. The remaining path goes to matchesPlSqlRequest,
 * which accepts the root or a single qualified name.
 */
package oracle.dbtools.http.plsql;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;

public abstract class PLSQLRequests {

  private PLSQLRequests() {
  }

  public static boolean matches(final ServletRequest request) {
    boolean matches = false;
    if (request instanceof HttpServletRequest) {
      final HttpServletRequest req = (HttpServletRequest) request;
      // A request for "/app" when the context path is "/app" is rejected here, while a context
      // path of "/" still passes.
      if (checkForTrailingSlashOnContextPath(req)) {
        final String method = req.getMethod();
        String path = path(req);
        final String queryString = req.getQueryString();
        // Any other method, such as PUT or DELETE, leaves matches false.
        if ("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method) || "OPTIONS".equalsIgnoreCase(method)) {
          matches = matchesPlSqlRequest(path, queryString);
        } else if ("POST".equalsIgnoreCase(method)) {
          // The body type is checked first, so a POST with, say, a JSON body is refused before its
          // path is examined.
          matches = acceptable(req.getContentType());
          if (matches) {
            matches = matchesPlSqlRequest(path, queryString);
          }
        }
      }
    }
    return matches;
  }

  private static boolean checkForTrailingSlashOnContextPath(final HttpServletRequest request) {
    final String absolutePath = request.getRequestURI();
    final String contextPath = request.getContextPath();
    if (contextPath.equals(absolutePath) ) {
      if (!("/").equals(contextPath)) {
        return false;
      }
    }
    return true;
  }

  private static boolean acceptable(final String contentType) {
    boolean acceptable = false;
    // A POST with no Content-Type header is accepted.
    if (null == contentType) {
      acceptable = true;
    } else {
      final ContentType mediaType = ContentType.contentType(contentType);
      acceptable = mediaType.matches(ContentTypes.FORM_DATA) || ContentType.isMultipart(contentType);
    }
    return acceptable;
  }

  public static boolean matchesPlSqlRequest(String path, final String queryString) {
    boolean matches = false;
    // The empty path and "/" both stand for the root and match.
    if (path.isEmpty() || path.equals("/")) {
      matches = true;
    } else if (path.endsWith("/")) {
      matches = false;
    } else {
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
      // Only a single segment can match: "/a/b" splits into two segments and gives false.
      String[] segments = path.split("/");      
      if (segments.length == 1) {
        String segment = segments[0];
        // Accepts an optional "!" followed by one to three dot-separated names. Each name starts
        // with a letter and continues with letters, digits, '_', '$', '#' or '|'. For example,
        // "!hr.pkg.proc" matches, but "a.b.c.d" and "1abc" do not.
        matches = segment.matches("^!?(\\p{Alpha}[\\p{Alnum}|_|$|#]*)(\\.\\p{Alpha}[\\p{Alnum}|_|$|#]*){0,2}$");
      }
    }
    return matches;
  }

  private static String path(final HttpServletRequest req) {
    String path = req.getRequestURI();
    // Relies on the request URI beginning with the context path, and cuts that many characters
    // from its front.
    path = path.substring(req.getContextPath().length());
    return path;
  }

}
