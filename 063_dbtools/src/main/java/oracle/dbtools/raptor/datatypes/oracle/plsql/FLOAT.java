package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The FLOAT data type of PL/SQL (a NUMBER of binary precision; DOUBLE PRECISION, REAL).
 */
public class FLOAT extends DataTypeImpl {
  public FLOAT(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
