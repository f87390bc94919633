/*
 * Central model of the repeat-interval editor: it keeps one ClauseModel per ClauseType and routes
 * every change event through itself to registered listeners. Before listeners run,
 * preRepeatIntervalChanged keeps clauses consistent: a new frequency clears every other clause, a
 * non-empty combined schedule clears all but combined and embedded schedules, and a new PERIODS or
 * PERIOD value trims the dependent BYPERIOD or BYSUBPERIOD selections. It also publishes range
 * constants for clause values, lists named schedules through the context's JDBC connection, and
 * rates the current frequency as basic or advanced. Clause models must be registered before the
 * per-type accessors are used for that type.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.ClauseComplexity;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModelEvent.EventType;

public class RepeatIntervalModel {
    /**
     * Each *_PROPERTY constant is the row of propertyTable holding that bound, so
     * MIN_HOUR_PROPERTY, 23, selects the row with MIN_HOUR_VALUE.
     */
    public static final int MAX_INTERVAL_PROPERTY = 0;
    public static final int MIN_INTERVAL_PROPERTY = 1;
    public static final int MAX_SETPOS_PROPERTY = 2;
    public static final int MIN_SETPOS_PROPERTY = 3;
    public static final int MAX_PERIODS_PROPERTY = 4;
    public static final int MIN_PERIODS_PROPERTY = 5;
    public static final int MAX_PERIOD_PROPERTY = 6;
    public static final int MIN_PERIOD_PROPERTY = 7;
    public static final int MAX_BYPERIOD_PROPERTY = 8;
    public static final int MIN_BYPERIOD_PROPERTY = 9;
    public static final int MAX_BYSUBPERIOD_PROPERTY = 10;
    public static final int MIN_BYSUBPERIOD_PROPERTY = 11;
    public static final int MAX_YEARDAY_PROPERTY = 12;
    public static final int MIN_YEARDAY_PROPERTY = 13;
    public static final int MAX_WEEKNO_PROPERTY = 14;
    public static final int MIN_WEEKNO_PROPERTY = 15;
    public static final int MAX_MONTHDAY_PROPERTY = 16;
    public static final int MIN_MONTHDAY_PROPERTY = 17;
    public static final int MAX_MONTH_PROPERTY = 18;
    public static final int MIN_MONTH_PROPERTY = 19;
    public static final int MAX_DAY_PROPERTY = 20;
    public static final int MIN_DAY_PROPERTY = 21;
    public static final int MAX_HOUR_PROPERTY = 22;
    public static final int MIN_HOUR_PROPERTY = 23;
    public static final int MAX_MINUTE_PROPERTY = 24;
    public static final int MIN_MINUTE_PROPERTY = 25;
    public static final int MAX_SECOND_PROPERTY = 26;
    public static final int MIN_SECOND_PROPERTY = 27;

    /**
     * Largest interval allowed for each frequency; MAX_INTERVAL_VALUE takes the secondly limit,
     * 7999, the biggest of them, as the overall bound.
     */
    public static final int YEARLY_MAX_INTERVAL_VALUE = 99;
    public static final int MONTHLY_MAX_INTERVAL_VALUE = 99;
    public static final int WEEKLY_MAX_INTERVAL_VALUE = 49;
    public static final int DAILY_MAX_INTERVAL_VALUE = 199;
    public static final int HOURLY_MAX_INTERVAL_VALUE = 1999;
    public static final int MINUTELY_MAX_INTERVAL_VALUE = 2999;
    public static final int SECONDLY_MAX_INTERVAL_VALUE = 7999;
    public static final int DEFAULT_MAX_INTERVAL_VALUE = 999;
    public static final int MAX_INTERVAL_VALUE = SECONDLY_MAX_INTERVAL_VALUE;
    public static final int MIN_INTERVAL_VALUE = 1;

    public static final int MAX_SETPOS_VALUE = 9999;
    public static final int MIN_SETPOS_VALUE = -9999;

    public static final int MAX_PERIODS_VALUE = 100;
    public static final int MIN_PERIODS_VALUE = 1;

    public static final int MAX_PERIOD_VALUE = 100;
    public static final int MIN_PERIOD_VALUE = 1;

    public static final int MAX_BYPERIOD_VALUE = 100;
    public static final int MIN_BYPERIOD_VALUE = 1;

    public static final int MAX_BYSUBPERIOD_VALUE = 100;
    public static final int MIN_BYSUBPERIOD_VALUE = 1;

    public static final int MAX_YEARDAY_VALUE = 366;
    public static final int MIN_YEARDAY_VALUE = -366;

    public static final int MAX_WEEKNO_VALUE = 53;
    public static final int MIN_WEEKNO_VALUE = 1;

    public static final int MAX_MONTHDAY_VALUE = 31;
    public static final int MIN_MONTHDAY_VALUE = 1;

    public static final int MAX_MONTH_VALUE = 12;
    public static final int MIN_MONTH_VALUE = 1;

    /**
     * Day offsets are narrower for a monthly frequency, ±5, than for a yearly one, ±53; the table
     * below uses the default ±53.
     */
    public static final int MONTHLY_MAX_DAY_VALUE = 5;
    public static final int MONTHLY_MIN_DAY_VALUE = -5;
    public static final int YEARLY_MAX_DAY_VALUE = 53;
    public static final int YEARLY_MIN_DAY_VALUE = -53;
    public static final int DEFAULT_MAX_DAY_VALUE = 53;
    public static final int DEFAULT_MIN_DAY_VALUE = -53;

    public static final int MAX_HOUR_VALUE = 23;
    public static final int MIN_HOUR_VALUE = 0;

    public static final int MAX_MINUTE_VALUE = 59;
    public static final int MIN_MINUTE_VALUE = 0;

    public static final int MAX_SECOND_VALUE = 59;
    public static final int MIN_SECOND_VALUE = 0;

    public static final Integer NON_INDEX = -1;

    /**
     * Row layout is {bound value, clause type or list of clause types}; the year-day, week-number
     * and month-day rows name no clause type.
     */
    Object[][] propertyTable = {
        {MAX_INTERVAL_VALUE, Arrays.asList(ClauseType.INTERVAL)},
        {MIN_INTERVAL_VALUE, Arrays.asList(ClauseType.INTERVAL)},
        {MAX_SETPOS_VALUE, Arrays.asList(ClauseType.BYSETPOS)},
        {MIN_SETPOS_VALUE, Arrays.asList(ClauseType.BYSETPOS)},
        {MAX_PERIODS_VALUE, ClauseType.PERIODS},
        {MIN_PERIODS_VALUE, ClauseType.PERIODS},
        {MAX_PERIOD_VALUE, ClauseType.PERIOD},
        {MIN_PERIOD_VALUE, ClauseType.PERIOD},
        {MAX_BYPERIOD_VALUE, ClauseType.BYPERIOD},
        {MIN_BYPERIOD_VALUE, ClauseType.BYPERIOD},
        {MAX_BYSUBPERIOD_VALUE, ClauseType.BYSUBPERIOD},
        {MIN_BYSUBPERIOD_VALUE, ClauseType.BYSUBPERIOD},
        {MAX_YEARDAY_VALUE, null},
        {MIN_YEARDAY_VALUE, null},
        {MAX_WEEKNO_VALUE, null},
        {MIN_WEEKNO_VALUE, null},
        {MAX_MONTHDAY_VALUE, null},
        {MIN_MONTHDAY_VALUE, null},
        {MAX_MONTH_VALUE, ClauseType.BYMONTH},
        {MIN_MONTH_VALUE, ClauseType.BYMONTH},
        {DEFAULT_MAX_DAY_VALUE, ClauseType.BYDAY},
        {DEFAULT_MIN_DAY_VALUE, ClauseType.BYDAY},
        {MAX_HOUR_VALUE, ClauseType.BYHOUR},
        {MIN_HOUR_VALUE, ClauseType.BYHOUR},
        {MAX_MINUTE_VALUE, ClauseType.BYMINUTE},
        {MIN_MINUTE_VALUE, ClauseType.BYMINUTE},
        {MAX_SECOND_VALUE, ClauseType.BYSECOND},
        {MIN_SECOND_VALUE, ClauseType.BYSECOND},
    };
    
    protected final RepeatIntervalModelContext context;
    
    public RepeatIntervalModel(RepeatIntervalModelContext context){
        this.context = context;
    }
    
    public RepeatIntervalModelContext getContext(){
        return context;
    }

    protected EventListenerList modelEventListeners = new EventListenerList();
    /**
     * At most one model per clause type: registering a second model for a type replaces the first.
     */
    Map<ClauseType, ClauseModel> clauseModelMap = new HashMap<ClauseType, ClauseModel>();

    
    /**
     * The clause type must already be registered, since the looked-up model is used without a
     * check.
     */
    public Object[] getAll(ClauseType clauseType){
        return clauseModelMap.get(clauseType).getAll();
    }
    
    public void clear(ClauseType clauseType){
        clauseModelMap.get(clauseType).clear();
    }

    public ClauseModel getClauseModel(ClauseType clauseType){
        return clauseModelMap.get(clauseType);
    }

    public void registerClauseModel(ClauseModel clauseModel){
        clauseModelMap.put(clauseModel.getClauseType(), clauseModel);
    }

    public void unregisterClauseModel(ClauseModel clauseModel){
        if (clauseModel != null){
            clauseModelMap.remove(clauseModel.getClauseType());
        }
    }

    /**
     * Returns null when no FREQ model is registered; the cast assumes the FREQ model is a
     * UnaryClauseModel of Frequency.
     */
    public Frequency getFreq(){
        UnaryClauseModel<Frequency>freqModel = 
            (UnaryClauseModel<Frequency>)getClauseModel(ClauseType.FREQ);
        if (freqModel != null){
            return freqModel.get();
        }
        return null;
    }
    
    public void setFreq(Frequency frequency){
        UnaryClauseModel<Frequency>freqModel = 
            (UnaryClauseModel<Frequency>)getClauseModel(ClauseType.FREQ);
        if (freqModel != null){
            freqModel.set(frequency);
        }
    }

    /**
     * Passing null through clearExceptModel yields an except set with no entries, since null types
     * are skipped, so every registered model is cleared.
     */
    public void clearAllModels(){
        clearExceptModel(null);
    }

    /**
     * Unlike clearExceptModels, this clears only the listed types; a null array clears every
     * model, and unregistered or null types are skipped.
     */
    public void clearAllModels(ClauseType[] clauseTypes){
        if (clauseTypes != null){
            for (ClauseType clauseType:clauseTypes){
                if (clauseType != null){
                    ClauseModel clauseModel = getClauseModel(clauseType);
                    if (clauseModel != null)
                        clauseModel.clear();
                }
            }
        }
        else
            clearAllModels();
    }

    public void clearExceptModel(ClauseType clauseType){
        clearExceptModels(new ClauseType[] {clauseType});
    }
    
    /**
     * A TreeSet works here because ClauseType is an enum and so is Comparable. Entries with a null
     * key or model are left alone.
     */
    public void clearExceptModels(ClauseType[] clauseTypes){
        Set<ClauseType>except = new TreeSet<ClauseType>();
        
        if (clauseTypes != null){
            for (ClauseType clauseType:clauseTypes){
                if (clauseType != null){
                    except.add(clauseType);
                }
            }
        }

        Iterator<Entry<ClauseType, ClauseModel>>it = clauseModelMap.entrySet().iterator();
        while (it.hasNext()){
            Entry<ClauseType, ClauseModel> entry = it.next();
            if (entry.getValue() != null && entry.getKey() != null){
                if (!except.contains(entry.getKey())){
                    entry.getValue().clear();
                }
            }
        }
    }
    
    public void addRepeatIntervalModelListener(RepeatIntervalModelListener x) {
        modelEventListeners.add(RepeatIntervalModelListener.class, x);
    }

    public void removeRepeatIntervalModelListener(RepeatIntervalModelListener x) {
        modelEventListeners.remove(RepeatIntervalModelListener.class, x);
    }

    /**
     * The pre hook runs before any listener so that dependent clauses are already cleared or
     * trimmed when listeners see the event. EventListenerList stores class and listener pairs, so
     * the loop steps back two at a time, telling the most recently added listener first; the post
     * hook runs last.
     */
    void fireRepeatIntervalModelEvent(RepeatIntervalModelEvent evt){
        if (evt == null) {
            evt = new RepeatIntervalModelEvent(this);
        }

        preRepeatIntervalChanged(evt);
        
        Object[] listeners = modelEventListeners.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==RepeatIntervalModelListener.class) {
                ((RepeatIntervalModelListener)listeners[i+1]).repeatIntervalChanged(evt);
            }
        }

        postRepeatIntervalChanged(evt);
    }
    
    public static boolean areEqual(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj2 != null && obj1.equals(obj2));
    }

    /**
     * Returns an empty array when there is no connection. Each row gives owner then name, read by
     * column position from the query named getSchedules. If a SQLException is thrown, reading
     * stops and the schedules gathered up to that point are returned.
     */
    public NamedSchedule[] getNamedScheduleList(){
        Connection con = context.getConnection();
        if (con != null){
            List<NamedSchedule>nsList = new ArrayList<NamedSchedule>();
            String sql = getQuery(con, "getSchedules");
            try(PreparedStatement stmt = con.prepareStatement(sql)){
                ResultSet rset = stmt.executeQuery();
                try{
                    while(rset.next()){
                        String owner = rset.getString(1);
                        String name = rset.getString(2);
                        NamedSchedule namedSchedule = new NamedSchedule(owner, name);
                        nsList.add(namedSchedule);
                    }
                }
                finally{
                    rset.close();
                }
            }
            catch(SQLException e){
            }
            return nsList.toArray(new NamedSchedule[nsList.size()]);
        }
        return new NamedSchedule[0];
    }
    
    /**
     * Property changes never trigger clearing, and for FREQ a refresh does not either, so clause
     * values survive a redraw.
     */
    protected void preRepeatIntervalChanged(RepeatIntervalModelEvent evt){
        switch (evt.getClauseType()){
            case FREQ:
                if (evt.getEventType() != EventType.PROPERTY_CHANGE && evt.getEventType() != EventType.REFRESH){
                    clearExceptModels(new ClauseType[] {ClauseType.FREQ});
                }
                break;
            case COMBINEDSCHED:
                if (evt.getEventType() != EventType.PROPERTY_CHANGE){
                    Object newValue = evt.getNewValue();
                    // A combined schedule value clears the other clauses only when it is a single
                    // value or an array with at least one entry; null or an empty array leaves
                    // them.
                    if (newValue != null && (!newValue.getClass().isArray() || ((CombinedSchedule[])newValue).length != 0)){
                        clearExceptModels(new ClauseType[] {ClauseType.COMBINEDSCHED, ClauseType.EMBEDDEDSCHED});
                    }
                }
                break;
                
            case PERIODS:{
                if (evt.getEventType() != EventType.PROPERTY_CHANGE){
                    Integer newValue = (Integer) evt.getNewValue();
                    if (newValue != null){
                        SortedClauseModel byPeriodModel = (SortedClauseModel)getClauseModel(ClauseType.BYPERIOD);
                        if (byPeriodModel != null){
                            // Each BYPERIOD value in the tail that getTailList gives for the new
                            // count, with false as its flag, is removed, so BYPERIOD keeps no
                            // selection from that tail.
                            Integer[] array = (Integer[])byPeriodModel.getTailList(newValue, false);
                            for (Integer index:array){
                                byPeriodModel.remove(index);
                            }
                        }
                    }
                }
                break;
            }            
            case PERIOD:{
                if (evt.getEventType() != EventType.PROPERTY_CHANGE){
                    Integer newValue = (Integer) evt.getNewValue();
                    if (newValue != null){
                        SortedClauseModel bySubPeriodModel = (SortedClauseModel)getClauseModel(ClauseType.BYSUBPERIOD);
                        if (bySubPeriodModel != null){
                            // The same trimming as for PERIODS, applied to BYSUBPERIOD against the
                            // new PERIOD value.
                            Integer[] array = (Integer[])bySubPeriodModel.getTailList(newValue, false);
                            for (Integer index:array){
                                bySubPeriodModel.remove(index);
                            }
                        }
                    }
                }
                break;
            }            
        }
    }
    
    protected void postRepeatIntervalChanged(RepeatIntervalModelEvent evt){
    }
    
    protected String getQuery(Connection con, String name){
        return Utils.getQuery(RepeatIntervalModel.class, con, name);    
    }

    /**
     * A database whose major version is 12 or more gets BASIC for any predefined frequency. Below
     * 12, SECONDLY and MINUTELY are ADVANCED and the other predefined ones BASIC; a null frequency
     * or one that is not a PreDefinedFrequency is always ADVANCED.
     */
    public ClauseComplexity getClauseComplexity(){
        Frequency freq = getFreq();
        if (freq instanceof PreDefinedFrequency) {          
            if (context.getVersion().toIntArray()[0] >= 12){
                return ClauseComplexity.BASIC;
            }
            PreDefinedFrequency preDefinedFrequency = (PreDefinedFrequency)freq;
            switch (preDefinedFrequency){
                case YEARLY:
                    return ClauseComplexity.BASIC;
                case SECONDLY:
                case MINUTELY:
                    return ClauseComplexity.ADVANCED;
                default:
                    return ClauseComplexity.BASIC;
            }
        }
        return ClauseComplexity.ADVANCED;
    }
}
