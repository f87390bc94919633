/*
 * Builds two check boxes, one for a boolean view property and one for its default, each ticked
 * according to that property's value at construction. Their selected states are exposed as the
 * value and default value properties, so callers read what the user ticked rather than the view
 * property itself.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;

class BooleanElementPropertyEditor extends ViewPropertyEditor<Boolean>
{
	private final CheckBox control;
	private final CheckBox defaultControl;
	private final Property<Boolean> valueProperty;
	private final Property<Boolean> defaultValueProperty;
	
	BooleanElementPropertyEditor(Element<?> element, ViewProperty<Boolean> property, ViewProperty<Boolean> defaultProperty)
	{
		super(element, property, defaultProperty);
		// Nothing in this class binds the check boxes back to the view properties; they are only
		// seeded once here.
		defaultControl = createBooleanEditor(defaultProperty);
		control = createBooleanEditor(property);
		valueProperty = (Property<Boolean>)control.selectedProperty();
		defaultValueProperty = (Property<Boolean>)defaultControl.selectedProperty();
	}
	
	Node getControl()
	{
		return control;
	}
	
	Node getDefaultControl()
	{
		return defaultControl;
	}
	
	Property<Boolean> getValueProperty()
	{
		return valueProperty;
	}
	
	Property<Boolean> getDefaultValueProperty()
	{
		return defaultValueProperty;
	}
	
	private CheckBox createBooleanEditor(ViewProperty<Boolean> property)
	{
		CheckBox control = new CheckBox();
		control.setSelected(property.get());
		return control;
	}

}
