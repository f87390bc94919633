/*
 * Editor for a string view property, using two text fields seeded with the property's current and
 * default values. Each field's text property is exposed as its value, so typing updates the value
 * immediately and no conversion or validation step is involved.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.TextField;

class StringElementPropertyEditor extends ViewPropertyEditor<String> {

	private final TextField control;
	private final TextField defaultControl;
	private final Property<String> valueProperty;
	private final Property<String> defaultValueProperty;
	
	StringElementPropertyEditor(Element<?> dxObject, ViewProperty<String> property,
			ViewProperty<String> defaultProperty) {
		
		super(dxObject, property, defaultProperty);
		
		defaultControl = new TextField(defaultProperty.get());
		control = new TextField(property.get());
		valueProperty = control.textProperty();
		defaultValueProperty = defaultControl.textProperty();
	}
	
	@Override
	Node getControl() {
		return control;
	}

	@Override
	Node getDefaultControl() {
		return defaultControl;
	}

	@Override
	Property<String> getValueProperty() {
		return valueProperty;
	}

	@Override
	Property<String> getDefaultValueProperty() {
		return defaultValueProperty;
	}
}
