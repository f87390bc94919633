package oracle.dbtools.raptor.usage;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.usages.OptInHandler;
import oracle.dbtools.raptor.usages.UsagesPrefs;
import oracle.dbtools.raptor.usages.UsagesTrackerImpl;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

/**
 * Represents an abstract entry point to tracking and reporting raptor usage data. When tracking and reporting is
 * turned off, there will be no effect when <code>report(UsageData)</code> is called. The starting point to obtain
 * raptor usage tracking capabilities is to call <code>UsagesTracker.getUsagesTracker()</code> method and then create a
 * new <code>UsageData</code> instance which is used to report raptor usage. Each UsageData instance represents a single
 * event.
 * 
 * <pre>
 *  UsagesTracker tracker = UsagesTracker.getUsagesTracker();
 *  UsageData data = tracker.createUsageData();
 *  data.addDataPoint("color", "red");
 *  data.addDataPoint("path", "propertyName");
 *  data.addDataPoint("action", "action2");
 *  tracker.report(data);
 * </pre>
 * 
 */
public abstract class UsagesTracker
{
  protected static boolean _isOn;
  private static UsagesTracker _nullTracker;
  private static UsagesTracker usagesTracker;

  /**
   * Returns a Null usage tracker if tracking is off or if the system property "sqldev.usage.autoskip" is set.
   * 
   * 
   * @return the current usage tracking implementation
   */
  public synchronized static UsagesTracker getUsagesTracker()
  {

    if (usagesTracker == null)
    {
      // return the null tracker (report no usage at all) when skipping is requested.
      final boolean skipIt = Boolean.valueOf(System.getProperty("sqldev.usage.autoskip"));
      if (skipIt)
        return getNullUsagesTracker();

      final UsagesPrefs prefs = UsagesPrefs.getInstance(Preferences.getPreferences());
      // not ket in peferences, initialize
      if (!prefs.containsKey("track-usages"))
      {
        initTracker();
        return getNullUsagesTracker();
      }
      else
      { // key exits, get state from pref
        _isOn = prefs.isTrackUsages();
        if (_isOn)
        {
          usagesTracker = new UsagesTrackerImpl();
        }
    else
    {
      usagesTracker = getNullUsagesTracker();
    }
  }
    }
    return usagesTracker;
  }

  /**
   * @return <b>true</b> if usage monitoring and reporting is on.
   */
  public static boolean isOn()
  {
    return _isOn;
  }

  /**
   * Creates a <code>UsageData</code> instance to fill in and pass to <code>report(UsageData)</code>. When usage
   * tracking is off, a shared instance that is never reported is returned.
   * 
   * @return a UsageData instance.
   * @see oracle.dbtools.raptor.usage.UsageData
   */
  public abstract UsageData createUsageData();

  /**
   * Makes an entry in the log file and/or posts the data to the registered URLs.
   *  
   * @param data Callers should always create a new instance of <code>UsageData</code> to give to the report(). 
   * The data includes the source of the event, and the key-values (data points).   
   * Do not reuse UsageData instances: always create a new instance in order to add more data points.
   */
  public abstract void report(UsageData data);

  private static UsagesTracker getNullUsagesTracker()
  {
    if (_nullTracker == null)
    {
      _nullTracker = new NullUsagesTracker();
    }
    return _nullTracker;
  }

  /**
   * Called the first time SQL Developer is started to create the preference needed to enable, disable or skip
   * usage tracking.
   */
  public static void initTracker()
  {
    final UsagesPrefs usagesPrefs = UsagesPrefs.getInstance(Preferences.getPreferences());
    // pref does not exist, set it and prompt user
    if (!usagesPrefs.containsKey("track-usages"))
    {
      // tracking is off in debug builds
      if (Boolean.getBoolean("ide.debugbuild"))
      {
        usagesPrefs.setTrackUsages(false);
      }
      else
      {
        usagesPrefs.setTrackUsages(true);
        if (!Ide.getIdeArgs().hasArg("-nonag"))
        {
          final OptInHandler optInHandler = new OptInHandler();
          // show the opt-in prompt from the EDT
          SwingUtilities.invokeLater(new Runnable()
          {
            @Override
            public void run()
            {
              optInHandler.showPrompt();
              _isOn = usagesPrefs.isTrackUsages();
            }
          });
        }
        else
          _isOn = usagesPrefs.isTrackUsages();

      }

    }
    else
      // pref key exists
      _isOn = usagesPrefs.isTrackUsages();

    usagesPrefs.addStructureChangeListener(new StructureChangeListener()
    {
      @Override
      public void structureValuesChanged(StructureChangeEvent sce)
      {
        for (ChangeInfo ci : sce.getChangeDetails())
        {
          if ("track-usages".equals(ci.getPropertyName()))
          {
            _isOn = ci.getNewValueAsBoolean();
            break;
          }
        }
      }
    });
  }
}
