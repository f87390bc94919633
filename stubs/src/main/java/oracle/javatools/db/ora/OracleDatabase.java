/* Stand-in for the IDE platform's database model: the type of an Oracle database provider. */
package oracle.javatools.db.ora;

import oracle.javatools.db.DBObjectProvider;

public interface OracleDatabase extends DBObjectProvider {
}
