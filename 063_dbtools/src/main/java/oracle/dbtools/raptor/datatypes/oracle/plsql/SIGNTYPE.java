package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL SIGNTYPE subtype of BINARY_INTEGER: -1, 0 or 1.
 */
public class SIGNTYPE extends BINARY_INTEGER {
  public SIGNTYPE(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
