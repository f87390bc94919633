package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Metadata that describes a tabular component of a JDBC object.
 */
public interface JDBCTabularGeneratorMetadata extends JDBCObjectGeneratorMetadata {

   /**
    * A column in JDBC tabular metadata.
    */
   public static interface Column extends JDBCObjectGeneratorMember {

      /**
       * Expose a mutation {@link Builder builder} for this object.
       *
       * @return The mutation builder.
       */
      @Override
      public abstract Builder modify();

      /**
       * Support to modify an JDBC column in tabular metadata.
       */
      public static interface Builder extends JDBCObjectGeneratorMember.Builder {

          /**
           * Create a new JDBC tabular column.
           *
           * @return The new metadata.
           */
         @Override
        public abstract Column build();

          /**
           * Mark the name of the input JDBC tabular column.
           *
           * @param name
           *           The name to set.
           *
           * @return This builder.
           */
          @Override
        public abstract Builder name(String name);

          /**
           * Mark the alias for the input JDBC tabular column.
           *
           * @param aliasing
           *           The alias to set.
           *
           * @return This builder.
           */
          @Override
        public abstract Builder aliasing(String aliasing);

          /**
           * {@inheritDoc}
           */
          @Override
        public abstract Builder type(Class<?> type);

          /**
           * {@inheritDoc}
           */
          @Override
        public abstract Builder type(DataType type);

      }

   }

   /**
    * Returns the column elements  of the JDBC tabular object.
    *
    * @return The columns.
    */
   public abstract Set<Column> columns();

   /**
    * Select columns that are keys.
    *
    * @return a set of columns that are keys
   */
   public abstract Set<Column> keyColumns();

   /**
    * Select columns that are not keys.
    *
    * @return a set of columns that are not keys.
    */
   public abstract Set<Column> nonKeyColumns();

   /**
    * The aliasing of the columns.
    *
    * @return The column aliasing.
    */
   public abstract Map<String, String> columnAliasing();

   /**
    * Create a form from this metadata.
    *
    * @return A builder to create the form.
    */
   public abstract Builder modify();

   /**
    * Support to modify a JDBC object form.
    */
   public static interface Builder extends JDBCObjectGeneratorMetadata.Builder {

      /**
       * Create a JDBC tabular form.
       *
       * @return A JDBC tabular form.
       */
      @Override
    public abstract JDBCTabularGeneratorMetadata build();

      /**
       * Add all parameters to the form being created.
       *
       * @param parameters
       *           The parameterss to add.
       *
       * @return This form builder.
       */
      @Override
    public abstract Builder add(Iterable<ResourceGeneratorParameter> parameters);

      /**
       * Add a parameter to the form being created.
       *
       * @param parameter
       *           The parameter to add.
       *
       * @return This form builder.
       */
      @Override
    public abstract Builder add(ResourceGeneratorParameter parameter);

      /**
       * Set the aliasing for the JDBC tabular object.
       *
       * @param aliasing
       *           The aliasing to set.
       *
       * @return This form builder.
       */
    public abstract Builder aliasing(String aliasing);

    /**
     * Add a column to the metadata.
     *
     * @param column
     *           The column to add.
     *
     * @return This metadata builder.
     * @see #columns(Iterable)
     */
    public abstract Builder column(Column column);

    /**
     * Include a column with the desired metadata.
     *
     * @param name
     *           The name of the column to include.
     * @param type
     *           The column type.
     *
     * @return This JDBC column builder.
      * @deprecated Use {@link #column(Column)} instead.
    */
    @Deprecated
    public abstract Builder column(String name, Class<?> type);

    /**
     * Create a metadata builder with columns.
     *
     * @param columns
     *           The columns to set.
     *
     * @return This metadata builder.
     */
    public abstract Builder columns(Iterable<Column> columns);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder content(String content);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder editable(boolean editable);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder etag(String etag);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder hasMetadata(boolean metadata);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder ignoredFields(Iterable<String> ignoredFields);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder includeKeyFields(boolean include);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder keyFields(Iterable<String> keyFields);

    /**
     * Set the JDBC object name.
     *
     * @param objectName
     *           The object name to set.
     *
     * @return This metadata builder.
     */
    @Override
    public abstract Builder objectName(String objectName);

    /**
     * Set the JDBC object type.
     *
     * @param objectType
     *           The object type to set.
     *
     * @return This metadata builder.
     */
    @Override
    public abstract Builder objectType(JDBCObjectType objectType);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder pagination(int limit, PaginationStrategy strategy);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder pagination(PaginationMetadata pagination);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract Builder sourceType(String sourceType);

    }

}
