/*
 * Collection of parameter definitions keyed by name. normalize checks a caller's map against them,
 * and convertToRaw builds the raw value map handed to an operation.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParameterTypes
{
    public ParameterTypes(Collection<ParameterType> parameterTypes)
    {
        // A later definition with the same name replaces an earlier one.
        for (ParameterType parameterType : parameterTypes)
            parameterTypeMap.put(parameterType.getName(), parameterType);
    }

    public Collection<String> getParameterNames()
    {
        return parameterTypeMap.keySet();
    }

    public ParameterType getParameterType(String name)
    {
        return parameterTypeMap.get(name);
    }

    /**
     * Returns the same map, possibly with entries removed, or null when it contains a name that is
     * not declared or lacks a mandatory value. A null input becomes an immutable empty map, which
     * stays untouched because the check finds no entries to remove.
     */
    Map<String, String> normalize(Map<String, String> parameters)
    {
        if (parameters == null)
            parameters = Collections.emptyMap();
        for (String name : parameters.keySet())
        {
            if (!parameterTypeMap.containsKey(name))
                return null;
        }
        for (ParameterType parameterType : parameterTypeMap.values())
        {
            if (!parameterType.normalize(parameters))
                return null;
        }
        return parameters;
    }

    /**
     * The result has one key per declared parameter, not per supplied value. Values are null where
     * nothing was given and no default exists, or where conversion failed.
     */
    Map<String, Object> convertToRaw(ValueConverter converter,
            Map<String, String> normalizedParameters)
    {
        Map<String, Object> converted = new HashMap<>();
        for (String name : parameterTypeMap.keySet())
            converted.put(name, parameterTypeMap.get(name).convertToRaw(converter,
                    normalizedParameters));
        return converted;
    }

    private final Map<String, ParameterType> parameterTypeMap = new HashMap<>();
}
