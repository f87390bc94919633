package oracle.dss.util;

/**
 * A edge asked of data access that its data does not hold.
 */
public class EdgeOutOfRangeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EdgeOutOfRangeException(int edge, int extent)
    {
        super("Edge " + edge + " is out of range 0.." + (extent - 1));
    }
}
