package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.Node;

/** Applies conditional CSS pseudo-class.
 */
public class ConditionalPseudoClass extends AbstractConditionalObject {

    /** Construct an new conditional pseudo-class object. */
    public ConditionalPseudoClass() {
        init(new Listener());
    }

    protected class Listener extends AbstractConditionalObject.Listener {
    }

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");

    /** Returns the name of the pseudo-class. */
    public String getName() {
        return nameProperty.get();
    }

    /** Specifies the name of the pseudo-class.
     * @param name the name of the pseudo-class. */
    public void setName(String name) {
        nameProperty.set(name);
    }

    /** Returns the property for the name of the pseudo-class.
     * @return the property for the name of the pseudo-class. */
    public StringProperty nameProperty() {
        return nameProperty;
    }

    @Override
    protected void onIndicatorUpdated(Node targetNode, boolean indicator) {
        targetNode.pseudoClassStateChanged(PseudoClass.getPseudoClass(getName()), indicator);
    }
}
