package oracle.dbtools.raptor.metrics.action;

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
 * Represent fx:id button type to by attached to metrics dialog.
 */
public class DialogButton implements TypedButton {
    
    /** The button corresponding to the button type when created in dialog */
    private Button button;
    
    /** The button type of the dialog button */
    private final ObjectProperty<TypedButtonType> typeProperty = new SimpleObjectProperty<>();
    
    /** The disable property */
    private final BooleanProperty disableProperty = new SimpleBooleanProperty();
    
    /** Event handler for on action event */
    private final ObjectProperty<EventHandler<ActionEvent>> onActionProperty = new SimpleObjectProperty<>();
    
    /** Event handler for on filter event */
    private final ObjectProperty<EventHandler<ActionEvent>> onFilterProperty = new SimpleObjectProperty<>();

    /**
     * Return the dialog button type.
     * 
     * 
     * @return The dialog button type
     */
    @Override
    public TypedButtonType getType() {
        return typeProperty.get();
    }
    
    /**
     * Set the dialog button type.
     */
    public void setType(TypedButtonType type) {
        this.typeProperty.set(type);
    }
    
    /**
     * Return the dialog button type property.
     * @return The dialog button type property.
     */
    public ObjectProperty<TypedButtonType> typeProperty() {
        return typeProperty;
    }

    /**
     * @return {@code true} if the button should be disabled, otherwise {@code false}
     */
    public boolean isDisable() {
        return disableProperty.get();
    }
    
    /**
     * Set the disable property.
     */
    public void setDisable(boolean disable) {
        this.disableProperty.set(disable);
    }
    
    /**
     * Return the disable property.
     * @return The disable property.
     */
    public BooleanProperty disableProperty() {
        return disableProperty;
    }

    /**
     * Get the dialog button type on action event.
     * @return The dialog button type on action event.
     */
    public EventHandler<ActionEvent> getOnAction() {
        return onActionProperty.get();
    }
    
    /**
     * Set the dialog button type on action event.
     */
    public void setOnAction(EventHandler<ActionEvent> eventHandler) {
        this.onActionProperty.set(eventHandler);
    }
    
    /**
     * Return the dialog button type property.
     * 
     * 
     * @return The dialog button type property
     */
    public ObjectProperty<EventHandler<ActionEvent>> onActionProperty() {
        return onActionProperty;
    }

    /**
     * @return The dialog button type on filter event.
     */
    public EventHandler<ActionEvent> getOnFilter() {
        return onFilterProperty.get();
    }
    
    /**
     * Set the dialog button type on filter event.
     */
    public void setOnFilter(EventHandler<ActionEvent> eventHandler) {
        this.onFilterProperty.set(eventHandler);
    }
    
    /**
     * Return the dialog button type property.
     * 
     * 
     * @return The dialog button type property
     */
    public ObjectProperty<EventHandler<ActionEvent>> onFilterProperty() {
        return onFilterProperty;
    }

    /**
     * Return the button used to trigger the action.
     * 
     * 
     * @return The button used to trigger the action
     */
    @Override
    public Button getButton() {
        return button;
    }

    /**
     * Invoked when the dialog is created. This method should be used to configure handlers for all configured buttons.
     * 
     * 
     * @param dialog The {@link JDialog} to which the button type is being added
     * @param dialogPane The internal dialog content
     */
    void onCreateDialog(JDialog dialog, DialogPane dialogPane) {
        // Requires a type to be set; a null type fails here while the dialog is being built.
        ButtonType type = getType().getButtonType();
        // The pane creates the button only once its type is added, so lookupButton must follow
        // this line.
        dialogPane.getButtonTypes().add(type);
        button = (Button) dialogPane.lookupButton(type);
        // The disable flag follows disableProperty after creation.
        button.setDisable(isDisable());
        disableProperty.addListener((observable, oldValue, newValue) -> button.setDisable(newValue));
        
        // The handler is read when the dialog is created, so setting it afterwards has no effect
        // on this button.
        EventHandler<ActionEvent> onAction = getOnAction();
        // Replacing the button's action makes it run the handler and then close the dialog; the
        // dialog is hidden on the Swing thread since this runs on the JavaFX thread.
        button.setOnAction(e -> {
            
            // invoke action first
            if ( onAction != null ) {
                onAction.handle(e);
            }
                
            // hide dialog
            SwingUtilities.invokeLater(() -> dialog.setVisible(false));
        });
        
        // Add event handlers
        EventHandler<ActionEvent> onFilter = getOnFilter();
        if ( onFilter != null ) {
            // Filters run before the action handler, so a filter that consumes the event prevents
            // both the action and the dialog closing.
            button.addEventFilter(ActionEvent.ACTION, onFilter);
        }
    }

}
