/*
 * Describes which data types a TimesTen connection in Oracle type mode supports, and formats SQL
 * exception messages for that connection. The constructor reads the connection's dotted version
 * into a static field, and the nested Registerer later reads that field to decide which
 * version-dependent types to build and register. registerDataTypes builds numeric, date/time,
 * character and binary type descriptors, all with 65535 as the first argument (labeled group), and
 * registers each one under OracleTypeModeImpl with a JDBC ANSI type name. Because the version is
 * shared static state, an instance must be constructed before registration for ROWID, the LOB
 * types or TT_DECIMAL to appear; with no version, all three are skipped.
 */
package oracle.dbtools.raptor.timesten;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.datatypes.BinaryDataType;
import oracle.javatools.db.datatypes.CharacterDataType;
import oracle.javatools.db.datatypes.DataType;
import oracle.javatools.db.datatypes.DataTypeAttribute;
import oracle.javatools.db.datatypes.DataTypeRegistry;
import oracle.javatools.db.datatypes.NumericDataType;
import oracle.javatools.db.datatypes.PredefinedDataType;
import oracle.javatools.db.ora.OracleNumberDataType;

/**
 * Plug-in type registration for Oracle type mode.  Register the
 * data types that identify the types supported by the TimesTen database.
 */
public class OracleTypeModeImpl extends TimesTenPlugInDatabaseImpl
{
  /**
   * Static, so it is shared by every instance and read by Registerer; each constructor call
   * overwrites it, so the most recently built connection decides which version-gated types get
   * registered, and it stays null until a constructor has run.
   */
  private static String version;

  public OracleTypeModeImpl(String name, Connection connection)
  {
    super(name, connection);
    // Set after super so the value comes from the same connection the superclass was given;
    // registerDataTypes compares this string against "7", "11.2.2" and "12.1.1".
    version = TimesTenUtil.ttFullDotVersion(connection);   
  }

  /* (non-Javadoc)
   * @see oracle.javatools.db.DatabaseImplementation#getDBExceptionMessage(java.sql.SQLException)
   */
  @Override
  public String getDBExceptionMessage(SQLException e) {
    // Hands message building to the shared scrubber, passing the live connection and the
    // exception's SQL state along with the exception itself, so the text can depend on both the
    // connection and the state code.
    return TTSQLExceptionScrubber.getInstance().getMessage(getConnection(), e.getSQLState(), e);
  }

  /**
   * Registers the data types of the Oracle type mode.
   */
  static class Registerer extends DataTypeRegistry.Registerer
  {
    /**
     * Registers all the data types known by TimesTen in the TimesTen database. 
     *
     * @param registry a <code>DataTypeRegistry</code> value
     */
    public void registerDataTypes(DataTypeRegistry registry) 
    {
      // General types

      Long longZero = new Long(0);           
      Long longThirtyEight = new Long(38);
      // Used as TT_DECIMAL's default precision, which equals its maximum of 40, so an unqualified
      // TT_DECIMAL gets the widest allowed precision.
      Long longForty = new Long(40);
      Long longOneTwentySeven = new Long(127);

      // Numeric data types
      // INTEGER
      NumericDataType integer = new NumericDataType(65535,
                                                    "INTEGER",
                                                    NumericDataType.MIN_MAX_INT);
      // SMALLINT  
      NumericDataType smallInt = new NumericDataType(65535,
                                                    "SMALLINT",
                                                    NumericDataType.MIN_MAX_SMALLINT);
      // TT_TINYINT
      NumericDataType ttTinyInt = new NumericDataType(65535,
                                                      "TT_TINYINT",
                                                      NumericDataType.MIN_MAX_UNSIGNED_TINYINT);
      // TT_SMALLINT
      NumericDataType ttSmallInt = new NumericDataType(65535,
                                                      "TT_SMALLINT",
                                                      NumericDataType.MIN_MAX_SMALLINT);
      // TT_INTEGER
      NumericDataType ttInt = new NumericDataType(65535,
                                                  "TT_INTEGER",
                                                  NumericDataType.MIN_MAX_INT);
      // TT_BIGINT
      NumericDataType ttBigInt = new NumericDataType(65535,
                                                     "TT_BIGINT",
                                                     "TT_BIGINT",
                                                     null,
                                                     NumericDataType.MIN_MAX_BIGINT);

      // NUMBER 
      OracleNumberDataType number = new OracleNumberDataType(65535);

      // Precision runs from 1 to 40 with default 40, and scale starts at 0 with default 0 and no
      // upper bound given (null). This descriptor is always built but is registered only when the
      // version compares below 12.1.1: for example "11.2.2" registers it, while "12.1.1" or a null
      // version does not.
      NumericDataType ttDecimal = new NumericDataType(65535,                      //  group
          "TT_DECIMAL",               // name                  
          "TT_DECIMAL[(<precision>[, <scale>])]",//  text                                  
          1L,                         // minPrecision              
          40L,                        // maxPrecision              
          longForty,                   // defaultPrecision)
          false,                      // fixedPrecision
          0L,                         // minScale
          null,                        // maxScale
          longZero,                   // defaultScale
          false,                      // fixedScale
          null,                       // minimumValue          
          null);                      // maximumValue
 
      // Precision runs from 1 to 126 and defaults to 126, so a bare FLOAT means FLOAT(126), the
      // same text DOUBLE PRECISION is given below. The value bounds are passed as decimal strings
      // tagged with the FLOAT kind rather than as numbers.
      NumericDataType floatPlug = new NumericDataType(65535,                      //  group
                                                    "FLOAT",               // name                  
                                                    "FLOAT[(<precision>)]",//  text                                  
                                                    1L,                    // minPrecision              
                                                    126L,                  // maxPrecision              
                                                    new Long(126),                  // defaultPrecision
                                                    false,                 // fixedPrecision             
                                                    null,
                                                    new NumericDataType.MinMaxValue("1.0e-130",          // minimumValue              
                                                          "9.9999999999999999999999999999999999999e+125",// maximumValue   
                                                          NumericDataType.MinMaxValue.FLOAT));


     // Uses the shorter constructor with only group, name and value bounds, so REAL gets no
     // separate text template and no precision range, only the range 1.0E-38 to 1.0E+38.
     NumericDataType real = new NumericDataType(65535,                        //  group
                                                    "REAL",                 // name                  
                                                    new NumericDataType.MinMaxValue("1.0E-38",          // minimumValue              
                                                          "1.0E+38",// maximumValue   
                                                          NumericDataType.MinMaxValue.FLOAT));

     // Bounds are given as strings of the single-precision range; this type is registered as
     // ANSI_REAL, the same export name as REAL, so two TimesTen types share that JDBC mapping.
     NumericDataType binaryFloat = new NumericDataType(65535,                        //  group
                                                    "BINARY_FLOAT",               // name                  
                                                    "BINARY_FLOAT",//  text                                  
                                                    null,
                                                    new NumericDataType.MinMaxValue("1.17549E-38",          // minimumValue              
                                                          "3.40282E+38",// maximumValue   
                                                          NumericDataType.MinMaxValue.FLOAT));

     // Bounds are strings of the double-precision range, and registration uses
     // ANSI_DOUBLE_PRECISION, while the type named DOUBLE PRECISION itself is exported as
     // ANSI_FLOAT.
     NumericDataType binaryDouble = new NumericDataType(65535,                        //  group
                                                    "BINARY_DOUBLE",               // name                  
                                                    "BINARY_DOUBLE",//  text                                  
                                                    null,
                                                    new NumericDataType.MinMaxValue("2.22507485850720E-308",          // minimumValue              
                                                          "1.79769313486231E+308",// maximumValue   
                                                          NumericDataType.MinMaxValue.FLOAT));
                                
     // Its text is "FLOAT(126)" instead of its own name, and it is registered as ANSI_FLOAT like
     // FLOAT, so it appears as the 126-precision form of FLOAT.
     PredefinedDataType doublePrecision = new PredefinedDataType(
                                                    65535,                      //  group
                                                    "DOUBLE PRECISION",             // name                  
                                                    "FLOAT(126)",//  text                                  
                                                    null);

      // DATE
      PredefinedDataType date = new PredefinedDataType(65535,
                                                       "DATE");
      
      // TIME
      PredefinedDataType time = new PredefinedDataType(65535,
                                                       "TIME");

      // Registered as ANSI_DATE, while plain DATE and TIME are both registered as ANSI_TIMESTAMP,
      // so only TT_DATE exports as a pure date.
      PredefinedDataType ttDate = new PredefinedDataType(65535,
                                                           "TT_DATE");
      
      // TIMESTAMP
      PredefinedDataType timestamp = new PredefinedDataType(65535,
                                                             "TIMESTAMP", // name
                                                             "TIMESTAMP[(<size>)]",// text
                                                             0L, // minPrecision
                                                             9L, // maxPrecision
                                                             6L, // defaultPrecision
                                                             false,
                                                             null);

      // Built with name only, unlike TIMESTAMP, which allows precision 0 to 9 with default 6;
      // TT_TIMESTAMP therefore offers no precision clause.
      PredefinedDataType ttTimestamp = new PredefinedDataType(65535,
                                                                "TT_TIMESTAMP");

      // Character data types
      // optional BYTE / CHAR length unit
      DataTypeAttribute[] attributes = new DataTypeAttribute[1];
      // The optional length unit, a choice of BYTE or CHAR with BYTE as the default; it fills the
      // "[ <unit>]" slot in the character type templates.
      DataTypeAttribute attribute = new DataTypeAttribute("unit",
                                                          164,
                                                          new String[] { "BYTE", "CHAR" },
                                                          "BYTE",
                                                          false,
                                                          false);
      // This one array instance is handed to CHAR, VARCHAR2, TT_CHAR and TT_VARCHAR, so changing
      // it changes all four; the national types get null and their templates have no unit slot.
      attributes[0] = attribute;

      // CHAR
      CharacterDataType charx = new CharacterDataType(65535,
                                                "CHAR",
                                                "CHAR[(<size>[ <unit>])]",
                                                1L,// minLength
                                                8300L,// maxLength
                                                1L,// defaultLength
                                                false,
                                                attributes);      

      // VARCHAR
      CharacterDataType varchar = new CharacterDataType(65535,
                                                "VARCHAR2",
                                                "VARCHAR2(<size>[ <unit>])",
                                                1L,// minLength
                                                4194304L,// maxLength
                                                4000L,// defaultLength
                                                true,// fixedLength
                                                attributes);      

      // TT_CHAR
      CharacterDataType ttCharX = new CharacterDataType(65535,
                                                "TT_CHAR",
                                                "TT_CHAR[(<size>[ <unit>])]",
                                                1L,// minLength
                                                8300L,// maxLength
                                                1L,// defaultLength
                                                false,
                                                attributes);

      // TT_VARCHAR
      CharacterDataType ttVarchar = new CharacterDataType(65535,
                                                "TT_VARCHAR",
                                                "TT_VARCHAR(<size>[ <unit>])",
                                                1L,// minLength
                                                4194304L,// maxLength
                                                1L,// defaultLength
                                                true,// fixedLength
                                                attributes);
      
      // NCHAR
      CharacterDataType nchar = new CharacterDataType(65535,
                                                "NCHAR",
                                                "NCHAR[(<size>)]",
                                                1L,// minLength
                                                4150L,// maxLength
                                                1L,// defaultLength
                                                false,// fixedLength
                                                null);      

      // NVARCHAR  
      CharacterDataType nvarchar = new CharacterDataType(65535,
                                                "NVARCHAR2",
                                                "NVARCHAR2(<size>)",
                                                1L,// minLength
                                                2097152L,// maxLength
                                                1L,// defaultLength
                                                true,// fixedLength
                                                null);      

      // TT_NCHAR
      CharacterDataType ttNCharX = new CharacterDataType(65535,
                                                "TT_NCHAR",
                                                "TT_NCHAR[(<size>)]",
                                                1L,// minLength
                                                4150L,// maxLength
                                                1L,// defaultLength
                                                false,// fixedLength
                                                null);

      // TT_NVARCHAR
      CharacterDataType ttNVarchar = new CharacterDataType(65535,
                                                "TT_NVARCHAR",
                                                "TT_NVARCHAR(<size>)",
                                                1L,// minLength
                                                2097152L,// maxLength
                                                1L,// defaultLength
                                                true,// fixedLength
                                                null);
      
      // BINARY
      BinaryDataType binary = new BinaryDataType(65535,
                                                 "BINARY",
                                                 "BINARY(<size>)",
                                                 1L,// minLength
                                                 8300L,// maxLength
                                                 1L,// defaultLength
                                                 true,// fixedLength
                                                 null);      

      // VARBINARY
      BinaryDataType varbinary = new BinaryDataType(65535,
                                                 "VARBINARY",
                                                 "VARBINARY(<size>)",
                                                 1L,// minLength
                                                 4194304L,// maxLength
                                                 1L,// defaultLength
                                                 true,// fixedLength
                                                 null);

      // ROWID
      PredefinedDataType rowid = null;
      // Null-checked first because Version is only built from a non-null string; when the version
      // is null or compares below "7", rowid stays null and the registration step at the end skips
      // it.
      if (version != null && new Version(version).compareTo(new Version("7")) >= 0)
        rowid = new PredefinedDataType(65535,"ROWID");
      
      // LOBS
      PredefinedDataType blob = null;
      // BLOB, CLOB and NCLOB are assigned together inside one condition, so they are either all
      // null or all built.
      PredefinedDataType clob = null;
      PredefinedDataType nclob = null;
      // Requires a version comparing at or above 11.2.2; otherwise all three LOB descriptors stay
      // null.
      if (version != null && new Version(version).compareTo(new Version("11.2.2")) >= 0) {
        // BLOB
        blob = new PredefinedDataType(65535,
                                                 "BLOB");
        // CLOB
        clob = new PredefinedDataType(65535,
                                                 "CLOB");
        // NCLOB
        nclob = new PredefinedDataType(65535,
                                               "NCLOB");
      }

      // register with type export names from corresponding JDBC.XXX types
      registry.registerDataType((DataType)charx, OracleTypeModeImpl.class, JdbcDatabase.ANSI_CHARACTER);
      // NUMBER is exported as ANSI_DECIMAL, the same name TT_DECIMAL uses when its version gate
      // lets it register.
      registry.registerDataType((DataType)number, OracleTypeModeImpl.class, JdbcDatabase.ANSI_DECIMAL);
      // DATE, TIME and TIMESTAMP all share ANSI_TIMESTAMP, so the export name alone does not tell
      // them apart.
      registry.registerDataType((DataType)date, OracleTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
      registry.registerDataType((DataType)time, OracleTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
      registry.registerDataType((DataType)timestamp, OracleTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
      registry.registerDataType((DataType)integer, OracleTypeModeImpl.class, JdbcDatabase.ANSI_INT);
      registry.registerDataType((DataType)smallInt, OracleTypeModeImpl.class, JdbcDatabase.ANSI_SMALLINT);
      registry.registerDataType((DataType)nchar, OracleTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR);
      // BINARY and, below, VARBINARY are both exported as ANSI_BLOB, the same name the BLOB type
      // uses when registered.
      registry.registerDataType((DataType)binary, OracleTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);
      registry.registerDataType((DataType)real, OracleTypeModeImpl.class, JdbcDatabase.ANSI_REAL);
      registry.registerDataType((DataType)floatPlug, OracleTypeModeImpl.class, JdbcDatabase.ANSI_FLOAT);

      registry.registerDataType((DataType)binaryFloat, OracleTypeModeImpl.class, JdbcDatabase.ANSI_REAL);
      registry.registerDataType((DataType)binaryDouble, OracleTypeModeImpl.class, JdbcDatabase.ANSI_DOUBLE_PRECISION);

      registry.registerDataType((DataType)varchar, OracleTypeModeImpl.class, JdbcDatabase.ANSI_VARCHAR);
      registry.registerDataType((DataType)nvarchar, OracleTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR_VARYING);
      registry.registerDataType((DataType)varbinary, OracleTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);

      registry.registerDataType((DataType)ttCharX, OracleTypeModeImpl.class, JdbcDatabase.ANSI_CHARACTER);
      registry.registerDataType((DataType)ttNCharX, OracleTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR);
      registry.registerDataType((DataType)ttVarchar, OracleTypeModeImpl.class, JdbcDatabase.ANSI_VARCHAR);
      registry.registerDataType((DataType)ttNVarchar, OracleTypeModeImpl.class, JdbcDatabase.ANSI_NCHAR_VARYING);
      
      // TT_TINYINT holds the unsigned tinyint range but is exported as ANSI_SMALLINT, sharing that
      // name with SMALLINT and TT_SMALLINT.
      registry.registerDataType((DataType)ttTinyInt, OracleTypeModeImpl.class, JdbcDatabase.ANSI_SMALLINT);
      registry.registerDataType((DataType)ttSmallInt, OracleTypeModeImpl.class, JdbcDatabase.ANSI_SMALLINT);
      registry.registerDataType((DataType)ttInt, OracleTypeModeImpl.class, JdbcDatabase.ANSI_INT);
      registry.registerDataType((DataType)ttBigInt, OracleTypeModeImpl.class, JdbcDatabase.ANSI_BIGINT);
      // Unlike the ROWID and LOB gates this one is an upper bound, but a null version still skips
      // it, so an unknown version gets no TT_DECIMAL.
      if (version != null && new Version(version).compareTo(new Version("12.1.1")) < 0) {
        // TT_DECIMAL only below 12.1.1
        registry.registerDataType((DataType)ttDecimal, OracleTypeModeImpl.class, JdbcDatabase.ANSI_DECIMAL);
      }

      registry.registerDataType((DataType)ttDate, OracleTypeModeImpl.class, JdbcDatabase.ANSI_DATE);
      registry.registerDataType((DataType)ttTimestamp, OracleTypeModeImpl.class, JdbcDatabase.ANSI_TIMESTAMP);
      registry.registerDataType((DataType)doublePrecision, OracleTypeModeImpl.class, JdbcDatabase.ANSI_FLOAT);

      // ROWID is exported under ANSI_CHAR, a character mapping.
      if (rowid != null)
        registry.registerDataType((DataType)rowid, OracleTypeModeImpl.class, JdbcDatabase.ANSI_CHAR);

      // Checking blob alone covers clob and nclob, because all three are set together in the same
      // version branch.
      if (blob != null) {
        registry.registerDataType((DataType)blob, OracleTypeModeImpl.class, JdbcDatabase.ANSI_BLOB);
        registry.registerDataType((DataType)clob, OracleTypeModeImpl.class, JdbcDatabase.ANSI_CLOB);
        registry.registerDataType((DataType)nclob, OracleTypeModeImpl.class, JdbcDatabase.ANSI_NCLOB);
      }

    }
  }

}
