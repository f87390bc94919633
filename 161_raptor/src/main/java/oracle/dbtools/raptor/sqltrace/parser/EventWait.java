package oracle.dbtools.raptor.sqltrace.parser;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.TuningResources;

/***********************************
 * WAIT #2: nam='latch: library cache' ela= 1022 p1=1612018620 p2=215 p3=0
 * 11g
 * WAIT #2: nam='SQL*Net message to client' ela= 1 driver id=1413697536 #bytes=1 p3=0 obj#=-1 tim=2733607179
 *
 */
public class EventWait implements IElapsedEvent {
	
	private static final Logger LOGGER = Logger.getLogger(EventWait.class
			.getName());

	private double _num;
	private String _name;
	private double _elapsed;
	private double _p1;
	private double _p2;
	private double _p3;
        private String _p1Name;
        private String _p2Name;
        private String _p3Name;
        private double _time;
        private double _obj;
	
	/*
	 * Wait names may contain '*', e.g. 'SQL*Net message from client'
	 */
	private final static Pattern PATTERN = Pattern
			.compile("#([0-9]++): nam='([/:a-zA-Z0-9 \\*\\-._()\\[\\]]++)' ela=[ ]??([0-9]++) p1=([0-9]++) p2=([0-9]++) p3=([0-9]++)");
        
        /*
         *  --11g WaitLine msg
         *  WAIT #0: nam='SQL*Net message from client' ela= 4500 driver id=675562835 #bytes=1 p3=0 obj#=45065 tim=1143252281575923
         *  
         */
        private final static Pattern PATTERN_11g = 
                Pattern.compile("#([0-9]++): nam='(.*)' ela=[ ]??([0-9]++) (.*)=([0-9]++) (.*)=([0-9]++) (.*)=([0-9]++) obj#=(-?[0-9]++) tim=([0-9]++)");

	/**
	 * Fields are first read by plain string slicing, then overwritten by whichever pattern
	 * matches; if neither matches, the sliced values remain and p1 to p3 stay 0.
	 */
	public EventWait(String line) {
            line = EventExecute.trimPLH(line);

            // Throws StringIndexOutOfBoundsException or NumberFormatException if '#' or ':' is
            // missing or out of order, before any pattern is tried.
            _num = Double.parseDouble(line.substring(line.indexOf("#") + 1, line.indexOf(":")));
            // The closing quote is found as the second quote in the line, so a name that itself
            // contains a quote is cut short.
            _name = line.substring(line.indexOf("nam='") + 5, line.indexOf("'", line.indexOf("'") + 1));
            String rest = line.substring(line.indexOf("ela=") + 4).trim();
            // Needs a space after the elapsed value; a line ending right after ela's number makes
            // indexOf return -1 and substring throw.
            _elapsed = Double.parseDouble(rest.substring(0, rest.indexOf(" ")));
            rest = rest.substring(rest.indexOf(" ")).trim();
		
            Matcher m = PATTERN.matcher(line);
            if (m.find()) {
                _num = Double.parseDouble(m.group(1));
                _name = m.group(2);
                _elapsed = Double.parseDouble(m.group(3));
                
                    //Use generic names p1,p2,p3 and use the const method to get real name
                    _p1 = Double.parseDouble(m.group(4));
                    _p2 = Double.parseDouble(m.group(5));
                    _p3 = Double.parseDouble(m.group(6));
                
            } else {
                // Tried only when the fixed p1/p2/p3 layout fails, which is the only branch that
                // sets the pN names, obj and tim.
                m = PATTERN_11g.matcher(line);
                if (m.find()) {
                    _num = Double.parseDouble(m.group(1));
                    _name = m.group(2);
                    _elapsed = Double.parseDouble(m.group(3));

                    //use custom string for the watName
                    _p1Name=m.group(4);
                    _p1 = Double.parseDouble(m.group(5)); 
                    _p2Name=m.group(6);
                    _p2 = Double.parseDouble(m.group(7));
                    _p3Name=m.group(8);
                    _p3 = Double.parseDouble(m.group(9));
                    _obj = Double.parseDouble(m.group(10));
                    _time = Double.parseDouble(m.group(11));
                    
                } else {
                    LOGGER.severe(TuningResources.getString("EventWait.10") + line);
                }
            }
                
                
	}

	@Override
	public String toString() {
		// Only the older layout is printed; parameter names, obj and tim are not included.
		return String.format(
				"WAIT #%d: nam='%s' ela=%d p1=%d p2=%d p3=%d", (long) _num, _name,
				(long) _elapsed, (long) _p1, (long) _p2, (long) _p3);
	}

	@Override
	public double getElapsed() {
		return _elapsed;
	}

	public String getName() {
		return _name;
	}

	public double getNum() {
		return _num;
	}

	public double getP1() {
		return _p1;
	}

	public double getP2() {
		return _p2;
	}

	public double getP3() {
		return _p3;
	}

	/**
	 * A null custom name means the older layout matched, so the name is looked up by wait name.
	 */
	public String getP1Name() {
            //Return the custom value if there is one, else use the EventConstants value
            return (_p1Name!=null) ? _p1Name : EventConstants.getWaitP1(_name);
	}

	public String getP2Name() {
            //Return the custom value if there is one, else use the EventConstants value
            return (_p2Name!=null) ? _p2Name : EventConstants.getWaitP2(_name);
	}

	public String getP3Name() {
            //Return the custom value if there is one, else use the EventConstants value
            return (_p3Name!=null) ? _p3Name : EventConstants.getWaitP3(_name);
	}

	public String getWaitClass() {
            return EventConstants.getWaitClass(_name);
	}

	public static void main(String[] args) {
		String[] tests = {
				"WAIT #4: nam='SQL*Net message from client' ela= 1113 p1=1413697536 p2=1 p3=0",
				"WAIT #2: nam='latch: library cache' ela= 1022 p1=1612018620 p2=215 p3=0",
				"WAIT #4: nam='SQL*Net message from client' ela= 1113 p1=1413697536 p2=1 p3=0",
                "WAIT #0: nam='SQL*Net message from client' ela= 4500 driver id=675562835 #bytes=1 p3=0 obj#=45065 tim=1143252281575923",
                "WAIT #32: nam='gc cr grant 2-way' ela= 1357 p1=11 p2=33366 p3=1 obj#=69923 tim=1143252281541135"
                };
		for (String test : tests) {
			EventWait wait = new EventWait(test);
			System.out.println("TEST:" + test);
			System.out.println("REST:" + wait.toString());
			System.out.println(wait.getWaitClass());
			System.out.println(wait.getP1Name() + "=" + wait.getP1());
			System.out.println(wait.getP2Name() + "=" + wait.getP2());
			System.out.println(wait.getP3Name() + "=" + wait.getP3());
		}
	}

}
