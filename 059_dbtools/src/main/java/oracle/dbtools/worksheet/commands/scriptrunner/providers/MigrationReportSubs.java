/*
 * Holds one static map of string pairs, shared by every caller, which anyone can read and change
 * through getMap.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import java.util.HashMap;
import java.util.Map;

public class MigrationReportSubs {

	static Map<String, String> _map = new HashMap<String, String>();
	
	public static Map<String, String> getMap(){
		return _map;
	}
}
