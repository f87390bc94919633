package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Defines globals and parameters referred to by expressions within the template object.
 */
@DefaultProperty(value = "objects")
public class Globals {

    /**
     * Objects declared as the default FXML content of a Globals element.
     */
    private final ObservableList<Object> objects = FXCollections.observableArrayList();

    public ObservableList<Object> getObjects() {
        return objects;
    }

}
