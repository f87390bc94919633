/*
 * Holds an immutable member made through the private Builder. Its modify() returns a builder
 * preloaded with every field, so a caller can change some of them and build a new member. Name,
 * aliasing, Java type and data type are each kept as given.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A column or argument of a REST enabled object: its name, the alias it is shown by (its name when
 * it has no aliasing), and its Java type or data type.
 */
class JDBCObjectGeneratorMemberImpl implements JDBCObjectGeneratorMember {
  private final String name;
  private final String aliasing;
  private final Class<?> type;
  private final DataType datatype;

  private JDBCObjectGeneratorMemberImpl(final String name, final String aliasing, final Class<?> type, final DataType datatype) {
    this.name = name;
    this.aliasing = aliasing;
    this.type = type;
    this.datatype = datatype;
  }

  static JDBCObjectGeneratorMember.Builder builder() {
    return new Builder();
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String aliasing() {
    return aliasing;
  }

  @Override
  public String alias() {
    // An empty aliasing is not null, so it is returned as the alias.
    return aliasing != null ? aliasing : name;
  }

  @Override
  public Class<?> type() {
    return type;
  }

  @Override
  public DataType datatype() {
    return datatype;
  }

  @Override
  public JDBCObjectGeneratorMember.Builder modify() {
    // The builder starts from the current field references, so building it unchanged gives a
    // separate member with the same values.
    final Builder builder = new Builder();
    builder.name = name;
    builder.aliasing = aliasing;
    builder.type = type;
    builder.datatype = datatype;
    return builder;
  }

  private static final class Builder implements JDBCObjectGeneratorMember.Builder {
    private String name;
    private String aliasing;
    private Class<?> type;
    private DataType datatype;

    @Override
    public JDBCObjectGeneratorMember build() {
      return new JDBCObjectGeneratorMemberImpl(name, aliasing, type, datatype);
    }

    @Override
    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    @Override
    public Builder aliasing(final String aliasing) {
      this.aliasing = aliasing;
      return this;
    }

    @Override
    public Builder type(final Class<?> type) {
      this.type = type;
      return this;
    }

    /**
     * The two type overloads set different fields, one the Java class and the other the data type,
     * so a member can hold both.
     */
    @Override
    public Builder type(final DataType datatype) {
      this.datatype = datatype;
      return this;
    }
  }
}
