package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL POSITIVEN subtype of BINARY_INTEGER: 1 and above, not null.
 */
public class POSITIVEN extends POSITIVE {
  public POSITIVEN(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
