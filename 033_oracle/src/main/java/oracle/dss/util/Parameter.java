package oracle.dss.util;

import java.io.Serializable;

/**
 * A Parameter consists of a value and a type (Class).
 * <p>
 * This class provides a clone implementation.
 *
 * @see oracle.dss.util.QDR
 */
public class Parameter implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	protected Object    m_objValue = null;
    protected Class     m_classType = null;

    /**
     * Default constructor. Type and Value not set.
     */
    public Parameter() {
    }

    /**
     * Constructor.
     *
     * @param objValue the value of the parameter
     * @param classValue the type of the object of the parameter
     */
    public Parameter(Object objValue, Class classValue) {
        setValue(objValue);
        setType(classValue);
    }

    /**
     * Constructor.
     * If parameter isn't from the limited set below object is set to null.
     *
     * @param objValue the value of the parameter
     * @see #setValue
     */
    public Parameter(Object objValue) {
	// Accepts only String, QDR, Integer, Long, Float, Double and Boolean. For null or any other
	// type, both value and type stay null. Strings and QDRs are copied, while numbers and booleans
	// are unboxed and reboxed, giving an equal wrapper.
	if ( objValue != null ) {
	    // Values that are allowed
	    if ( objValue instanceof String ) {
		setValue(new String((String)objValue));
		setType(String.class);
	    }
	    else if ( objValue instanceof QDR ) {
		setValue(new QDR((QDR)objValue));
		setType(QDR.class);
	    }
	    else if ( objValue instanceof Integer ) {
		setValue(((Integer)objValue).intValue());
		setType(Integer.class);
	    }
	    else if ( objValue instanceof Long ) {
		setValue(((Long)objValue).longValue());
		setType(Long.class);
	    }
	    else if ( objValue instanceof Float ) {
		setValue(((Float)objValue).floatValue());
		setType(Float.class);
	    }
	    else if ( objValue instanceof Double ) {
		setValue(((Double)objValue).doubleValue());
		setType(Double.class);
	    }
	    else if ( objValue instanceof Boolean ) {
		setValue(((Boolean)objValue).booleanValue());
		setType(Boolean.class);
	    }
	}
    }

    /**
     * Constructor.
     *
     * @param strValue the value of the parameter
     * @see #setValue
     */
    public Parameter(String strValue) {
        // A null string still records String.class as the type. This differs from
        // Parameter(Object), where null leaves the type null too.
        setValue(strValue != null?new String(strValue):null);
        setType(String.class);
    }

    /**
     * Constructor.
     *
     * @param nValue the value of the parameter
     * @see #setValue
     */
    public Parameter(int nValue) {
        // Autoboxing stores an Integer, which is why the type is Integer.class rather than
        // int.class. The other primitive constructors follow the same rule.
        setValue(nValue);
        setType(Integer.class);
    }

    /**
     * Constructor.
     *
     * @param fValue the value of the parameter
     * @see #setValue
     */
    public Parameter(float fValue) {
        setValue(fValue);
        setType(Float.class);
    }

    /**
     * Constructor.
     *
     * @param lValue the value of the parameter
     * @see #setValue
     */
    public Parameter(long lValue) {
        setValue(lValue);
        setType(Long.class);
    }

    /**
     * Constructor.
     *
     * @param dValue the value of the parameter
     * @see #setValue
     */
    public Parameter(double dValue) {
        setValue(dValue);
        setType(Double.class);
    }

    /**
     * Constructor.
     *
     * @param bValue the value of the parameter
     * @see #setValue
     */
    public Parameter(boolean bValue) {
        setValue(bValue);
        setType(Boolean.class);
    }

    /**
     * Clones a Parameter.
     *
     * @return a deep copy of the original.
     * @exception CloneNotSupportedException object is not cloneable
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
	Parameter param = null;

	// super.clone() copies both fields by reference. The branches below then replace the value
	// with a fresh object for the seven known types. For any other type, or a null value, the
	// clone shares the original reference.
	param = (Parameter)super.clone();
	
	param.setType(getType());
	
	if(getType() == QDR.class){
	    QDR qdrValue = (QDR)getValue();
	    if(qdrValue != null)
		param.setValue(qdrValue.clone());
	}
	else if(getType() == String.class){
	    String strValue = (String)getValue();
	    if(strValue != null)
		param.setValue(new String(strValue));
	}
	else if(getType() == Integer.class){
	    Integer intValue = (Integer)getValue();
	    // Reboxing goes through Integer.valueOf, which returns cached instances for -128 to 127,
	    // so small values may share the original object. Long and Boolean behave the same way.
	    if(intValue != null)
		param.setValue(intValue.intValue());
	}
	else if(getType() == Long.class){
	    Long longValue = (Long)getValue();
	    if(longValue != null)
		param.setValue(longValue.longValue());
	}
	else if(getType() == Float.class){
	    Float floatValue = (Float)getValue();
	    if(floatValue != null)
		param.setValue(floatValue.floatValue());
	}
	else if(getType() == Double.class){
	    Double doubleValue = (Double)getValue();
	    if(doubleValue != null)
		param.setValue(doubleValue.doubleValue());
	}
	else if(getType() == Boolean.class){
	    Boolean booleanValue = (Boolean)getValue();
	    if(booleanValue != null)
		param.setValue(booleanValue.booleanValue());
	}
	
	return param;
    }

    /**
     * Compares the provided object with this object and compares the
     * data members. There is no way to know if they contain a Parameter
     * so that is checked for first.
     *
     * @param objValue is the object to compare to
     * @return boolean that returns true if types and values are equal
     * for both objects. Otherwise false.
     */
    @Override
    public boolean equals(Object objValue) {
	// Two parameters are equal only when both their values and their types match. An instance of a
	// subclass with the same contents also compares equal.
	if ( objValue == null || !(objValue instanceof Parameter) )
	    return false;

	return Utility.compareObj(getValue(),((Parameter)objValue).getValue()) &&
	    Utility.compareObj(getType(),((Parameter)objValue).getType());
    }

    /**
     * Returns a hash code based on the type, consistent with equals.
     *
     * @return hash code of this parameter
     */
    @Override
    public int hashCode() {
	return getType() == null ? 0 : getType().hashCode();
    }

    /**
     * Return the type of the value of this parameter.
     *
     */
    public Class getType() {

        return m_classType;

    }

    /**
     * Return the value of this parameter.  To get an primitive API
     * should use an associated int, float, long, double or boolean
     * object to get its value. For example for an int its
     * Integer.intValue().
     *
     */
    public Object getValue() {

        return m_objValue;

    }

    /**
     * Set the value of this parameter.  To set an primitive APIs
     * should use an associated int, float, long, double or boolean
     * object to set its' value. For example for an int its associated
     * object is Integer and Integer(3) would be a Parameter value.
     *
     */
    public void setValue(java.lang.Object objValue) {

        m_objValue = objValue;

    }

    /**
     * Sets the type - i.e., java.lang.Object class that defines
     * this type.
     * Assume this for now as a Java Class object.
     * Can be a primitive type such as java.lang.Integer.class or
     * an object such as java.lang.String.class.
     * For a QDR the type will be QDR.class.
     *
     */
    public void setType(java.lang.Class classType) {

        m_classType = classType;

    }

   /**
    *Return the array string as a string.
    */
    @Override
    public String toString(){

       return Utility.arrayToString(getValue());

    }
}
