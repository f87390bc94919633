/*
 * Describes a JDBC object for resource generation by keeping the object name, object type and
 * optional aliasing itself and handing every other property (content, etag, key fields, ignored
 * fields, pagination, parameters, pattern, source type) to a wrapped JDBC resource metadata
 * instance. The private Builder has the same split: its own fields collect name, type and
 * aliasing, and every other setter forwards to a wrapped resource metadata builder. build() builds
 * that wrapped builder and passes the result, with the three local values, to the package-private
 * constructor. builder() starts from a fresh resource metadata builder with the type defaulting to
 * TABLE, while modify() seeds a Builder from the wrapped metadata's own modify() and copies the
 * three local values back in, so changing an instance means modify() followed by build().
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.Set;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadataImpl;

/**
 * <i>INTERNAL ONLY</i> Default metadata for a JDBC object resource.
 *
 * <p>
 * By default the JDBC object metadata provided initially specifies the object type
 * as the table object type.
 * </p>
 */
public class JDBCObjectGeneratorMetadataImpl implements JDBCObjectGeneratorMetadata {

   /** The aliasing for the object. */
   private final String aliasing;
   /** The wrapped metadata for a resource. */
   private final JDBCResourceGeneratorMetadata metadata;
   /** The object name. */
   private final String objectName;
   /** The object type; table vs view. */
   private final JDBCObjectType objectType;

   /**
    * <i>INTERNAL ONLY</i> Create metadata for an object.
    *
    * @param objectName
    *           The name of the object.
    * @param objectType
    *           The object type.
    * @param aliasing
    *           The aliasing to set.
    * @param metadata
    *           The metadata to wrap.
    */
   JDBCObjectGeneratorMetadataImpl(final String objectName, final JDBCObjectType objectType, final String aliasing,
                                   final JDBCResourceGeneratorMetadata metadata) {
      // No argument is checked here; objectName, objectType and aliasing may arrive null, and
      // alias, equals and hashCode are written to tolerate that.
      this.objectName = objectName;
      this.objectType = objectType;
      this.aliasing = aliasing;
      this.metadata = metadata;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata#alias()
    */
   @Override
   public String alias() {
      // Falls back to the object name when no aliasing was set, so aliasing null with objectName
      // "EMP" yields "EMP", while aliasing "e" yields "e".
      return aliasing != null ? aliasing : objectName;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata#aliasing()
    */
   @Override
   public String aliasing() {
      // Returns the raw aliasing, which may be null, unlike alias() which substitutes the object
      // name.
      return aliasing;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.HasContent#content()
    */
   @Override
   public String content() {
      // Content is held only by the wrapped metadata; this class adds none of its own.
      return metadata.content();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.Editable#editable()
    */
   @Override
   public boolean editable() {
      return metadata.editable();
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(final Object obj) {
      // Identity shortcut before any field comparison.
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      // Uses an exact class comparison rather than instanceof, so a subclass instance never equals
      // one of this class even with identical fields, which keeps equals symmetric.
      if (getClass() != obj.getClass()) {
         return false;
      }
      // Each of the four fields is compared null-safely, and two nulls count as equal.
      final JDBCObjectGeneratorMetadataImpl other = (JDBCObjectGeneratorMetadataImpl) obj;
      if (aliasing == null) {
         if (other.aliasing != null) {
            return false;
         }
      } else if (!aliasing.equals(other.aliasing)) {
         return false;
      }
      // The wrapped metadata takes part in equality, so two instances with the same name and type
      // but different pagination or key fields are not equal.
      if (metadata == null) {
         if (other.metadata != null) {
            return false;
         }
      } else if (!metadata.equals(other.metadata)) {
         return false;
      }
      if (objectName == null) {
         if (other.objectName != null) {
            return false;
         }
      } else if (!objectName.equals(other.objectName)) {
         return false;
      }
      if (objectType == null) {
         if (other.objectType != null) {
            return false;
         }
      } else if (!objectType.equals(other.objectType)) {
         return false;
      }
      // Reached only when aliasing, metadata, objectName and objectType all match.
      return true;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.Etagged#etag()
    */
   @Override
   public String etag() {
      // The etag is read from the wrapped metadata.
      return metadata.etag();
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode() {
      // Uses the same four fields as equals, so equal instances hash alike; the field order
      // differs from equals, which does not matter. With all four fields null the result goes 1,
      // 31, 961, 29791, 923521; int overflow on real values just wraps.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((objectType == null) ? 0 : objectType.hashCode());
      result = prime * result + ((objectName == null) ? 0 : objectName.hashCode());
      result = prime * result + ((aliasing == null) ? 0 : aliasing.hashCode());
      result = prime * result + ((metadata == null) ? 0 : metadata.hashCode());
      return result;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.HasMetadata#hasMetadata()
    */
   @Override
   public boolean hasMetadata() {
      // Delegated to the wrapped metadata, as are the other inherited resource properties below.
      return metadata.hasMetadata();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.json.IgnoresFields#ignoredFields()
    */
   @Override
   public Set<String> ignoredFields() {
      // The set returned is whatever the wrapped metadata holds; this class does not copy it.
      return metadata.ignoredFields();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.json.IncludeKeyFields#includeKeyFields()
    */
   @Override
   public boolean includeKeyFields() {
      return metadata.includeKeyFields();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.json.KeyFields#keyFields()
    */
   @Override
   public Set<String> keyFields() {
      return metadata.keyFields();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata#members()
    */
   @Override
   public Iterable<? extends JDBCObjectGeneratorMember> members() {
      // This implementation carries no members, so the result is an empty set from Immutables
      // whatever the builder was given.
      return Immutables.<JDBCObjectGeneratorMember>sets().empty();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.Modifiable#modify()
    */
   @Override
   public JDBCObjectGeneratorMetadataImpl.Builder modify() {
      // Starts from the wrapped metadata's own builder so every delegated property carries over,
      // then copies the three locally held values; because each Builder setter returns the
      // concrete Builder, the chain keeps that type through to the return.
      return new Builder(metadata.modify()).
            objectName(objectName).
            objectType(objectType).
            aliasing(aliasing);
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata#objectName()
    */
   @Override
   public String objectName() {
      return objectName;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata#objectType()
    */
   @Override
   public JDBCObjectType objectType() {
      // May be null only if a caller passed null to the builder's objectType; otherwise the
      // builder defaults it to TABLE.
      return objectType;
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.Completepageable#pagination()
    */
   @Override
   public PaginationMetadata pagination() {
      // Pagination settings live only in the wrapped metadata.
      return metadata.pagination();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.HasParameters#parameters()
    */
   @Override
   public Iterable<ResourceGeneratorParameter> parameters() {
      // Parameters added or removed through the builder end up here via the wrapped metadata.
      return metadata.parameters();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.HasPattern#pattern()
    */
   @Override
   public RoutePattern pattern() {
      // The route pattern comes only from the wrapped metadata.
      return metadata.pattern();
   }

   /*
    * (non-Javadoc)
    *
    * @see oracle.dbtools.rest.resource.generator.HasSourceText#sourceType()
    */
   @Override
   public String sourceType() {
      return metadata.sourceType();
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // Prints the wrapped metadata's own string first, then objectType, objectName and aliasing;
      // null fields print as "null" through StringBuilder.append.
      final StringBuilder builder = new StringBuilder();
      builder.append("JDBCObjectGeneratorMetadataImpl [metadata=");
      builder.append(metadata);
      builder.append(", objectType=");
      builder.append(objectType);
      builder.append(", objectName=");
      builder.append(objectName);
      builder.append(", aliasing=");
      builder.append(aliasing);
      builder.append("]");
      return builder.toString();
   }

   /**
    * Create a metadata builder that will build a metadata instance for an object.
    *
    * @return The metadata builder.
    */
   public static JDBCObjectGeneratorMetadata.Builder builder() {
      // The new builder wraps a fresh resource metadata builder; name and aliasing stay null and
      // the type stays TABLE until set.
      return new Builder(JDBCResourceGeneratorMetadataImpl.builder());
   }

   /**
    * <i>Internal use only</i> basic support for {@link Builder} for JDBC object metadata.
    */
   private static class Builder implements JDBCObjectGeneratorMetadata.Builder {

      /** The aliasing for the object. */
      private String aliasing;
      /** The metadata to wrap. */
      private final JDBCResourceGeneratorMetadata.Builder metadata;
      /** The name of the object. */
      private String objectName;
      /** The object type. */
      private JDBCObjectType objectType = JDBCObjectType.TABLE;

      /**
       * <i>INTERNAL ONLY</i> Create a builder for JDBC object metadata.
       *
       * @param metadata The wrapped metadata.
       */
      Builder(final JDBCResourceGeneratorMetadata.Builder metadata) {
         // The wrapped builder is held by reference and mutated in place by every delegating
         // setter, so this Builder and the resource builder share state.
         this.metadata = metadata;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Parameterized.Builder#add(java.lang.Iterable)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder add(final Iterable<ResourceGeneratorParameter> parameters) {
         // Parameters are accumulated by the wrapped builder, not by this class.
         metadata.add(parameters);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Parameterized.Builder#add(oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder add(final ResourceGeneratorParameter parameter) {
         metadata.add(parameter);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata$Builder#aliasing(java.lang.String)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder aliasing(final String aliasing) {
         // Passing null clears the aliasing so alias() falls back to the object name.
         this.aliasing = aliasing;
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata$Builder#build()
       */
      @Override
      public JDBCObjectGeneratorMetadata build() {
         // Builds the wrapped metadata at this moment and captures the current name, type and
         // aliasing; the builder remains usable after the call.
         return new JDBCObjectGeneratorMetadataImpl(objectName, objectType, aliasing, metadata.build());
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.HasContent$Builder#content(java.lang.CharSequence)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder content(final String content) {
         // content is inherited from the resource builder contract and forwarded unchanged.
         metadata.content(content);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Editable$Builder#editable(boolean)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder editable(final boolean editable) {
         // Forwarded to the wrapped builder.
         metadata.editable(editable);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Etagged$Builder#etag(java.lang.String)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder etag(final String etag) {
         // Forwarded to the wrapped builder.
         metadata.etag(etag);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.HasMetadata$Builder#hasMetadata(boolean)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder hasMetadata(final boolean metadata) {
         // The boolean parameter is named metadata and shadows the field, so this.metadata is
         // required to reach the wrapped builder.
         this.metadata.hasMetadata(metadata);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.json.IgnoresFields$Builder#ignoredFields(java.lang.Iterable)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder ignoredFields(final Iterable<String> ignoredFields) {
         // Forwarded to the wrapped builder, which alone decides how the names are stored.
         metadata.ignoredFields(ignoredFields);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.json.IncludeKeyFields$Builder#includeKeyFields(boolean)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder includeKeyFields(final boolean include) {
         // Forwarded to the wrapped builder.
         metadata.includeKeyFields(include);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.json.KeyFields$Builder#keyFields(java.lang.Iterable)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder keyFields(final Iterable<String> keyFields) {
         // Key field names are kept by the wrapped builder and read back through keyFields() on
         // the built instance.
         metadata.keyFields(keyFields);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata$Builder#objectName(java.lang.String)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder objectName(final String objectName) {
         // Stored locally; build() passes it to the constructor unchanged.
         this.objectName = objectName;
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectGeneratorMetadata$Builder#objectType(oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectType)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder objectType(final JDBCObjectType objectType) {
         // Replaces the TABLE default; passing null leaves the built instance with a null type.
         this.objectType = objectType;
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Completepageable.Builder#pagination(int,
       * oracle.dbtools.plugin.api.pagination.PaginationStrategy)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder pagination(final int objects, final PaginationStrategy strategy) {
         // The page size arrives as objects and is forwarded with the strategy; the wrapped
         // builder decides what they produce.
         metadata.pagination(objects, strategy);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Completepageable.Builder#pagination(oracle.dbtools.plugin.api.pagination.PaginationMetadata)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder pagination(final PaginationMetadata pagination) {
         // Forwards a complete pagination description instead of a limit and strategy pair.
         metadata.pagination(pagination);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.HasPattern$Builder#pattern(oracle.dbtools.http. routes.RoutePattern)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder pattern(final RoutePattern pattern) {
         // pattern is inherited from the resource builder contract and forwarded unchanged.
         metadata.pattern(pattern);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.Parameterized.Builder#remove(java.lang.String)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder remove(final String parameterName) {
         // Parameter removal by name is handled entirely by the wrapped builder.
         metadata.remove(parameterName);
         return this;
      }

      /*
       * (non-Javadoc)
       *
       * @see oracle.dbtools.rest.resource.generator.HasSourceText$Builder#sourceType(java.lang.String)
       */
      @Override
      public JDBCObjectGeneratorMetadataImpl.Builder sourceType(final String sourceType) {
         // Forwarded to the wrapped builder; sourceType() on the built instance reads it back from
         // the wrapped metadata.
         metadata.sourceType(sourceType);
         return this;
      }

   }

}
