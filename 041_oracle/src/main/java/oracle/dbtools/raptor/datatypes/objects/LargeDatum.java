package oracle.dbtools.raptor.datatypes.objects;

import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.StringType;

/**
 * A large value (a LOB) that is read only as far as it is shown.
 */
public interface LargeDatum {
    /** The value as text of the given kind, cut to the given number of characters (0 or less: all). */
    CharSequence getStringValue(StringType type, int length) throws DataTypeException;
}
