package oracle.dbtools.rest.resource.generator.object;

import java.sql.RowId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.inject.Inject;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCObjectType;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * The object level sql statements.
 */
@Provides
class ObjectStatements
{
	
   /**
    * Constructor
    */
   @Inject
	ObjectStatements()
	{
		// Nothing to do.
	}

   /**
    * Builds the query for a collection of the object.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata collectionQuery( JDBCTabularGeneratorMetadata metadata )
   {
      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      
      Set<String> keyFields = metadata.keyFields();
      stmt.append( "select\n" );
      // With no key fields, ROWID is selected and aliased to $.id so that rows still carry an
      // identity. This is only done for tables; for other object types no ROWID is selected, and
      // key fields are still included.
      if( keyFields.isEmpty() && JDBCObjectType.TABLE == metadata.objectType() )
      {
         stmt.append( ' ' );
         stmt.append( ROWID_COLUMN );
         stmt.append( " " );
         // This yields the quoted alias "$.id".
         stmt.append( id( "$.id" ) );
         stmt.append( ",\n" );
         
         // With ROWID acting as the identity, the key fields are not added to the output.
         modified.includeKeyFields( false );
      }
      
      Iterator<JDBCTabularGeneratorMetadata.Column> fields = metadata.columns().iterator();
      while( fields.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = fields.next();
         stmt.append( ' ' );
         stmt.append( quoted( column.name() ) );
         if( fields.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      stmt.append( "\nfrom\n " );
      stmt.append( quoted( metadata.objectName() ) );
      
      return modified.content( stmt.toString() ).build();
   }

   /**
    * Builds a delete statement.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata deleteItem( JDBCTabularGeneratorMetadata metadata )
   {
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      
      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      
      Set<String> keyFields = metadata.keyFields();
      stmt.append( "delete from " );
      stmt.append( quoted( metadata.objectName() ) );
      stmt.append( " where " );

      // Remove the inclusion of the ID.
      modified.remove( "id" );
      
      // Without key fields, the row is matched through a bind named rowid passed as a String.
      if( keyFields.isEmpty() )
      {
         stmt.append( ROWID_COLUMN );
         stmt.append( " = " );
         stmt.append( bv( "rowid" ) );
         
         addParameter( params, p().name( "rowid" ).type( String.class ) );
      }
      else
      {
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( quoted( column.name() ) );
            stmt.append( " = " );
            stmt.append( bv( column ) );
            if( keys.hasNext() )
            {
               stmt.append( " and " );
            }
            
            addParameter( params, p( column ) );
         }
      }
      
      modified.add( params.values() );
      return modified.content( stmt.toString() ).build();
   }

   /**
    * Builds an insert statement.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata insertItem( JDBCTabularGeneratorMetadata metadata )
   {
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      
      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      Iterator<JDBCTabularGeneratorMetadata.Column> columns;
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      stmt.append( "declare\n" );
      // With no key fields, the new ROWID is captured in a UROWID variable; otherwise a %ROWTYPE
      // record holds the returned key values.
      if( metadata.keyFields().isEmpty() )
      {
         stmt.append( " l_row_id UROWID;\n" );
      }
      else
      {
         stmt.append( " l_row " );
         stmt.append( quoted( metadata.objectName() ) );
         stmt.append( "%ROWTYPE;\n" );
      }
      stmt.append( "begin\n" );
      stmt.append( " insert into " );
      stmt.append( quoted( metadata.objectName() ) );
      stmt.append( " (\n" );
      columns = metadata.columns().iterator();
      
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( "  " );
         stmt.append( quoted( column.name() ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      stmt.append( "\n )\n" );
      stmt.append( " values (\n" );
      
      columns = metadata.columns().iterator();
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( "  " );
         stmt.append( bv( column ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
         
         addParameter( params, p( column ) );
      }
      stmt.append( "\n )\n" );
      stmt.append( " returning\n" );
      
      // The returning list and the into list below must follow the same key order. Both iterate
      // keyColumns(), so each key lands in the record field of the same name.
      if( metadata.keyFields().isEmpty() )
      {
         stmt.append( "  " );
         stmt.append( ROWID_COLUMN );
      }
      else
      {
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( "  " );
            stmt.append( quoted( column.name() ) );
            
            if( keys.hasNext() )
            {
               stmt.append( ",\n" );
            }
         }
      }
      stmt.append( "\n into\n" );
      if( metadata.keyFields().isEmpty() )
      {
         stmt.append( "  l_row_id" );
      }
      else
      {
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( "  " );
            stmt.append( id( "l_row.", column ) );
            if( keys.hasNext() )
            {
               stmt.append( ",\n" );
            }
         }
      }
      stmt.append( ";\n\n" );
      
      if( metadata.keyFields().isEmpty() )
      {
         stmt.append( " " );
         stmt.append( bv( "rowid" ) );
         stmt.append( " := l_row_id;\n" );
         
         // This rowid is an OUT parameter of type RowId. In the query, delete and update
         // statements it is an IN String.
         addParameter( params, p().name( "rowid" ).type( RowId.class ).access( ParameterAccess.OUT ) );
      }
      else
      {
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( " " );
            stmt.append( bv( column ) );
            stmt.append( " := " );
            stmt.append( id( "l_row.", column ) );
            stmt.append( ";\n" );
            
            // A key column was already added as IN for the values list. Adding it again as OUT
            // makes addParameter store it as INOUT.
            addParameter( params, p( column ).access( ParameterAccess.OUT ) );
         }
      }
      stmt.append( "end;" );
      
      modified.add( params.values() );
      return modified.content( stmt.toString() ).build();
   }

   /**
    * Builds the query for a specific object.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata itemQuery( JDBCTabularGeneratorMetadata metadata )
   {
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      
      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      
      Set<String> keyFields = metadata.keyFields();
      stmt.append( "select\n" );
      // Unlike collectionQuery, this applies ROWID to any object type without key fields, and the
      // where clause below also matches on ROWID.
      if( keyFields.isEmpty() )
      {
         stmt.append( ' ' );
         stmt.append( ROWID_COLUMN );
         stmt.append( " " );
         stmt.append( id( "$.id" ) );
         stmt.append( ",\n" );
         
         modified.includeKeyFields( false );
      }
      
      Iterator<JDBCTabularGeneratorMetadata.Column> fields = metadata.columns().iterator();
      while( fields.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = fields.next();
         stmt.append( ' ' );
         stmt.append( quoted( column.name() ) );
         if( fields.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      stmt.append( "\nfrom\n " );
      stmt.append( quoted( metadata.objectName() ) );
      stmt.append( "\nwhere\n" );

      // Remove the inclusion of the ID.
      modified.remove( "id" );
      
      if( keyFields.isEmpty() )
      {
         stmt.append( ' ' );
         stmt.append( ROWID_COLUMN );
         stmt.append( " = " );
         stmt.append( bv( "rowid" ) );
         
         addParameter( params, p().name( "rowid" ).type( String.class ) );
      }
      else
      {
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( ' ' );
            stmt.append( quoted( column.name() ) );
            stmt.append( " = " );
            stmt.append( bv( column ) );
            if( keys.hasNext() )
            {
               // Key predicates are joined with " and\n" so that a composite key has to match on
               // every column.
               stmt.append( " and\n" );
            }
            
            addParameter( params, p( column ) );
         }
      }
      
      modified.add( params.values() );
      return modified.content( stmt.toString() ).build();
   }

   /**
    * Builds an update statement.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata updateItem( JDBCTabularGeneratorMetadata metadata )
   {
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      
      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      // Remove the inclusion of the ID.
      modified.remove( "id" );
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      stmt.append( "update " );
      stmt.append( quoted( metadata.objectName() ) );
      stmt.append( " set\n" );
      // Only non key columns are set, so the key values used in the where clause are never
      // changed.
      Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.nonKeyColumns().iterator();
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( ' ' );
         stmt.append( quoted( column.name() ) );
         stmt.append( " = " );
         stmt.append( bv( column ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
         
         // If a non key column has the same name as a key column, both entries merge into one
         // parameter whose access stays IN.
         addParameter( params, p( column ) );
      }
      stmt.append( "\nwhere\n" );
      
      // This is also the path upsertItem takes when there are no key fields.
      if( metadata.keyFields().isEmpty() )
      {
         stmt.append( ' ' );
         stmt.append( ROWID_COLUMN );
         stmt.append( " = " );
         stmt.append( bv( "rowid" ) );
         
         addParameter( params, p().name( "rowid" ).type( String.class ) );
      }
      else
      {
         
         Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
         while( keys.hasNext() )
         {
            JDBCTabularGeneratorMetadata.Column column = keys.next();
            stmt.append( ' ' );
            stmt.append( quoted( column.name() ) );
            stmt.append( " = " );
            stmt.append( bv( column ) );
            if( keys.hasNext() )
            {
               stmt.append( " and " );
            }
            
            addParameter( params, p( column ) );
         }
      }
      
      modified.add( params.values() );
      return modified.content( stmt.toString() ).build();
   }
   
   /**
    * Builds an upsert (insert or update) statement.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCTabularGeneratorMetadata upsertItem( JDBCTabularGeneratorMetadata metadata )
   {
      // Check whether the metadata has key fields.
      if( metadata.keyFields().isEmpty() )
      {
         // A merge needs key columns to match on, so without them the upsert becomes an update by
         // rowid and never inserts.
         return updateItem( metadata );
      }
      
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();

      // Create the metadata builder
      JDBCTabularGeneratorMetadata.Builder modified = metadata.modify();
      
      // Remove the inclusion of the ID.
      modified.remove( "id" );
      
      // Create the minimum the statement
      StringBuilder stmt = new StringBuilder();
      stmt.append( "merge into\n" );
      stmt.append( quoted( metadata.objectName() ) );
      stmt.append( " t\n" );
      // The bound values are selected from dual as a single row named incoming, and each bind is
      // aliased to its column name so the on, update and insert clauses can refer to
      // incoming."COL".
      stmt.append( "using (select \n" );
      Iterator<JDBCTabularGeneratorMetadata.Column> columns = metadata.columns().iterator();
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( " " );
         stmt.append( bv( column ) );
         stmt.append( " " );
         stmt.append( quoted( column.name() ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
         
         addParameter( params, p( column ) );
      }
      stmt.append( "\n from dual) incoming\n" );
      stmt.append( " on (\n" );
      // Rows are matched only on key columns; when they match, non key columns are updated,
      // otherwise all columns are inserted.
      Iterator<JDBCTabularGeneratorMetadata.Column> keys = metadata.keyColumns().iterator();
      while( keys.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = keys.next();
         stmt.append( " t." );
         stmt.append( quoted( column.name() ) );
         stmt.append( " = incoming." );
         stmt.append( quoted( column.name() ) );
         if( keys.hasNext() )
         {
            stmt.append( " and\n" );
         }
      }
      stmt.append( "\n )\n" );

      // If every column is a key column, there is nothing to update and the matched clause is
      // left out.
      columns = metadata.nonKeyColumns().iterator();
      if( columns.hasNext() )
      {
         stmt.append( "when matched then\n" );
         stmt.append( "update set\n" );
      }
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( " t." );
         stmt.append( quoted( column.name() ) );
         stmt.append( " = incoming." );
         stmt.append( quoted( column.name() ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      
      stmt.append( "\nwhen not matched then\n" );
      stmt.append( "insert (\n" );
      columns = metadata.columns().iterator();
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         // The insert column list uses the target alias t. for every column, and the values list
         // below uses incoming. in the same order.
         stmt.append( " t." );
         stmt.append( quoted( column.name() ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      stmt.append( "\n)\n" );
      stmt.append( "values (\n" );
      columns = metadata.columns().iterator();
      while( columns.hasNext() )
      {
         JDBCTabularGeneratorMetadata.Column column = columns.next();
         stmt.append( " incoming." );
         stmt.append( quoted( column.name() ) );
         if( columns.hasNext() )
         {
            stmt.append( ",\n" );
         }
      }
      stmt.append( "\n)" );
      
      modified.add( params.values() );
      return modified.content( stmt.toString() ).build();
   }

   /**
    * Builds the execute query for the callable object.
    * 
    * @param metadata The metadata describing the entity
    * 
    * @return The metadata with the content and parameters described.
    */
   JDBCCallableGeneratorMetadata execute( JDBCCallableGeneratorMetadata metadata )
   {
      // Create the parameter collection
      Map<String, ResourceGeneratorParameter> params = new HashMap<>();
      
      // Create the metadata builder
      JDBCCallableGeneratorMetadata.Builder modified = metadata.modify();

      // Build the content
      StringBuilder block = new StringBuilder();
      block.append( "call " );
      
      // Build into
      StringBuilder into = new StringBuilder();
      
      StringBuilder stmt = new StringBuilder();
      stmt.append( quoted( metadata.objectName() ) );
      String objectCall = metadata.objectCall();
      // A null objectCall calls the object itself; otherwise the member is called as
      // "OBJ"."MEMBER".
      if( objectCall != null )
      {
         stmt.append( "." );
         stmt.append( quoted( objectCall ) );
      }
      stmt.append( "(\n" );
      Iterator<JDBCCallableGeneratorMetadata.Argument> arguments = metadata.arguments().iterator();
      int i = 0;
      while( arguments.hasNext() )
      {
         JDBCCallableGeneratorMetadata.Argument argument = arguments.next();
         BindingMode bindingMode = argument.bindingMode();
         // Only a RETURN argument in first position becomes the "into" target of the call; any
         // later argument, whatever its binding mode, is bound inside the argument list.
         if( ( i == 0 ) && ( bindingMode == BindingMode.RETURN ) )
         {
            into.append( "\ninto\n" );
            into.append( " " );
            into.append( bv( argument ) );
         }
         else
         {
            stmt.append( " " );
            stmt.append( bv( argument ) );
            // The separator comes from arguments.hasNext(), so the argument list is correct only
            // if a RETURN argument, when present, is first. Every argument is still registered as
            // a parameter below, including the return target.
            if( arguments.hasNext() )
            {
               stmt.append( ",\n" );
            }
         }
         
         addParameter( params, p( argument ) );
         
         i++;
      }
      stmt.append( "\n)" );
      block.append( stmt.toString() );
      // The into clause is appended after the closing parenthesis, giving call "F"(...) into :ret.
      block.append( into.toString() );
      block.append( "\n" );
      
      modified.add( params.values() );
      return modified.content( block.toString() ).build();
   }
   
   /**
    * Internal method to add a parameter to the collection. If the parameter already exists then
    * the parameter with the combined access will be overridden in the collection to ensure
    * the query builds correctly.
    * 
    * @param params The collection to add the parameter to.
    * 
    * @param builder The builder used to build the parameter to add.
    * 
    * @return The parameter that was added. If it was combined with the new parameter it will
    * be the combined version of the parameters.
    */
   private static ResourceGeneratorParameter addParameter( Map<String, ResourceGeneratorParameter> params, ResourceGeneratorParameter.Builder builder )
   {
      // Add the parameter
      ResourceGeneratorParameter parameter = builder.build();
      // The new parameter replaces any earlier one of the same name at once; the earlier one is
      // kept only to merge its access level. For example, insertItem adds a key column as IN for
      // the values list and then as OUT for the returning step, which is stored as INOUT.
      ResourceGeneratorParameter oldParameter = params.put( parameter.name(), parameter );
      
      // Check whether we have to combine the parameters
      if( oldParameter != null )
      {
         // Get the access level
         ParameterAccess oldAccess = oldParameter.access();
         ParameterAccess newAccess = parameter.access();
         
         // Get the combined access level
         newAccess = combineAccess( oldAccess, newAccess );
         
         // Check to see whether they are different
         if( newAccess != oldAccess )
         {
            // The builder is built again, so the stored parameter keeps the newest settings with
            // only the access changed. When the access is unchanged, the entry put above is left
            // in place.
            parameter = builder.access( newAccess ).build();
            params.put( parameter.name(), parameter );
         }
      }

      return parameter;
   }


   /**
    * Finds the builder prefilled with process parameter information.
    * 
    * @param argument The argument information for the parameter.
    * 
    * @return The builder prefilled with process parameter information.
    */
   private static ResourceGeneratorParameter.Builder p( JDBCCallableGeneratorMetadata.Argument argument )
   {
      // The parameter's access is taken from the argument direction, so OUT and INOUT arguments
      // are carried into the generated parameter.
      ResourceGeneratorParameter.Builder builder =
         ResourceGeneratorParameterImpl.builder()
            .name( argument.name() )
            .aliasing( argument.aliasing() )
            .kind( ResourceGeneratorParameter.Kind.URI )
            .access( argument.direction());
      
      DataType datatype = argument.datatype();
      // A resolved DataType is preferred; the plain type is used only when no DataType is present.
      if( datatype != null )
      {
         builder.type( datatype );
      }
      else
      {
         builder.type( argument.type() );
      }
      
      return builder;
   }

   /**
    * Finds the builder prefilled with column information.
    * 
    * @param column The column for the parameter.
    * 
    * @return The builder prefilled with column information.
    */
   private static ResourceGeneratorParameter.Builder p( JDBCTabularGeneratorMetadata.Column column )
   {
      // Every column parameter starts as an IN URI parameter; callers change the access where a
      // value flows back.
      ResourceGeneratorParameter.Builder builder =
         ResourceGeneratorParameterImpl.builder()
            .name( column.name() )
            .aliasing( column.aliasing() )
            .kind( ResourceGeneratorParameter.Kind.URI )
            .access( ParameterAccess.IN);
      
      DataType datatype = column.datatype();
      if( datatype != null )
      {
         builder.type( datatype );
      }
      else
      {
         builder.type( column.type() );
      }
      
      return builder;
   }

   /**
    * Generates a new builder ready for use.
    * 
    * @return The created builder.
    */
   private static ResourceGeneratorParameter.Builder p()
   {
      // This builder has no name or type; callers must set both, as is done for the rowid
      // parameter.
      ResourceGeneratorParameter.Builder builder =
         ResourceGeneratorParameterImpl.builder()
            .kind( ResourceGeneratorParameter.Kind.URI )
            .access( ParameterAccess.IN);
      return builder;
   }

   private static ParameterAccess combineAccess( ParameterAccess oldAccess, ParameterAccess newAccess )
   {
      if( oldAccess == newAccess )
      {
         return oldAccess;
      }
      
      // Any two different access levels combine to INOUT. Equal levels are kept as they are.
      return ParameterAccess.INOUT;
   }
   
   private static String quoted( String text )
   {
      // The identifier is always quoted, so the name keeps its exact case and any special
      // characters.
      return id( null, text, null );
   }
   
   /**
    * Creates a bind identifier that can be understood in the query.
    * 
    * @param identifier The plain text of the identifier.
    */
   private static String bv( String identifier )
   {
      return bv( identifier, true );
   }
   
   /**
    * Creates a bind identifier that can be understood in the query.
    * 
    * @param column  The column to create the identifier for.
    */
   private static String bv( JDBCTabularGeneratorMetadata.Column column )
   {
      return bv( column.name(), false );
   }
   
   private static String bv( JDBCCallableGeneratorMetadata.Argument argument )
   {
      return bv( argument.name(), false );
   }
   
   /**
    * Creates a bind identifier that can be understood in the query.
    * 
    * @param identifier The plain text of the identifier.
    * 
    * @param mixedCase Whether mixed case basic identifiers are left unquoted; null always quotes.
    */
   private static String bv( String identifier, Boolean mixedCase )
   {
      // Capacity fits the colon and two quote characters.
      StringBuilder sb = new StringBuilder( identifier.length() + 3 );
      sb.append( ":" );
      // Columns and arguments pass false, so only all upper case names such as EMP_ID become
      // :emp_id; a mixed case name such as EmpId keeps its case as :"EmpId". The literal "rowid"
      // passes true and becomes :rowid.
      if( ( mixedCase != null ) && isBasicIdentifier( identifier, mixedCase ) )
      {
         sb.append( identifier.toLowerCase() );
      }
      else
      {
         sb.append( '"' );
         sb.append( identifier );
         sb.append( '"' );
      }
      
      return sb.toString();
   }

   private static String id( String identifier )
   {
      return id( null, identifier, true );
   }
   
   private static String id( String prefix, JDBCTabularGeneratorMetadata.Column column )
   {
      return id( prefix, column.name(), null );
   }

   /**
    * Builds an identifier.
    * 
    * @param prefix The optional prefix to apply to the identifier.
    * 
    * @param identifier The plain text of the identifier.
    * 
    * @param mixedCase Whether mixed case basic identifiers are left unquoted; null always quotes.
    */
   private static String id( String prefix, String identifier, Boolean mixedCase )
   {
       String prefixTxt = ( prefix == null ? "" : prefix );
       // Capacity fits the two quote characters plus prefix and identifier. When the prefix ends
       // with "." it stays outside the quotes, giving l_row."EMP_ID"; any other prefix goes
       // inside, giving "pfxNAME".
       StringBuilder sb = new StringBuilder( identifier.length() + prefixTxt.length() + 2 );
       // A null mixedCase always quotes, so quoted() and the column overload of id() always emit a
       // quoted name with its case kept exactly. Only id(String) passes true, letting "$.id" stay
       // unquoted if it matched, but the "$" and "." keep it from matching MIXED_BASIC_LITERAL, so
       // it is quoted as "$.id".
       if( ( mixedCase != null ) && isBasicIdentifier( identifier, mixedCase ) )
       {
         sb.append( prefixTxt );
         // An unquoted identifier is written in lower case because the database folds unquoted
         // names anyway; this branch is only reached for names that need no quoting.
         sb.append( identifier.toLowerCase() );
      }
      else
      {
         if( prefixTxt.endsWith( "." ) )
         {
            sb.append( prefixTxt );
            sb.append( '"' );
         }
         else
         {
            sb.append( '"' );
            sb.append( prefixTxt );
         }
         sb.append( identifier );
         sb.append( '"' );
      }
       
       return sb.toString();    
   }

   private static boolean isBasicIdentifier( String text, boolean mixedCase )
   {
      return ( mixedCase ?
         MIXED_BASIC_LITERAL.matcher( text ).matches() :
         UPPER_BASIC_LITERAL.matcher( text ).matches() );
   }
   
   /**
    * An upper case basic identifier starts with an upper case letter and then holds only upper
    * case letters, digits, "_", "$" or "#". Only these names may be written unquoted without
    * changing their meaning after the database folds case.
    */
   private static final Pattern UPPER_BASIC_LITERAL = Pattern.compile( "^\\p{Upper}[\\p{Upper}\\p{Digit}_$#]*$" );
   /**
    * The mixed case form accepts any letter case and is used only where the caller allows case
    * folding.
    */
   private static final Pattern MIXED_BASIC_LITERAL = Pattern.compile( "^\\p{Alpha}[\\p{Alnum}_$#]*$" );

   /**
    * This is the database pseudo column that identifies a row when no key fields are known.
    */
   private static final String ROWID_COLUMN = "ROWID";
}
