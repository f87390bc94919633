package oracle.dbtools.rest.resource.objects.jdbc;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;

/**
 * Generator metadata for a JDBC object.
 */
public interface JDBCObjectGeneratorMetadata extends JDBCResourceGeneratorMetadata {

   /**
    * Get the members of the JDBC object.
    *
    * @return The members of the object.
    */
   public abstract Iterable<? extends JDBCObjectGeneratorMember> members();

   /**
    * Provide an alias for this object.
    */
   public abstract String aliasing();
   /**
    * Effective name for the object: the alias when one is set, otherwise the object name.
    */
   public abstract String alias();

   /**
    * Get the name of the object.
    *
    * @return The object name.
    */
   public abstract String objectName();

   /**
    * Get the type of the JDBC object: table vs view.
    *
    * @return The object type.
    */
   JDBCObjectType objectType();
   /**
    * Create a form from this metadata.
    *
    * @return A builder to create the form.
    */
   public abstract Builder modify();

   /**
    * Support to modify a generator metadata instance.
    */
   public static interface Builder extends JDBCResourceGeneratorMetadata.Builder {

      /**
       * Create a metadata instance.
       *
       * @return A metadata instance.
       */
      public abstract JDBCObjectGeneratorMetadata build();

      /**
       * Add all parameters to the form being created.
       *
       * @param parameters
       *           The parameterss to add.
       *
       * @return This form builder.
       */
      public abstract Builder add(Iterable<ResourceGeneratorParameter> parameters);

      /**
       * Add a parameter to the form being created.
       *
       * @param parameter
       *           The parameter to add.
       *
       * @return This form builder.
       */
      public abstract Builder add(ResourceGeneratorParameter parameter);

      /**
       * Set the JDBC object aliasing for the 'for' clause of generated SQL queries.
       *
       * @param aliasing
       *           The object aliasing to set.
       *
       * @return This metadata builder.
       */
      public abstract Builder aliasing(String aliasing);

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
      public abstract Builder hasMetadata(boolean hasMetadata);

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
      public abstract Builder keyFields(Iterable<String> names);

      /**
       * Set the JDBC object name.
       *
       * @param objectName
       *           The object name to set.
       *
       * @return This metadata builder.
       */
      public abstract Builder objectName(String objectName);

      /**
       * Set the type of the JDBC object: table vs view.
       *
       * @param objectType
       *           The object type.
       *
       * @return This metadata builder.
       */
      Builder objectType(JDBCObjectType objectType);

      /**
       * Set the pagination properties into the builder.
       *
       * @param limit
       *           The number of components per page.
       * @param strategy
       *           The starting point strategy.
       *
       * @return This metadata builder.
       */
      public abstract Builder pagination(int limit, PaginationStrategy strategy);

      /**
       * Set the pagination properties into the builder.
       *
       * @param pagination
       *           The pagination properties to set.
       *
       * @return This metadata builder.
       */
      public abstract Builder pagination(PaginationMetadata pagination);

      /**
       * Set the source type of the underlying response.
       *
       * @param sourceType
       *           The source type to set.
       *
       * @return This metadata builder.
       */
      public abstract Builder sourceType(String sourceType);

   }

}
