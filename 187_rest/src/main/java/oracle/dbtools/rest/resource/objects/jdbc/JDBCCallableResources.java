/*
 * Produces generator metadata for resources with source type "object/execute", describing how to
 * call a stored procedure or function. generatorMetadata first queries user_ords_enabled_objects
 * by the chosen resource's module id to get the owner, object name, alias and object type. It then
 * asks MetadataUtil for the program's signature and turns each typed argument into an Argument on
 * a JDBCCallableGeneratorMetadata builder. The injected connection and the statement prepared in
 * the constructor are reused on every call, and the whole lookup is timed under the
 * object-metadata timing point. Any other source type yields null.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.metadata.ArgMetadata;
import oracle.dbtools.raptor.datatypes.metadata.MetadataUtil;
import oracle.dbtools.raptor.datatypes.metadata.ProgMetadata;
import oracle.dbtools.raptor.datatypes.metadata.SigMetadata;
import oracle.dbtools.raptor.datatypes.oracle.sql.CURSOR;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;
import oracle.dbtools.rest.resource.jdbc.JDBCTimingPoints;

@Provides
@Priority(Integer.MAX_VALUE)
public class JDBCCallableResources implements JDBCResource {
  private final Statement chosenObject;
  
  private final Connection conn;
  
  private final JDBCStatements jdbc;

  private final ExecutionTimer timer;

  /**
   * The owner is the session's current user from sys_context, not a column of the view. :id is the
   * only bind.
   */
  private static final String CHOSEN_OBJECT = ""
      + "SELECT " 
      + "sys_context('USERENV', 'CURRENT_USER') OWNER, "
      + "o.parsing_object OBJECT_NAME, "
      + "o.object_alias ALIASING, "
      + "o.type OBJECT_TYPE "
      + "FROM user_ords_enabled_objects o " 
      + "WHERE o.id = :id"
      ;
  
  @Inject
  public JDBCCallableResources(Connection conn, JDBCStatements jdbc, Statements stmts, ExecutionTimers timers)  {
    this.conn = conn;
    this.jdbc = jdbc;
    
    // Built once with id typed as BigDecimal; each call binds a new id value to it.
    this.chosenObject = stmts.query().append(CHOSEN_OBJECT).parameter("id", BigDecimal.class).build();
    
    this.timer = timers.timer(JDBCTimingPoints.OBJECT_METADATA);
  }

  @Override
  public ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen) {
    // sourceType() must be non-null here. Any other value skips all work and returns null at the
    // end.
    if (chosen.sourceType().equals("object/execute")) {
      ExecutionTiming timing = timer.start();
      try {
        // The module id, not chosen.id(), selects the enabled-object row; chosen.id() is used
        // below as the overload.
        Number objectId = chosen.moduleId();
        
        BindableQuery query = null;
        ResultSet rs = null;
        String object_name = null;
        String object_call = null;
        String owner = null;
        Integer overload = null;
        JDBCCallableGeneratorMetadata.Builder metadataBuilder = JDBCCallableGeneratorMetadataImpl.builder();
        
        try {
          //Get the object_name and object_call name using the object_id
          Map<String, Object> parameters = Immutables.maps().<String, Object>builder().add("id", objectId).build();
          
          query = jdbc.query(conn, chosenObject);
          query.bind(parameters);
          
          rs = query.executeQuery();
  
          // Convert the found object to a resource
          if (rs.next()) {
            // Only the first row is used. If no row is found, NotFoundException is thrown and no
            // metadata is built.
            metadataBuilder.pattern(chosen.pattern());
            metadataBuilder.sourceType(chosen.sourceType());
            metadataBuilder.pagination(chosen.pagination());
            metadataBuilder.editable(chosen.editable());
            metadataBuilder.hasMetadata(true);
            
            // An id of 0 means no overload and leaves overload null; an id of 2 asks for overload
            // 2.
            if(chosen.id().intValue() != 0) {
              overload = (Integer)(chosen.id()).intValue();
            }
            
            if(chosen.sourceHead() != null) {
              // Split on literal dots. "PKG.PROC" gives object_name PKG and object_call PROC,
              // "PROC" gives only object_name, and a third part such as in "A.B.C" is ignored.
              String[] identifiers = chosen.sourceHead().split("[.]");
              if(identifiers != null) {
                if(identifiers.length >= 1) {
                  object_name = identifiers[0];
                }
                if(identifiers.length >= 2) {
                  object_call = identifiers[1];
                }
              }
            } 

            owner = rs.getString("owner");
            String aliasing = rs.getString("aliasing");
            // The object name from the row is used only when the source head did not supply one.
            if(object_name == null) object_name = rs.getString("object_name");
            String objectType = rs.getString("object_type");
            
            metadataBuilder.objectName(object_name);
            metadataBuilder.objectCall(object_call);
            metadataBuilder.aliasing(aliasing);
            // valueOf needs the type text to match a JDBCObjectType constant name exactly, and
            // otherwise throws IllegalArgumentException.
            metadataBuilder.objectType(JDBCObjectType.valueOf(objectType));
            
          } else
            throw new NotFoundException();

        } catch (SQLException e) {
          // SQL failures are turned into the HTTP error response this handler produces.
          throw JDBCServletResponseExceptions.handle(e);
        }
        finally {
          // Runs on success, on NotFoundException and on SQL failure, so the result set and query
          // are always released before the program lookup.
          Closeables.close(rs, query);
        }

        try {
          // Looks up by object name, owner, call name and overload. Metadata is returned only when
          // exactly one program matches; zero or several fall through to return null after the
          // timing stops.
          Map<ProgMetadata.ProgIdentifier, ProgMetadata> programMap = MetadataUtil.getProgMetadata(conn, object_name, owner, object_call, overload);
          if (programMap != null && programMap.size() == 1) {
              // convert to resource
              JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();
              
              for (Map.Entry<ProgMetadata.ProgIdentifier, ProgMetadata> programEntry : programMap.entrySet()) {
                ProgMetadata programMetatdata = programEntry.getValue();
                // The signature is picked by the same overload, which is null when the id was 0.
                SigMetadata sigMetadata = programMetatdata.getSignature(overload);
                // Positions run inclusively from min to max. If either bound is null, no arguments
                // are added but the metadata is still returned.
                if (sigMetadata.getMinArgPosition() != null && sigMetadata.getMaxArgPosition() != null ) {                  
                  for(int paramPos = sigMetadata.getMinArgPosition(); paramPos <= sigMetadata.getMaxArgPosition(); ++paramPos) {
                    ArgMetadata argMetadata = sigMetadata.getArgument(paramPos);
                    NamedValue<TypeMetadata> namedMetadata = argMetadata.extractTypeMetadata(); 
                    TypeMetadata typeMetadata = namedMetadata.getValue();
                    String datatype = typeMetadata.get_data_type();
                    BindingMode bindingMode = argMetadata.getMode();

                    String argumentName = namedMetadata.getName();
                    // An unnamed function result gets the name RET, and so the alias ret.
                    if(argumentName == null && bindingMode == BindingMode.RETURN) {
                      // unnamed function return value
                      argumentName = "RET";
                    }
                    
                    String aliasing = getArgumentAliasing(argumentName);
                    
                    // Arguments without a data type name are skipped and get no entry.
                    if(datatype != null && datatype.length() > 0) {
                      DataType dt = factory.getDataType(conn, typeMetadata);
                      
                      JDBCCallableGeneratorMetadata.Argument.Builder argumentBuilder = JDBCCallableGeneratorMetadataImpl.argumentBuilder();
                      
                      argumentBuilder = argumentBuilder.name(argumentName).aliasing(aliasing).access(bindingMode);
                                                
                      // Cursor results are typed by the ResultSet class instead of by the
                      // DataType.
                      if(dt instanceof CURSOR) {
                        argumentBuilder.type(ResultSet.class);
                      } else {
                        argumentBuilder.type(dt);
                      }
                      
                      metadataBuilder.argument(argumentBuilder.build());
                    }
                  }
                }
              }

              return metadataBuilder.build();
          }
          
        } catch (SQLException e) {
          throw JDBCServletResponseExceptions.handle(e);
        }
      } finally {
          // Stops the timing whether metadata, null or an exception leaves the block.
          timing.stop();
      }
    }
    
    return null;
  }

  /**
   * Lower-cases the argument name to form its alias, for example P_ID becomes p_id; a null name
   * stays null.
   */
  protected String getArgumentAliasing(String argumentName) {
    if(argumentName != null) {
      return argumentName.toLowerCase();
    } 
    
    return argumentName;
  }
  
}
