/*
 * Models one node of a binary condition tree: two operands joined by OR (0) or AND (1). Each
 * operand must be a SimpleCondition or another CompoundCondition, which isValidCondition checks.
 * getXML writes the tree recursively into ContainerNodes: an operator property plus leftOperand
 * and rightOperand wrappers, each holding one operand's own XML. setXML reads that same layout
 * back and rebuilds the operands by node type. equals and hashCode both use the two operands and
 * the operator, so operand order matters.
 */
package oracle.dss.util;

import java.util.Enumeration;

import oracle.dss.util.xml.ContainerNode;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 *
 * This class is introductory level advanced condition management functionality.
 */

public class CompoundCondition
{

  /**
   * Empty constructor
   */
  public CompoundCondition()
  {

    m_leftOperand  = null;
    m_operator     = -1;
    m_rightOperand = null;

  }

  /**
   * Constructor with three parameters
   */
  public CompoundCondition( Object left,
                            int    operator,
                            Object right )
  {

    m_leftOperand  = left;
    m_operator     = operator;
    m_rightOperand = right;

    if (!isValidCondition() && (m_eh != null))
      m_eh.log("invalid condition",
              getClass().toString(),
              "CompoundCondition constructor");

  }

  /**
   * Both operands must be simple or compound conditions and the operator
   * must be OR or AND.
   */
  public boolean isValidCondition()
  {
    if (m_leftOperand == null || !(m_leftOperand instanceof SimpleCondition
                                 || m_leftOperand instanceof CompoundCondition))
      return false;
    // An operator of -1, as set by the empty constructor, fails here, so such an instance stays
    // invalid until setXML supplies an operator.
    if (m_operator != OR && m_operator != AND)
      return false;
    if (m_rightOperand == null || !(m_rightOperand instanceof SimpleCondition
                                  || m_rightOperand instanceof CompoundCondition))
      return false;

    return true;
  }

  // operator constants
  public static final int OR  = 0;
  /**
   * These are the values stored in m_operator and written as the operator property.
   * isValidCondition accepts no others.
   */
  public static final int AND = 1;

  // set the error handler
  public void setErrorHandler (ErrorHandler eh)
  {
    m_eh = eh;
  }

  // get the current error handler
  public ErrorHandler getErrorHandler()
  {
    return m_eh;
  }

  /**
   * Overrides equals method
   */
  @Override
  public boolean equals(Object o)
  {
    // instanceof is false for null, so this test already rejects null. A subclass instance with
    // equal fields also compares equal.
    if (!(o instanceof CompoundCondition))
      return false;
    if (o == null)
      return false;

    CompoundCondition dc = (CompoundCondition) o;
    // Each operand pair matches when both are null or equals holds, which recurses for nested
    // compounds. For example, (a AND b) equals another (a AND b) but not (b AND a).
    if (
         !(
             (m_leftOperand != null && m_leftOperand.equals(dc.getLeftOperand())) ||
             (m_leftOperand == null && dc.getLeftOperand() == null)
          )

         ||
         (m_operator != dc.getOperator())
         ||
         !(
             (m_rightOperand != null && m_rightOperand.equals(dc.getRightOperand())) ||
             (m_rightOperand == null && dc.getRightOperand() == null)
          )

       )
      return false;

    return true;
  }

  /**
   * Returns a hash code consistent with equals
   */
  @Override
  public int hashCode()
  {
    // For example, a left hash of 5, operator AND and a right hash of 7 gives (5*31+1)*31+7 =
    // 4843.
    int result = (m_leftOperand != null) ? m_leftOperand.hashCode() : 0;
    result = 31 * result + m_operator;
    return 31 * result + ((m_rightOperand != null) ? m_rightOperand.hashCode() : 0);
  }

  public Object getLeftOperand()
  {
    return m_leftOperand;
  }

  public int getOperator()
  {
    return m_operator;
  }

  public Object getRightOperand()
  {
    return m_rightOperand;
  }


  public ContainerNode getXML()
  {
    // Rejecting other operand types here keeps the casts to CompoundCondition or SimpleCondition
    // below from throwing.
    if (!isValidCondition())
      return null;

    // setXML expects exactly this shape, so any change to it must be made in both methods.
    ContainerNode cNode = new ContainerNode( XML_NAME );

    // left operand
    ContainerNode lNode = new ContainerNode( a_leftOperand );
    if (getLeftOperand() instanceof CompoundCondition)
      lNode.addContainedObject(((CompoundCondition) getLeftOperand()).getXML());
    else
      lNode.addContainedObject(((SimpleCondition) getLeftOperand()).getXML());
    cNode.addContainedObject (lNode);

    // operator
    cNode.addProperty(a_operator, getOperator());

    // right operand
    ContainerNode rNode = new ContainerNode( a_rightOperand );
    if (getRightOperand() instanceof CompoundCondition)
      rNode.addContainedObject(((CompoundCondition) getRightOperand()).getXML());
    else
      rNode.addContainedObject(((SimpleCondition) getRightOperand()).getXML());
    cNode.addContainedObject (rNode);

    return cNode;
  }

  /**
   * Operands or an operator absent from the node keep their current values. The method returns
   * false at the first child not named leftOperand or rightOperand, after applying the children
   * before it.
   */
  public boolean setXML( ContainerNode node )
  {
    // operator
    PropertyNode pNode = node.getProperty( a_operator );
    if (pNode != null)
      m_operator = pNode.getValueAsInteger();

    // left and right operands
    ContainerNode cNode;
    Object o;
    for ( Enumeration e = node.getContainedObject();
          e.hasMoreElements(); )
    {
      // Every direct child must be a ContainerNode, or this cast throws ClassCastException.
      cNode = (ContainerNode) e.nextElement();
      if (cNode.getName().equals(a_leftOperand))
      {
        // should have one subnode, containing the left operand
        Enumeration sub = cNode.getContainedObject();
        // An empty wrapper is skipped and leaves the left operand unchanged.
        if (!sub.hasMoreElements())
          continue;
        o = sub.nextElement();
        // getXML writes nested compounds as ContainerNodes, so a ContainerNode is rebuilt
        // recursively as a CompoundCondition. Any other node is cast to ObjectNode and read as a
        // SimpleCondition.
        if (o instanceof ContainerNode)
        {
          m_leftOperand = new CompoundCondition();
          ((CompoundCondition) m_leftOperand).setXML((ContainerNode) o);
        }
        else
        {
          m_leftOperand = new SimpleCondition();
          ((SimpleCondition) m_leftOperand).setXML((ObjectNode) o);
        }
      }
      else if (cNode.getName().equals(a_rightOperand))
      {
        // should have one subnode, containing the right operand
        Enumeration sub = cNode.getContainedObject();
        // An empty right wrapper is skipped in the same way as an empty left one.
        if (!sub.hasMoreElements())
          continue;
        o = sub.nextElement();
        if (o instanceof ContainerNode)
        {
          m_rightOperand = new CompoundCondition();
          ((CompoundCondition) m_rightOperand).setXML((ContainerNode) o);
        }
        else
        {
          m_rightOperand = new SimpleCondition();
          ((SimpleCondition) m_rightOperand).setXML((ObjectNode) o);
        }
      }
      else
        return false;
    }

    return true;
  }


  // class members
  protected Object m_leftOperand ;
  /**
   * This field holds -1 after the empty constructor, otherwise OR or AND when valid.
   */
  protected int    m_operator    ;
  protected Object m_rightOperand;

  // a reference to the error handler
  protected ErrorHandler m_eh = null;

  ///////////////////////
  // For the persistence
  @Concealed
  public static final String XML_NAME = "CompoundCondition";

  /**
   * These are the element and property names that getXML writes and setXML matches. Renaming one
   * stops setXML from reading XML written with the old name.
   */
  private static final String
    a_leftOperand  = "leftOperand",
    a_rightOperand = "rightOperand",
    a_operator     = "operator";

}
