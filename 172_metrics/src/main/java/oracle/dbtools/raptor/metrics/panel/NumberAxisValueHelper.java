package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Axis value helper for plain numbers, optionally appending a unit suffix such as thousands
 * scaling to each formatted tick label.
 */
class NumberAxisValueHelper extends AxisValueHelper
{
	private final DoubleProperty tickIntervalProperty = new SimpleDoubleProperty(this, "tickInterval", 1);
	
	private final StringProperty suffixesProperty = new SimpleStringProperty(this, "suffixes");
	
	private String[] cachedSuffixes;
	
	{
		suffixesProperty.addListener(o -> cachedSuffixes = null);
	}
	
	double getTickInterval()
	{
		return tickIntervalProperty.get();
	}
	
	void setTickInterval(double tickInterval)
	{
		this.tickIntervalProperty.set(tickInterval);
	}
	
	DoubleProperty tickIntervalProperty()
	{
		return tickIntervalProperty;
	}
	
	String getSuffixes()
	{
		return suffixesProperty.get();
	}
	
	void setSuffixes(String suffixes)
	{
		this.suffixesProperty.set(suffixes);
	}
	
	StringProperty suffixesProperty()
	{
		return suffixesProperty;
	}
	
	@Override
	String formatDouble(double value)
	{
		String suffix = null;
		
		// Suffixes are split once and cached; any change to the suffixes property resets the cache,
		// so the current list is split again on next use.
		if (getSuffixes() != null && cachedSuffixes == null)
			this.cachedSuffixes = getSuffixes().split("\\s*,\\s*");
		
		// Scale down by thousands until a suffix fits; the last suffix takes any larger value
		if (cachedSuffixes != null)
		{
			int len = cachedSuffixes.length;
			// Example with suffixes ",K,M": 2500000 goes 2500 then 2.5, giving "2.5M"; 999 stays
			// "999" with the empty first suffix.
			for (int i = 0; i < len - 1; i++)
				if (value < 1000)
				{
					suffix = cachedSuffixes[i];
					break;
				}
				else
					value /= 1000.0;
			
			if (suffix == null)
				suffix = cachedSuffixes[len - 1];
		}
		
		String s = super.formatDouble(value);
		if (suffix != null)
			s += suffix;
		
		return s;
	}
	
	@Override
	double convertValueToDouble(Object currentValue)
	{
		// Values must be Number instances; anything else throws ClassCastException.
		return ((Number)currentValue).doubleValue();
	}
	
	@Override
	Object convertDoubleToValue(double d)
	{
		return d;
	}
}
