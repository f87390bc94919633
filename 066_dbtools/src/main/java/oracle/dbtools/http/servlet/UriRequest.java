package oracle.dbtools.http.servlet;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.util.URLEncoding;

/**
 * The location of a request: scheme, server, port, context path, path within the context (as the
 * servlet API gives it, decoded) and query parameters; it builds the request's URIs and resolves
 * locations against them.
 */
public final class UriRequest {
  private final String scheme;
  private final String host;
  private final int port;
  private final String contextPath;
  private final String pathInfo;
  private final List<Map.Entry<String, String>> parameters;

  private UriRequest(final Builder b) {
    this.scheme = b.scheme;
    this.host = b.host;
    this.port = b.port;
    this.contextPath = b.contextPath;
    this.pathInfo = b.pathInfo;
    this.parameters = new ArrayList<>(b.parameters);
  }

  /**
   * @return the location of the request
   */
  public static UriRequest uriRequest(final HttpServletRequest request) {
    return builder(request).build();
  }

  public static Builder builder(final HttpServletRequest request) {
    final Builder b = new Builder();
    b.scheme = request.getScheme() == null ? "http" : request.getScheme();
    b.host = request.getServerName() == null ? "localhost" : request.getServerName();
    b.port = request.getServerPort();
    b.contextPath = request.getContextPath() == null ? "" : request.getContextPath();
    final String servletPath = request.getServletPath() == null ? "" : request.getServletPath();
    final String pathInfo = request.getPathInfo() == null ? "" : request.getPathInfo();
    b.pathInfo = servletPath + pathInfo;
    b.query(request.getQueryString());
    return b;
  }

  public static Builder builder(final UriRequest existing) {
    final Builder b = new Builder();
    b.scheme = existing.scheme;
    b.host = existing.host;
    b.port = existing.port;
    b.contextPath = existing.contextPath;
    b.pathInfo = existing.pathInfo;
    b.parameters.addAll(existing.parameters);
    return b;
  }

  public Builder modify() {
    return builder(this);
  }

  public String getContextPath() {
    return contextPath;
  }

  /**
   * @return the path within the context, decoded, starting with '/' (or empty at the context root
   *         without a trailing slash)
   */
  public String getPathInfo() {
    return pathInfo;
  }

  /**
   * @return the first segment of the path within the context ("hr" for "/hr/emp/" or "/hr"), empty
   *         at the context root
   */
  public String getFirstPathSegment() {
    final String path = pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
    final int slash = path.indexOf('/');
    return slash == -1 ? path : path.substring(0, slash);
  }

  /**
   * @return the query string, or null when there are no parameters
   */
  public String getQueryString() {
    if (parameters.isEmpty()) {
      return null;
    }
    final StringBuilder b = new StringBuilder();
    for (final Map.Entry<String, String> parameter : parameters) {
      if (b.length() > 0) {
        b.append('&');
      }
      b.append(URLEncoding.encode(parameter.getKey())).append('=').append(URLEncoding.encode(parameter.getValue()));
    }
    return b.toString();
  }

  /**
   * @return the query parameters, in order
   */
  public List<Map.Entry<String, String>> getParameters() {
    return java.util.Collections.unmodifiableList(parameters);
  }

  /**
   * @return the query parameters, a name once for each of its values
   */
  public MultiMap<String, String> getQueryParameters() {
    final ImmutableMultiMap.Builder<String, String> query = Immutables.multiMaps().builder();
    for (final Map.Entry<String, String> parameter : parameters) {
      query.add(parameter.getKey(), parameter.getValue());
    }
    return query.build();
  }

  public String getServerName() {
    return host;
  }

  /**
   * @return scheme, server and port (the port left out when it is the scheme's default)
   */
  public String getOrigin() {
    final StringBuilder b = new StringBuilder(scheme).append("://").append(host);
    if (!isDefaultPort()) {
      b.append(':').append(port);
    }
    return b.toString();
  }

  /**
   * @return the base URI of the request: its URI up to the last '/' of its path (a collection's
   *         own URI, an item's collection), without its query
   */
  public URI getBaseURI() {
    final String path = contextPath + pathInfo;
    return uri(path.substring(0, path.lastIndexOf('/') + 1), null);
  }

  /**
   * @return the URI of the context root, ending with '/'
   */
  public URI getContextPathURI() {
    return uri(contextPath + "/", null);
  }

  /**
   * @return the URI of the request, with its query
   */
  public URI getURI() {
    return uri(contextPath + pathInfo, getQueryString());
  }

  public String getAbsoluteLocation() {
    return getURI().toASCIIString();
  }

  /**
   * Resolves a location: an absolute URI stays as it is, one starting with {@code ^/} is resolved
   * against the context root, any other against the request's URI.
   *
   * @return the absolute location
   */
  public String resolveLocation(final String location) {
    if (location.startsWith("^/")) {
      return URIs.resolve(getContextPathURI(), location.substring(2)).toASCIIString();
    }
    if (location.startsWith("?")) { // java.net.URI would drop the last segment for a query alone
      return URIs.create(uri(contextPath + pathInfo, null).toASCIIString() + location).toASCIIString();
    }
    return URIs.resolve(getURI(), location).toASCIIString();
  }

  @Override
  public String toString() {
    return getAbsoluteLocation();
  }

  private boolean isDefaultPort() {
    return port <= 0 || ("http".equalsIgnoreCase(scheme) && port == 80) || ("https".equalsIgnoreCase(scheme) && port == 443);
  }

  private URI uri(final String path, final String query) {
    try {
      final URI base = new URI(scheme, null, host, isDefaultPort() ? -1 : port, path.isEmpty() ? "/" : path, null, null);
      return query == null ? base : URI.create(base.toASCIIString() + "?" + query);
    } catch (final URISyntaxException e) {
      throw URIs.illegalUri(e);
    }
  }

  /**
   * Changes a location.
   */
  public static final class Builder {
    private String scheme;
    private String host;
    private int port;
    private String contextPath;
    private String pathInfo;
    private final List<Map.Entry<String, String>> parameters = new ArrayList<>();

    private Builder() {
    }

    public Builder scheme(final String scheme) {
      this.scheme = scheme;
      return this;
    }

    public Builder host(final String host) {
      this.host = host;
      return this;
    }

    /**
     * Moves the boundary between the context path and the path within it, the location staying
     * the same: "/ords" + "/hr/emp/" becomes "/ords/hr" + "/emp/" for the context path "/ords/hr".
     */
    public Builder contextPath(final String contextPath) {
      if (this.contextPath != null && this.pathInfo != null) {
        if (contextPath.startsWith(this.contextPath)
            && this.pathInfo.startsWith(contextPath.substring(this.contextPath.length()))) {
          this.pathInfo = this.pathInfo.substring(contextPath.length() - this.contextPath.length());
        } else if (this.contextPath.startsWith(contextPath)) {
          this.pathInfo = this.contextPath.substring(contextPath.length()) + this.pathInfo;
        }
      }
      this.contextPath = contextPath;
      return this;
    }

    /**
     * @param pathInfo the path within the context, decoded
     */
    public Builder pathInfo(final String pathInfo) {
      this.pathInfo = pathInfo;
      return this;
    }

    /**
     * @param rawPath the path within the context, URL encoded, optionally followed by a query
     */
    public Builder path(final String rawPath) {
      final int q = rawPath.indexOf('?');
      // A '+' in a path is itself, not an encoded space as in a query.
      this.pathInfo = URLEncoding.decode((q == -1 ? rawPath : rawPath.substring(0, q)).replace("+", "%2B"));
      if (q != -1) {
        parameters.clear();
        query(rawPath.substring(q + 1));
      }
      return this;
    }

    public Builder addParameter(final String name, final String value) {
      parameters.add(new AbstractMap.SimpleImmutableEntry<>(name, value));
      return this;
    }

    public Builder removeParameter(final String name) {
      parameters.removeIf(p -> p.getKey().equals(name));
      return this;
    }

    public Builder setParameter(final String name, final String value) {
      return removeParameter(name).addParameter(name, value);
    }

    public UriRequest build() {
      return new UriRequest(this);
    }

    private void query(final String query) {
      if (query != null && !query.isEmpty()) {
        for (final String pair : query.split("&")) {
          if (!pair.isEmpty()) {
            final int eq = pair.indexOf('=');
            addParameter(URLEncoding.decode(eq == -1 ? pair : pair.substring(0, eq)), eq == -1 ? "" : URLEncoding.decode(pair.substring(eq + 1)));
          }
        }
      }
    }
  }
}
