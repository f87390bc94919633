package oracle.dbtools.raptor.metrics.dataobject;

import java.util.Objects;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.panel.DataObject;

/**
 * <P>
 * ValueWhen pairs a DataObject with the value for which it is selected
 * <p>
 * Values can be one of String, Long or Boolean
 */
@DefaultProperty("item")
public class ValueWhen<T> {
	/**
	 * One shared slot backs all three typed setters, so the last setter called wins.
	 */
	private Object value = null;
	final private ObjectProperty<DataObject<T>> itemProperty = new SimpleObjectProperty<>(this, "item");
	public DataObject<T> getItem() { return itemProperty.get(); }
	public void setItem(DataObject<T> ido) { itemProperty.set(ido); }
	public ObjectProperty<DataObject<T>> itemProperty() { return itemProperty; }

	/**
	 * Throws ClassCastException if the stored value came from a different typed setter.
	 */
	public Long getInt() { return (Long) value; }
	public void setInt(Long value) { this.value = value; }
	
	public String getString() { return (String) value; }
	public void setString(String value) { this.value = value; }
	
	public Boolean getBoolean() { return (Boolean) value; }
	public void setBoolean(Boolean value) { this.value = value; }

	/**
	 * Uses equals, so a Long 1 does not match an Integer 1, and null matches an unset value.
	 */
	boolean isSelected(Object value) {
		return Objects.equals(value, this.value);
	}
}
