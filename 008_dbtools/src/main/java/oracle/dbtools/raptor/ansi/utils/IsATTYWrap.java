/*
 * Returns 1 when the jansi console output type is supported and 0 when it is not; any error is
 * logged and counted as a terminal.
 */
package oracle.dbtools.raptor.ansi.utils;

import oracle.dbtools.util.Logger;

import org.jline.jansi.AnsiConsole;
import org.jline.jansi.AnsiType;

public class IsATTYWrap {
	
	public static int isSTDINATTY() {
		int retVal=1; // assume a terminal if detection fails
		try {
			retVal = AnsiConsole.out().getType()!=AnsiType.Unsupported?1:0;
		} catch (Throwable t) {
	 		Logger.info(IsATTYWrap.class,t);
		}
		return retVal;
	}
	
}
