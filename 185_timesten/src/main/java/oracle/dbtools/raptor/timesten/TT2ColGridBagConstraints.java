package oracle.dbtools.raptor.timesten;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Constraints of a two column form (a label, then its field): new_row() moves to the first column
 * of the next row (new_row(n): n rows down), col2() to the second column of the same row, which takes the extra width.
 */
public class TT2ColGridBagConstraints extends GridBagConstraints
{
  private static final long serialVersionUID = 1L;

  public TT2ColGridBagConstraints()
  {
    gridy = -1;
    insets = new Insets(3, 3, 3, 3);
  }

  public void new_row()
  {
    new_row(1);
  }

  /** Moves down the given number of rows, to the first column. */
  public void new_row(int rows)
  {
    gridy += rows;
    gridx = 0;
    weightx = 0.0;
    fill = NONE;
    anchor = LINE_START;
  }

  public void col2()
  {
    gridx = 1;
    weightx = 1.0;
    fill = HORIZONTAL;
    anchor = LINE_START;
  }
}
