/*
 * Describes one Data Pump option: the operation it applies to, the sub-program and sub-program id
 * it maps to, its parameter type, an optional generated boolean string and an optional enum class
 * that restricts its values. The three shorter constructors delegate to the six-argument one,
 * passing STRING as the type and null for the missing string and class. Value checks go through
 * isValidValue, which relies on getEnumFromString.
 */
package oracle.dbtools.extension.datapump.common;

/**
 * This Data Pump Options object holds meta data for each Data Pump option.
 * This data is used for listing all options and sub-programs, and validating arguments
 *
 */
public class DataPumpOption
{
    public enum Operation {
        EXPORT,
        IMPORT,
        BOTH
    }

    // Public ENUM SubProgram for known types
    public enum SubProgram {
        FILE,
        FILTER,
        LOGFILE,
        OPEN,
        PARALLEL,
        PARAMETER,
        DATA_FILTER,
        DUMPFILE,
        METADATA_TRANSFORM,
        REMAP,
        SCHEMAS,
        START,
        UNKNOWN,
        WAIT
    }

    public enum ParameterType {
        BOOLEAN,
        NUMBER,
        PLSQL,
        STRING
    }

    private Operation _operation = null;
    private SubProgram _subProgram = null;
    private String _subProgramId = null;
    private ParameterType _type = ParameterType.STRING;
    private String _genBoolean = null;
    private Class _validValues = null;

    public DataPumpOption(Operation operation, SubProgram subProgram, String subProgramId) {
        this(operation, subProgram, subProgramId, ParameterType.STRING, null, null);
    }

    public DataPumpOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type) {
        this(operation, subProgram, subProgramId, type, null, null);
    }

    public DataPumpOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type, String genBoolean) {
        this(operation, subProgram, subProgramId, type, genBoolean, null);
    }

    public DataPumpOption(Operation operation, SubProgram subProgram, String subProgramId, ParameterType type, String genBoolean, Class validValues) {
        _operation = operation;
        _subProgram = subProgram;
        _subProgramId = subProgramId;
        _type = type;
        _validValues = validValues;
        _genBoolean = genBoolean;
    }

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
     * Accepts every value when no enum class is set; otherwise the value must name one of its
     * constants once trimmed and upper-cased, so with SubProgram.class the input " wait " becomes
     * WAIT and passes, while "halt" fails.
     */
    public boolean isValidValue(String value) {
        if (_validValues == null)
            return true;

        return (getEnumFromString(_validValues, value) != null);
    }

    public String getGenBoolean() {
        return _genBoolean;
    }

    public ParameterType getParameterType() {
        return _type;
    }

    /**
     * Turns the IllegalArgumentException that Enum.valueOf throws for an unmatched name into null,
     * and also returns null when the class or string is null, so callers test for null instead of
     * catching.
     */
    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
        if (c != null && string != null) {
            try {
                return Enum.valueOf(c, string.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
