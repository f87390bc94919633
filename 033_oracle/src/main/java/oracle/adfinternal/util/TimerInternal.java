package oracle.adfinternal.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.adf.share.mt.util.MultiTenantStorage;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

/**
 *  This is a class that encapsulates a StopWatch mechanism for gathering time
 *  measurements. The services provided are similar to that of a StopWatch:
 *  start, stop, interval and restart.
 *
 */

public class TimerInternal
{
  // Public section.

    /**
     * (boolean) <tt>on</tt>-turn on timing, <tt>off</tt>-turn off timing.
     */
  public static final boolean ON = false;
    /**
     * Indentation level for top-most application.
     */
  public static final int INDENT_LEVEL_APP = 0;
    /**
     * Indentation level below APP, BIBEANS classes.
     */
  public static final int INDENT_LEVEL_BIBEANS = 1;
    /**
     * Indentation for OLAPI classes.
     */
  public static final int INDENT_LEVEL_OLAPI = 2;
    /**
     * Default indentation level (zero).
     */
  public static final int INDENT_LEVEL_DEFAULT = 0;
    /**
     * Default delimiter string used for name delimited timers (comma separated string).
     */
  public static final String TIMER_DELIMITER = ",";
    /**
     * BIBEANS timers.
     */
  public static final String BIBEANS_TIMER_DEFAULT = "BIBEANS";
    /**
     * OLAPI timers.
     */
  public static final String OLAPI_TIMER_DEFAULT = "OLAPI";
    /**
     * Timer name used to enable/disable all timing.
     */
  public static final String ALL = "all";
    /**
     * Suppresses the output of the start() operation.
     */
  public static final boolean SUPPRESS_OUTPUT = true;
    /**
     * Suppress zero suppresses the outputing of zero times for a given interval
     * for a stop operation.
     */
  public static final boolean SUPPRESS_ZERO = true;
    /**
     * Suppress zero false does the opposite of suppress zero.
     */
  public static final boolean SUPPRESS_ZERO_FALSE = false;
    /**
     * Method timer implies that this stop operation is a method timer.
     */
  public static final boolean METHOD_TIMER = true;
    /**
     * Method timer false implies a stop operation (see stop() for details).
     */
  public static final boolean METHOD_TIMER_FALSE = false;
    /**
     * State Start.
     */
  public static final int STATE_START    = 0;
    /**
     * State Interval.
     */
  public static final int STATE_INTERVAL = 1;
    /**
     * State Stop.
     */
  public static final int STATE_STOP     = 2;
    /**
     * State Restart.
     */
  public static final int STATE_RESTART  = 3;
    /**
     * Option that controls inclusion of date in output messages.
     */
  public static final int OPTION_DATE     = 0x0001;
    /**
     * Option that controls only the inclusion of time in output messages.
     */
  public static final int OPTION_TIME     = 0x0002;
    /**
     * Option that controls inclusion of interval in output messages.
     */
  public static final int OPTION_INTERVAL = 0x0004;
    /**
     * Option that controls inclusion of total in output messages.
     */
  public static final int OPTION_TOTAL    = 0x0008;
    /**
     * Options that controls inclusion of name in output messages.
     */
  public static final int OPTION_NAME     = 0x0010;
    /**
     * Option that includes everything in output messages.
     */
  public static final int OPTION_ALL      = 0x001f;
    /**
     * Combined date and time option for messages.
     */
  public static final int OPTION_DATE_TIME= OPTION_TIME | OPTION_DATE;
    /**
     * Default options used for outputting messages.
     */
  public static final int OPTION_DEFAULT = OPTION_INTERVAL | OPTION_NAME;
    /**
     * Default number of spaces to indent messages.
     */
  public static final int INDENT_SPACES  = 3;
    /**
     * Unit to use for formatting time.
     */
  public static final String TIME_MS     = "ms";
    /**
     * Time field width use for formatting time output.
     */
  public static final int    TIME_FIELD_WIDTH = 10;

  // Private/Protected section.
    /**
     * String used to seperate all output messages.
     */
    private static final String OUTPUT_NEWLINE    = "\n";
    /**
     * Output String to identify interval-type data.
     */
    private static final String OUTPUT_INTERVAL   = "Interval ";
    /**
     * Output String used to identify the beginning of a time measurement.
     */
    private static final String OUTPUT_PAREN_OPEN = "[";
    /**
     * Output String used to identify the end of time measurement.
     */
    private static final String OUTPUT_PAREN_CLOSE= "]";
    /**
     * Output String to identify restart-type data.
     */
    private static final String OUTPUT_RESTART    = "Restart  ";
    /**
     * Output String used to express blank space between text.
     */
    private static final String OUTPUT_SPACE      = " ";
    /**
     * Output String to identify start-type data.
     */
    private static final String OUTPUT_START      = "Start    ";
    /**
     * Output String to identify stop-type data.
     */
    private static final String OUTPUT_STOP       = "Stop     ";
    /**
     * Output tab (string) for formatting output messages.
     */
    private static final String OUTPUT_TAB        = " ";
    /**
     * Output String to identify total-type data.
     */
    private static final String OUTPUT_TIME_TOTAL = "Total    ";
    /**
     * Output String used to identify the specific timer measurement before
     * the timer instance name.
     */
    private static final String OUTPUT_TIMER      = "Timing:";
    /**
     * Output unit for timing measurements.
     */
    private static final String OUTPUT_TIMER_UNIT = " ms";
    /**
     * Output String to identify total-type data.
     */
    private static final String OUTPUT_TOTAL    = "Total ";
    /**
     * Output String to identify method-type data.
     */
    private static final String OUTPUT_METHOD   = "Method ";
    /**
     * String that separates a specific value (such as time, label, etc.).
     */
    private static final String OUTPUT_COLON    = ":";
    /**
     * String that identifies a text messages.
     */
    private static final String OUTPUT_QUOTE    = "'";
  // Class variables
    /**
     * Default name for timer used when creating a new TimerInstance. The name
     * is not used for much except for labeling output messages.
     */
  private static final String DEFAULT_TIMER_NAME = "DVT";
    /**
     * String that identifies what the file name is that timing data should
     * be routed to.
     */
  private static MultiTenantStorage<String> m_strFileTimerOutput = new MultiTenantStorage<String>();
  // Instance variables
    /**
     * Name of timer used for labeling purposes.
     */
  private String  m_strName       = null;
    /**
     * Last time the timer was updated, only used for interval time when building
     * a dates data structure.
     */
  private Date    m_dateLast      = null;
    /**
     * Total time of all stop intervals summed up together.
     */
  private long    m_lTotal        = 0;
    /**
     * Flag used by start/stop methods to identify if a timer instance has been
     * started.
     */
  private boolean m_bStarted      = false;
    /**
     * Indentation level to use when outputting timing messages.
     */
  private int m_nIndentLevel = INDENT_LEVEL_DEFAULT;
    /**
     * Number of spaces to use per indent level when outputting messages.
     */
  private int m_nIndentSpaces = INDENT_SPACES;
    /**
     * What output options to include and exclude when messages are output,
     * this can range from time, date, name to everything.
     */
  private long    m_lOptions      = OPTION_DEFAULT;

    /**
     * Keep a count of the number of calls to start and stop in order
     * to properly weight processing.
     */
  private int     m_intStartStack     = 0;


  // Timer objects
    /**
     * Default timer instance.
     */
  @CodeSharingSafe("StaticField")
  private static TimerInternal m_timer    = null;
    /**
     * Boolean flag that is used to turn on and off timer functions
     * for debugging and general timing.
     */
  static private MultiTenantStorage<AtomicBoolean> m_bEnable = new MultiTenantStorage<AtomicBoolean>()
  {
      // Each tenant starts with timing disabled.
      @Override
      protected AtomicBoolean initialValue()
      {
          return new AtomicBoolean(false);
      }
  };
    /**
     *  Stream that output is to be directed to. If not specified, defaults to System.out.
     */
   static private MultiTenantStorage<PrintStream> m_printStream = new MultiTenantStorage<PrintStream>()
  {
      // Each tenant writes to System.out until setPrintStream or setFileTimerOutput changes it.
      @Override
      protected PrintStream initialValue() {
        return System.out;
      }
  };
    /**
     *  Hashtable of all timer instances that have been previously used, keyed by name.
     */
  static private MultiTenantStorage<Hashtable> m_hashtableTimers = new MultiTenantStorage<Hashtable>();
    /**
     *  Hashtable of the names of timers enabled for output.
     */
  static private MultiTenantStorage<Hashtable> m_hashtableTimersEnabled = new MultiTenantStorage<Hashtable>();
  static private MultiTenantStorage<Connection> m_connection = new MultiTenantStorage<Connection>();
  static private MultiTenantStorage<AtomicBoolean> m_bSQLenabled = new MultiTenantStorage<AtomicBoolean>()
  {
      // SQL output is off by default per tenant.
      @Override
      protected AtomicBoolean initialValue()
      {
          return new AtomicBoolean(false);
      }
  };
    /**
     * TimerInternal Constructor. This form of the constructor creates a TimerInternal
     * with the default indent level and options.
     *
     * @param strName <tt>String</tt> value of the name assigned to a TimerInternal.
     */
  public TimerInternal(String strName)
  {
    this(strName, OPTION_DEFAULT, INDENT_LEVEL_DEFAULT);
  }

  /**
   * TimerInternal Constructor
   *
   * <b>Instead of creating an instance directly, the getTimer static method
   * can be used.</b>
   *
   * @param strName <tt>String</tt> value of the name assigned to a TimerInstance.
   * @param lOptions output options.
   */
  public TimerInternal(String strName, long lOptions)
  {
    this(strName, lOptions, INDENT_LEVEL_DEFAULT);
  }

  /**
   * TimerInternal Constructor
   *
   * <b>Instead of creating an instance directly, the getTimer static method
   * can be used.</b>
   *
   * @param strName <tt>String</tt> value of the name assigned to a TimerInstance.
   * @param lOptions output options.
   * @param nIndentLevel indent level for output messages.
   */
  public  TimerInternal (String strName, long lOptions, int nIndentLevel)
  {
    setName(strName);
    // Every constructed timer enables output for its own name, so timers print by default once
    // created.
    addTimer(strName); // Enable output for this timer name.
    setOptions(lOptions);
    setIndentLevel(nIndentLevel);
  }

  /**
   * Find and return a TimerInstance given its name.
   * If the timer has not been previously used/instantiated, then one
   * will be created with a default indent level and default options.
   *
   * @param strName <tt>String</tt> name used to identify the desired TimerInstance.
   *
   * @return <tt>TimerInternal</tt> instance that is currently stored or newly created.
   */
  static public TimerInternal getTimer(String strName)
  {
    return(getTimer(strName, OPTION_DEFAULT, INDENT_LEVEL_DEFAULT));
  }

  /**
   * Find and return a TimerInstance given its name.  If the timer has
   * not been previously used/instantiated, then one will be created
   * with a default indent level and the specified options.
   *
   * @param strName <tt>String</tt> name used to identify the desired TimerInstance.
   * @param lOptions default options/display format date, time, total, and/or name.
   */
  static public TimerInternal getTimer(String strName, long lOptions)
  {
    return(getTimer(strName, lOptions, INDENT_LEVEL_DEFAULT));
  }

  /**
   * Find and return a TimerInstance given its name.  if the timer has not been
   * previously used/instantiated, then one will be created with the specified
   * indent level.
   *
   * @param strName <tt>String</tt> name used to identify the desired TimerInstance.
   * @param lOptions default options/display format date, time, total, and/or name.
   * @param nIndentLevel indent level for output messages.
   */
  static synchronized public TimerInternal getTimer(String strName, long lOptions, int nIndentLevel)
  {
    TimerInternal timer = null;

    // The timer table is created lazily per tenant and is dropped again by cleanup().
    if(getTimers() == null)
    {
      setTimers(new Hashtable());
    }

    if(getTimers() != null)
    {
      // Timers are cached by name; a later call with other options or indent returns the existing
      // instance unchanged.
      timer = (TimerInternal)getTimers().get(strName);
      if(timer == null)
      {
        timer = new TimerInternal(strName, lOptions, nIndentLevel);
        if(timer != null)
        {
          getTimers().put(strName, timer);
        }
      }
    }
    return(timer);
  }

  /**
   * Return the default timer, creating it on first use.
   *
   * @return static <tt>TimerInternal</tt> instance.
   */
  static synchronized public TimerInternal getTimer()
  {
    // One default timer is shared by all tenants; its lazy creation is synchronized.
    if(m_timer == null)
    {
      m_timer = new TimerInternal(getDefaultTimerName(), OPTION_DEFAULT);
    }
    return(m_timer);
  }

  /**
   * Access the name of the timer.
   *
   * @return <tt>String</tt> value of the timer instance name.
   */
  public String getName()
  {
    return(this.m_strName);
  }

  /**
   * Set the name of the timer to a specified value.
   *
   * @param strName <tt>String</tt> containing the new name of the timer.
   */
  public void setName(String strName)
  {
    this.m_strName = strName;
  }

  //Check if the timer component is enabled
  static public boolean getEnable()
  {
    return m_bEnable.get().get();
  }

 //Set the enable flag to the component
  static public void setEnable(boolean bEnable)
  {
    // A fresh flag object is stored instead of updating the existing one, which gives only the
    // current tenant's slot the new value.
    m_bEnable.set(new AtomicBoolean(bEnable));
  }

  static public boolean isSQLenabled()
  {
    return m_bSQLenabled.get().get();
  }

  static public void setSQLenabled(boolean bSQLenabled)
  {
    m_bSQLenabled.set(new AtomicBoolean(bSQLenabled));
  }

  static public Connection getConnection()
  {
    return m_connection.get();
  }

  static public void setConnection(Connection connection)
  {
    m_connection.set(connection);
  }

  //Check if the timer component is enabled for collection of data.
  //It returns true if either the collection for all the timers are on or
  // the collection for the specified timer name is on.
  static public boolean getEnable(String strTimer)
  {
    boolean bEnable = false;
    // When global enable is on, every name is enabled. Otherwise the name must appear in the
    // per-tenant enabled table, and a missing table means disabled.
    if(getEnable() == false)
    {
      if (getTimersEnabled() != null)
      {
         bEnable = getTimersEnabled().containsKey(strTimer);
      }
    }
    else
    {
      bEnable = getEnable();
    }
    return bEnable;
  }

  static public void addTimers(String strTimers)
  {
      if (strTimers == null)
      {
        return;
      }

      // Names are comma separated. Example: "BIBEANS,,OLAPI" enables BIBEANS and OLAPI.
      Vector vstrTimers = parseDelimitedStringVector(strTimers,
                                                          TimerInternal.TIMER_DELIMITER);
      addTimers(vstrTimers);
  }

  static public void addTimers(Vector vstrTimers)
  {
      if ((vstrTimers == null) || (vstrTimers.isEmpty()))
      {
        return;
      }

      for (int nIndex = 0; nIndex < vstrTimers.size(); nIndex++)
      {
         addTimer((String) vstrTimers.get(nIndex));
      }
  }

  static public void addTimer(String strTimer)
  {
    if (strTimer == null)
    {
      return;
    }

    // The name "all", in any case, switches on global enable and is not stored in the table.
    if (TimerInternal.ALL.equalsIgnoreCase(strTimer))
    {
       setEnable(true);
    }
    else
    {
      Hashtable hashtableTimersEnabled = getTimersEnabled();
      if (hashtableTimersEnabled == null)
      {
        setTimersEnabled(new Hashtable());
      }
      // The table is used as a set; only the keys matter.
      getTimersEnabled().put(strTimer, "");
    }
  }

  static public void removeTimer(String strTimer)
  {
     if (strTimer == null)
     {
       return;
     }

     if (getTimersEnabled() != null)
     {
       getTimersEnabled().remove(strTimer);
     }
  }

  // Indentation and level
  /**
   * Access the indention level for output messages. Indentation is used
   * for formatting purposes, such as expressing method call levels.
   *
   * @return <tt>int</tt> value specifying indent level for output messages.
   */
  public int getIndentLevel()
  {
    return(this.m_nIndentLevel);
  }

  /**
   * Set the indent level for output messages.
   *
   * @param nIndentLevel <tt>int</tt> value specifying the indent level
   *        to use for output messages.
   */
  public void setIndentLevel(int nIndentLevel)
  {
    this.m_nIndentLevel = nIndentLevel;
  }

  /**
   * Access the indentation spaces.
   *
   * @return <tt>int</tt> value specifying number of spaces to use when
   * indenting output messages.
   */
  public int getIndentSpaces()
  {
    return(this.m_nIndentSpaces);
  }

  /**
   * Set the indentation spaces for use when output messages are displayed.
   *
   * @param nIndentSpaces <tt>int</tt> value specifying the number of spaces
   *        to use when indenting output messages.
   */
  public void setIndentSpaces(int nIndentSpaces)
  {
    this.m_nIndentSpaces = nIndentSpaces;
  }

  /**
   * Access the timer options that optionally control the output format settings
   * used when rendering output messages. The options could be to include date,
   * time, interval, total, and/or name inclusion/exclusion settings.
   *
   * @return <tt>long</tt> value specifying the timer options; a bit-mask of options.
   */
  public long getOptions()
  {
    return(this.m_lOptions);
  }

  /**
   * Set the timer options to the given parameter. The TimerInstance options
   * dictate what is included in the rendered output format.
   *
   * @param lOptions <tt>long</tt> parameter specifying how the messages are displayed.
   */
  public void setOptions(long lOptions)
  {
    this.m_lOptions = lOptions;
  }

  /**
   * Access the date of last transition.
   * @return <tt>Date</tt> value specifying the timer instance last change date.
   */
  public Date getLastDate()
  {
    return(this.m_dateLast);
  }

  /**
   * Access the total time held by this TimerInstance.
   *
   * @return <tt>long</tt> numeric value of the total time held by this TimerInstance.
   */
  public long getTotal()
  {
    return(this.m_lTotal);
  }

  /**
   * Set the total for the timer in case a new value must be reset.
   *
   * @param lTime <tt>long</tt> value specifying the new total time for the timer instance.
   */
  public void setTotal(long lTime)
  {
    this.m_lTotal = lTime;
  }

  /**
   * Returns the indicator of whether the TimerInstance has been started and the timer
   * is running.
   *
   * @return <tt>boolean</tt> true if the TimerInstance is running, or false if not.
   */
  public boolean getStarted()
  {
    return(this.m_bStarted);
  }

  /**
   * Print a message for current timer statistics.
   *
   * @param strMessage <tt>String</tt> text to be output as a message.
   */
  public void message(String strMessage)
  {
    message(strMessage, INDENT_LEVEL_DEFAULT);
  }

  /**
   * Print a date message for current timer statistics.
   *
   */
  public void date()
  {
    // TimerInternal indicates that we are printing timing information.
    // "(in ms)" indicates that the timing units are in milliseconds.
    message("\nTimerInternal (in ms): " + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new java.util.Date()));
  }

  /**
   * Print a message for current timer statistics.
   *
   * @param strMessage <tt>String</tt> text for the message to be printed to the PrintStream device.
   * @param nIndentLevel <tt>int</tt> indentation level for the current message; this is user modifiable.
   */
  public void message(String strMessage, int nIndentLevel)
  {
    StringBuffer strBufferMessage = new StringBuffer();
    addIndentation(strBufferMessage, nIndentLevel, getIndentSpaces(), OUTPUT_TAB);
    strBufferMessage.append(strMessage);
    getPrintStream().print(strBufferMessage);
  }

  /**
   * Print a method message for current timer statistics.
   *
   * @param strMessage <tt>String</tt> value of the message to add to the output stream.
   * @param lInterval <tt>long</tt> value specifying the interval for the timer execution.
   */
  public void method(String strMessage, long lInterval)
  {
    this.method(strMessage, lInterval, SUPPRESS_ZERO_FALSE);
  }

  /**
   * Print a method message for current timer statistics.
   *
   * @param strMessage <tt>String</tt> value of the message to add to the output stream.
   * @param lInterval <tt>long</tt> value specifying the interval for the timer execution.
   * @param bSuppressZero <tt>SUPPRESS_ZERO</tt> or <tt>SUPPRESS_ZERO_FALSE</tt>; indicates that
   *        0-valued (lInterval) timings are to be suppressed from the output.
   *
   */
  public void method(String strMessage, long lInterval, boolean bSuppressZero)
  {
    // Zero intervals are dropped only when suppression is asked for; nonzero ones always print.
    if((bSuppressZero == false) || (lInterval != 0))
    {
      formatOutput(OUTPUT_METHOD, lInterval, strMessage, getLastDate());
    }
  }

  /**
   * Timing stopwatch.  First timing operation to call to start the timer.
   *
   * @param strDescription <tt>String</tt> value of the text message to use
   *                       as the description of the current interval/condition.
   *
   * @return <tt>boolean</tt> true if user successfully started the internal timer,
   *         or false if the user had not performed a stop operation prior to calling <tt>start</tt>.
   */
  public boolean start(String strDescription)
  {
    return(this.start(strDescription, false));
  }

  /**
   * Timing stopwatch.  First timing operation to call to start the timer.
   *
   * @param strDescription <tt>String</tt> value of the text message to use
   *                        as the description of the current interval/condition.
   * @param bSuppressOutput indicates that output is suppressed for this invocation.
   *
   * @return <tt>boolean</tt> true if the user successfully started this TimerInternal, or false
   *          if the user did not stop the timer prior to starting it again.
   */
  public boolean start(String strDescription, boolean bSuppressOutput)
  {
     // Increment the stack-size
      m_intStartStack ++;
      // The nesting count above goes up even when the timer is already running, so each nested
      // start must be matched by a stop before the timer really stops.
      if(this.getStarted() == false)
      {
	this.setLastDate(new Date());
	// The total is cleared only on a fresh start; restart keeps the running total.
	this.setTotal(0);
	this.setStarted(true);

	// Dump output only if bSuppressOutput is false.
        if(bSuppressOutput == false)
        {
           formatOutput(OUTPUT_START, 0, strDescription, this.getLastDate());
        }
	return(true);
      }
      else
      {
	// A nested start lands here and prints an error, yet the count has already grown, which is
	// what lets the matching stops balance.
	this.processError("Cannot perform start operation on timer that has already been started.");
	return(false);
      }
  }

  /**
   * Timer monitoring interval; updates and displays timing info according to the options.
   *
   * @param strDescription <tt>String</tt> value of the text describing the current interval and what happened during
   *                        the period exposed by this call to <tt>interval</tt>, so it is relative to the last
   *                        start/interval/restart.
   *
   * @return <tt>boolean</tt> true if the user called the <tt>interval</tt>, or false if
   *  the user had not previously called <tt>start</tt> on the TimerInstance.
   */
  public boolean interval(String strDescription)
  {
    if(this.getStarted() == false)
    {
      this.processError("Cannot perform interval operation on timer that has not been started.");
      return(false);
    }
    long lInterval = updateTimer();
    this.setTotal(this.getTotal() + lInterval);
    this.formatOutput(OUTPUT_INTERVAL, lInterval, strDescription, this.getLastDate());
    return(true);
  }

  /**
   * Stop the stopwatch timing logic.
   *
   * @param strDescription <tt>String</tt> description of what happened just before stopping the timer.
   *
   * @return <tt>boolean</tt> true if call properly stopped the timer, false if the user called the stop
   *         method without having previously called <tt>start</tt>.
   */
  public boolean stop(String strDescription)
  {
    // Decrement the size of the stack
    m_intStartStack --;
    // Extra stops clamp at zero, so an unmatched stop can never leave the count negative and stop
    // a later, properly nested start early.
    if ( m_intStartStack < 0)
    {
      m_intStartStack = 0;
    }
    // Only the outermost stop ends timing. Example: start, start, stop, stop finishes on the
    // second stop, and the first stop falls into the error branch while timing continues.
    if((getStarted()) && (m_intStartStack == 0))
    {
      long lInterval = this.updateTimer();
      this.setTotal(this.getTotal() + lInterval);
      this.formatOutput(OUTPUT_STOP, lInterval, strDescription, this.getLastDate());
      this.formatOutput(OUTPUT_TOTAL, this.getTotal(), strDescription, this.getLastDate());

      this.setStarted(false);
      return(true);
    }
    else
    {
      this.processError("Cannot perform stop operation on timer that has not been started.");
      return(false);
    }
  }

  /**
   * Stop the stopwatch timing logic, optionally as a method timer and
   * optionally suppressing 0-valued intervals.
   *
   * @param strDescription <tt>String</tt> description of what happened prior to stopping the timer,
   *                       before the current stop operation.
   * @param bMethodTimer <tt>METHOD_TIMER</tt> signals that this stop operation is a method timer; modifies output message semantics.
   * @param bSuppressZero <tt>SUPPRESS_ZERO</tt> signals to NOT print 0-valued times from this TimerInternal.
   * 
   * @return <tt>boolean</tt> true if user successfully stopped the timer, or false if the user did
   *         not start the timer prior to calling this operation.
   */
  public boolean stop(String strDescription, boolean bMethodTimer, boolean bSuppressZero)
  {
    // Decrement the size of the stack
    m_intStartStack --;
    if ( m_intStartStack < 0)
    {
      m_intStartStack = 0;
    }
    // Same nesting rule as stop(String): inner stops report an error and leave the timer running.
    if((getStarted()) && (m_intStartStack == 0))
    {
      long lInterval = this.updateTimer();
      this.setTotal(this.getTotal() + lInterval);
      // With suppression on, a zero interval skips all output, but the state still flips to
      // stopped below.
      if((bSuppressZero == false) || (lInterval != 0))
      {
          // Don't print out stop and total for method-level timing.
          if(bMethodTimer == true)
          {
              // Print out method-level timing
              this.formatOutput(OUTPUT_METHOD, lInterval, strDescription, this.getLastDate());
          }
          else
          {
              // Print out statement-level timing
              this.formatOutput(OUTPUT_STOP, lInterval, strDescription, this.getLastDate());
              this.formatOutput(OUTPUT_TOTAL, this.getTotal(), strDescription, this.getLastDate());
          }
      }
      // Runs whether or not anything was printed, so a suppressed stop still ends the timer.
      this.setStarted(false);
      return(true);
    }
    else
    {
      this.processError("Cannot perform stop operation on timer that has not been started.");
      return(false);
    }
  }

  /**
   * Restart the timer. Output the interval since the last update with the description
   * and mark the timer as started.
   *
   * @param strDescription <tt>String</tt> value of the message describing why the timer is restarted.
   *
   * @return <tt>boolean</tt> always true.
   */
  public boolean restart(String strDescription)
  {
    // The interval since the last update is reported but not added to the total, and the nesting
    // count is left unchanged.
    long lInterval = this.updateTimer();
    this.formatOutput(OUTPUT_RESTART, lInterval, strDescription, this.getLastDate());
    // Sets the started flag without resetting the total or the last date beyond what updateTimer
    // did.
    this.setStarted(true);
    return(true);
  }

  /**
   * Formats a <tt>Date</tt> according to the date/time options of this timer.
   *
   * @param date <tt>Date</tt> the <tt>Date</tt> to format.
   * @param nStyle <tt>int</tt> the <tt>DateFormat</tt> style constant, e.g. DateFormat.LONG.
   * @param locale <tt>Locale</tt> used for the string representation.
   *
   * @return a <tt>String</tt> representing the formatted date string, or an empty string
   *         if no date/time option is set.
   */
  public String formatDateTime(Date date, int nStyle, Locale locale)
  {
    StringBuffer strOutput = new StringBuffer();

    // Masks off everything but the date and time bits, so the switch below sees only OPTION_DATE,
    // OPTION_TIME or both.
    long lDateUsed = OPTION_DATE_TIME & getOptions();
    if( (date != null) && (lDateUsed != 0))
    {
      java.text.DateFormat dateFormat = null;
      switch((int)lDateUsed)
      {
        case OPTION_DATE:
          dateFormat = java.text.DateFormat.getDateInstance(nStyle, locale);
          break;
        case OPTION_TIME:
          dateFormat = java.text.DateFormat.getTimeInstance(nStyle, locale);
          break;
        case OPTION_DATE_TIME:
          dateFormat = java.text.DateFormat.getDateTimeInstance(nStyle, nStyle, locale);
          break;
      }
      // The time zone is fixed, so printed times do not follow the JVM default zone.
      dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("EST"));
      strOutput.append(OUTPUT_QUOTE);
      strOutput.append(OUTPUT_PAREN_OPEN);
      strOutput.append(dateFormat.format(date));
      strOutput.append(OUTPUT_PAREN_CLOSE);
      strOutput.append(OUTPUT_QUOTE);
      strOutput.append(OUTPUT_SPACE);
    }
    return(strOutput.toString());
  }

  /**
   * Set the file to which timing output is routed.
   *
   * @param strFileTimerOutput <tt>String</tt> the name of the output file to direct timer info
   */
  static public void setFileTimerOutput(String strFileTimerOutput)
  {
    // The name is recorded even if opening the file fails; on failure the previous stream stays in
    // use and the exception is printed.
    m_strFileTimerOutput.set(strFileTimerOutput);
    try
    {
      if(strFileTimerOutput != null)
      {
        // FileOutputStream without append truncates an existing file, and a stream set earlier is
        // replaced without being closed.
        setPrintStream(new PrintStream(new FileOutputStream(new File(strFileTimerOutput))));
      }
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Access the target output file.
   *
   * @return <tt>String</tt> value of the file used for timing output.
   */
  static public String getFileTimerOutput()
  {
    return m_strFileTimerOutput.get();
  }

  /**
   * Stream used for all TimerInternal output. Default is System.out.
   *
   * @param printStream <tt>java.io.PrintStream</tt> where output to be directed.
   */
  static public void setPrintStream(PrintStream printStream)
  {
    m_printStream.set(printStream);
  }

  /**
   * Return the java.io.PrintStream that is used for outputting timing information .
   *
   * @return <tt>java.io.PrintStream</tt> value of the PrintStream.
   */
  static public PrintStream getPrintStream()
  {
    return m_printStream.get();
  }

  /**
   * Main method - entry to test this class independently.
   *
   * @param strArguments <tt>String[]</tt> array that contains the arguments to use for running this class.
   */
  static public void main(String[] strArguments)
  {
    final int STATIC_ITERATION_LOOPS = 10000;
    TimerInternal timer = new TimerInternal("Loops!", OPTION_DEFAULT);
    timer.start("Loop1 is starting.");
    // An empty loop whose only purpose is to give the demonstration some elapsed time.
    for(int i = 0; i < STATIC_ITERATION_LOOPS*2; i++)
    {
      if(i == STATIC_ITERATION_LOOPS)
      {
        timer.interval("Loop1 has gone half way!");
      }
    }
    timer.stop("Loop1 has ended.");

    timer.setIndentLevel(INDENT_LEVEL_OLAPI);
    timer.setIndentSpaces(2);
    timer.setOptions(OPTION_TOTAL | OPTION_TIME);
    // Uses restart, not start, so the Loop1 total carries over into Loop2's output.
    timer.restart("Loop2 is starting.");
    for(int i = 0; i < STATIC_ITERATION_LOOPS*5; i++)
    {
      if(i == STATIC_ITERATION_LOOPS * 5/2)
      {
        timer.interval("Loop2 has gone half way!");
      }
    }
    timer.stop("Loop2 has ended.");
  }

  /**
   * Cleanup all the timer related resources.
   */
  public static void cleanup()
  {
    // Clears and drops both per-tenant tables; the next getTimer or addTimer recreates them, so
    // earlier instances are no longer cached.
    if(getTimers() != null)
    {
      getTimers().clear();
      setTimers((Hashtable)null);
    }
    if(getTimersEnabled() != null)
    {
       getTimersEnabled().clear();
       setTimersEnabled((Hashtable)null);
    }
  }

  /**
   * Prepare and execute an SQL command as a <tt>CallableStatement</tt>
   * on the current connection.
   *
   * @param strCommand SQL command to execute.
   *
   * @return <tt>boolean</tt> result of the execution, or false if there is no
   *         connection or command.
   */
  public static boolean executeSQL(String strCommand) throws SQLException
  {
    CallableStatement callableStatement = null;
    boolean bResult = false;
    // A missing connection or command means a quiet false and no exception.
    if((getConnection() == null) || (strCommand == null))
    {
      return(false);
    }
    try
    {
      callableStatement = getConnection().prepareCall(strCommand);
      // execute returns true only when the first result is a result set.
      bResult = callableStatement.execute();
      callableStatement.close();
    }
    catch(SQLException sqlException)
    {
      bResult = false;
      try
      {
        if(callableStatement != null)
        {
          callableStatement.close();
        }
      }
      catch(SQLException sqlExceptionCleanup)
      {
        // Ignore errors while closing the statement.
      }
      throw(sqlException);
    }
    return(bResult);
  }

  /**
   * Send an output message to the database as a literal in a query on dual.
   *
   * @param strBufferOutput <tt>StringBuffer</tt> contains the output message.
   */
  public static void outputSQL(StringBuffer strBufferOutput)
  {
    StringBuffer stringBuffer = new StringBuffer(" SELECT ");
    stringBuffer.append(OUTPUT_QUOTE);
    // Quotes inside the message are doubled to keep it a single SQL literal.
    stringBuffer.append(String.valueOf(strBufferOutput).replace("'", "''"));
    stringBuffer.append(OUTPUT_QUOTE);
    stringBuffer.append(" FROM dual ");
    // Database failures are swallowed so that timing output never throws to the caller.
    try
    {
      executeSQL(stringBuffer.toString());
    }
    catch(SQLException sqlException)
    {
      // SQL output is best effort; errors are ignored.
    }
  }

  protected static void setTimers(Hashtable hashtableTimers)
  {
     m_hashtableTimers.set(hashtableTimers);
  }

  protected static Hashtable getTimers()
  {
     return m_hashtableTimers.get();
  }

  protected static Hashtable getTimersEnabled()
  {
     return m_hashtableTimersEnabled.get();
  }

  protected static void setTimersEnabled(Hashtable hashtableTimersEnabled)
  {
    m_hashtableTimersEnabled.set(hashtableTimersEnabled);
  }

  /**
   * @param  strText <tt>String</tt> value of the text message to which indentation is to be added.
   * @param  nIndentLevel <tt>int</tt> indentation level to use.
   * @param  nIndentSpaces <tt>int</tt> number of spaces per indentation level.
   */
  protected void addIndentation(String strText, int nIndentLevel, int nIndentSpaces)
  {
    if(strText != null)
    {
      // The loop only rebinds the local parameter, so the caller's string is unchanged; message()
      // builds its indentation separately.
      int nSpaces = nIndentLevel * nIndentSpaces;
      for(int nIndex = 0; nIndex < nSpaces; nIndex++)
      {
        strText = strText + OUTPUT_TAB;
      }
    }
  }

  /**
   * Append the indentation for the given level to the <tt>StringBuffer</tt>.
   *
   * @param  strBufferText <tt>StringBuffer</tt> of the message to add indentation to.
   * @param  nIndentLevel <tt>int</tt> indentation level to use.
   * @param  nIndentCount <tt>int</tt> number of indent strings per indentation level.
   * @param  strIndent <tt>String</tt> value appended for each indentation step.
   */
  protected void addIndentation(StringBuffer strBufferText, int nIndentLevel, int nIndentCount, String strIndent)
  {
    if(strBufferText != null)
    {
      int nSpaces = nIndentLevel * nIndentCount;
      for(int nIndex = 0; nIndex < nSpaces; nIndex++)
      {
        strBufferText.append(strIndent);
      }
    }
  }
  /**
   * Return the indent level for the given output type.
   * @param strOutputType <tt>String</tt> message type
   */
  protected int getIndentLevel(String strOutputType)
  {
    // Levels by output type: Method 4, Interval 3, Total 2, anything else 1.
    int nIndentLevel = 1;
    if(OUTPUT_METHOD.equals(strOutputType))
    {
      nIndentLevel = 4;
    }
    else if(OUTPUT_INTERVAL.equals(strOutputType))
    {
      nIndentLevel = 3;
    }
    else if(OUTPUT_TOTAL.equals(strOutputType))
    {
      nIndentLevel = 2;
    }
    return(nIndentLevel);
  }

  /**
   * Print an error message to the output stream.
   *
   * @param strError <tt>String</tt> containing the error message.
   */
  protected void processError(String strError)
  {
    // Errors go to the same stream as timing output, whether or not timing is enabled.
    if(getPrintStream() != null)
    {
      getPrintStream().println("TimerInternal Error [" + this.getName() + "]: " + strError);
    }
  }

  /**
   * Format the output message for this timer instance and print it if the timer
   * is enabled; it is also sent to the database if SQL output is enabled.
   * @param  strState <tt>String</tt> value to indicate the current state.
   * @param  lInterval <tt>long</tt> interval value.
   * @param  strDescription <tt>String</tt> optional description of action any
   *         condition being timed.
   * @param  date <tt>Date</tt> value marking the last time that the timer was updated.
   *
   * @return <tt>boolean</tt> always true.
   */
  protected boolean formatOutput(String strState, long lInterval, String strDescription, Date date)
  {
    long lOptions = this.getOptions();
    StringBuffer strOutput = new StringBuffer();

    // Output is produced only when all timing is enabled or this timer's name is in the enabled
    // set; disabled timers still keep their time.
    if(this.getEnable(this.getName()) == true)
    {
      // The indent comes from the instance level times spaces per level, with one blank per step.
      // Example: level 2 with 2 spaces gives 4 leading blanks.
      addIndentation(strOutput, this.getIndentLevel(), this.getIndentSpaces(), OUTPUT_TAB);
      if(date != null)
      {
          // Dates are always formatted in MEDIUM style and the US locale; formatDateTime returns
          // an empty string unless a date or time option is set.
          strOutput.append(formatDateTime(date, java.text.DateFormat.MEDIUM, java.util.Locale.US));
      }
      strOutput.append(OUTPUT_TIMER);
      strOutput.append(OUTPUT_SPACE);
      if((lOptions & OPTION_INTERVAL) != 0)
      {
        strOutput.append(formatTime(lInterval, TIME_FIELD_WIDTH));
        strOutput.append(OUTPUT_SPACE);
      }
      if((lOptions & OPTION_TOTAL) != 0)
      {
        strOutput.append(formatTime(this.getTotal(), TIME_FIELD_WIDTH));
        strOutput.append(OUTPUT_SPACE);
        strOutput.append(OUTPUT_TIME_TOTAL);
        strOutput.append(OUTPUT_SPACE);
      }
      if((this.getName() != null) && ((lOptions & OPTION_NAME) != 0))
      {
        strOutput.append(this.getName());
        strOutput.append(OUTPUT_COLON);
        strOutput.append(OUTPUT_SPACE);
      }
      if(strDescription != null)
      {
        strOutput.append(OUTPUT_QUOTE);
        strOutput.append(strDescription);
        strOutput.append(OUTPUT_QUOTE);
      }
      strOutput.append(OUTPUT_NEWLINE);
      // Output goes to the per-tenant stream, System.out unless changed.
      getPrintStream().print(strOutput);
      if(isSQLenabled())
      {
        // The same formatted line is also sent to the database when SQL output is on.
        outputSQL(strOutput);
      }
    }
    return(true);
  }

  /**
   * Return the default name used by the class.
   *
   * @return <tt>String</tt> value of the default name for this class.
   */
  protected static String getDefaultTimerName()
  {
    return(DEFAULT_TIMER_NAME);
  }

  /**
   * Format time value.
   *
   * @param  lValue  <tt>long</tt> time value.
   * @param  nSize <tt>int</tt> minimum field width of the output.
   *
   * @return <tt>String</tt> time value for output.
   */
  protected String formatTime(long lValue, int nSize)
  {
    StringBuffer strOutput;
    int   nLength;

    strOutput = new StringBuffer();
    strOutput.append(OUTPUT_PAREN_OPEN);
    strOutput.append(lValue);
    strOutput.append(TIME_MS);
    strOutput.append(OUTPUT_PAREN_CLOSE);

    // Left-pads to the field width. Example: 42 ms becomes "[42ms]", six characters, padded with 4
    // spaces to width 10; longer values are not cut.
    nLength = nSize - strOutput.length();
    if(nLength > 0)
    {
      StringBuffer strIndent = new StringBuffer();

      for(int nIndex = 0; nIndex < nLength; nIndex++)
      {
        strIndent.append(OUTPUT_SPACE);
      }
      strOutput = strIndent.append(strOutput);
    }

    return(strOutput.toString());
  }

  private void setLastDate(Date date)
  {
    m_dateLast = date;
  }

  /**
   * Set the started flag to the given boolean parameter value.
   *
   * @param bStarted <tt>boolean</tt> true if the timer has been started, false
   *         if there is no timer running.
   */
  private void setStarted(boolean bStarted)
  {
    m_bStarted = bStarted;
  }

  /**
   * Update the timer and the current interval; returns the interval timing amount.
   *
   * @return <tt>long</tt> value of the time counted since the last timing operation.
   */
  private long updateTimer()
  {
    Date dateCurrent = new Date();
    Date dateLast = this.getLastDate();

    // Elapsed wall-clock milliseconds since the last start, interval, restart or stop; a backwards
    // clock change gives a negative interval. If no start has ever set the last date, as for
    // restart on a fresh timer, the interval is zero.
    long lInterval = (dateLast == null) ? 0 : dateCurrent.getTime() - dateLast.getTime();
    // Moving the mark forward makes each interval cover only the time since the previous call, so
    // intervals sum to the total.
    this.setLastDate(dateCurrent);
    return(lInterval);
  }

  /**
   * parseStringVector
   * Parses a String into a vector of Strings.
   * @param str java.lang.String
   * @param delim java.lang.String that separates the entries in the input string
   * @return java.util.Vector of Strings after the original string has been parsed,
   *         or null if str or delim is null.
   */
  static protected Vector parseDelimitedStringVector(String str, String delim)
  {
      // A null input or delimiter gives null, while an empty string gives an empty vector;
      // StringTokenizer skips empty tokens between adjacent commas.
      if((str == null) || (delim == null))
      {
          return null;
      }

    Vector result = new Vector();
    StringTokenizer st = new StringTokenizer(str,delim);
    while (st.hasMoreTokens()) {
      result.addElement(st.nextToken());
    }
    return result;
  }

  /**
   * Implemented natively; calling it needs the native library loaded, or UnsatisfiedLinkError is
   * thrown.
   */
  public static native long getProcessCPUTime();

  public static final class CPUUsageSnapshot
  {
    public final long m_time;
    public final long m_CPUTime;
    private CPUUsageSnapshot(long time, long CPUTime)
    {
      m_time = time;
      m_CPUTime = CPUTime;
    }
  }

  public static CPUUsageSnapshot makeCPUUsageSnapshot()
    {
      return new CPUUsageSnapshot(System.currentTimeMillis(),
				  getProcessCPUTime());
    }
  public static double getProcessCPUUsage(CPUUsageSnapshot start,
					  CPUUsageSnapshot end)
    {
      // CPU time over wall time between two snapshots, in whatever units the native call uses. The
      // result is a fraction when the wall time is zero: NaN if the CPU time is also zero,
      // otherwise infinity.
      return ((double)
	      (end.m_CPUTime - start.m_CPUTime))
	/
	((double)
	 (end.m_time - start.m_time));
    }
}
