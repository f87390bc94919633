/*
 * Describes a parameter that is bound into generated SQL or PL/SQL. It has a Kind, header or URI,
 * and a DataType, and modify() returns a Builder for it. Kind also holds static helpers that
 * convert type names between the database naming and the XML Schema naming by way of Java classes.
 * Two fixed tables map the same eleven Java classes to a name in each system. A name is looked up
 * case-insensitively to find a Class, and that Class is then mapped back to a name in the target
 * system.
 */
package oracle.dbtools.rest.resource.generator;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Map;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.Aliasable;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * Parameter to generated SQL or PL/SQL block.
 */
public
interface ResourceGeneratorParameter
  extends Statement.Parameter
         ,Aliasable
{
   /**
    * Where a parameter's value comes from, either an HTTP header or the URI.
    */
   public static enum Kind
   {
      HEADER,
      URI;
      
      /**
       * Parse a kind name; anything other than a header maps to {@link #URI}.
       */
      public static Kind value( final String text )
      {
         // Case-insensitive. "RESPONSE" and any unrecognized text, including null, map to URI;
         // only "HEADER" maps to HEADER.
         if ( RESPONSE.equalsIgnoreCase( text ))
         {
            return URI;
         }
         else
         if ( "HEADER".equalsIgnoreCase( text ) )
         {
            return HEADER;
         }
         return URI;
      }
      
      /**
       * Interpret the string as a database type.
       */
      public static Class<?> databaseType( final String type )
      {
         return type( DATABASE_TYPES, type );
      }
      
      /**
       * Interpret the string as a type name defined by XML Schema.
       */
      public static Class<?> xmlType( final String type )
      {
         return type( XML_TYPES, type );
      }

      /**
       * @param typeMappings mapping of Java types (Class) to external type names (String).
       * @param typeName a type name to be mapped to a Java type
       * @return Java Class type
       */
      private static Class<?> type( final Map<Class<?>,String> typeMappings, final String typeName )
      {
         // The table is scanned for the first entry whose name matches, ignoring case. Several
         // classes share a name (boolean and Boolean both map to "BOOLEAN"), so which one matches
         // first depends on the map's iteration order.
         Class<?> type = null;
         for( final Map.Entry<Class<?>,String> mapping : typeMappings.entrySet() )
         {
            if ( mapping.getValue().equalsIgnoreCase( typeName ) )
            {
               type = mapping.getKey();
               break;
            }
         }
         if ( null == type )
         {
            // An unknown name throws, with the name as the message; the String overloads of
            // databaseTypeName and xmlTypeName catch this for the database type system.
            throw new IllegalArgumentException( typeName );
         }
         // Primitive int, double and boolean are boxed so that the caller gets the same wrapper
         // class whichever entry matched; for example "int" yields Integer.class. long.class is
         // not converted by these checks.
         if ( type == int.class )
         {
            type = Integer.class;
         }
         if ( type == double.class )
         {
            type = Double.class;
         }
         if ( type == boolean.class )
         {
            type = Boolean.class;
         }

         return type;
      }

      private static final String RESPONSE = "RESPONSE";

      /**
       * Renders the kind in lower case, "header" or "uri"; a null kind throws from the switch.
       */
      public static String toString( final Kind kind )
      {
         switch( kind )
         {
            case HEADER:
               return "header";
            case URI:
            default:
               return "uri";
         }
      }

      /**
       * Map a type name to what the database calls it.
       */
      public static String databaseTypeName( final String typeName, final ResourceParameter.TypeSystem typeSystem )
      {
         Class<?> type = null;

         // A null typeSystem throws NullPointerException at this enum switch.
         switch( typeSystem )
         {
            case XML:
               // With the XML type system an unknown name is not caught, so the
               // IllegalArgumentException reaches the caller.
               type = xmlType( typeName );
               break;
            default:
               try
               {
                  // For the database type system an unknown name is returned unchanged. For
                  // example, "integer" under XML resolves to Integer.class and maps to "INT",
                  // while an unrecognized database name is passed through as given.
                  type = databaseType( typeName );
               }
               catch( final IllegalArgumentException e )
               {
                  // Could be a parameterized type.
                  return typeName;

               }
               break;
         }
         return databaseTypeName( type );
      }

      public static String databaseTypeName( final Class<?> type )
      {
         return DATABASE_TYPES.get( type );
      }

      /**
       * Map a type name to its XML type name.
       */
      public static String xmlTypeName( final String typeName, final ResourceParameter.TypeSystem typeSystem )
      {
         Class<?> type = null;

         switch( typeSystem )
         {
            case XML:
               type = xmlType( typeName );
               break;
            default:
               try
               {
                  type = databaseType( typeName );
               }
               catch( final IllegalArgumentException e )
               {
                  // Could be a parameterized type.
                  return typeName;

               }
               break;
         }
         // Same resolution as databaseTypeName, but maps the class to the XML name; for example,
         // "string" under the database system gives String.class and then "String".
         return xmlTypeName( type );
      }

      public static String xmlTypeName( final Class<?> type )
      {
         return XML_TYPES.get( type );
      }


      private static final Map<Class<?>,String> DATABASE_TYPES;
      private static final Map<Class<?>,String> XML_TYPES;

      /**
       * Both tables list the same eleven classes. long and Long share the integer name in both
       * systems, so a long that is converted to a name and back comes out as whichever class
       * matches first.
       */
      static
      {
         DATABASE_TYPES = Immutables.maps().builder()
                                   .add( boolean.class, "BOOLEAN" )
                                   .add( Boolean.class, "BOOLEAN" )
                                   .add( double.class, "DOUBLE" )
                                   .add( Double.class, "DOUBLE" )
                                   .add( int.class, "INT" )
                                   .add( Integer.class, "INT" )
                                   .add( long.class, "INT" ) // long shares INT
                                   .add( Long.class, "INT" )
                                   .add( String.class, "STRING" )
                                   .add( Timestamp.class, "TIMESTAMP" )
                                   .add( ResultSet.class, "RESULTSET" )

                                   .build();

         XML_TYPES = Immutables.maps().builder()
                               .add( boolean.class, "Boolean" )
                               .add( Boolean.class, "Boolean" )
                               .add( double.class, "Double" )
                               .add( Double.class, "Double" )
                               .add( int.class, "Integer" )
                               .add( Integer.class, "Integer" )
                               .add( long.class, "Integer" )
                               .add( Long.class, "Integer" )
                               .add( String.class, "String" )
                               .add( Timestamp.class, "Timestamp" )
                               .add( ResultSet.class, "ResultSet" )
                               .build();
      }
   }
   
   public Kind kind();

   @Override
   public DataType datatype();

   public ResourceGeneratorParameter.Builder modify();

   /**
    * Builder for a parameter, extending the generic statement parameter builder with the alias,
    * the kind and the Java or DataType type.
    */
   public static interface Builder
     extends Statement.Parameter.Builder
   {
      public ResourceGeneratorParameter build();
      
      public ResourceGeneratorParameter.Builder name( final String name );
      public ResourceGeneratorParameter.Builder aliasing( final String alias );
      public ResourceGeneratorParameter.Builder kind( final Kind kind );
      public ResourceGeneratorParameter.Builder access( final ParameterAccess access );

      /**
       * Java types
       */
      public ResourceGeneratorParameter.Builder type( final Class<?> type );
      /**
       * Takes an element type as well as the main type, for parameters that hold a collection.
       */
      public ResourceGeneratorParameter.Builder type( final Class<?> type, final Class<?> elementType );
      public ResourceGeneratorParameter.Builder type( final DataType type );
   }
}
