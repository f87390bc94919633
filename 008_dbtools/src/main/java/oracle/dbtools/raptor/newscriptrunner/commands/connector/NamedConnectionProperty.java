package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

/**
 * Named connection specific properties.
 * So far just the name property.
 */
public enum NamedConnectionProperty implements StringProperty
{
	/**
	 * The one property that carries the stored connection's name.
	 */
	NAME;
	
	public String getShortName()
	{
		return "N";
	}

	/**
	 * False, so this property does not treat a null value as a match.
	 */
	public boolean matchesNull()
	{
		return false;
	}
}
