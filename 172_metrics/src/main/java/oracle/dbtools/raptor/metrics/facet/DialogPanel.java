/*
 * Holds an ordered, observable list of typed buttons for a dialog and attaches to any Node as a
 * DialogPanel facet. Callers can read the whole live list, or ask for only the buttons of one
 * runtime class, which are copied into a fresh list in their original order.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

import oracle.dbtools.raptor.metrics.panel.DialogPanelObject;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.TypedButton;

/**
 * <pre>
 * {@code
 * 
 * <DialogPanel>
 *   <buttons>
 *     <TypedButton type="OK"/>
 *     <TypedButton type="CANCEL"/>
 *   </buttons>
 * </DialogPanel>
 * }
 * </pre>
 */
@DefaultProperty("buttons")
public class DialogPanel implements Augmentor, DialogPanelObject {

    public DialogPanel() {
        // blank
    }

    private final ObservableList<TypedButton> buttons = FXCollections.observableArrayList();

    @Override
    public Class<?> getBindToClass() {
        return Node.class;
    }

    @Override
    public Class<? extends Facet> getBindAsClass() {
        return DialogPanel.class;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.panel.DialogPanelObject#getButtons()
     */
    @Override
    public ObservableList<TypedButton> getButtons() {
        return buttons;
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.metrics.panel.DialogPanelObject#getButtons(java.lang.Class)
     */
    @Override
    public <T extends TypedButton> List<T> getButtons(Class<T> buttonClass) {
        final List<T> list = new ArrayList<>();
        for (TypedButton button : buttons) {
            // isAssignableFrom also matches subclasses, so asking for TypedButton itself returns
            // every button; the unchecked cast on the next line holds because of this check.
            if (buttonClass.isAssignableFrom(button.getClass())) {
                list.add((T)button);
            }
        }
        // A new list is built on each call; when nothing matches it is empty, never null.
        return list;
    }
}
