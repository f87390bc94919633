/*
 * Describes one standard dialog button. Its kind, disabled state and action handler are held as
 * properties. When the dialog is built, onCreateDialog adds the matching button type to the dialog
 * pane, keeps the control the pane creates, and applies the properties to it. The nested enum maps
 * each allowed kind to the JavaFX ButtonType that the pane uses to build the button.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

public class DialogButton extends AbstractDecoratorObject {
    /**
     * Limits buttons to the standard JavaFX button types, which the dialog pane knows how to
     * create and place.
     */
    public enum Type {
        APPLY(ButtonType.APPLY),
        CANCEL(ButtonType.CANCEL),
        CLOSE(ButtonType.CLOSE),
        FINISH(ButtonType.FINISH),
        NO(ButtonType.NO),
        OK(ButtonType.OK),
        YES(ButtonType.YES);

        private final ButtonType buttonType;

        Type(ButtonType buttonType) {
            this.buttonType = buttonType;
        }

        public ButtonType getButtonType() {
            return buttonType;
        }
    }

    private final ObjectProperty<Type> typeProperty = new SimpleObjectProperty<>();
    private final BooleanProperty disableProperty = new SimpleBooleanProperty();
    private final ObjectProperty<EventHandler<ActionEvent>> onActionProperty = new SimpleObjectProperty<>();
    /**
     * Null until onCreateDialog runs. After that, getButton returns the actual control the pane
     * created.
     */
    private Button button;

    public Type getType() {
        return typeProperty.get();
    }

    public void setType(Type type) {
        typeProperty.set(type);
    }

    public ObjectProperty<Type> typeProperty() {
        return typeProperty;
    }

    public boolean isDisable() {
        return disableProperty.get();
    }

    public void setDisable(boolean disabled) {
        disableProperty.set(disabled);
    }

    public BooleanProperty disableProperty() {
        return disableProperty;
    }

    public EventHandler<ActionEvent> getOnAction() {
        return onActionProperty.get();
    }

    public void setOnAction(EventHandler<ActionEvent> onActionHandler) {
        onActionProperty.set(onActionHandler);
    }

    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onActionProperty;
    }

    public Button getButton() {
        return button;
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return DialogButton.class;
    }

    void onCreateDialog(Dialog<Void> dialog) {
        // A type must be set before this runs, because its ButtonType decides which button the
        // pane creates.
        ButtonType buttonType = getType().getButtonType();

        dialog.getDialogPane().getButtonTypes().add(buttonType);
        // Adding the type makes the pane create the control; lookupButton then fetches it so it
        // can be configured.
        button = (Button) dialog.getDialogPane().lookupButton(buttonType);
        // Disable follows the property after creation; onAction is copied once at creation and
        // later changes to it do not reach the button.
        button.setDisable(isDisable());
        disableProperty.addListener((observable, oldValue, newValue) -> button.setDisable(newValue));

        EventHandler<ActionEvent> actionHandler = getOnAction();
        // Only a non-null handler is installed; otherwise the button keeps whatever onAction the
        // pane gave it.
        if (actionHandler != null) {
            button.setOnAction(actionHandler);
        }
    }
}
