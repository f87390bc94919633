package oracle.dbtools.raptor.timesten.grid.editors;

/**
 * Physical Group editor window
 */
public class PGEditor
{
}
