/*
 * Serves static resources mounted at a base path below the context path. service resolves the base
 * URI and computes the path relative to it. It rejects hidden paths and paths whose content rule
 * says to ignore them, then looks up the resource in a localized view of the resources. The
 * private path method maps the request onto a resource name: it adds "index.html" or ".html", and
 * it redirects "index" and ".html" URLs to their clean form. The resource found is passed through
 * the filter and streamed back with a content type taken from its path. getConstraint uses the
 * same relative path and rules to find a required privilege.
 */
package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.MovedPermanentlyException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;

class HttpResourceHandlerImpl implements HttpResourceHandler {

  HttpResourceHandlerImpl(Resources resources, String basePath, HttpResourceFilter filter,
                          ContentTypes contentTypes, IOStreams streams, PrivilegeConstraints privileges) {
    // The content rules are built from the same resources that are served.
    this.rules = new ContentRules(resources);
    this.resources = resources;
    this.basePath = basePath;
    this.filter = filter;
    this.contentTypes = contentTypes;
    this.streams = streams;
    this.privileges = privileges;
  }

  @Override
  public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {

    UriRequest uri = UriRequest.uriRequest(request);

    URI baseUri = URIs.resolve(uri.getContextPathURI(), basePath);

    // Requests outside the base path, and rules without a privilege, fall through to null, which
    // means no constraint.
    if (URIs.within(baseUri, uri.getURI())) {
      String relativePath = URIs.relativeTo(baseUri, uri.getURI());
      ContentRule rule = rules.match(relativePath);
      if (rule != null && rule.privilege() != null) {
        return privileges.constraint(rule.privilege());
      }
    }

    return null;

  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    
    UriRequest uri = UriRequest.uriRequest(request);

    URI baseUri = URIs.resolve(uri.getContextPathURI(), basePath);

    // This handler expects to be called only for URIs under its base path.
    if ( !URIs.within(baseUri, uri.getURI()) ) {
      throw new IllegalStateException(uri.getPathInfo());
    }

    String relativePath = URIs.relativeTo(baseUri, uri.getURI());
    ContentRule rule = rules.match(relativePath);
    
    // The hidden check runs before the ignore rule, so a dot segment is refused whatever the rules
    // say.
    if (hidden(relativePath)) {
      throw new HiddenResourceNotAvailableException(relativePath);
    }
    if (rule != null && rule.ignore()) {
      throw new IgnoredResourceException(rule, relativePath);
    }
    
    // The locale is chosen from the request, so every lookup below uses the localized view and not
    // this.resources.
    final Localization l8n = Localization.choose(request);
    final Resources resources = l8n.resources(this.resources);

    final String path = path(request);
    final Resource resource = resources.get(path);
    if (resource == null) {
      // checkTrailingSlash throws either a permanent redirect to the directory form or
      // ResourceNotFoundException.
      throw checkTrailingSlash(path, resources);
    }
    // The filter may substitute a resource, so the content type is derived from the filtered path.
    final Resource filtered = filter.apply(request, resource);

    ContentType contentType = contentTypes.contentTypeForPath(filtered.path());
    response.setHeader(HttpHeader.CONTENT_TYPE.text(), contentType.mediaType());

    // content stays null if inputStream() throws, and the finally block still runs
    // Closeables.close.
    InputStream content = null;
    try {
      content = filtered.inputStream();
      streams.copy(content, response.getOutputStream());
      response.flushBuffer();
    } finally {
      Closeables.close(content);
    }

  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("HttpResourceHandlerImpl [basePath=");
    builder.append(basePath);
    builder.append(", rules=");
    builder.append(rules);
    builder.append(", resources=");
    builder.append(resources);
    builder.append("]");
    return builder.toString();
  }

  private boolean checkSuffix(final String path) {
    // True when the last segment has no period. For example, "/docs/guide" gives true, while
    // "/docs/guide.css" gives false. A path with no slash, or the single character "/", gives
    // false.
    final int lastSlash = path.lastIndexOf(PATH_SEP);
    if (lastSlash < 0 || path.length() <= 1) {
      return false;
    }
    final String name = path.substring(lastSlash + 1);
    final int lastPeriod = name.lastIndexOf('.');
    return lastPeriod == -1;
  }

  private ServletResponseException checkTrailingSlash(final String path,
      final Resources resources) {
    // Tries the directory form of a missing page. For example, "/guide.html" is stripped to
    // "/guide" and "/guide/" is looked up; if that exists, the client is redirected to "./guide/".
    final String withTrailingSlash = stripSuffix(path) + '/';
    final Resource exists = resources.get(withTrailingSlash);
    if (exists != null) {
      final String name = name(stripSuffix(path));
      final String relative = "./" + name + '/';
      throw new MovedPermanentlyException(relative);
    }
    throw new ResourceNotFoundException(path);
  }

  private boolean hidden(final String path) {
    // A path is hidden when any segment starts with '.', such as ".git/config", "a/.env" or a "."
    // segment.
    String[] segments = path.split("/");
    for(String segment: segments) {
      if (segment.startsWith(".")) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the text after the last slash, or the whole path when it has no slash.
   */
  private String name(String path) {
    String name = null;
    final int lastSlash = path.lastIndexOf(PATH_SEP);
    if (lastSlash == -1) {
      name = path;
    } else if (lastSlash == path.length()) {
      name = "";
    } else {
      name = path.substring(lastSlash + 1);
    }
    return name;
  }

  private String path(final HttpServletRequest request) {
    final UriRequest uriRequest = UriRequest.uriRequest(request);
    // Cuts basePath.length() characters from the path info, on the assumption that they are the
    // base path.
    final String path = request.getPathInfo().substring(basePath.length());
    final boolean hasTrailingSlash = path.endsWith(PATH_SEP);
    final boolean hasNoSuffix = checkSuffix(path);
    final boolean hasHtmlSuffix = path.endsWith(_HTML_SUFFIX);
    final boolean hasIndexSuffix = path.endsWith(PATH_SEP + INDEX) || path.equals(INDEX)
      || path.endsWith(PATH_SEP + INDEX_HTML) || path.equals(INDEX_HTML);
    
    // The order of these checks matters. "/docs/" serves "/docs/index.html". "/docs/index" and
    // "/docs/index.html" redirect to the request's base URI. "/docs/guide" serves
    // "/docs/guide.html". "/docs/guide.html" redirects to "guide" resolved against the base URI.
    // Any other suffix, such as ".css", is served as it is.
    if (hasTrailingSlash) {
      return path + INDEX_HTML;
    }
    if (hasIndexSuffix) {
      URI parent = uriRequest.getBaseURI();
      throw new MovedPermanentlyException(parent.toASCIIString());
    }
    if (hasNoSuffix) {
      return path + _HTML_SUFFIX;
    }
    if (hasHtmlSuffix) {
      String name = stripSuffix(name(path));
      URI parent = uriRequest.getBaseURI();
      URI resolved = URIs.resolve(parent, name);
      throw new MovedPermanentlyException(resolved.toASCIIString());
    }
    return path;
  }

  private String stripSuffix(final String path) {
    String noSuffix = "";
    // Cuts at the last period anywhere in the string, so "a.b/c" becomes "a".
    final int lastPeriod = path.lastIndexOf('.');
    if (lastPeriod == -1) {
      noSuffix = path;
    } else {
      noSuffix = path.substring(0, lastPeriod);
    }
    return noSuffix;
  }

  private final String basePath;
  private final transient ContentTypes contentTypes;
  private final HttpResourceFilter filter;
  private final PrivilegeConstraints privileges;
  private final Resources resources;
  private final ContentRules rules;
  private final transient IOStreams streams;

  private static final String _HTML_SUFFIX = ".html";
  private static final String INDEX = "index";
  private static final String INDEX_HTML = "index.html";
  private static final String PATH_SEP = "/";

}
