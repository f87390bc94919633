package oracle.dss.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dss.util.persistence.ObjectScope;
import oracle.dss.util.persistence.XMLContext;
import oracle.dss.util.persistence.XMLizable;
import oracle.dss.util.xml.ContainerNode;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

public class QDR implements QDRInterface, DependentID, XMLizable, Serializable
{
  /**
     @hidden
  */
  public QDR()
  {
    m_dimensions = new Vector(3);
    m_members = new Vector(3);
  }

  /**
     @param qdr passed into the Constructor
     @hidden
  */
  public QDR(QDR qdr)
  {
    setMeasureDim(qdr.m_measureDim);
    m_dimensions = (Vector)qdr.m_dimensions.clone();

    try
    {
      m_members = cloneVector(qdr.m_members);
      if (qdr.getTarget() != null)
        setTarget((QDRMember)qdr.getTarget().clone());
    }
    catch (CloneNotSupportedException ce)
    {
    }
  }

  /**
     @param measureDim measureDim is passed into the Constructor
     @hidden
  */
  public QDR(String measureDim)
  {
    this();
    setMeasureDim(measureDim);
  }

  /**
     @param measureDim measureDim is passed into the Constructor
     @param dim dim is passed into the Constructor
     @param mem mem is passed into the Constructor
     @hidden
  */
  public QDR(String measureDim, String dim, String mem)
  {
    this(measureDim);
    addDimMemberPair(dim,mem);
  }

  /**
     @param measureDim measureDim is passed into the Constructor
     @param dim dim is passed into the Constructor
     @param mem mem is passed into the Constructor
     @hidden
  */
  public QDR(String measureDim, String dim, QDRMember mem)
  {
    this(measureDim);
    addDimMemberPair(dim,mem);
  }

  /**
     @param measureDim measureDim is passed into the Constructor
     @param dimMemberPairs dimMemberPairs is passed into the Constructor
     @hidden
  */
  public QDR(String measureDim, String dimMemberPairs)
  {
    this(measureDim);
    setDimMemberPairs(dimMemberPairs);
  }

  /**
    Returns the character ':' to be used as the separator character between a dimension and a member.
     @hidden
  */
  public char getElementSeparator() {return ELEMENT_SEPARATOR;}

  /**
    Returns the character ';' to be used as the separator character between DimMemPairs.
     @hidden
  */
  public char getPairSeparator() {return PAIR_SEPARATOR;}

  /**
     @hidden
  */
  public Vector getMembers()
  {
    return m_members;
  }

  /**
     @hidden
  */
  protected  Vector cloneVector(Vector v)  throws CloneNotSupportedException
  {
    Vector newV = new Vector(3);
    Enumeration vlist = v.elements();

    while (vlist.hasMoreElements())
    {
      QDRMember element = (QDRMember)vlist.nextElement();

      if (element != null)
        newV.addElement(element.clone());
      else
        newV.addElement(element);
    }

    return newV;
  }

  /**
     @hidden
  */
  public String getMeasureDim() { return m_measureDim; }

  /**
     @param measureDim the measure dimension
     @hidden
  */
  public void setMeasureDim(String measureDim)
  {
    if (measureDim != null)
      m_measureDim = measureDim;
  }
  /**
     @param dimension the dimension
     @param member the member
     @hidden
  */
  public void addDimMemberPair(String dimension, String member)
  {
    QDRMember qdrMember = null;
    if (member != null)
      qdrMember = new QDRMember(member);
    else
      qdrMember = m_memberVaries;

    addDimMemberPair(dimension, qdrMember);
  }

  /**
     @param dim the dimension
     @param member the member
     @hidden
  */
  public void addDimMemberPair(String dim, QDRMember member)
  {
    if (dim == null) return; // invalid insert

    if (member == null)
      member = m_memberVaries;

    if (isDimensionOnlyQDR())
    {
      m_dimensions.setElementAt(dim, 0);
      m_members.setElementAt(member, 0);
    }
    else
    {
      int index = m_dimensions.indexOf(dim);
      if (index >= 0)
        m_members.setElementAt(member,index);
      else
      {
        m_dimensions.addElement(dim);
        m_members.addElement(member);
      }
    }
  }

  /**
     @param dim the dimension
     @hidden
  */
  public QDRMember getDimMember(String dim)
  {
    if (dim == null) return null; // invalid get

    int index = m_dimensions.indexOf(dim);
    if (index >= 0)
      return((QDRMember) m_members.elementAt(index));
    else
      return null;
  }

  /**
     @hidden
  */
  public boolean isDimensionOnlyQDR()
  {
    return(size() == 1 && m_members.elementAt(0).equals(m_memberVaries));
  }

  /**
     @param dim the dimension
     @hidden
  */
  public void removeDimMemberPair(String dim)
  {
    int index = m_dimensions.indexOf(dim);
    if (index >= 0)
    {
      m_dimensions.removeElementAt(index);
      m_members.removeElementAt(index);
    }
  }

  /**
     @hidden
  */
  @Concealed
  public Vector getDims()
    {
        return m_dimensions;
   }

  /**
     @hidden
  */
  public Enumeration getDimensions()
  {
    return m_dimensions.elements();
  }

  /**
     @hidden
  */
  public int size()
  { return m_dimensions.size(); }

  /**
     @hidden
  */
  @Concealed
  protected String replaceSeparator(String base, String separator, String replacement)
  {
    StringBuffer buf = new StringBuffer(256);
    int sepLen = separator.length();
    int next = 0;
    int pos = 0;
    int len = base.length();

    while (pos <= len)
    {
        next = base.indexOf(separator, pos);

        if (next > -1)
        {
            if (pos > 0)
                buf.append(replacement);

            buf.append(base.substring(pos, next));
            pos = next + sepLen; // position next to search from
        }
        else
        {
            if (pos > 0)
                buf.append(replacement);

            buf.append(base.substring(pos, len));
            pos = len + 1;
        }
    }

    return buf.toString();
  }

  /**
     @param dimMemberPairs the dimension/member pairs
     @hidden
  */
  public void setDimMemberPairs(String dimMemberPairs)
  {
    if (dimMemberPairs != null)
    {
        // Strip out any single :: occurrences and replace them with
        // a 2-character unique to a QDR string and can represent :: just the same.
        // After performing all of the necessary parsing operations, just replace
        // this 2-character occurrence with regular "::".
        dimMemberPairs = replaceSeparator(dimMemberPairs, PROBLEM_SEPARATOR, REPLACEMENT_SEPARATOR);

        boolean oneString = true;
        if (dimMemberPairs.indexOf(PAIR_SEPARATOR) != -1 ||
            dimMemberPairs.indexOf(ELEMENT_SEPARATOR) != -1)
          oneString = false;

        if (!oneString)
        {
              StringTokenizer pairs = new StringTokenizer(dimMemberPairs,
                                            String.valueOf(PAIR_SEPARATOR));

              while(pairs.hasMoreTokens())
              {
                  StringTokenizer tokens =
                        new StringTokenizer(pairs.nextToken(),
                                            String.valueOf(ELEMENT_SEPARATOR));
                  if (tokens.countTokens() == 2)
                  {
                      String dim = replaceSeparator((String)tokens.nextToken(), REPLACEMENT_SEPARATOR, PROBLEM_SEPARATOR);
                      String member = replaceSeparator((String)tokens.nextToken(), REPLACEMENT_SEPARATOR, PROBLEM_SEPARATOR);
                      addDimMemberPair(dim, new QDRMember(member));
                  }
              }
        }
        else
        {
            QDRMember member = null;
            addDimMemberPair(replaceSeparator(dimMemberPairs, REPLACEMENT_SEPARATOR, PROBLEM_SEPARATOR), member);
        }
    }
  }

  protected boolean isFixedType(QDRMember member)
  {
    int type = member.getType();
    return(type == 0 ||
             type == 4 ||
             type == 5);
  }

    /**
     @hidden
    */
    public String getDimMemberPairs()
    {
        if (isDimensionOnlyQDR())
            return (String)m_dimensions.elementAt(0);

        boolean first = true;
        StringBuffer buffer = new StringBuffer();
        Enumeration keys = m_dimensions.elements();
        Enumeration values = m_members.elements();
        String dim = null;
        Object member = null;
        Object data= null;

        while (keys.hasMoreElements())
        {
            dim = (String)keys.nextElement();
            member = values.nextElement();

            if (member != null && isFixedType((QDRMember)member) && (data = ((QDRMember)member).getData()) != null)
            {
                if (!first)
                    buffer.append(PAIR_SEPARATOR);

                buffer.append(dim);
                buffer.append(ELEMENT_SEPARATOR);
                buffer.append(data.toString());
                first = false;
            }
        }

        return buffer.toString();
    }

  /**
     @param target the target
     @hidden
  */
  public void setTarget(QDRMember target)
  {
    m_target = target;
  }

  /**
     @hidden
  */
  public QDRMember getTarget()
  {
    return m_target;
  }

  /*************************************************************
   * Returns true if the first <code>QDRInterface</code> contains
   * the second <code>QDRInterface</code>, otherwise it returns
   * false.
   *
   * @param qdr1 A <code>QDRInterface</code> object that can be
   * any Java object that implements <code>
   * QDRInterface</code>.
   * @param qdr2 A <code>QDRInterface</code> object that can be
   * any Java object that implements <code>
   * QDRInterface</code>.
   **************************************************************/
  @Concealed
  protected static boolean contains(QDRInterface qdr1, QDRInterface qdr2)
  {
    if (qdr1 == null || qdr2 == null)
      return false;

    // Compare the dimension/ member pairs of the first qdr with the second
    Vector qdr1Dims = qdr1.getDims();
    int qdr1Size = qdr1Dims.size();
    int index = 0;

    QDRMember member1 = null;
    QDRMember member2 = null;

    Vector qdr1Members = qdr1.getMembers();
    for (int i = 0; i < qdr1Size; i++)
    {
      member1 = (QDRMember)qdr1Members.elementAt(i);
      member2 = qdr2.getDimMember((String)qdr1Dims.elementAt(i));
      if (!member1.contains(member2))
        return false;
    }

    if (qdr1 instanceof QDR && qdr2 instanceof QDR)
    {
      QDRMember target1 = ((QDR)qdr1).getTarget();
      QDRMember target2 = ((QDR)qdr2).getTarget();
      if (target1 != null || target2 != null)
      {
        if (target2 == null)
          return false;

        if (target1 != null)
        {
          if (!target1.contains(target2))
            return false;
        }
      }
    }

     // passed all tests for containment, so return true
     return true;
  }

  /*************************************************************
   * Returns true if the two QDR objects are the
   * same.
   *
   * @param q2 A <code>QDR</code> object that can be any Java object.*
   **************************************************************/
  public boolean equals(QDR q2)
  {
    if (q2 == null)
      return false;

    if (isDimensionOnlyQDR())
      return q2.isDimensionOnlyQDR() && m_dimensions.elementAt(0).equals(q2.m_dimensions.elementAt(0));
    else
      return contains(this, q2) && contains(q2, this);
  }

  /*************************************************************
   * Returns true if the two QDR objects are the
   * same or if compared against java.util.Map, the java.util.Map
   * is equivalent to this QDR.
   *
   * @param obj A <code>Object</code>.
   **************************************************************/
  public boolean equals(Object obj)
  {
    if (obj != null && (obj instanceof QDR))
      return equals((QDR)obj);
    else if (obj != null && (obj instanceof Map))
        return this.equals((Map<String,Object>)obj);
    else
      return false;
  }

  /*************************************************************
   * Returns true if the first <code>java.util.Map</code> contains
   * the second <code>java.util.Map</code>, otherwise it returns
   * false.
   *
   * @param qdr1 A <code>java.util.Map</code> object that can be
   * any Java object that implements <code>
   * java.util.Map</code>.
   * @param qdr2 A <code>java.util.Map</code> object that can be
   * any Java object that implements <code>
   * java.util.Map</code>.
   **************************************************************/
  @Concealed
  public static boolean contains(Map<String,Object> qdr1, Map<String,Object> qdr2)
  {
    if (qdr1 == null || qdr2 == null)
      return false;
    
    // Compare the dimension/ member pairs of the first qdr with the second
    Set<Map.Entry<String,Object>> qdr1Dims = qdr1.entrySet();
    int qdr1Size = qdr1Dims.size();
    
    Object member1 = null;
    Object member2 = null;
    
    Map.Entry<String,Object> entry = null;
    Iterator<Map.Entry<String,Object>> iter = qdr1Dims.iterator();
    String key = null;
    while(iter.hasNext())
    {
        entry = iter.next();
        key = entry.getKey();
        if(!Utility.compareObj(entry.getValue(), (qdr2.get(key))))
            return false;
    }
    // passed all tests for containment, so return true
    return true;
  }
  
  /*************************************************************
   * Returns true if this <code>QDR</code> is equal to the
   * <code>java.util.Map</code> object.
   *
   * @param map A <code>java.util.Map</code> object that can be
   * any Java object that implements <code>
   * java.util.Map</code>.
   **************************************************************/
  public boolean equals(Map<String,Object> map)
  {
    if (map != null)
      return contains(this, map) && contains(map, this);
    else
      return false;
  }

  /*************************************************************
   * Returns true if the first <code>QDR</code> contains
   * the second QDR but the two QDR objects are not the
   * same, otherwise it returns false.
   *
   * @param q2 A <code>QDR</code> object that can be any Java object.*
   **************************************************************/
  public boolean isProperSupersetOf(QDR q2)
  {
    return contains(this, q2) && !contains(q2, this);
  }

  /*************************************************************
   * Returns true if the first <code>QDR</code> is contained
   * by the second QDR but the two QDR objects are not the
   * same, otherwise it returns false.
   *
   * @param q2 A <code>QDR</code> object that can be any Java object.*
   **************************************************************/
  public boolean isProperSubsetOf(QDR q2)
  {
    return contains(q2, this) && !contains(this, q2);
  }

  /**
  * Returns true if this class is a subset of qdr2, otherwise false.
  * @param q2 the set to compare against.
  */
  public boolean isSubsetOf(QDRInterface q2)
  {
    return contains(q2, this);
  }

  /*************************************************************
   * Returns true if the first <code>QDR</code> contains
   * the second QDR, otherwise it returns false.
   *
   * @param q2 A <code>QDR</code> object that can be any Java object.*
   **************************************************************/
  public boolean isSupersetOf(QDRInterface q2)
  {
    return contains(this, q2);
  }

  /**
     @hidden
   */
  @Concealed
  public int hashCode()
  {
      int hashCode = 0;

      if (m_dimensions != null)
      {
          Object obj = null;
          Enumeration dims = m_dimensions.elements();
          while (dims.hasMoreElements())
          {
            obj = dims.nextElement();
            if (obj != null)
                hashCode += obj.hashCode();
          }
      }

      if (m_members != null)
      {
          Object obj = null;
          Enumeration members = m_members.elements();
          while (members.hasMoreElements())
          {
            obj = members.nextElement();
            if (obj != null)
                hashCode += obj.hashCode();
          }
      }

      if (m_target != null)
          hashCode += m_target.hashCode();

      return hashCode;
  }

  /**
     @hidden
  */
  public Object clone()
  {
    QDR copy = null;

    try
    {
        copy = (QDR)this.getClass().newInstance();
    } // end try
    catch (Exception e)
    {
        return null;
    }

    copy.setMeasureDim(m_measureDim);
    copy.m_dimensions = (Vector)m_dimensions.clone();

    try
    {
      copy.m_members = cloneVector(m_members);
      if (m_target != null)
        copy.m_target = (QDRMember)m_target.clone();
    }
    catch (CloneNotSupportedException ce)
    {
    }

    return copy;
  }

    /**
     @hidden
  */
  public String toString()
  {
    boolean first = true;
    StringBuffer buffer = new StringBuffer();

    String measureDim = getMeasureDim();
    if (measureDim != null && !measureDim.equals(""))
    {
        buffer.append(measureDim);
        buffer.append("(");
    }

    Enumeration keys = m_dimensions.elements();
    Enumeration values = m_members.elements();

    if (keys == null)
        return null;

    String key = null;
    Object member = null;
    while (keys.hasMoreElements())
    {
        key = (String)keys.nextElement();
        member = values.nextElement();

        if (!first)
            buffer.append(", ");

        first = false;
        buffer.append(key);

        if (member != null)
        {
            buffer.append(" ");
            if (isFixedType((QDRMember)member))
            {
                buffer.append("'");
                buffer.append(member.toString());
                buffer.append("'");
            }
            else
               buffer.append(member.toString());
       }
    }

    if (measureDim != null && !measureDim.equals(""))
        buffer.append(")");

    return buffer.toString();
  }

  /*************************************************************************
  *         interface Map interface methods
  ************************************************************************/
  /**
     @hidden
  */
  public boolean isEmpty()
  {
    return this.size() == 0;
  }

  /**
     @hidden
  */
  public boolean containsKey(Object key)
  {
    return (m_dimensions != null && m_dimensions.indexOf(key) > -1);
  }

  /**
     @hidden
  */
  public boolean containsValue(Object value)
  {
    return (m_members != null && m_members.indexOf(value) > -1);
  }

  /**
     @hidden
  */
  public Object get(Object key)
  {
    if (key instanceof String)
    {
      QDRMember member = getDimMember((String)key);
      if (member != null)
        return member.getData();
    }

    return null;
  }

  /**
     @hidden
  */
  public Object put(String key, Object value)
  {
    Object old = remove(key);
    addDimMemberPair(key, new QDRMember(0, value));
    return old;
  }

  /**
     @hidden
  */
  public Object remove(Object key)
  {
    Object old = get(key);
    if (old != null && key instanceof String)
      removeDimMemberPair((String)key);
    return old;
  }

  /**
     @param t the map to copy from
     @hidden
  */
  public void putAll(Map t)
  {
    throw new UnsupportedOperationException();
  }

    /**
     @hidden
  */
  public void clear()
  {
    m_dimensions.clear();
    m_members.clear(); // GC should take care of collecting elements of m_members
  }

  /**
     @hidden
  */
  public Set<String> keySet()
  {
    return new HashSet<String>(m_dimensions);
  }

  /**
     @hidden
  */
  public java.util.Collection<Object> values()
  {
    if (m_members != null)
    {
        Vector objs = new Vector(3);
        Enumeration memberEnum = m_members.elements();
        Object obj = null;
        while (memberEnum.hasMoreElements())
        {
            obj = memberEnum.nextElement();
      if (obj instanceof QDRMember)
                objs.addElement(((QDRMember)obj).getData());
      else
                objs.addElement(null);
        }

        return objs;
    }

    return null;
  }

  /**
     @hidden
   */
  public Set entrySet()
  {
      if (m_dimensions == null)
          return null;

      ArrayList<QDRMapEntry> entryList = new ArrayList<QDRMapEntry>();
      Enumeration dims = m_dimensions.elements();

      String dim = null;
      while (dims.hasMoreElements())
      {
          dim = (String)dims.nextElement();
          entryList.add(new QDRMapEntry(dim, this.get(dim)));
      }

      return new HashSet<QDRMapEntry>(entryList);
  }

  /**
     @hidden
   */
  public class QDRMapEntry implements Map.Entry
  {
      protected String m_key = null;
      protected Object m_value = null;

    /**
     @param key passed into the Constructor
     @param value passed into the Constructor
     @hidden
  */
    public QDRMapEntry(String key, Object value)
    {
        m_key = key;
        m_value = value;
    }

    /**
     @hidden
  */
    public String getKey()
    {return m_key;}

    /**
     @hidden
  */
    public Object getValue()
    {return m_value;}

    /**
     @param value the new value
     @hidden
  */
    public Object setValue(Object value)
    {
        Object old = m_value;
        m_value = value;
        return old;
    }

    /**
     @param o the object to compare with
     @hidden
  */
    public boolean equals(Object o)
    {
        Map.Entry e2 = (o instanceof Map.Entry) ? (Map.Entry) o : null;
        if (e2 == null)
            return false;
        return ((this.getKey() == null ?
                 e2.getKey() == null : this.getKey().equals(e2.getKey())) &&
                (this.getValue() == null ?
                e2.getValue() == null : this.getValue().equals(e2.getValue())));
    }

    /**
     @hidden
  */
    public int hashCode()
    {
      return ((this.getKey() == null ? 0 : this.getKey().hashCode()) ^
                (this.getValue() == null ? 0 : this.getValue().hashCode()));
    }

  }

  /** Clone a vector of objects into another vector

     @hidden
  */
  protected Vector cloneMembers(Vector v)  throws CloneNotSupportedException
  {
    Vector newV = new Vector(3);
    Enumeration vlist = v.elements();

    while (vlist.hasMoreElements())
    {
      Object element = vlist.nextElement();

      if (element != null)
        newV.addElement(element);
      else
        newV.addElement(element);
    }

    return newV;
  }

  /************* Persistence methods **********************/
  /**
     @param context the XML context
     @hidden
  */
  @Concealed
  public Object getXML(XMLContext context)
  {
    IDResolver resolver = null;
    boolean allProperties = true;
    String measDim = null;

    if (context != null)
    {
      ObjectScope scope = context.getScope();
      if (scope != null)
      {
        resolver = (IDResolver)scope.getObject("PersistableIDResolver");

        Boolean allprops = (Boolean)scope.getObject("allProperties");
        if (allprops != null)
          allProperties = allprops.booleanValue();
        measDim = (String)scope.getObject("MeasDimName");
      }
    }

    ContainerNode root = new ContainerNode(XML_NAME_NEW);
    root.addProperty("xmlns:dvt-cube", "www.oracle.com/technology/");
    if (allProperties || !getMeasureDim().equals(""))
      root.addProperty(MEASURE_DIM_NAME_PROPERTY, getMeasureDim());

    Enumeration dimensions = getDimensions();
    while(dimensions.hasMoreElements())
    {
      ObjectNode dimMemberPairNode = new ObjectNode(DIM_MEMBER_PAIR_PROPERTY_NEW);

      String dimension = (String) dimensions.nextElement();
      dimMemberPairNode.addProperty(DIMENSION_PROPERTY, dimension);
      QDRMember member = getDimMember(dimension);

      if (member != null)
      {
        // Convert a copy of the member to a node
        QDRMember tempMember = null;
        try
        {
          tempMember = (QDRMember)member.clone();
        }
        catch (CloneNotSupportedException ce)
        {
        }

        Object qdrMemberNode = tempMember.getXML(context);

        if (qdrMemberNode instanceof ObjectNode)
          dimMemberPairNode.addProperty((ObjectNode)qdrMemberNode);
        else
          dimMemberPairNode.addContainer((ContainerNode)qdrMemberNode);
      }

      root.addContainedObject(dimMemberPairNode);
    }

    if(measDim == null)
      measDim = m_measureDim;

    Utility.setDependentID(context, getQDRMeasures(measDim, context), false, null);

    if (m_target != null)
    {
      ObjectNode targetObject = new ObjectNode(TARGET_PROPERTY);

      // Convert a copy of the target to a node
      QDRMember tempMember = null;
      try
      {
        tempMember = (QDRMember)m_target.clone();
      }
      catch (CloneNotSupportedException ce)
      {
      }

      Object targetMemberNode = tempMember.getXML(context);
      if (targetMemberNode instanceof ObjectNode)
        targetObject.addProperty((ObjectNode)targetMemberNode);
      else
        targetObject.addContainer((ContainerNode)targetMemberNode);

      root.addContainedObject(targetObject);
    }

    return root;
  }

  /**
     @param context the XML context
     @param node the node to read from
     @hidden
  */
  @Concealed
  public void setXML(XMLContext context, Object node)
  {
    ContainerNode qdrNode = (ContainerNode)node;
    PropertyNode pNode = qdrNode.getProperty(MEASURE_DIM_NAME_PROPERTY);
    if(pNode == null)
      pNode = qdrNode.getProperty("dvt-cube:" + MEASURE_DIM_NAME_PROPERTY);
    if(pNode != null)
      m_measureDim = pNode.getValueAsString();

    Enumeration dimMemberPairs = qdrNode.getContainedObject(DIM_MEMBER_PAIR_PROPERTY);
    if(!dimMemberPairs.hasMoreElements())
      dimMemberPairs = qdrNode.getContainedObject(DIM_MEMBER_PAIR_PROPERTY_NEW);
    
    while (dimMemberPairs.hasMoreElements())
    {
      ObjectNode dimMemberPairNode = (ObjectNode) dimMemberPairs.nextElement();
      pNode = dimMemberPairNode.getProperty(DIMENSION_PROPERTY);
      if(pNode == null)
        pNode = dimMemberPairNode.getProperty("dvt-cube:" + DIMENSION_PROPERTY);
      String dimension = pNode.getValueAsString();
      Object qdrMemberNode = dimMemberPairNode.getPropertyValueAsObjectNode("QDRMem", true);
      if(qdrMemberNode == null)
      {
        qdrMemberNode = dimMemberPairNode.getPropertyValueAsObjectNode("dvt-cube:QDRMem", true);
        if(qdrMemberNode == null)
        {
          qdrMemberNode = dimMemberPairNode.getContainer("ListQDRMem");
          if(qdrMemberNode == null)
            qdrMemberNode = dimMemberPairNode.getContainer("dvt-cube:ListQDRMem");
        }
      }

      if (qdrMemberNode != null)
      {
        QDRMember member = new QDRMember();
        member.setXML(context, qdrMemberNode);
        addDimMemberPair(dimension, member);
      }
    }

    String measDim = Utility.getMeasureDimName(context);
    if(measDim == null)
      measDim = m_measureDim;

    Vector oldMeas = getQDRMeasures(measDim, context);
    Vector newMeas = Utility.getDependentID(context, oldMeas, false, null);

    if(newMeas != null )
    {
      setQDRMeasures(measDim, newMeas, context);
    }

    Enumeration targets = qdrNode.getContainedObject(TARGET_PROPERTY);
    if (targets != null && targets.hasMoreElements())
    {
      ObjectNode target = (ObjectNode) targets.nextElement();
      Object qdrMemberNode = target.getPropertyValueAsObjectNode("QDRMem", true);
      if (qdrMemberNode == null)
        qdrMemberNode = target.getContainer("ListQDRMem");

      if (qdrMemberNode != null)
      {
        QDRMember member = new QDRMember();
        member.setXML(context, qdrMemberNode);
        setTarget(member);
      }
    }
    else
     setTarget(null);
  }

  /**
     @hidden
  */
  @Concealed
  public String getTagName()
  { return XML_NAME; }

  @CodeSharingSafe("StaticField")
  private final static String PROPERTY_SEPARATOR_S = String.valueOf(QDR.PROPERTY_SEPARATOR);

  /**
     @param memberContext the list of member contexts
     @param stateString the state string to parse
     @hidden
  */
  public static QDR setStateString(List memberContext,
                                   String stateString)
  {
    QDR qdr = new QDR();

    StringTokenizer entry = new StringTokenizer(stateString, PROPERTY_SEPARATOR_S);
    String dimensionMembers = null;
    Vector target = new Vector(3);
    String dmPairs = null;

    int dimIndex = -1;
    MemberContext context = null;
    while (entry.hasMoreTokens())
    {
        if (dimensionMembers == null)
            dimensionMembers = (String)entry.nextToken();
        else
        {
            dmPairs = (String)entry.nextToken();
            dimIndex = Integer.parseInt(dmPairs);
            context = (MemberContext)memberContext.get(dimIndex);
            target.addElement(context.getDimID());
        }
    }

    if (target.size() == 0)
        qdr.setTarget(null);
    else if (target.size() == 1)
        qdr.setTarget(new QDRMember(0,
                                      target.elementAt(0)));
    else
          qdr.setTarget(new QDRMember(3,
                                      target));

    if (dimensionMembers != null)
    {
        entry = new StringTokenizer(dimensionMembers,
                                        MemberContext.ENTRY_SEPARATOR_S);

        int end = 0;
        int begin = 0;
        String dimension = null;
        String member = null;
        String members = null;
        StringTokenizer memList = null;
        Vector memVector = null;
        int memIndex = -1;
        while(entry.hasMoreTokens())
        {
            dmPairs = entry.nextToken();
            end = dmPairs.indexOf(MemberContext.DIMENSION_SEPARATOR_S);
            if (end == -1)
                continue;
            dimIndex = Integer.parseInt(dmPairs.substring(begin, end));
            context = (MemberContext)memberContext.get(dimIndex);
            dimension = context.getDimID();
            members = dmPairs.substring(end+1);
            memList = new StringTokenizer(members, MemberContext.MEMBER_SEPARATOR_S);
            memVector = new Vector(3);
            while (memList.hasMoreTokens())
            {
                memIndex = Integer.parseInt(memList.nextToken());
                member = context.getMemberID(memIndex);
                memVector.addElement(member);
            }


            if (memVector.size() == 0)
                qdr.addDimMemberPair(dimension,
                                         new QDRMember((String)null));
            else if (memVector.size() == 1)
                qdr.addDimMemberPair(dimension,
                                         new QDRMember(0,
                                         memVector.elementAt(0)));
            else
                qdr.addDimMemberPair(dimension,
                                     new QDRMember(3,
                                     memVector));
        }
    }

    return qdr;
  }

  /**
     @param memberContext the list of member contexts
     @hidden
  */
  public String getStateString(List memberContext)
  {
    boolean first = true;
    StringBuffer buffer = new StringBuffer();
    Enumeration dimList = m_dimensions.elements();

    if (dimList == null)
      return null;

    int dimIndex = -1;
    Enumeration memList = m_members.elements();
    String dimension = null;
    Object member = null;
    while (dimList.hasMoreElements())
    {
      dimension = (String)dimList.nextElement();
      member = memList.nextElement();

       if (!first)
                buffer.append(MemberContext.ENTRY_SEPARATOR_S);

       first = false;
       dimIndex = RuleMemberContext.addDimensionMembers(memberContext, dimension);
       buffer.append(dimIndex);

       int memIndex = -1;
       if (member instanceof QDRMember)
       {
           buffer.append(MemberContext.DIMENSION_SEPARATOR_S);
           buffer.append(((QDRMember)member).getStateString((MemberContext)memberContext.get(dimIndex)));
       }

     } // end while dimlist hasmoreelements

     if (m_target != null)
     {
         Object data = m_target.getData();

         if (data instanceof String)
         {
             dimIndex = RuleMemberContext.addDimensionMembers(memberContext, (String)data);
             buffer.append(PROPERTY_SEPARATOR);
             buffer.append(dimIndex);
         }
         else if (data instanceof Vector)
         {
             Enumeration values = ((Vector)data).elements();
             while (values.hasMoreElements())
             {
                 dimension = (String)values.nextElement();
                 dimIndex = RuleMemberContext.addDimensionMembers(memberContext, dimension);
                 buffer.append(PROPERTY_SEPARATOR);
                 buffer.append(dimIndex);
             }
         }
     }

     return buffer.toString();
  }

  /**
     @param measDim the measure dimension
     @return the dependent IDs of the QDR measures
     @hidden
  */
  @Concealed
  public Vector getDependentIDs(String measDim)
  {
    if (measDim == null)
      measDim = m_measureDim;

      return getQDRMeasures(measDim, null);
  }

  /**
     @param measDim the measure dimension
     @param nc the name converter
     @hidden
  */
  @Concealed
  public Vector getAllDependentIDs(String measDim, NameConverter nc)
  {
    if (m_dimensions == null) return null;

    QDRMember member = null;
    Vector depIDs = new Vector(3);

    Enumeration dims = m_dimensions.elements();
    String dim = null;

    while (dims.hasMoreElements())
    {
      dim = (String)dims.nextElement();
      depIDs.addElement(dim);
      member = getDimMember(dim);

      if (member != null)
      {
        Vector memberIDs = member.getAllDependentIDs(measDim, nc);
        if (memberIDs != null)
            depIDs.addAll(memberIDs);
      }
    }

    return depIDs.size() == 0 ? null : depIDs;
  }

  /**
     @param measDim the measure dimension
     @param depIDs the new dependent IDs
     @hidden
  */
  @Concealed
  public Vector setDependentIDs(String measDim,
                                Vector depIDs)
  {
    if (measDim == null)
        measDim = m_measureDim;

    return setQDRMeasures(measDim, depIDs, null);
  }

  /**
     @param strMeasure the measure dimension
     @param context the XML context
     @hidden
  */
  @Concealed
  protected Vector getQDRMeasures(String strMeasure, XMLContext context)
  {
      boolean migrating = false;

      if (context != null)
      {
        ObjectScope scope = context.getScope();
        if (scope != null)
        {
          Object obj = scope.getObject("migration");
          if (obj != null)
            migrating = true;
        }
      }
      String strDimension = null;
      
     QDRMember qdrMember;
      Vector vstrMeasureIDs = null;
      Enumeration enumDimensions = getDimensions();
      migrating = (strMeasure == null || strMeasure.equals("")) && migrating;
      while (enumDimensions.hasMoreElements())
      {
        strDimension = (String)enumDimensions.nextElement();
        if (strDimension.equals(strMeasure) || migrating )
        {
          qdrMember = getDimMember(strDimension);
          if (qdrMember != null && isFixedType(qdrMember))
          {
            if (qdrMember.getData() instanceof String)
            {
                if(vstrMeasureIDs == null)
                  vstrMeasureIDs = new Vector(3);

              vstrMeasureIDs.addElement(qdrMember.getData());
              if(!migrating)
                break;
            }
          }
        }
      }

      return vstrMeasureIDs;
  }

  /**
     @param strMeasure the measure dimension
     @param vstrMeasures the new measure IDs
     @param context the XML context
     @hidden
  */
  @Concealed
  protected Vector setQDRMeasures(String strMeasure, Vector vstrMeasures, XMLContext context)
  {
    if (vstrMeasures != null)
    {
      boolean migrating = false;

      if (context != null)
      {
        ObjectScope scope = context.getScope();
        if (scope != null)
        {
          Object obj = scope.getObject("migration");
          if (obj != null)
            migrating = true;
        }
      }
      String strDimension = null;
      QDRMember qdrMember;
      Object oNewMeasureIDEntry = null;
      Enumeration enumDimensions = getDimensions();
      
      migrating = (strMeasure == null || strMeasure.equals("")) && migrating;
      while (enumDimensions.hasMoreElements())
      {
        strDimension = (String)enumDimensions.nextElement();
        if (strDimension.equals(strMeasure) || migrating)
        {
          qdrMember = getDimMember(strDimension);
          if (qdrMember != null && isFixedType(qdrMember))
          {
            if (qdrMember.getData() instanceof String)
            {
              oNewMeasureIDEntry = vstrMeasures.firstElement();
              qdrMember.setData(oNewMeasureIDEntry);
              vstrMeasures.removeElementAt(0);
              if(!migrating)
                return vstrMeasures;
            }
          }
        }
      }

    }
    return vstrMeasures;
  }

   /**
     @param qdr the QDR to compare against
     @return true if every dimension of this <code>QDR</code> is in <code>qdr</code>
     @hidden
  */
  @Concealed
  public boolean isDimensionSubsetOf(QDR qdr)
  {
    if (qdr == null)
        return false;

    Enumeration e = getDimensions();
    while (e.hasMoreElements())
    {
      if (qdr.getDimMember((String)e.nextElement()) == null)
        return false;
    }

    return true;
  }

  private static final long serialVersionUID = 1L;
  private static final boolean DEBUG = false;

  /**
   * The dimension of the QDR to represent the measures when stored in XML format.
     @hidden
   */
  @Concealed
  public final static String XML_NAME = "QDR";
      
  /**
   * The dimension of the QDR to represent the measures when stored in XML format.
     @hidden
   */
  @Concealed
  public final static String XML_NAME_NEW = "dvt-cube:QDR";

  /**
   * @hidden
   */
  @Concealed
  public final static String ALL_PROPERTIES = "allProperties";

  private static final String MEASURE_DIM_NAME_PROPERTY = "measureDimName";
  private static final String DIM_MEMBER_PAIR_PROPERTY = "DimMemPair";
  
  private static final String DIM_MEMBER_PAIR_PROPERTY_NEW = "dvt-cube:" + DIM_MEMBER_PAIR_PROPERTY;
  private static final String DIMENSION_PROPERTY = "dim";	  
  private static final String MEMBER_PROPERTY = "mem";    
  private static final String TARGET_PROPERTY = "QDRTarget";
  
  /** @hidden */
  @Concealed
  protected static final String PROBLEM_SEPARATOR = "::";

  /** @hidden */
  @Concealed
  protected static final String REPLACEMENT_SEPARATOR = "\u0001\u0001";

  /** @hidden */
  protected static final char ELEMENT_SEPARATOR = ':';
  /** @hidden */
  protected static final char PAIR_SEPARATOR    = ';';

  private static final char PROPERTY_SEPARATOR = '_';


    @Concealed
  protected QDRMember m_target = null;
    @Concealed
  protected Vector m_dimensions = null;
    @Concealed
  protected Vector m_members = null;
    @Concealed
  protected String m_measureDim = ""; // default measure dimension
    @Concealed
  protected QDRMember m_memberVaries = new QDRMember(1);
}
