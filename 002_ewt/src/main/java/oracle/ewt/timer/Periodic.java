package oracle.ewt.timer;

/**
 * A Timer that runs its target again and again: after each run it schedules
 * itself with the same delay, until it is canceled or killed.
 */
public class Periodic extends Timer
{
  public Periodic(Runnable runnable)
  {
    super(runnable);
  }

  public Periodic(Runnable runnable, String name)
  {
    super(runnable, name);
  }

  @Override
  public synchronized void schedule(long millis)
  {
    super.schedule(millis);
    _canceled = false;
  }

  @Override
  public synchronized void cancel()
  {
    _canceled = true;
    super.cancel();
  }

  @Override
  protected void doRun()
  {
    super.doRun();
    synchronized (this)
    {
      // A cancel or kill during the run, or since, stops the repetition.
      if (!_canceled && !wasCancelledDuringRun())
        super.schedule(getDelay());
    }
  }

  private boolean _canceled;
}
