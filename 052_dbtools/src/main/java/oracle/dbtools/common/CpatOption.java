/*
 * Describes one option of the advisor tool: the operation that uses it, its sub-program and id,
 * its value type, an optional genBoolean string, and an optional enum class that limits its valid
 * values. The shorter constructors chain to the full one, filling in STRING as the type and null
 * for the rest. getEnumFromString serves isValidValue and other callers.
 */
package oracle.dbtools.common;

public class CpatOption {

  public enum Operation {
    ADVISE
    , COMMON
    , INFO
    , PROPERTIES
    , ANAPROP
  }

  public enum SubProgram {
    UNKNOWN
  }

  public enum ParameterType {
    BOOLEAN
    , NUMBER
    , PLSQL
    , STRING
    , STRINGLIST
  }

  private Operation _operation = null;
  private SubProgram _subProgram = null;
  private String _subProgramId = null;
  private ParameterType _type = ParameterType.STRING;
  private String _genBoolean = null;
  /**
   * A raw Class, so any enum type fits; isValidValue passes it to the generic lookup as an
   * unchecked call.
   */
  private Class  _validValues = null;


  public CpatOption(Operation operation, SubProgram subProgram, String subProgramId) {
    this(operation, subProgram, subProgramId, ParameterType.STRING, null, null);
  }

  public CpatOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type) {
    this(operation, subProgram, subProgramId, type, null, null);
  }

  public CpatOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type, String genBoolean) {
    this(operation, subProgram, subProgramId, type, genBoolean, null);
  }

  public CpatOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type, String genBoolean, Class validValues) {
    this._operation = operation;
    this._subProgram = subProgram;
    this._subProgramId = subProgramId;
    this._type = type;
    this._validValues = validValues;
    this._genBoolean = genBoolean;
  }

  /**
   * Get the operation that uses this option.
   * @return Operation
   */
  public Operation getOperation() {
    return _operation;
  }

  public SubProgram getSubProgram() {
    return _subProgram;
  }

  public String getSubProgramId() {
    return _subProgramId;
  }

  public Class getValidValuesClass() {
    return _validValues;
  }

  /**
   * Without an enum class any value, including null, is valid; with one, null or a name that
   * matches no constant is invalid.
   */
  public boolean isValidValue(String value) {
    if (_validValues == null) {
      return true;
    }
    else {
      return (getEnumFromString(_validValues, value) != null);
    }
  }

  public String getGenBoolean() {
    return _genBoolean;
  }

  public ParameterType getParameterType() {
    return _type;
  }

  /**
   * Looks up the enum constant named by the trimmed, upper-cased string.
   * @param c enum class
   * @param string constant name
   * @return the constant, or null if there is none
   */
  public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
    if( c != null && string != null ) {
      try {
        // " json " is trimmed and upper-cased to "JSON" before the lookup; a name that is not a
        // constant throws IllegalArgumentException, which is turned into null.
        return Enum.valueOf(c, string.trim().toUpperCase());
      } catch(IllegalArgumentException e) {
        return null;
      }
    }
    return null;
  }

}
