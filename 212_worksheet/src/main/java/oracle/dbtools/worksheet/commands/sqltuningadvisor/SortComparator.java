package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the section start points of a tuning report (entries of offset to section name) by
 * their offset.
 */
public class SortComparator implements Comparator<Object> {
	@SuppressWarnings("unchecked")
	public int compare(Object o1, Object o2) {
		return ((Map.Entry<Integer, String>) o1).getKey().compareTo(((Map.Entry<Integer, String>) o2).getKey());
	}
}
