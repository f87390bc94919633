/*
 * Holds the button-cell settings shared by the table and tree-table factories and builds their
 * buttons. createButton makes a full-width button with an optional icon. Its action first has the
 * subclass select the owning cell, then calls the configured handler. isEnabled uses a row's
 * boolean column to decide whether the button shows, and updateButtonTooltip copies the cell
 * tooltip onto the button.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.io.IOException;
import java.io.InputStream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Common functionality required by the ButtonCellFactory and the ButtonTreeCellFactory.
 */
abstract class ButtonCellHelper<C extends TableColumnBase<?,Object>, L extends IndexedCell<?>>
{
    private final StringProperty enabledColumnProperty = new SimpleStringProperty(this, "enabledColumn"); //$NON-NLS-1$
    private final StringProperty textProperty = new SimpleStringProperty(this, "text"); //$NON-NLS-1$
    private final StringProperty imagePathProperty = new SimpleStringProperty(this, "image"); //$NON-NLS-1$
    private final ObjectProperty<EventHandler<ActionEvent>> onActionProperty = 
        new SimpleObjectProperty<EventHandler<ActionEvent>>(this, "onAction"); //$NON-NLS-1$


    StringProperty enabledColumnProperty()
    {
        return enabledColumnProperty;
    }

    StringProperty textProperty()
    {
        return textProperty;
    }

    StringProperty imagePathProperty()
    {
        return imagePathProperty;
    }

    ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
    {
        return onActionProperty;
    }

    Button createButton(ClassLoader classLoader)
    {
        ImageView icon = null;
        String imagePath = imagePathProperty.get();
        // No icon is added when the path is null; otherwise the path is used as a class-loader
        // resource name.
        if (imagePath != null)
        {
            try (InputStream stream = classLoader.getResourceAsStream(imagePath))
            {
                icon = new ImageView(new Image(stream));
            }
            catch (IOException e)
            {
                // The image has already been read; a failure while closing the stream is ignored.
            }
        }

        final Button button = new Button(textProperty.get(), icon);
        // A maximum preferred width lets the button fill the width of the cell.
        button.setPrefWidth(Double.MAX_VALUE);
        button.setPadding(new Insets(1));

        // Force cell to be selected when button is pressed.
        button.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                @SuppressWarnings("unchecked")
                L cell = (L)button.getParent();
                selectCell(cell);

                // Call the user's handler
                EventHandler<ActionEvent> actionHandler = onActionProperty.get();
                if (actionHandler != null)
                    actionHandler.handle(event);
            }
        });

        return button;
    }

    void updateButtonTooltip(L cell, Button button)
    {
        // When the cell has no tooltip, the button's tooltip is left as it was.
        Tooltip tooltip = cell.getTooltip();
        if (tooltip != null)
        {
            Tooltip buttonTooltip = button.getTooltip();
            if (buttonTooltip == null)
            {
                // Created once per button and reused; only its text is updated afterwards.
                buttonTooltip = new Tooltip();
                button.setTooltip(buttonTooltip);
            }
            buttonTooltip.setText(tooltip.getText());
        }
    }

    /**
     * Selects the given cell in its table or tree table; each factory supplies the matching
     * selection call.
     */
    abstract void selectCell(L cell);

    @SuppressWarnings("unchecked")
    boolean isEnabled(DXRow row)
    {
        // Stays false for a null row, a missing column property or a null value, so only a stored
        // true shows the button.
        boolean enabled = false;
        if (row != null)
        {
            ObjectProperty<Boolean> value = row.get(enabledColumnProperty.get(), Boolean.class);
            if (value != null)
            {
                Boolean v = value.get();
                if (v != null)
                    enabled = v;
            }
        }
        return enabled;
    }
}
