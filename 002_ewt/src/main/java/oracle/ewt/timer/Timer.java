package oracle.ewt.timer;

/**
 * A class to provide a simple mechanism for triggering a 
 * <code>Runnable</code> 
 * based on a timer. This class is similar to <code>java.util.Timer</code>, 
 * but simpler.
 * <p>
 * This <code>Runnable</code> will not execute until you call <code>schedule</code>. Once a <code>Timer</code> 
 * fires its <code>Runnable</code>, it is not automatically rescheduled. For convenience, this class provides a 
 * constructor that 
 * schedules the <code>Runnable</code> when the <code>Timer</code> is constructed, but 
 * you can use separate
 * method calls.
 * 
 * @see java.util.Timer
 */
public class Timer implements Runnable
{

  /**
   * Creates a timer.
   * @param runnable The object whose run method is called when the
   *                 timer fires.
   */
  public  Timer(Runnable runnable)
  {
    _init(runnable, getDefaultName());
  }

  /**
   * Creates a timer.
   * @param runnable The object whose run method is called when the
   *                 timer fires.
   * @param name     The name of the timer.
   */
  public  Timer(Runnable runnable, String name)
  {
    _init(runnable, name);
  }

  /**
   * Creates a timer that will fire after the amount of time
   * indicated by delay has elapsed.
   * @param runnable The object whose run method is called when the
   *                 timer fires.
   * @param delay    Number of milliseconds before the timer fires.
   */
  public Timer(Runnable runnable, long delay)
  {
    this(runnable);
    schedule(delay);
  }


  //
  // Schedule stuff
  //

  /**
   * Schedules the <code>Runnable</code> to execute in <code>millis</code> milliseconds from now. If
   * invoked more than once, 
   * the delay resets at each invocation.
   * 
   * @param millis The number of milliseconds the <code>Runnable</code> should wait before calling its
   *               <code>run</code> method.
   */
  public synchronized void schedule(long millis)
  {
    // A killed timer has a null thread, so scheduling it must stop here before touching _thread.
    if (isKilled())
      return;

    // The previous expiration is kept so a schedule that moves the deadline earlier can cut a
    // running sleep short.
    long old = _expirationTime;

    setDelay(millis);
    // Example: scheduled at 1000 with millis 500 gives an expiration of 1500; a later call with
    // 200 at 1100 lowers it to 1300.
    _expirationTime = System.currentTimeMillis() + millis;     // Set _expirationTime to now + delay.

    // If we aren't sleeping, or our expiration time has gone down
    if (!_isSleeping() || (old > _expirationTime))
    {
      // Start or interrupt ourselves, if we're not already running.
      if (!_thread.isAlive())
        _thread.start();
      else if (isScheduled() && (_thread != Thread.currentThread()))
        cancel();
    }

    // Turn on the scheduled flag and wake the thread waiting to be
    // scheduled.
    _setScheduled(true);
    // Wakes the timer thread blocked in _waitTilScheduled; this is why schedule must hold the
    // monitor.
    notify();
  }

  /**
   * Returns true if 
   * <code>schedule</code> was called and the <code>Runnable</code> has not yet fired.
   */
  public boolean isScheduled()
  {
    return(_scheduled);
  }


  /**
   * Returns the delay last passed to <code>schedule</code> or <code>setDelay</code>.
   */
  public synchronized long getDelay()
  {
    return(_delay);
  }

  /**
   * Sets the delay value. This does not change the expiration time.
   * 
   * @param delay The delay in milliseconds.
   */
  public synchronized void setDelay(long delay)
  {
    _delay = delay;
  }

  /**
   * The number of milliseconds that have elapsed since the <code>Timer</code> last expired. If the 
   * <em>Timer's</em> expiration time has not passed, then <code>getMillisSinceExpired</code> returns a 
   * negative number that indicates the number of milliseconds until the <code>Timer</code> expires.
   */
  public synchronized long getMillisSinceExpired()
  {
    return(System.currentTimeMillis() - _expirationTime);
  }


  //
  // Cancel stuff
  //

  /**
   * Cancels a scheduled <code>Runnable</code>. If the <code>Runnable</code> is currently
   * firing, the cancellation is recorded instead.
   * <p>
   * 
   * @see #wasCancelledDuringRun
   */
  public synchronized void cancel()
  {
    boolean wasScheduled = isScheduled();

    // The flag is cleared before the firing check so a cancel during the run still prevents the
    // next loop pass from treating the timer as scheduled.
    _setScheduled(false);
    // While the target runs there is no sleep to interrupt; the cancel is only recorded for
    // wasCancelledDuringRun.
    if (_firing)
    {
      _cancelled = true;
      return;
    }

    _setSleeping(false);
    // Only a scheduled, live thread is interrupted, so an idle thread waiting in _waitTilScheduled
    // is left alone.
    if (!isKilled() &&
         _thread.isAlive() &&
         wasScheduled)
      _thread.interrupt();
  }

  /**
   * Kills the Timer. Once killed, a timer cannot be restarted.
   */
  public synchronized void kill()
  {
    // Setting _cancelled as well makes wasCancelledDuringRun report true for a run in progress at
    // kill time.
    _killed = true;
    _cancelled = true;
    // notifyAll releases the thread from _waitTilScheduled so the run loop can see _killed and
    // exit.
    notifyAll();

    // After this the thread accessors and schedule's thread calls are unusable; isKilled guards
    // schedule.
    _thread = null;
  }


  /**
   * Returns <code>true</code> if the Timer has been killed.
   */
  public boolean isKilled()
  {
    return(_killed);
  }

  // Thread stuff

  public void setName(String name)
  {
    _name = name;
    // Fails with NullPointerException once the timer has been killed, as do the other thread
    // accessors.
    _thread.setName(name);
  }

  public String getName()
  {
    return(_name);
  }

  public void setDaemon(boolean daemon)
  {
    _thread.setDaemon(daemon);
    _daemon = daemon;
  }

  public boolean isDaemon()
  {
    return(_daemon);
  }

  public void setPriority(int priority)
  {
    _thread.setPriority(priority);
  }

  public int getPriority()
  {
    return(_thread.getPriority());
  }

  /**
   * For Internal Use Only
   *
   * This method should be treated as private to the class. The
   * public:
   * <UL>
   *  <LI> <code> schedule </code>
   *  <LI> <code> cancel </code>
   *  <LI> <code> kill </code>
   * </UL> methods
   * are the only methods that should be in the public API.
   */
  public void run()
  {
    try
    {
      while (!_killed)
      {
        try
        {
          // Wait to be scheduled.
          _waitTilScheduled();

          if (!_killed)
          {
            long millis;

            // Sleep until our expiration time.
            while ((millis = -getMillisSinceExpired()) > 0)
            {
              _setSleeping(true);
              // An interrupt from cancel() ends the sleep here.
              accurateSleep(millis);
              _setSleeping(false);
            }

            // Actually perform the user work.
            doRun();

            // Cleared after each run so a cancel recorded during one firing does not carry over to
            // the next.
            _cancelled = false;
          }
        }
        catch (InterruptedException ex)
        {
          // If we're cancelled, do nothing
        }
      } // End while loop
    }
    catch (ThreadDeath theDeath)
    {
      // The timer is marked killed before the ThreadDeath is rethrown so no other caller tries to
      // reuse it.
      kill();
      throw theDeath;
    }
  }



  /**
   * Sleeps until shortly before the timer expires. The idea is that we
   * don't do the full sleep, but most of it. We then spin, yielding,
   * until the timer actually expires.
   */
  protected void accurateSleep(long millis) throws InterruptedException
  {
    // Longer waits sleep all but the last 10 ms; for example 250 ms sleeps 240 and the run loop
    // handles the rest.
    if (millis > THREAD_FUDGE_FACTOR)
    {
      Thread.sleep(millis - THREAD_FUDGE_FACTOR);
    }
    else
    {
      // Within 10 ms of expiry the thread yields in a loop instead of sleeping, trading CPU for
      // accuracy.
      while (getMillisSinceExpired() < 0)
      {
        if (Thread.interrupted())
          throw new InterruptedException();
        Thread.yield();
      }
    }

  }


  /**
   * Called when the expiration time is reached.  Clears the scheduled
   * flag and runs the target unless the timer was killed.
   */
  protected void doRun()
  {
    boolean skip;
    synchronized (this)
    {
      _setScheduled(false);
      // Set under the monitor so cancel sees a firing in progress and records rather than
      // interrupts.
      _firing = true;
      // Read under the lock so a kill just before firing suppresses the target.
      skip = _killed; // if killed, skip working
    }

    try
    {
      if (!skip)
        _target.run(); // do the work.
    }
    catch (Exception ex)
    {
      // Exceptions from the target are printed and swallowed so one failure does not end the timer
      // thread.
      ex.printStackTrace();
    }
    _firing = false;
  }


  /**
   * Called when the target work method has completed.
   * Indicates if cancel() was called during the run.
   * @see #doRun
   */
  protected synchronized boolean wasCancelledDuringRun()
  {
    return (_cancelled || (_thread == null));
  }


  protected String getDefaultName()
  {
    // The static counter gives each default-named timer thread a distinct name.
    return ("EWT-Timer" + _sInstanceCounter++);
  }

  /**
   * NEVER RELY ON THIS METHOD TO KILL THE TIMER THREAD B/C IT
   * CAN T BE GUARANTEED TO BE CALLED
   */
  protected void finalize() throws Throwable
  {
    // Finalizing a Timer always kills the timer.
    kill();
    super.finalize();
  }


  //
  // Private methods and members
  //                        

  private synchronized void _waitTilScheduled() throws InterruptedException
  {
    // Wait until we're scheduled or we're killed.
    while ((!isScheduled()) && (!_killed))
      wait();
  }

  /**
   * Called to change the scheduled state of the thread.
   */
  private void _setScheduled(boolean scheduled)
  {
    _scheduled = scheduled;
  }

  private boolean _isSleeping()
  {
    return _sleeping;
  }

  private synchronized void _setSleeping(boolean isSleeping)
  {
    _sleeping = isSleeping;
  }

  // END Thread stuff

  private void _init(Runnable target, String name)
  {
    _name = name;
    _thread = new Thread(this, name);
    _target = target;
  }

  private Thread _thread;

  private long _delay;
  private long _expirationTime;
  private Runnable _target;

  private boolean _killed;
  private boolean _scheduled;
  private boolean _cancelled;
  private boolean _sleeping;
  private boolean _firing;

  private boolean _daemon;

  private String _name;

  // Milliseconds before expiration at which accurateSleep stops
  // sleeping and starts spinning.
  private static final long THREAD_FUDGE_FACTOR = 10; // ms.

  // Static -- in order to give them names
  private static int _sInstanceCounter = 0;

}
