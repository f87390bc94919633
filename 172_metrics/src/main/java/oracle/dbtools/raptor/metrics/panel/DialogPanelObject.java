package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.collections.ObservableList;

/**
 * A facet with buttons.
 *
 */
public interface DialogPanelObject extends Facet {

    /** The dialog buttons; never null. */
    ObservableList<TypedButton> getButtons();

    /** The dialog buttons of the given type; never null. */
    <T extends TypedButton> List<T> getButtons(Class<T> type);

}
