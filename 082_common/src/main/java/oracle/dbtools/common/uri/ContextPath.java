package oracle.dbtools.common.uri;

import java.net.URI;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

public interface ContextPath {

  /**
   * Idiom to combine the context path with the {@code uri} specified to create a new absolute URI.
   * 
   * @param uri
   * @return the URI representing this context path and {@code uri}.
   */
  URI uri(URI uri);

  /**
   * Determine if this context path matches the given servlet <code>request</code>.
   * 
   * @param request
   * @return true if the contexts match trivially.
   */
  boolean matches(HttpServletRequest request);

  /**
   * Determine if this context path matches the {@code requestUri}.
   * 
   * @param requestUri
   * @return true if the contexts match trivially.
   */
  boolean matches(String requestUri);

  /**
   * @return the string representation of the context path.
   */
  String path();

  /**
   * Determine the relative (context) path of the given {@code uri}.
   * 
   * @param uri
   * @return either a valid/usable path or {@code null} if none can be computed.
   * @see URIs#relativeTo(String, String)
   */
  String path(URI uri);

  /**
   * Create a path from the given {@link Path} relative to the receiver context path.
   * 
   * @param path
   * @return the path relative to the context path
   */
  Path resolve(Path path);

}
