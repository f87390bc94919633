/* Stand-in for the IDE platform's DefaultElement: an element with plain defaults. */
package oracle.ide.model;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.Icon;

public class DefaultElement implements Element {
  private final ElementAttributes attributes = new ElementAttributes();

  public String getShortLabel() { return toString(); }
  public String getLongLabel() { return getShortLabel(); }
  public String getToolTipText() { return getLongLabel(); }
  public Icon getIcon() { return null; }
  public Object getData() { return this; }
  public Attributes getAttributes() { return attributes; }
  public boolean mayHaveChildren() { return false; }
  public Iterator getChildren() { return Collections.emptyIterator(); }
}
