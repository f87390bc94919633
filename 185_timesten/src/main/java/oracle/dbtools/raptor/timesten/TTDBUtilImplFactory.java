/*
 * Creates the TimesTen DBUtil for connections whose vendor name is exactly TimesTen, and returns
 * null for any other vendor name.
 */
package oracle.dbtools.raptor.timesten;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DBUtilImplFactory;

public class TTDBUtilImplFactory implements DBUtilImplFactory {

	public DBUtil createImpl(final String vendorName,
			final ConnectionIdentifier connId) {
		if ("TimesTen".equals(vendorName)) {
			return new TTDBUtil(connId);
		}
		return null;
	}

}
