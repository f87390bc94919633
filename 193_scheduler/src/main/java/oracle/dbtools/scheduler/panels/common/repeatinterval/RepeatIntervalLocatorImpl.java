package oracle.dbtools.scheduler.panels.common.repeatinterval;

import org.xml.sax.helpers.LocatorImpl;

/** Where the parser of a repeat interval is: its line (always 1) and the column of the clause it reads. */
public class RepeatIntervalLocatorImpl extends LocatorImpl {
}
