/*
 * Holds a servlet context path, normalized by normalize to either the empty root context or a
 * leading slash followed by the value with its outer slashes trimmed. That single form is what
 * request URIs are tested against, what URIs are made relative to or resolved against, and what
 * gets appended to file system paths. Equality and hashing use only the normalized string, so
 * differently slashed inputs that normalize alike are equal.
 */
package oracle.dbtools.common.uri;

import java.net.URI;
import java.nio.file.Path;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;

public class ContextPathImpl implements ContextPath {

  /**
   * Create a new context path with the designated value.
   * 
   * @param path which can contain leading and/or trailing slashes which are removed.
   */
  public ContextPathImpl(String path) {
    this.path = normalize(path);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ContextPathImpl)) {
      return false;
    }
    ContextPathImpl other = (ContextPathImpl)obj;
    if (path == null) {
      if (other.path != null) {
        return false;
      }
    } else if (!path.equals(other.path)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (path == null ? 0 : path.hashCode());
    return result;
  }

  @Override
  public boolean matches(HttpServletRequest request) {
    String requestUri = request.getRequestURI();
    return matches(requestUri);
  }

  @Override
  public boolean matches(String requestUri) {
    // The root context matches every request URI; otherwise this is a plain prefix test, so a
    // context of "/ab" also matches "/abc/x".
    if (ROOT_CONTEXT.equals(this.path)) {
      return true;
    }
    return requestUri.startsWith(this.path);
  }

  @Override
  public String path() {
    return path;
  }

  /**
   * We want paths to be treated as folders while URIs are not folders.
   */
  @Override
  public String path(URI uri) {
    // Appending the separator treats the context as a folder, e.g. "/ords" becomes "/ords/" before
    // URIs.relativeTo is applied.
    String folder = this.path + PATH_SEPARATOR;
    String path = uri.getPath();
    if (path == null) {
      return null;
    }
    String relative = URIs.relativeTo(folder, path);

    return relative;
  }

  @Override
  public Path resolve(Path path) {
    Objects.requireNonNull(path);

    if (NullOrEmpty.nullOrEmpty(this.path) || PATH_SEPARATOR.equals(this.path)) {
      return path;
    }
    // Dropping the leading slash makes the remainder relative; an absolute "/ords" passed to
    // Path.resolve would replace the base path instead of extending it.
    String remainder = this.path.substring(1);

    Path resolved = path.resolve(remainder);
    return resolved;
  }

  @Override
  public String toString() {
    return path;
  }

  @Override
  public URI uri(URI uri) {
    // For the root context this resolves against "/" alone.
    URI resolve = URIs.resolve(uri, this.path + PATH_SEPARATOR);
    return resolve;
  }

  private String normalize(String path) {
    Objects.requireNonNull(path);

    // Empty input and a lone slash both become the root context, as does any input that is empty
    // after trimming.
    if (path.isEmpty() || path.equals(PATH_SEPARATOR)) {
      return ROOT_CONTEXT;
    }
    String trimmed = Text.trim(path, '/');
    if (trimmed.isEmpty()) {
      return ROOT_CONTEXT;
    }

    StringBuilder b = new StringBuilder(path.length() + 2);
    b.append('/');
    b.append(trimmed);
    return b.toString();
  }

  private final String path;

  private static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$

  private static final String ROOT_CONTEXT = ""; //$NON-NLS-1$
}
