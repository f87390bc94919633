/*
 * Default conversions between raw values and Java scalar types, used through subclasses that can
 * override any pair. Each rawTo method casts its argument to Boolean, LocalDateTime, Long, Double
 * or String. Each matching ToRaw method returns its argument unchanged under an unchecked generic
 * cast.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.time.LocalDateTime;

/**
 * Value converter between "special" objects and Java scalar types.
 *
 */
public abstract class ValueConverter {

  public Boolean rawToBoolean(Object _raw) {
    return (Boolean) _raw;
  }

  /**
   * The cast to T is erased, so a value of the wrong type fails only where the caller uses the
   * result, not inside this method.
   */
  public <T> T booleanToRaw(Object _value) {
    return (T) _value;
  }

  public LocalDateTime rawToDateTime(Object _raw) {
    return (LocalDateTime) _raw;
  }

  public <T> T dateTimeToRaw(Object _value) {
    return (T) _value;
  }

  public Long rawToInteger(Object _raw) {
    return (Long) _raw;
  }

  public <T> T integerToRaw(Object _value) {
    return (T) _value;
  }

  public Double rawToReal(Object _raw) {
    return (Double) _raw;
  }

  public <T> T realToRaw(Object _value) {
    return (T) _value;
  }

  public String rawToString(Object _raw) {
    return (String) _raw;
  }

  public <T> T stringToRaw(Object _value) {
    return (T) _value;
  }

}
