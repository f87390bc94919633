/*
 * Describes one dialog button through properties for its type, disabled state, action handler and
 * action filter, and creates the real button only when onCreateDialog receives the dialog and its
 * pane. Until then getButton returns null. The handlers are read once at creation, while the
 * disabled state stays linked afterwards through a listener. Each click runs the action handler,
 * if one was set, and then hides the dialog on the Swing event thread.
 */
package oracle.dbtools.raptor.metrics.actionobject;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.metrics.panel.TypedButton;
import oracle.dbtools.raptor.metrics.panel.TypedButtonType;

/**
 * A button to be included in a dialog.
 */
public class DialogButton implements TypedButton
{
    /**
     * Null until onCreateDialog has run; it is then the button the pane created for the added
     * button type.
     */
    private Button button;

    private final ObjectProperty<TypedButtonType> typeProperty = new SimpleObjectProperty<TypedButtonType>();
    @Override
    public TypedButtonType getType() { return typeProperty.get(); }
    public void setType(TypedButtonType type) { typeProperty.set(type); }
    public ObjectProperty<TypedButtonType> typeProperty() { return typeProperty; }

    private final BooleanProperty disableProperty = new SimpleBooleanProperty();
    public boolean isDisable() { return disableProperty.get(); }
    public void setDisable(boolean disable) { disableProperty.set(disable); }
    public BooleanProperty disableProperty() { return disableProperty; }

    private final ObjectProperty<EventHandler<ActionEvent>> onActionProperty = new SimpleObjectProperty<EventHandler<ActionEvent>>();
    public EventHandler<ActionEvent> getOnAction() { return onActionProperty.get(); }
    public void setOnAction(EventHandler<ActionEvent> handler) { onActionProperty.set(handler); }
    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() { return onActionProperty; }

    private final ObjectProperty<EventHandler<ActionEvent>> onFilterProperty = new SimpleObjectProperty<EventHandler<ActionEvent>>();
    public EventHandler<ActionEvent> getOnFilter() { return onFilterProperty.get(); }
    public void setOnFilter(EventHandler<ActionEvent> handler) { onFilterProperty.set(handler); }
    public ObjectProperty<EventHandler<ActionEvent>> onFilterProperty() { return onFilterProperty; }

    @Override
    public Button getButton() { return button; }
    
    /**
     * The type property must already be set, since its button type is added to the pane and then
     * used to look the created button up.
     */
    void onCreateDialog(JDialog dialog, DialogPane pane)
    {
        ButtonType buttonType = getType().getButtonType();
        pane.getButtonTypes().add(buttonType);
        // lookupButton returns a Node, so the cast relies on the pane having created a Button for
        // this type.
        this.button = (Button)pane.lookupButton(buttonType);
        // The disable state follows the disable property after creation.
        this.button.setDisable(isDisable());
        disableProperty.addListener((observable, oldValue, newValue) -> this.button.setDisable(newValue));

        // The handler is captured here, so setting onAction after creation does not change this
        // button's behaviour.
        EventHandler<ActionEvent> onAction = getOnAction();
        this.button.setOnAction(e -> 
         {
                if(onAction != null) onAction.handle(e);
            // The dialog is a Swing component, so hiding it is posted to the Swing event thread
            // instead of being done on the JavaFX thread that runs this handler.
            SwingUtilities.invokeLater(() -> dialog.setVisible(false)); // hide the dialog in response to button click
         });

        EventHandler<ActionEvent> onFilter = getOnFilter();
        if(onFilter != null)
        {
            // As an event filter it sees the ACTION event before the button's own handler and can
            // consume it to stop both the action and the hiding of the dialog.
            this.button.addEventFilter(ActionEvent.ACTION, onFilter);
        }
    }
}
