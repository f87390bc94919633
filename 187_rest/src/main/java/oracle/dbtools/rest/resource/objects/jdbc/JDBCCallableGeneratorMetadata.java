/*
 * Describes the metadata used to generate a resource from a callable database object: the general
 * object metadata plus a set of arguments and the name of the call inside the object. Each
 * Argument adds a parameter direction and a binding mode to a named, typed member. Changes go
 * through modify(), which returns a builder whose build() gives a new value. The Builder repeats
 * the parent builder's setters with this Builder as the return type, so chained calls keep access
 * to objectCall and argument.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Set;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public interface JDBCCallableGeneratorMetadata extends JDBCObjectGeneratorMetadata {
  /**
   * A single argument of the call; in JDBCCallableGeneratorMetadataImpl, direction() is derived
   * from the stored binding mode rather than kept separately.
   */
  public static interface Argument extends JDBCObjectGeneratorMember {
    public ParameterAccess direction();
    public BindingMode bindingMode();

    public static interface Builder extends JDBCObjectGeneratorMember.Builder {
      public Argument build();
      
      public Builder name(String name);
      public Builder aliasing(String aliasing);
      
      public Builder type(Class<?> type);
      public Builder type(DataType datatype);
      
      /**
       * Both access overloads set the same direction, so the last call wins; the ParameterAccess
       * form is converted to a BindingMode in the implementation.
       */
      public Builder access(BindingMode bindingMode);
      public Builder access(ParameterAccess access);
    }
    
    public Builder modify();
  }
  
  /**
   * In the implementation, arguments are equal when their names are equal, ignoring type and mode.
   */
  public Set<Argument> arguments();
  /**
   * In JDBCCallableResources this is the part after the first dot of the source head, for example
   * PROC in PKG.PROC, and is null when there is none.
   */
  public String objectCall();
  
  public Builder modify();

  public static interface Builder extends JDBCObjectGeneratorMetadata.Builder { 
    public Builder objectCall(String objectCall);

    public Builder add(Iterable<ResourceGeneratorParameter> parameters);
    public Builder add(ResourceGeneratorParameter parameter);
    public Builder aliasing(String aliasing);
    public Builder content(String content);
    public Builder editable(boolean editable);
    public Builder etag(String etag);
    public Builder hasMetadata(boolean hasMetadata);
    public Builder ignoredFields(Iterable<String> ignoredFields);
    public Builder includeKeyFields(boolean includeKeyFields);
    public Builder keyFields(Iterable<String> keyFields);
    public Builder objectName(String objectName);
    public Builder objectType(JDBCObjectType objectType);
    public Builder pagination(int limit, PaginationStrategy strategy);
    public Builder pagination(PaginationMetadata pagination);
    public Builder sourceType(String sourceType);

    /**
     * argument adds one entry and arguments adds many; neither replaces entries already added.
     */
    public Builder argument(Argument argument);
    public Builder arguments(Iterable<Argument> arguments);
    
    public JDBCCallableGeneratorMetadata build();
  }
}
