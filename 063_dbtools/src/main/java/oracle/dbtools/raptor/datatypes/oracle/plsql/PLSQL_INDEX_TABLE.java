package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * A PL/SQL index-by table type (PL/SQL TABLE): its values are collections.
 */
public class PLSQL_INDEX_TABLE extends DataTypeImpl {
  public PLSQL_INDEX_TABLE(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
