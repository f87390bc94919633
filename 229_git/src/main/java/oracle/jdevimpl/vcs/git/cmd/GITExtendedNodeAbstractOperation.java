package oracle.jdevimpl.vcs.git.cmd;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.model.Locatable;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSHashURL;
import oracle.jdeveloper.vcs.util.VCSSelectFileLister;
import oracle.jdevimpl.vcs.git.GITUtil;

/**
 * Base of the Git operations on a selection of files that may lie in several work trees; their
 * dialog lists the files with a box to leave one out.
 */
public abstract class GITExtendedNodeAbstractOperation extends GITAbstractOperation {
  private VCSSelectFileLister _panel;

  protected GITExtendedNodeAbstractOperation(String commandId) {
    super(commandId, VCSCommandStyle.MULTI);
  }

  protected void setGITVersionOperationPanel(VCSSelectFileLister panel) {
    _panel = panel;
  }

  /** The file list of the dialog, or null when the operation runs without one. */
  protected VCSSelectFileLister getGITVersionOperationPanel() {
    return _panel;
  }

  /** The work tree of the first locatable. */
  protected URL getURLfromLocatable(Locatable[] locatables) {
    return locatables.length == 0 ? null : GITUtil.getRootContaining(locatables[0].getURL());
  }

  /** The locatables' URLs by the root of the work tree each lies in. */
  protected Map<VCSHashURL, Collection<URL>> sortByWorkTree(Locatable[] locatables) {
    Map<VCSHashURL, Collection<URL>> byRoot = new LinkedHashMap<VCSHashURL, Collection<URL>>();
    for (Locatable loc : locatables) {
      URL root = GITUtil.getRootContaining(loc.getURL());
      if (root != null) {
        byRoot.computeIfAbsent(new VCSHashURL(root), k -> new ArrayList<URL>()).add(loc.getURL());
      }
    }
    return byRoot;
  }
}
