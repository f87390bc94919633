/*
 * Resolves the cart's strings from one bundle loaded through this class's loader; one instance,
 * made when the class loads, serves both lookups.
 */
package oracle.dbtools.dbcart;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The cart's labels, titles and messages (oracle.dbtools.dbcart.DbCartAddinArb bundle).
 */
public class DbCartAddinArb extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.dbcart.DbCartAddinArb";
	private static final DbCartAddinArb INSTANCE = new DbCartAddinArb();

	/**
	 * The constructor is private, so the static methods are the only entry.
	 */
	private DbCartAddinArb() {
		super(BUNDLE_NAME, DbCartAddinArb.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
}
