package oracle.dss.util.xml;

import java.util.Vector;

import oracle.javatools.annotations.Concealed;

/**
 * A class to describe the character mapping used to store the XML documents
 * 
 * A vector is used to store the mappings and this allows for multiple mappings
 * of a character to a string
 */
@Concealed
public class CharacterMap
{
    // the vector of character mappings, stored as key/value pairs
	private Vector m_maps;

	/**
	 * Construct the mapping list
	 * We start with a default of 10 and grow it in size by 10
	 */
	public CharacterMap()
	{
		// Mappings are kept as a flat list of key, value, key, value, with keys at even indexes.
		// getMappings depends on each pair staying adjacent.
		m_maps = new Vector(10,10);
	}
	
	/**
	 * Adds a new mapping to the list
	 */
	public void addMapping( char from, char to )
	{
		// add char:char pair to list
		m_maps.addElement(from);
		// The chars are boxed to Character, which removeMapping(char) matches with equals.
		m_maps.addElement(to);
	}
	
	/**
	 * Adds a string to string mapping to the list
	 */
	public void addMapping( String from, String to )
	{
		m_maps.addElement(from);
		m_maps.addElement(to);
	}
	
	/**
	 * Removes a mapping from the mapping list
	 * @param mapping the character to remove, only the first in the entry is checked
	 */
	public void removeMapping( char mapping )
	{
		int _index = -1;
		
		// If a key was added twice, only the first pair found is removed.
		_index = m_maps.indexOf(Character.valueOf(mapping));
		while( _index > -1 && _index % 2 != 0 )
			_index = m_maps.indexOf(Character.valueOf(mapping), _index + 1);
		if( _index > -1 )
		{
			// removing the key shifts its value down to the same index
			m_maps.removeElementAt(_index);
			m_maps.removeElementAt(_index);
		}
	}
	
	/**
	 * Removes a mapping from the list 
	 */
	public void removeMapping( String mapping )
	{
		int _index = -1;
		
		_index = m_maps.indexOf(mapping);
		while( _index > -1 && _index % 2 != 0 )
			_index = m_maps.indexOf(mapping, _index + 1);
		if( _index > -1 )
		{
			// removing the key shifts its value down to the same index
			m_maps.removeElementAt(_index);
			m_maps.removeElementAt(_index);
		}
	}
	
	/**
	 * Return all the mappings that we have in this mapping list
	 * @return a Vector containing all valid mappings
	 */
	public Vector getMappings()
	{
		Object _elem = null;
		if( m_maps == null )
			return new Vector(0);
		Vector _v = new Vector(m_maps.size()/2);
		
		// Steps two at a time over the pairs. Keys that are neither Character nor String are
		// skipped.
		for( int i = 0; i < m_maps.size(); i = i + 2 )
		{
			_elem = m_maps.elementAt(i);
			if( _elem instanceof Character )
			{	
				Character _key = (Character)_elem;
				// The value is assumed to have the same type as its key, which the addMapping
				// overloads ensure.
				Character _val = (Character)m_maps.elementAt(i+1);
			
				_v.addElement(new CharHolder(_key, _val));
			}
			else if( _elem instanceof String )
			{
				String _key = (String)_elem;
				String _val = (String)m_maps.elementAt(i+1);
			
				_v.addElement(new StringHolder(_key, _val));
			}
		}
		
		return _v;
	}
	/**
	 * This class provides a wrapper for the character as a string mapping
	 */
	class StringHolder
	{
		private String _key;
		private String _val;
		
		StringHolder( String key, String value )
		{
			_key = key;
			_val = value;
		}
		
		String getKey()
		{
			return _key;
		}
		
		String getValue()
		{
			return _val;
		}
		
	}
	
	/**
	 * This class provides a wrapper for the character pair mapping
	 */
	class CharHolder
	{
		private Character _key;
		private Character _val;
		
		CharHolder( Character key, Character value )
		{
			_key = key;
			_val = value;
		}
		
		char getKey()
		{
			return _key.charValue();
		}
		
		char getValue()
		{
			return _val.charValue();
		}
		
	}

}
