package oracle.dss.util.xml;

import java.io.Serializable;
import java.util.Vector;

import oracle.dss.util.persistence.ObjectScope;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

import org.w3c.dom.Node;

/**
 * Root class for DOM wrapper classes
 */
@Concealed
public abstract class BaseNode implements Serializable
{
    /**
     * Wraps a DOM node for reading, or builds markup for writing. When writing, m_buffer holds the
     * start tag, m_post holds the end part and m_nodes holds the children.
     */
    private static final long serialVersionUID = 1L;

    /**
     * No newlines or indents
     */
    public final static int NONE = 0;
    /**
     * Indent with newlines
     */
    public final static int NEWLINE = 1;
    /**
     * Newlines and tabs 
     *
     */
    public final static int FULL = 2;
    /**
     * The newline character used when formatting
     */
    @CodeSharingSafe("StaticField")
    public final static String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$
    /**
     * The tab string used to indent
     */
    public final static String INDENT	= "    ";  //$NON-NLS-1$
    /**
     * Character mapping for the character '<' 
     */
    public final static String LT_STR = "&#60;"; //$NON-NLS-1$
    /**
     * Character mapping for the character '>' 
     */
    public final static String GT_STR = "&#62;"; //$NON-NLS-1$
    /**
     * Character mapping for the character '&' 
     */
    public final static String AMP_STR = "&#38;"; //$NON-NLS-1$
    /**
     * Character mapping for the character ''' 
     */
    public final static String APOS_STR = "&#39;"; //$NON-NLS-1$
    /**
     * Character mapping for the character '"' 
     */
    public final static String QUOT_STR = "&#34;"; //$NON-NLS-1$
    /**
     * Character representing a space
     */
    public final static String SPACE_STR = " "; //$NON-NLS-1$
    /**
     * The character '<' 
     */
    public final static int LT = 60;
    /**
     * The character '>' 
     */
    public final static int GT = 62;
    /**
     * The character '&' 
     */
    public final static int AMP = 38;
    /**
     * The character ''' 
     */
    public final static int APOS = 39;
    /**
     * The character '"' 
     */
    public final static int QUOT = 34;
    /**
     * The character space 
     */
    public final static int SPACE_CHAR = 32;
    
    
    /**
     * Indicates a null value
     */
    public final static String NULL_VAL = "NULL";//$NON-NLS-1$
    /**
     * The name of this node
     */
    protected String	m_name;
    /**
     * The actual DOM node that is being wrapped
     */
    protected Node	m_node;
    /**
     * The scope object for reading and writing to persistent storage
     */
    protected ObjectScope m_scope;
    /**
     * All the nodes below this node
     */
    protected Vector	m_nodes;
    /**
     * All the tags and attributes on this node
     */
    protected StringBuffer	m_buffer;
    /**
     * All the text elements of a node and any end elements
     */
    protected StringBuffer	m_post;
    
    /**
     * The initial capacity of the buffer
     */
    protected static final int s_bufSize = 150;
    
    /**
     * Construct a wrapper for an XML DOM node
     * This is used when we are reading a streamed XML document
     * @param scope the scope doing the reading
     * @param node the DOM node being wrapped
     */
    BaseNode( ObjectScope scope, Node node)
    {
        // The name stays null here, so subclasses read it from the node.
        m_scope = scope;
        m_node = node;
    }

    /**
     * Construct a XML DOM wrapper for writing
     * This is used when we are writing a streamed XML document
     * @param name the element's name
     */
    public BaseNode( String name )
    {
        // m_node and m_scope stay null, so methods that read the DOM cannot be used on a node
        // built this way.
        m_name = name;
    }
    
    /** 
     * Returns name of this node
     * @return name of node
     */ 
    public String getName()
    {
        return m_name;
    }

    /** 
     * Returns the wrapped DOM node
     * @return the DOM node, null if not set
     */ 
    public Object getImplObject()
    {
        return m_node;
    }
    /**
     * Initialise the buffer for any tag or attribute elements
     */
    void initBuffer()
    {
        // This base version leaves the buffer empty. BaseObjectNode overrides it to seed the
        // buffer with an open tag.
        if( m_buffer == null )
        {
            // set to some default bigger size than default 16
            m_buffer = new StringBuffer(s_bufSize);
        }
    }
 
    /**
     * Initialise the vector for any node elements
     */
     void initVector()
    {
        // The capacity grows by a fixed 50 elements at a time instead of doubling.
        if( m_nodes == null )
            // start with a default capacity of 10 to avoid
            // contingency and amortize by 50 to avoid multiple
            // reallocations.
            m_nodes = new Vector(10,50);
    }
    
    /**
     * Return the wrapped DOM Node
     * @return Node the DOM node
     */
    Node getDOMElement()
    {
        return m_node;
    }
    
    /**
     * Return the scope in use
     * @return the scope record, null if not set
     */
    ObjectScope  getScope()
    {
        return m_scope;
    }

    /**
     * Writes this node and all its children into the buffer.
     * @param buffer the string buffer to write into
     * @param indent the indent string
     * @param mode the output styles
     */
    void finishAll( StringBuffer buffer, String indent, int mode )
    {
        // indentation is to be kept to a minimum if we are using
        // newlines only
        String _indent = null;
        String _newline = null;
        // Any mode other than NEWLINE or FULL behaves as NONE. NEWLINE breaks lines but adds no
        // indent per level, so children keep the caller's indent.
        if( mode == NEWLINE )
        {
            _indent = ""; //$NON-NLS-1$
            _newline = NEW_LINE;
        }
        else if( mode == FULL )
        {
            _indent = INDENT;
            _newline = NEW_LINE;
        }
        else
        {
            _indent = ""; //$NON-NLS-1$
            _newline = "";
        }
        
        // need <tag args>0 content elements</tag>
        if( m_buffer != null && m_post != null )
        {   // write the tag or tag + args
            buffer.append(indent);
            // m_buffer holds the start tag without its closing bracket, so exactly one of "/>" or
            // ">" follows it. A two-character m_post is still the "/>" placeholder and the element
            // closes itself. A longer m_post is an end tag, which finishChildren writes after the
            // children.
            buffer.append(m_buffer);
            
            // write out an ending tag
            if( m_post.length() == 2 )
                buffer.append(m_post);
            else
                buffer.append(">");
            buffer.append(_newline);
            // write out any children now
            finishChildren(buffer, indent, mode, _indent, _newline);
        }
        // need <tag args>content elements</tag>
        else if( m_buffer != null && m_post == null )
        {   // write the tag or tag + args with no ending <tag>
            // With no m_post, the buffer is taken as complete markup and written as is.
            // PropertyNode stores its whole element this way.
            buffer.append(indent);
            buffer.append(m_buffer);
            buffer.append(_newline);
        }
        // need <tag>0 content elements</tag>
        else if( m_post != null )
        {
            // write out tag <TAGNAME> here
            buffer.append(indent);
            // With no buffer there are no attributes, so the open tag is built from m_name.
            buffer.append("<");
            buffer.append(m_name);
            buffer.append(">");
            buffer.append(_newline);
            
            // write out any children now
            finishChildren(buffer, indent, mode, _indent, _newline);
        }
        // need <tag>content elements</tag>
        else
        {
            // write out tag with /> here
            buffer.append(indent);
            // With neither buffer nor post, the node is written as an empty element, for example
            // "<A/>".
            buffer.append("<");
            buffer.append(m_name);
            buffer.append("/>");
            buffer.append(_newline);
        }
    }
    
    /**
     * Write the end elements and all existing children to the buffer
     * @param buffer the string buffer to write into
     * @param indent the indent string
     * @param mode the output styles
     * @param _indent the next level indicator
     * @param _newline newline seperator
     */
    private void finishChildren( StringBuffer buffer, String indent, int mode, String _indent, String _newline )
    {
        // The end tag is written only when m_nodes exists. getRequiredCapacity counts it under the
        // same condition, so the two must change together.
        if( m_nodes != null )
        {
            for( int i = 0; i < m_nodes.size(); i++ )
            {
                Object _obj = m_nodes.elementAt(i);
                // Null children are skipped.
                if( _obj != null )
                {
                    if( _obj instanceof BaseNode )
                    {
                        ((BaseNode)_obj).finishAll(buffer, indent + _indent, mode);
                    }
                    else
                    {
                        // Children that are not nodes, such as the strings built by addProperty,
                        // are written one level deeper through toString. They must already be
                        // escaped markup.
                        buffer.append(indent);
                        buffer.append(_indent);
                        buffer.append(_obj.toString());
                        buffer.append(_newline);
                    }
                }
            }
            
            buffer.append(indent);
            buffer.append(m_post);
            buffer.append(_newline);
        }
    }
    
    /**
     * Replaces all XML special chars (" ' < > &) with numeric
     * character references
     */
    @Concealed
    public static String createEscapes( String inStr )
    {
        // inStr must not be null, since indexOf is called on it. A string holding none of the five
        // characters is returned as the same instance, with no copy made.
        boolean _hasEscape = false;
        // check for any escape characters, remember 34 == '"' and 39 == "'"
        _hasEscape = inStr.indexOf(BaseNode.QUOT) > -1 || inStr.indexOf(BaseNode.APOS) > -1 ||
                        inStr.indexOf(BaseNode.LT) > -1 ||
                        inStr.indexOf(BaseNode.GT) > -1 || inStr.indexOf(BaseNode.AMP) > -1;
        
        // return string if no escapes semantics
        if( _hasEscape == false )
            return inStr;
        
        int ch = 0;
        int strLen = inStr.length();
        // Each reference is five characters replacing one, so this leaves room for 20 replacements
        // at 4 extra each. For example, strLen 8 gives 32 and strLen 100 gives 80. Past that the
        // StringBuffer grows on its own.
        int incLen = Math.min(strLen, 20) * 4;
        // the lengths depend on the mapping we are using
        StringBuffer buffer = new StringBuffer(strLen+incLen);
        for( int i = 0; i < strLen; i++ )
        {
            ch = (int) inStr.charAt(i);
            switch( ch )
            {
                case BaseNode.LT:
                    buffer.append(LT_STR);
                    break;
                case BaseNode.GT:
                    buffer.append(GT_STR);
                    break;
                case BaseNode.AMP:
                    buffer.append(AMP_STR);
                    break;
                case BaseNode.QUOT:
                    buffer.append(QUOT_STR);
                    break;
                case BaseNode.APOS:
                    buffer.append(APOS_STR);
                    break;
                default: 
                    buffer.append((char)ch);
                    break;
            }
        }
        
        return buffer.toString();
    }
    
    /**
     * Returns the string unchanged; no CDATA wrapping is applied.
     */
    String createCDATA( String inStr )
    {
        // Because the input comes back unchanged, element values are escaped by createEscapes
        // rather than wrapped in CDATA sections.
        return inStr;
    }
    
    /**
     * Returns this node as a formatted string
     */
    @Override
    public String toString()
    {
        // Only the buffer is returned: the start tag, or the whole element for a PropertyNode.
        // Children and end tags are not included. Without a buffer this falls back to
        // Object.toString.
        if( m_buffer != null )
        {
            return m_buffer.toString();
        }
        else
            return super.toString();
    }

    /**
     * Return the minimum capacity required to do a fast stream into the writer
     * @param indentSize the size we have at the start
     * @param mode the format output mode
     * @return the min size that we can accept writes to
     */ 
    int getRequiredCapacity( int indentSize, int mode )
    {
        // indentation only kept to a minimum if using newlines
        int _adj = 0;
        // This must mirror finishAll branch by branch. indentSize is the length of the indent
        // string finishAll would receive. The per-level indent is zero except in FULL mode.
        int _indentSize = 0;
        int _newlineSize = 0;
        if( mode == NEWLINE )
        {
            _newlineSize = NEW_LINE.length();
        }
        else if( mode == FULL )
        {
            _indentSize = INDENT.length();
            _newlineSize = NEW_LINE.length();
        }
        
        // need <tag args>0 content elements</tag>
        if( m_buffer != null && m_post != null )
        {
            _adj = _adj + indentSize + m_buffer.length();
            // 2 counts "/>", 1 counts ">".
            if( m_post.length() == 2 )
                _adj += 2;
            else
                _adj++;
            _adj += _newlineSize;
            
            // get any children bytes now
            if( m_nodes != null )
            {
                for( int i = 0; i < m_nodes.size(); i++ )
                {
                    Object _obj = m_nodes.elementAt(i);
                    if( _obj != null )
                    {
                        // Children are counted at indentSize plus one level, the same indent
                        // finishChildren passes them.
                        if( _obj instanceof BaseNode )
                            _adj += ((BaseNode)_obj).getRequiredCapacity((indentSize+_indentSize), mode);
                        else
                            _adj = _adj + indentSize + _indentSize + _obj.toString().length() + _newlineSize; 
                    }
                }
                
                _adj = _adj + indentSize + m_post.length() + _newlineSize; 
            }
        }
        // need <tag args>content elements</tag>
        else if( m_buffer != null && m_post == null )
        {   // write the tag or tag + args with no ending <tag>
            _adj = _adj + indentSize + m_buffer.length() + _newlineSize;
        }
        // need <tag>0 content elements</tag>
        else if( m_post != null )
        {
            // The 2 counts "<" and ">". For example, name "Row" with indentSize 0 in NONE mode
            // gives 5 for "<Row>".
            _adj = _adj + m_name.length() + 2 + indentSize + _newlineSize;
            
            // get any children bytes now
            if( m_nodes != null )
            {
                for( int i = 0; i < m_nodes.size(); i++ )
                {
                    Object _obj = m_nodes.elementAt(i);
                    if( _obj != null )
                    {
                        if( _obj instanceof BaseNode )
                            _adj += ((BaseNode)_obj).getRequiredCapacity((indentSize+_indentSize),mode);
                        else
                            _adj = _adj + indentSize + _indentSize + _obj.toString().length() + _newlineSize;
                    }
                }
                
                _adj = _adj + indentSize + m_post.length() + _newlineSize;
            }
        }
        // need <tag>content elements</tag>
        else
        {
            // tag with /> here
            _adj = _adj + m_name.length() + 3 + indentSize + _newlineSize;
        }
        
        // Worked example: a leaf named "A" with indentSize 4 in NONE mode gives 1 + 3 + 4 = 8, the
        // length of "    <A/>".
        return _adj;
    }
    
}
