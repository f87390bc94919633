/*
 * Dialog tab for a scheduler program's detached flag, max runs, max failures, max run duration and
 * schedule limit. The constructor can load the current values from the database into fields.
 * createControls then seeds its controls from those fields, and getScriptForProperties compares
 * the edited values with them to fill the value, changed and null maps. Both methods read the
 * loaded fields, so loading in the constructor must come first. A version check against 11.1
 * decides whether the four limit controls are offered at all.
 */
package oracle.dbtools.scheduler.panels.program;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.dbtools.raptor.ui.actions.ActionDialogTab;
import oracle.dbtools.raptor.ui.actions.ActionValuesLookup;
import oracle.dbtools.raptor.ui.controls.ComboBoxActionControl;
import oracle.dbtools.raptor.ui.controls.IntervalActionControl;
import oracle.dbtools.raptor.ui.controls.OptionalActionControl;
import oracle.dbtools.raptor.ui.controls.SpinnerActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.jdbc.OracleResultSet;
import oracle.sql.INTERVALDS;

public class ProgramTabProperties
  extends ActionDialogTab
{
  /**
   * Defaults to "FALSE" when nothing is loaded, which is one of the combo's options and also the
   * CREATE_LIKE baseline.
   */
  private String          detached		    = "FALSE";
  /**
   * Null here means no value was loaded, which later makes the optional wrapper be built with
   * false.
   */
  private OraINTERVALDS    scheduleLimit   = null;
    private String        maxRuns         = null;
    private String        maxFailures     = null;
    private OraINTERVALDS    maxRunDuration = null;

    private ActionControl detachedCtl  = null;
    private ActionControl maxFailuresCtl  = null;
    private ActionControl maxRunsCtl  = null;
    private ActionControl maxRunDurationIntervalActionCtl  = null;
    private ActionControl scheduleLimitActionCtl  = null;
    private OptionalActionControl optionalMaxFailuresCtl = null;
    private OptionalActionControl optionalMaxRunsCtl = null;
    private OptionalActionControl optionalMaxRunDurationCtl = null;
    private OptionalActionControl optionalScheduleLimitCtl = null;

  private static final String PRIORITY        = "JOB_PRIORITY";
  private static final String WEIGHT          = "JOB_WEIGHT";
    private static final String MAX_RUNS        = "MAX_RUNS";
    private static final String MAX_FAILURES    = "MAX_FAILURES";
    private static final String MAX_RUN_DURATION = "MAX_RUN_DURATION";
    /**
     * Used as the key both when building the control and when reading its value back, so the two
     * uses must stay identical.
     */
    private static final String SCHEDULE_LIMIT  = "SCHEDULE_LINIT";
    private static final String DETACHED  = "DETACHED";

    public ProgramTabProperties(String helpTopic, String title, DBObject dbo, boolean emptyValues)
     {
      super(helpTopic, title);
  
        // With emptyValues true nothing is queried and every field keeps its default.
        if (!emptyValues) getValuesFromDB(dbo);
    }
    
    private String getObjectName(DBObject dbo) {
        return dbo != null ? dbo.getObjectName() : null;
    }

    private Connection getConnection(DBObject dbo) {
        return dbo != null ? dbo.getConnection() : null;
    }

    /**
     * Calling stringValue and toString forces the conversion inside the try. A null column makes
     * i.stringValue() throw, which is caught, so the method returns null instead of a broken
     * interval.
     */
    private OraINTERVALDS getIntervalFromRS(OracleResultSet rs, String column) {
        OraINTERVALDS m = null;
           try {
               INTERVALDS i = rs.getINTERVALDS(column);
               i.stringValue();
               m = OraINTERVALDS.getInstance(i);
               m.toString();
           } catch (Throwable th) {
               m = null;
           }
        return m;
    }

  protected void setProgramDataFromResultSet(ResultSet rs)
    throws SQLException
  {
    if (rs != null)
    {
	  	// Each row overwrites the fields, so with several rows the last one wins and with none the
	  	// defaults stay.
	  	while (rs.next())
	  	{
        detached = getStringFromRS(rs, "DETACHED");
        maxRuns         = getStringFromRS(rs, "MAX_RUNS");
        maxFailures     = getStringFromRS(rs, "MAX_FAILURES");
          // The cast sits outside getIntervalFromRS's try, so a result set that is not an
          // OracleResultSet throws here and is logged by getValuesFromDB.
          maxRunDuration = getIntervalFromRS((OracleResultSet) rs, "MAX_RUN_DURATION");
          scheduleLimit = getIntervalFromRS((OracleResultSet) rs, "SCHEDULE_LIMIT");
		  }
      }
  }

  private void getValuesFromDB(DBObject dbo) 
  {
    String objectName = getObjectName(dbo);
    Connection connection = getConnection(dbo);
    // If the connection cannot be locked, loading is skipped and the defaults stay.
    if (!Connections.getInstance().lock(connection))
    {
       return;
    }      

    ResultSet rs = null;
    try
    {
      DBUtil dbu = DBUtil.getInstance(connection);
      dbu.setRaiseError(true);
      Map<String, String> binds = new HashMap<String, String>();
      binds.put("OBJECT_NAME", objectName);
      binds.put("OBJECT_OWNER", dbo != null ? dbo.getSchemaName() : null); // the program's owner: another's may have its name
      // The query text is looked up by the key "getProgramData" and bound with the program's name
      // and owner.
      rs = dbu.executeOracleQuery(getQuery(connection, "getProgramData"), binds);
      if (rs != null)
      {
        setProgramDataFromResultSet(rs);
      }
    }
    catch (Exception e)
    {
      // Errors are only logged, using the top stack frame as the message, and fields keep whatever
      // was read before the failure.
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    finally
    {
      DBUtil.closeResultSet(rs);
      // Runs on success and on failure, so the lock from the check above is always released.
      Connections.getInstance().unlock(connection);
    }
  }
  
    public List<ActionControl> createControls(Connection conn)
    {
        boolean s1101 = RaptorVersionTracker.checkVersion(conn, null, new Version("11.1"));

        List<ActionControl> rv = new ArrayList<ActionControl>();

        // Offered on every version, seeded with the loaded or default detached value.
        detachedCtl  =
           new ComboBoxActionControl(DETACHED,
                                    SchedulerArb.getString("PROGRAM_DETACHED_LABEL"),
                                    new String[] { "TRUE", "FALSE" }, detached);

      if (s1101)
      {
        // A null maxRuns gives a spinner given 1 and a wrapper built with false. Otherwise the
        // loaded text is parsed, for example "5" gives 5 with the wrapper built with true.
        // Non-numeric text makes parseInt throw out of this method.
        if(maxRuns == null)
        {
            maxRunsCtl  =
              new SpinnerActionControl(MAX_RUNS, SchedulerArb
                                       .getString("PROGRAM_MAX_RUNS_LABEL"),1,1, 100000, 1);
            optionalMaxRunsCtl = new OptionalActionControl(false, maxRunsCtl);
        }
        else
        {
            
            maxRunsCtl  =
              new SpinnerActionControl(MAX_RUNS, SchedulerArb
                                       .getString("PROGRAM_MAX_RUNS_LABEL"), maxRuns == null ? 0
              : Integer.parseInt(maxRuns), 1, 100000, 1);
                optionalMaxRunsCtl = new OptionalActionControl(true, maxRunsCtl);
        }
        // Same null-or-parsed choice as max runs, applied to max failures.
        if(maxFailures == null)
        {
            maxFailuresCtl  =
              new SpinnerActionControl(MAX_FAILURES, SchedulerArb
                                            .getString("PROGRAM_MAX_FAILURES_LABEL"),1,1, 100000, 1);
            optionalMaxFailuresCtl = new OptionalActionControl(false, maxFailuresCtl);
        }
        else
        {
            maxFailuresCtl  =
             new SpinnerActionControl(MAX_FAILURES, SchedulerArb
                                 .getString("PROGRAM_MAX_FAILURES_LABEL"), maxFailures == null ? 0 :
              Integer.parseInt(maxFailures), 1, 100000, 1);
            optionalMaxFailuresCtl = new OptionalActionControl(true, maxFailuresCtl);
        }

           // The interval control takes the loaded value even when it is null, and the wrapper's
           // flag follows whether a value was loaded.
           maxRunDurationIntervalActionCtl  = new IntervalActionControl(MAX_RUN_DURATION, SchedulerArb.getString("PROGRAM_MAX_RUN_DURATION_LABEL"), maxRunDuration, true, false );
            if(maxRunDuration != null)
            {
            optionalMaxRunDurationCtl = new OptionalActionControl(true, maxRunDurationIntervalActionCtl);
            }
            else
            {
                optionalMaxRunDurationCtl = new OptionalActionControl(false, maxRunDurationIntervalActionCtl);
            }

           // Same pattern as max run duration, keyed by SCHEDULE_LIMIT.
           scheduleLimitActionCtl  = new IntervalActionControl(SCHEDULE_LIMIT, SchedulerArb.getString("PROGRAM_SCHEDULE_LIMIT"), scheduleLimit, true, false );
            if(scheduleLimit != null)
            {
            optionalScheduleLimitCtl = new OptionalActionControl(true, scheduleLimitActionCtl);
            }
            else
            {
                optionalScheduleLimitCtl = new OptionalActionControl(false, scheduleLimitActionCtl);
            }
        
        // The list order is the order the controls are returned: detached first, then the four
        // optional limits.
        rv.add(detachedCtl);
        rv.add(optionalMaxRunsCtl);
        rv.add(optionalMaxFailuresCtl);
        rv.add(optionalMaxRunDurationCtl);
        rv.add(optionalScheduleLimitCtl);     
      }
      else
      {
          // Below the version check only the detached combo is returned, and the other control
          // fields stay null.
          rv.add(detachedCtl);
      }
     return rv;
  }

    /**
     * Null-safe comparison: two nulls are equal, and one null is never equal to a non-null string.
     */
    private boolean equals(String value_1, String value_2)
    {
        if (value_1 == null)
        {
            if (value_2 == null)
                return true;
            else
                return false;
        }
        else if (value_2 == null)
        {
            return false;
        }
        else
        {
            return value_1.equals(value_2);
        }
    }
    
    /**
     * Reads each control's value by its key and records three things per property: the value in
     * map, whether the UI value is null in uiNull, and whether it differs from a baseline in
     * uiChanged. The baseline depends on the operation.
     */
    public void getScriptForProperties( ActionValuesLookup avl,
                                        Map<String, Object> map,
                                        Map<String, Boolean> uiChanged,
                                        Map<String, Boolean> uiNull,
                                        ProgramCreateAction.Operation operation)
    {
        String s_max_runs = avl.get(ProgramTabProperties.MAX_RUNS);
        String s_scheduleLimit = avl.get(ProgramTabProperties.SCHEDULE_LIMIT);
        String s_maxRunDuration = avl.get(ProgramTabProperties.MAX_RUN_DURATION);
        String s_maxFailures = avl.get(ProgramTabProperties.MAX_FAILURES);

        String s_detached = avl.get(ProgramTabProperties.DETACHED);

        // Loaded intervals are turned into strings so they can be compared textually with the UI
        // values, so any difference in text counts as a change.
        String o_maxRunDuration = null;
        if (maxRunDuration != null)
        {
            o_maxRunDuration = this.maxRunDuration.toString();
        }

        String o_scheduleLimit = null;
        if (scheduleLimit != null)
        {
            o_scheduleLimit = this.scheduleLimit.toString();
        }

        // Recorded for every operation, before the switch.
        uiNull.put("detached", s_detached == null);
        uiNull.put("max_runs", s_max_runs == null);
        uiNull.put("schedule_limit", s_scheduleLimit == null);
        uiNull.put("max_run_duration", s_maxRunDuration == null);
        uiNull.put("max_failures", s_maxFailures == null);

        switch (operation)
        {
            // Compares against defaults rather than loaded values: detached against "FALSE" and
            // every other field against null. For example, a max runs of "10" marks max_runs as
            // changed, and an empty one does not.
            case CREATE_LIKE :
            {
                uiChanged.put("detached", !equals(s_detached, "FALSE"));
                uiChanged.put("max_runs", !equals(s_max_runs, null));
                uiChanged.put("schedule_limit", !equals(s_scheduleLimit, null));
                uiChanged.put("max_run_duration", !equals(s_maxRunDuration, null));
                uiChanged.put("max_failures", !equals(s_maxFailures, null));

                break;
            }
            case CREATE_NEW :
            // Compares against the values loaded in the constructor, so an unedited field reports
            // no change.
            case UPDATE :
            {
                uiChanged.put("detached", !equals(s_detached, this.detached));
                uiChanged.put("max_runs", !equals(s_max_runs, this.maxRuns));
                uiChanged.put("schedule_limit", !equals(s_scheduleLimit, o_scheduleLimit));
                uiChanged.put("max_run_duration", !equals(s_maxRunDuration, o_maxRunDuration));
                uiChanged.put("max_failures", !equals(s_maxFailures, this.maxFailures));
                break;
            }
            // Any other operation leaves uiChanged without these keys.
            default:
                break;
        }

        map.put("detached", s_detached);//will work for null value too
        map.put("max_runs", s_max_runs);//will work for null value too
        map.put("schedule_limit", s_scheduleLimit);//will work for null value too
        map.put("max_run_duration", s_maxRunDuration);//will work for null value too
        map.put("max_failures", s_maxFailures);//will work for null value too
    }

    /**
     * Any error, such as a missing column, yields null, which the rest of the class treats as an
     * unset value.
     */
    private String getStringFromRS(ResultSet rs, String column) {
      String retval = null;
         try {
             retval = rs.getString(column);
         } catch (Throwable th) {
             retval = null;
         }
      return retval;
    }

    @Override
    public void initialize(Connection conn)
    {
      // Adds nothing beyond the superclass's initialization.
      super.initialize(conn);
    }
}
