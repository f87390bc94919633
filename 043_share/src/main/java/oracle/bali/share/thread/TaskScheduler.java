package oracle.bali.share.thread;

import java.util.Enumeration;

import oracle.bali.share.event.ListenerManager;

/**
 * Runs tasks after a delay on a single shared Timer thread.
 * A task scheduled with zero delay runs as soon as the Timer fires.
 */
public class TaskScheduler
{
  // Static ----------------------------------------------------------------
  private static TaskScheduler _sTaskScheduler = null;
  
  /**
   * The lazy creation is not synchronized, so two threads calling this first at the same moment
   * may each build a scheduler.
   */
  public static TaskScheduler getDefaultTaskScheduler()
  {
    if (_sTaskScheduler == null)
      _sTaskScheduler = new TaskScheduler();

    return _sTaskScheduler;
  }

  // Instance --------------------------------------------------------------
  private TaskQueue _queue;
  private Timer        _timer;

  // Listener Manager
  private ListenerManager _listeners;

  // Variables to cache Thread properties
  private boolean _daemon;
  private String  _name     = _sDefaultName;
  private int     _priority = Thread.NORM_PRIORITY;

  // Constructors ---------------------------------------------------------
  public TaskScheduler()
  {
    _queue = new TaskQueue();
  }

  // Public ----------------------------------------------------------------
  public void schedule(Task task, int delay)
  {
    if (delay < 0)
      throw new IllegalArgumentException();

    long runAt = System.currentTimeMillis() + delay;

    // Set up the event in case something needs to veto the task
    SchedulerEvent e = new SchedulerEvent(this,
                                          SchedulerEvent.TASK_SCHEDULED,
                                          task,
                                          runAt);
    // Listeners are called outside the queue lock with id 1 and may veto the task. A veto leaves
    // the queue unchanged, including any earlier entry for the same task.
    this.processSchedulerEvent(e);
    if (e.isTaskRejected())
    {
      return;
    }

    TaskQueue queue = _queue;
    // Synchronize on the Queue - that's what the Timer gets a notification
    // of, so we could be notified in the middle of changing it
    synchronized (queue)
    {
      // Rescheduling a task that is already queued moves it, because the old entry is dropped
      // first. The timer is reset when the new entry becomes the head, or when the removed entry
      // may have been the head.
      boolean removed = queue.remove(task);
      if (queue.add(task, runAt) || removed)
        _getTimer().schedule(queue.getNextDelay());
    }
  }

  public void cancel(Task task)
  {
    TaskQueue queue = _queue;
    synchronized (queue)
    {
      // Only a queue change rearms the timer. Cancelling a task that is not queued does nothing.
      if (queue.remove(task))
      {
        Timer timer = _getTimer();
        // An empty queue stops the timer, because getNextDelay would throw on a null head.
        if (queue.isEmpty())
          timer.cancel();
        else
          timer.schedule(queue.getNextDelay());
      }
    }
  }

  public void setDaemon(boolean b)
  {
    // The value is cached so that a Timer created later by _getTimer picks it up.
    _daemon = b;

    // If there's a Timer, forward to it
    Timer timer = _timer;
    if (timer != null)
      timer.setDaemon(b);
  }

  public boolean isDaemon()
  {
    return _daemon;
  }

  public void setName(String name)
  {
    _name = name;

    // If there's a Timer, forward to it
    Timer timer = _timer;
    if (timer != null)
      timer.setName(name);
  }

  public String getName()
  {
    return _name;
  }

  public void setPriority(int priority)
  {
    _priority = priority;

    // If there's a timer, forward to it
    Timer timer = _timer;
    if (timer != null)
      timer.setPriority(priority);
  }

  public int getPriority()
  {
    return _priority;
  }

  /**
   * The listener manager is created lazily on the first add. Until then, processSchedulerEvent
   * notifies nobody.
   */
  public synchronized void addSchedulerListener(SchedulerListener l)
  {
    if (_listeners == null)
      _listeners = new ListenerManager();

    _listeners.addListener(l);
  }

  public synchronized void removeSchedulerListener(SchedulerListener l)
  {
    if (_listeners != null)
      _listeners.removeListener(l);
  }

  // Used by the TaskQueue
  protected void processTask(Task task, long scheduledAt)
  {
    // A task failure is swallowed so the queue keeps pumping. ThreadDeath is rethrown so that
    // stopping the thread still works.
    try
    {
      SchedulerEvent e = new SchedulerEvent(this,
                                            SchedulerEvent.TASK_RUNNING,
                                            task,
                                            scheduledAt);
      // Id 2 tells listeners the task is about to run, and they may still veto it at this point.
      this.processSchedulerEvent(e);
      if (!e.isTaskRejected())
      {
        TaskEvent te = new TaskEvent(this, task, scheduledAt);
        runTask(task, te);
      }
    }
    catch (ThreadDeath td)
    {
      throw td; // Re-throw it.
    }
    catch (Throwable t)
    {
      // Failures of a task are ignored so the queue keeps running
    }
  }

  // Protected -------------------------------------------------------------
  protected void runTask(Task task, TaskEvent te)
  {
    task.runTask(te);
  }
    
  /**
   *  Kills the Timer so that no Timer thread lingers after this
   *  scheduler has been finalized.
   */
  protected void finalize()
    throws Throwable
  {
    // The field is cleared before kill so that no later _getTimer call returns the dead Timer.
    Timer timer = _timer;
    if (timer != null)
    {
      // Get rid of the old timer
      _timer = null;
      timer.kill();
    }

    super.finalize();
  }

  protected void processSchedulerEvent(SchedulerEvent event)
  {
    int id = event.getID();
    ListenerManager listeners = _listeners;
    if (listeners != null)
    {
      Enumeration e = listeners.getListeners();
      if (e != null)
      {
        Object l;
        while (e.hasMoreElements())
        {
          l = e.nextElement();
          // Only ids 1 (scheduled) and 2 (running) are dispatched. Any other id is ignored.
          switch(id)
          {
            case SchedulerEvent.TASK_SCHEDULED:
              ((SchedulerListener)l).taskScheduled(event);
              break;
            case SchedulerEvent.TASK_RUNNING:
              ((SchedulerListener)l).taskRunning(event);
              break;
          }
        }
      }
    }
  }
  
  // Package ---------------------------------------------------------------
  Timer _getTimer()
  {
    Timer timer = _timer;
    // A killed Timer cannot restart its thread, so a fresh one is built with the cached name,
    // daemon flag and priority.
    if ((timer == null) || timer.isKilled())
    {
      // Make sure we don't create the new Timer in the middle of
      // the old one running (though really, this method should only
      // be called by the TaskQueue object)
      synchronized (_queue)
      {
        timer = new Timer(_queue);
        timer.setName(_name);
        timer.setDaemon(_daemon);
        timer.setPriority(_priority);
        _timer = timer;
      }
    }
    return timer;
  }

  // Private Classes -------------------------------------------------------
  /**
   *  TaskQueue is used to queue all the pending tasks sequentially.
   *  It maintains them in a linked list which is sorted with the
   *  earliest tasks at the head.
   *
   *  It is also the target of the Timer, so it handles starting any tasks
   *  which have expired, and rescheduling the Timer for the next pending
   *  Task in the queue.
   */
  private class TaskQueue implements Runnable
  {
    private Element _head;

    // Public ----------------------------------------------------------------
    /**
     *  Implementation of the Runnable.  This method is called by the Timer,
     *  and is responsible for pumping off any tasks which are expired and
     *  reschedule the Timer to go off for whatever is next in the Queue.
     */
    public void run()
    {
      // Remove any expired tasks
      // Note: The call to processTask needs to be outside the synchronized
      // block, so as to allow another thread to pump in eventually.
      // That is, processTask may wind up calling either cancel() - and we
      // should really retrieve the next time in the Queue rather than that
      // one - or schedule(), which may result in the Timer already being
      // running, and would therefore hose itself without this.
      Element head = null;
      // Only one expired task is taken per firing. The reschedule below brings the timer back at
      // once for the rest, since their delay is 0.
      synchronized (this)
      {
        // The Timer may fire even though the queue has been emptied
        // in the meantime, so there may be nothing to do.
        if (isEmpty())
          return;

        long delay = getNextDelay();
        if (delay <= 0)
          head = popFirstTask();
      }

      if (head != null)
        processTask(head.task, head.time);

      // Reschedule the Timer if there are more pending tasks
      // Always do this, even if we didn't pull any tasks, because
      // somebody else may have scheduled the Timer in the interim.
      // Also, synchronize to make sure we don't collide with somebody
      // else calling scheduled - if that happens, we never know if
      // the proper delay is getNextDelay() when we call schedule(),
      // and it could really screw us.
      synchronized (this)
      {
        if (!isEmpty())
          _getTimer().schedule(getNextDelay());
      }
    }

    /**
     *  Schedule a task to run at a particular time.  Returns true if the
     *  task was put at the head of the queue.
     */
    public boolean add(Task task, long time)
    {
      Element first = null;
      Element second = _head;

      // Search for either the spot at which we should put it
      // or the end of the list, ending up with the spot at which
      // we should put it in second
      while ((second != null) && (second.time <= time))
      {
        first = second;
        second = second.next;
      }

      Element add = new Element(task, time, second);

      // Returning true means the new entry is the head, so the caller must reset the timer to the
      // earlier time.
      if (first == null)
      {
        _head = add;
        return true;
      }
      else
        first.next = add;

      return false;
    }

    /**
     *  Remove a task from the queue.  Return true only if the removed
     *  Task was at the head of the queue.  If there are multiple instances,
     *  the first one found is removed.
     */
    public boolean remove(Task task)
    {
      Element first  = null;
      Element second = _head;

      while (second != null)
      {
        if (second.task != task)
        {
          first  = second;
          second = second.next; 
        }
        else

        {
          // We found a match, so link the element prior to us with
          // what is after us, then break out of our search.
          if (first == null)
          {
            _head = second.next;
            return true;
          }
          else
            first.next = second.next;

          break;
        }
      }

      return false;
    }

    /**
     *  Remove the first task from the queue.
     */
    public Element popFirstTask()
    {
      // The caller must first check isEmpty, because an empty head throws here.
      Element e = _head;  
      _head = e.next;
      return e;
    }

    /**
     *  Return the expected delay after which the Element at the Head of
     *  the list should run.  Returns 0 if head is already expired.
     *
     *  Throws NullPointerException if called when queue is empty
     */
    public long getNextDelay()
    {
      long next = _head.time - System.currentTimeMillis();
      // An overdue head gives 0. For example, time 1000 at now 1200 gives 0 rather than -200.
      return (next < 0) ? 0 : next;
    }

    public boolean isEmpty()
    {
      return _head == null;
    }
  }

  /**
   *  An Element is a node which is part of the linked-list that is kept
   *  around for the queue.
   */
  private class Element
  {                     
    public final Task task;
    public final long time;
    public Element next;

    public Element(Task task, long time, Element next)
    {
      this.task = task;
      this.time = time;
      this.next = next;
    }
  }

  // Private ---------------------------------------------------------------
  private static final String _sDefaultName = "TaskScheduler timer";
}
