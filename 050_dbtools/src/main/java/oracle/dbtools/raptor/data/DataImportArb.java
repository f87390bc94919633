package oracle.dbtools.raptor.data;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the data import (the DataImportArb bundle beside this class).
 */
public class DataImportArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.data.DataImportArb"; //$NON-NLS-1$
    private static final DataImportArb INSTANCE = new DataImportArb();

    private DataImportArb() {
        super(BUNDLE_NAME, DataImportArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
