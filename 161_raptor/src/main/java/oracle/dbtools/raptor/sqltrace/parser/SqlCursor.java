/*
 * Holds one parsed trace cursor: a matching header line fills its identity fields, and addEvent is
 * then fed each following trace line. addEvent collects the SQL text up to the end-of-statement
 * marker and turns PARSE, EXEC, FETCH and WAIT lines into event objects. Those events go into one
 * flat list, and into a per-execution group that each EXEC line opens. STAT lines build a tree of
 * plan rows, and bind lines fill Bind objects. The phase getters walk the flat list on every call,
 * while initStats, getWaitSummary and initOverallStats compute their results once on first use and
 * cache them.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.TuningResources;

/** 
 * The SqlCursor class is a parsed container for
 * a cursor in a trace file
 */
public class SqlCursor {
    private static final Logger LOGGER = Logger.getLogger(SqlCursor.class.getName());

    /**
     * Every parsed PARSE, EXEC, FETCH and WAIT event, kept in the order the lines arrived; all
     * phase getters and the wait summary read from this list.
     */
    private ArrayList<IElapsedEvent> _events = new ArrayList<IElapsedEvent>();
	private ArrayList<Stat> _stats = new ArrayList<Stat>();
	private ArrayList<Bind> _binds = new ArrayList<Bind>();
	/**
	 * One list per EXEC line, holding that EXEC and the WAIT and FETCH events that follow it until
	 * the next EXEC; initOverallStats and add index it by execution number.
	 */
	private ArrayList<ArrayList<IElapsedEvent>> _eventByExecution = new ArrayList<ArrayList<IElapsedEvent>>();
	/**
	 * Parsed as a double, so toString prints it with six decimals, for example #7.000000 for
	 * cursor 7.
	 */
	private double _cursorNumber;
	private int _sqlLen;
	private int _depLevel;
	private int _uid;
	private int _oct;
	private int _lid;
	private double _time;
	private String _sqlHash;
	private String _addr;

	private String _sql;
	/**
	 * Set once the end-of-statement line is seen; after that, unmatched lines are logged as lost
	 * instead of being added to the SQL text.
	 */
	private boolean _foundEndOfSql = false;

    /**
     * The bind being filled; plain lines go to it until the next " Bind#" line replaces it or an
     * EXEC clears it.
     */
    private Bind _currentBind;

	/**
	 * The four phase stats are null until initStats runs, and are built together on the first call
	 * of any stats getter.
	 */
	private SqlCursorStats _totalStats;
	private SqlCursorStats _executeStats;
	private SqlCursorStats _fetchStats;
	private SqlCursorStats _parseStats;
	private ArrayList<WaitSummary> _waitSummaries;
	private ArrayList<SqlCursor> _recursiveCursors;
	/**
	 * True only between a successful header match and the end-of-statement line; while it is true,
	 * incoming lines are appended to _sql.
	 */
	private boolean _startAddingSql;
    //Current execution
	private ArrayList<IElapsedEvent> currentExec;
	
	
	/**
	 * Parses the header with PATTERN using find, so the match may start anywhere in the line. With
	 * no match, all fields keep their defaults, SQL collection stays off and only a log line is
	 * written. Groups 2 to 6 go through Integer.parseInt, so a value above 2147483647 throws;
	 * fields assigned before that keep their values, _startAddingSql stays false, and the
	 * exception is only printed.
	 */
	public SqlCursor(String cursorline) {

        final Matcher match;
        boolean hasMore;
		match = PATTERN.matcher(cursorline);
		hasMore = match.find();
        try {

		if(hasMore){
			_cursorNumber = Double.parseDouble(match.group(1));
			_sqlLen = Integer.parseInt(match.group(2));
			_depLevel = Integer.parseInt(match.group(3));
			_uid = Integer.parseInt(match.group(4));
			_oct = Integer.parseInt(match.group(5));
			_lid = Integer.parseInt(match.group(6));
			_time = Double.parseDouble(match.group(7));
			_sqlHash = match.group(8);
			_addr = match.group(9);
			_startAddingSql = true;
		}else{
			LOGGER.info("no match for line:" + cursorline);
			
		}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}

    /**
     * Sets only the cursor number. SQL collection is never switched on, so _sql stays null and
     * lines are only dispatched as events.
     */
    public SqlCursor(double CursorNumber) {
        super();
        _cursorNumber=CursorNumber;
    }

	/**
	 * Feeds one trace line into the cursor; callers must pass lines in file order, because SQL
	 * text, bind ownership and execution grouping all depend on which lines came earlier.
	 */
	public void addEvent(String line) {
		
		// The first line always starts the text, even if it is the end marker. Later lines are
		// appended with a newline until the marker, which adds one more newline. For example,
		// "select 1", "from dual", END OF STMT gives "select 1\nfrom dual\n\n". Collected lines
		// are still tested against the event prefixes below.
		if(_startAddingSql){
			if((!_foundEndOfSql) && (_sql==null)){
				_sql = line + "\n";
			}else if((!_foundEndOfSql) && (line.equals(END_SQL)) ){
				_sql = _sql+"\n";
				_foundEndOfSql = true;
				_startAddingSql = false;
			}else if (!_foundEndOfSql){
				_sql += line + "\n";
			}
		}
		// WAIT and FETCH events join the current execution group only after an EXEC has been seen;
		// earlier ones go into _events alone.
		if (line.startsWith("WAIT")) {
			EventWait wait = new EventWait(line);
			_events.add(wait);
			if (currentExec != null) {
				currentExec.add(wait);
			}
		} else if (line.startsWith("EXEC")) {
			// An EXEC ends bind collection and opens a new execution group, so later WAIT and
			// FETCH lines are counted against this execution.
			EventExecute exec = new EventExecute(line);
			_currentBind=null;
			currentExec = new ArrayList<IElapsedEvent>(); 
			_eventByExecution.add(currentExec);
			_events.add(exec);
			currentExec.add(exec);
		} else if (line.startsWith("PARSE")) {
			_events.add(new EventParse(line));
		} else if (line.startsWith("FETCH")) {
			EventFetch fetch = new EventFetch(line);
			_events.add(fetch);
			if (currentExec != null) {
				currentExec.add(fetch);
			}
		} else if (line.startsWith("STAT")) {
			addStat(line);
		} else if (line.startsWith("BINDS #")) {
			// binds header line, the individual binds follow
		} else if (line.startsWith(" Bind#")) {
			_currentBind = new Bind(line);
			_binds.add(_currentBind);
		}  else if (_currentBind != null) {
            // Lines that match no prefix belong to the last bind once one is open; this branch is
            // checked before the lost-event logging, so such lines are never reported as lost.
            _currentBind.process(line);
		}else if (_foundEndOfSql){
			// Reached only for lines that match no prefix and arrive while no bind is open; before
			// the end marker these lines are ignored silently.
			if (!line.equals(END_SQL)){
				LOGGER.info("LOST EVENT:" + line);
			}
		}
	}

	/**
	 * Adds a SQL Statistic row.
	 *
	 * @param line - The line from the SQL Trace
	 */
	private void addStat(String line) {
		// A parent id of 0 makes a root row. Any other parent id must name a row added earlier,
		// since getStatId searches only the rows already in the tree and returns null when none
		// matches.
		Stat s = new Stat(line);
		if (s.getPid() == 0) {
			_stats.add(s);
		} else {
			Stat parent = getStatId(_stats, s.getPid());
			parent.addChild(s);
		}
	}

	/**
	 * Depth-first search of the stat tree that returns the first row whose id matches. It returns
	 * null for an empty list or when no row matches, and it descends into each row's children
	 * before trying that row's next sibling.
	 */
	private Stat getStatId(ArrayList<Stat> statsIn, int statsId) {
		Stat ret = null;
		Iterator<Stat> i = statsIn.iterator();
		while (i.hasNext()) {
			Stat s = i.next();
			if (s.getId() == statsId) {
				ret = s;
			} else {
				ret = getStatId(s.getStats(), statsId);
			}
			
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	@Override
	public String toString() {

		StringBuilder ret = new StringBuilder();

		// Rebuilds a header in the trace's layout from the parsed fields; doubles print with six
		// decimals, and a null hash or address prints as "null".
		ret.append(
				String.format(
						"PARSING IN CURSOR #%f len=%d dep=%d uid=%d oct=%d lid=%d tim=%f hv=%s ad='%s'",
						_cursorNumber,
						_sqlLen,
                        _depLevel,
                        _uid,
                        _oct,
                        _lid,
						_time,
						_sqlHash,
						_addr
						)
				);
		
		return ret.toString();
		
	}
	
	/**
	 * Gets the OptimizerGoal used in the Cursor
	 * @return the localized optimizer goal, or null if unknown
	 */
	public String getOptimizerGoal() {
		// Only the first EXEC event is read; the goal is truncated to an int, and stays 0 when
		// there is no EXEC.
		int optimizerGoal = 0;
		for (IElapsedEvent event:_events) {
			// the optimizer goal is associated with the execute event
			if (event instanceof EventExecute) {
				optimizerGoal = (int)(((EventExecute)event).getOptimizerGoal());
				break;
			}
		}
		String goal = null;
		// Only the values 1 to 4 map to localized strings; 0 and any other value return null.
		switch(optimizerGoal) {
			
			case 1:
				goal = TuningResources.getString("SqlCursor.0");
				break;

			case 2:
				goal = TuningResources.getString("SqlCursor.1");
				break;

			case 3:
				goal = TuningResources.getString("SqlCursor.2");
				break;

			case 4:
				goal = TuningResources.getString("SqlCursor.18");
				break;
		}
		
		return goal;
	}

	public String getAddr() {
		return _addr;
	}
	
	public double getCursorNumber() {
		return _cursorNumber;
	}
	
	public int getDepLevel() {
		return _depLevel;
	}
	
	public int getLid() {
		return _lid;
	}
	
	public int getOct() {
		return _oct;
	}
	
	public String getSqlHash() {
		return _sqlHash;
	}
	
	public int getSqlLen() {
		return _sqlLen;
	}
	
	public double getTime() {
		return _time;
	}
	
	public int getUid() {
		return _uid;
	}

	public String getSQL() {
		return _sql;
	}
    /**
     * Returns the live list, so a caller's changes affect this cursor.
     */
    public ArrayList<Bind> getBinds() {
        return _binds;
    }
    public ArrayList<Stat> getStats() {
        return _stats;
    }
    /**
     * Each group accepts digits only, except the address, which also accepts lowercase letters.
     * The ++ quantifiers are possessive, so they never backtrack. The nine groups map in order to
     * the fields that the first constructor assigns.
     */
    public static final Pattern PATTERN = 
	    // #cursornum len=sqllen dep=depth uid=userid oct = command# lid = privilegeuserid, 
	    // tim = parsingtimestamp, hv = hashvalue ad='address' 
		Pattern.compile("#([0-9]++) len=([0-9]++) dep=([0-9]++) uid=([0-9]++) oct=([0-9]++) lid=([0-9]++) tim=([0-9]++) hv=([0-9]++) ad='([a-z0-9]++)'");


    /**
     * Marks the last line of the SQL text; addEvent compares whole lines with equals, so extra
     * spaces around it prevent a match.
     */
    private static final String END_SQL = "END OF STMT";
    /**
     * Parses one sample header and prints it next to toString's rebuild, so the two can be
     * compared by eye.
     */
    public static void main(String[] args) {
		String line = "PARSING IN CURSOR #7 len=1419 dep=0 uid=19 oct=6 lid=19 tim=308638741836 hv=3667427639 ad='83e0c838'";
		SqlCursor pc = new SqlCursor(line);
	    
	    System.out.println("TEST:" + line);
	    System.out.println("REST:"+pc.toString());
	}

    

    public final static int TIME  = 0;
    public final static int COUNT = 1;
    public final static int CPU   = 2;
    public final static int ELAP  = 3;
    public final static int DISK  = 4;
    public final static int QUERY = 5;
    public final static int CURRENT = 6;
    public final static int ROWS = 7;

    
    
    
    /**
     * Builds the four phase stats in one pass over _events, and the total as the sum of the
     * phases. The early return means events added after the first call, through addEvent or add,
     * never reach these cached values.
     */
    private void initStats() {
        if (_totalStats != null){
        	return;
        }
        _totalStats = new SqlCursorStats(TuningResources.getString("SqlCursor.22"));
        _executeStats = new SqlCursorStats(TuningResources.getString("SqlCursor.23"));
        _fetchStats = new SqlCursorStats(TuningResources.getString("SqlCursor.24"));
        _parseStats = new SqlCursorStats(TuningResources.getString("SqlCursor.25"));

        // Summed in trace units here, as the stats' getters convert to seconds.
        double fetchElapsed = 0, parseElapsed = 0, executeElapsed = 0;
        // Each event is tested against all three phase types separately, so a class that is more
        // than one of them would be counted in each.
        for (IElapsedEvent ie: _events){
            if (ie instanceof EventFetch){
                // Elapsed is added for every event except waits named "SQL*Net message...",
                // matching the elapsed getters when netWait is false.
                if (!((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message"))){
                    fetchElapsed += ie.getElapsed();
                }
                _fetchStats.setCPU(_fetchStats.getCPU()+((EventFetch)ie).getCPU());
                _fetchStats.setCount(_fetchStats.getCount()+1);
                _fetchStats.setDisk(_fetchStats.getDisk()+((EventFetch)ie).getPhysicalIO());
                _fetchStats.setConsistantIO(_fetchStats.getConsistantIO()+((EventFetch)ie).getConsistantIO());
                _fetchStats.setLogicalIO(_fetchStats.getLogicalIO()+((EventFetch)ie).getLogicalIO());
                _fetchStats.setRows(_fetchStats.getRows()+((EventFetch)ie).getRows());
            }
            if (ie instanceof EventParse){
                if (!((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message"))){
                    parseElapsed += ie.getElapsed();
                }
                _parseStats.setCPU(_parseStats.getCPU()+((EventParse)ie).getCPU());
                _parseStats.setCount(_parseStats.getCount()+1);
                _parseStats.setDisk(_parseStats.getDisk()+((EventParse)ie).getPhysicalIO());
                _parseStats.setConsistantIO(_parseStats.getConsistantIO()+((EventParse)ie).getConsistantIO());
                _parseStats.setLogicalIO(_parseStats.getLogicalIO()+((EventParse)ie).getLogicalIO());
                _parseStats.setRows(_parseStats.getRows()+((EventParse)ie).getRows());
            }
            if (ie instanceof EventExecute){
                if (!((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message"))){
                    executeElapsed += ie.getElapsed();
                }
                _executeStats.setCPU(_executeStats.getCPU()+((EventExecute)ie).getCpuTime());
                _executeStats.setCount(_executeStats.getCount()+1);
                _executeStats.setDisk(_executeStats.getDisk()+((EventExecute)ie).getPhysicalIO());
                _executeStats.setConsistantIO(_executeStats.getConsistantIO()+((EventExecute)ie).getConsistantIO());
                _executeStats.setLogicalIO(_executeStats.getLogicalIO()+((EventExecute)ie).getLogicalIO());
                _executeStats.setRows(_executeStats.getRows()+((EventExecute)ie).getRows());
            }
        }
        _fetchStats.setElapsed(fetchElapsed);
        _parseStats.setElapsed(parseElapsed);
        _executeStats.setElapsed(executeElapsed);
        // Each total field is the sum of the three phase values; for example, fetch count 3, parse
        // 1 and execute 2 give a total count of 6.
        _totalStats.setConsistantIO( _fetchStats.getConsistantIO()+_parseStats.getConsistantIO()+_executeStats.getConsistantIO());
        _totalStats.setCount( _fetchStats.getCount()+_parseStats.getCount()+_executeStats.getCount());
        _totalStats.setCPU(_fetchStats.getCPU()+_parseStats.getCPU()+_executeStats.getCPU());
        _totalStats.setDisk(_fetchStats.getDisk()+_parseStats.getDisk()+_executeStats.getDisk());
        _totalStats.setElapsed(fetchElapsed+parseElapsed+executeElapsed);

        // Logical IO is summed from the phase stats.
        _totalStats.setLogicalIO(_fetchStats.getLogicalIO()+_parseStats.getLogicalIO()+_executeStats.getLogicalIO());
        _totalStats.setRows(_fetchStats.getRows()+_parseStats.getRows()+_executeStats.getRows());
    }

    /**
     * These four getters all go through initStats, so the first one called sets the values that
     * every later call returns.
     */
    public SqlCursorStats getTotalStats() {
        initStats();
        return _totalStats;
    }

    public SqlCursorStats getParseStats() {
        initStats();
        return _parseStats;
    }

    public SqlCursorStats getFetchStats() {
        initStats();
        return _fetchStats;
    }

    public SqlCursorStats getExecuteStats() {
        initStats();
        return _executeStats;
    }


    /**
     * Unlike getTotalStats, this total is recomputed from the event list on every call, so it
     * reflects events added after initStats ran.
     */
    public float getTotalElapsed(boolean netWait) {
        return getExecuteElapsed(netWait)+getFetchElapsed(netWait)+getParseElapsed(netWait);
    }

    public float getTotalCPU() {
        return getFetchCPU()+getParseCPU()+getExecuteCPU();
    }

    public double getTotalCount() {
        return getFetchCount()+getParseCount()+getExecuteCount();
    }

    public float getTotalDisk() {
        return getFetchDisk()+getParseDisk()+getExecuteDisk();
    }

    public float getTotalQuery() {
        return getFetchQuery()+getParseQuery()+getExecuteQuery();
    }

    public float getTotalCurrent() {
        return getFetchCurrent()+getParseCurrent()+getExecuteCurrent();
    }

    public float getTotalRows() {
        return getFetchRows()+getParseRows()+getExecuteRows();
    }

    /**
     * With netWait true, every fetch event's elapsed time is added. With false, only events that
     * are also EventWait instances named "SQL*Net message..." are skipped. The parse and execute
     * versions below use the same rule.
     */
    public float getFetchElapsed(boolean netWait) {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                if (netWait){
                    ret += ie.getElapsed();
                } else {
                    if ((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message")){
                        // ignore - not requested
                    } else {
                        ret += ie.getElapsed();
                    }
                }
            }
        }
        
        return ret;
    }

    public float getFetchCPU() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getCPU();
            }
        }
        return ret;
    }

    /**
     * Counts events instead of reading a count field, so two FETCH lines give 2.0 whatever rows
     * they returned.
     */
    public float getFetchCount() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret ++;
            }
        }
        return ret;
    }

    public float getFetchDisk() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getPhysicalIO();
            }
        }
        return ret;
    }

    public float getFetchQuery() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getConsistantIO();
            }
        }
        return ret;
    }

    public float getFetchCurrent() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getLogicalIO();
            }
        }
        return ret;
    }

    public float getFetchRows() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getRows();
            }
        }
        return ret;
    }



    public float getParseElapsed(boolean netWait) {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                if (netWait){
                    ret += ie.getElapsed();
                } else {
                    if ((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message")){
                        // ignore - not requested
                    } else {
                        ret += ie.getElapsed();
                    }
                }
            }
        }
        return ret;
    }

    public float getParseCPU() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getCPU();
            }
        }
        return ret;
    }

    public float getParseCount() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret ++;
            }
        }
        return ret;
    }

    public float getParseDisk() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getPhysicalIO();
            }
        }
        return ret;
    }

    public float getParseQuery() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getConsistantIO();
            }
        }
        return ret;
    }

    public float getParseCurrent() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getLogicalIO();
            }
        }
        return ret;
    }

    public float getParseRows() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getRows();
            }
        }
        return ret;
    }


    public float getExecuteElapsed(boolean netWait) {
        IElapsedEvent ie;
        float ret= 0;
            for (Iterator<IElapsedEvent> i = _events.iterator(); i
                    .hasNext();) {
                ie = i.next();
                if (ie instanceof EventExecute){
                    if (netWait){
                        ret += ie.getElapsed();
                    } else {
                        if ((ie instanceof EventWait) && ((EventWait)ie).getName().startsWith("SQL*Net message")){
                            // ignore - not requested
                        } else {
                            ret += ie.getElapsed();
                        }
                    }
                }
            }
        return ret;
    }

    public float getExecuteCPU() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getCpuTime();
            }
        }
        return ret;
    }

    /**
     * The number of EXEC events. initOverallStats and add also use it as the number of
     * per-execution groups to read, so it must not exceed the size of _eventByExecution.
     */
    public double getExecuteCount() {
        IElapsedEvent ie;
        double ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret ++;
            }
        }
        return ret;
    }

    public float getExecuteDisk() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getPhysicalIO();
            }
        }
        return ret;
    }

    public float getExecuteQuery() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getConsistantIO();
            }
        }
        return ret;
    }

    public float getExecuteCurrent() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getLogicalIO();
            }
        }
        return ret;
    }

    public float getExecuteRows() {
        IElapsedEvent ie;
        float ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getRows();
            }
        }
        return ret;
    }
    
    /**
     * True as soon as one PARSE event exists; it stops at the first match.
     */
    public boolean hasParse() {
    	IElapsedEvent ie;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sums cache misses over the parse, fetch and execute events; wait events add nothing because
     * they match none of the three branches.
     */
    public int getMissCount() {
        IElapsedEvent ie;
        int ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getCacheMisses();
            } else if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getCacheMisses();
            } else if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getCacheMisses();
            }
            
        }
    	return ret;
	}

    /**
     * Adds the misses in an int and widens the result to double on return; the fetch and execute
     * versions do the same.
     */
    public double getParseMissCount() {
        IElapsedEvent ie;
        int ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventParse){
                ret += ((EventParse)ie).getCacheMisses();
            }
        }
        return ret;
	}

    public double getFetchMissCount() {
        IElapsedEvent ie;
        int ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventFetch){
                ret += ((EventFetch)ie).getCacheMisses();
            }
        }
        return ret;
	}

    public double getExecuteMissCount() {
        IElapsedEvent ie;
        int ret= 0;
        for (Iterator<IElapsedEvent> i = _events.iterator(); i.hasNext();) {
            ie = i.next();
            if (ie instanceof EventExecute){
                ret += ((EventExecute)ie).getCacheMisses();
            }
        }
        return ret;
	}

	public ArrayList<IElapsedEvent> getEvents() {
		return _events;
	}

	/**
	 * Two cursors count as equal only when both have a non-null address and hash and both pairs
	 * match. This overloads rather than overrides equals(Object), so collections that call
	 * equals(Object) do not use it.
	 */
	public boolean equals(SqlCursor sc) {
		return ((sc.getAddr()!=null) && (getAddr() != null) && 
				(sc.getSqlHash()!=null) && (getSqlHash()!=null) &&
				(sc.getAddr().equals(this.getAddr())) &&
				(sc.getSqlHash().equals(this.getSqlHash())));
	}

	/**
	 * Appends the other cursor's events and per-execution groups to this one; the groups are
	 * shared by reference, not copied.
	 */
	public void add(SqlCursor sc) {
		_events.addAll(sc.getEvents());
		// The number of groups to copy comes from the other cursor's EXEC count; each index below
		// it must exist in that cursor's group list.
		int count = (int)sc.getExecuteCount();
		ArrayList<IElapsedEvent> next;
		for(int i=0;i< count;i++) {
			next = sc.getSummaryForExecution(i);
			_eventByExecution.add(next);
		}

	}
	
	/**
	 * Groups wait events by name in first-seen order and caches the result on the first call. For
	 * example, waits A 5, A 3 and B 2 give A with 2 times, total 8 and max 5, and B with 1, 2 and
	 * 2.
	 */
	public ArrayList<WaitSummary> getWaitSummary() {
		if (_waitSummaries == null) {
			_waitSummaries = new ArrayList<WaitSummary>();
			
			IElapsedEvent event;
			String name; 
			Iterator<IElapsedEvent> i = getEvents().iterator();
			ArrayList<String> events;
			events = new ArrayList<String>();
			HashMap<String,Double> map = new HashMap<String,Double>();
			
			
			while(i.hasNext()) {
				event = i.next();
				if (event instanceof EventWait) {
					name = ((EventWait)event).getName();
					name = name.intern();
					// A list keeps the names in order, while the map stores three entries per name
					// under the suffixes .times, .total and .max.
					if (!events.contains(name)) {
						events.add(name);
						map.put(name+".times",new Double(1.0));
						map.put(name+".total",new Double(((EventWait)event).getElapsed()));
						map.put(name+".max", new Double(((EventWait)event).getElapsed()));
					} else {
						map.put(name+".times",map.get(name+".times")+1.0);
						map.put(name+".total",map.get(name+".total")+((EventWait)event).getElapsed());
						if (map.get(name+".max") < ((EventWait)event).getElapsed()) {
							map.put(name+".max",new Double(((EventWait)event).getElapsed()));
						}
					}
				}
			}
			
			Iterator<String> names = events.iterator();
			while(names.hasNext()) {
				name = names.next();
				_waitSummaries.add(new WaitSummary(name,
											  map.get(name+".total").doubleValue(),
											  map.get(name+".times").doubleValue(),
											  map.get(name+".max").doubleValue()
											  )
								);
			}
			
		}
		return _waitSummaries;
	}
	
	/**
	 * The list is created on the first add, so getRecursiveCursors returns null until then.
	 */
	public void addRecursiveCursor(SqlCursor sc) {
		if (_recursiveCursors == null) {
			_recursiveCursors = new ArrayList<SqlCursor>();
		}
		_recursiveCursors.add(sc);
	}

	public ArrayList<SqlCursor> getRecursiveCursors() {
		return _recursiveCursors;
	}

	/**
	 * Index i is the (i+1)th execution, in the order its EXEC line was added; an index outside the
	 * list throws IndexOutOfBoundsException.
	 */
	public ArrayList<IElapsedEvent> getSummaryForExecution(int i) {
		return _eventByExecution.get(i);
	}
    
	private double _minTime = Long.MAX_VALUE;
	private double _totalTime = 0;
	private double _maxTime = 0;
	private double _medianTime= 0;
	private double _meanTime= 0;
	private double _stdevTime= 0;
	private double [] _times;
	
	/**
	 * Computes the min, max, total, median, mean and population standard deviation of the
	 * per-execution durations, once.
	 */
	private void initOverallStats() {
		// _minTime still at its initial value means nothing has been calculated yet
		if (_minTime == Long.MAX_VALUE) {
			// One slot per EXEC event; with no executions the array is empty, and only _minTime is
			// then reset to 0, to clear the sentinel.
			_times = new double[(int)getExecuteCount()];
			double f = getExecuteCount();
			double start,end;
			for(int i=0;i<f;i++) {
				start = 0;
				end = 0;
				ArrayList<IElapsedEvent> exec = getSummaryForExecution(i);
				Iterator<IElapsedEvent> it = exec.iterator();
				while(it.hasNext()) {
					IElapsedEvent e = it.next();
					// Start is the time of the first resource event with a non-zero time, and end
					// is the time plus elapsed of the last resource event. For example, events at
					// 100 (elapsed 10) and 150 (elapsed 20) give 170 - 100 = 70.
					if ((start == 0) && (e instanceof IResourceEvent)) {
						start = ((IResourceEvent)e).getTime();
					}
					if (e instanceof IResourceEvent) {
						end = ((IResourceEvent)e).getTime()+e.getElapsed();
					}
				}
				// A group with no resource events leaves start and end at 0, so its duration is 0.
				_times[i] = end-start;
			}
			// Sorting is needed for the median pick below; min and max would come out the same
			// without it.
			Arrays.sort(_times);
			for(int i=0;i<_times.length;i++) {
				if (_times[i] < _minTime) {
					_minTime = _times[i]; 
				}
				if (_times[i] > _maxTime) {
					_maxTime = _times[i]; 
				}
				_totalTime += _times[i];
			}
			if (_times.length == 0) {
				_minTime = 0;
			}
			if (_times.length > 0) {
				// The int division happens before the round, so the index is length/2: 4 values
				// pick index 2, the upper middle, and 5 values also pick index 2.
				_medianTime = _times[ Math.round(_times.length / 2) ];
			}
			
			// calculate mean elapsed time.
			if (_times.length > 0) {
				// Divides by n, not n - 1; for durations 2 and 4 the mean is 3 and the deviation
				// is sqrt((1 + 1) / 2) = 1.
				_meanTime = _totalTime / _times.length;
				double stdevTotal = 0;
				for(int i=0;i<_times.length;i++) {
					stdevTotal += Math.pow(_times[i] - _meanTime,2);
				}
				_stdevTime = Math.sqrt(stdevTotal / _times.length);
			}
		}
	}
	public double getMean() {
		initOverallStats();
		return _meanTime;
	}
	public double getMedian() {
		initOverallStats();
		return _medianTime;
	}
	public double getTotalTime() {
		initOverallStats();
		return _totalTime;
	}
	public double getMaxTime() {
		initOverallStats();
		return _maxTime;
	}
	public double getMinTime() {
		initOverallStats();
		return _minTime;
	}
	public double getStdDev() {
		initOverallStats();
		return _stdevTime;
	}

	/**
	 * Null until one of the overall stats getters has run; after that it returns the sorted array
	 * itself, not a copy.
	 */
	public double[] getTimes() {
		return _times;
	}
}
