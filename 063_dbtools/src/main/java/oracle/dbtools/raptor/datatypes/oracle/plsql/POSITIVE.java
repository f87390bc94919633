package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL POSITIVE subtype of BINARY_INTEGER: 1 and above.
 */
public class POSITIVE extends BINARY_INTEGER {
  public POSITIVE(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
