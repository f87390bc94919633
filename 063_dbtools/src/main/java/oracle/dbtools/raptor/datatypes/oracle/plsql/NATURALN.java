package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * The PL/SQL NATURALN subtype of BINARY_INTEGER: 0 and above, not null.
 */
public class NATURALN extends NATURAL {
  public NATURALN(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
