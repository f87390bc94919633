/*
 * Formats a number from the item as text scaled by powers of 1024: a value with one decimal, then
 * an optional prefix and unit. valueProperty builds a StringBinding on the item's value once and
 * caches it. The item must therefore be set before the first call, and the unit is captured at
 * that moment. connectedProperty and availableProperty pass straight through to the item.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.panel.NumberDataObject;
import oracle.dbtools.raptor.metrics.panel.StringDataObject;

/**
 *
 * <P>
 * PrefixFormString produces a StringProperty with appropriate prefixes (powers of 1024) based on the value of the item from
 *  a NumberDataObject
 */
@DefaultProperty("item")
@SuppressWarnings("exports")
public class PrefixFormString extends AbstractCalcDataObject<String> implements StringDataObject {
	/**
	 * Field initializers run before this body, so every property already exists when init() is
	 * called.
	 */
	public PrefixFormString() { init(); }
	
	/**
	 * Prefixes in ascending order, one for each further division by 1024; the last one is reused
	 * when a value outgrows them all.
	 */
	private static final String prefixes[] = {"k", "M", "G", "T", "P", "E", "Z", "Y"};
	
	// Cached binding, created once on first use.
	private StringExpression observable;

	final private StringProperty unitProperty = new SimpleStringProperty(this, "unit");
	public String getUnit() { return unitProperty.get(); }
	public void setUnit(String unit) { unitProperty.set(unit); }
	public StringProperty unitProperty() { return unitProperty; }

	/**
	 * When set, a value of exactly zero formats as the empty string rather than "0.0". The flag is
	 * read on each recompute, but the binding depends only on the item, so a change to the flag
	 * shows after the item next changes.
	 */
	final private BooleanProperty treatZeroAsNullProperty = new SimpleBooleanProperty(this, "treatZeroAsNull", false);
	public boolean isTreatZeroAsNull() { return treatZeroAsNullProperty.get(); }
	public void setTreatZeroAsNull(boolean state) { treatZeroAsNullProperty.set(state); }
	public BooleanProperty treatZeroAsNullProperty() { return treatZeroAsNullProperty; }

	final private ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
	public NumberDataObject getItem() { return itemProperty.get(); }
	public void setItem(NumberDataObject sdo) { itemProperty.set(sdo); }
	public ObjectProperty<NumberDataObject> itemProperty() { return itemProperty; }

	@Override
	public StringExpression valueProperty() {
		if (observable==null) {
			observable = createBinding(getItem().valueProperty(), getUnit());
		}
		return observable;
	}

	@Override
	public BooleanExpression connectedProperty() {
		// Assumes that the item is connected to something.
		return getItem().connectedProperty();
	}

	@Override
	public BooleanExpression availableProperty() {
		// Assumes that the item is available.
		return getItem().availableProperty();
	}

	private StringBinding createBinding(ObservableValue<Number> item, String unit) {
		return new StringBinding() {
			{
				bind(item);
			}
			
			@Override
			protected String computeValue() {
				String result = null;
				double value = item.getValue().doubleValue();

				// Check for zero value
				if (value==0 && isTreatZeroAsNull()) {
					return "";
				}
				
				// Example: 1536 with unit "B" fails this test, is divided once to 1.5 and gives
				// "1.5 kB"; 500 with no unit gives "500.0". Formatting uses the default locale, so
				// the decimal mark may differ.
				if (Math.abs(value) < 1024) {
					if (unit!=null) {
						result = String.format("%.1f %s", value, unit);
					}
					else {
						result = String.format("%.1f", value);
					}
				}
				else {
					for (String prefix : prefixes) {
						value /= 1024;
						if (Math.abs(value) < 1024) {
							if (unit!=null) {
								result = String.format("%.1f %s%s", value, prefix, unit);
							}
							else {
								result = String.format("%.1f %s", value, prefix);				
							}
							break;
						}
					}
					// Still null only when the value stayed at or above 1024 after all eight
					// divisions; it is then shown with the last prefix and not scaled further.
					if (result==null) {
						// if we have run out of prefixes return the last one with the value it has.
						if (unit!=null) {
							result = String.format("%.1f %s%s", value, prefixes[prefixes.length-1], unit);
						}
						else {
							result = String.format("%.1f %s", value, prefixes[prefixes.length-1]);							
						}
					}
				}
				return result;
			}
		};
	}
}
