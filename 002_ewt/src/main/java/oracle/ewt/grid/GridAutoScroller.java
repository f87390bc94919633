/*
 * A single shared scroller that, on each timer tick, moves a grid one visible column and/or row
 * past its current visible edge in the requested directions, and grows the selection to that
 * column or row. schedule() records the target grid and directions and starts the timer only if it
 * is not already running; later calls only change the fields that the next run() reads. run()
 * schedules itself again while either direction still moves. It clears the scheduled flag once
 * nothing moves. cancel() stops the timer and makes any tick that still fires return without doing
 * anything.
 */
package oracle.ewt.grid;

import java.awt.Point;

import oracle.ewt.timer.Timer;

/**
 * Scroll the grid in a continuous fashion, growing the selection
 * as it goes.
 *
 * The autoscroller runs on a timer, asynchronously from the events
 * that scheduled it.
 */
class GridAutoScroller
  implements Runnable
{

  /**
   * Creates the instance on the first call and returns the same one afterwards, so all grids share
   * one timer and one set of direction flags.
   */
  public static GridAutoScroller getAutoScroller()
  {
    if (_sAutoScroller == null)
      _sAutoScroller = new GridAutoScroller();

    return _sAutoScroller;
  }

  public void schedule(
    Grid    scrollee,
    boolean horizontal,
    boolean hDecrease,
    boolean vertical,
    boolean vDecrease)
  {
    _scrollee      = scrollee;
    _horizontal    = horizontal;
    _vertical      = vertical;
    _hDecrease     = hDecrease;
    _vDecrease     = vDecrease;
    _cancel        = false;

    // A run is already pending; it will read the fields just updated, so starting the timer again
    // is skipped.
    if (_scheduled)
      return;

    _scheduled = true;
    _timer.schedule(_INITIAL_SCROLLING_DELAY);
  }

  public void cancel()
  {
    _timer.cancel();
    _scheduled = false;
    _cancel    = true;
  }

  /**
   * Cancels only when the given grid is the current target, so one grid cannot stop scrolling that
   * belongs to another.
   */
  public void cancel(Grid scrollee)
  {
    if (_scrollee == scrollee)
      cancel();
  }

  public void run()
  {
    // Set by cancel(); a tick that was already queued does nothing and does not schedule another.
    if (_cancel)
      return;

    Grid  scrollee = _scrollee;
    Point origin   = scrollee.getCanvasOrigin();

    boolean hScrolled = false;
    boolean vScrolled = false;

    // Repaints stay frozen during the scroll and selection growth; the finally block unfreezes
    // them even if a call throws.
    scrollee.freezeRepaints();

    try
    {
      if (_horizontal)
      {
        int column = -1;

        if (_hDecrease)
        {
          // -origin.x is the canvas x of the left visible edge; for example, origin.x = -300 looks
          // up the column at canvas x 300, and its previous visible column is the next one to
          // bring into view.
          column = scrollee.getColumnAt(-origin.x);

          if (column != -1)
            column = scrollee.getPreviousVisibleColumn(column);
        }
        else
        {
          int extentWidth = scrollee.getInnerSize().width;

          // The column at the right visible edge, -origin.x + extentWidth, is found first, then
          // the next visible column after it.
          column = scrollee.getColumnAt(-origin.x + extentWidth);

          if (column != -1)
            column = scrollee.getNextVisibleColumn(column);
        }

        // -1 means there is no column at the edge or none beyond it, so this tick does no
        // horizontal scroll.
        if (column != -1)
        {
          // The scroll and the selection growth happen together under the grid's paint lock.
          synchronized (scrollee.__paintLock)
          {
            scrollee.scrollColumnIntoView(column);
            scrollee.growSelection(true, column);

            hScrolled = true;
          }
        }
      }

      if (_vertical)
      {
        int row = -1;

        if (_vDecrease)
        {
          row = scrollee.getRowAt(-origin.y);

          if (row != -1)
            row = scrollee.getPreviousVisibleRow(row);
        }
        else
        {
          int extentHeight = scrollee.getInnerSize().height;

          row = scrollee.getRowAt(-origin.y + extentHeight);

          if (row != -1)
            row = scrollee.getNextVisibleRow(row);
        }

        if (row != -1)
        {
          synchronized (scrollee.__paintLock)
          {
            scrollee.scrollRowIntoView(row);
            scrollee.growSelection(false, row);
            vScrolled = true;
          }
        }
      }
    }
    finally
    {
      scrollee.unfreezeRepaints();
    }

    // Repeats while at least one direction moved. Once neither moves, clearing _scheduled lets the
    // next schedule() start the timer again with the initial delay.
    if (hScrolled || vScrolled)
      _timer.schedule(_REPEAT_SCROLLING_DELAY);
    else
      _scheduled = false;
  }


  private GridAutoScroller()
  {
  }

  private Timer _timer = new Timer(this, "GridAutoScroller");
  private Grid  _scrollee;

  private boolean _hDecrease;
  private boolean _vDecrease;
  private boolean _horizontal;
  private boolean _vertical;
  private boolean _cancel;
  private boolean _scheduled;

  /**
   * The first step waits longer than each repeated step.
   */
  private static final int _INITIAL_SCROLLING_DELAY = 200;
  private static final int _REPEAT_SCROLLING_DELAY  = 100;

  private static GridAutoScroller _sAutoScroller;
}
