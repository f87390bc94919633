/* Stand-in for the IDE platform's Workspace: a node holding projects. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Workspace extends Node implements Folder {
  private final List<Element> projects = new ArrayList<>();
  private Project active;

  public Project getActiveProject() { return active; }
  public void setActiveProject(Project p) { active = p; }
  public boolean canAdd(Element e) { return e instanceof Project; }
  public boolean add(Element e) { return canAdd(e) && projects.add(e); }
  public boolean canRemove(Element e) { return projects.contains(e); }
  public boolean remove(Element e) { return projects.remove(e); }
  public boolean containsChild(Element e) { return projects.contains(e); }
  public void removeAll() { projects.clear(); active = null; }
  public int size() { return projects.size(); }
  public boolean mayHaveChildren() { return true; }
  public Iterator getChildren() { return new ArrayList<>(projects).iterator(); }
}
