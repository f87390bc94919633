package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The PL/SQL BINARY_INTEGER data type (PLS_INTEGER): a signed integer of 32 bits.
 */
public class BINARY_INTEGER extends DataTypeImpl {
  public BINARY_INTEGER(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
