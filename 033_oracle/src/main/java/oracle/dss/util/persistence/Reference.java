package oracle.dss.util.persistence;

import java.io.Serializable;

/**
  Allows reference to objects to be stored in a serializable property sheet.
*/
public class Reference implements Serializable {
  /**
   * Fixed so that a stored property sheet holding a Reference still deserializes after compatible
   * changes to this class.
   */
  private static final long serialVersionUID = 1L;

  /**
    Create a reference to an integer.

    @param obj   the value be referenced.
  */
  public Reference(int obj) {
    // The int is boxed to an Integer, so getObject returns an Integer, not an int.
    m_obj = obj;
  }

  /**
    Create a reference to a long.

    @param obj   the value be referenced.
  */
  public Reference(long obj) {
    m_obj = obj;
  }

  /**
    Create an object reference.

    @param obj   the value be referenced.
  */
  public Reference(Object obj) {
    m_obj = obj;
  }

  /**
    Set the object reference.

    @param obj   the new object value.
  */
  public void setObject(Object obj) {
    m_obj = obj;
  }

  /**
    Get the object reference.

    @return the object this is referring to.
  */
  public Object getObject() {
    return m_obj;
  }

  /**
    Get the integer value reference.

    @return an integer value for this object.
  */
  public int getInt() {
    // The value is parsed from its string form, so any held object whose toString is a decimal int
    // works. A non-numeric value throws NumberFormatException.
    return Integer.parseInt(getString());
  }

  /**
    Get the long value reference.

    @return a long  for this object.
  */
  public long getLong() {
    // Same as getInt, but parsed as a long. An Integer held here also parses.
    return Long.parseLong(getString());
  }

  /**
    Get the string reference.

    @return a string representation for this object.
  */
  public String getString() {
    // Throws NullPointerException when the reference holds null.
    return m_obj.toString();
  }

  private Object m_obj;
}
