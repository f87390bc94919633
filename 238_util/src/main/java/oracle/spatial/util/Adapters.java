/*
 * Converts geometries between the stored object form (Struct) and WKB, WKT, GML, KML and encoded
 * polylines, and exposes 2D/3D geometry operations, validation and point-cloud clipping as static
 * methods that take database types such as Struct, BLOB, CLOB and NUMBER. Each converter reads its
 * LOB whole into a byte array or string, hands it to a shared WKB or WKT adapter or to an XML
 * parser, and stores the result back with JGeometry.store. Most 3D operations load the Struct into
 * a JGeometry, rebuild it as a J3D_Geometry and delegate to it. One connection, opened once when
 * the class loads, is the one used by methods that need a connection and take none as an argument,
 * and the two layer validators commit on it in batches. A group of private helpers traces one
 * outline ring around all the rings of a geometry.
 */
package oracle.spatial.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;

import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.driver.OracleSQLException;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.J3D_Geometry;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.type.SdoNumberArray;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.xml.parser.v2.DOMParser;

/**
 Provides the Java methods of the various geometry adapters.<br/>
*/
public class Adapters
{
	/**
	 * Assigned exactly once by the static block below; it is null when the default connection
	 * could not be opened, and that null is then passed on to every adapter, store and query call
	 * that relies on it.
	 */
	protected final static Connection m_conn;
	/**
	 * Single WKB adapter instance used by every WKB read, write and validation path in this class,
	 * including the OracleBlob variants.
	 */
	protected final static WKB m_wkbAdapter;
	/**
	 * Single WKT adapter instance used by every WKT read, write and validation path, including the
	 * string-returning and OracleClob variants.
	 */
	protected final static WKT m_wktAdapter;
	/**
	 * The temporary local is needed because a static final field must be definitely assigned
	 * exactly once, and the assignment cannot sit inside both the try and the catch.
	 */
	static
	{
		Connection temp;
		try
		{
			// The default-connection URL yields the session's own connection when the code runs
			// inside the database server.
			temp = DriverManager.getConnection("jdbc:default:connection:");
		}
		catch(Exception e)
		{
			// Any failure, not only SQLException, is swallowed here so that class loading never
			// fails; later calls then work with a null connection.
			temp=null;
		}
		m_conn=temp;
		m_wkbAdapter = new WKB();
		m_wktAdapter = new WKT();
	}
	
	/**
	 * Same conversion with the shared connection as the target for the result object.
	 */
	public static Struct wkbToSTRUCT(BLOB input) throws SQLException 
	{
		return wkbToSTRUCT(input,m_conn);	
	}

	/**
	 * GeometryExceptionWithContext is rethrown as an unchecked RuntimeException whose message adds
	 * the exception's specifics, so public callers only have to declare SQLException.
	 */
	public static Struct wkbToSTRUCT(BLOB input, Connection conn) throws SQLException 
	{	
		try
		{
			return wkbToSTRUCT2(input,conn);
		}
		catch(GeometryExceptionWithContext e)
		{
			throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
		}
	}
	
	protected static Struct wkbToSTRUCT2(BLOB input, Connection conn) throws SQLException,GeometryExceptionWithContext
	{	
		// The BLOB is opened read-only and closed again before parsing, so the adapter only ever
		// sees a plain byte array.
		input.open(BLOB.MODE_READONLY);  
		// LOB positions are 1-based, so position 1 with the full length reads the whole content in
		// one call.
		byte[] bytes = input.getBytes(1, (int)input.length());
		input.close();
		// The adapter builds the object on the given connection; the validateWkb methods call this
		// method only to see whether it throws.
		return m_wkbAdapter.toStruct(bytes, conn);
	}

	/**
	 * Uses the shared connection; for explicit connections see the overload below.
	 */
	public static Struct wktToSTRUCT(CLOB input) throws SQLException 
	{
		return wktToSTRUCT(input,m_conn);	
	}

	/**
	 * Same wrapping as the WKB variant: the checked geometry exception becomes a RuntimeException
	 * carrying its specifics.
	 */
	public static Struct wktToSTRUCT(CLOB input, Connection conn) throws SQLException 
	{	
		try
		{
			return wktToSTRUCT2(input,conn);
		}
		catch(GeometryExceptionWithContext e)
		{
			throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
		}
	}
	
	protected static Struct wktToSTRUCT2(CLOB input, Connection conn) throws SQLException,GeometryExceptionWithContext
	{	
		// The CLOB is read whole from position 1 and closed before the text reaches the WKT
		// adapter.
		input.open(CLOB.MODE_READONLY);  
		String str = input.getSubString(1, (int)input.length());
		input.close();
		return m_wktAdapter.toStruct(str,conn);
	}

	/**
	 * String input needs no LOB handling and goes straight to the shared-connection overload.
	 */
	public static Struct wktToSTRUCT(String input) throws SQLException 
	{
		return wktToSTRUCT(input,m_conn);	
	}

	public static Struct wktToSTRUCT(String input, Connection conn) throws SQLException 
	{	
		try
		{
			return wktToSTRUCT2(input,conn);
		}
		catch(GeometryExceptionWithContext e)
		{
			throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
		}
	}
	
	/**
	 * No LOB to open: the text goes directly to the shared WKT adapter.
	 */
	protected static Struct wktToSTRUCT2(String input, Connection conn) throws SQLException,GeometryExceptionWithContext
	{	
		return m_wktAdapter.toStruct(input,conn);
	}

	/**
	 * Delegates to the overload taking a Connection, which ignores that argument and stores
	 * through m_conn in any case.
	 */
	public static Struct gmlToSTRUCT(String gml) throws SQLException {
		return gmlToSTRUCT(gml, m_conn);
	}

	/**
	 * Delegates to the GML 3.1.1 overload taking a Connection, which likewise stores through
	 * m_conn.
	 */
	public static Struct gml311ToSTRUCT(String gml) throws SQLException {
		return gml311ToSTRUCT(gml, m_conn);
	}

	/**
	 * Delegates to kmlToSTRUCT(String, Connection), which also stores through m_conn whatever
	 * connection it is given.
	 */
	public static Struct kmlToSTRUCT(String kml) throws SQLException {
		return kmlToSTRUCT(kml, m_conn);
	}

        /**
         * Loads the input, converts the four NUMBER parameters to doubles for JGeometry.buffer and
         * stores the result through m_conn; every NUMBER must be non-null because doubleValue is
         * called on each.
         */
        public static Struct buffer(Struct input, NUMBER tolerance, NUMBER endCapStyle, NUMBER joinStyle, NUMBER mitrLimit) throws SQLException, Exception
        {
        	JGeometry result;
        	JGeometry geometry = JGeometry.loadJS(input);        	
        	try
        	{
        		result = geometry.buffer(tolerance.doubleValue(), endCapStyle.doubleValue(), joinStyle.doubleValue(), mitrLimit.doubleValue());
        	}
		catch(Exception e)
		{
			throw e;
		}
        	// A null buffer result is returned as a null Struct instead of being passed to store.
        	if(result == null) 
	        	return null;
        	else return JGeometry.store(result, m_conn);
        }
        
        /**
         * Only tolerance, area and minArea come from the caller; the boolean and the six numeric
         * arguments between them are fixed in this call.
         */
        public static Struct simplifyVW(Struct input, NUMBER tolerance, NUMBER area, NUMBER minArea) throws SQLException, Exception
        {
        	JGeometry result;
        	JGeometry geometry = JGeometry.loadJS(input);        	
        	try
        	{
        		result = JGeometry.simplifyVW(geometry, tolerance.doubleValue(), true, (double)1, (double)0, (double)1, (double)1, (double)1, (double)1, area.doubleValue(), minArea.doubleValue());
        	}
		catch(Exception e)
		{
			throw e;
		}
        	// Unlike buffer, the result is stored without a null check.
        	return JGeometry.store(result, m_conn);
        }

    public static Struct getNurbsApprox(Struct geomStruct) throws SQLException, Exception
    {
        
        JGeometry geom ;
        boolean hasCurve = false;
        int is_geodetic = 0;
        ResultSet _rs = null;     
        PreparedStatement _ps = null;
        
        // A null input returns null before anything is loaded or queried.
        if (geomStruct == null) 
            return null;
        geom = JGeometry.loadJS(geomStruct);
        // The last digit of the gtype is the geometry kind; for example gtype 3002 gives 2 and
        // continues, while 3003 gives 3 and the input is returned unchanged.
        final int gtype = geom.getType();
        // Only line, collection and multiline geometries can hold NURBS curves
        if(gtype % 10 !=2 && (gtype % 10 !=4) && (gtype % 10 !=6))
            return geomStruct;
        
        try 
        { 
            // The database decides whether the SRID is geodetic; the single result column is read
            // as a string and compared with TRUE ignoring case.
            _ps = m_conn.prepareStatement ( " select mdsys.mdprvt_srid.is_geodetic(?) from dual ");
            _ps.setInt (1, geom.getSRID()  );
            _rs = _ps.executeQuery();
            if (_rs.next()) 
            {
                if (_rs.getString(1).equalsIgnoreCase("TRUE"))
                        is_geodetic = 1;
                else
                        is_geodetic = 0;                
            }
        }
        catch (Exception e)
        {
            // A failed lookup is only printed; is_geodetic keeps its initial 0 and the geometry is
            // then treated as non-geodetic.
            e.printStackTrace();  
            System.out.println ("Error: " + e.getMessage());
        } 
        finally 
        {
            // The result set and statement are closed in finally so they are released whether or
            // not the lookup succeeded; a close failure is printed and ignored.
            try 
            {
                if (_rs != null)
                {
                    _rs.close(); _rs = null;
                }
                if (_ps != null)
                {
                    _ps.close(); _ps = null;
                }
            }
            catch (SQLException sqle)
            {
                System.out.println(sqle.getMessage());
            }
        }
                      
        // Geodetic geometries are not supported
        if (is_geodetic != 0)
            throw new Exception("ORA-13107: operation not supported for Non-Uniform Rational B-Spline type");
        
        // Look for an element that is a NURBS curve

        for(int i = 0; i < geom.getElemInfo().length; i += 3)
        {
            // Element info is read as triples of offset, element type and interpretation; the loop
            // stops on the first triple with type 2 and interpretation 3, for example the second
            // triple of {1,2,1, 7,2,3}.
            if(geom.getElemInfo()[i+1] == 2 && geom.getElemInfo()[i+2] == 3)
            {
                hasCurve = true;
                break;   
            }
        }
        
        //If no curve in the array is found then return the input geometry
        
        if (!hasCurve)
        {
            // Returning the original Struct avoids a load and store round trip when there is
            // nothing to approximate.
            return geomStruct;
        }
        else
        {
            JGeometry result ;
            try
            {
                // Only geometries with at least one such element reach the approximation, whose
                // result is stored through m_conn.
                result = JGeometry.getNurbsApprox(geom);
            }
            catch(Exception e)
            {
                throw e;
            }
            return JGeometry.store(result, m_conn);        
        }
    }
        
	public static String anyInteract(Struct geo1, Struct geo2, String isGeodetic, NUMBER a, NUMBER b, NUMBER height, NUMBER dim, NUMBER SRID) throws Exception
	{
		// These defaults reach loadJS as tMAJ and tFL, and the J3D operations that accept tHp,
		// whenever the call is not geodetic or a, b or height is null.
		double tMAJ=6378137.0;
		double tFL=0.003352810664747;
		double tHp=1.0;
		int lidsDim=0;
		boolean result;
		try 
		{
			// isGeodetic must be non-null because equals is called on it; a, b, height and dim are
			// read only when it is exactly TRUE, so in any other case they are ignored and lidsDim
			// stays 0.
			if(isGeodetic.equals("TRUE"))
			{
				if(height!=null)
					tHp=height.doubleValue();
				if(a!=null)
					tMAJ=a.doubleValue();
				if(b!=null)
					tFL=b.doubleValue();
				if(dim!=null)
					lidsDim=dim.intValue();
			}
			// Both inputs are loaded with the same dimension and parameters so that the two
			// geometries are interpreted alike.
			JGeometry g1 = JGeometry.loadJS(geo1, lidsDim,tMAJ, tFL);
			JGeometry g2 = JGeometry.loadJS(geo2, lidsDim,tMAJ, tFL);
			// For geodetic input where neither geometry is LRS, the two MBRs must hold the same
			// number of values; otherwise a DataException with code 13355 is thrown before any 3D
			// work.
			if(isGeodetic.equals("TRUE") && (!g1.isLRSGeometry() && !g2.isLRSGeometry()))
			{
				double temp[]=g1.getMBR();
				double temp2[]=g2.getMBR();
				if(temp.length!=temp2.length)
					throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
			}
			J3D_Geometry j3_g1=null;
			J3D_Geometry j3_g2=null;
			// A geometry without element info is a point kept in the point field, so its x, y and
			// z are copied and getPoint must return at least three values; otherwise element info
			// and ordinates are passed on as they are. The same split is used by every 3D method
			// below.
			if(g1.getElemInfo()==null)
				j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
			else
				j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());
			if(g2.getElemInfo()==null)
				j3_g2 = new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getPoint()[0], g2.getPoint()[1], g2.getPoint()[2]);
			else
				j3_g2=new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getElemInfo(), g2.getOrdinatesArray());
			// The SRID is passed as a double and isGeodetic as the original string; the boolean
			// result is then mapped to the strings TRUE and FALSE.
			result=j3_g1.anyInteract(j3_g2,SRID.doubleValue(),isGeodetic);
		} 
		catch (Exception e) 
		{
			throw e;
		}
		if(result)
			return "TRUE";
		else
			return "FALSE";
	}
         
    public static NUMBER distance(Struct geo1, Struct geo2, String isGeodetic, NUMBER a, NUMBER b, NUMBER height, NUMBER dim, NUMBER SRID) throws Exception
    {
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
        int lidsDim=0;
        double result;

        try 
        {
            // Same geodetic parameter handling as anyInteract: the optional NUMBERs are read only
            // when isGeodetic equals TRUE.
            if(isGeodetic.equals("TRUE"))
            {
                if(height!=null)
                    tHp=height.doubleValue();
                if(a!=null)
                    tMAJ=a.doubleValue();
                if(b!=null)
                    tFL=b.doubleValue();
                if(dim!=null)
                    lidsDim=dim.intValue();
            }
            JGeometry g1 = JGeometry.loadJS(geo1, lidsDim,tMAJ, tFL);
            JGeometry g2 = JGeometry.loadJS(geo2, lidsDim,tMAJ, tFL);
            if(isGeodetic.equals("TRUE") && (!g1.isLRSGeometry() && !g2.isLRSGeometry()))
            {
                double temp[]=g1.getMBR();
                double temp2[]=g2.getMBR();
                // Stricter than anyInteract: in geodetic mode each MBR must hold exactly six
                // values, so a pair whose MBRs have four values each is rejected with 13355 even
                // though the lengths match.
                if(temp.length!=temp2.length||temp.length!=6||temp2.length!=6)
                    throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
            }
            J3D_Geometry j3_g1=null;
            J3D_Geometry j3_g2=null;
            if(g1.getElemInfo()==null)
                j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
            else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());
            if(g2.getElemInfo()==null)
                j3_g2 = new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getPoint()[0], g2.getPoint()[1], g2.getPoint()[2]);
            else
                j3_g2=new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getElemInfo(), g2.getOrdinatesArray());
            // Unlike anyInteract, distance also receives tMAJ, tFL and tHp, so a caller-supplied
            // height changes the result here.
            result=j3_g1.distance(j3_g2, SRID.doubleValue(), isGeodetic, tMAJ, tFL, tHp);
        } 
        catch (Exception e) 
        {
            throw e;
        }
        // The double result is wrapped in a NUMBER for the SQL caller.
        return new NUMBER(result);
    }

    public static NUMBER length(Struct input, NUMBER dim, String isGeodetic, NUMBER a, NUMBER b, NUMBER height, NUMBER lidsDimension, NUMBER SRID) throws Exception
    {
        double result;
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
        int lidsDim=0;

        try
        {
            // Here lidsDimension, not dim, sets the load dimension; dim is passed later as the
            // first argument of the J3D length call.
            if(isGeodetic.equals("TRUE"))
            {
                if(height!=null)
                    tHp=height.doubleValue();
                if(a!=null)
                    tMAJ=a.doubleValue();
                if(b!=null)
                    tFL=b.doubleValue();
                if(lidsDimension!=null)
                    lidsDim=lidsDimension.intValue();
            }
            JGeometry g1 = JGeometry.loadJS(input, lidsDim, tMAJ, tFL);
            // In geodetic mode a non-LRS input must have an MBR of exactly six values, otherwise
            // DataException 13355 is thrown.
            if(isGeodetic.equals("TRUE") && (!g1.isLRSGeometry()) && g1.getMBR().length!=6)
                throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
            J3D_Geometry j3_g1=null;
            if(g1.getElemInfo()==null)
                j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
            else if (g1.isLRSGeometry())
            {
                // if a geometry is LRS, don't pass the measure dimension
                int length=g1.getElemInfo().length;
                // originalDim is the dimension count without the measure and lrsDims with it; for
                // a 3D LRS geometry getDimensions gives 4, so originalDim is 3 and lrsDims 4.
                int originalDim=g1.getDimensions()-1;
                int lrsDims=originalDim+1;

                int[] newElemInfo = new int[length];
                // Slot 0 is the first element's offset, which is 1 with or without the measure, so
                // the loop starts at index 1.
                newElemInfo[0]=1;
                for(int i=1;i<length;i++)
                {
                    // Every third slot is an offset and is shifted to skip one measure per
                    // preceding point: offset o becomes o - (o-1)/lrsDims. Example with lrsDims 4:
                    // offset 9 starts the third point, and 9 - 8/4 = 7 is the third point's offset
                    // with three ordinates per point.
                    if((i%3)==0)
                        newElemInfo[i]=g1.getElemInfo()[i]-((g1.getElemInfo()[i]-1)/(originalDim+1));
                    else
                        newElemInfo[i]=g1.getElemInfo()[i];
                }
                // The new array keeps originalDim of every lrsDims values; for example 8 ordinates
                // with lrsDims 4 are 2 points and become 6 ordinates.
                double[] newOrdinate = new double[originalDim*g1.getOrdinatesArray().length/lrsDims];

                for (int i=0; i<g1.getOrdinatesArray().length/lrsDims; i++)
                {
                    for (int j=0;j<originalDim; j++)
                    {
                        // The measure is the last value of each point, so copying the first
                        // originalDim values drops exactly that one.
                        newOrdinate[i*originalDim+j]=g1.getOrdinatesArray()[i*lrsDims+j];
                    }

                }
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), newElemInfo, newOrdinate);
            }
            else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

            // dim.intValue() is the first argument; the SRID is given as a double, and the
            // geodetic parameters follow.
            result=j3_g1.length(dim.intValue(), SRID.doubleValue(), isGeodetic, tMAJ,tFL,tHp);
        } 
        catch (Exception e) 
        {
            throw e;
        }
        return new NUMBER(result);
    }
    
    public static NUMBER area(Struct geo, String isGeodetic, NUMBER a, NUMBER b, NUMBER height,NUMBER dim, NUMBER SRID) throws Exception
    {
        double result;
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
        int lidsDim=0;

        try 
        {
            // Same handling as the other measures: a, b, height and dim are read only for TRUE.
            if(isGeodetic.equals("TRUE"))
            {
                if(height!=null)
                    tHp=height.doubleValue();
                if(a!=null)
                    tMAJ=a.doubleValue();
                if(b!=null)
                    tFL=b.doubleValue();
                if(dim!=null)
                    lidsDim=dim.intValue();
            }
            JGeometry g = JGeometry.loadJS(geo, lidsDim, tMAJ, tFL);
            // A geodetic non-LRS input needs an MBR of six values; LRS geometries skip this check
            // and are passed on with their measures still in place, unlike in length.
            if(isGeodetic.equals("TRUE") && (!g.isLRSGeometry()) && g.getMBR().length!=6)
                    throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
            J3D_Geometry j3_g=null;
            if(g.getElemInfo()==null)
                j3_g = new J3D_Geometry(g.getType(), g.getSRID(), g.getPoint()[0], g.getPoint()[1], g.getPoint()[2]);
            else
                j3_g=new J3D_Geometry(g.getType(), g.getSRID(), g.getElemInfo(), g.getOrdinatesArray());
            // The area is computed by J3D_Geometry with the SRID and the three geodetic
            // parameters.
            result = j3_g.area(SRID.doubleValue(), isGeodetic, tMAJ, tFL, tHp);
        } 
        catch (Exception e) 
        {
            throw e;
        }
        return new NUMBER(result);
    }
    
    public static NUMBER volume(Struct geo, String isGeodetic, NUMBER a, NUMBER b, NUMBER height,NUMBER dim, NUMBER SRID) throws Exception
    {
        double result;
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
        int lidsDim=0;

        try 
        {
            // Same parameter handling as area.
            if(isGeodetic.equals("TRUE"))
            {
                if(height!=null)
                    tHp=height.doubleValue();
                if(a!=null)
                    tMAJ=a.doubleValue();
                if(b!=null)
                    tFL=b.doubleValue();
                if(dim!=null)
                    lidsDim=dim.intValue();
            }
            JGeometry g = JGeometry.loadJS(geo, lidsDim, tMAJ, tFL);
            // Same six-value MBR rule as area.
            if(isGeodetic.equals("TRUE") && (!g.isLRSGeometry()) && g.getMBR().length!=6)
                    throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
            J3D_Geometry j3_g=null;
            if(g.getElemInfo()==null)
                j3_g = new J3D_Geometry(g.getType(), g.getSRID(), g.getPoint()[0], g.getPoint()[1], g.getPoint()[2]);
            else
                j3_g=new J3D_Geometry(g.getType(), g.getSRID(), g.getElemInfo(), g.getOrdinatesArray());
            // Volume uses the same argument order as area.
            result = j3_g.volume(SRID.doubleValue(), isGeodetic, tMAJ, tFL, tHp);
        }
        catch (Exception e) 
        {
            throw e;
        }
        return new NUMBER(result);
    }

        
    public static String validateGeom (Struct input, String gtype, NUMBER layermask, NUMBER a, NUMBER b, NUMBER height, NUMBER dim, NUMBER gtolerance) throws Exception
    {
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
                        
        int lidsDim=0;
        // isGeod is the string passed to validate as its last argument, starting as FALSE.
        String isGeod = "FALSE";
        JGeometry g1;
        J3D_Geometry g3d;
        // All early returns below carry the same trailing list of seven zero counts, so callers
        // can parse every result the same way.
        String result = "";
        String g_type;
        String intVal;
        int idx1 = 0;
        int idx2 = 0;
        String out="";
            
        // Here geodetic mode is chosen by layermask being greater than zero rather than by a TRUE
        // string; layermask must be non-null.
        if(layermask.intValue()>0)
        {
            isGeod="TRUE";
            if(height!=null)
                tHp=height.doubleValue();
            if(a!=null)
                tMAJ=a.doubleValue();
            if(b!=null)
                tFL=b.doubleValue();
            if(dim!=null)
                lidsDim=dim.intValue();
        }
        try
        {
            // Loading can fail with known messages; they are turned into coded result strings
            // below instead of exceptions.
            g1 = JGeometry.loadJS(input,lidsDim,tMAJ,tFL);
        }   
        catch(SQLException e) 
        {
             // Each known loader message is matched ignoring case and mapped to its code followed
             // by the message and zero counts; any other SQLException is rethrown.
             if("Expecting java.sql.Struct type but could not find it".equalsIgnoreCase(e.getMessage() ))
            {

                    return "13199 Loading from Database Issue:" +e.getMessage()+  " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,";
            }
            else if("Wrong ElemInfo array type".equalsIgnoreCase(e.getMessage()))
            {

                    return "13033 Loading from Database Issue:" +e.getMessage()+ " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,";
            }
            else if("Wrong ordinates array type".equalsIgnoreCase(e.getMessage()))
            {
                    return "13034 Loading from Database Issue:" +e.getMessage()+ " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,";
            }
            else if("An invalid null value is found in LRS sdo_ordinates".equalsIgnoreCase( e.getMessage()))
            {
                    return "13331 Loading from Database Issue:" +e.getMessage()+ " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,"; 
            }
            else if("An invalid sdo_gtype is found".equalsIgnoreCase(e.getMessage()))
            {
                    return "13031 Loading from Database Issue:" +e.getMessage()+ " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,"; 
            }
            else if("Point Geometry has missing ordinates".equalsIgnoreCase(e.getMessage()))
            {
                    return "13032 Loading from Database Issue:" +e.getMessage()+ " Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,"; 
            }
            else 
                throw e;
        }

        // Returned before any 3D conversion: in geodetic mode a non-LRS geometry must have an MBR
        // of exactly six values.
        if(isGeod.equals("TRUE") && (!g1.isLRSGeometry()) && g1.getMBR().length!=6)
            return "13355 SDO_ORDINATE_ARRAY not grouped by number of dimensions specified Point:0,Edge:0,Ring:0,Polygon:0,Comp-Surf:0,Solid:0,Multi:0,";
        
        if(g1==null)
        {
            result="13032: Invalid NULL  SDO_GEOMETRY object;,0,0,0,0,0,0,0"; 
        }                
        else
        {
            try
            {
                if(g1.getElemInfo()==null)
                   g3d = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else
                   g3d=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());
                boolean geod = false;
                // The geod flag comes from the gtype string, independent of isGeod, which comes
                // from layermask; both reach validate.
                if(gtype.equals("TRUE"))
                    geod = true;
                result=g3d.validate(geod, gtolerance.doubleValue(), isGeod);
            } 
             catch (Exception e) 
            {
              throw e;
            }
        }
        // Only the first four characters are compared, so the validate result must be at least
        // four characters long.
        if(result.substring(0,4).equals("TRUE"))
            return "TRUE";
        else
        {
            // The first five characters are kept as the code, and everything after the first
            // semicolon is the comma-separated count list.
            g_type=result.substring(0,5);
            result=result.substring(result.indexOf(";")+1);  
    
            out="";  
            out=out.concat(g_type).concat(" "); 
            // Each pass takes the value after the next comma. Example: after the semicolon
            // ",1,2,3" yields Point:1, Edge:2 and Ring:3; the loop ends when only "3" is left, so
            // a value before the first comma, if any, is dropped.
            while(result.indexOf(",")!= -1) 
            {
                
                intVal=result.substring(result.indexOf(",")+1);
                // The last value has no comma after it and is parsed whole; otherwise the rest
                // keeps its leading comma so the next pass finds it.
                if(intVal.indexOf(",")==-1)
                    idx2=Integer.valueOf(intVal);
                else
                {
                    idx2=Integer.valueOf(intVal.substring(0,intVal.indexOf(",")));
                    intVal=intVal.substring(intVal.indexOf(","));
                }
                result=intVal;
                // idx1 counts the values consumed so far and picks the label: the first value is
                // Point, the seventh Multi, and any further value is appended with no label.
                switch (idx1+1)
                {
                    case 1:
                        out=out.concat("Point:");
                        break;
                    case 2:       
                        out=out.concat("Edge:");
                        break;
                    case 3:
                        out=out.concat("Ring:");
                        break;
                    case 4:
                        out=out.concat("Polygon:");
                        break;
                    case 5:
                        out=out.concat("Comp-Surf:");
                        break;
                    case 6:
                        out=out.concat("Solid:");
                        break;
                    case 7:
                        out=out.concat("Multi:");
                        break;
                    default:
                        break;
                }

                // Every value is followed by a comma, so the output ends with a comma exactly like
                // the fixed early-return strings.
                out=out.concat(String.valueOf(idx2)).concat(",");
                idx1++;
                   
            }
        }
        return out;

    }
    public static Struct closestPoints(Struct geo1, Struct geo2, String isGeodetic, NUMBER a, NUMBER b, NUMBER height, NUMBER dim, NUMBER SRID) throws Exception
    {
        J3D_Geometry result = null;
        double tMAJ=6378137.0;
        double tFL=0.003352810664747;
        double tHp=1.0;
        int lidsDim=0;
        ArrayList res=new ArrayList<J3D_Geometry>();
        J3D_Geometry result1;
        J3D_Geometry j3_g1=null;

        try 
        {
            // Geodetic parameters are read only when isGeodetic equals TRUE, as in distance.
            if(isGeodetic.equals("TRUE"))
            {
                if(height!=null)
                    tHp=height.doubleValue();
                if(a!=null)
                    tMAJ=a.doubleValue();
                if(b!=null)
                    tFL=b.doubleValue();
                if(dim!=null)
                    lidsDim=dim.intValue();
            }
            JGeometry g1 = JGeometry.loadJS(geo1, lidsDim,tMAJ, tFL);
            JGeometry g2 = JGeometry.loadJS(geo2, lidsDim,tMAJ, tFL);
            if(isGeodetic.equals("TRUE") && (!g1.isLRSGeometry() && !g2.isLRSGeometry()))
            {
                double temp[]=g1.getMBR();
                double temp2[]=g2.getMBR();
                // Same six-value MBR rule as distance: both MBRs must hold exactly six values in
                // geodetic mode.
                if(temp.length!=temp2.length||temp.length!=6||temp2.length!=6)
                    throw new DataException("13355: SDO_ORDINATE_ARRAY not grouped by number of dimensions specified");
            }
            j3_g1=null;
            J3D_Geometry j3_g2=null;
            if(g1.getElemInfo()==null)
                j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
            else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());
            if(g2.getElemInfo()==null)
                j3_g2 = new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getPoint()[0], g2.getPoint()[1], g2.getPoint()[2]);
            else
                j3_g2=new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getElemInfo(), g2.getOrdinatesArray());
            res=j3_g1.closestPoints(j3_g2,SRID.doubleValue(),isGeodetic, tMAJ, tFL, tHp);
            // A null list from closestPoints is passed to the caller as a null Struct.
            if (res==null)
                return null;
            // The first two entries are taken as the point found on each input; only their first
            // three ordinates are used.
            result = (J3D_Geometry)res.get(0);
            result1 = (J3D_Geometry)res.get(1);
            
            // The six ordinates are x, y, z of the first point followed by x, y, z of the second,
            // and the element info {1,1,2} makes them a single element starting at offset 1.
            double[] ordinates = new double[6];
            int[] elemInfo  = new int[3];
            ordinates[0] = result.getOrdinatesArray()[0];
            ordinates[1] = result.getOrdinatesArray()[1];
            ordinates[2] = result.getOrdinatesArray()[2];
            ordinates[3] = result1.getOrdinatesArray()[0];
            ordinates[4] = result1.getOrdinatesArray()[1];
            ordinates[5] = result1.getOrdinatesArray()[2];
            elemInfo[0]=1;
            elemInfo[1]=1;
            elemInfo[2]=2;
            // gtype 5: line between the two closest points
            j3_g1 = new J3D_Geometry(5,result.getSRID(),elemInfo, ordinates);
        } 
        catch (Exception e) 
        {
            throw e;
        }
        // j3_g1 now holds the two-point result built above, not the first input.
        return JGeometry.store(j3_g1, m_conn);        
    }

    public static Struct affineTransforms(Struct input, String matrix, NUMBER A, NUMBER B, NUMBER C, String rotate, Struct rotPnt, NUMBER alpha, NUMBER sinA, NUMBER cosA, String scale, Struct scalePnt, Struct scaleVec, NUMBER sPrime, NUMBER direction, String translate, NUMBER tx, NUMBER ty, NUMBER tz, NUMBER sx, NUMBER sy, NUMBER sz, String reflect, Struct xAxis, Struct refVec, NUMBER refAngle, String yInv, SdoNumberArray elemArray,SdoNumberArray elemToLayer ) throws Exception
    {
        JGeometry in = JGeometry.loadJS(input);
        JGeometry on=null;
        JGeometry rotGeom;
        // Each optional point or vector Struct is loaded only when present; a null one stays a
        // null JGeometry for affineTransforms.
        if(rotPnt==null)
            rotGeom=null;
        else
            rotGeom=JGeometry.loadJS(rotPnt);
        JGeometry scalePntGeom;
        if(scalePnt==null)
            scalePntGeom=null;
        else
            scalePntGeom=JGeometry.loadJS(scalePnt);
        JGeometry scaleVecGeom;
        if(scaleVec==null)
            scaleVecGeom=null;
        else
            scaleVecGeom=JGeometry.loadJS(scaleVec);
        JGeometry xAxisGeom;
        if(xAxis==null)
            xAxisGeom=null;
        else
            xAxisGeom=JGeometry.loadJS(xAxis);
        JGeometry refVecGeom;
        if(refVec==null)
            refVecGeom=null;
        else
            refVecGeom=JGeometry.loadJS(refVec);

        // Each flag is set only when its string argument equals TRUE exactly; every string
        // argument must therefore be non-null.
        boolean b_a=false;
        boolean b_b=false;
        boolean b_rt=false;
        boolean b_sc=false;
        boolean b_tra=false;
        boolean b_ref=false;
        
        // The flags map in this order: matrix to b_a, rotate to b_b, scale to b_rt, translate to
        // b_sc, reflect to b_tra and yInv to b_ref, and they are passed in that order.
        if(matrix.equals("TRUE"))
            b_a=true;
        if(rotate.equals("TRUE"))
            b_b=true;
        if(scale.equals("TRUE"))
            b_rt=true;
        if(translate.equals("TRUE"))
            b_sc=true;
        if(reflect.equals("TRUE"))
            b_tra=true;
        if(yInv.equals("TRUE"))
            b_ref=true;

        double[] arr=new double[1];
        double[] arr1=new double[3];
        // If either array argument is null, both arrays passed on are null.
        if(elemToLayer==null||elemArray==null)
        {
            arr=null;
            arr1=null;
        }
        else
        {
            // Only the first value of elemToLayer is used, and the elemArray values are copied
            // into the leading slots of arr1, which has three.
            arr[0]=elemToLayer.getArray()[0].doubleValue();
            for(int i=0;i<elemArray.length();i++)
                arr1[i]=elemArray.getArray()[i].doubleValue();
        }    
                
        try            
        {
            // cosA is the only NUMBER that may be null, in which case 0 is used; every other
            // NUMBER is dereferenced, and direction and refAngle are truncated to ints.
            on= in.affineTransforms(b_a, A.doubleValue(),B.doubleValue(),C.doubleValue(),b_b,rotGeom, alpha.doubleValue(), sinA.doubleValue(), cosA==null?(double)0:cosA.doubleValue(), b_rt, scalePntGeom, scaleVecGeom, sPrime.doubleValue(), direction.intValue(),b_sc,tx.doubleValue(),ty.doubleValue(),tz.doubleValue(),sx.doubleValue(), sy.doubleValue(),sz.doubleValue(),b_tra,xAxisGeom,refVecGeom,refAngle.intValue(),b_ref,arr1,arr);
        }
        catch(Exception e)
        {

            throw e;
        }
        // The transformed geometry is stored through m_conn.
        return JGeometry.store(on,m_conn);
    }

	public static Struct gmlToSTRUCT(String gml, String releaseVersion) throws SQLException {
		// The release version and connection are placed in static GML state for the parse and
		// cleared again once the conversion returns.
		GML.setsrsNameSpace(releaseVersion);
		GML.setConnection(m_conn);
		Struct retValue = gmlToSTRUCT(gml, m_conn);
		GML.setsrsNameSpace(null);
		GML.setConnection(null);
		return retValue;
	}

	@Deprecated
	//Connection argument for gmlToSTRUCT() method no longer used. Use gmlToSTRUCT(String gml)
	public static Struct gmlToSTRUCT(String gml, Connection c) throws SQLException {
		// Entity references are not expanded and the entity expansion depth is set to 1 before any
		// input is parsed.
		DOMParser parser = new DOMParser();
		parser.setAttribute(
				"oracle.xml.parser.XMLParser.ExpandEntityRef",
				false);
		parser.setAttribute(
				"oracle.xdkjava.security.entityExpansionDepth",
	        1);
		StringReader stringreader = new StringReader(gml);
		try {
			parser.parse(stringreader);
			// Only the first child node of the parsed document is converted, and the result is
			// stored through m_conn.
			return JGeometry.store(GML.fromNodeToGeometry(parser
					.getDocument().getFirstChild()), m_conn);
		} catch (Exception e) {
			// Any failure, checked or unchecked, becomes a RuntimeException carrying only the
			// original exception's toString text.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * The CLOB is opened with mode 0, read whole from position 1 and closed before parsing; the
	 * text then goes to the overload above.
	 */
	public static Struct gmlToSTRUCT(CLOB input) throws SQLException {
		input.open(0);
		String gml = input.getSubString(1, (int) input.length());
		input.close();
		return gmlToSTRUCT(gml, m_conn);
	}

	/**
	 * Reads the CLOB whole and passes the text on with the release version, so the static GML
	 * state is set around the parse.
	 */
	public static Struct gmlToSTRUCT(CLOB input, String releaseVersion)
			throws SQLException {
		input.open(0);
		String gml = input.getSubString(1, (int) input.length());
		input.close();
		return gmlToSTRUCT(gml, releaseVersion);
	}

	public static Struct gml311ToSTRUCT(String gml, String releaseVersion) throws SQLException {
		// Same pattern as gmlToSTRUCT with a version: static GML3g state is set for the parse and
		// cleared afterwards.
		GML3g.setsrsNameSpace(releaseVersion);
		GML3g.setConnection(m_conn);
		Struct retValue = gml311ToSTRUCT(gml, m_conn);
		GML3g.setsrsNameSpace(null);
		GML3g.setConnection(null);
		return retValue;
	}

	@Deprecated
	//Connection argument for gml311ToSTRUCT() method no longer used. Use gml311ToSTRUCT(String gml)
	public static Struct gml311ToSTRUCT(String gml, Connection c) throws SQLException {
		// Same parser settings as the GML path: no entity reference expansion and an expansion
		// depth of 1.
		DOMParser parser = new DOMParser();
		parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef",false);
		parser.setAttribute("oracle.xdkjava.security.entityExpansionDepth",1);
		StringReader stringreader = new StringReader(gml);
		try {
			parser.parse(stringreader);
			// The first child of the document is converted by GML3g and stored through m_conn.
			return JGeometry.store(GML3g.fromNodeToGeometry(parser.getDocument().getFirstChild()), m_conn);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Reads the CLOB whole and delegates to the overload taking a Connection.
	 */
	public static Struct gml311ToSTRUCT(CLOB input) throws SQLException {
		input.open(0);
		String gml = input.getSubString(1, (int) input.length());
		input.close();
		return gml311ToSTRUCT(gml, m_conn);
	}

	/**
	 * Reads the CLOB whole and delegates to the version-aware overload.
	 */
	public static Struct gml311ToSTRUCT(CLOB input, String releaseVersion) throws SQLException {
		input.open(0);
		String gml = input.getSubString(1, (int) input.length());
		input.close();
		return gml311ToSTRUCT(gml, releaseVersion);
	}
        
	public static Struct kmlToSTRUCT(String kml,Connection conn) throws SQLException {
		// Parsed with the same entity settings as the GML paths; the conn argument is not used and
		// the result is stored through m_conn.
		DOMParser parser = new DOMParser();
		parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef",
				false);
		parser.setAttribute("oracle.xdkjava.security.entityExpansionDepth",1);
		StringReader stringreader = new StringReader(kml);
		try {
			parser.parse(stringreader);
			return JGeometry.store(KML.fromNodeToGeometry(parser.getDocument().getFirstChild()), m_conn);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Reads the CLOB whole and delegates with the shared connection.
	 */
	public static Struct kmlToSTRUCT(CLOB input) throws SQLException {
		input.open(0);
		String kml = input.getSubString(1, (int) input.length());
		input.close();
		return kmlToSTRUCT(kml, m_conn);
	}

	/**
	 * Uses the shared connection; when it is null the call fails with the conn is null message.
	 */
	public static BLOB structToWkb(Struct input) throws SQLException {
      return structToWkb(input, m_conn);
	}

	/**
	 * Converts the checked geometry exception into a RuntimeException with its specifics.
	 */
	public static BLOB structToWkb(Struct input, Connection conn) throws SQLException {
        try
        {
        	return structToWkb2(input,conn);
        }
        catch(GeometryExceptionWithContext e)
        {
        	throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
        }
	}

	protected static BLOB structToWkb2(Struct input, Connection conn) throws SQLException,GeometryExceptionWithContext {
	      // A null input gives a null BLOB before the connection is checked, so null passes
	      // through even without a connection.
	      if (input == null) {
	          return null;
	      }

	      if (conn == null) {
	          throw new RuntimeException("conn is null.");
	      }

	      try {
	      	// The WKB adapter produces the encoding in memory before any LOB is created, so an
	      	// encoding error creates no temporary BLOB.
	      	byte[] bytes = m_wkbAdapter.fromStruct(input);
	        // A cached temporary BLOB with session duration remains usable after this call
	        // returns, until the session ends or it is freed.
	        BLOB result = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
	        result.open(BLOB.MODE_READWRITE);
	        // The stream is flushed and closed before the LOB is closed so that all bytes are
	        // written before the BLOB goes to the caller.
	        OutputStream outStr = result.getBinaryOutputStream();
	        outStr.write(bytes);
	        outStr.flush();
	        outStr.close();
	        result.close();
	        return result;
	      } catch (IOException e) {
	        throw new RuntimeException(e.toString());
	      }
	}

	/**
	 * Uses the shared connection for the temporary CLOB.
	 */
	public static CLOB structToWkt(Struct input) throws SQLException {
      return structToWkt(input, m_conn);
	}

	/**
	 * Returns the WKT as a string instead of a CLOB; geometry exceptions are wrapped like the LOB
	 * variants.
	 */
	public static String structToWktString(Struct input) throws SQLException {
		try
		{
			return structToWktString2(input);
		}
		catch(GeometryExceptionWithContext e)
		{
			throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
		}
	}

	public static CLOB structToWkt(Struct input, Connection conn) throws SQLException {
		try
		{
			return structToWkt2(input,conn);
		}
		catch(GeometryExceptionWithContext e)
		{
			throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
		}
	}
	
	/**
	 * Same null rules as structToWkb2: a null input gives null, and a null connection throws.
	 */
	protected static CLOB structToWkt2(Struct input, Connection conn) throws SQLException,GeometryExceptionWithContext {
      if (input == null) {
          return null;
      }

      if (conn == null) {
          throw new RuntimeException("conn is null.");
      }

      try {
      	byte[] bytes = m_wktAdapter.fromStruct(input);
        CLOB result = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
        result.open(CLOB.MODE_READWRITE);
        // The WKT bytes are written through the ASCII stream of a session-duration temporary CLOB.
        OutputStream outStr = result.getAsciiOutputStream();
        outStr.write(bytes);
        outStr.flush();
        outStr.close();
        result.close();
        return result;
      } catch (IOException e) {
        throw new RuntimeException(e.toString());
      }
	}

	protected static String structToWktString2(Struct input) throws SQLException,GeometryExceptionWithContext {
      if (input == null) {
          return null;
      }
      
      // The bytes are decoded with the platform default charset by the String constructor.
      final byte[] bytes = m_wktAdapter.fromStruct(input);
      // Output longer than 4000 bytes is cut to its first 4000; for example a 5000-byte WKT
      // returns only the leading 4000 bytes, while a 3000-byte one is returned whole.
      if(bytes.length > 4000) {
        return new String(bytes, 0, 4000);
      } else {
        return new String(bytes);
      }
	}

        public static String validateWkt(CLOB input)
        {
                // Uses the shared connection for the trial conversion.
                return validateWkt(input,m_conn);
        }


        /**
         * The result object is built and discarded; TRUE means it parsed, a geometry error gives
         * its Oracle message and context, and any other exception, including SQLException from
         * reading the LOB, gives FALSE.
         */
        public static String validateWkt(CLOB input, Connection conn)
        {
                try
                {
                        wktToSTRUCT2(input,conn);
                        return "TRUE";
                }
                catch(GeometryExceptionWithContext e)
                {
                        return e.getOracleErrorMessage() + " " + e.getContext(); 
                }               
                catch(Exception e)
                {
                        return "FALSE";
                }
        }


        public static String validateWkt(String input) 
        {
                return validateWkt(input,m_conn);
        }

        /**
         * Same three outcomes as the CLOB variant, for WKT given as a string.
         */
        public static String validateWkt(String input, Connection conn)
        {
                try
                { 
                        wktToSTRUCT2(input,conn);
                        return "TRUE";
                }
                catch(GeometryExceptionWithContext e)
                {
                        return e.getOracleErrorMessage() + " " + e.getContext(); 
                }               
                catch(Exception e)
                {
                return "FALSE";
            	}
        }
	
        public static String validateWkb(BLOB input)
        {	
                return validateWkb(input,m_conn);
       	}

        /**
         * Same three outcomes for WKB: TRUE, the error message with context, or FALSE.
         */
        public static String validateWkb(BLOB input, Connection conn)
        {	
                try
                {
                        wkbToSTRUCT2(input,conn);
                        return "TRUE";
                }
                catch(GeometryExceptionWithContext e)
                {
                        return e.getOracleErrorMessage() + " " + e.getContext(); 
                }               
                catch(Exception e)
                {
                        return "FALSE";
                }
        }
    
    public static NUMBER validate_layer_with_context_3D(String table, String geomColumn, String resultsTable, NUMBER batchSize, String isGeodetic, NUMBER a, NUMBER b,
						  NUMBER height, NUMBER SRID, NUMBER gtolerance, NUMBER output_type_ignore)
	throws SQLSyntaxErrorException,SQLException,Exception
    {
	Statement selectStmt = null;
	Statement insertStmt = null;
	ResultSet selectRs = null;
	PreparedStatement rowIdStmt = null;
	int total = 0;

	// reasonable commit interval
	final int interval = batchSize.intValue();
	// With an interval of 0 or less, ++count never equals it, so the only commit is the final one
	// after the summary row.
	int count = 0;

	// enclosed tableName and geomColumn in potential double quotes
	String geomColumn2;
	String table2;
	String resultsTable2;
        try
        {
	    // The three names are quoted first; if quoting fails the method returns 0 before
	    // autocommit is changed.
	    geomColumn2   = Util.enquoteNameSQLName(m_conn, geomColumn);
	    table2        = Util.enquoteTableName(m_conn, table);
	    resultsTable2 = Util.enquoteTableName(m_conn, resultsTable);
	}
	catch (SQLException sqle)
        {
	    return new NUMBER(0);
        }

	try
	{
	    // Autocommit is switched off so that the results table is committed in batches of interval
	    // rows.
	    m_conn.setAutoCommit(false);
		
	    // Execute SELECT geometry ...
	    selectStmt = 
		m_conn.createStatement();
	    String sql2 = "SELECT rowid, " + 
		Util.enquoteNameSQLName(m_conn, geomColumn2)  + 
		"  FROM " + Util.enquoteTableName(m_conn, table2);
	    // Every row of the table is read: its rowid and the geometry column.
	    selectRs  = selectStmt.executeQuery(sql2);
	    
	    // Write messages to the results table
            String resultsTableInsertSql = 
		"INSERT INTO " + Util.enquoteTableName(m_conn, resultsTable2) + " VALUES (?,?)";


	    // Result rows have two columns, the rowid of the checked row and its message.
	    rowIdStmt = m_conn.prepareStatement(resultsTableInsertSql);
                
	    String msg;
            while (selectRs.next()) {

		RowId rid     = selectRs.getRowId(1);

		Object object = null;
		
		// A SQL NULL geometry arrives as null and is recorded as the message NULL without
		// validation.
		object = selectRs.getObject(2);
		++total;
		
		if(object != null)

		    msg =  validateGeom((Struct)object,isGeodetic,a,b,height,SRID,gtolerance,output_type_ignore);
		else
		    msg="NULL"; 
		// Only rows whose message does not start with TRUE get a result row, so valid rows appear
		// only in the total.
		if(! msg.substring(0,4).equals("TRUE"))
		{
		    rowIdStmt.setRowId(1, rid);
		    rowIdStmt.setString(2, msg);
		    rowIdStmt.executeUpdate();
		}
		
		// count restarts after each commit, so a commit happens every interval rows.
		if(++count == interval) {
		    m_conn.commit();
		    count=0;
		} 
	    }

	    rowIdStmt.close();
	    // The summary row uses NULL as its rowid so it cannot be mistaken for a checked row.
	    rowIdStmt = 
		m_conn.prepareStatement("INSERT INTO " + Util.enquoteTableName(m_conn, resultsTable2) + " VALUES (NULL, ?)");
	    // Insert Total Rows processed into the results table
	    rowIdStmt.setString(1, "Rows Processed "  + String.valueOf(total) );
	    rowIdStmt.executeUpdate();     
			
	    // This commit also covers the rows written since the last batch commit.
	    m_conn.commit();
	}
        catch(OracleSQLException e)
        {
    	    // Every exception type is caught and mapped to 0, so a failure part-way also returns 0
    	    // even though earlier batches may already be committed.
    	    return new NUMBER(0);
        }
        catch(SQLSyntaxErrorException e)
        {
    	    return new NUMBER(0);
        }
        catch(SQLException e)
        {
	    return new NUMBER(0);
        }
        catch(Exception e)
        {
	    return new NUMBER(0);
        }
	finally
	{
        // Resources are closed in reverse order of use; insertStmt is never assigned, so its check
        // is skipped.
        try 
        {
            if (selectRs != null)
            {
                selectRs.close(); selectRs = null;
            }
            if (insertStmt != null)
            {
                insertStmt.close(); insertStmt = null;
            }
            if (rowIdStmt != null)
            {
                rowIdStmt.close(); rowIdStmt = null;
            }
            if (selectStmt != null)
            {
                selectStmt.close(); selectStmt = null;
            }
        }
        catch (OracleSQLException e1)
        {
	    // A return inside finally replaces the pending result, so a failure while closing makes
	    // the method return 0 instead of the total.
	    return new NUMBER(0);
        }
        catch (SQLSyntaxErrorException e1)
        {
	    return new NUMBER(0);
        }
        catch (SQLException e1)
        {
	    return new NUMBER(0);
        }
        catch (Exception e1)
        {
	    return new NUMBER(0);
        }
	}
		
	// The total counts every row read, including null and invalid ones.
	return new NUMBER(total);
    }

//****************3D Start*****************************************

    public static Struct centroid_3d(Struct geo1,NUMBER tolerance) throws Exception,SQLException
        {
                // The input is loaded without geodetic parameters and turned into a J3D_Geometry
                // by the usual point or element split.
                JGeometry g1 = JGeometry.loadJS(geo1);
                J3D_Geometry j3_g1=null;
                if(g1.getElemInfo()==null)
                        j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

                J3D_Geometry result=null;

                try 
                {
                  result = j3_g1.centroid3d(tolerance.doubleValue());
                } 
                 catch (Exception e) 
                {
                  throw e;
                }
                // A null centroid gives a null Struct; otherwise the first three ordinates of the
                // result become a new point JGeometry with the result's SRID.
                if(result==null)
                    return null;
                    else

                return JGeometry.store(new JGeometry(result.getOrdinatesArray()[0],result.getOrdinatesArray()[1],result.getOrdinatesArray()[2],result.getSRID()), m_conn);
        }

        public static Struct extrusion2(Struct geo1, SdoNumberArray angle, SdoNumberArray height, NUMBER sRID, NUMBER tolerance) throws Exception,SQLException
        {

                JGeometry g1=JGeometry.loadJS(geo1);
                JGeometry result;
                // Both double arrays are sized from their inputs but filled only when more than
                // one angle is given.
                double[] ang = new double[angle.length()];
                double[] heig = new double[height.length()];
                int tol;
                        // The tolerance is truncated to an int, with null meaning 0.
                        if(tolerance==null)
                                tol=0;
                        else
                                tol=tolerance.intValue();
                try
                {
                // A single angle selects the scalar overload, which also takes only the first
                // height; otherwise all angles and heights are copied out and the array overload
                // is used.
                if(angle.length()==1)
                {

                                result=J3D_Geometry.extrusion(g1,angle.getArray()[0].doubleValue(),height.getArray()[0].doubleValue(),m_conn,sRID.doubleValue(),tol);
                }
                else
                {
                        for(int i=0;i<angle.length();i++)
                                ang[i]=angle.getArray()[i].doubleValue();

                        for(int i=0;i<height.length();i++)
                                heig[i]=height.getArray()[i].doubleValue();

                        result=J3D_Geometry.extrusion(g1,ang,heig,m_conn,sRID.doubleValue(),tol);
                }
                }

                catch (Exception e)
                {
                        // the error number is returned as the gtype of a dummy geometry
                        String msg=e.toString();
                        // toString has the form of class name, colon and message, so the text
                        // after the first space is the message.
                        msg=msg.substring(msg.indexOf(" ")+1);
                        int errNo=0;
                        // A five-character message is parsed whole, since with no further space
                        // indexOf gives -1 and substring starts at 0; otherwise its first five
                        // characters are parsed, for example 13000 from "13000 some text". A
                        // non-numeric value throws NumberFormatException out of the catch.
                        if(msg.length()==5)
                        {
                                errNo=Integer.valueOf(msg.substring(msg.indexOf(" ")+1));
                        }
                        else
                        {
                                errNo=Integer.valueOf(msg.substring(0,5));
                        }

                        // The error is reported as a stored dummy geometry whose gtype is the
                        // error number, with SRID 0 and one point element at the origin, instead
                        // of an exception.
                        return JGeometry.store(new JGeometry(errNo,0,new int[]{1,1,1},new double[]{0.0,0.0,0.0}), m_conn);
                }
                return JGeometry.store(result, m_conn);

        }

        public static Struct ringUnionApprox(Struct geo1, NUMBER gtolerance) throws Exception,SQLException
        {
           // The input is loaded and handed to ringUnion; the traced outline is stored through
           // m_conn.
           JGeometry g1=JGeometry.loadJS(geo1);
           JGeometry res=null;
           try
	   {    
                   res=ringUnion(g1,gtolerance.doubleValue());
		   
           } 
	   catch (Exception e) 
  	   {
              	throw e;
            }
            return JGeometry.store(res, m_conn);
        }

    // Stores in cc_st[n] / cc_end[n] the index of the left-most / right-most point of a ring
    private static void compStarts(double[] ords, int[] cc_st, int[] cc_end, int n, double gtolerance)
    {
        int i=0, numPnts;
        double minU = 0.0;  
        double minV = 0.0;

        double maxU = 0.0;  
        double maxV = 0.0;  


        // Ordinates are read as x,y pairs, and the loop stops before the last pair, which in a
        // closed ring repeats the first.
        numPnts = ords.length/2;

        for (i=0; i<(numPnts-1); i++)
        {

            double currU = ords[2*i];
            double currV = ords[2*i+1];

            // A point becomes the new minimum when its U is below minU plus the tolerance, so U
            // values within tolerance of the minimum count as ties.
            if(i==0 || currU<=minU+gtolerance)
            {
                // on a tie in U a point with a higher V is skipped entirely
                if (i>0 && Math.abs(currU-minU)<gtolerance && currV>minV)
                    continue;
                minU = currU;
                minV = currV;
                cc_st[n] = i;
            }

            // For the right-most point a U tie keeps the higher V: a later point within tolerance
            // of maxU replaces it unless its V is lower. Example with tolerance 0.01: after (5,1),
            // the point (5.005,3) moves cc_end to it, while (5.005,0) does not.
            if((i==0 || currU>=maxU-gtolerance) &&
               (i<=0 || !(Math.abs(currU-maxU)<gtolerance) || !(currV<maxV)))
            {
                maxU = currU;
                maxV = currV;
                cc_end[n] = i;
            } 
        } 
    }

    private static int getNextIdx(double[] ords, int nIdx, 
        double currY, double currX, double gtolerance)
    {
        int retIdx, startIdx, i, numPnts;
        double minYabs, startX, newdx, newdy;

        numPnts = ords.length/2;
        startIdx = nIdx;
 
        // When the point at nIdx is the current position itself, the search starts at the next
        // point, wrapping at the end, so the trace cannot stand still.
        if (samePt(ords[2*nIdx], ords[2*nIdx+1], currX, currY, gtolerance))
	        startIdx = (startIdx+1)%(ords.length/2);
        retIdx = startIdx;
        startX = ords[2*startIdx];
        // minYabs stays at the start point's y distance, so the walks continue while each point is
        // closer in y to currY than the start point is.
        minYabs = Math.abs(ords[2*startIdx+1]-currY);

        // check to the right
        nIdx = retIdx;
        // The forward walk only looks at neighbours whose x is within tolerance of the start
        // point's x, that is the same vertical run.
        for (i=1; i<numPnts; i++)
        {
            nIdx = (nIdx+1)%numPnts;
            newdx = startX-ords[2*nIdx];

            // don't check arbitrarily far away
            if (((newdx<0)?(-newdx):(newdx))>gtolerance)
                break;

            newdy = currY-ords[2*nIdx+1];

            // we stop checking if the y distance starts increasing again
            if (((newdy<0)?(-newdy):(newdy))>=minYabs)
                break;
            retIdx = nIdx;
        }

        // check to the left
        nIdx = retIdx;
        // The backward walk starts from the forward walk's result, not from startIdx, and uses the
        // same two stop rules.
        for (i=1; i<numPnts; i++)
        {
            nIdx = (nIdx-1+numPnts)%numPnts;
            newdx = startX-ords[2*nIdx];

            // don't check arbitrarily far away
            if (((newdx<0)?(-newdx):(newdx))>gtolerance)
                break;

            newdy = currY-ords[2*nIdx+1];

            // we stop checking if the y distance starts increasing again
            if (((newdy<0)?(-newdy):(newdy))>=minYabs)
                break;
            retIdx = nIdx;
        }
        return retIdx;
     }

    private static void getFirstPt( double[][] ords, int[] cc_ind, int nc,
        boolean getRight, int[] maxIdx, double[] xCoord, double[] yCoord)
    {
        int i;
	    double maxXcoord = 0.0, maxYcoord = 0.0, currXCoord, currYCoord;
   
        // With getRight the ring whose indexed point has the smallest x is chosen, stored in
        // maxXcoord; without it the largest x. The strict comparisons keep the earliest ring on a
        // tie.
        if (getRight)
        {
            for (i=0; i<nc; i++)
            {
                currXCoord = ords[i][2*cc_ind[i]];
                currYCoord = ords[i][2*cc_ind[i]+1];
                if (i==0 || currXCoord<maxXcoord)
                {
                    maxXcoord = currXCoord;
                    maxYcoord = currYCoord;
                    maxIdx[0] = i;
                } 
                
             }
        }
        else
        {
            for (i=0; i<nc; i++)
            {
                currXCoord = ords[i][2*cc_ind[i]];
                currYCoord = ords[i][2*cc_ind[i]+1];
                if (i==0 || currXCoord>maxXcoord)
                {
                    maxXcoord = currXCoord;
                    maxYcoord = currYCoord;
                    maxIdx[0] = i;
                } 
                
            }
       }
       // Both coordinates and the ring index are returned through one-element arrays, since the
       // method returns nothing.
       xCoord[0] = maxXcoord;
       yCoord[0] = maxYcoord;
    }


    private static boolean betterCand(double currDX, double currDY,  
           double currSlope, double newDX, double newDY, double newSlope, double gtolerance)
    {

        // We do this test first in order to make sure we always go forward!

        if (currDX < 0.0) 
            return false;

        // If currDX is same as newDX (within gtolerance)
        if (Math.abs(currDX-newDX)<gtolerance)
        {
            // Callers pass the candidate as the curr arguments and the best so far as the new
            // ones; true means the candidate replaces the best. When both steps are vertical,
            // same-sign dy prefers the smaller |dy|, and otherwise the candidate wins only when
            // the best's dy is negative.
            if (Math.abs(currDX)<gtolerance)
            {
                if ((currDY>0.0 && newDY>0.0) ||
                    (currDY<0.0 && newDY<0.0))
                    return (Math.abs(currDY)<Math.abs(newDY));
                else
                    return (newDY<0.0);
                             
            }
           
            // With equal dx, a candidate with no vertical change wins, while a horizontal best is
            // kept against any sloped candidate.
            if (Math.abs(currDY)<gtolerance)
                return true;

            if (Math.abs(newDY)<gtolerance)
                return false;

            if ((currDY>0.0 && newDY>0.0) || (currDY<0.0 && newDY<0.0))
                return (Math.abs(currDY) < Math.abs(newDY));

            return (newDY<0.0);

         }

        // Without a dx tie, a horizontal candidate that is closer in x wins; failing that, the
        // larger slope dy/dx wins.
        if (Math.abs(currDY)<gtolerance && currDX<newDX)
            return true;

        return (currSlope > newSlope);
    } 
 
 
    private static boolean getNextPt( double[][] ords, int[] cc_st, int[] cc_end, 
         int[] cc_idx, int nc, boolean getRight, double gtolerance, double[] currX, 
         double[] currY)
    {
       // Looks for an edge on some ring that leaves the current x,y pair in the
       // requested direction. The chosen ring's cc_idx is moved past that edge,
       // or set to -1 once the ring's last point has been reached.

       int i, currIdx, numPnts, bestStartIdx = -1, bestNextIdx = 0;
       double nextX, nextY, bestX = 0.0, bestY = 0.0;
       double newdx, newdy, newSlope, bestSlope = 0.0, bestdx = -1.0;
       double bestdy = -1.0, currDX = currX[0], currDY = currY[0];
 
       if (getRight)
       {
          
           for (i=0; i<nc; i++)
           {

               // skip curves that are already exhausted
               if (cc_idx[i] == -1)
                   continue;
               // numPnts counts every pair, including the closing one, and all index moves wrap
               // modulo this count.
               numPnts = ords[i].length/2;

               // skip the points left of the current x
               while (!samePt( ords[i],cc_idx[i],cc_end[i],gtolerance))  
               {
                   // Points left of currX are passed over until the ring's right-most point;
                   // cc_idx is moved for each ring examined, not only for the ring finally chosen.
                   if (ords[i][2*cc_idx[i]]>=currDX)  
                   {
                      break;
                   } 
                   cc_idx[i] = (cc_idx[i]+1)%numPnts;
               }
			
               // At the ring's start point getNextIdx chooses among points that share its x;
               // anywhere else the indexed point is used as it is.
               currIdx = (cc_st[i] != cc_idx[i])? (cc_idx[i]):
                                getNextIdx(ords[i], cc_idx[i],
                                   currDY, currDX, gtolerance);

               nextX = ords[i][2*currIdx];
               nextY = ords[i][2*currIdx+1];
     		
               // since we increase x we need to make certain we are not already beyond
			   // currX, if so leave
               if (nextX<currDX)    
                  continue;    
     
               newdx = nextX-currDX;
               // newdy is positive when the next point is lower, so the larger slope betterCand
               // prefers is the steepest drop; going right the trace favours the lowest way
               // forward.
               newdy = currDY-nextY;

               // check for horizontal line
               if (Math.abs(newdy)<gtolerance)
               {
                   newSlope=0.0;
               }
               else if(Math.abs(newdx)<gtolerance)
               {
                   // A vertical step gets an infinite slope with the sign of dy, so going right a
                   // straight drop beats any finite slope and a straight rise loses to it.
                   newSlope = newdy>0.0?Double.POSITIVE_INFINITY:Double.NEGATIVE_INFINITY;
               }
               else
               {
                   newSlope = newdy/newdx;
               } 

               // The first usable candidate is always taken; later ones replace it only through
               // betterCand.
               if (bestStartIdx != -1 && !betterCand(newdx, newdy, newSlope, bestdx, bestdy, bestSlope, gtolerance))
                   continue;

               bestdx = newdx;
               bestdy = newdy;
               bestSlope = newSlope;
               bestStartIdx = i;
               bestX = nextX;
               bestY = nextY;

               // a curve whose last point was reached is marked as exhausted
               bestNextIdx = samePt( ords[i],currIdx,cc_end[bestStartIdx],gtolerance)?(-1):
                              ((currIdx+1)%numPnts);
           }
 
           // Now the best starting point for next extrusion is bestStartIdx
           if (bestStartIdx == -1)
               return false;
           // Only the chosen ring's index is updated here, to the point after the one taken or to
           // -1.
           cc_idx[bestStartIdx] = bestNextIdx;
           currX[0] = bestX;
           currY[0] = bestY;
       }
       else // Get left
       {

           for (i=0; i<nc; i++)
           {

              // skip curves that are already exhausted
              if (cc_idx[i] == -1)
                   continue;

              numPnts = ords[i].length/2;

              // skip the points right of the current x
              while (!samePt( ords[i],cc_idx[i],cc_st[i],gtolerance))
              {
                  // Going left the walk passes points right of currX and stops at the ring's start
                  // point, which is this direction's end.
                  if (ords[i][2*cc_idx[i]]<=currDX)  
                  {
                      break;
                  } 
                  cc_idx[i] = (cc_idx[i]+1)%numPnts;
              }
                  
               // Going left the ring's end point plays the role of the start, so getNextIdx is
               // used when the index stands on cc_end.
               currIdx = (cc_end[i] != cc_idx[i])? (cc_idx[i]):
                            getNextIdx(ords[i], cc_idx[i], currDY, currDX, gtolerance);

               // since we decrease x we need to make certain we are not already beyond
			   // currX, if so leave 
               nextX = ords[i][2*currIdx];
               nextY = ords[i][2*currIdx+1];
               if (nextX>currDX)
                   continue;    
     
               newdx = currDX-nextX;
               // Here newdy is positive when the next point is higher, so the same slope rule
               // favours the highest way going left; the two passes thus take opposite sides.
               newdy = nextY-currDY;

               // check for horizontal line
               if (Math.abs(newdy)<gtolerance)
               {       
                   newSlope=0.0;
               }     
               else if(Math.abs(newdx)<gtolerance)
               {      
                   newSlope = newdy>0.0?Double.POSITIVE_INFINITY:Double.NEGATIVE_INFINITY;
               }   
               else
               {      
                   newSlope = newdy/newdx;
               } 

               if (bestStartIdx != -1 && !betterCand (newdx,newdy,newSlope,bestdx,bestdy,bestSlope,gtolerance))
                   continue;

               bestdx = newdx;
               bestdy = newdy;
               bestSlope = newSlope;
               bestStartIdx = i;
               bestX = nextX;
               bestY = nextY;

               // a curve whose last point was reached is marked as exhausted
               bestNextIdx = samePt( ords[i],currIdx,cc_st[bestStartIdx],gtolerance)?(-1):
                             ((currIdx+1)%numPnts);
           }
 
           // Now the best starting point for next extrusion is bestStartIdx
           if (bestStartIdx == -1)
               return false;
           cc_idx[bestStartIdx] = bestNextIdx;
           currX[0] = bestX;
           currY[0] = bestY;
        }
      // At this point bestStartIdx is always set, because the no-candidate case has already
      // returned false.
      return (bestStartIdx != -1);
    }

    /**
     * Both coordinate differences must be strictly below the tolerance, so the match area is a
     * square, not a circle: with tolerance 0.1, (0,0) and (0.09,0.09) match, while (0,0) and
     * (0.1,0) do not.
     */
    private static boolean samePt(double pt1X, double pt1Y, double pt2X, double pt2Y, double gtolerance)
    {
        double dx = pt1X-pt2X;
        double dy = pt1Y-pt2Y;
        return ((dy<0)?(-dy):(dy))<gtolerance && ((dx<0)?(-dx):(dx))<gtolerance;
    }

    /**
     * i and j are point numbers, not ordinate positions: point i sits at 2*i and 2*i+1.
     */
    private static boolean samePt(double[] coord1, int i, int j, double gtolerance)
    {
        return samePt(coord1[2*i], coord1[2*i+1], coord1[2*j], coord1[2*j+1], gtolerance);
    }

 
    protected static JGeometry ringUnion(JGeometry geom, double gtolerance) 
    {
      // Traces the outline of all element rings, first from the left-most point
      // to the right-most one and then back, and returns it as a single polygon.
      JGeometry[] cgs = geom.getElements();
      // Each element of the input is treated as one ring, and every per-ring array below is
      // indexed by element number.
      int nc = cgs.length;
      int[] cc_st = new int[nc]; 
      int[] cc_end = new int[nc];
      int[] cc_ind = new int[nc];
      double[] currX = new double[1];
      double[] currY = new double[1];
      double[] leftstop = new double[1];
      double[] fstop = new double[1];
      double[] rightstop = new double[1];
      double[] sstop = new double[1];

      int[] rightIdx = new int[1];
      int[] leftIdx = new int[1];
      double[][] ords = new double[nc][];
      
      for (int i=0; i<nc; i++)
          ords[i] = cgs[i].getOrdinatesArray(); 
    	
       // compStarts fills the left-most and right-most point index of each ring before any
       // tracing.
       for (int i=0; i<nc; i++)
           compStarts(ords[i], cc_st, cc_end, i, gtolerance);
        
        // The output is sized to the input's total ordinate count, which limits how many points
        // the trace can write.
        double[] output_ords = new double[geom.getOrdinatesArray().length];
        
        // The result is a single exterior ring of straight segments starting at offset 1.
        int[] elem_info = {1,1003,1};

        // leftstop and fstop become the x and y of the left-most start among all rings, and
        // leftIdx its ring.
        getFirstPt(ords, cc_st, nc, true, leftIdx, leftstop, fstop);
        // rightstop and sstop become the x and y of the right-most end among all rings, and
        // rightIdx its ring.
        getFirstPt(ords, cc_end, nc, false, rightIdx, rightstop, sstop);
        
        // The first pass starts every ring at its left-most point.
        for (int i=0; i<nc; i++)
            cc_ind[i]=cc_st[i];
         
        currX[0]=leftstop[0];
        currY[0]=fstop[0];
	
        int k=0; // number of pts in output array
        
        // go from the left-most point to the right-most one
        while (2*k+3<output_ords.length)
        {
            // The loop condition 2*k+3 < length keeps room for the current point and one closing
            // point.
            boolean moved = true;
            // Each point is written at slot k before it is checked against the previous slot.
            output_ords[2*k] = currX[0];
            output_ords[2*k+1] = currY[0];
            if (k > 0)
                moved = !samePt(output_ords, k, k-1, gtolerance);
            // Reaching the right stop breaks without advancing k, so the stop point stays at slot
            // k and is written there again as the first point of the return pass.
            if (samePt(currX[0],currY[0],rightstop[0],sstop[0],gtolerance) ||
                !getNextPt(ords, cc_st, cc_end, cc_ind, nc, true, gtolerance, currX, currY))
                break;
            // a repeated point is overwritten by the next one
            if (moved)
                ++k;
        }

        // The return pass restarts every ring at its right-most point; the ring holding the right
        // stop moves one point past it so the stop is not taken again at once.
        for (int i=0; i<nc; i++)
            cc_ind[i]=cc_end[i];
        cc_ind[rightIdx[0]] = (cc_ind[rightIdx[0]]+1)%(ords[rightIdx[0]].length/2);
        currX[0]=rightstop[0];
        currY[0]=sstop[0];

        // go back from the right-most point to the left-most one
        while (2*k+3<output_ords.length)
        {
            // Same write-then-check order as the first pass, now heading back toward the left
            // stop.
            boolean moved = true;
            output_ords[2*k] = currX[0];
            output_ords[2*k+1] = currY[0];
            if (k > 0)
                moved = !samePt(output_ords, k, k-1, gtolerance);
            if (samePt(currX[0],currY[0],leftstop[0],fstop[0],gtolerance) ||
                !getNextPt(ords, cc_st, cc_end, cc_ind, nc, false, gtolerance, currX, currY))
                break;
            if (moved)
                ++k;
        }

        // close the ring
        if (!samePt(output_ords, k-1, 0, gtolerance))
        {
            // The exact first point is written at slot k, over the approximate left stop left
            // there by the break. Example: kept points A, B, C and a stop back at A give k=3, so A
            // goes to slot 3 and k becomes 4.
            output_ords[2*k] = output_ords[0];
            output_ords[2*k+1] = output_ords[1];
            ++k;
        }

        // Only the first k points are copied out, dropping the unused tail of the oversized
        // buffer.
        double[] ringOrds = new double[2*k];
        for (int i=0; i<2*k; i++)
            ringOrds[i] = output_ords[i];

       // The outline keeps the input's SRID and gtype 2003.
       return new JGeometry(2003, geom.getSRID(), elem_info, ringOrds);
    } 

        public static Struct extract3d(Struct geo1,String strLabel) throws Exception
        {
                 JGeometry g1;
                // A null input returns null before any loading.
                if(geo1==null)
                    return null;
                else
                    g1 = JGeometry.loadJS(geo1);
                J3D_Geometry j3_g1=null;
                if(g1.getElemInfo()==null)
                        j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

                J3D_Geometry result=null;

                try 
                {
                  // The element matching the label is extracted and the result stored through
                  // m_conn.
                  result = j3_g1.getElementByLabel(strLabel);
                } 
                 catch (Exception e) 
                {
                  throw e;
                }
             return (JGeometry.store(result, m_conn));

        }
  


public static String  getlabelbyelement(Struct geo1,Struct geo2,NUMBER tolerance)throws Exception
        {
                 JGeometry g1;
                // A null for either input returns null before any 3D work.
                if(geo1==null)
                    return null;
                else
                    g1 = JGeometry.loadJS(geo1);
                JGeometry g2;
                if(geo2==null)
                    return null;
                else
                    g2 = JGeometry.loadJS(geo2);

                J3D_Geometry j3_g1=null,j3_g2=null;
                if(g1.getElemInfo()==null)
                        j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else
                j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

                if(g2.getElemInfo()==null)
                        j3_g2 = new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getPoint()[0], g2.getPoint()[1], g2.getPoint()[2]);
                else
                j3_g2=new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getElemInfo(), g2.getOrdinatesArray());

                String result = "";

                try
                {
                  // The tolerance is passed as a double, and the label string is returned as it
                  // is.
                  result = j3_g1.getLabelByElement(j3_g2,tolerance.doubleValue());
                }
                 catch (Exception e)
                {
                  throw e;
                }
             return result ;

        }
	
	public static String inside3d(Struct geo1, Struct geo2, String isGeodetic, NUMBER a, NUMBER b, NUMBER height, NUMBER dim, NUMBER SRID) throws Exception
	{
		double tMAJ=6378137.0;
		double tFL=0.003352810664747;
		double tHp=1.0;
		int lidsDim=0;
		boolean result;
		try 
		{
			// Same geodetic parameter handling as anyInteract, but no MBR length check follows.
			if(isGeodetic.equals("TRUE"))
			{
				if(height!=null)
					tHp=height.doubleValue();
				if(a!=null)
					tMAJ=a.doubleValue();
				if(b!=null)
					tFL=b.doubleValue();
				if(dim!=null)
					lidsDim=dim.intValue();
			}
			JGeometry g1 = JGeometry.loadJS(geo1, lidsDim,tMAJ, tFL);
			JGeometry g2 = JGeometry.loadJS(geo2, lidsDim,tMAJ, tFL);
			J3D_Geometry j3_g1=null;
			J3D_Geometry j3_g2=null;
			if(g1.getElemInfo()==null)
				j3_g1 = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
			else
				j3_g1=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());
			if(g2.getElemInfo()==null)
				j3_g2 = new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getPoint()[0], g2.getPoint()[1], g2.getPoint()[2]);
			else
				j3_g2=new J3D_Geometry(g2.getType(), g2.getSRID(), g2.getElemInfo(), g2.getOrdinatesArray());
			// The boolean result becomes TRUE or FALSE like anyInteract.
			result=j3_g1.inside3d(j3_g2,SRID.doubleValue(),isGeodetic);
		} 
		catch (Exception e) 
		{
                    throw e;
                }
		if(result)
			return "TRUE";
		else
			return "FALSE";
	}

        /**
         * Holds one point read from a point BLOB: a fresh copy of its first in_dim ordinates, two
         * integer ids, and the row's extra bytes kept by reference, or null when none were kept.
         */
        static class Ptclass {

          protected double [] ords;
          protected int ptn_id, pt_id;
          protected byte[] m_customDims;

            Ptclass
            (double[] in_ords, int in_dim, int in_ptn_id, int in_pt_id,  byte[] customDims)
            {
                // The values are copied, so a caller may reuse its source array for the next
                // point, which readpts does.
                ords = new double[in_dim];
                for (int i=0; i<in_dim; i++)
                this.ords[i] = in_ords[i];
                this.ptn_id = in_ptn_id;
                this.pt_id = in_pt_id;
                m_customDims = customDims;
            }
        }

        public static void readpts(BLOB pts_blob, int numPts, int lidsDim, Ptclass [] ptWRset, NUMBER nDims)
                throws SQLException, IOException
        {
             // Every row is taken to have the same size: lidsDim doubles, the extra bytes and two
             // 4-byte ints, which together with the doubles make (lidsDim+1)*8. Example: 10 rows
             // in 400 bytes with lidsDim 3 give 40 - 32 = 8 extra bytes per row. numPts must be
             // positive, as zero divides by zero.
             int extraBytesPerRow = Math.round(pts_blob.length()/numPts) - (lidsDim+1)*8;


            byte[] customDimBuffer = null;
            DataInputStream dataInStr = new DataInputStream(pts_blob.getBinaryStream());

            // One buffer is reused for every row, since each Ptclass copies it.
            double[] ords=new double[lidsDim];
            try
            {
            for (int k=0;k<numPts;k++)
            {
                customDimBuffer = null;
                for (int i=0;i<lidsDim;i++)
                    ords[i] = dataInStr.readDouble();
                // The extra bytes are kept only when nDims is 1 and skipped otherwise, so the
                // stream stays aligned on each row's two ids.
                if(extraBytesPerRow>0)
                {
                    if(nDims.intValue()==1)
                    {
                        customDimBuffer = new byte[extraBytesPerRow];
                        dataInStr.readFully(customDimBuffer);
                    }
                    else
                        dataInStr.skipBytes(extraBytesPerRow);

                }
                // The two ids follow the ordinates and extra bytes as 4-byte big-endian ints, the
                // DataInputStream format.
                int ptn_id=dataInStr.readInt();
                int pt_id=dataInStr.readInt();

                ptWRset[k] = new Ptclass(ords,lidsDim,ptn_id,pt_id, customDimBuffer);
             }
            }
            finally
            {
                // The stream is closed in finally even when a short BLOB makes a read throw.
                dataInStr.close();
            }

       }

//Writes binary pts in X,Y,Z,C1...cN, ptNum_ID, pt_ID
    public static void writepts(BLOB pts_blob, int ctr, int lidsDim, Ptclass [] nbrsArray,NUMBER nDims) throws SQLException, IOException
    {

        // Writing starts at position 1, the first byte of the BLOB.
        DataOutputStream dataOutStr = new DataOutputStream(pts_blob.setBinaryStream(1));

        for(int k=0;k<ctr;k++)
        {
            for(int i=0;i<lidsDim;i++)
                dataOutStr.writeDouble(nbrsArray[k].ords[i]);

           // Extra bytes are written only when the point has them and nDims is 1, mirroring
           // readpts, which keeps them only in that case.
           if(nbrsArray[k].m_customDims!=null)
             if (nDims.intValue()==1)
               dataOutStr.write(nbrsArray[k].m_customDims,0, nbrsArray[k].m_customDims.length);

             // The ids are written after the ordinates and any extra bytes, in the order readpts
             // expects.
             dataOutStr.writeInt(nbrsArray[k].ptn_id);
             dataOutStr.writeInt(nbrsArray[k].pt_id);
        }
        dataOutStr.close();
    }

            public static BLOB pctrclip(Struct mbr, Struct extraOrds, BLOB inptsBlob, NUMBER numPts, NUMBER dim, BLOB boundary, NUMBER lid, NUMBER tolerance,NUMBER nDims) throws SQLException,IOException,Exception
            {
                  //Create Temporary Lob Object
                  BLOB outPtsBlob = BLOB.createTemporary(m_conn, true, BLOB.DURATION_SESSION);
                  //Lids dimension
                  int lidsDim = dim.intValue();
                  // The tolerance widens both the extra-dimension ranges and the MBR interaction
                  // test.
                  double tol = tolerance.doubleValue();
                  int ctr=0,nCount=numPts.intValue();
                  // Both arrays hold up to nCount points; nbrsArray is filled only up to ctr.
                  Ptclass[] fromJavaPts = new Ptclass[nCount];
                  Ptclass[] nbrsArray = new Ptclass[nCount];

                  // All points are read into memory before any filtering.
                  readpts(inptsBlob, nCount,lidsDim,fromJavaPts,nDims);

                  // The MBR Struct is turned into a J3D_Geometry by the same point or element
                  // split as the 3D operations.
                  JGeometry geom =  JGeometry.loadJS(mbr);
                  J3D_Geometry geomMBR=null;
                  if(geom.getElemInfo()==null)
                      geomMBR = new J3D_Geometry(geom.getType(), geom.getSRID(), geom.getPoint()[0], geom.getPoint()[1], geom.getPoint()[2]);
                  else
                      geomMBR = new J3D_Geometry(geom.getType(), geom.getSRID(), geom.getElemInfo(), geom.getOrdinatesArray());

                  // min / max ranges of the extra dimensions beyond x,y,z
                  double[] minE = null;
                  double[] maxE = null;
                  int dimsE = 0;
                  // extraOrds holds two arrays, minimums then maximums, for the dimensions after
                  // x, y and z.
                  if(extraOrds!=null)
                  {
                      Object [] o = extraOrds.getAttributes();
                      minE = ((OracleArray)o[0]).getDoubleArray();
                      maxE = ((OracleArray)o[1]).getDoubleArray();
                      if (minE!=null && maxE!=null)
                          dimsE = minE.length<maxE.length?minE.length:maxE.length;
                      // The count is capped so that index 3+i2 stays inside each point's lidsDim
                      // ordinates.
                      if(dimsE>lidsDim-3)
                          dimsE = lidsDim-3;
                  }

                  for(int i_size = 0;i_size<nCount;i_size++)
                  {
                      boolean ptOutside=false;
                      if(dimsE>0)
                      {
                           for (int i2 = 0; i2 < dimsE; i2++)
                           {
                               // Each extra value must lie in its range widened by the tolerance.
                               // Example: range 10 to 20 with tolerance 0.5 keeps 9.6 and rejects
                               // 20.6.
                               if (minE[i2] > fromJavaPts[i_size].ords[3+i2]+tol || maxE[i2] + tol < fromJavaPts[i_size].ords[3+i2])
                               {
                                   ptOutside =true;
                                   break;
                               }
                           }
                      }

                      // Surviving points are tested in 3D as a 3001 point made from their first
                      // three ordinates, so lidsDim must be at least 3.
                      if(!ptOutside && geomMBR.anyInteract(new J3D_Geometry(3001,geomMBR.getSRID(),fromJavaPts[i_size].ords[0],fromJavaPts[i_size].ords[1],fromJavaPts[i_size].ords[2]),tol))
                          nbrsArray[ctr++] = fromJavaPts[i_size];
                  }
                  // With no point kept nothing is written, and the empty temporary BLOB is
                  // returned.
                  if (ctr>0)
                  {
                      writepts(outPtsBlob,ctr,lidsDim,nbrsArray,nDims);
                  }
                  return outPtsBlob;
            }

	public static Struct expandG3Dgeoms(Struct geo1) throws Exception
        {
                 JGeometry g1;
                // A null input returns null; otherwise the expanded geometry is stored through
                // m_conn.
                if(geo1==null)
                    return null;
                else
                    g1 = JGeometry.loadJS(geo1);
                J3D_Geometry j3_g=null;
                if(g1.getElemInfo()==null)
                        j3_g = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else
                    j3_g=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

                J3D_Geometry result=null;

                try 
                {
                    result = J3D_Geometry.expandGeom(j3_g);
                } 
                 catch (Exception e) 
                {
                  throw e;
                }
             return JGeometry.store(result, m_conn);
        }
		
		public static Object[] toGeo3DLRSInfo(Struct geo1) throws Exception
        {
        	// Slot 0 receives the J3D_Geometry and slot 1 the measures; slot 1 stays null for a
        	// point or a non-LRS input.
        	Object[] returnObject = new Object[2];
        	
                if(geo1==null)
                {
                    returnObject[0]=null;
                    returnObject[1]=null;
                    return returnObject;
                }
		 JGeometry g1 = JGeometry.loadJS(geo1);
                J3D_Geometry j3_g=null;
                if(g1.getElemInfo()==null)
                        j3_g = new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getPoint()[0], g1.getPoint()[1], g1.getPoint()[2]);
                else if (g1.isLRSGeometry())
                {
					// if a geometry is LRS, don't pass the measure dimension
					int length=g1.getElemInfo().length;
					// For a 3D LRS geometry getDimensions gives 4, so three ordinates per point
					// are kept and one measure dropped.
					int originalDim=g1.getDimensions()-1;
					int lrsDims=originalDim+1;
					
					int[] newElemInfo = new int[length];
					newElemInfo[0]=1;
					// Offsets are shifted exactly as in length: o becomes o - (o-1)/lrsDims, for
					// example 9 becomes 7 with lrsDims 4.
					for(int i=1;i<length;i++)
					{
						if((i%3)==0)
							newElemInfo[i]=g1.getElemInfo()[i]-((g1.getElemInfo()[i]-1)/(originalDim+1));
						else
							newElemInfo[i]=g1.getElemInfo()[i];
					}
					double[] newOrdinate = new double[originalDim*g1.getOrdinatesArray().length/lrsDims];
					double[] measures = new double[g1.getOrdinatesArray().length/lrsDims];
					
					for (int i=0, mes=0; i<g1.getOrdinatesArray().length/lrsDims; i++, mes++)
					{
						for (int j=0;j<originalDim; j++)
						{
							newOrdinate[i*originalDim+j]=g1.getOrdinatesArray()[i*lrsDims+j];
						}
						// The measure is the value after the kept ordinates of each point,
						// collected in point order.
						measures[mes] = (double)g1.getOrdinatesArray()[i*lrsDims+originalDim];
					}
					j3_g=new J3D_Geometry(g1.getType(), g1.getSRID(), newElemInfo, newOrdinate);
					returnObject[1]=measures;
				}
                else
                    j3_g=new J3D_Geometry(g1.getType(), g1.getSRID(), g1.getElemInfo(), g1.getOrdinatesArray());

      	        // The array is returned as an Object[] so that toGeo3DLRSStruct can take both
      	        // parts back.
      	        returnObject[0]=j3_g;
				return returnObject;
			}
	
	
public static Struct toGeo3DLRSStruct(Object[] object) throws Exception
			{
				J3D_Geometry j3Geometry;
				JGeometry returnedGeometry = null;	
				double[] measures;
				double[] mbr=new double[3];
				int dimensions=0;
			
				// A null measure entry, which toGeo3DLRSInfo leaves for non-LRS or point input,
				// gives a null result.
				if (object[0]== null || object[1] ==null){
					return null;
				}else {
						
					j3Geometry = (J3D_Geometry) object[0];
					measures = (double[]) object[1];
					dimensions=j3Geometry.getDimensions();
					// Only a three-dimensional geometry has its label point read; otherwise mbr
					// keeps its initial zeros and is not used.
					if(dimensions==3)
						mbr=j3Geometry.getLabelPointXYZ();
					
					int[] elemInfoLRS = new int[j3Geometry.getElemInfo().length];
					for(int i=0;i<j3Geometry.getElemInfo().length;i++)
					{
						// Offsets are widened for the measure, the reverse of toGeo3DLRSInfo: o
						// becomes o + (o-1)/dimensions, so with three dimensions 7 becomes 9.
						if((i%3)==0)
							elemInfoLRS[i]=j3Geometry.getElemInfo()[i]+((j3Geometry.getElemInfo()[i]-1)/dimensions);
						else
							elemInfoLRS[i]=j3Geometry.getElemInfo()[i];
					}
					
					// Each point gets its measure appended, so every dimensions ordinates grow
					// into dimensions+1.
					double[] newOrdinates = new double[(dimensions+1)*(j3Geometry.getOrdinatesArray().length/dimensions)];
					int mes=0,j=0,pos=0;
					for (int i=0; i<j3Geometry.getOrdinatesArray().length/dimensions; i++)
					{
						for (j=0; j<dimensions;j++)
							newOrdinates[pos++]=j3Geometry.getOrdinatesArray()[i*dimensions+j];
					
							// measures must hold at least one value per point.
							newOrdinates[pos++]=measures[mes];
							mes++;
						}
					// Three dimensions give gtype 4000 plus the J3D type with the measure as
					// fourth dimension, two give 3000 plus the type with the measure third; any
					// other count leaves the geometry null for store.
					if (j3Geometry.getDimensions()==3)
					{	
						// A label point of three NaN values means none, so the constructor without
						// a point is used.
						if(Double.isNaN(mbr[0])&& Double.isNaN(mbr[1]) && Double.isNaN(mbr[2]))
							returnedGeometry= new JGeometry(4000+j3Geometry.getType(), j3Geometry.getSRID(), elemInfoLRS, newOrdinates);
						else
							returnedGeometry= new JGeometry(4000+j3Geometry.getType(), j3Geometry.getSRID(),mbr[0],mbr[1],mbr[2], elemInfoLRS, newOrdinates);
						returnedGeometry.setLRMDimension(4);
					}else if ((j3Geometry.getDimensions()==2))
					{	returnedGeometry = new JGeometry(3000+j3Geometry.getType(), j3Geometry.getSRID(), elemInfoLRS, newOrdinates);
						returnedGeometry.setLRMDimension(3);				
					}
							
					return (JGeometry.store(returnedGeometry, m_conn));
						
				}
				
			}

//****************3D End*****************************************

        public static Struct gmlToSTRUCT(String gml, NUMBER isWithin) throws SQLException {
                // Passes the isWithin flag to the overload that takes a Connection, with the
                // shared connection.
                return gmlToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gmlToSTRUCT(String gml, String releaseVersion, NUMBER isWithin) throws SQLException {
                // The release version and connection are set on GML for the parse and cleared
                // after it returns.
                GML.setsrsNameSpace(releaseVersion);
                GML.setConnection(m_conn);
                Struct retValue = gmlToSTRUCT(gml, m_conn, isWithin);
                GML.setsrsNameSpace(null);
                GML.setConnection(null);
                return retValue;
        }

        public static Struct gmlToSTRUCT(String gml, Connection c, NUMBER isWithin) throws SQLException {
                // Unlike the deprecated overload, this one sets GML's connection to the given c;
                // it does not reset it, and the result is still stored through m_conn.
                GML.setConnection(c);
                DOMParser parser = new DOMParser();
                parser.setAttribute(
                                "oracle.xml.parser.XMLParser.ExpandEntityRef",
                                false);
                parser.setAttribute(
                                "oracle.xdkjava.security.entityExpansionDepth",
            1);
                StringReader stringreader = new StringReader(gml);
                try {
                        parser.parse(stringreader);
                        // isWithin is truncated to an int and passed to the converter with the
                        // document's first child; isWithin must be non-null.
                        return JGeometry.store(GML.fromNodeToGeometry(parser
                                        .getDocument().getFirstChild(),isWithin.intValue()), m_conn);
                } catch (Exception e) {
                        throw new RuntimeException(e.toString());
                }
        }

        public static Struct gmlToSTRUCT(CLOB input, NUMBER isWithin) throws SQLException {
                // Reads the CLOB whole and delegates with the shared connection.
                input.open(0);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gmlToSTRUCT(CLOB input, String releaseVersion,NUMBER isWithin)
                        throws SQLException {
                // Reads the CLOB whole and delegates to the version-aware overload.
                input.open(0);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, releaseVersion, isWithin);
        }

        public static Struct gml311ToSTRUCT(String gml, NUMBER isWithin) throws SQLException {
                // Delegates with the shared connection and the isWithin flag.
                return gml311ToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gml311ToSTRUCT(String gml, String releaseVersion, NUMBER isWithin) throws SQLException {
                // Same set-and-clear of static GML3g state around the parse as the GML variant.
                GML3g.setsrsNameSpace(releaseVersion);
                GML3g.setConnection(m_conn);
                Struct retValue = gml311ToSTRUCT(gml, m_conn, isWithin);
                GML3g.setsrsNameSpace(null);
                GML3g.setConnection(null);
                return retValue;
        }

        public static Struct gml311ToSTRUCT(String gml, Connection c, NUMBER isWithin) throws SQLException {
                // Sets GML3g's connection to c before parsing with the same entity settings; the
                // result is stored through m_conn.
                GML3g.setConnection(c);
                DOMParser parser = new DOMParser();
                parser.setAttribute(
                                "oracle.xml.parser.XMLParser.ExpandEntityRef",
                                false);
                parser.setAttribute(
                                "oracle.xdkjava.security.entityExpansionDepth",
            1);
                StringReader stringreader = new StringReader(gml);
                try {
                        parser.parse(stringreader);
                        return JGeometry.store(GML3g.fromNodeToGeometry(parser
                                        .getDocument().getFirstChild(),isWithin.intValue()), m_conn);
                } catch (Exception e) {
                        throw new RuntimeException(e.toString());
                }
        }

        public static Struct gml311ToSTRUCT(CLOB input, NUMBER isWithin) throws SQLException {
                // Reads the CLOB whole and delegates with the shared connection.
                input.open(0);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gml311ToSTRUCT(CLOB input, String releaseVersion, NUMBER isWithin)
                        throws SQLException {
                // Reads the CLOB whole and delegates to the version-aware overload.
                input.open(0);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, releaseVersion, isWithin);
        }
        
        /**
         * OracleClob counterpart of the CLOB WKT reader, using the shared connection.
         */
        public static Struct wktToSTRUCT(OracleClob input) throws SQLException {
                return wktToSTRUCT(input,m_conn);
        }

        /**
         * Wraps geometry exceptions in a RuntimeException with specifics, like the CLOB variant.
         */
        public static Struct wktToSTRUCT(OracleClob input, Connection conn) throws SQLException {
                try
                {
                        return wktToSTRUCT2(input,conn);
                }
                catch(GeometryExceptionWithContext e)
                {
                        throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
                }
        }
        
        protected static Struct wktToSTRUCT2(OracleClob input, Connection conn) throws SQLException,GeometryExceptionWithContext
        {       
                // Opened with the LargeObjectAccessMode constant and read whole from position 1
                // before parsing.
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String str = input.getSubString(1, (int)input.length());
                input.close();
                return m_wktAdapter.toStruct(str,conn);
        }
        
        public static Struct wkbToSTRUCT(OracleBlob input) throws SQLException {
                return wkbToSTRUCT(input,m_conn);
        }

        /**
         * OracleBlob counterpart of the BLOB WKB reader, with the same exception wrapping.
         */
        public static Struct wkbToSTRUCT(OracleBlob input, Connection conn) throws SQLException {
                try
                {
                        return wkbToSTRUCT2(input,conn);
                }
                catch(GeometryExceptionWithContext e)
                {
                        throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
                }
        }
        
        protected static Struct wkbToSTRUCT2(OracleBlob input, Connection conn) throws SQLException,GeometryExceptionWithContext
        {   
                // Read-only open, whole read and close come before the adapter sees the bytes.
                input.open(LargeObjectAccessMode.MODE_READONLY);
                byte[] bytes = input.getBytes(1, (int)input.length());
                input.close();
                return m_wkbAdapter.toStruct(bytes, conn);
        }

        /**
         * Uses the shared connection; when it is null the call fails with the conn is null
         * message.
         */
        public static OracleBlob structToWkbJS(Struct input) throws SQLException {
      return structToWkbJS(input, m_conn);
        }

        public static OracleBlob structToWkbJS(Struct input, Connection conn) throws SQLException {
                try
                {
                        return structToWkb2JS(input,conn);
                }
                catch(GeometryExceptionWithContext e)
                {
                        throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
                }
        }

        /**
         * Same null rules as structToWkb2, but the BLOB comes from the connection's createBlob
         * rather than a session-duration temporary.
         */
        protected static OracleBlob structToWkb2JS(Struct input, Connection conn) throws SQLException,GeometryExceptionWithContext {
              if (input == null) {
                  return null;
              }

              if (conn == null) {
                  throw new RuntimeException("conn is null.");
              }

              try {
                byte[] bytes = m_wkbAdapter.fromStruct(input);
                OracleBlob result = (OracleBlob)conn.createBlob();
                result.open(LargeObjectAccessMode.MODE_READWRITE);
                // The stream is flushed and closed before the LOB, so every byte is written before
                // the BLOB is returned.
                OutputStream outStr = result.setBinaryStream(0);
                outStr.write(bytes);
                outStr.flush();
                outStr.close();
                result.close();
                return result;
              } catch (IOException e) {
                throw new RuntimeException(e.toString());
              }
        }

        
        public static OracleClob structToWktJS(Struct input) throws SQLException {
      return structToWktJS(input, m_conn);
        }

        public static OracleClob structToWktJS(Struct input, Connection conn) throws SQLException {
                try
                {
                        return structToWkt2JS(input,conn);
                }
                catch(GeometryExceptionWithContext e)
                {
                        throw new RuntimeException(e.toString() + ": " + e.getSpecifics());
                }
        }
        
        /**
         * Same null rules and stream order as structToWkb2JS, writing the WKT bytes through the
         * CLOB's ASCII stream.
         */
        protected static OracleClob structToWkt2JS(Struct input, Connection conn) throws SQLException,GeometryExceptionWithContext {
              if (input == null) {
                  return null;
              }

              if (conn == null) {
                  throw new RuntimeException("conn is null.");
              }

              try {
                byte[] bytes = m_wktAdapter.fromStruct(input);
                // The CLOB comes from the connection's createClob, not a session-duration
                // temporary.
                OracleClob result = (OracleClob) conn.createClob();
                result.open(LargeObjectAccessMode.MODE_READWRITE);
                OutputStream outStr = result.setAsciiStream(0);
                outStr.write(bytes);
                outStr.flush();
                outStr.close();
                result.close();
                return result;
              } catch (IOException e) {
                throw new RuntimeException(e.toString());
              }
        }
        
        public static String validateWkb(OracleBlob input)
        {
                return validateWkb(input,m_conn);
        }
        
        /**
         * Same three outcomes as the BLOB variant: TRUE, message with context, or FALSE.
         */
        public static String validateWkb(OracleBlob input, Connection conn)
        {
                try
                {
                        wkbToSTRUCT2(input,conn);
                        return "TRUE";
                }
                catch(GeometryExceptionWithContext e)
                {
                        return e.getOracleErrorMessage() + " " + e.getContext(); 
                }               
                catch(Exception e)
                {
                        return "FALSE";
                }
        }


        public static String validateWkt(OracleClob input)
        {
                return validateWkt(input,m_conn);
        }

        
        /**
         * Same three outcomes as the CLOB variant.
         */
        public static String validateWkt(OracleClob input, Connection conn)
        {
                try
                {
                        wktToSTRUCT2(input,conn);
                        return "TRUE";
                }
                catch(GeometryExceptionWithContext e)
                {
                        return e.getOracleErrorMessage() + " " + e.getContext(); 
                }               
                catch(Exception e)
                {
                        return "FALSE";
                }
        }

        public static Struct gml311ToSTRUCT(OracleClob input) throws SQLException {
                // OracleClob variants of the GML readers open the LOB read-only, read it whole and
                // delegate to the matching string overload.
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, m_conn);
        }

        public static Struct gml311ToSTRUCT(OracleClob input, NUMBER isWithin) throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gml311ToSTRUCT(OracleClob input, String releaseVersion)
                        throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, releaseVersion);
        }

        public static Struct gml311ToSTRUCT(OracleClob input, String releaseVersion, NUMBER isWithin)
                        throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gml311ToSTRUCT(gml, releaseVersion, isWithin);
        }

        /**
         * Reads the whole OracleClob and delegates to the GML overload taking a Connection.
         */
        public static Struct gmlToSTRUCT(OracleClob input) throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, m_conn);
        }

        public static Struct gmlToSTRUCT(OracleClob input, NUMBER isWithin) throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, m_conn, isWithin);
        }

        public static Struct gmlToSTRUCT(OracleClob input, String releaseVersion)
                        throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, releaseVersion);
        }

        public static Struct gmlToSTRUCT(OracleClob input, String releaseVersion, NUMBER isWithin)
                        throws SQLException {
                input.open(LargeObjectAccessMode.MODE_READONLY);
                String gml = input.getSubString(1, (int) input.length());
                input.close();
                return gmlToSTRUCT(gml, releaseVersion, isWithin);
        }
        
	public static Struct kmlToSTRUCT(OracleClob input) throws SQLException {
		// Reads the whole OracleClob and delegates to kmlToSTRUCT, which stores through m_conn.
		input.open(LargeObjectAccessMode.MODE_READONLY);
		String kml = input.getSubString(1, (int) input.length());
		input.close();
		return kmlToSTRUCT(kml, m_conn);
	}
        
        /**
         * Same clipping as pctrclip, but the input and output are OracleBlob and the output comes
         * from createBlob.
         */
        public static OracleBlob pctrclipJS(Struct mbr, Struct extraOrds, OracleBlob inptsBlob, NUMBER numPts, NUMBER dim, OracleBlob boundary, NUMBER lid, NUMBER tolerance,NUMBER nDims) throws SQLException,IOException,Exception
        {
              //Create Temporary Lob Object
              OracleBlob outPtsBlob = (OracleBlob)m_conn.createBlob();
              //Lids dimension
              int lidsDim = dim.intValue();
              // As in pctrclip, the tolerance applies to both the extra ranges and the MBR test.
              double tol = tolerance.doubleValue();
              int ctr=0,nCount=numPts.intValue();
              Ptclass[] fromJavaPts = new Ptclass[nCount];
              Ptclass[] nbrsArray = new Ptclass[nCount];

              // Reads every point first, with the same row layout rules as readpts.
              readptsJS(inptsBlob, nCount,lidsDim,fromJavaPts,nDims);

              JGeometry geom =  JGeometry.loadJS(mbr);
              J3D_Geometry geomMBR=null;
              if(geom.getElemInfo()==null)
                  geomMBR = new J3D_Geometry(geom.getType(), geom.getSRID(), geom.getPoint()[0], geom.getPoint()[1], geom.getPoint()[2]);
              else
                  geomMBR = new J3D_Geometry(geom.getType(), geom.getSRID(), geom.getElemInfo(), geom.getOrdinatesArray());

              // min / max ranges of the extra dimensions beyond x,y,z
              double[] minE = null;
              double[] maxE = null;
              int dimsE = 0;
              if(extraOrds!=null)
              {
                  Object [] o = extraOrds.getAttributes();
                  minE = ((OracleArray)o[0]).getDoubleArray();
                  maxE = ((OracleArray)o[1]).getDoubleArray();
                  // minE and maxE must both be non-null for any extra dimension to be checked.
                  if (minE!=null && maxE!=null)
                      dimsE = minE.length<maxE.length?minE.length:maxE.length;
                  // Capped so that every compared ordinate lies inside lidsDim.
                  if(dimsE>lidsDim-3)
                      dimsE = lidsDim-3;
              }

              for(int i_size = 0;i_size<nCount;i_size++)
              {
                  boolean ptOutside=false;
                  if(dimsE>0)
                  {
                       for (int i2 = 0; i2 < dimsE; i2++)
                       {
                           // A point fails when any extra value lies outside its range widened by
                           // the tolerance.
                           if (minE[i2] > fromJavaPts[i_size].ords[3+i2]+tol || maxE[i2] + tol < fromJavaPts[i_size].ords[3+i2])
                           {
                               ptOutside =true;
                               break;
                           }
                       }
                  }

                  // Remaining points are tested against the MBR as 3001 points from their first
                  // three ordinates.
                  if(!ptOutside && geomMBR.anyInteract(new J3D_Geometry(3001,geomMBR.getSRID(),fromJavaPts[i_size].ords[0],fromJavaPts[i_size].ords[1],fromJavaPts[i_size].ords[2]),tol))
                      nbrsArray[ctr++] = fromJavaPts[i_size];
              }
              // An empty result leaves the newly created BLOB unwritten.
              if (ctr>0)
              {
                  writeptsJS(outPtsBlob,ctr,lidsDim,nbrsArray,nDims);
              }
              return outPtsBlob;
    }

  public static void readptsJS(OracleBlob pts_blob, int numPts, int lidsDim, Ptclass [] ptWRset,NUMBER nDims)
            throws SQLException, IOException
    {
         // Same per-row size rule as readpts; numPts must be positive.
         int extraBytesPerRow = Math.round(pts_blob.length()/numPts) - (lidsDim+1)*8;
        
        
        byte[] customDimBuffer = null;
        DataInputStream dataInStr = new DataInputStream(pts_blob.getBinaryStream());
        
        double[] ords=new double[lidsDim];
        try
        {
        for (int k=0;k<numPts;k++)
        {
            customDimBuffer = null;
            for (int i=0;i<lidsDim;i++)
                ords[i] = dataInStr.readDouble();
            // Extra bytes are kept only when nDims is 1, otherwise skipped to reach the ids.
            if(extraBytesPerRow>0)
            {
                if(nDims.intValue()==1)
                {
                    customDimBuffer = new byte[extraBytesPerRow];
                    dataInStr.readFully(customDimBuffer);
                }
                else
                    dataInStr.skipBytes(extraBytesPerRow);
                
            }
            int ptn_id=dataInStr.readInt();
            int pt_id=dataInStr.readInt();
                
            ptWRset[k] = new Ptclass(ords,lidsDim,ptn_id,pt_id, customDimBuffer);
         }
        }
        finally
        {
            // The stream is closed even when a read fails.
            dataInStr.close();
        }
        
   }

//Writes binary pts in X,Y,Z,C1...cN, ptNum_ID, pt_ID

public static void writeptsJS(OracleBlob pts_blob, int ctr, int lidsDim, Ptclass [] nbrsArray,NUMBER nDims) throws SQLException, IOException
{
    
    // Writes rows in the layout readptsJS reads, starting at position 1.
    DataOutputStream dataOutStr = new DataOutputStream(pts_blob.setBinaryStream(1));
    
    for(int k=0;k<ctr;k++)
    {
        for(int i=0;i<lidsDim;i++)
            dataOutStr.writeDouble(nbrsArray[k].ords[i]);
        
       // Extra bytes are written only when present and nDims is 1, matching readptsJS.
       if(nbrsArray[k].m_customDims!=null)
         if (nDims.intValue()==1)
           dataOutStr.write(nbrsArray[k].m_customDims,0, nbrsArray[k].m_customDims.length); 

         dataOutStr.writeInt(nbrsArray[k].ptn_id);
         dataOutStr.writeInt(nbrsArray[k].pt_id);
    }
    dataOutStr.close();
}

        public static String validateXMLRecord(CLOB xmlInstance, String xsdURL) throws Exception
        {
            XMLValidator2 v = null;
            // A null instance or schema location gives NULL without creating a validator.
            if(xmlInstance == null || xsdURL == null)
                return "NULL";


            v = new XMLValidator2(m_conn);
            String result;
            try
            {
                // TRUE means validation finished without an exception; otherwise the exception's
                // message is returned, which may itself be null.
                v.schemaValidate(xmlInstance, xsdURL);   
                result = "TRUE";  
            }
            catch (Exception e) 
            {
                result = e.getMessage();
            }


            return result;
        }

        public static String validateXMLRecord(OracleClob xmlInstance, String xsdURL) throws Exception
        {
            XMLValidator2 v = null;
            // Same rules as the CLOB variant: NULL for missing input, TRUE, or the error message.
            if(xmlInstance == null || xsdURL == null)
                return "NULL";

            
            v = new XMLValidator2(m_conn);
            String result;
            try
            {
                v.schemaValidate(xmlInstance, xsdURL);   
                result = "TRUE";  
            }
            catch (Exception e) 
            {
                result = e.getMessage();
            }
        
        
            return result;
        }
   
    public static NUMBER validateXSDXMLLayer(String table, String columnName,  
        String xsdURL, String resultsTable, NUMBER batchSize)
	throws SQLSyntaxErrorException,SQLException,Exception
    {	
	ResultSet selectRs = null;
	
	Statement insertStmt = null;
	Statement selectStmt = null;

	PreparedStatement rowIdStmt = null;
	int total = 0;

	// reasonable commit interval
	final int interval = batchSize.intValue();
	// As in validate_layer_with_context_3D, an interval of 0 or less means the only commit is the
	// final one.
	int count = 0;

	// enclosed tableName and column name in potential double quotes
	String geomColumn2;
	String table2;
	String resultsTable2;

        try
        {
	    // If quoting any name fails, 0 is returned before the validator is created or autocommit
	    // changed.
	    geomColumn2   = Util.enquoteNameSQLName(m_conn, columnName);
	    table2        = Util.enquoteTableName(m_conn, table);
	    resultsTable2  = Util.enquoteTableName(m_conn, resultsTable);
	}
	catch (SQLException sqle)
        {
	    return new NUMBER(0);
        }	

        // One validator is created and reused for every row.
        XMLValidator2 v = new XMLValidator2(m_conn);

	try
	{
	    // Autocommit is off so the results table is committed every interval rows.
	    m_conn.setAutoCommit(false);
		
	    // Execute SELECT ...
            selectStmt = m_conn.createStatement();       
	    String selectSql = "SELECT rowid, " + 
			        Util.enquoteNameSQLName(m_conn, geomColumn2)  +  " FROM " + Util.enquoteTableName(m_conn, table2);


	    selectRs = selectStmt.executeQuery(selectSql);   
	    
	    // Write messages to the results table
            String resultsTableInsertSql = 
		"INSERT INTO " + Util.enquoteTableName(m_conn, resultsTable2) + " VALUES (?,?)";


	    rowIdStmt = m_conn.prepareStatement(resultsTableInsertSql);
            CLOB xmlInstance;
	    String msg;
	    while (selectRs.next()) {

		RowId rid     = selectRs.getRowId(1);
		
		xmlInstance = null;
		Object object = null;
		object = selectRs.getObject(2);
		if(object != null)
                {
                    // A non-null column value is treated as XMLType and its CLOB form validated.
                    xmlInstance = JDBCAdapter.getXMLType(object).getClobVal();
                }
		++total;
		// A null message means the row passed; only failures and NULL values get a result row.
		msg = null;
		if(xmlInstance != null)
                {
			try
                        {  
                // The CLOB is cast to OracleClob for the validator.
                v.schemaValidate((OracleClob)xmlInstance, xsdURL);

			}
			catch(Exception e2)
                        {

				msg = e2.getMessage();
			}
		}
		else
			msg="NULL";
		// Failed and NULL rows are written as rowid and message; passing rows only count toward
		// the total.
		if(msg != null)
		{
		    rowIdStmt.setRowId(1, rid);
		    rowIdStmt.setString(2, msg);
		    rowIdStmt.executeUpdate();
		}
		
		if(++count == interval) {
		    m_conn.commit();
		    count=0;
		} 
	    }

	    rowIdStmt.close();
	    // The summary row has a NULL rowid and the processed total, as in the 3D layer validator.
	    rowIdStmt = 
		m_conn.prepareStatement("INSERT INTO " + Util.enquoteTableName(m_conn, resultsTable2) + " VALUES (NULL, ?)");
	    // Insert Total Rows processed into the results table
	    rowIdStmt.setString(1, "Rows Processed "  + String.valueOf(total) );
	    rowIdStmt.executeUpdate();     
			
	    m_conn.commit();
	}
        catch(OracleSQLException e)
        {

    	    // Any exception returns 0, including after batches have already been committed.
    	    return new NUMBER(0);
        }
        catch(SQLSyntaxErrorException e)
        {
    	    return new NUMBER(0);
        }
        catch(SQLException e)
        {

	    return new NUMBER(0);
        }
        catch(Exception e)
        {

	    return new NUMBER(0);
        }
	finally
	{
        try 
        {
            if (selectRs != null)
            {
                selectRs.close(); selectRs = null;
            }
            if (insertStmt != null)
            {
                insertStmt.close(); insertStmt = null;
            }
            if (rowIdStmt != null)
            {
                rowIdStmt.close(); rowIdStmt = null;
            }
            if (selectStmt != null)
            {
                selectStmt.close(); selectStmt = null;
            }
        }
        catch (OracleSQLException e1)
        {
	    // A failure while closing returns 0 from finally, replacing the total.
	    return new NUMBER(0);
        }
        catch (SQLSyntaxErrorException e1)
        {
	    return new NUMBER(0);
        }
        catch (SQLException e1)
        {
	    return new NUMBER(0);
        }
        catch (Exception e1)
        {
	    return new NUMBER(0);
        }
	}
		
	return new NUMBER(total);
    }
    
    public static Clob encodePolylineAsClob(Struct inputJgeom, NUMBER precision)
        throws SQLException, Exception
    {
        
        // Only the ordinate array is encoded; the element info and SRID are not part of the
        // output.
        JGeometry geom = JGeometry.loadJS(inputJgeom);
        Clob encodeOutput = null;
        try
        {
            String polyLine  = JGeometry.encodePolyline
                                         (geom.getOrdinatesArray(), precision.intValue());
            // A CLOB is created on the shared connection and the encoded text written from
            // position 1.
            encodeOutput = m_conn.createClob();
            encodeOutput.setString ( 1, polyLine);
        }
        catch (Exception e) 
        {
            throw e;
        }
        
        return encodeOutput;
    }
    
    
    public static Struct decodePolylineAsGeom(Clob encodedString, 
                                              NUMBER Srid , NUMBER precision)
        throws SQLException, Exception
    {
        
        double[] dims       = null;
        // The decoded values are read as x,y pairs, so the result is always a 2D line string.
        int lidsDim         = 2;
        
        STRUCT outputJgeom  = null;
        
        try
        {
            // The whole CLOB is read as one string from position 1 before decoding.
            String inputString = encodedString.getSubString(1,
                                                       (int)encodedString.length()  );
            
            dims = JGeometry.decodePolyline( inputString , precision.intValue() );
            
            JGeometry geom = JGeometry.createLinearLineString( dims, lidsDim, 
                                                               Srid.intValue() );
            // A null line string is returned as null instead of being stored.
            if( geom != null)
                outputJgeom = JGeometry.store(geom, m_conn);
            
        }
        catch (Exception e) 
        {
            throw e;
        }
        
        return outputJgeom;
        
    }
}
