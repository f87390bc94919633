/*
 * Implements the callable metadata by wrapping a general JDBCObjectGeneratorMetadata and
 * delegating each inherited property to it, adding only the object call string and a set of
 * arguments. ArgumentImpl likewise wraps a JDBCObjectGeneratorMember and adds a binding mode. Its
 * builder forwards name, aliasing and type to the wrapped member builder and keeps the mode
 * itself. The outer Builder wraps a general metadata builder, sets the object type to PROCEDURE by
 * default, collects arguments in an immutable set builder and joins the three parts in build().
 * modify() on either class seeds a fresh builder with the current values.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

public class JDBCCallableGeneratorMetadataImpl implements JDBCCallableGeneratorMetadata {
  private static class ArgumentImpl implements JDBCCallableGeneratorMetadata.Argument {
    /**
     * Splits its state: member data goes into the wrapped member builder, and the binding mode is
     * held here until build().
     */
    private static class Builder implements JDBCCallableGeneratorMetadata.Argument.Builder {
      /**
       * Stays null until one of the access overloads is called, and is passed to the argument as
       * it is.
       */
      private BindingMode bindingMode;
      private JDBCObjectGeneratorMember.Builder member;
      
      private Builder(JDBCObjectGeneratorMember.Builder member) {
        this.member = member;
      }
      
      @Override
      public JDBCCallableGeneratorMetadata.Argument build() {
        // Builds the name, alias and type part from the member builder, then pairs it with the
        // mode held here.
        return new ArgumentImpl(member.build(), bindingMode);
      }

      @Override
      public ArgumentImpl.Builder name(String name) {
        member.name(name);
        return this;
      }

      @Override
      public ArgumentImpl.Builder aliasing(String aliasing) {
        member.aliasing(aliasing);
        return this;
      }

      @Override
      public ArgumentImpl.Builder type(Class<?> type) {
        member.type(type);
        return this;
      }

      @Override
      public ArgumentImpl.Builder type(DataType datatype) {
        member.type(datatype);
        return this;
      }

      @Override
      public ArgumentImpl.Builder access(ParameterAccess access) {
        // Converts the access to a BindingMode and stores only that, so direction() later
        // reconstructs the ParameterAccess from it.
        this.bindingMode = access.asBindingMode();
        return this;
      }
      
      @Override
      public ArgumentImpl.Builder access(BindingMode bindingMode) {
        this.bindingMode = bindingMode;
        return this;
      }
    }
    private final BindingMode bindingMode;
    
    private final JDBCObjectGeneratorMember member;
    
    ArgumentImpl(JDBCObjectGeneratorMember member, BindingMode bindingMode) {
      this.member = member;
      this.bindingMode = bindingMode;
    }

    @Override
    public String aliasing() {
      return this.member.aliasing();
    }
    
    @Override
    public String alias() {
      return this.member.alias();
    }
    
    /**
     * Compares only names. Alias, type and binding mode are ignored, so an IN and an OUT argument
     * with the same name are equal. getClass() rejects subclasses.
     */
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      ArgumentImpl other = (ArgumentImpl) obj;
      if (this.name() == null) {
        if (other.name() != null) {
          return false;
        }
      } else if (!this.name().equals(other.name())) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Uses only the name, to stay consistent with equals; a null name gives 31 * 1 + 0 = 31.
      result = prime * result + ((this.name() == null) ? 0 : this.name().hashCode());
      return result;
    }

    @Override
    public String name() {
      return this.member.name();
    }
    
    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Argument [name=");
      builder.append(this.name());
      builder.append(", alias=");
      builder.append(this.aliasing());
      builder.append(", type=");
      builder.append(this.type());
      builder.append("]");
      return builder.toString();
    }

    @Override
    public Class<?> type() {
      return this.member.type();
    }

    @Override
    public DataType datatype() {
      return member.datatype();
    }

    /**
     * Recomputed on each call from the stored binding mode by ParameterAccess.value.
     */
    @Override
    public ParameterAccess direction() {
      return ParameterAccess.value(this.bindingMode());
    }

    @Override
    public BindingMode bindingMode() {
      return this.bindingMode;
    }

    /**
     * Starts from an empty member builder and no binding mode.
     */
    public static JDBCCallableGeneratorMetadata.Argument.Builder builder() {
      return new ArgumentImpl.Builder(JDBCObjectGeneratorMemberImpl.builder());
    }

    @Override
    final public JDBCCallableGeneratorMetadata.Argument.Builder modify() {
      // Copies the member through its own modify() and then reapplies the mode, so building the
      // result without changes gives an argument equal to this one.
      return new ArgumentImpl.Builder(this.member.modify()).access(this.bindingMode);
    }
    
  }
  /**
   * Source of every inherited property. All accessors except arguments, members and objectCall
   * call it directly, so it must be non-null for them; equals and hashCode also accept null.
   */
  private final JDBCObjectGeneratorMetadata metadata;
  private final String objectCall;
  
  private final Set<JDBCCallableGeneratorMetadata.Argument> arguments;
  
  /**
   * Stores the given set without copying it. Builder passes the result of the immutable set
   * builder.
   */
  JDBCCallableGeneratorMetadataImpl(JDBCObjectGeneratorMetadata metadata, String objectCall, Set<Argument> arguments) {
    this.metadata = metadata;
    this.arguments = arguments;
    this.objectCall = objectCall;
  }

  @Override
  public Iterable<? extends Argument> members() {
    return arguments();
  }
  
  @Override
  public String aliasing() {
    return this.metadata.aliasing();
  }
  
  @Override
  public String alias() {
    return this.metadata.alias();
  }
  
  
  @Override
  public Set<Argument> arguments() {
    return this.arguments;    
  }
  
  @Override
  public String content() {
    return this.metadata.content();
  }
  
  @Override
  public boolean editable() {
    return this.metadata.editable();
  }
  
  /**
   * Compares arguments and wrapped metadata only. The object call is not compared, so two values
   * that differ only in objectCall are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    JDBCCallableGeneratorMetadataImpl other = (JDBCCallableGeneratorMetadataImpl) obj;
    if (this.arguments == null) {
      if (other.arguments != null) {
        return false;
      }
    } else if (!this.arguments.equals(other.arguments)) {
      return false;
    }
    if (this.metadata == null) {
      if (other.metadata != null) {
        return false;
      }
    } else if (!this.metadata.equals(other.metadata)) {
      return false;
    }
    return true;
  }  
  
  @Override
  public String etag() {
    return this.metadata.etag();
  }
  
  /**
   * Follows equals: hashes arguments and metadata and leaves out the object call.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.arguments == null) ? 0 : this.arguments.hashCode());
    result = prime * result + ((this.metadata == null) ? 0 : this.metadata.hashCode());
    return result;
  }

  @Override
  public boolean hasMetadata() {
    return this.metadata.hasMetadata();
  }

  @Override
  public Set<String> ignoredFields() {
    return this.metadata.ignoredFields();
  }
  
  @Override
  public boolean includeKeyFields() {
    return this.metadata.includeKeyFields();
  }
  
  @Override
  public Set<String> keyFields() {
    return this.metadata.keyFields();
  }
  
  @Override
  public Builder modify() {
    // The Builder constructor forces the type to PROCEDURE on the builder it receives, overwriting
    // what metadata.modify() carried. So the current objectType is set again afterwards, and then
    // the call and arguments are copied.
    return new Builder(metadata.modify()).objectType(metadata.objectType()).objectCall(objectCall).arguments(arguments);
  }

  @Override
  public String objectName() {
    return this.metadata.objectName();
  }

  @Override
  public String objectCall() {
    return this.objectCall;
  }
  
  @Override
  public JDBCObjectType objectType() {
    return this.metadata.objectType();
  }
  
  @Override
  public PaginationMetadata pagination() {
    return this.metadata.pagination();
  }
  
  @Override
  public Iterable<ResourceGeneratorParameter> parameters() {
    return this.metadata.parameters();
  }
  
  @Override
  public RoutePattern pattern() {
    return this.metadata.pattern();
  }
  
  @Override
  public String sourceType() {
    return this.metadata.sourceType();
  }

  /**
   * A new builder has object type PROCEDURE, no object call and no arguments.
   */
  public static JDBCCallableGeneratorMetadata.Builder builder() {
    return new Builder(JDBCObjectGeneratorMetadataImpl.builder());
  }
  
  /**
   * Gives callers outside this class a way to create arguments, because ArgumentImpl is private.
   */
  public static JDBCCallableGeneratorMetadata.Argument.Builder argumentBuilder() {
    return ArgumentImpl.builder();
  }
  
  @Override
  public String toString() {
    // Omits objectCall.
    StringBuilder builder = new StringBuilder();
    builder.append("JDBCObjectCallGeneratorMetadataImpl [metadata=");
    builder.append(this.metadata);
    builder.append(", arguments=");
    builder.append(this.arguments);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Holds only the object call and the arguments itself; every other setter forwards to the
   * wrapped general builder and returns this.
   */
  private static class Builder implements JDBCCallableGeneratorMetadata.Builder {
    
    private String objectCall;
    
    /**
     * Only grows; no method here removes an argument. remove(String) acts on the parameters of the
     * wrapped metadata.
     */
    private final ImmutableSet.Builder<Argument> arguments;
    
    private final JDBCObjectGeneratorMetadata.Builder metadata;
    
    Builder(JDBCObjectGeneratorMetadata.Builder metadata) {
      
      this.metadata = metadata;
      
      this.arguments = Immutables.sets().builder();
      
      // Default type; a later objectType call, as modify() makes, replaces it.
      this.metadata.objectType(JDBCObjectType.PROCEDURE);
      this.objectCall = null;
    }
    
    @Override
    public Builder add(Iterable<ResourceGeneratorParameter> parameters) {
      this.metadata.add(parameters);
      return this;
    }

    @Override
    public Builder add(ResourceGeneratorParameter parameter) {
      this.metadata.add(parameter);
      return this;
    }

    @Override
    public Builder aliasing(String aliasing) {
      this.metadata.aliasing(aliasing);
      return this;
    }
    
    @Override
    public JDBCCallableGeneratorMetadata build() {      
      // Builds the wrapped metadata and freezes the collected arguments into a set before joining
      // them with the object call.
      return new JDBCCallableGeneratorMetadataImpl(metadata.build(), objectCall, arguments.build());
    }

    @Override
    public Builder arguments(Iterable<Argument> arguments) {
      // Appends every given argument to those already collected rather than replacing them.
      this.arguments.add(arguments);
      return this;
    }

    @Override
    public Builder argument(Argument argument) {
      this.arguments.add(argument);
      return this;
    }

    @Override
    public JDBCCallableGeneratorMetadataImpl.Builder content(String content) {
      this.metadata.content(content);
      return this;
    }
    
    @Override
    public JDBCCallableGeneratorMetadataImpl.Builder editable(boolean editable) {
      this.metadata.editable(editable);
      return this;
    }
    
    @Override
    public Builder etag(String etag) {
      this.metadata.etag(etag);
      return this;
    }

    @Override
    public Builder hasMetadata(boolean hasMetadata) {
      this.metadata.hasMetadata(hasMetadata);
      return this;
    }

    @Override
    public Builder ignoredFields(Iterable<String> ignoredFields) {
      this.metadata.ignoredFields(ignoredFields);
      return this;
    }

    @Override
    public Builder includeKeyFields(boolean includeKeyFields) {
      this.metadata.includeKeyFields(includeKeyFields);
      return this;
    }
    
    @Override
    public Builder keyFields(Iterable<String> keyFields) {
      this.metadata.keyFields(keyFields);
      return this;
    }

    @Override
    public Builder objectName(String objectName) {
      this.metadata.objectName(objectName);
      return this;
    }

    @Override
    public Builder objectCall(String objectCall) {
      this.objectCall = objectCall;
      return this;
    }
    
    @Override
    public Builder objectType(JDBCObjectType objectType) {
      this.metadata.objectType(objectType);
      return this;
    }

    @Override
    public Builder pagination(int limit, PaginationStrategy strategy) {
      this.metadata.pagination(limit, strategy);
      return this;
    }

    @Override
    public Builder pagination(PaginationMetadata pagination) {
      this.metadata.pagination(pagination);
      return this;
    }
    
    @Override
    public Builder pattern(RoutePattern pattern) {
      this.metadata.pattern(pattern);
      return this;
    }

    @Override
    public Builder remove(String parameterName) {
      this.metadata.remove(parameterName);
      return this;
    }

    @Override
    public Builder sourceType(String sourceType) {
      this.metadata.sourceType(sourceType);
      return this;
    }
  }
}
