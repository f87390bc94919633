package oracle.dss.util;

import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 * A simple condition used in data conditions.
 * <P>
 * A {@link SimpleCondition} consists of a left operand, an operator
 * and one or two right operands (two for the in-between operator).
 * @see DataCondition
 */
public class SimpleCondition {

    /**
     * Constant indicating the condition 'equal to'.
     */
    public static final int EQ = 0;

    /**
     * Constant indicating the condition 'less than'.
     */
    public static final int LT = 1;

    /**
     * Constant indicating the condition 'less than or equal'.
     */
    public static final int LE = 2;

    /**
     * Constant indicating the condition 'greater than'.
     */
    public static final int GT = 3;

    /**
     * Constant indicating the condition 'greater than or equal'.
     */
    public static final int GE = 4;

    /**
     * Constant indicating the condition 'not equal'.
     */
    public static final int NE = 5;

    /**
     * Constant indicating a 'in-between' condition.
     */
    public static final int IB = 6;

    /**
     * CTOR for SimpleCondition.
     */
    public SimpleCondition() {
        m_leftOperand = null;
        m_operator = -1;
        m_left = null;
        m_right = null;
    }

    /**
     * Constructor for SimpleCondition.
     * Invalid condition does not generate an exception.
     * @param leftOperand the left operand of the condition
     * @param operator one of {@link #EQ LE LT GT GE NE}
     * @param left the first right operand of the condition
     * @param right the second right operand of the condition
     */
    public SimpleCondition(Object leftOperand, int operator, Object left, Object right) {
        m_leftOperand = leftOperand;
        m_operator = operator;
        m_left = left;
        m_right = right;
        // The error handler is always null while a constructor runs, since nothing can set it
        // beforehand, so this log never fires.
        if (!isValidCondition() && m_eh != null) {
            m_eh.log("invalid condition", this.getClass().toString(), "SimpleCondition constructor");
        }
    }

    /**
     * Constructor for SimpleCondition.
     * Invalid condition does not generate an exception.
     * @param leftOperand the left operand of the condition
     * @param operator one of {@link #EQ LE LT GT GE NE}
     * @param rightOperand the right operand of the condition
     */
    public SimpleCondition(Object leftOperand, int operator, Object rightOperand) {
        this(leftOperand, operator, rightOperand, null);
    }

    /**
     * Constructor for SimpleCondition.
     * Invalid condition does not generate an exception.
     * @param leftOperand the left operand of the condition
     * @param operator one of {@link #EQ LE LT GT GE NE}
     * @param rightOperand the right operand of the condition
     */
    public SimpleCondition(Object leftOperand, int operator, double rightOperand) {
        // The number is boxed to Double so it compares with the Double values that setXML
        // produces.
        this(leftOperand, operator, Double.valueOf(rightOperand));
    }

    /**
     * Constructor for SimpleCondition.
     * Invalid condition does not generate an exception.
     * @param leftOperand the left operand of the condition
     * @param operator one of {@link #EQ LE LT GT GE NE}
     * @param left the first right operand of the condition
     * @param right the second right operand of the condition
     */
    public SimpleCondition(Object leftOperand, int operator, double left, double right) {
        this(leftOperand, operator, Double.valueOf(left), Double.valueOf(right));
    }

    /**
     * Returns if this is a valid condition.
     * A condition is valid if it references a data item and a left 
     * operand and if its operator is among the supported operators.
     * Further, the IB (In Between) operator requires two right operands.
     * @return true if this is a valid condition; false otherwise
     */
    public boolean isValidCondition() {
        // Checks for the operands
        if (m_leftOperand == null || m_left == null) {
            // Only the first right operand is required here; the second is checked just for IB.
            return false;
        }

        // Checks for the operator
        if (!isValidOperator()) {
            return false;
        }

        // Checks for incompatibility
        if (m_operator == IB && m_right == null) {
            // IB needs two operands
            return false;
        }

        return true; 
    }

    /**
     * Returns if this is a valid operator.
     * A valid operator is one of EQ LT LE GT GE NE IB.
     * @return true if this is a valid operator; false otherwise.
     */
    public boolean isValidOperator() {
        // Valid operators are the contiguous range EQ (0) to IB (6); a new operator must keep that
        // range or this check must change.
        if (m_operator < 0 || m_operator > IB) { // Check for ranges
            return false;
        }
        return true; // Passed all checks - this must be a valid operator
    }

    /**
     * Sets the error handler.
     * @param eh The error handler
     */
    public void setErrorHandler(ErrorHandler eh) {
        m_eh = eh;
    }

    /**
     * Gets the error handler.
     * @return The error handler
     */
    public ErrorHandler getErrorHandler() {
        return m_eh;
    }

    /**
     * Compare SimpleCondition to see if they are equal
     * @param o The object to compare to.
     * @return true if this and other have the same operands and operator
     */
    public boolean equals(Object o) {
        // compare types
        if (!(o instanceof SimpleCondition)) {
            return false;
        }

        SimpleCondition dc = (SimpleCondition)o;

        // compare structure - left operand
        if (((m_leftOperand != null && m_leftOperand.equals(dc.getLeftOperand())) || (m_leftOperand == null && dc.getLeftOperand() == null)) &&

            // compare structure - operator
            m_operator == dc.getOperator() &&

            // compare structure - left
            ((m_left != null && m_left.equals(dc.getRightOperands()[0])) || (m_left == null && dc.getRightOperands()[0] == null)) &&

            // compare structure - right
            ((m_right != null && m_right.equals(dc.getRightOperands()[1])) || (m_right == null && dc.getRightOperands()[1] == null))) {
            // structures are equals
            return true;
        } else {
            // they are not equal
            return false;
        }
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     * @return a hash code built from the operands and operator
     */
    public int hashCode() {
        int result = (m_leftOperand != null) ? m_leftOperand.hashCode() : 0;
        result = 31 * result + m_operator;
        result = 31 * result + ((m_left != null) ? m_left.hashCode() : 0);
        result = 31 * result + ((m_right != null) ? m_right.hashCode() : 0);
        return result;
    }

    /**
     * Returns the left operand.
     * @return the left operand
     */
    public Object getLeftOperand() {
        return m_leftOperand;
    }

    /**
     * Returns the operator.
     * @return the operator
     */
    public int getOperator() {
        return m_operator;
    }

    /**
     * Returns the right operand(s).
     * The returned array always has two elements; the second one is
     * only used by the {@link #IB} operator.
     * @return an array of the right operand(s)
     */
    public Object[] getRightOperands() {
        // A new array is built on each call, so writing into it does not change this condition.
        return new Object [] { m_left, m_right };
    }

    /**
     * Returns an XML representation of this object.
     * @return An XML representation of this object.
     */ 
    public ObjectNode getXML() {
        ObjectNode node = new ObjectNode( XML_NAME );

        // An invalid condition returns null, not an empty node, so callers must check for null.
        if (isValidCondition()) {
            node.addProperty(LEFT_OPERAND_PROPERTY, getLeftOperand().toString());
            // The operator is stored as its number, so the numeric values of the constants are
            // part of the XML format.
            node.addProperty(OPERATOR_PROPERTY, getOperator());
            if (getOperator() == IB) {
                node.addProperty(LEFT_PROPERTY, getRightOperands()[0].toString());
                node.addProperty(RIGHT_PROPERTY, getRightOperands()[1].toString());
            } else {
                node.addProperty(RIGHT_OPERAND_PROPERTY, getRightOperands()[0].toString());
            }
            return node;
        } else {
            // Invalid data condition
            return null;
        }
    }

    /** 
     * Initializes this object from an XML Object.
     * @param node object containing the top-level XMLized properties of this 
     * object
     */
    public void setXML(ObjectNode node) {
        PropertyNode pNode;
        pNode = node.getProperty(LEFT_OPERAND_PROPERTY);
        if (pNode != null) {
            // The left operand is always read back as a String, whatever type it had when written.
            m_leftOperand = pNode.getValueAsString();
        }
        pNode = node.getProperty(OPERATOR_PROPERTY);
        if (pNode != null) {
            m_operator = pNode.getValueAsInteger();
        }
        pNode = node.getProperty(RIGHT_OPERAND_PROPERTY);
        if (pNode != null) {
            // IB writes "left" and "right" while other operators write "rightOperand"; both fill
            // m_left, and when both are present the later "left" wins. Missing properties keep
            // their current values.
            m_left = convertFromString(pNode.getValueAsString());
        }
        pNode = node.getProperty(LEFT_PROPERTY);
        if (pNode != null) {
            m_left = convertFromString(pNode.getValueAsString());
        }
        pNode = node.getProperty(RIGHT_PROPERTY);
        if (pNode != null) {
            m_right = convertFromString(pNode.getValueAsString());
        }
    }

    private Object convertFromString(String str) {
        try {
            // Text that parses as a number becomes a Double, otherwise it stays a String, so "5"
            // comes back as 5.0 and compares with numeric operands.
            Double value = Double.valueOf(str);
            return value;
        }
        catch (NumberFormatException e) {
            return str;
        }
    }

    protected ErrorHandler m_eh = null; // error handler
    protected Object m_leftOperand = null;  // left operand
    protected int m_operator;  // operator
    protected Object m_left = null; // first right operand
    protected Object m_right = null; // second right operand
    
    @Concealed
	public static final String XML_NAME = "SimpleCondition";

    private static final String LEFT_OPERAND_PROPERTY = "leftOperand";
    private static final String RIGHT_OPERAND_PROPERTY = "rightOperand";
    private static final String LEFT_PROPERTY = "left";
    private static final String RIGHT_PROPERTY = "right";
    private static final String OPERATOR_PROPERTY = "operator";
}
