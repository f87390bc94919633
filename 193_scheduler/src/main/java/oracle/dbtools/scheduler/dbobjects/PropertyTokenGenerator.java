package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.ddl.TokenContext;
import oracle.javatools.db.ddl.TokenGenerator;

/**
 * Token generator that writes the value of a named property from the TokenContext.
 */
public class PropertyTokenGenerator extends TokenGenerator
{
    /**
     * Name of the context property whose value becomes the token text.
     */
    private String propertyName;
    
    /**
     * Creates a new PropertyTokenGenerator with the given property name
     * @param propertyName the String name of the property identified by this token generator
     */
    public PropertyTokenGenerator(String propertyName)
    {
        this.propertyName = propertyName;
    }

    /**
     * Gets the token (generates it) and appends it to the TokenContext
     * @param context the TokenContext to which this token is appended
     * @see TokenGenerator#generateToken(TokenContext)
     */
    public void generateToken(TokenContext context)
    {
    	// The property value is cast to String, so a non-String value throws ClassCastException
    	// here.
    	context.append((String) context.getPropertyValue(propertyName));
    }
    
    /**
     * Determines if the token is to be generated
     * @param context the TokenContext from which to get the token value
     * @return always true
     */
    public Object evaluateToken(TokenContext context)
    {
		// Always true, so the token is generated whenever its generator is reached.
		return true;
    }
    
} // class PropertyTokenGenerator
