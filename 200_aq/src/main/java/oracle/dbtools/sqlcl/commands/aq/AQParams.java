/*
 * Immutable description of one AQ parameter: its name, its value type from ParameterType and a
 * default value, each fixed at construction and read through getters.
 */
package oracle.dbtools.sqlcl.commands.aq;

public class AQParams {

    private final String _name;
    private final ParameterType _type;
    private final Object _default;

    public enum ParameterType {
        BOOLEAN,
        NUMBER,
        PLSQL,
        STRING
    }

    public AQParams(String name, ParameterType type, Object defaultValue) {
        this._name = name;
        this._type = type;
        this._default = defaultValue;
    }

    public String getName() {
        return _name;
    }

    public ParameterType getType() {
        return _type;
    }

    public Object getDefault() {
        return _default;
    }
}
