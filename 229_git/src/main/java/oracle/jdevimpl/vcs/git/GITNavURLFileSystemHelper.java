package oracle.jdevimpl.vcs.git;

import java.net.URL;

import oracle.ide.net.URLFactory;

/**
 * The URLs of the Git repository navigator's nodes: a node's URL has the navigator's protocol
 * over the path of the file or folder it stands for.
 */
public final class GITNavURLFileSystemHelper {
  public static final String PROTOCOL = "gitnav";

  private GITNavURLFileSystemHelper() {
  }

  /** The file URL of a navigator URL (a file URL is returned as it is). */
  public static URL fromNavigatorURL(URL url) {
    if (url == null || !PROTOCOL.equals(url.getProtocol())) {
      return url;
    }
    return url.getPath().endsWith("/") ? URLFactory.newDirURL(url.getPath()) : URLFactory.newFileURL(url.getPath());
  }
}
