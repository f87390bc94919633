/*
 * Builds a pair of editable JavaFX spinners for a numeric view property, one for its own value and
 * one for its default. The property's MetaProperty drives all the number handling: it steps values
 * up and down, validates them, and converts them to and from text. Any step or typed entry that
 * fails validation leaves the spinner's current value in place. The value properties of the two
 * value factories are exposed so the base editor can read and observe what the user has chosen.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.beans.property.Property;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.util.StringConverter;

import oracle.dbtools.raptor.metrics.engine.MetaProperty;

class NumericElementPropertyEditor extends ViewPropertyEditor<Number> {
	
	private final Spinner<Number> control;
	private final Spinner<Number> defaultControl;
	private final Property<Number> valueProperty;
	private final Property<Number> defaultValueProperty;
	
	NumericElementPropertyEditor(Element<?> dxObject, ViewProperty<Number> property,
			ViewProperty<Number> defaultProperty) {
		
		super(dxObject, property, defaultProperty);
		
		defaultControl = createNumericEditor(defaultProperty);
		control = createNumericEditor(property);
		valueProperty = control.getValueFactory().valueProperty();
		defaultValueProperty = defaultControl.getValueFactory().valueProperty();
	}

	@Override
	Spinner<Number> getControl() {
		return control;
	}

	@Override
	Spinner<Number> getDefaultControl() {
		return defaultControl;
	}

	@Override
	Property<Number> getValueProperty() {
		return valueProperty;
	}

	@Override
	Property<Number> getDefaultValueProperty() {
		return defaultValueProperty;
	}
	
	/**
	 * Each spinner gets its own value factory and converter, both closed over the given property's
	 * MetaProperty, so the value and default editors format and bound numbers the same way.
	 */
	private Spinner<Number> createNumericEditor(ViewProperty<Number> property) {
		
		@SuppressWarnings("unchecked")
		MetaProperty<Number> metaNumber = property.getMeta();
		
		SpinnerValueFactory<Number> factory = new SpinnerValueFactory<Number>() {

			@Override
			public void decrement(int i) {
				
				Number value = getValue();
				
				for(int i1 = 0; i1 < i; i1++) {
					value = metaNumber.decrement(value);
				}
				
				try {
					metaNumber.validate(value);
					setValue(value);
				}
				catch(IllegalArgumentException e) { }
			}

			@Override
			public void increment(int i) {
				
				Number value = getValue();
				
				for(int i1 = 0; i1 < i; i1++) {
					value = metaNumber.increment(value);
				}
				
				try {
					metaNumber.validate(value);
					setValue(value);
				}
				catch(IllegalArgumentException e) { }
			}
		};
		
		// The starting value is seeded from the property before the spinner is built, so it is
		// what the spinner first shows.
		factory.setValue(property.get());
		
		Spinner<Number> spinner = new Spinner<>(factory);
		spinner.setEditable(true);
		
		// The converter is attached after the spinner exists, because fromString writes back into
		// spinner's editor.
		factory.setConverter(new StringConverter<Number>() {

			@Override
			public String toString(Number number) {
				return metaNumber.toString(number);
			}

			@Override
			public Number fromString(String s) {
				
				Number number;
				
				try {
					number = metaNumber.fromString(s);
					metaNumber.validate(number);
				}
				catch(IllegalArgumentException e) {
					
					number = factory.getValue();
					spinner.getEditor().setText(metaNumber.toString(number));
				}
				
				return number;
			}
		});
		
		return spinner;
	}
}
