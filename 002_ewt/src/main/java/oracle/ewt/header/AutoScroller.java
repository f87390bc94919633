/*
 * Scrolls a header one item at a time while a repeating task runs. schedule stores the header and
 * direction and arms the task after an initial delay. Each run scrolls the next hidden item at the
 * chosen edge into view and rearms itself at a shorter delay. Scrolling stops when no such item
 * exists or cancel is called. A single shared instance serves every header, so only one header
 * auto-scrolls at a time.
 */
package oracle.ewt.header;

import oracle.ewt.thread.Task;
import oracle.ewt.thread.TaskEvent;
import oracle.ewt.thread.TaskScheduler;

class AutoScroller implements Task
{
  /**
   * Delays handed to the default TaskScheduler: the first step waits longer than each repeat.
   */
  private static final int  _INITIAL_SCROLLING_DELAY = 200;
  private static final int  _REPEAT_SCROLLING_DELAY = 100;

  /**
   * Lazily creates the shared instance; every caller gets the same object.
   */
  public static AutoScroller getAutoScroller()
  {
    if (_sAutoScroller == null)
    {
      _sAutoScroller = new AutoScroller();
    }
    return _sAutoScroller;
  }

  /**
   * Rescheduling replaces the target and direction and clears any earlier cancel.
   */
  public void schedule(Header header, boolean direction)
  {
    _scrollee = header;
    _decrease = direction;
    _cancel = false;
    TaskScheduler.getDefaultTaskScheduler().schedule(this, _INITIAL_SCROLLING_DELAY);
  }

  public void runTask(TaskEvent e)
  {
    // Covers a run that was already dispatched when cancel was called.
    if (_cancel)
    {
      return;
    }

    if (_decrease)
    {
      if (_scrollee.isHorizontal())
      {
        // Finds the item at the leading edge of the visible area and then the visible item before
        // it; -1 means nothing is left to reveal.
        _newIndex = _scrollee.getItemAt(_scrollee.getInnerOrigin().x, 0);
      }
      else
      {
        _newIndex = _scrollee.getItemAt(0, _scrollee.getInnerOrigin().y);
      }
      _newIndex = _scrollee.getPreviousVisibleItem(_newIndex);
      if (_newIndex == -1)
      {
        return;
      }
    }
    else
    {
      int totalCount = _scrollee.getItemCount();
      int lastItemIndex = totalCount - 1;

      if (_scrollee.isHorizontal())
      {
        // The pixel just past the trailing edge of the visible area picks the partly hidden or
        // next item.
        int rightSide = _scrollee.getInnerOrigin().x + _scrollee.getInnerSize().width;
        _newIndex = _scrollee.getItemAt(rightSide, 0);
      }
      else
      {
        int bottomSide = _scrollee.getInnerOrigin().y + 
          _scrollee.getInnerSize().height;
        _newIndex = _scrollee.getItemAt(0, bottomSide);
      }
      // getItemAt may return -1 beyond the last item, and that index must not reach
      // getNextVisibleItem.
      if (_newIndex != -1)
      {
        _newIndex = _scrollee.getNextVisibleItem(_newIndex);
      }
      if (_newIndex == -1)
      {
        return;
      }
    }
    // Each step scrolls one item into view and then rearms the task at the repeat delay.
    _scrollee.scrollItemIntoView(_newIndex);
    TaskScheduler.getDefaultTaskScheduler().schedule(this, _REPEAT_SCROLLING_DELAY);
  }

  public void cancel()
  {
    _cancel = true;
    TaskScheduler.getDefaultTaskScheduler().cancel(this);
  }

  public void cancel(Header header)
  {
    // Only the header being scrolled can stop it, so another header's cancel leaves it running.
    if (_scrollee == header)
    {
      cancel();
    }
  }

  public Header getScrollee()
  {
    return _scrollee;
  }
  
  protected AutoScroller()
  {
    // Nothing to do;
  }

  protected int getNewIndex()
  {
    return _newIndex;
  }

  protected boolean isCancelled()
  {
    return _cancel;
  }  
  
  private static AutoScroller _sAutoScroller = null;
  
  private Header _scrollee;
  private boolean _decrease;
  private boolean _cancel;
  private int _newIndex;
}
