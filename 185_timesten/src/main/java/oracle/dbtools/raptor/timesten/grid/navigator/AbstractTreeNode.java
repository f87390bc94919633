package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.navigator.model.DefaultNavigatorTreeNode;
import oracle.ide.model.Element;

public class AbstractTreeNode extends DefaultNavigatorTreeNode {
  // grid nodes keep their insertion order instead of being sorted
  protected void initializeFromElement(Element el) {
    // Other element kinds keep the comparator and stay sorted.
    if (el instanceof AbstractNode) {
    	setComparator(null);
    }
  }

  
}
