package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;

/**
 * The name of this has to match whatever is used in the css (ie, in css: <code>myStyleClass:sortDescending</code>).
 */
public class ConditionalPseudoClass extends AbstractConditionalObject {
    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }
    
    /**
     * The pseudo class is looked up by name on each update; a null name makes getPseudoClass
     * throw.
     */
    @Override
    protected void onIndicatorUpdated(Node node, boolean active) {
        node.pseudoClassStateChanged(PseudoClass.getPseudoClass(getName()), active);
    }
}
