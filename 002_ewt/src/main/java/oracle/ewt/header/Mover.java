/*
 * Starts moving a header item after a 500 ms hold. schedule records the header, item and point and
 * arms one shared task; unless that header cancels first, the task calls startMoving. The item and
 * point then read -1, so getPoint is -1 whenever no move is pending.
 */
package oracle.ewt.header;

import oracle.ewt.thread.Task;
import oracle.ewt.thread.TaskEvent;
import oracle.ewt.thread.TaskScheduler;

class Mover implements Task
{
  public static Mover getMover()
  {
    if (_sMover == null)
    {
      _sMover = new Mover();
    }
    return _sMover;
  }

  public void schedule(Header header, int whichItem, int whichPoint)
  {
    _header = header;
    _item = whichItem;
    _point = whichPoint;
    _cancel = false;
    // start moving after a 500 ms drag delay
    TaskScheduler.getDefaultTaskScheduler().schedule(this, 500);
  }

  /**
   * Ignored for any header other than the one last scheduled.
   */
  public void cancel(Header header)
  {
    if (_header == header)
    {
      _cancel = true;
      _point = -1;
      _item = -1;
      TaskScheduler.getDefaultTaskScheduler().cancel(this);
    }
  }

  public int getPoint()
  {
    return _point;
  }

  public void runTask(TaskEvent e)
  {
    if (!_cancel)
    {
      _header.startMoving(_item, _point);
    }
    _point = -1;
    _item  = -1;
  }
  
  private static Mover _sMover = null;

  private Header _header;
  private int _item;
  private int _point;
  private boolean _cancel;
}
