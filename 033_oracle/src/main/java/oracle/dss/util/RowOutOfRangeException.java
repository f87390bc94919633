package oracle.dss.util;

/**
 * A row asked of data access that its data does not hold.
 */
public class RowOutOfRangeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RowOutOfRangeException(int row, int extent)
    {
        super("Row " + row + " is out of range 0.." + (extent - 1));
    }
}
