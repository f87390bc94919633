package oracle.dss.util.xml;

import oracle.dss.util.persistence.ObjectScope;
import oracle.javatools.annotations.Concealed;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * PropertyNode is a wrapper around either an Attr or an Element
 */
@Concealed
public class PropertyNode extends BaseNode
{
    /**
     * On the read side m_value is always a String or null.
     */
    private static final long serialVersionUID = 1L;
    // store the value of the property
	protected Object m_value;
	
	/**
	 * Construct a wrapper for an XML DOM node
	 * This is used when we are reading a streamed XML document
	 * @param scope the scope doing the reading
	 * @param node the DOM node to construct the wrapper from
	 */
	PropertyNode( ObjectScope scope, Node node )
	{
		super(scope, node);

		// check for casting so we can return values correctly
		if( node instanceof Attr )
		{
			// For an attribute, the name and value come directly from the Attr.
			m_name = ((Attr)node).getName();
			// save value and type
			m_value = ((Attr)node).getValue();
		}
		// for elements, only a text value is taken
		else if( node instanceof Element )
		{
			m_name = ((Element)node).getTagName();
			// get text from element
			Element elem = (Element)node;
			// Only a Text first child sets a value. An empty element, or one whose first child is
			// an element, leaves m_value null.
			Node value = elem.getFirstChild();
			// set the value and type
			if( value instanceof Text )
				m_value = ((XMLText)value).getNodeValue();
		}
	}
	
	/**
	 * Construct a XML DOM wrapper for writing
	 * This is used when we are writing a streamed XML document
	 * @param name the element's name
	 * @param value the property value
	 */
	public PropertyNode( String name, String value )
	{
		super(name);
		
		// A null value is written as an empty element, "<name></name>".
		if( value == null )
			value = "";
		m_value = value;
		
		// the property is always written out as an element
		initBuffer();
		// BaseNode.initBuffer starts the buffer empty. The whole element goes into m_buffer and
		// m_post stays null, so finishAll writes it as is. The name is not escaped.
		m_buffer.append("<").append(name).append(">").append(createEscapes(value)).append("</").append(name).append(">");
	}
	
	/**
	 * Construct a property node for writing
	 * @param name the property name
	 * @param value the property value
	 */ 
	public PropertyNode( String name, boolean value )
	{
		this(name, Boolean.toString(value));
	}
	
	/**
	 * Construct a property node for writing
	 * @param name the property name
	 * @param value the property value
	 */
	public PropertyNode( String name, int value )
	{
		this(name, Integer.toString(value));
	}

	/**
	 * Construct a property node for writing
	 * @param name the property name
	 * @param value the property value
	 */
	public PropertyNode( String name, long value )
	{
		this(name, Long.toString(value));
	}

	/**
	 * Construct a property node for writing
	 * @param name the property name
	 * @param value the property value
	 */    
	public PropertyNode( String name, double value )
	{
		this(name, Double.toString(value));
	}
	
	/**
	 * Construct a property node for writing
	 * @param name the property name
	 * @param value the property value
	 */
	public PropertyNode( String name, char value )
	{
		this(name, Character.toString(value));
	}
	
	/**
	 * Returns value of this property as a string
	 * @return String value of property as a string
	 */
	public String getValueAsString()
	{
		if( m_value == null )
			m_value = "";
		// A null value is replaced with "" and stored.
		return (String)m_value;
	}

	/**
	 * Returns value of this property as a boolean
	 * @return boolean value of property as a boolean
	 */
	public boolean getValueAsBoolean()
	{
		// A null value gives false.
		return Boolean.valueOf((String)m_value).booleanValue();
	}

	/**
	 * Returns value of this property as an int
	 * @return int value of property as an int
	 */
	public int getValueAsInteger()
	{
		// A null, empty or non-numeric value throws NumberFormatException; the same holds for the
		// double and long getters below.
		return Integer.valueOf((String)m_value).intValue();
	}

	/**
	 * Returns value of this property as an double
	 * @return double value of property as an double
	 */
	public double getValueAsDouble()
	{
		return Double.valueOf((String)m_value).doubleValue();
	}

	/**
	 * Returns value of this property as an long
	 * @return long value of property as an long
	 */
	public long getValueAsLong()
	{
		return Long.valueOf((String)m_value).longValue();
	}
	
	/**
	 * Returns value of this property as an character
	 * @return char value of property as an character
	 */
	public char getValueAsCharacter()
	{
		// An empty value gives (char)0. A null value throws NullPointerException.
		if( ((String)m_value).length() == 0 )
			return (char)0;
		else
			return ((String)m_value).charAt(0);
	}
}
