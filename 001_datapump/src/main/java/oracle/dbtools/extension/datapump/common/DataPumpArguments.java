package oracle.dbtools.extension.datapump.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * This DataPumpArguments class holds all Data Pump command arguments. It includes lookup by key methods.
 */
@SuppressWarnings("serial")
public class DataPumpArguments extends HashMap<String, Object>
{
    /**
     * The context is held but no method in this class reads it.
     */
    private final ScriptRunnerContext _ctx;

    public DataPumpArguments(ScriptRunnerContext ctx) {
        _ctx = ctx;
    }

    /**
     * Presence check only; a key stored with a null value still counts, which lets valueless flags
     * be recorded.
     */
    public boolean has(String opt) {
        return super.containsKey(opt);
    }

    public boolean contains(String opt) {
        return has(opt);
    }

    public Object get(String opt) {
        return super.get(opt);
    }

    // Gets argument value as a String.
    // value will be null if opt not found
    public String getString(String opt) {
        return (String)get(opt);
    }

    // Gets argument value as a boolean.
    // value defaults to false if opt not found
    public boolean getBoolean(String opt) {
        // Throws ClassCastException if the stored value is not a Boolean, for example the string
        // "true".
        if (get(opt) != null)
            return (boolean)get(opt);
        return false;
    }

    // Gets argument value as a Integer.
    // value will be null if opt not found
    public Integer getInteger(String opt) {
        if (get(opt) != null) {
            // Throws ClassCastException if the value was stored as a String rather than an
            // Integer.
            return (Integer)get(opt);
        }
        return null;
    }

    // Gets argument value as a List.
    // value will be null if opt not found
    @SuppressWarnings("unchecked")
    public List<String> getList(String opt) {
        // A string value is split on commas and replaced in the map, so later calls return the
        // same List instance.
        Object obj = get(opt);
        if (obj != null) {
            if (obj instanceof List)
                return (List<String>)obj;

            //NOTE: Assume it is a comma separated string value and convert and store as List.
            List<String> list = new ArrayList<String>(Arrays.asList(((String)obj).split(",")));
            // Storing the list back means a caller's edits to the returned list change the stored
            // argument.
            put(opt, list);
            return list;
        }

        return null;
    }
}
