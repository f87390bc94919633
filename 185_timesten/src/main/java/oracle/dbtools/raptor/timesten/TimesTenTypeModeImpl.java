/*
 * Registers the column data types the object browser offers for TimesTen under the
 * TimesTenTypeModeImpl class key, each tied to an ANSI type constant from JdbcDatabase. The
 * constructor reads the dotted product version from its connection into a static field. The nested
 * Registerer reads that same field when it builds its types. Most types are registered
 * unconditionally, but ROWID and the three LOB types depend on that version, so registration must
 * run after a constructor has set it; a null version leaves them out. The field is shared, so the
 * most recently constructed instance decides the version seen by later registrations.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.datatypes.BinaryDataType;
import oracle.javatools.db.datatypes.CharacterDataType;
import oracle.javatools.db.datatypes.DataTypeAttribute;
import oracle.javatools.db.datatypes.DataTypeRegistry;
import oracle.javatools.db.datatypes.NumericDataType;
import oracle.javatools.db.datatypes.PredefinedDataType;
import oracle.javatools.db.ora.OracleNumberDataType;

/**
 * This class defines the TimesTen (mode) specific data types for the RDBMS object browser
 * 
 */
public class TimesTenTypeModeImpl extends TimesTenPlugInDatabaseImpl 
{

    /**
     * Construct new database plugin
     * 
     * @param nm database name
     * @param con database connection
     */
    public TimesTenTypeModeImpl(String nm, Connection con)
    {
        super(nm, con);
        // Overwrites the static version for every instance. ttFullDotVersion yields the first
        // whitespace-separated token of the product version, or null when the metadata cannot be
        // read; in that case the version-dependent types are later skipped.
        version = TimesTenUtil.ttFullDotVersion(con);
    }

    /**
     * Static rather than per instance because the static nested Registerer has no instance to read
     * from; it sees whatever the last constructor stored.
     */
    private static String version;
    
    /**
     * Register (mode specific) datatypes
     */
    static class Registerer extends DataTypeRegistry.Registerer {
        /**
         * Builds every type object first, then registers them. The version-dependent ones are left
         * null when their version check fails, and registration skips the nulls.
         */
        @Override
        public void registerDataTypes(DataTypeRegistry reg) {
        	final Long zero = new Long(0);  
        	final Long thirtyEight = new Long(38);
        	final Long fourty = new Long(40);
        	final Long oneTwoSeven = new Long(127); 
            // TINYINT uses the unsigned tiny range, unlike the signed ranges given to SMALLINT,
            // INTEGER and BIGINT.
            final NumericDataType tinyint = new NumericDataType(65535, 
            		"TINYINT", NumericDataType.MIN_MAX_UNSIGNED_TINYINT);
            final NumericDataType bigint = new NumericDataType(65535, 
            		"BIGINT","BIGINT", null, NumericDataType.MIN_MAX_BIGINT);
            final NumericDataType smallint = new NumericDataType(65535, 
            		"SMALLINT", NumericDataType.MIN_MAX_SMALLINT);
            final NumericDataType integer = new NumericDataType(65535, 
            		"INTEGER", NumericDataType.MIN_MAX_INT);
            // NUMBER reuses the Oracle NUMBER definition and is later registered under
            // ANSI_DECIMAL, the same constant as DECIMAL.
            final OracleNumberDataType number = new OracleNumberDataType(65535);
            // decimal data type
            final NumericDataType decimal = new NumericDataType(65535, "DECIMAL", "DECIMAL[(<precision>[, <scale>])]",
                    1L, 40L, fourty, false, 0L, null, zero, false, null, null);
            // REAL, FLOAT, DOUBLE
            final NumericDataType real = new NumericDataType(65535,"REAL",
                    new NumericDataType.MinMaxValue("1.17549E-38", "3.40282E+38", NumericDataType.MinMaxValue.FLOAT));
            // FLOAT gets the same single-precision range as REAL and BINARY_FLOAT, while DOUBLE
            // and BINARY_DOUBLE share the wider double-precision range.
            final NumericDataType afloat = new NumericDataType(65535, "FLOAT",
                    new NumericDataType.MinMaxValue("1.17549E-38", "3.40282E+38", NumericDataType.MinMaxValue.FLOAT));
            final NumericDataType adouble = new NumericDataType(65535, "DOUBLE",
                    new NumericDataType.MinMaxValue("2.22507485850720E-308", "1.79769313486231E+308", NumericDataType.MinMaxValue.FLOAT));
            // Binary Float and Double
            final NumericDataType binaryFloat = new NumericDataType(65535,
                    "BINARY_FLOAT", "BINARY_FLOAT", null,new NumericDataType.MinMaxValue("1.17549E-38", "3.40282E+38", NumericDataType.MinMaxValue.FLOAT));
            final NumericDataType binaryDouble = new NumericDataType(65535,
                    "BINARY_DOUBLE", "BINARY_DOUBLE", null, new NumericDataType.MinMaxValue("2.22507485850720E-308", "1.79769313486231E+308", NumericDataType.MinMaxValue.FLOAT));
            // ORA_FLOAT takes an optional precision; its numbers 1, 126 and 126 sit in the same
            // positions as DECIMAL's 1, 40 and 40, and it carries its own Oracle-style value
            // range.
            final NumericDataType oraFloat = new NumericDataType(65535, 
            		"ORA_FLOAT", "ORA_FLOAT[(<precision>)]",
            		1L, 126L, new Long(126), false, null, 
                    new NumericDataType.MinMaxValue("1.0e-130", "9.9999999999999999999999999999999999999e+125", NumericDataType.MinMaxValue.FLOAT));            
            
           
            // DATE Types
            final PredefinedDataType date = new PredefinedDataType(65535,"DATE");
            final PredefinedDataType time = new PredefinedDataType(65535,"TIME");
            final PredefinedDataType timestamp = new PredefinedDataType(65535,"TIMESTAMP");
            final PredefinedDataType oradate = new PredefinedDataType(65535,"ORA_DATE");
            // Unlike DATE, TIME and TIMESTAMP, ORA_TIMESTAMP accepts an optional size in its
            // format string; its numbers 0, 9 and 6 sit in the same positions as the sizes given
            // to the character types.
            final PredefinedDataType oraTimestamp = new PredefinedDataType(65535,"ORA_TIMESTAMP", "ORA_TIMESTAMP[(<size>)]", 0L, 9L, 6L, false, null);
                        
            // One shared attribute list lets CHAR, VARCHAR, VARCHAR2 and ORA_CHAR take a BYTE or
            // CHAR length unit, with BYTE as the default; the national character types pass null
            // and so take no unit.
            final DataTypeAttribute[] unittypeAttributeDef = new DataTypeAttribute[]{
            		new DataTypeAttribute("unit", 164, 
            				new String[]{ "BYTE", "CHAR"} , "BYTE", false, false)
            		};
            
            // char types
            final CharacterDataType chartype = new CharacterDataType(65535, "CHAR","CHAR[(<size>[ <unit>])]", 
            		1L, 8300L, 1L, false, unittypeAttributeDef);
            // For each character and binary type the boolean is true exactly where the format
            // string makes the size mandatory, as in VARCHAR(<size>...), and false where it is
            // bracketed as optional, as in CHAR[(<size>...)].
            final CharacterDataType varchartype = new CharacterDataType(65535, "VARCHAR","VARCHAR(<size>[ <unit>])", 
            		1L, 4194304L, 1L, true, unittypeAttributeDef);
            final CharacterDataType varchar2type = new CharacterDataType(65535, "VARCHAR2","VARCHAR2(<size>[ <unit>])", 
            		1L, 4194304L, 1L, true, unittypeAttributeDef);
            final CharacterDataType oracheartype = new CharacterDataType(65535, "ORA_CHAR", "ORA_CHAR[(<size>[ <unit>])]", 
            		1L, 8300L,  1L, false, unittypeAttributeDef);
            // The national types carry half the limits of their byte counterparts: 4150 against
            // 8300 for fixed length, and 2097152 against 4194304 for varying length.
            final CharacterDataType nchartype = new CharacterDataType(65535, "NCHAR", "NCHAR[(<size>)]", 
            		1L, 4150L, 1L, false, null);
            final CharacterDataType nvarchartype = new CharacterDataType(65535, "NVARCHAR", "NVARCHAR(<size>)", 
            		1L, 2097152L, 1L, true, null);
            final CharacterDataType oranchartype = new CharacterDataType(65535, "ORA_NCHAR", "ORA_NCHAR[(<size>)]", 
            		1L, 4150L, 1L, false, null);
            final CharacterDataType nvarchar2type = new CharacterDataType(65535, "NVARCHAR2", "NVARCHAR2(<size>)", 
            		1L, 2097152L, 1L, true, null);
            
            //binary types
            final BinaryDataType binary = new BinaryDataType(65535, "BINARY", "BINARY(<size>)", 1L, 8300L, 1L, true, null);
            // VARBINARY shares VARCHAR's upper limit of 4194304 and BINARY shares CHAR's 8300;
            // both binary types map to ANSI_BLOB.
            final BinaryDataType varbinary = new BinaryDataType(65535, "VARBINARY", "VARBINARY(<size>)", 1L, 4194304L, 1L, true, null);
            
            // pseudo columns
            final PredefinedDataType rowid = ((version != null) && (new Version(version).compareTo(new Version("7"))>= 0)) 
            		? new PredefinedDataType(65535,"ROWID") : null;
            PredefinedDataType blob = null;
            PredefinedDataType clob = null;
            PredefinedDataType nclob = null;
            // Requires a non-null version that compares at or above 11.2.2; otherwise all three
            // LOB types stay null and are never registered.
            if ((version != null) && (new Version(version).compareTo(new Version("11.2.2"))>=0))
            {
            	blob = new PredefinedDataType(65535,"BLOB");
            	clob = new PredefinedDataType(65535,"CLOB");
            	nclob = new PredefinedDataType(65535,"NCLOB");
            }
          
            // character types
            reg.registerDataType(chartype, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_CHARACTER);
            
            // number and date types
            reg.registerDataType(number, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_DECIMAL);
            // DATE, TIME and TIMESTAMP all map to ANSI_TIMESTAMP, whereas ORA_DATE further down
            // maps to ANSI_DATE.
            reg.registerDataType(date, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
            reg.registerDataType(time, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
            reg.registerDataType(timestamp, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
            
            // basic non-ansi
            reg.registerDataType(decimal, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_DECIMAL);
            // TINYINT and SMALLINT share ANSI_SMALLINT, so several TimesTen names can resolve to
            // one ANSI constant.
            reg.registerDataType(tinyint, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_SMALLINT);
            reg.registerDataType(smallint, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_SMALLINT);
            reg.registerDataType(integer, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_INT);
            reg.registerDataType(bigint, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_BIGINT);
            // char
            reg.registerDataType(nchartype, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR);
            // binary
            reg.registerDataType(binary, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);
            //float
            reg.registerDataType(real, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_REAL);
            reg.registerDataType(afloat, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_FLOAT);
            reg.registerDataType(adouble, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_DOUBLE_PRECISION);
            // BINARY_FLOAT and BINARY_DOUBLE map to the same ANSI constants as REAL and DOUBLE.
            reg.registerDataType(binaryFloat, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_REAL);
            reg.registerDataType(binaryDouble, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_DOUBLE_PRECISION);

            reg.registerDataType (varchartype, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_VARCHAR);
            reg.registerDataType (varchar2type, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_VARCHAR);
            
            // NVARCHAR2 and NVARCHAR further down share ANSI_NCHAR_VARYING, just as VARCHAR and
            // VARCHAR2 share ANSI_VARCHAR.
            reg.registerDataType(nvarchar2type, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR_VARYING);
            reg.registerDataType(varbinary, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);
            //some ora data types
            
            reg.registerDataType(oracheartype,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_CHARACTER);
            reg.registerDataType(oranchartype,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_NCHAR);
            reg.registerDataType(nvarchartype,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_NCHAR_VARYING);
            reg.registerDataType(oradate,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_DATE);
            
            reg.registerDataType(oraTimestamp,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_TIMESTAMP);
            reg.registerDataType(oraFloat,TimesTenTypeModeImpl.class,JdbcDatabase.ANSI_FLOAT);
            
            // version dependent types
            if (rowid != null)
            {
            	// ROWID is non-null only when the version is present and compares at or above 7.
            	// It is registered under ANSI_CHAR, not the ANSI_CHARACTER used by CHAR and
            	// ORA_CHAR.
            	reg.registerDataType(rowid, TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_CHAR);
            }
            // Checking blob alone is enough: clob and nclob are assigned in the same branch, so
            // they are null exactly when blob is.
            if (blob != null)
            {
                reg.registerDataType(blob,TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);
                reg.registerDataType(clob,TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_CLOB);	
                reg.registerDataType(nclob,TimesTenTypeModeImpl.class, JdbcDatabase.ANSI_NCLOB);	
            }
        }
    }
}
