package oracle.dbtools.raptor.datatypes.oracle.plsql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The cursor of a PL/SQL cursor FOR loop (PL/SQL CURSOR_FOR), asked for by that name alone.
 */
public class CURSOR_FOR extends DataTypeImpl {
  public CURSOR_FOR(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
