package oracle.dbtools.raptor.metrics.control;

import javafx.beans.DefaultProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;

/**
 * Custom group which exposes its children publicly as its default property.
 */
@DefaultProperty(value = "children")
public class ScrollGroup extends Parent {

    @Override
    public ObservableList<Node> getChildren() {
        return super.getChildren();
    }
}
