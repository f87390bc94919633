/*
 * Builds generator metadata for REST-enabled tables and views by querying the data dictionary for
 * the chosen object's columns, types and primary-key membership. generatorMetadata runs one timed
 * query bound to the chosen object's id. It reads the object name, aliasing and type from the
 * first row and builds one column per row, resolving each column either to a bindable Java class
 * or to a DataType. itemParameters then rewrites the route pattern for item, update and delete
 * source types, adding key-column parameters, or a single rowid parameter when there are no key
 * fields. The connection, statement definition and timer are set once in the constructor and
 * reused by every call.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.JDBCDataTypeFactory;
import oracle.dbtools.common.jdbc.JDBCType;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableBase;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorTypes;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.JDBCResource;
import oracle.dbtools.rest.resource.jdbc.JDBCTimingPoints;

@Provides
@Priority(Integer.MAX_VALUE)
public class JDBCTabularResources implements JDBCResource {

	/**
	 * Statement definition built once from CHOSEN_OBJECT, with its id parameter declared as
	 * BigDecimal.
	 */
	private final Statement chosenObject;
	
	private final Connection conn;
		
	private final JDBCStatements jdbc;
	
	private final ExecutionTimer timer;

	
	/**
	 * Returns one row per column of the enabled object, ordered by column_id, and repeats the
	 * object-level values on every row. is_pk_field counts the primary-key constraints that
	 * include the column, so any value above zero marks a key column. all_types is outer-joined,
	 * so typecode is null for built-in types.
	 */
	private static final String CHOSEN_OBJECT;
	static {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT t.table_name, ");
		sql.append("o.object_alias ALIASING, ");
		sql.append("o.type OBJECT_TYPE, ");
		sql.append("t.column_name, ");
		sql.append("t.data_type, ");
		sql.append("t.data_type_owner, ");
		sql.append("td.typecode, ");
		sql.append("t.data_precision, ");
		sql.append("t.data_scale, ");
		sql.append("t.char_length, ");
		sql.append("t.char_used, ");
		sql.append("(SELECT count(*) ");
		sql.append("FROM user_cons_columns cc, user_constraints c ");
		sql.append("WHERE c.constraint_type = 'P' ");
		sql.append("AND cc.table_name = t.table_name ");
		sql.append("AND cc.column_name = t.column_name ");
		sql.append("AND c.constraint_name = cc.constraint_name) ");
		sql.append("is_pk_field ");
		sql.append("FROM user_tab_columns t, user_ords_enabled_objects o, all_types td ");
		sql.append("WHERE t.table_name = o.parsing_object ");
		sql.append("AND o.id = :id ");
		sql.append("AND td.owner(+) = t.data_type_owner ");
		sql.append("AND td.type_name(+) = t.data_type ");
		sql.append("order by t.column_id");
		CHOSEN_OBJECT = sql.toString();
	}	
	
	private static final String ROWID = "rowid";
	
	@Inject
	public JDBCTabularResources(final Connection conn, final JDBCStatements jdbc, Statements stmts, ExecutionTimers timers) {
		this.conn = conn;
		this.jdbc = jdbc;
		this.chosenObject = stmts.query()
				.append(CHOSEN_OBJECT)
				.parameter("id", BigDecimal.class)
				.build();
		this.timer = timers.timer(JDBCTimingPoints.OBJECT_METADATA);
	}
	
	@Override
	public ResourceGeneratorMetadata generatorMetadata(final JDBCChosenResource chosen) {
		
		// Execute resources get no metadata here, and neither do source types that are not object
		// generators.
		if (chosen.sourceType().equals("object/execute")) {
			
			return null;
			
		} else if (ResourceGeneratorTypes.isObjectGenerator(chosen.sourceType())) {
		
			// The timing is stopped in the outer finally, so failed lookups are timed too.
			final ExecutionTiming timing = timer.start();
			
			try {
												
				JDBCDataTypeFactory factory = JDBCDataTypeFactory.getInstance();
				
				final Number objectId = chosen.id();
				BindableQuery query = null;
				ResultSet rs = null;
				
				try {
					final Map<String,Object> parameters = Immutables.<String,Object>maps()
														.builder()
														.add("id", objectId)
														.build();
													
					query = this.jdbc.query(this.conn, this.chosenObject);
					query.bind(parameters);
					
					rs = query.executeQuery();
					
					// No rows means either no enabled object with this id or an object with no
					// visible columns; both become a not-found error.
					if (!rs.next()) {
						throw new NotFoundException();
					}
					
					final JDBCTabularGeneratorMetadata.Builder metadataBuilder = JDBCTabularGeneratorMetadataImpl.builder();
					metadataBuilder.pattern(chosen.pattern());
					metadataBuilder.sourceType(chosen.sourceType());
					metadataBuilder.pagination(chosen.pagination());
					metadataBuilder.editable(chosen.editable());
					metadataBuilder.hasMetadata(true);
					
					String table = null;
					boolean finished = false;
					
					// The first row is already current after the check above, so the loop handles
					// the current row and advances at its end.
					while (!finished) {
						
						// Object-level values are read only from the first row, because every row
						// repeats them.
						if (table == null) {
							
							table = rs.getString("table_name");
							
							final String aliasing = rs.getString("aliasing");
							
							final String objectType = rs.getString("object_type");
							
							metadataBuilder.objectName(table);
							metadataBuilder.aliasing(aliasing);
							// valueOf throws IllegalArgumentException when the dictionary type is
							// not the name of a JDBCObjectType constant.
							metadataBuilder.objectType(JDBCObjectType.valueOf(objectType));
							
						}
						
						final String name = rs.getString("column_name");
						final String aliasing = name.toLowerCase();
						final String datatype = rs.getString("data_type");
						final String dataTypeOwner = rs.getString("data_type_owner");
						final String dataTypeCode = rs.getString("typecode");
						// These helpers keep SQL NULL distinct from zero.
						Integer dataPrecision = getIntegerResult(rs, "data_precision");
						Integer dataScale = getIntegerResult(rs, "data_scale");
						Integer dataCharLength = getIntegerResult(rs, "char_length");
						String dataCharUsed = rs.getString("char_used");
						
						// Owned (user-defined) types start as String; built-in types map through
						// JDBCType.javaType, which may give null.
						Class<?> type = (dataTypeOwner == null) ? JDBCType.javaType(datatype) : String.class;
						DataType dt = null;
						// A DataType is sought for owned types, for types with no Java class, and
						// for classes the binder rejects.
						if (dataTypeOwner != null || type == null || !isBindableType(type)) {
							try {
								String _data_type;
								// Collection and object typecodes are mapped to VARRAY and STRUCT;
								// any other type keeps its dictionary name.
								if ("COLLECTION".equals(dataTypeCode))
									_data_type = "VARRAY";
								else if ("OBJECT".equals(dataTypeCode))
									_data_type = "STRUCT";
								else
									_data_type = datatype;
								HashMap<Attribute, Object> attributes = new HashMap<Attribute, Object>();
								addAttribute(attributes, Attribute.BASE_TYPE, DataTypesUtil.reformatDataTypeString(_data_type));
								addAttribute(attributes, Attribute.DATA_PRECISION, dataPrecision);
								addAttribute(attributes, Attribute.DATA_SCALE, dataScale);
								// This is a reference comparison, true only when one of the two
								// literal substitutions happened, so owner and type name are added
								// only for collections and objects.
								if (_data_type != datatype) {
									addAttribute(attributes, Attribute.TYPE_OWNER, dataTypeOwner);
									addAttribute(attributes, Attribute.TYPE_NAME, datatype);
								}
								// Zero means no character length, so a VARCHAR2(20) column adds
								// length 20 and its char_used flag, while a NUMBER column with
								// length 0 adds neither.
								if (dataCharLength != null && dataCharLength != 0) {
									addAttribute(attributes, Attribute.CHAR_LENGTH, dataCharLength);
									addAttribute(attributes, Attribute.CHAR_USED, dataCharUsed);
								}
								
							    TypeMetadata typeMetadata = factory.getTypeMetadata(attributes);
							    if (typeMetadata != null) {
							    	dt = factory.getDataType(conn, typeMetadata);
							    }
							} catch (Exception e) {
								// unsupported types fall back to the type check below
							}
						}
						// A resolved DataType takes precedence, and the class is dropped.
						if (dt != null){
							type = null;
						}
						// A column with neither a class nor a DataType aborts the whole request
						// with the dictionary type name; the finally blocks still close the result
						// set and stop the timer.
						if (null == type && dt == null) {
							throw new IllegalArgumentException(datatype);
						}
						
						final int count = rs.getInt("is_pk_field");
						if (count > 0) {
							// Each primary-key column passes its own name to keyFields.
							metadataBuilder.keyFields(Iterables.iterable(name));
						}
						
						final JDBCTabularGeneratorMetadata.Column.Builder columnBuilder = 
								JDBCTabularGeneratorMetadataImpl.columnBuilder()
									.name(name)
									.aliasing(aliasing);
						if (dt != null) {
							columnBuilder.type(dt);
						} else {
							columnBuilder.type(type);
						}
						metadataBuilder.column(columnBuilder.build());
						
						finished = false == rs.next();
						
					}
					
					JDBCTabularGeneratorMetadata md = metadataBuilder.build();
					
					md = this.itemParameters(md);
					
					return md;
					
				} catch (final SQLException e) {
					// SQL errors are converted into HTTP response exceptions.
					throw JDBCServletResponseExceptions.handle(e);
				} finally {
					// Closes the result set and query on every path, including not-found and
					// unsupported-type failures.
					Closeables.close(rs, query);
				}
			} finally {
				timing.stop();
			}
		
		} else {
			
			return null;
		}
		
	}

	/**
	 * Only item, delete and update source types get parameters; every other type returns the
	 * metadata unchanged.
	 */
	private JDBCTabularGeneratorMetadata itemParameters(JDBCTabularGeneratorMetadata metadata) {
		
		boolean needsParameters;
		switch (metadata.sourceType()) {
			case "object/item":		
			case "object/action;type=delete":			
			case "object/action;type=update":
				needsParameters = true;
				break;
			default:
				needsParameters = false;
				break;
		}
		
		if (needsParameters) {
			// Rebuilding through modify re-derives the key columns from the final key fields.
			final JDBCTabularGeneratorMetadata.Builder builder = metadata.modify();
			
			final RoutePattern idPattern = metadata.pattern();
			
			final RoutePattern.Builder itemPattern = idPattern.modify().pop();
			
			// With no key fields, rows are addressed by a single rowid parameter typed as RowId.
			if (metadata.keyFields().isEmpty()) {
				itemPattern.parameter(ROWID);
				builder.add(ResourceGeneratorParameterImpl.builder()
											.name(ROWID)
											.type(RowId.class)
											.build());
			} else {
				// One parameter is added per key column, in key-column iteration order, and the
				// same names form the new route parameter list.
				final List<String> keyParameters = new ArrayList<String>(metadata.keyFields().size());
				for (final JDBCTabularGeneratorMetadata.Column column : metadata.keyColumns()) {
				    builder.add(ResourceGeneratorParameterImpl.builder()
		    									.name(column.name())
		    									.aliasing(column.aliasing())
		    									.type(column.type())
		    									.build());
				    keyParameters.add(column.name());
				}
				itemPattern.parameter(null, keyParameters);
			}
			builder.pattern(itemPattern.build());
			return builder.build();
		}
		return metadata;
		
	}
	
	/**
	 * getInt returns 0 for SQL NULL, so getObject is checked first; a NULL data_scale gives null,
	 * while a stored 0 gives 0.
	 */
	private static Integer getIntegerResult(ResultSet rset, String name) throws SQLException {
		return ((rset.getObject(name) != null) ? rset.getInt(name) : null);
	}

	/**
	 * Null values are skipped, so the factory sees only attributes that are present.
	 */
	private static void addAttribute(HashMap<Attribute,Object> attributes, Attribute attribute, Object value) {
		if (value != null) {
			attributes.put(attribute,value);
		}
	}
	
	/**
	 * BindableBase.sqlType throws IllegalArgumentException for classes it cannot bind; its result
	 * is discarded and only success or failure counts.
	 */
	private boolean isBindableType(Class<?> type) {
		try {
			BindableBase.sqlType(type);
			return true;
		} catch (IllegalArgumentException exc) {
			// ignore
		}
		return false;
	}
	
}
