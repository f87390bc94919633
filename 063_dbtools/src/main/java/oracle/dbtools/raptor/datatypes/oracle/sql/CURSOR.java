package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The data type of a cursor (a REF CURSOR argument of a procedure): its values are read as the rows
 * of a result set.
 */
public class CURSOR extends DataTypeImpl {
  public CURSOR(final TypeMetadata typeMetadata) {
    super(typeMetadata);
  }
}
