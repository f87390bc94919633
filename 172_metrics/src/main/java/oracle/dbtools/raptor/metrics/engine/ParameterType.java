/*
 * Immutable definition of one parameter: its name, its value type, whether it may be omitted, and
 * a default kept as a string. normalize drops values equal to the default and rejects a missing
 * mandatory value. convertToRaw turns the string form into a raw value through the value type and
 * a converter.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParameterType
{
    /**
     * Mandatory and without a default.
     */
    public ParameterType(String name, ValueType<?> type)
    {
        this.name = name;
        this.type = type;
        optional = false;
        defaultValueRep = null;
    }

    /**
     * Always optional. The default is kept as its toString form, or null.
     */
    public ParameterType(String name, ValueType<?> type, Object defaultValue)
    {
        this.name = name;
        this.type = type;
        optional = true;
        defaultValueRep = defaultValue != null ? defaultValue.toString() : null;
    }

    /**
     * Lets the caller set the optional flag and the default string independently; RealParameter
     * uses it.
     */
    ParameterType(String name, ValueType<?> type, boolean optional, String defaultValueRep)
    {
        this.name = name;
        this.type = type;
        this.optional = optional;
        this.defaultValueRep = defaultValueRep;
    }

    public String getName()
    {
        return name;
    }

    public ValueType<?> getType()
    {
        return type;
    }

    public boolean isOptional()
    {
        return optional;
    }

    /**
     * Edits the map in place. An optional value equal to the default is removed, so {n:"10"} with
     * default "10" becomes {} and equivalent parameter sets look the same. It returns false only
     * when a mandatory name is absent, including when the map is null.
     */
    boolean normalize(Map<String, String> normalizedParameters)
    {
        if (normalizedParameters != null && normalizedParameters.containsKey(name))
        {
            if (optional && Objects.equals(defaultValueRep, normalizedParameters.get(name)))
                normalizedParameters.remove(name);
        }
        else if (!optional)
            return false;
        return true;
    }

    Object convertToRaw(ValueConverter converter, Map<String, String> normalizedParameters)
    {
        // A missing entry or a null map falls back to the default string, and with no default the
        // result is null.
        String representation = normalizedParameters != null ?
                normalizedParameters.get(name) : null;
        if (representation == null)
            representation = defaultValueRep;
        Object rawValue = null;
        if (representation != null)
            try
            {
                rawValue = type.genericToRaw(converter, type.stringRepToGeneric(representation));
            }
            catch (RuntimeException ex)
            {
                // A string that cannot be parsed or converted is logged, and null is returned
                // rather than thrown.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                        "unable to convert string representation '" + representation +
                        "' for parameter '" + getName() + "'", ex);
            }
        return rawValue;
    }

    private final String name;
    private final ValueType<?> type;
    private final boolean optional;
    private final String defaultValueRep;
}
