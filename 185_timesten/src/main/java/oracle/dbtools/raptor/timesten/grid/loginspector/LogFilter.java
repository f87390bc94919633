/*
 * Holds one shared set of log-entry criteria: a list of severities, date ranges, and three text
 * filters for message, PID and program name. Each text filter is paired index by index with a
 * FilterMode list. Callers add criteria and then call saveFilter or clearFilter, which bump
 * filterVersion so readers can tell that their cached results are stale. messageMatchesAllCriteria
 * tests one TTLogEntry: its level must be in msgTypes, every text filter must hold, and its
 * timestamp must fall inside at least one date range, or there must be no ranges at all.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LogFilter {
    
    /**
     * Created on the first getFilterObjectInstance call and shared by every later caller, so a
     * change made through one reference is seen by all readers.
     */
    private static LogFilter instance;
    // filtering capability
    // text filters are an AND operation between multiple values 
    //   - exception for date range/level fields, where any listed value matches
    private List<Date> beginDate;
    private List<Date> endDate;
    /**
     * Levels an entry must have to pass; clearFilter resets this to ERROR and WARN.
     */
    private Set<TTLogEntry.TTDiagLogEntryLevel> msgTypes;
    private List<String>     msgFilter;
    private List<String>     PID_filter;
    private List<String>     Prog_Name;
    /**
     * Starts at 1, because the constructor runs clearFilter once.
     */
    private int filterVersion;
    // operator applied to each text filter
    //    for instance, LIKE "%blah%"
    private List<FilterMode> msgFilterOpts;
    private List<FilterMode> PID_filterOpts;
    private List<FilterMode> Prog_NameOpts;
    
    private static final Logger logger = java.util.logging.Logger.getLogger(LogFilter.class.getName());
    // Mapping of the elements
    final int MSGFIELD=0;
    final int PIDFIELD=1;
    final int PGFIELD =2;
    /**
     * strVal is the label that toString returns, so the filter description shows "NOT LIKE" rather
     * than the constant name.
     */
    public static enum FilterMode {LIKE   ("LIKE")
                            , NOT_LIKE ("NOT LIKE")
                            , EQUAL ("=")
                            , NOT_EQUAL ("<>")
                            , REGEX ("Regular expression");
        public String strVal;
        private FilterMode(String val) {
            this.strVal = val;
        } 
        @Override
        public String toString() {
            return strVal;
        }
    };
    
    public static LogFilter getFilterObjectInstance() {
        if (instance == null) {
            instance = new LogFilter();
        } 
        return instance;
    }
    
    /**
     * All fields start null, so clearFilter here is what creates every collection before any add
     * or match call.
     */
    private LogFilter() {
        clearFilter();
    }
    
    public void saveFilter() {
        // Readers compare this counter to tell whether their cached entries are stale. It only
        // increases; clearFilter also increments it.
        this.filterVersion++;
    }
    
    public int getFilterVersion() {
        return filterVersion;
    }
    
    /**
     * The first call creates each collection and later calls clear it in place, so a list a caller
     * already got from a getter sees the reset too.
     */
    public void clearFilter() {
        filterVersion++;
        if ( beginDate == null )     beginDate = new ArrayList<Date>();
        else beginDate.clear();
        if ( endDate == null )       endDate      = new ArrayList<Date>();
        else endDate.clear();
        if ( PID_filter == null )     PID_filter = new ArrayList<String>();
        else PID_filter.clear();
        if ( PID_filterOpts == null ) PID_filterOpts = new ArrayList<FilterMode>();
        else PID_filterOpts.clear();
        if ( Prog_Name == null )       Prog_Name = new ArrayList<String>();
        else Prog_Name.clear();
        if ( Prog_NameOpts == null )   Prog_NameOpts = new ArrayList<FilterMode>();
        else Prog_NameOpts.clear();
        if ( msgFilter == null )     msgFilter = new ArrayList<String>();
        else msgFilter.clear();
        if ( msgFilterOpts == null ) msgFilterOpts = new ArrayList<FilterMode>();
        else msgFilterOpts.clear();
        if ( msgTypes == null )      msgTypes  = new HashSet<TTLogEntry.TTDiagLogEntryLevel>();
        else msgTypes.clear();
        
        // set the defaults
        msgTypes.add(TTLogEntry.TTDiagLogEntryLevel.ERROR); 
        msgTypes.add(TTLogEntry.TTDiagLogEntryLevel.WARN); 
    }
    
    /**
     * The text is the key. Re-adding existing text only replaces its mode at the same index, so
     * add("ORA%", LIKE) then add("ORA%", NOT_LIKE) leaves one filter with NOT_LIKE and keeps both
     * lists aligned.
     */
    public void addMsgFilter(String msgFilter, FilterMode filter) {
        if (!this.msgFilter.contains(msgFilter)) {
            this.msgFilter.add(msgFilter);
            this.msgFilterOpts.add(filter);
        }
        else {
            this.msgFilterOpts.set(this.msgFilter.indexOf(msgFilter), filter);
        }
    }
    
    /**
     * Same keying as addMsgFilter: a repeated program name updates only its mode.
     */
    public void addProgNameFilter(String PName, FilterMode filter) {
        if (!this.Prog_Name.contains(PName)) {
            this.Prog_Name.add(PName);
            this.Prog_NameOpts.add(filter);
        }
        else {
            this.Prog_NameOpts.set(this.Prog_Name.indexOf(PName), filter);
        }
    }
    
    /**
     * Same keying as addMsgFilter: a repeated PID updates only its mode.
     */
    public void addPIDFilter(String PID, FilterMode filter) {
        if (!this.PID_filter.contains(PID)) {
            this.PID_filter.add(PID);
            this.PID_filterOpts.add(filter);
        }
        else {
            this.PID_filterOpts.set(this.PID_filter.indexOf(PID), filter);
        }
    }
    
    public void addDateRange(Date begin, Date end) {
        // The pair is skipped only when the same begin and end already appear at one index.
        // Duplicates of a single bound are still added as a pair.
        if (containsRange(begin, end)) {
            
        }
        else {
            beginDate.add(begin);
            endDate.add(end);
        }
    }
    
    /**
     * A range counts as present only when both bounds are equal at the same index.
     */
    private boolean containsRange(Date begin, Date end) {
        for (int i=0;i<beginDate.size();i++) {
            if (beginDate.get(i).equals(begin) && endDate.get(i).equals(end)) {
                return true;
            }
        }
        return false;
    }
    
    public Set<TTLogEntry.TTDiagLogEntryLevel> getMsgTypes() {
        return msgTypes;
    }

    public List<Date> getBeginDate() {
        return beginDate;
    }

    public List<Date> getEndDate() {
        return endDate;
    }
    
    public List<String> getMsgFilter() {
        return msgFilter;
    }

    public List<String> getPID_filter() {
        return PID_filter;
    }

    public List<String> getProg_NameFilter() {
        return Prog_Name;
    }
    public List<FilterMode> getMsgFilterOpts() {
        return msgFilterOpts;
    }

    public List<FilterMode> getPID_filterOpts() {
        return PID_filterOpts;
    }

    public List<FilterMode> getProg_NameOpts() {
        return Prog_NameOpts;
    }

    
    /**
     * Date ranges are ORed while the text filters are ANDed. With ranges [1–5] and [10–12], a
     * timestamp of 11 is in range, while 7 fails even if every text filter matches.
     */
    public boolean messageMatchesAllCriteria(TTLogEntry entry) {
        // no date range means every date matches
        boolean inDateRange = beginDate.isEmpty();
        
        for (int i=0;i<beginDate.size();i++) {
            if (beforeOrEqual(beginDate.get(i), entry.getTimeStamp()) &&
                    afterOrEqual(endDate.get(i), entry.getTimeStamp())) {
                inDateRange = true;
            }
        }
        
        // Severity is the starting value, so an entry whose level is not selected fails whatever
        // the text filters say. The loops still run, because &= does not short-circuit.
        boolean match = getMsgTypes().contains(entry.getLevel());

        for (int i=0;i<msgFilter.size();i++) {
            match &= messageMatches(MSGFIELD,msgFilter.get(i), msgFilterOpts.get(i), entry);
        }
        for (int i=0;i<PID_filter.size();i++) {
            match &= messageMatches(PIDFIELD,PID_filter.get(i), PID_filterOpts.get(i), entry);
        }
        for (int i=0;i<Prog_Name.size();i++) {
            match &= messageMatches(PGFIELD,Prog_Name.get(i), Prog_NameOpts.get(i), entry);
        }

        return match & inDateRange;
    }
    /**
     * Only checks that WARN and ERROR are both present, so extra levels still count as clear.
     * InstanceLogWrapper reads ten times as many lines per batch when this returns false.
     */
    public boolean isFilterClear() {
        return (beginDate.isEmpty() &&
                endDate.isEmpty() &&
                msgFilter.isEmpty() &&
                PID_filter.isEmpty() &&
                Prog_Name.isEmpty() &&
                msgTypes.contains(TTLogEntry.TTDiagLogEntryLevel.WARN) &&
                msgTypes.contains(TTLogEntry.TTDiagLogEntryLevel.ERROR) );
    }
    // ------------ internal
    
    private boolean messageMatches(int field, String filter, FilterMode fm, TTLogEntry entry) {
        // Each call compiles a fresh Pattern. LIKE modes turn % into .* and _ into .{1}, so
        // "ORA_%" becomes "ORA.{1}.*". Any other regex characters in the text pass through
        // unchanged.
        String pattern = null;
        boolean negative = false;
        // convert to "regex" something
        switch(fm) {
            case LIKE      : pattern = filter.replace("%", ".*");
                               pattern = pattern.replace("_", ".{1}");;
                               negative = false;
                               break;
            case NOT_LIKE  : pattern = filter.replace("%", ".*");
                               pattern = pattern.replace("_", ".{1}");;
                               negative = true;
                               break;
            case EQUAL     : pattern = filter;
                               negative = false;
                               break;
            case NOT_EQUAL : pattern = filter;
                               negative = true;
                               break;
            case REGEX     : pattern = filter;
                               negative = false;
                               break;
                  
        }

        // Because matches() needs the whole field to match, EQUAL "12" accepts PID "12" but not
        // "123", and a message LIKE filter needs % at both ends to find text in the middle.
        Pattern p = Pattern.compile(pattern);
        switch(field) {
            case MSGFIELD: 
                if (!negative) return p.matcher(entry.getMessage()).matches(); 
                else return !p.matcher(entry.getMessage()).matches();
            case PIDFIELD: 
                if (!negative) return p.matcher(entry.getStrPID()).matches(); 
                else return !p.matcher(entry.getStrPID()).matches();
            case PGFIELD : 
                if (!negative) return p.matcher(entry.getShortProgramName()).matches(); 
                else return !p.matcher(entry.getShortProgramName()).matches();
            // An unknown field selector makes the filter fail.
            default:    
                break;
        }
        return false;
    }
    
    /**
     * Compares milliseconds inclusively; it is called as afterOrEqual(end, timestamp), so it holds
     * when the timestamp is at or before the end.
     */
    private boolean afterOrEqual(Date bg, Date ed) {
        return bg.getTime() >= ed.getTime();
    }
    
    /**
     * Called as beforeOrEqual(begin, timestamp), so it holds when the timestamp is at or after the
     * begin.
     */
    private boolean beforeOrEqual(Date bg, Date ed) {
        return bg.getTime() <= ed.getTime();
    }
    
    @Override
    public String toString() {
        // Builds a readable summary. Each section is written only when its list is non-empty, and
        // the severities come first in the HashSet's iteration order.
        StringBuilder sbFilter = new StringBuilder();
        sbFilter.append("Messages with severity...\n");
        Iterator<TTLogEntry.TTDiagLogEntryLevel> it = msgTypes.iterator();
        while(it.hasNext()) {
            sbFilter.append(it.next()+",");
        }

        if (!beginDate.isEmpty()) {
            sbFilter.append("\n\nDates between...\n");
            for (int i=0;i<beginDate.size();i++) {
                sbFilter.append(beginDate.get(i).toString()+"-"+endDate.get(i).toString());
            }
        }
        if (!Prog_Name.isEmpty()) {
            sbFilter.append("\n\nProgram Name...\n");
            for (int i=0;i<Prog_Name.size();i++) {
                sbFilter.append(Prog_NameOpts.get(i)+" "+Prog_Name.get(i));
            }
        }
        if (!PID_filter.isEmpty()) {
            sbFilter.append("\n\nPID...\n");
            for (int i=0;i<PID_filter.size();i++) {
                sbFilter.append(PID_filterOpts.get(i)+" "+PID_filter.get(i));
            }        
        } 
        if (!msgFilter.isEmpty()) {
            sbFilter.append("\n\nMessages...\n");
            for (int i=0;i<msgFilter.size();i++) {
                sbFilter.append(msgFilterOpts.get(i)+" "+msgFilter.get(i));
            }
        }
        return sbFilter.toString();
    }
    
}
