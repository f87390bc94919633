/*
 * Orders LongNameObject instances by comparing their long names in natural order.
 */
package oracle.dbtools.crest.util.string;

import java.util.Comparator;

import oracle.dbtools.crest.model.LongNameObject;

public class LongNameComparator implements Comparator {
    @Override
    public int compare(Object contained1, Object contained2) {
        // Both arguments are cast, so passing any other type throws ClassCastException.
        return (((LongNameObject)contained1).getLongName().compareTo(((LongNameObject)contained2).getLongName()));
    }
}
