/* Stand-in for the IDE platform's DefaultFolder: a folder over a list. */
package oracle.ide.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultFolder extends DefaultElement implements Folder {
  protected final List<Element> _children = new ArrayList<>();

  public boolean canAdd(Element e) { return e != null; }
  public boolean add(Element e) { return canAdd(e) && _children.add(e); }
  public boolean canRemove(Element e) { return containsChild(e); }
  public boolean remove(Element e) { return _children.remove(e); }
  public boolean containsChild(Element e) { return _children.contains(e); }
  public void removeAll() { _children.clear(); }
  public int size() { return _children.size(); }
  public boolean mayHaveChildren() { return true; }
  public Iterator getChildren() { return new ArrayList<>(_children).iterator(); }
}
