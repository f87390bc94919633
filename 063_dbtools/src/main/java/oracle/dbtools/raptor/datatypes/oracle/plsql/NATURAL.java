package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL NATURAL subtype of BINARY_INTEGER: 0 and above.
 */
public class NATURAL extends BINARY_INTEGER {
  public NATURAL(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
