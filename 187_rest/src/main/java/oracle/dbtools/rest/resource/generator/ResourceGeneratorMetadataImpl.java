/*
 * Immutable metadata for a resource: route pattern, source type, pagination, parameters keyed by
 * name, content, editable flag and etag. Instances are made only through the nested Builder, which
 * starts either empty (not paginated, not editable, empty etag) or from a copy of existing
 * metadata. modify() copies this object into a new Builder, so a caller can change a few fields
 * and call build() to get a new instance while the original stays unchanged. Builder equality and
 * hashing look at fewer fields than the built instances do.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.Arrays;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;

/**
 * Metadata about a resource generator. 
 */
public class ResourceGeneratorMetadataImpl
  implements ResourceGeneratorMetadata
             , ImmutableBean
{
   /**
    * Private, so the Builder is the only way to create an instance; the parameter map is the one
    * produced by the builder's map builder.
    */
   private ResourceGeneratorMetadataImpl( final RoutePattern pattern,
                                          final String sourceType,
                                          final PaginationMetadata pagination,
                                          final Map<String,ResourceGeneratorParameter> parameters,
                                          final String content,
                                          final boolean editable,
                                          final String etag )
   {
      this.pattern = pattern;
      this.sourceType = sourceType;
      this.pagination = pagination;
      this.parameters = parameters;

      this.content = content;
      this.editable = editable;
      this.etag = etag;
   }

   @Override
   public String content()
   {
      return content;
   }

   @Override
   public boolean editable()
   {
      return editable;
   }

   /**
    * Compares all seven fields, treating two nulls as equal.
    */
   @Override
   public boolean equals( Object obj )
   {
      if ( this == obj )
         return true;
      if ( obj == null )
         return false;
      // A getClass check rather than instanceof means that a Builder, or any other
      // ResourceGeneratorMetadata implementation, never equals an instance of this class.
      if ( getClass() != obj.getClass() )
         return false;
      ResourceGeneratorMetadataImpl other = (ResourceGeneratorMetadataImpl)obj;
      if ( content == null )
      {
         if ( other.content != null )
            return false;
      }
      else if ( !content.equals( other.content ) )
         return false;
      if ( editable != other.editable )
         return false;
      if ( etag == null )
      {
         if ( other.etag != null )
            return false;
      }
      else if ( !etag.equals( other.etag ) )
         return false;
      if ( pagination == null )
      {
         if ( other.pagination != null )
            return false;
      }
      else if ( !pagination.equals( other.pagination ) )
         return false;
      if ( parameters == null )
      {
         if ( other.parameters != null )
            return false;
      }
      else if ( !parameters.equals( other.parameters ) )
         return false;
      if ( pattern == null )
      {
         if ( other.pattern != null )
            return false;
      }
      else if ( !pattern.equals( other.pattern ) )
         return false;
      if ( sourceType == null )
      {
         if ( other.sourceType != null )
            return false;
      }
      else if ( !sourceType.equals( other.sourceType ) )
         return false;
      return true;
   }

   @Override
   public String etag()
   {
      return etag;
   }

   @Override
   public int hashCode()
   {
      // Standard 31-multiplier hash over the same seven fields that equals compares, so equal
      // instances hash alike.
      final int prime = 31;
      int result = 1;
      result = prime * result + ( (content == null) ? 0 : content.hashCode() );
      // 1231 and 1237 are the values that Boolean.hashCode uses for true and false.
      result = prime * result + ( editable ? 1231 : 1237 );
      result = prime * result + ( (etag == null) ? 0 : etag.hashCode() );
      result = prime * result + ( (pagination == null) ? 0 : pagination.hashCode() );
      result = prime * result + ( (parameters == null) ? 0 : parameters.hashCode() );
      result = prime * result + ( (pattern == null) ? 0 : pattern.hashCode() );
      result = prime * result + ( (sourceType == null) ? 0 : sourceType.hashCode() );
      return result;
   }

   @Override
   public ResourceGeneratorMetadataImpl.Builder modify()
   {
      // Returns a fresh Builder that is seeded with this object's values; changing it does not
      // affect this instance.
      return ResourceGeneratorMetadataImpl.builder( this );
   }

   @Override
   public PaginationMetadata pagination()
   {
      return pagination;
   }

   @Override
   public Iterable<ResourceGeneratorParameter> parameters()
   {
      // Exposes only the values of the map, so callers see each parameter but cannot look one up
      // by name.
      return parameters.values();
   }

   @Override
   public RoutePattern pattern()
   {
      return pattern;
   }

   @Override
   public String sourceType()
   {
      return sourceType;
   }

   @Override
   public String toString()
   {
      StringBuilder builder = new StringBuilder();
      builder.append( "ResourceGeneratorMetadataImpl [pattern=" );
      builder.append( pattern );
      builder.append( ", content=" );
      builder.append( content );
      builder.append( ", editable=" );
      builder.append( editable );
      builder.append( ", etag=" );
      builder.append( etag );
      builder.append( ", pagination=" );
      builder.append( pagination );
      builder.append( ", parameters=" );
      builder.append( parameters );
      builder.append( ", sourceType=" );
      builder.append( sourceType );
      builder.append( "]" );
      return builder.toString();
   }



   public static ResourceGeneratorMetadataImpl.Builder builder()
   {
      return new ResourceGeneratorMetadataImpl.Builder();
   }
   
   /**
    * Works with any ResourceGeneratorMetadata implementation, because it copies through the
    * interface accessors.
    */
   public static ResourceGeneratorMetadataImpl.Builder builder( final ResourceGeneratorMetadata existing )
   {
      return new ResourceGeneratorMetadataImpl.Builder( existing );
   }

   /**
    * Null-safe equality that treats two nulls as equal; the Builder uses it for its field
    * comparisons.
    */
   private static boolean _equals( final Object obj1, final Object obj2 )
   {
      if ( null == obj1 )
      {
         return null == obj2;
      }
      return obj1.equals( obj2 );
   }
   
   /**
    * Hashes the arguments in order through Arrays.hashCode; the Builder uses it for its hash code.
    */
   private static int _hashCode( final Object... values )
   {
      return Arrays.hashCode( values );
   }

   private final String content;
   private final boolean editable;
   private final String etag;

   private final PaginationMetadata pagination;
   private final Map<String,ResourceGeneratorParameter> parameters;

   private final RoutePattern pattern;
   private final String sourceType;
   
   private static class Builder
     implements ResourceGeneratorMetadata.Builder
   {
      /**
       * Defaults: not paginated, not editable and an empty etag; content, pattern and sourceType
       * stay null until they are set.
       */
      Builder()
      {
         super();
         pagination = PaginationMetadata.NOT_PAGINATED;
         parameters = Immutables.maps().builder();
         editable = false;
         etag = "";
      }
      
      /**
       * Starts from the defaults and then overwrites every field from the existing metadata.
       */
      Builder( final ResourceGeneratorMetadata existing )
      {
         this();
         this.sourceType = existing.sourceType();
         this.pattern = existing.pattern();
         this.pagination = existing.pagination();
         for( final ResourceGeneratorParameter parameter : 
                  existing.parameters() )
         {
            // Parameters are re-keyed by name(), so remove(name) can later drop a copied
            // parameter.
            this.parameters.add( parameter.name(), parameter );
         }
         this.content = existing.content();
         this.editable = existing.editable();
         this.etag = existing.etag();
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder add( final Iterable<ResourceGeneratorParameter> parameters )
      {
         for( final ResourceGeneratorParameter parameter : parameters )
         {
            add( parameter );
         }
         return this;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder add( final ResourceGeneratorParameter parameter )
      {
         // The parameter is stored under its name(), which is the key that remove expects.
         parameters.add( parameter.name(), parameter );
         return this;
      }

      @Override
      public ResourceGeneratorMetadata build()
      {
         // Each call builds a new immutable instance from the current builder state, so one
         // builder can produce several instances.
         return new ResourceGeneratorMetadataImpl( pattern,
                                                   sourceType,
                                                   pagination,
                                                   parameters.build(),
                                                   content,
                                                   editable,
                                                   etag );    
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder content( final String content )
      {
         this.content = content;
         return this;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder editable( final boolean editable )
      {
         this.editable = editable;
         return this;
      }

      /**
       * Equality here is checked against any ResourceGeneratorMetadata, built or not. It compares
       * pagination, parameters, content, editable and etag, but not pattern or sourceType.
       */
      @Override
      public boolean equals( final Object obj )
      {
         if ( this == obj )
            return true;
         if ( obj == null )
            return false;
         if ( !(obj instanceof ResourceGeneratorMetadata) )
            return false;
         final ResourceGeneratorMetadata other = (ResourceGeneratorMetadata)obj;
         if ( !_equals( pagination, other.pagination() ) )
         {
            return false;
         }
         // The other side exposes its parameters only as an Iterable, so they are collected into a
         // name-keyed map before the two maps are compared.
         final ImmutableMap.Builder<String,ResourceGeneratorParameter> otherParameters = Immutables.maps().builder();
         for( final ResourceGeneratorParameter parameter : other.parameters() )
         {
            otherParameters.add( parameter.name(), parameter );
         }
         if ( !_equals( parameters.build(), otherParameters.build() ) )
         {
            return false;
         }
         if ( !_equals( content, other.content() ) )
         {
            return false;
         }
         // The booleans are autoboxed here so that the same null-safe helper can be used.
         if ( !_equals( editable, other.editable() ) )
         {
            return false;
         }
         if ( !_equals( etag, other.etag() ) )
         {
            return false;
         }
         return true;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder etag( final String etag )
      {
         this.etag = etag;
         return this;
      }

      /**
       * Hashes the same five fields that equals compares, excluding pattern and sourceType.
       */
      @Override
      public int hashCode()
      {
         final int result = _hashCode( pagination,
                                       parameters.build(),
                                       content,
                                       editable,
                                       etag );
         return result;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder pagination( final int limit, final PaginationStrategy strategy )
      {
         // Wraps the limit and strategy in a PaginationMetadataImpl and delegates to the other
         // overload.
         return pagination( new PaginationMetadataImpl( limit, strategy ) );
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder pagination( final PaginationMetadata pagination )
      {
         this.pagination = pagination;
         return this;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder pattern( final RoutePattern pattern )
      {
         this.pattern = pattern;
         return this;
      }

      @Override
      public ResourceGeneratorMetadataImpl.Builder remove( final String parameterName )
      {
         // Removes the parameter stored under this name, which is the name() it was added with.
         this.parameters.remove( parameterName );
         return this;
      }
      
      @Override
      public ResourceGeneratorMetadataImpl.Builder sourceType( final String sourceType )
      {
         this.sourceType = sourceType;
         return this;
      }

      @Override
      public String toString()
      {
         // Renders the state by building a throwaway instance and using its toString.
         return build().toString();
      }

      private String content;
      private boolean editable;
      private String etag;
      private PaginationMetadata pagination;
      private final ImmutableMap.Builder<String,ResourceGeneratorParameter> parameters;
      private RoutePattern pattern;
      private String sourceType;
   }
}
