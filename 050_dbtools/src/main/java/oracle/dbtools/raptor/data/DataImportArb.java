/*
 * Reads the data import's strings from its resource bundle through one shared instance; getString
 * looks a key up and format fills that key's message with the arguments given.
 */
package oracle.dbtools.raptor.data;

import oracle.dbtools.raptor.utils.MessagesBase;

/** The labels and messages of the data import (oracle.dbtools.raptor.data.DataImportArb bundle). */
public class DataImportArb extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.data.DataImportArb";
	private static final DataImportArb INSTANCE = new DataImportArb();

	private DataImportArb() {
		super(BUNDLE_NAME, DataImportArb.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
