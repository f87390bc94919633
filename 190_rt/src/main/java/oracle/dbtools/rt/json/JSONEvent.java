package oracle.dbtools.rt.json;

import java.math.BigDecimal;

/**
 * One step of reading a JSON document: the start or end of an object or an array, a property's
 * name, or a scalar value.
 */
public final class JSONEvent {
  public enum Type {
    START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, PROPERTY_NAME, STRING_VALUE, NUMERIC_VALUE, BOOLEAN_VALUE, NULL_VALUE
  }

  private final Type type;
  private final Object value;

  JSONEvent(Type type, Object value) {
    this.type = type;
    this.value = value;
  }

  public Type type() {
    return type;
  }

  public String propertyName() {
    return type == Type.PROPERTY_NAME ? (String) value : null;
  }

  public String stringValue() {
    return type == Type.STRING_VALUE ? (String) value : null;
  }

  public BigDecimal numberValue() {
    return type == Type.NUMERIC_VALUE ? (BigDecimal) value : null;
  }

  public boolean booleanValue() {
    return Boolean.TRUE.equals(value);
  }

  @Override
  public String toString() {
    return value == null ? type.toString() : type + " " + value;
  }
}
