package oracle.dbtools.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers for converting between names, strings and a small set of boxed value types; the
 * private constructor prevents instances.
 */
public final class PrimitiveTypes
{
  private PrimitiveTypes()
  {
  }
  
  /** 
   * Given a String object representing a qualified or simple primitive 
   * datatype name returns the associated Class.
   * 
   * @param primitiveTypeName
   * A qualified or simple primitive datatype name. Valid values include: 
   * java.lang.String and java.lang.Integer.
   * 
   * @throws IllegalArgumentException
   * If the datatype name is not currently supported.
   * @throws NullPointerException
   * If the primitiveTypeName is null
   * 
   * @return
   * A java.lang.Class object instance representing the datatype.
   */
  public static Class<?> classOf( final String primitiveTypeName ) {
    if( primitiveTypeName == null ) {
      throw new NullPointerException( "primitiveType must not be null" );
    }

    // The "java.lang." prefix is stripped first so that "java.lang.Integer" and "Integer" resolve
    // alike. "java.lang.int" also becomes "int" and maps to Integer.class.
    Class<?> primitiveType = null;
    String primitiveType2 = primitiveTypeName;
    if (primitiveType2.startsWith("java.lang.")) {
      primitiveType2 = primitiveType2.substring("java.lang.".length());
    }

    // Matching is case sensitive, and primitive keywords map to their wrapper classes, so "int"
    // gives Integer.class. "string" or "Short" throws.
    if("String".equals(primitiveType2)) {
      primitiveType = String.class;
    }
    else if("Integer".equals(primitiveType2) || "int".equals(primitiveType2)) {
      primitiveType = Integer.class;
    }
    else if("Long".equals(primitiveType2) || "long".equals(primitiveType2)) {
      primitiveType = Long.class;
    }
    else if("Boolean".equals(primitiveType2) || "boolean".equals(primitiveType2)) {
      primitiveType = Boolean.class;
    }
    else if("Double".equals(primitiveType2) || "double".equals(primitiveType2)) {
      primitiveType = Double.class;
    } else {
      throw new IllegalArgumentException( primitiveType2 + " is not a supported primitive datatype" );
    }

    return primitiveType;
  }
  
  /**
   * @return true for the number types: the primitive ones, their wrappers and the other
   *         {@link Number}s
   */
  public static boolean isNumeric(final Class<?> type) {
    return Number.class.isAssignableFrom(type) || (type.isPrimitive() && type != boolean.class && type != char.class && type != void.class);
  }

  /**
   * Returns true of the specified String object only contains the following 
   * characters: \d/./-/+/e/E
   * 
   * @param text
   * String to test.
   * 
   * @return
   * true if numeric, otherwise false.
   * 
   * @throws NullPointerException
   * If text is null.
   */
  public static boolean isNumeric(final CharSequence text) {
    // The whole input must match. "-12.5e3" and "1." pass, while "", "+1" and ".5" fail because a
    // leading sign may only be '-' and at least one digit must come first.
    return NUMERIC.matcher(text).matches();
  }
  
  /**
   * Returns the String representation of a Boolean object.
   * 
   * @param value
   * A Boolean value.
   * 
   * @return
   * A String representation of a Boolean object. If value is null,
   * null is returned.
   */
  public static String string( final Boolean value ) {
    if( value == null ) {
      return null;
    }
    else {
      return value ? "true" : "false";
    }

  }

  /**
   * The same as calling {@link Object#toString() value.toString()} unless value
   * is null. In this case null is returned.
   * 
   * @param value
   *          the value to convert to a string.
   * 
   * @return null if value is null, otherwise value.toString() is returned.
   */
  public static String string( final Object value ) {
    if( value == null ) {
      return null;
    }

    return value.toString();
  }
  
  /**
   * Converts the specified value to the specified primitive type.
   * CharSequence values are parsed, Number values are converted and
   * Boolean values are returned as is.
   * 
   * @param data
   * A CharSequence, Number or Boolean value.
   * 
   * @param primitiveType
   * The target primitive type.
   * 
   * @return
   * If the data parameter is a String, a T is returned representing the String.
   * If the data parameter is a Number, a T is returned representing
   * the Number value. If the data parameter is a Boolean, a
   * Boolean is returned.
   * 
   * @throws IllegalArgumentException
   * If the data parameter is an unsupported instance value.
   * If the datatype represented by the primitiveType parameter is not a 
   * primitive supported by the PrimitiveTypes class.
   * 
   * @throws NumberFormatException
   * If a Number is being resolved and the String representation is not a valid number.
   */
  @SuppressWarnings( "unchecked" )
  public static <T> T valueOf(final Object data, final Class<T> primitiveType) {
    Object value = null;

    // Text is handed to the String overload, so for text the supported targets are String,
    // Integer, Long, Boolean, Double and Timestamp.
    if( data instanceof CharSequence ) 
    {
      value = PrimitiveTypes.valueOf( data.toString(), primitiveType );
    }
    else if( data instanceof Number ) 
    {
      final Number n = (Number)data;

      // Numbers are narrowed or widened through Number's conversions without range checks. 3.9 as
      // Integer gives 3, and 300 as Byte gives 44. A Number can never become a String or Boolean
      // here.
      if( Integer.class == primitiveType ) {
        value = n.intValue();
      }
      else if( Long.class == primitiveType ) {
        value = n.longValue();
      }
      else if( Double.class == primitiveType ) {
        value = n.doubleValue();
      } 
      else if ( Short.class == primitiveType ) {
        value = n.shortValue();
      }
      else if ( Byte.class == primitiveType ) {
        value = n.byteValue();
      }
      else if ( Float.class == primitiveType ) {
        value = n.floatValue();
      }
      else 
      {
        throw new IllegalArgumentException( primitiveType + " is not a supported primitive datatype" );
      }
    }
    else if( data instanceof Boolean ) 
    {
      // A Boolean only converts to Boolean; no numeric or text form is produced.
      if( Boolean.class == primitiveType ) {
        value = data;
      }
      else 
      {
        throw new IllegalArgumentException( primitiveType + " is not a supported primitive datatype" );
      }
    }
    else 
    {
      // This branch also handles null data, which throws rather than returning null as the String
      // overload does. The message names the target type even when the data's type is the problem.
      throw new IllegalArgumentException( primitiveType + " is not a supported primitive datatype" );
    }
    
    return primitiveType.cast( value );
  }

  /**
   * Returns an object representing a primitive value represented by the specified String instance.
   * 
   * @param data
   * The string representation of the underlying primitive value. Examples include:
   * 1.0, "1", "true", "test.
   * 
   * @param primitiveType
   * The expected primitive type. Valid values include:
   * String.class, Boolean.class, Integer.class, Long.class, Double.class and Timestamp.class
   * 
   * @return
   * The primitive value represented by the String's contents. If the Class type
   * is String the instance is returned. If data is null, null is returned.
   * 
   * @throws IllegalArgumentException
   * If the primitiveType is not supported.
   * 
   * @throws NumberFormatException
   * If the String is meant to represent a primitive integer, long or double 
   * and the number format is invalid.
   */
  @SuppressWarnings( "unchecked" )
  public static <T> T valueOf(final String data, final Class<T> primitiveType) {
    // Null text yields null for every target type, before the target type is checked.
    if( data == null ) {
      return null;
    }

    Object value = null;

    if( String.class == primitiveType ) {
      value = data;
    }
    else if( Integer.class == primitiveType ) {
      // Integer, Long and Double parsing does not trim, so " 1" throws NumberFormatException.
      value = Integer.valueOf( data );
    }
    else if( Long.class == primitiveType ) {
      value = Long.valueOf( data );
    }
    else if( Boolean.class == primitiveType ) {
      // Never throws: any text other than "true" in any case gives false.
      value = Boolean.valueOf( data );
    }
    else if( Double.class == primitiveType ) {
      value = Double.valueOf( data );
    }
    else if( Timestamp.class == primitiveType ) {
      value = new Timestamp( Timestamps.valueOf( data ) );
    } 
    else {
      throw new IllegalArgumentException( primitiveType + " is not a supported primitive datatype" );
    }

    return primitiveType.cast( value );
  }
  
  /**
   * Returns true if the specified object is one of the following types:
   * String, Long, Integer, Boolean, Double, Timestamp, BigDecimal or BigInteger.
   * 
   * @param instance
   * The object value to test.
   * 
   * @return
   * true if a supported primitive type.
   */
  public static boolean isPrimitive(final Object instance) {
    if( instance == null ) {
      return false;
    }

    // This is an exact class match, so subclasses of a listed type return false. Short, Byte and
    // Float are not listed even though valueOf(Object, Class) can produce them.
    final Class<?> type = instance.getClass();
    return PRIMITIVE_TYPES.contains(type);
  }
  
  private static final List<Class<?>> PRIMITIVE_TYPES = java.util.Arrays.asList(new Class<?>[] { 
      String.class, 
      Long.class, 
      Integer.class, 
      Boolean.class, 
      Double.class, 
      Timestamp.class, 
      BigDecimal.class, 
      BigInteger.class } ); 
  
  private static final Pattern NUMERIC = Pattern.compile( "^-?[0-9]+(\\.?[0-9]*)?([eE]?[-+]?[0-9]*)?$" );
}
