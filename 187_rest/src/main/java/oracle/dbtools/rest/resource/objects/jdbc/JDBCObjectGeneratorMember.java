/*
 * Describes a named, typed and aliasable member of a database object, whose builder takes the type
 * either as a Java class or as a DataType; modify() returns a builder for producing a changed
 * member.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.common.stmt.DataIdentifier;
import oracle.dbtools.common.util.Aliasable;
import oracle.dbtools.raptor.datatypes.DataType;

public interface JDBCObjectGeneratorMember extends DataIdentifier, Aliasable {
  public static interface Builder extends DataIdentifier.Builder {
    public JDBCObjectGeneratorMember build();

    public Builder name(String name);
    public Builder aliasing(String aliasing);
    
    public Builder type(Class<?> type);
    public Builder type(DataType datatype);
  }
  
  public Builder modify();
}
