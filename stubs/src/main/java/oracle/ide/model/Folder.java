/* Stand-in for the IDE platform's Folder: an element that holds elements. */
package oracle.ide.model;

public interface Folder extends Element {
  boolean canAdd(Element e);

  boolean add(Element e);

  boolean canRemove(Element e);

  boolean remove(Element e);

  boolean containsChild(Element e);

  void removeAll();

  int size();
}
