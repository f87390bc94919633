package oracle.dss.util;

/**
 * A column asked of data access that its data does not hold.
 */
public class ColumnOutOfRangeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ColumnOutOfRangeException(int column, int extent)
    {
        super("Column " + column + " is out of range 0.." + (extent - 1));
    }
}
