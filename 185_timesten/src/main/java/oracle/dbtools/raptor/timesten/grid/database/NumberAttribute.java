/*
 * Holds an integer attribute of a database definition, with a lower bound and, depending on the
 * constructor, an upper bound, plus units. The value given at construction is also kept as the
 * default. It can be parsed from text and is written back as a plain decimal string for both
 * display and the definition file.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.text.MessageFormat;

import oracle.dbtools.raptor.timesten.Messages;

public class NumberAttribute extends DBDefAttribute<Integer> {

	private Integer _maxValue;
	private String _units;
	private Integer _minValue;
	/**
	 * True only when the constructor with both bounds was used; it selects both the check in
	 * isValid and the message in getErrorMessage.
	 */
	private boolean _rangeConstraint;
	
	public String getUnits() {
		return _units;
	}
	public void setUnits(String units) {
		_units = units;
	}

	public Integer getMaxValue() {
		return _maxValue;
	}
	public Integer getMinValue() {
		return _minValue;
	}

	public boolean isRangeConstraint() {
		return _rangeConstraint;
	}

	public NumberAttribute(String attributeName, String attributeDescription, DBDefAttributeType dbDefAttributeType, 
			Integer value, Integer maxValue, Integer minValue, boolean isOverridable, String units) 
	{
		super(attributeName, attributeDescription, dbDefAttributeType, isOverridable);
		_maxValue = maxValue;
		_minValue = minValue;
		_rangeConstraint= true;
		_units = units;
		this.value = value;
		
		defaultValue = value;
	}
	
	public NumberAttribute(String attributeName, String attributeDescription, DBDefAttributeType dbDefAttributeType, 
			Integer value, Integer minValue,boolean isOverridable, String units) 
	{
		super(attributeName, attributeDescription, dbDefAttributeType, isOverridable);
		_maxValue = null;
		_minValue = minValue;
		_rangeConstraint= false;
		_units = units;
		this.value = value;
		
		defaultValue = value;
	}
	
	/**
	 * Copies the bounds, range flag, units, default and current value from another attribute.
	 */
	public NumberAttribute(NumberAttribute attribute) 
	{
		super(attribute);
		_minValue  = attribute.getMinValue();
		_maxValue  = attribute.getMaxValue();
		_rangeConstraint= attribute.isRangeConstraint();
		_units = attribute.getUnits();
		defaultValue = attribute.getDefaultValue();
		value = attribute.getValue();
	}
	
	@Override
	public Integer getValue() 
	{
		return value;
	}	
	@Override
	public void setValue(Integer value)
	{
		this.value = value;
	}

	@Override
	public boolean isValid() 
	{
		if(_rangeConstraint)
		{
			if(value >= _minValue && value <= _maxValue)
				return true;
			else
				return false;
		}
		else
		{
			if(value >= _minValue)
				return true;
			else
				return false;
		}
	}

	@Override
	public void setValueFromString(String strValue) 
	{
		try
		{
			value = Integer.parseInt(strValue);
		}
		catch(NumberFormatException e )
		{
			//do nothing, the value is not updated
		}
	}
	@Override
	public String getValueAsString() 
	{
		return Integer.toString(value);
	}
	@Override
	public String getErrorMessage() 
	{
		if(_rangeConstraint)
		{
            return MessageFormat.format(Messages.getString("TimesTenGrid.attributeRangeError"), attributeName, _minValue, _maxValue);
        }
        else
        {
            return MessageFormat.format(Messages.getString("TimesTenGrid.attributeRangeLowerBoundaryError"), attributeName, _minValue);
        }
	}
	@Override
	public String getDBDefValue() 
	{
		return Integer.toString(value);
	}
}
