package oracle.dss.util.xml;

/**
 * Thrown when a node holds no property of the name asked for.
 */
public class NoSuchPropertyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NoSuchPropertyException(String name)
    {
        super(name);
    }
}
