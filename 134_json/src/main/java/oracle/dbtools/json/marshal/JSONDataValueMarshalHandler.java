/*
 * Writes DataValue trees to a JSONWriter from marshalling callbacks: a non-null table becomes a
 * JSON array, a non-null record becomes an object, and a null value becomes null. Scalar bodies
 * are written as numbers, booleans or strings depending on the data type. Each startDataValue
 * pushes an alias map for the type's component names and the matching endDataValue pops it, so a
 * named child marshalled in between is keyed by its alias. SDO_GEOMETRY records owned by MDSYS are
 * written as GeoJSON instead. Start and end calls must be balanced to keep the alias stack
 * aligned.
 */
package oracle.dbtools.json.marshal;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.CharBuffer;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.json.JSONReaderImpl;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.oracle.plsql.BOOLEAN;
import oracle.dbtools.raptor.datatypes.oracle.sql.NumericDatum;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

public class JSONDataValueMarshalHandler implements DataValueMarshalHandler {
	
	/**
	 * One alias map per open startDataValue, with the innermost type on top.
	 */
	private Stack<Map<String,String>> aliasingStack;
	
	public JSONDataValueMarshalHandler(final JSONWriter json) {
		this.json = json;
		aliasingStack = new Stack<Map<String,String>>();
	}
	
	@Override
	public void marshal(final DataValue value, final String name) {
		if (name != null) {
			String propName = filterName(name);
			// The lookup uses the innermost map, so a named marshal needs an open startDataValue;
			// java.util.Stack.peek throws EmptyStackException on an empty stack. With no alias
			// found, no property name is written.
			String alias = getAlias(propName);
			if (alias != null) {
				json.propertyName(alias);
			}
		}
		// The custom path runs after the key is written, so the GeoJSON becomes that property's
		// value.
		if (!customMarshal(value,name)) {
			value.marshal(this, name);
		}
	}
	
	@Override
	public final void marshal(final DataValue value) {
		value.marshal(this);
	}
	
	@Override
	public StringType getStringType() {
		return StringType.REST;
	}
	
	/**
	 * Subclass hook applied to names before the alias lookup; unchanged here.
	 */
	protected String filterName(String name) {
		return name;
	}
    /*
     * (non-Javadoc) NOTE: Silently ignores propertyMap,
     * @see
     * oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler#startDataValue
     * (oracle.dbtools.raptor.datatypes.DataType, java.lang.String, boolean, java.util.Map<java.lang.String,java.lang.Object>)
     */
	@Override
    public void startDataValue(final DataType datatype, final String name, final boolean isNull, final Map<String,Object> propertyMap) {
        // Only non-null tables and records open an array or object; a null
        // value is written as null
        if (!isNull) {
            switch (getStructureType(datatype)) {
                case TABLE: {
					json.startArray();
					break;				
				}
				case RECORD: {
					json.startObject();
					break;
				}
				default: break;
            }
        }
        else {
            json.nullValue();
        }
        // The map is pushed even for null values and non-structured types, so every endDataValue
        // has one to pop.
        aliasingStack.push(AliasingGenerator.ALIASINGGENERATOR.generateNameAliasings(AliasingGenerator.NAME2ALIASING,datatype.getComponentNames()));
    }
    
    /*
     * (non-Javadoc)
     * @see
     * oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler#startDataValue
     * (oracle.dbtools.raptor.datatypes.DataType, java.lang.String, boolean)
     */
	@Override
    public void startDataValue(final DataType datatype, final String name, final boolean isNull) {
        startDataValue(datatype, name, isNull, null);
    }
    
    @Override
    public void bodyDataValue(final DataType datatype, final String name, String text) {
        // BigDecimal throws NumberFormatException on non-numeric text; Boolean.valueOf yields true
        // only for "true", ignoring case.
        if (datatype instanceof NumericDatum) {
            json.value(new BigDecimal(text));
		} else if (datatype instanceof BOOLEAN) {
			json.value(Boolean.valueOf(text));
        }
		else {
			json.value(text);
		}
    }
	
	@Override
	public void bodyDataValue(final DataType datatype, final String name, final Readable text) {
		json.value(text);
	}
	
	@Override
	public void bodyDataValue(final DataType datatype, final String name, InputStream bytes) {
		// Binary content is not written
	}

	@Deprecated
	@Override
	public void bodyDataValue(final DataType datatype, final String name, final char[] ch, final int start, final int length) {
		// Wraps the given slice of the array without copying and passes it to the Readable
		// overload.
		bodyDataValue(datatype, name, CharBuffer.wrap(ch, start, length));
	}
	
    /*
     * (non-Javadoc)
     * @see
     * oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler#endDataValue
     * (oracle.dbtools.raptor.datatypes.DataType, java.lang.String, boolean)
     */
	@Override
    public void endDataValue(final DataType datatype, final String name, final boolean isNull) {
        // Only non-null tables and records close an array or object
        if (!isNull) {
            switch (getStructureType(datatype)) {
                case TABLE: {
					json.endArray();
					break;
				}
				case RECORD: {
					json.endObject();
					break;
				}
				default: break;
            }
        }
        aliasingStack.pop();
    }
    
    private boolean customMarshal(final DataValue value, final String name) {
        try  {
        	// Null values and anything other than an MDSYS.SDO_GEOMETRY record return false, so
        	// the caller falls back to value.marshal.
        	if ((value == null) || value.isNull()) {
        		return false;
        	}

        	final DataType datatype = value.getDataType();
        	if (datatype.getStructureType()!=StructureType.RECORD) {
        		return false;
        	}
        	final TypeMetadata metadata = datatype.getTypeMetadata();
        	final String type_owner = metadata.get_type_owner();
        	final String type_name = metadata.get_type_name();
        	if (!"MDSYS".equals(type_owner) || !"SDO_GEOMETRY".equals(type_name)) {
        		return false;
        	}
        	
        	// STRUCT
        	final STRUCT struct = (STRUCT)value.getTypedValue(ValueType.DATUM);
            // The geometry is converted to GeoJSON text and parsed back into tokens that are
            // appended one by one, so the writer receives structure rather than a quoted string.
            final JGeometry geometry = JGeometry.load(struct);
            final String snippet = geometry.toGeoJson();
            // Re-read the GeoJSON text and copy its tokens into the writer
            final JSONReader jr = new JSONReaderImpl(new StringReader(snippet));
            while (jr.hasNext()) {
            	JSONToken token = jr.next();
            	json.append(token);
            }
            return true;
		} catch (final Exception e) {
			return false;
		}
	}

    @Override
    public StructureType getStructureType(final DataType datatype) {
        // A null data type yields a null structure type.
        return (datatype!=null)?datatype.getStructureType():null;
    }
    
    
    private String getAlias(final String name) {
    	Map<String, String> aliasings = aliasingStack.peek();
    	return AliasingGenerator.getAlias(aliasings, name);
    }
    
    private final JSONWriter json;

}
