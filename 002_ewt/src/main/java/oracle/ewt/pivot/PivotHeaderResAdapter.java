/*
 * Supplies empty bodies for all four header resize callbacks, so a subclass overrides only those
 * it needs.
 */
package oracle.ewt.pivot;

public abstract class PivotHeaderResAdapter
  implements PivotHeaderResListener
  {
  public void headerColumnResizing( PivotHeaderEvent e )
    {
    }

  public void headerColumnResized( PivotHeaderEvent e )
    {
    }

  public void headerRowResizing( PivotHeaderEvent e )
    {
    }

  public void headerRowResized( PivotHeaderEvent e )
    {
    }
  }
