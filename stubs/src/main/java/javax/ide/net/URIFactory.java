/* Stand-in for the IDE platform's URIFactory: makes URIs from a base and a relative path. */
package javax.ide.net;

import java.net.URI;

public final class URIFactory {
  private URIFactory() {
  }

  /** The URI of the relative path under the base (the base's path taken as a folder). */
  public static URI newURI(URI base, String relative) {
    String path = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
    URI folder = path.endsWith("/") ? base : base.resolve(path.substring(path.lastIndexOf('/') + 1) + "/");
    return folder.resolve(relative);
  }

  /** The URI of the text; a malformed text fails with IllegalArgumentException. */
  public static URI newURI(String uri) {
    return URI.create(uri);
  }
}
