package oracle.dss.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import oracle.dss.util.persistence.ObjectScope;
import oracle.dss.util.persistence.XMLContext;
import oracle.dss.util.persistence.XMLizable;
import oracle.dss.util.xml.ContainerNode;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 * The QDRMember class holds the cube coordinates of the 
 * axis member used for slicing.
 */

public class QDRMember implements VectorClone, XMLizable, Serializable {
    
    private static final long serialVersionUID = 1L;
	/** 
     * FIXED - Member is fixed
     */
    public static final int FIXED = 0;

    /** 
     * VARIES - Member varies at runtime
     */
    public static final int VARIES = 1;

    /** 
     * CURRENT - Returns the current cube coordinate value
     */
    public static final int CURRENT = 2;

    /** 
     * LIST - Defines a set of cube coordinate values
     */
    public static final int LIST = 3;

    /** 
     * TOTAL - Returns the total aggregated value
     */
    public static final int TOTAL = 4;
    
    /**
     * AGG - Returns the shared context aggregation (drill) value
     */
    public static final int AGG = 5;


    /**
     * This holds the member type; m_data holds the cube coordinates value
     */
    protected int m_intType = QDRMember.FIXED;
    protected Object m_data;

    protected static final String XML_VARIES = "VARIES";
    protected static final String XML_CURRENT = "CURRENT";
    protected static final String XML_TOTAL = "TOTAL";
    protected static final String XML_AGG = "AGG";
   
    
    /** 
     * Initialize a QDRMember object.
     */
    public QDRMember() {
    }

    /**
     * Creates a QDRMember object with the desired type.
     * The default type is FIXED.
     *
     * @param type The member type.
     * @see #setType
     */
    public QDRMember(int type) 
    {
        setType(type);
    }

    /**
     * Creates a FIXED QDRMember object.
     *
     * @param dimMember The fixed dimension member.
     * @see #setData
     */

    public QDRMember(String dimMember) {
        setData(dimMember); 
        setType(QDRMember.FIXED);
    }

    /**
     * Creates a QDRMember object with the desired type.
     * The default type is FIXED.
     *
     * @param type The member type.
     * @param data The data for the member.
     * @see #setType
     * @see #setData
     */   
    public QDRMember(int type, Object data) 
    {
        setType(type);
        setData(data);
    }

    /**
     * Computes the hashcode of the QDRMember.
     *
     * @return The hashcode.
     */

    public int hashCode()
    {
        // Only FIXED, TOTAL, AGG and LIST have their own case; VARIES, CURRENT and any
        // out-of-range type fall through to return the type number itself, so two VARIES members
        // always hash alike.
        switch(getType()) {
            case QDRMember.TOTAL:
                // TOTAL members are equal whatever their data, so the data is left out of the hash.
                return getType();
            case QDRMember.FIXED:
            case QDRMember.AGG:
                return (m_data == null) ? 0 : m_data.hashCode();
            case QDRMember.LIST:
                // LIST hashes by summing element hashes, which ignores order; this keeps hashCode
                // consistent with equals, whose LIST branch matches vectors of equal size
                // regardless of order. Null elements add nothing, and non-Vector LIST data hashes
                // to 0.
                int code = 0;
                if (m_data instanceof Vector) {
                    Object obj = null;
                    for (Enumeration elems = ((Vector)m_data).elements(); elems.hasMoreElements(); ) {
                        obj = elems.nextElement();
                        if (obj != null) {
                            code += obj.hashCode();
                        }
                    }
                    
                    return code;
                }
                else
                    return code;
        }
        
        return getType();
    }

     /**
      * Returns a deep-copy clone of the QDRMember object.
      *
      * @return A deep-copy clone of the QDRMember object.
      * @exception CloneNotSupportedException If cloning is not supported.
      */
     
    public Object clone() throws CloneNotSupportedException 
    {
        QDRMember newQDRMember = null;
        try {
            // The copy is built by reflection so subclasses clone as their own class; that needs a
            // public no-argument constructor, and if it fails the method returns null instead of
            // throwing.
            newQDRMember = (QDRMember) this.getClass().newInstance();
        } catch (Exception e) {
            return null;
        }

        if (m_data != null) {
            if (m_data instanceof Vector) {
                // Vector.clone copies only the list, so the elements are shared with the original;
                // other non-String data is shared as the same object.
                newQDRMember.setData(((Vector)m_data).clone());
            }
            else if (m_data instanceof String) {
                newQDRMember.setData(new String((String)m_data));
            }
            else {
                newQDRMember.setData(m_data);
            }
        }
       
        // The type is set after the data, so the copy always ends with this member's type whatever
        // the no-argument constructor set.
        newQDRMember.setType(m_intType);
        return newQDRMember;
    }

    /**
     * Compares the QDRMember with another QDRMember for equality.
     *
     * @param qdrMember The QDRMember to compare to.
     * @return True if the qdrMember contains the same members as this, false otherwise.
     */
    public boolean equals(QDRMember qdrMember) 
    {
        if (qdrMember == null || getType() != qdrMember.getType()) {
            return false;
        }
        
        // TOTAL members match on type alone, so a TOTAL with data equals one without; hashCode
        // likewise ignores TOTAL data.
        if (getType() == QDRMember.TOTAL) // All ID-less TOTAL members are equal
            return true;
        
        Object data = getData(); 
        Object cmpData = qdrMember.getData();
        
        if (data == null && cmpData == null)            
            return true;
        
        if (data == null || cmpData == null) {            
            return false; // Can't be equal if one is null and not the other
        }
        
        if (data.equals(cmpData)) {
            return true;
        }
        
        // If member type is LIST and one of the datas is a vector,
        // then both datas must be vector. Do contains for both vectors
        if (getType() == QDRMember.LIST && data instanceof Vector && cmpData instanceof Vector) {
            Vector vData = (Vector)data;
            Vector vCmpData = (Vector)cmpData;
            
            // Equal sizes plus every element of one being matched in the other makes order
            // irrelevant: [a,b] equals [b,a]. Duplicates must occur equally often, so
            // [a,a,b] and [a,b,b] are not equal.
            return (vData.size() == vCmpData.size() && sameElements(vData, vCmpData));                
        }
        
        return false; 
    }

    private boolean sameElements(Vector vector1, Vector vector2) {
        Vector rest = new Vector(vector2);
        for (Enumeration e = vector1.elements(); e.hasMoreElements(); ) {
            if (!rest.remove(e.nextElement())) {
                return false;
            }
        }
        return rest.isEmpty();
    }

    /**
     * True when every element of vector2 is found in vector1 by equals; duplicates are not
     * counted. A larger vector2 fails at once.
     */
    protected boolean contains(Vector vector1, Vector vector2) {
        if (vector1.size() < vector2.size()) {
          return false;
        }
    
        for (Enumeration e = vector2.elements(); e.hasMoreElements(); ) {
          if (!vector1.contains(e.nextElement())) {
             return false;
          }
        }
    
        return true;
    }      
   
   /**
     * Is this member contained within the given qdr member?
     * @param qdrMember qdrMember to check against
     * @return True if this contains given member, otherwise false
     */
    public boolean contains(QDRMember qdrMember) {
    	if (qdrMember == null)
    		return false;
    	
        // A VARIES member contains any non-null member, including another VARIES or CURRENT.
        if (getType() == QDRMember.VARIES) // varies contains everything
        	return true;    	
        
        // If the members are equal, then definitely contained.
        if (equals(qdrMember)) 
        	return true;
        
        int cmpType = qdrMember.getType();
        
        // Beyond equality, only a LIST can contain something: another LIST whose elements are all
        // in this list, or a single FIXED, TOTAL or AGG member whose data is one of the elements.
        if (getType() == QDRMember.LIST && m_data instanceof Vector) {
        	Vector vData = (Vector)m_data;
        	       	
            Object cmpData = qdrMember.getData();
            
            if (cmpData != null) {
            	// For both of the member types being LIST
            	if (cmpType == QDRMember.LIST && cmpData instanceof Vector)
            		return contains(vData, (Vector)cmpData);

            	if (cmpType == QDRMember.FIXED || cmpType == QDRMember.TOTAL || cmpType == QDRMember.AGG)
            		return vData.contains(cmpData);             	                
            }
        }
        
        return false;
    }
    
    /**
     * Compares the QDRMember with another Object for equality.
     *
     * @param obj The Object to compare to.
     * @return True if the specified object is a QDRMember and
     * contains the same members as this, false otherwise.
     */
    public boolean equals(Object obj) {
        if (obj instanceof QDRMember)
            return equals((QDRMember)obj);

        return false;
    }
    
    /**
     * Return QDRMember as a string.
     * @return string value of Member.
     */
    public String toString()
    {
        // Starting from an empty string means a FIXED, LIST or AGG member without data, or an
        // unknown type, prints as empty.
        String output = "";
    
        switch(m_intType)
        {
        case FIXED:
        case LIST:
        case AGG:
            if (m_data != null) {
                output += m_data.toString();
            }            
            break;
        case VARIES:
            output += XML_VARIES;
            break;
        case CURRENT:
            output += XML_CURRENT;
            break;
        case TOTAL:
            output += XML_TOTAL;
            break;
        }

        return output;
    }
    
    /**
     * Sets the member type.
     * Examples:  Members can be fixed, vary, current, total, or be defined by a list.
     *
     * @param type The member type.  It must be one of FIXED, VARIES, CURRENT, TOTAL, AGG or LIST.

     * @see #getType
     */ 
    public void setType(int type) {
        m_intType = type; 
    }

     /** 
     * Returns the member type.
     *
     * @see #setType
     */
    public int getType() {
        return m_intType;
    }

     /** 
     * Sets the member data.
     *
     * @param newData The member data.  It must contain actual data if the column type is QDRMember.FIXED or QDRMember.LIST.
     *
     * @see #getData
     */
    public void setData(Object newData) 
    {
        m_data = newData;
    }

     /** 
     * Returns member data.
     *
     * @see #setData
     */
    public Object getData() {
        return m_data;
    }
    

    /**
     * Returns a vector of all dependent id strings.
     * The member data in this class is of type object and can be retrieved by calling 
     * {@link #getData}, which returns an object. You must then cast the object to 
     * either a string or vector of strings, depending on the type of QDRMember.
     * If the member type is QDRMember.VARIES or QDRMember.CURRENT, 
     * or there is no data, this method returns null.
     * @param measDim sting value of measure dimension
     * @param nc name conveter
     * @return vector of dependent ids
     */

    public Vector getAllDependentIDs(String measDim, NameConverter nc)
    { 
        // Null data gives null even for FIXED or TOTAL; an empty LIST vector, non-Vector LIST
        // data, VARIES and CURRENT also give null, because an empty result is returned as null.
        if (m_data == null) {
            return null;
        }
            
        Vector depIDs = new Vector();
        
        switch(m_intType)
        {
            case FIXED:
            case TOTAL:
            case AGG:
                depIDs.addElement(m_data);
                break;
                
            case LIST:                
                // The elements are copied into a new vector, so changing the result leaves this
                // member's list untouched.
                if (m_data instanceof Vector) {
                    for (Enumeration elems = ((Vector)m_data).elements(); elems.hasMoreElements(); )
                        depIDs.addElement(elems.nextElement());                    
                }
                
                break;
        }    
                
        return (depIDs.size() == 0) ? null : depIDs;                
    }

   
     /**
     * Returns an XML DOM element representing this object.
     * @param context XMLContext
     * @return the DOM Node for this object
     */
    public Object getXML(XMLContext context) {

        // The resolver is read from the scope but not used when building the node.
        IDResolver resolver = null;
        // Read and assume these attributes for now.
        boolean allProperties = true; 
        if (context != null) {
            ObjectScope scope = context.getScope();
            if (scope != null) {
                resolver = (IDResolver)scope.getObject("PersistableIDResolver");
                Boolean allprops = (Boolean)scope.getObject("allProperties");
                if (allprops != null) {
                    allProperties = allprops.booleanValue();
                }
            }
        }
           
        // This name is used only for the LIST container tag; other types use XML_NAME_NEW.
        String name = (m_intType == LIST) ? XML_LIST_NAME : XML_NAME;

        if (m_intType != LIST) {
            ObjectNode node = new ObjectNode(XML_NAME_NEW);
            // When the scope sets allProperties to false, the type is still written for every
            // type but FIXED, because a reader without a type assumes FIXED.
            if (allProperties || getType() != FIXED) {
                node.addProperty(TYPE_PROPERTY, convertTypeIntToString(getType()));
            }
            if (m_data != null) {
                if (m_data instanceof String) {
                    node.addProperty(MEMBER_PROPERTY, (String)m_data);
                }
                else {
                    // Non-String data is stored with a separate data-type property so setXML can
                    // rebuild the original type.
                    Utility.PropertyType.storeData(node, m_data, MEMBER_PROPERTY, MEMBER_DATATYPE_PROPERTY);
                }
            }
            return node;
        }
        else {
            ContainerNode root = new ContainerNode("dvt-cube:" + name);
            if (m_data != null && m_data instanceof Vector) {
                for (Enumeration members = ((Vector)m_data).elements(); members.hasMoreElements(); ) {
                    // LIST elements are cast to String, so a LIST holding any other element type
                    // fails here with a ClassCastException.
                    String member = (String)members.nextElement();
                    ObjectNode child = new ObjectNode("ListMem");
                    child.addProperty("name", LIST_MEMBER_PROPERTY.toLowerCase());
                    child.addProperty("value", member);
                    root.addContainedObject(child);
                }
            }
            return root;
        }
        
        
    }  
    
    /**
     * Loads an XML DOM element and sets the attributes for this
     * object. This method is used when deserializing the object.
     * @param context XMLContext
     * @param node object containing the top-level XMLized properties of this object
     */
    public void setXML(XMLContext context, Object node) {
           
        // An ObjectNode carries a single non-LIST member; anything else is taken to be the LIST
        // container written by getXML and is cast without a check.
        if (node instanceof ObjectNode) {
            ObjectNode o = (ObjectNode)node;
            
            // Handle the type
            PropertyNode aNode = o.getProperty(TYPE_PROPERTY);
            // Each property is looked up by its plain name first and then with the "dvt-cube:"
            // prefix, so both unprefixed and prefixed documents load.
            if (aNode == null) {
                aNode = o.getProperty("dvt-cube:" + TYPE_PROPERTY);
            }
            if (aNode != null) {            
                String strType = aNode.getValueAsString();
                // An unrecognised type string yields -1, which is stored as the type without
                // complaint.
                setType(convertTypeStringToInt(strType));
            }
            else {
                setType(FIXED); // Default to FIXED
            }
        
            // Handle the content if present.
            aNode = o.getProperty(MEMBER_PROPERTY);
            if (aNode == null) {
                aNode = o.getProperty("dvt-cube:" + MEMBER_PROPERTY);
            }
            // With no member property the existing data is kept, not cleared, so loading into a
            // reused object can leave stale data.
            if (aNode != null) {
                String xmlConvertedFromDataType = null;
                PropertyNode dataTypeNode = o.getProperty(MEMBER_DATATYPE_PROPERTY);
                if (dataTypeNode == null) {
                    dataTypeNode = o.getProperty("dvt-cube:" + MEMBER_DATATYPE_PROPERTY);
                }
                if (dataTypeNode != null) {
                    xmlConvertedFromDataType = dataTypeNode.getValueAsString();
                }
                setData(Utility.PropertyType.getData(aNode.getValueAsString(), xmlConvertedFromDataType));
            }        
        }
        else {                    
            ContainerNode containerNode = (ContainerNode)node;
            setType(LIST); // Always is LIST type     
            // The list is replaced, not appended to, so loading discards earlier data.
            m_data = new Vector();
            // Fall back to the prefixed name only when the plain name has no entries
            Enumeration members = containerNode.getPropertyNodes(LIST_MEMBER_PROPERTY);
            if (!members.hasMoreElements()) {
                members = containerNode.getPropertyNodes("dvt-cube:" + LIST_MEMBER_PROPERTY);
            }
            while (members.hasMoreElements()) {
                PropertyNode memberNode = (PropertyNode)members.nextElement();
                ((Vector)m_data).addElement(memberNode.getValueAsString());
            }
        }         
        
    } // setXML() ends

    /**
     * Returns the XML tag name for this object.
     * @return String tag name 
     */
    public String getTagName() {
        return (m_intType == LIST) ? XML_LIST_NAME : XML_NAME;
    }
    
    /**
     * Any unknown type, including -1, is written as "FIXED".
     */
    protected String convertTypeIntToString(int type) {
        String strType = "FIXED";
        switch (type) {
        case QDRMember.LIST:
           strType = "LIST";
           break;
        case QDRMember.CURRENT:
           strType = "CURRENT";
           break;
        case QDRMember.VARIES:
           strType = "VARIES";
           break;
        case QDRMember.TOTAL:
           strType = "TOTAL";
           break;
        case QDRMember.AGG:
            strType = "AGG";
            break;
         case QDRMember.FIXED:
        default:
           strType = "FIXED";
        };
        return strType;
    }
     
    /**
     * A null type string throws NullPointerException; matching is case-sensitive and unknown
     * strings give -1.
     */
    protected int convertTypeStringToInt(String strType) {
       if (strType.equals("FIXED"))
          return QDRMember.FIXED;

       if (strType.equals("VARIES"))
          return QDRMember.VARIES;

       if (strType.equals("CURRENT"))
          return QDRMember.CURRENT;

       if (strType.equals("LIST"))
          return QDRMember.LIST;

       if (strType.equals("TOTAL"))
          return QDRMember.TOTAL;

       if (strType.equals("AGG"))
           return QDRMember.AGG;
       return -1;
    }
    
    private static final String TYPE_PROPERTY = "memType";
    private static final String DATA_PROPERTY = "Data";
    private static final String MEMBER_PROPERTY = "mem";
    private static final String MEMBER_DATATYPE_PROPERTY = "memDataType";
    private static final String LIST_MEMBER_PROPERTY = "ListMem";
           
    private static final String XML_FIXED = "FIXED";
    private static final String XML_LIST = "LIST";

    /**
     * XML element name.
     */
    @Concealed
    public static final String XML_NAME = "QDRMem";
    @Concealed
    public static final String XML_NAME_NEW = "dvt-cube:" + XML_NAME;
    
    /**
     * XML element name for LIST types.
     */
    @Concealed
    public static final String XML_LIST_NAME = "ListQDRMem";

    /**
     * Encodes a FIXED member as its index in the member context and a LIST as indexes joined by
     * the member separator; other types give an empty string.
     */
    public String getStateString(MemberContext memberContext)
    {
        StringBuffer buffer = new StringBuffer();

        switch(getType())
        {
        case FIXED:
            if (getData() != null)
                addMember(memberContext, buffer, getData().toString());
            break;
        case LIST:
            if (getData() instanceof Vector)
            {
                Vector memList = (Vector) getData();
                boolean first = true;
                for (int i = 0; i < memList.size(); i++)
                {
                    if (first == false)
                        buffer.append(MemberContext.MEMBER_SEPARATOR_S);
                    first = false;

                    // List elements are cast to String, so a non-String element throws
                    // ClassCastException.
                    addMember(memberContext, buffer, (String)memList.elementAt(i));
                }
            }
            break;
        case VARIES:
        case CURRENT:
        case TOTAL:
        default:
        }

        return buffer.toString();
    }


    private void addMember(MemberContext context, StringBuffer buffer, String member)
    {
        if (member != null)
        {
            // The index comes from the context, which may register a new member and so change the
            // context as a side effect.
            int memIndex = context.getMemberIndex(member);
            buffer.append(memIndex);
        }
    }
    
    private static final boolean DEBUG = false;
}
