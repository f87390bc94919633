/*
 * Wraps a statement parameter and adds an optional alias and a kind, forwarding every
 * statement-related accessor (name, access, direction, types, cast) to the wrapped parameter.
 * Instances come only from the nested builder, reached through builder() or modify(). That builder
 * forwards name, access and type settings to a statement parameter builder and keeps aliasing and
 * kind itself. build() then builds the statement parameter and combines it with those two values,
 * so a finished instance never changes.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementParameter;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Enhances a {@link StatementParameter} with aliasing and a kind of use for
 * generating REST resources.
 * 
 * @see ResourceGeneratorParameter
 */
public class ResourceGeneratorParameterImpl implements
    ResourceGeneratorParameter
{

  /**
   * A builder. Always assigns a default {@code Kind} of
   * {@link ResourceGeneratorParameter.Kind#URI} if not otherwise specified.
   */
  private static class Builder implements ResourceGeneratorParameter.Builder
  {

    /**
     * Receives every setting except aliasing and kind; build() turns it into the wrapped
     * parameter.
     */
    private final Statement.Parameter.Builder stmtParamBuilder;
    /**
     * Null means no alias was given, which makes alias() fall back to the parameter name.
     */
    private String aliasing;
    /**
     * Stays null until kind() is called; build() replaces null with URI.
     */
    private ResourceGeneratorParameter.Kind kind;

    private Builder(Statement.Parameter.Builder stmtParamBuilder)
    {
      this.stmtParamBuilder = stmtParamBuilder;
    }

    @Override
    public ResourceGeneratorParameter build()
    {
      // For example, builder().name("id").build() yields kind URI, aliasing null and alias() "id".
      return new ResourceGeneratorParameterImpl(stmtParamBuilder.build(),
          aliasing, kind != null ? kind : ResourceGeneratorParameter.Kind.URI);
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder name(String name)
    {
      stmtParamBuilder.name(name);
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder aliasing(String aliasing)
    {
      this.aliasing = aliasing;
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder kind(
        ResourceGeneratorParameter.Kind kind)
    {
      this.kind = kind;
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder access(ParameterAccess access)
    {
      stmtParamBuilder.access(access);
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder type(Class<?> logicalType)
    {
      stmtParamBuilder.type(logicalType);
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder type(
        Class<?> logicalType, Class<?> physicalType)
    {
      stmtParamBuilder.type(logicalType, physicalType);
      return this;
    }

    @Override
    public ResourceGeneratorParameterImpl.Builder type(DataType datatype)
    {
      stmtParamBuilder.type(datatype);
      return this;
    }

  }

  private final Statement.Parameter parameter;
  /**
   * Raw alias exactly as supplied, possibly null; alias() is the resolved form.
   */
  private final String aliasing;
  private final ResourceGeneratorParameter.Kind kind;

  private ResourceGeneratorParameterImpl(Statement.Parameter parameter,
      String aliasing, ResourceGeneratorParameter.Kind kind)
  {
    this.parameter = parameter;
    this.aliasing = aliasing;
    this.kind = kind;
  }

  @Override
  public final ParameterAccess access()
  {
    return parameter.access();
  }

  @Override
  public final String name()
  {
    return parameter.name();
  }

  @Override
  public final boolean inbound()
  {
    return parameter.inbound();
  }

  @Override
  public final boolean outbound()
  {
    return parameter.outbound();
  }

  @Override
  public final DataType datatype()
  {
    return parameter.datatype();
  }

  @Override
  public final Class<?> type()
  {
    return parameter.type();
  }

  @Override
  public final Class<?> logicalType()
  {
    return parameter.logicalType();
  }

  @Override
  public final Object cast(Object value)
  {
    return parameter.cast(value);
  }

  @Override
  public final String aliasing()
  {
    return aliasing;
  }

  @Override
  public final String alias()
  {
    // With name "id", a null aliasing gives "id" and an aliasing of "empId" gives "empId".
    return aliasing != null ? aliasing : name();
  }

  @Override
  public final ResourceGeneratorParameter.Kind kind()
  {
    return kind;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("ResourceGeneratorParameter [kind=");
    builder.append(kind);
    builder.append(", access=");
    builder.append(access());
    builder.append(", aliasing=");
    // Appends the raw field, so a missing alias prints as "null" rather than the name.
    builder.append(aliasing);
    builder.append(", name=");
    builder.append(name());
    builder.append(", type=");
    builder.append(type());
    builder.append("]");
    return builder.toString();
  }

  @Override
  public final ResourceGeneratorParameter.Builder modify()
  {
    // Seeds the builder from the wrapped parameter's own builder and copies aliasing and kind, so
    // unchanged settings carry over; kind is already non-null here, so build() keeps it as is.
    return new ResourceGeneratorParameterImpl.Builder(parameter.modify())
        .aliasing(aliasing).kind(kind);
  }

  public static ResourceGeneratorParameter.Builder builder()
  {
    // Starts from an empty statement parameter builder, so no kind is set and build() will default
    // it to URI.
    return new ResourceGeneratorParameterImpl.Builder(
        StatementParameter.builder());
  }

}
