package oracle.dbtools.crest.util.string;

import java.util.Comparator;

/**
 * Orders objects by their text (toString), as lists shown to the user are sorted.
 */
public class ToStringComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		return String.valueOf(o1).compareTo(String.valueOf(o2));
	}
}
