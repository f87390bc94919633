package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * Metadata about a resource. 
 */
public interface ResourceGeneratorMetadata
{
   /**
    * Resource identifier. This is a string but, typafied.
    */
   public RoutePattern pattern();
   
   public String content();
   public boolean editable();
   public String etag();
   public PaginationMetadata pagination();
   public Iterable<ResourceGeneratorParameter> parameters();
   /**
    * Type string used to seed the choice of resource generator
    * factory.
    */
   public String sourceType();
   
   /**
    * Transform a generator into a builder in preparation to
    * adjust the pattern and keep everything else as is.
    */
   public Builder modify();
   
   /**
    * Each setter returns the builder so calls can be chained; build() produces the metadata.
    */
   interface Builder
   {
      public Builder add( final Iterable<ResourceGeneratorParameter> parameters );
      /**
       * Convenience.
       */
      public Builder add( final ResourceGeneratorParameter parameter );

      public ResourceGeneratorMetadata build();
      public ResourceGeneratorMetadata.Builder content( final String content );
      public ResourceGeneratorMetadata.Builder editable( final boolean editable );
      public ResourceGeneratorMetadata.Builder etag( final String etag );
      /**
       * Overload that takes the pagination limit and strategy directly instead of a
       * PaginationMetadata.
       */
      public ResourceGeneratorMetadata.Builder pagination( final int limit, final PaginationStrategy strategy );
      public ResourceGeneratorMetadata.Builder pagination( final PaginationMetadata pagination );
      public ResourceGeneratorMetadata.Builder pattern( final RoutePattern pattern );
      /**
       * Parameters are removed by name, so a name identifies one parameter within the metadata.
       */
      public ResourceGeneratorMetadata.Builder remove( final String parameterName );
      public ResourceGeneratorMetadata.Builder sourceType( final String sourceType );
   }
}
