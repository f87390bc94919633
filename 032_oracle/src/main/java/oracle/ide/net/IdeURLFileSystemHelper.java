package oracle.ide.net;

import java.net.URL;
import java.nio.file.Path;

/**
 * The helper of an IDE protocol that wraps a URL of a standard protocol ("ide.worksheet.file:..."
 * wraps "file:..."): the file operations act on the wrapped URL.
 */
public class IdeURLFileSystemHelper extends URLFileSystemHelper {
  /** The wrapped URL: the protocol after the IDE protocol's prefix. */
  protected URL unwrap(URL url) {
    String p = url.getProtocol();
    if (!ProtocolConstants.isIdeProtocol(p) || p.lastIndexOf('.') < 0) {
      return url;
    }
    return URLFactory.replaceProtocolPart(url, p.substring(p.lastIndexOf('.') + 1));
  }

  @Override
  protected Path toPath(URL url) {
    return url == null ? null : super.toPath(unwrap(url));
  }
}
