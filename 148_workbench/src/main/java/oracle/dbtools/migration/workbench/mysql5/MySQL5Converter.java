/*
 * A MySQL 5 converter that keeps MySQLConverter's behaviour but returns null for the platform
 * translator.
 */
package oracle.dbtools.migration.workbench.mysql5;

import oracle.dbtools.migration.translation.api.ITranslator;
import oracle.dbtools.migration.workbench.mysql3.MySQLConverter;

public class MySQL5Converter extends MySQLConverter {

	@Override
	public ITranslator getPlaformTranslator() {
		return null;
	}
}
