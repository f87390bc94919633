package oracle.dbtools.json.marshal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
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
import oracle.dbtools.raptor.datatypes.DataTypeMarshallingException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.oracle.plsql.BOOLEAN;
import oracle.dbtools.raptor.datatypes.oracle.sql.NumericDatum;
import oracle.dbtools.util.encoding.BASE64Encoding;
import oracle.dbtools.util.encoding.EncodingException;
import oracle.dbtools.util.encoding.EncodingFactory;
import oracle.dbtools.util.encoding.EncodingType;
import oracle.dbtools.util.encoding.MimeType;
import oracle.spatial.dep3prt.sdojson.Rsid;
import oracle.spatial.dep3prt.sdojson.SdoGeomJSON;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.JGeoRaster;
import oracle.sql.STRUCT;

import org.xml.sax.SAXException;

public class JSONDataValueMarshalHandler implements DataValueMarshalHandler
{
    private static final String SPATIAL_OWNER = "MDSYS";
    
    private static final String GEOMETRY_TYPE = "SDO_GEOMETRY";
    
    private static final String GEORASTER_TYPE = "SDO_GEORASTER";

    private final JSONWriter json;
    private Stack<Map<String, String>> aliasingStack;    

    public JSONDataValueMarshalHandler(JSONWriter json)
    {
        this.json = json;
        this.aliasingStack = new Stack<Map<String, String>>();
    }
 
    public void marshal( DataValue value, String name )
    {
        // generate the property name.  this needs
        // to be done here and not by the json
        // writer since this is the only entity
        // that knows what datatype is being generated.
        //
        if( name != null ) {
            final String propname = filterName(name);
            // for row data
            final String prop_alias = getAlias(propname);
            
            if( prop_alias != null ) {
                // A name with no alias writes no property name, yet the value below is still
                // written.
                json.propertyName(prop_alias);
            }            
        }
        
        // check for custom marshaling first
        if( !customMarshal(value, name) )
        {
            value.marshal(this,name);
        }
    }
    
    public final void marshal( final DataValue value )
    {
        value.marshal(this);
    }
    
    public StringType getStringType()
    {
        return StringType.REST;
    }
    
    /**
     * Filter the property name.  Subclasses can override this
     * and apply other SQL name rules.
     */
    protected String filterName( final String name )
    {
        return name;
    }
    
    public void startDataValue(final DataType datatype, final String name, final boolean isNull, final Map<String, Object> propertyMap )
    {
        if( !isNull ) {
            // Scalars and other structure types write nothing here; only records open an object
            // and tables open an array.
            switch( getStructureType(datatype) ) {
                case RECORD:    json.startObject();break;
                case TABLE:     json.startArray();break;
            }
        }
        else {
            // called for the case of null record objects 
            // where the marshal of the individual null record's
            // members wouldn't be called.  just writes 
            // a null entry for the JSON and continues.  for
            // arrays and scalars, the methods are on the 
            // marshaller.
            json.nullValue();
        } 

        // generate the aliasing map for the child generator
        final Map<String, String> aliasings = AliasingGenerator.ALIASINGGENERATOR.generateNameAliasings(
                                                    AliasingGenerator.NAME2ALIASING, 
                                                    datatype.getComponentNames());

        // One map is pushed per startDataValue, null or not, so endDataValue must pop exactly once
        // per start; an unpaired call shifts every later property to the wrong parent's aliases.
        this.aliasingStack.push(aliasings);
    }
    public void startDataValue(final DataType datatype, final String name, final boolean isNull )
    {
        startDataValue( datatype, name, isNull, null );
    }    
    
    public void bodyDataValue( final DataType datatype, final String name, final String text )
    {   
        // Write the value with correct JDBC datatype
        //
        if( datatype instanceof NumericDatum ) {
            // Numeric text becomes a BigDecimal so the JSON number keeps full precision;
            // non-numeric text throws NumberFormatException.
            json.value(new java.math.BigDecimal(text));
        }
        else if( datatype instanceof BOOLEAN) {
            // Boolean.valueOf yields true only for "true" ignoring case; any other text, including
            // null, yields false.
            json.value(Boolean.valueOf(text));
        }
        else {
            // DATEs/TIMESTAMPs/DURATIONs/LOBs are exceptions that come in as 
            // separate body calls at this time (for REST).  otherwise,
            // everything else would be a string.
            // if object is null, we won't get this bodyDataValue call
            //
            json.value(text);                
        }
    }
    public void bodyDataValue( final DataType datatype, final String name, final Readable text)
    {
        json.value(text);
    }
        
    public void bodyDataValue( final DataType datatype, final String name, final java.io.InputStream bytes )
    {
        final BASE64Encoding b64Enc = (BASE64Encoding) EncodingFactory.getEncoder(EncodingType.ENCODING_BASE64, MimeType.MIME_TEXT);
        final StringWriter text = new StringWriter();
        final java.io.BufferedWriter writer = new java.io.BufferedWriter(text, 2400);
        try {
            b64Enc.encode(bytes, writer);
        }
        catch( final EncodingException e ) {
            throw new DataTypeMarshallingException(name,datatype,e);
        }
        catch( final IOException e ) {
            // Keeps a SAXException cause rather than its IOException wrapper when reporting.
            throw new DataTypeMarshallingException(name,datatype,e.getCause() instanceof SAXException ? e.getCause() : e);
        }
        try {
            // The BufferedWriter holds up to 2400 chars; without this flush the tail of the Base64
            // text would be missing from the StringWriter.
            writer.flush();
        }
        catch( final IOException e ) {
            throw new DataTypeMarshallingException(name,datatype,e);
        }
        // The whole stream is buffered in memory as one Base64 string before it is written.
        json.value(text.toString());
    }
    
    @Deprecated
    public void bodyDataValue( final DataType datatype, final String name, final char[] ch, final int start, final int length )
    {
        // Wraps the array range without copying and uses the Readable overload.
        bodyDataValue(datatype,name,CharBuffer.wrap(ch, start, length));
    }

    
    public void endDataValue(final DataType datatype, final String name, final boolean isNull)
    {
        // if object is null, the startDataValue() would have written out
        // a null primtive.  
        //
        if( !isNull ) {
            // end the record, array, or primitive 
            switch( getStructureType(datatype) ) {
                case RECORD:    json.endObject();break;
                case TABLE:     json.endArray();break;
            }
        }
        // Pops unconditionally, matching the unconditional push in startDataValue, including for
        // null values.
        this.aliasingStack.pop();
    }
    
    
    private boolean customMarshal( final DataValue value, final String name )
    {
        boolean handled = false;
        
        // attempt to check for the case of driver specific data types
        if( value == null || value.isNull() ) return false;
        final DataType datatype = value.getDataType();
        if( datatype.getStructureType() == StructureType.RECORD ) {
            final TypeMetadata metadata = datatype.getTypeMetadata();
            final String type_owner = metadata.get_type_owner();
            final String type_name = metadata.get_type_name();
            if( SPATIAL_OWNER.equals(type_owner) ) {
                if( GEOMETRY_TYPE.equals(type_name) ) {
                    try {
                        final STRUCT geom = (STRUCT) value.getTypedValue(ValueType.DATUM);
                        final JGeometry jgeom = JGeometry.load(geom);
                        // Converts the geometry to SDO JSON text using its SRID, then replays it
                        // token by token into the shared writer.
                        final String sdoGeomJson = SdoGeomJSON.toSdoGeomJson(jgeom,new Rsid(jgeom.getSRID()));
                        // hmm, no way to hand off to a writer.
                        final JSONReader jr = new JSONReaderImpl(new StringReader(sdoGeomJson));
                        // Each token is appended as read so the nested structure lands inside the
                        // current output position.
                        while( jr.hasNext() ) {
                            final JSONToken token = jr.next();
                            json.append(token);
                        }
                    }
                    catch( Exception e ) {
                        throw new DataTypeMarshallingException(name,datatype,e);
                    }
                    handled = true;
                }
                else if( GEORASTER_TYPE.equals(type_name) ) {
                    try {
                        final STRUCT geom = (STRUCT) value.getTypedValue(ValueType.DATUM);
                        final JGeoRaster geor = new JGeoRaster(geom);
                        final String georJson = geor.toGeorJson();
                        // hmm, no way to hand off to a writer.
                        final JSONReader jr = new JSONReaderImpl(new StringReader(georJson));
                        while( jr.hasNext() ) {
                            final JSONToken token = jr.next();
                            json.append(token);
                        }
                    }
                    catch( Exception e ) {
                        throw new DataTypeMarshallingException(name,datatype,e);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }    

    public StructureType getStructureType(final DataType datatype) 
    {
        if( datatype != null ) {
            return datatype.getStructureType();
        }
        // Null datatype gives null, which would make the switch statements above throw
        // NullPointerException.
        return null;
    }

    private String getAlias(final String propName) 
    {
        // Requires a prior startDataValue on the enclosing value; marshal(value, name) with a
        // non-null name on an empty stack makes peek throw EmptyStackException.
        final Map<String, String> aliasings = this.aliasingStack.peek();
        return AliasingGenerator.getAlias(aliasings, propName);
    }    
    
}
