/*
 * One pluggable pool check. A null result lets DataSourceIdentifiers move on to the next check.
 */
package oracle.dbtools.common.config.db;

import oracle.dbtools.common.functions.MaybeValid;

public interface DataSourceValidity {
  MaybeValid<DataSourceIdentifier> validity(DataSourceIdentifier id);
}
