package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL SIMPLE_INTEGER subtype of BINARY_INTEGER: not null.
 */
public class SIMPLE_INTEGER extends BINARY_INTEGER {
  public SIMPLE_INTEGER(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
