package oracle.jdevimpl.vcs.git.nav;

import java.io.File;
import java.net.URL;

import oracle.ide.model.Node;
import oracle.jdevimpl.vcs.git.GITRevision;

/**
 * A file of a stash in the repository navigator: its navigator URL, the work tree's file and the
 * stash's revision (the node's data).
 */
public class GITStashFileNode extends Node {
  private final File _file;
  private final GITRevision _revision;

  public GITStashFileNode(URL url, File file, GITRevision revision) {
    super(url);
    _file = file;
    _revision = revision;
  }

  public File getFile() {
    return _file;
  }

  @Override
  public Object getData() {
    return _revision;
  }

  @Override
  public String getShortLabel() {
    return _file.getName();
  }
}
