/*
 * Edits one view property and its default side by side: subclasses supply the value and default
 * controls, and this base adds optional special-value check boxes, a reset button that restores
 * the hard default, and a use-default button that makes the value follow the default.
 * configurePropertyControls must run once the abstract accessors return their properties; it
 * snapshots the starting state and installs listeners. After that, the disabled state of the two
 * buttons records whether the default is overridden and whether the value follows the default.
 * addChanges compares the final state with the snapshot and emits only the needed operations,
 * while modifiedProperty tracks any difference live.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.engine.MetaProperty;

/**
 * Abstract base for editors of a view property together with its default.
 */
abstract class ViewPropertyEditor<T> {
    /**
     * Receives the operation calls that addChanges emits.
     */
    private final Element<?> consoleElement;

    /**
     * Null when the property's meta has no special value, so each use is guarded by a null check.
     */
    private final CheckBox special;
    private final CheckBox defaultSpecial;
    private final Button useDefaultButton;
    private final Button resetButton;
    private final ViewProperty<T> property;
    private final ViewProperty<T> defaultProperty;
    private final MetaProperty<T> metaProperty;
    private final BooleanProperty modifiedProperty = new SimpleBooleanProperty(false);

    /**
     * Snapshot taken in configurePropertyControls; addChanges and updateStatus compare against it.
     */
    private boolean originalOverridden;
    private boolean originalDefaultOverridden;
    private T originalValue;
    private T originalDefaultValue;

    /**
     * Raised while the value is copied from the default, so the value listeners do not treat the
     * copy as a user edit and enable the use-default button.
     */
    private boolean synchingFromDefault;

    ViewPropertyEditor(Element<?> consoleElement, ViewProperty<T> property, ViewProperty<T> defaultProperty) {
        this.consoleElement = consoleElement;
        this.defaultProperty = defaultProperty;
        this.property = property;
        // Both editors read special encoding, labels and hard default from the default property's
        // meta.
        this.metaProperty = defaultProperty.getMeta();
        this.resetButton = createButton(MetricsResources.getString("METRICS_CONSOLE_PROPERTY_EDITOR_RESET"));
        this.useDefaultButton =
            createButton(MetricsResources.getString("METRICS_CONSOLE_PROPERTY_EDITOR_USED_DEFAULT"));
        this.defaultSpecial = createSpecialCheck(defaultProperty);
        this.special = createSpecialCheck(property);
    }

    void configurePropertyControls() {
        // The snapshot is read before the check boxes are set, so it takes the raw property
        // values; a stored special encoding is therefore captured as the encoding, matching what
        // getCurrent* returns once the box is selected.
        originalDefaultOverridden = defaultProperty.isOverridden();
        originalOverridden = property.isOverridden();
        originalDefaultValue = getCurrentDefaultValue();
        originalValue = getCurrentValue();

        // base states
        resetButton.setDisable(!originalDefaultOverridden);
        useDefaultButton.setDisable(!originalOverridden);

        // special value initial state, before the listeners that react to default edits
        if (defaultSpecial != null) {
            defaultSpecial.setSelected(
                Objects.equals(getDefaultValueProperty().getValue(), metaProperty.getSpecialValueEncoding()));
            getDefaultControl().setDisable(defaultSpecial.isSelected());
            if (defaultSpecial.isSelected()) {
                // With the special box ticked, the control shows the hard default instead of the
                // encoding, so unticking gives a usable starting value; no listener exists yet, so
                // this is not counted as an edit.
                getDefaultValueProperty().setValue(metaProperty.getHardDefault());
            }
        }

        // synch value with modification of default
        getDefaultValueProperty().addListener(observable -> {
            resetButton.setDisable(false);
            if (useDefaultButton.isDisable()) {
                // "using default"
                synchingFromDefault = true;
                try {
                    getValueProperty().setValue(getDefaultValueProperty().getValue());
                } finally {
                    synchingFromDefault = false;
                }
            }
            updateStatus();
        });

        // special value
        if (defaultSpecial != null) {
            defaultSpecial.selectedProperty().addListener((InvalidationListener)observable -> {
                getDefaultControl().setDisable(defaultSpecial.isSelected());
                resetButton.setDisable(false);
                if (useDefaultButton.isDisable()) {
                    // "using default"
                    synchingFromDefault = true;
                    try {
                        special.setSelected(defaultSpecial.isSelected());
                    } finally {
                        synchingFromDefault = false;
                    }
                }
                updateStatus();
            });
        }

        // track user modification of the value
        getValueProperty().addListener(observable -> {
            if (!synchingFromDefault) {
                useDefaultButton.setDisable(false);
            }
            updateStatus();
        });

        // special value
        if (special != null) {
            special.setSelected(Objects.equals(getValueProperty().getValue(),
                metaProperty.getSpecialValueEncoding()));
            getControl().setDisable(special.isSelected());
            if (special.isSelected()) {
                // on initial state make sure present value
                synchingFromDefault = true;
                getValueProperty().setValue(getDefaultValueProperty().getValue());
                synchingFromDefault = false;
            }
            special.selectedProperty().addListener((InvalidationListener)observable -> {
                getControl().setDisable(special.isSelected());
                if (!synchingFromDefault) {
                    useDefaultButton.setDisable(false);
                }
                updateStatus();
            });
        }

        // handle restoration of automatic defaulting for this field
        resetButton.setOnAction(event -> {
            // Setting the default fires its listener, which re-enables reset, so disabling it has
            // to come last.
            getDefaultValueProperty().setValue(metaProperty.getHardDefault());
            if (defaultSpecial != null) {
                defaultSpecial.setSelected(metaProperty.hasSpecialValueHardDefault());
            }
            resetButton.setDisable(true);
        });

        // handle use the Default of the default
        useDefaultButton.setOnAction(event -> {
            // These updates fire the value and special listeners, which enable the use-default
            // button, so it is disabled only afterwards.
            getValueProperty().setValue(getDefaultValueProperty().getValue());
            if (special != null) {
                special.setSelected(defaultSpecial.isSelected());
            }
            useDefaultButton.setDisable(true);
        });
    }

    abstract Node getControl();

    abstract Node getDefaultControl();

    abstract Property<T> getValueProperty();

    abstract Property<T> getDefaultValueProperty();

    CheckBox getSpecial() {
        return special;
    }

    CheckBox getDefaultSpecial() {
        return defaultSpecial;
    }

    Button getUseDefaultButton() {
        return useDefaultButton;
    }

    Button getResetButton() {
        return resetButton;
    }

    ViewProperty<T> getProperty() {
        return property;
    }

    ViewProperty<T> getDefaultProperty() {
        return defaultProperty;
    }
    
    ObservableBooleanValue modifiedProperty() {
        return modifiedProperty;
    }

    /**
     * For example, if the default was overridden and the user pressed reset, a use-default-type
     * call is emitted. If the default was edited and then set back to its original, nothing is
     * emitted for it.
     */
    void addChanges(Operations operations) {
        if (resetButton.isDisabled()) {
            // default is hard-defaulted
            if (originalDefaultOverridden) {
                consoleElement.addUseDefaultTypePropertyCall(operations, defaultProperty);
            }
        } else if (!Objects.equals(getCurrentDefaultValue(), originalDefaultValue)) {
            consoleElement.addSetTypePropertyCall(operations, defaultProperty, getCurrentDefaultValue());
        }
        if (useDefaultButton.isDisabled()) {
            // value uses the default
            if (originalOverridden) {
                consoleElement.addUseDefaultPropertyCall(operations, property);
            }
        } else if (!Objects.equals(getCurrentValue(), originalValue)) {
            consoleElement.addSetPropertyCall(operations, property, getCurrentValue());
        }
    }

    /**
     * Returns null when the meta defines no special value.
     */
    private CheckBox createSpecialCheck(ViewProperty<?> property) {
        CheckBox box = null;
        MetaProperty meta = property.getMeta();
        if (meta.hasSpecialValue()) {
            box = new CheckBox(meta.getSpecialValueLabel());
        }
        return box;
    }
    private Button createButton(String text) {
        Button button = new Button(text);
        // Lets the button grow to fill the width of its layout cell.
        button.setMaxWidth(Double.MAX_VALUE);
        return button;
    }
    /**
     * A ticked special box overrides whatever the control holds with the special encoding.
     */
    private T getCurrentDefaultValue() {
        return defaultSpecial != null && defaultSpecial.isSelected() ?
            metaProperty.getSpecialValueEncoding() :
            getDefaultValueProperty().getValue();
    }
    private T getCurrentValue() {
        return special != null && special.isSelected() ? metaProperty.getSpecialValueEncoding() :
            getValueProperty().getValue();
    }

    /**
     * Clears again when the user restores both the value and the default to their snapshot values.
     */
    private void updateStatus() {
        modifiedProperty.set(!Objects.equals(getCurrentValue(), originalValue) ||
            !Objects.equals(getCurrentDefaultValue(), originalDefaultValue));
    }
}
