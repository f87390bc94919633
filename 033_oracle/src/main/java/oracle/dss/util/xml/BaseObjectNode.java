package oracle.dss.util.xml;

import java.util.Enumeration;
import java.util.Vector;

import oracle.dss.util.persistence.ObjectScope;
import oracle.javatools.annotations.Concealed;
import oracle.xml.parser.v2.XMLCDATA;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Root class
 */
@Concealed
public abstract class BaseObjectNode extends BaseNode
{
    /**
     * m_closed records whether m_post has already been turned from "/>" into an end tag.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Has the end of any tag elements been closed ?
     */
    protected boolean m_closed = false;
    /**
     * Construct a wrapper for an XML DOM node
     * This is used when we are reading a streamed XML document
     * @param scope the scope doing the reading
     * @param node the DOM node we created the node from
     */
    BaseObjectNode( ObjectScope scope, Node node )
    {
        super(scope, node);
        // The node must be an Element; any other node type throws ClassCastException.
        m_name = ((Element)node).getTagName();
    }
    
    /**
     * Construct a XML DOM wrapper for writing
     * This is used when we are writing a streamed XML document
     * @param name the element name
     */
    public BaseObjectNode( String name )
    {
        super(name);
    }
    
    /**
     * Initialise the buffer for any property elements
     */
    @Override
    void initBuffer()
    {
        if( m_buffer == null )
        {
            // The start tag is left without ">" so attributes can still be appended after children
            // are added. finishAll supplies ">" or "/>".
            m_buffer = new StringBuffer(s_bufSize);
            m_buffer.append("<");
            m_buffer.append(m_name);
            // we have an empty node by default
            if( m_post == null )
                initPost();
        }
    }
    
    /**
     * Initialise any post property elements
     */
    void initPost()
    {
        if( m_post == null )
        {
            // This placeholder makes the node self-closing until addChild rewrites it, which
            // happens once.
            m_post = new StringBuffer("/>");
        }
    }

    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, String value )
    {
        this.addProperty(name, value, true);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */
    public void addProperty( String name, String value, boolean attr )
    {
        initBuffer();

        // we have an attribute
        if( attr )
        {
            // A null attribute value is written as name="".
            if( value == null )
                value = "";
            m_buffer.append(" ");
            m_buffer.append(name);
            m_buffer.append("=\"");
            // Only the value is escaped; the name is appended as given.
            m_buffer.append(this.createEscapes(value));
            m_buffer.append("\"");
        }
        // we have a element
        else
        {
            // create child for element 
            String insertStr = new StringBuffer(20).append("<").append(name).
                        append(">").append(this.createEscapes(this.createCDATA(value))).
                        append("</").append(name).append(">").toString();
            // In element form the value must not be null, because createEscapes calls indexOf on
            // it. The child is kept as a markup string that finishChildren writes as is.
            addChild(insertStr);
        }
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */ 
    public void addProperty( String name, boolean value, boolean attr )
    {
        addProperty(name, Boolean.toString(value), attr);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, boolean value )
    {
        this.addProperty(name, value, true);
    }

    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */
    public void addProperty( String name, int value, boolean attr )
    {
        this.addProperty(name, Integer.toString(value), attr);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, int value )
    {
        this.addProperty(name, value, true);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */
    public void addProperty( String name, double value, boolean attr )
    {
        this.addProperty(name, Double.toString(value), attr);
    }

    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, double value )
    {
        this.addProperty(name, value, true);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */    
    public void addProperty( String name, long value, boolean attr )
    {
        this.addProperty(name, Long.toString(value), attr);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, long value )
    {
        this.addProperty(name, value, true);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     * @param attr whether the property is an attribute or element
     */
    public void addProperty( String name, char value, boolean attr )
    {
        this.addProperty(name, Character.toString(value), attr);
    }
    
    /**
     * Adds a child property node to the argument list
     * @param name the property name
     * @param value the property value
     */
    public void addProperty( String name, char value )
    {
        this.addProperty(name, value, true);
    }
    
    /**
     * Adds propNode as a child
     * @param propNode the PropertyNode to add
     */
    public void addProperty(PropertyNode propNode)
    {
        addChild(propNode);
    }
    
    /**
     * Adds the argument as a child, closing the open tag on the first call.
     */
    protected void addChild( Object child )
    {
        //
        // Since we are adding an element, we dont have the problem of /> but rather
        // should look at <NAME>elements</NAME> style endings.
        //
        initVector();
        
        // The rewrite runs only once. Without the flag, every child would append the name to the
        // end tag again.
        if( !m_closed )
        {
            // turn the "/>" ending into a "</NAME>" end tag
            initPost();
            m_post.append(m_name).append(">");
            // For name "Row", "/>" plus "Row>" gives "/>Row>". Overwriting the first two
            // characters then gives "</Row>".
            m_post.setCharAt(0,'<');
            m_post.setCharAt(1,'/');
            // add element to list
            m_nodes.addElement(child);
            m_closed = true;
        }
        // the end tag is already in place
        else
            m_nodes.addElement(child);
    }
    
    /**
     * Returns a property object if found by name from this object's args
     * @param name the name of the property to retrieve
     * @return PropertyNode the property node
     */
    public PropertyNode getProperty( String name )
    {
        // Returns null when the property is missing, whereas getPropertyValueAsString throws.
        Node _node = this.getPropertyValue(name);
        if( _node == null )
            return null;
        
        return new PropertyNode(m_scope, _node);
    }
    
    /**
     * Return the Attr or child Element for this property name 
     * @param name the property name
     * @param elem ignored
     * @return the DOM Node that was found
     */
    protected Node getPropertyValue( String name, boolean elem )
    {
        // elem has no effect on the lookup.
        return this.getPropertyValue(name);
    }
    
    /**
     * Return the Attr or child Element for this property name 
     * @param name the property name
     * @return the DOM Node that was found
     */
    protected Node getPropertyValue( String name )
    {
        Attr attr = null;
        // An attribute takes precedence over a child element with the same name.
        attr = getAttributeByName(name);

        // try elements if we havent found an attribute
        if( attr == null )
        {
            // Needs m_node to be an XMLElement, so this only works on nodes read from a parsed
            // document. Only the first matching child is used.
            Element elem = (Element)((XMLElement)m_node).getChildrenByTagName(name).item(0);
            if( elem == null )
                return null;
            else
                return elem;
        }
        else
            return attr;
    }
    
    /**
     * Return the names of all attributes of this node
     * @return Enumeration of names 
     */
    public Enumeration getPropertyNames()
    {
        // Only attributes are listed; properties stored as child elements are not included.
        NamedNodeMap list = ((Element)m_node).getAttributes();
        Vector _v = new Vector(list.getLength());
        for( int i = 0; i < list.getLength(); i++ )
        {
            Node _node = list.item(i);
            _v.addElement(_node.getNodeName());
        }

        return _v.elements();
    }

    /**
     * Return the first child node that is an Element
     */
    protected Element getFirstElement()
    {
        NodeList list = ((Element)m_node).getChildNodes();
        // Text, comment and other non-element children are skipped.
        for( int i = 0; i < list.getLength(); i++ )
        {
            Node _node = list.item(i);
            if( (_node instanceof Element) == true )
            {
                return (Element)_node;
            }
        }
        
        return null;
    }
    
    /**
     * Returns value of the named property of this node as a string
     * @param name the name of the property to retrieve
     * @return String the value of the property
     */
    public String getPropertyValueAsString( String name ) throws NoSuchPropertyException
    {
        Node prop = this.getPropertyValue(name);
        // we only need to take the attribute and text values into account.
        if( prop != null )
        {
            if( prop instanceof Attr)
            {
                String value = ((Attr)prop).getValue();
                return value;
            }
            // This assumes that there is no subnameset, as the format would
            // look invalid anyway
            else if( prop instanceof Element)
            {
                Element elem = (Element)prop;
                Node value = elem.getFirstChild();
                // The property is not found, and NoSuchPropertyException is thrown, when the
                // element has attributes, when it is empty, or when its first child is neither
                // text nor CDATA. Only the first child's text is returned.
                if( elem.getAttributes().getLength() == 0 )
                {
                    if( value instanceof Text )
                        return ((XMLText)value).getNodeValue();
                    // we have cdata, reevaluate the value as a CDATA section
                    else if( value instanceof CDATASection )
                        return ((XMLCDATA)value).getNodeValue();
                }
            }
        }
        // failure
        throw new NoSuchPropertyException(name);
    }
    
    /**
     * Returns value of the named property of this node as an int
     * @param name the name of the property to retrieve
     * @return int the int value of the property
     */
    public int getPropertyValueAsInteger( String name ) throws NoSuchPropertyException
    {
        String value = this.getPropertyValueAsString(name);
        // Text that is not a number throws NumberFormatException.
        return Integer.valueOf(value).intValue();
    }
    
    /**
     * Returns value of the named property of this node as a boolean
     * @param name the name of the property to retrieve
     * @return boolean the boolean value of the property
     */
    public boolean getPropertyValueAsBoolean( String name ) throws NoSuchPropertyException
    {
        String value = this.getPropertyValueAsString(name);
        // Anything other than "true", ignoring case, gives false without an exception.
        return Boolean.valueOf(value).booleanValue();
    }
    
    /**
     * Returns value of the named property of this node as an double
     * @param name the name of the property to retrieve
     * @return double the double value of the property
     */
    public double getPropertyValueAsDouble( String name ) throws NoSuchPropertyException
    {
        String value = this.getPropertyValueAsString(name);
        return Double.valueOf(value).doubleValue();
    }
    
    /**
     * Returns value of the named property of this node as an long
     * @param name the name of the property to retrieve
     * @return long the long value of the property
     */
    public long getPropertyValueAsLong( String name ) throws NoSuchPropertyException
    {
        String value = this.getPropertyValueAsString(name);
        return Long.valueOf(value).longValue();
    }
    
    /**
     * Returns value of the named property of this node as a char
     * @param name the name of the property to retrieve
     * @return char the char value of the property
     */
    public char getPropertyValueAsChar( String name ) throws NoSuchPropertyException
    {
        String value = this.getPropertyValueAsString(name);
        // An empty value throws StringIndexOutOfBoundsException.
        return value.charAt(0);
    }
    
    /**
     * Returns the attribute with the given name or null if none with that name exists.
     */
    private Attr getAttributeByName(String propName)
    {
        Attr attr = null;
        attr = ((Element)m_node).getAttributeNode(propName);

        return attr;
    }
    
    /**
     * Get the number of attributes assigned to this node
     * @return the number of attributes or 0 if none are there
     */
    public int getAttributeCount()
    {
        NamedNodeMap _map = ((XMLElement)m_node).getAttributes();
        // A null attribute map counts as zero.
        if( _map != null )
            return _map.getLength();
        else
            return 0;
    }
}
