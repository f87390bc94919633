package oracle.dbtools.rest.resource.jdbc;

import java.util.Map;

/**
 * Represents the result of generating parameters from a given request.
 */
public interface ParameterResult {
    
    /**
     * <p>
     * Generate the parameters from the given request and return the
     * parameter values in the returned {@code Map}.
     * </p>
     * 
     * @return the parameters from the given request.
     */
    public Map<String, Object> parameters();
}
