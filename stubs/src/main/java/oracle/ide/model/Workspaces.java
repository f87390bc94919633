/* Stand-in for the IDE platform's Workspaces: the open workspaces and the active one. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.List;

public class Workspaces extends DefaultFolder {
  private Workspace active;

  public boolean add(Element e) {
    if (!(e instanceof Workspace) || containsChild(e)) {
      return false;
    }
    if (active == null) {
      active = (Workspace) e;
    }
    return super.add(e);
  }

  private java.net.URL workDirectory;

  /** The folder new applications are made in. */
  public java.net.URL getWorkDirectory() { return workDirectory; }
  public void setWorkDirectory(java.net.URL dir) { workDirectory = dir; }

  public Workspace getActiveWorkspace() { return active; }
  public void setActiveWorkspace(Workspace w) { active = w; }

  public List<Workspace> getWorkspaces() {
    List<Workspace> l = new ArrayList<>();
    for (Element e : _children) {
      l.add((Workspace) e);
    }
    return l;
  }
}
