package oracle.ewt.grid;

/**
 * Adapter class for the GridEditListener interface.
 */
abstract public class GridEditAdapter
    implements GridEditListener
{
    /**
     * Called before the specified cell becomes the edit cell.
     * @param e The associated GridEvent.
     */
    public void cellEditing(GridEvent e)
    {}

    /**
     * Called after the specified cell becomes the edit cell.
     * @param e The associated GridEvent.
     */
    public void cellEdited(GridEvent e)
    {}
}
