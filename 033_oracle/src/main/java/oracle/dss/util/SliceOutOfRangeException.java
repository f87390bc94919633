package oracle.dss.util;

/**
 * A slice asked of data access that its data does not hold.
 */
public class SliceOutOfRangeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SliceOutOfRangeException(int slice, int extent)
    {
        super("Slice " + slice + " is out of range 0.." + (extent - 1));
    }
}
