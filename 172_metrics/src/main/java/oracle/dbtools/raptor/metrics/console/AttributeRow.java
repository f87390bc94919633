/*
 * Pairs a row key with one observable string value per table column; Element builds these rows and
 * ConsolePane shows them as table rows.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.List;

import javafx.beans.value.ObservableStringValue;

class AttributeRow
{
	private final String key;
	private final List<ObservableStringValue> values;
	
	AttributeRow(String key, List<ObservableStringValue> values)
	{
		this.key = key;
		this.values = values;
	}
	
	String getKey()
	{
		return key;
	}
	
	List<ObservableStringValue> getValues()
	{
		return values;
	}
	
}
