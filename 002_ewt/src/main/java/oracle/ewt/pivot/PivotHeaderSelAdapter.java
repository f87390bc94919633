package oracle.ewt.pivot;

/**
 *  A simple adapter class (all methods are empty).  Makes it simple
 *  for users to implement the PivotHeader Selection Listener interface.
 **/

public abstract class PivotHeaderSelAdapter
  implements PivotHeaderSelListener
  {
  /**
   * Every method is empty, so by default nothing is ever vetoed or handled.
   */
  public void headerCellSelecting( PivotHeaderEvent e ){}
  public void headerCellSelected( PivotHeaderEvent e ){}
  public void headerCellDeselecting( PivotHeaderEvent e ){}
  public void headerCellDeselected( PivotHeaderEvent e ){}
  public void headerRowSelecting( PivotHeaderEvent e ){}
  public void headerRowSelected( PivotHeaderEvent e ){}
  public void headerRowDeselecting( PivotHeaderEvent e ){}
  public void headerRowDeselected( PivotHeaderEvent e ){}
  public void headerColumnSelecting( PivotHeaderEvent e ){}
  public void headerColumnSelected( PivotHeaderEvent e ){}
  public void headerColumnDeselecting( PivotHeaderEvent e ){}
  public void headerColumnDeselected( PivotHeaderEvent e ){}
  } // PivotHeaderSelAdapter
