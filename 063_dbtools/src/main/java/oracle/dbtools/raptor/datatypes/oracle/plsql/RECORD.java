package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * A PL/SQL record type (PL/SQL RECORD): its values have named components.
 */
public class RECORD extends DataTypeImpl {
  public RECORD(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
