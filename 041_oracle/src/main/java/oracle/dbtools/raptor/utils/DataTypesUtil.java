package oracle.dbtools.raptor.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.datatypes.DataTypeException;
import oracle.dbtools.raptor.datatypes.objects.PLSQLRecord;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraTIMESTAMPTZFormat;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.sql.BFILE;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.STRUCT;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.xdb.XMLType;

public class DataTypesUtil {
    /**
     * Don't display any string from strucures (stringvalue etc works like toString())
     */
    public final static int DISPLAY_NONE = 0;

    /**
     * Do display a string from structs within structs (stringvalue etc expands withing other expansions)
     */
    public final static int DISPLAY_STRUCT_VALUE = 1;

    /**
     * Do display an XMLType or OpaqueWithXMLType (this is not recursive XMLtype within XMLType not displayed, it is used internally to stop XMLType recursion)
     */
    public final static int DISPLAY_XMLTYPE_VALUE = 1 << 1;

    /**
     * All expansions
     */
    public final static int DISPLAY_ALL = DISPLAY_STRUCT_VALUE | DISPLAY_XMLTYPE_VALUE;

    /**
     * The empty value: a type gives its empty form for it (an empty string; NULL where the
     * database takes an empty value as NULL).
     */
    public final static String EMPTY = ""; //$NON-NLS-1$
    /**
     * Keys are upper-cased time zone IDs, so a region name from the database can be looked up
     * regardless of case.
     */
    private static Map<String, TimeZone> timeZoneMap = new HashMap<String, TimeZone>(){
        {
            String[] ids = TimeZone.getAvailableIDs();
            for (String id : ids) {
                TimeZone tz = TimeZone.getTimeZone(id);
                put(id.toUpperCase(), tz);
            }
        }
    };

    /**
     * True when both are null or both are equal; never throws on null.
     */
    public static boolean areEqual(Object o1, Object o2){
        return o1 == o2 || (o1 != null && o2 != null && o1.equals(o2));
    }

    public static boolean isEqual(Object value, Object jdbcValue, Connection con, int type) {
        // Extended types are compared as objects; all other values are compared by their string
        // form against jdbcValue.
        if (DataTypesUtil.isExtendedType(value, type)) {
            return ModelUtil.areEqual(value, jdbcValue);
        } else {
            if (value != null && jdbcValue != null){
                // use stringValue for other objects, should eventually push this to objects.
                String valuestring = DataTypesUtil.stringValue(value, con, Integer.MAX_VALUE);
                if (valuestring != null) {
                    return valuestring.equals(jdbcValue);
                }
            }
            // Returns false when either side is null, or when the value has no string form.
            return false;
        }
    }
    /**
     * Converts the supplied object to a string, throwing any conversion error.
     * Length supported to 4000 chars
     */
    public static String stringValueChecked(Object o, Connection connection) throws SQLException, IOException {
        return stringValueChecked(o, connection, 4000);
    }

    /**
     * Converts the supplied object to a string of at most length characters, throwing any conversion error.
     */
    public static String stringValueChecked(Object o, Connection connection, int length) throws SQLException, IOException {
        return stringValue(o, connection, length, false);
    }

    /**
     * Converts the supplied object to a string, null if the conversion failed.
     * Length supported to 4000 chars
     */
    public static String stringValue(Object o, Connection connection) {
        return stringValue(o, connection, 4000);
    }

    /**
     * Converts the supplied object to a string of at most length characters, null if the conversion failed.
     */
    public static String stringValue(Object o, Connection connection, int length) {
        try {
            return stringValue(o, connection, length, true);
        } catch (SQLException e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);            
        }catch (IOException e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);            
        }
        return null;
    }

    /**
     * Converts the supplied object to a string using the given format type, null if the conversion failed.
     * Length supported to 4000 chars
     */
    public static String stringValue(Object o, Connection connection, FormatType formatType) {
        try {
            return stringValue(o, connection, 4000, true, DISPLAY_ALL, formatType);
        } catch (SQLException e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);            
        }catch (IOException e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);            
        }
        return null;
    }

    
    /**
     * Converts the supplied object to a string taking length into account.
     * @param exceptionSafe if true, conversion errors are logged instead of thrown
     */
    public static String stringValue(Object o, Connection connection, int length, boolean exceptionSafe)  throws SQLException, IOException{
        return stringValue(o, connection, length, exceptionSafe, DISPLAY_ALL);
    }

    
    /**
     * Converts the supplied object to a string taking length and expansion into account.
     * @param exceptionSafe if true, conversion errors are logged instead of thrown
     * @param expand true for DISPLAY_ALL, false for DISPLAY_NONE
     */
    @Deprecated
    public static String stringValue(Object o, Connection connection, int length, boolean exceptionSafe, boolean expand) throws SQLException, IOException{
        return stringValue(o, connection, length, exceptionSafe, expand, null);
    }

    /**
     * Converts the supplied object to a string taking length, expansion and format type into account.
     * @param exceptionSafe if true, conversion errors are logged instead of thrown
     * @param expand true for DISPLAY_ALL, false for DISPLAY_NONE
     */
    @Deprecated
    public static String stringValue(Object o, Connection connection, int length, boolean exceptionSafe, boolean expand, FormatType formatType) throws SQLException, IOException{
        return stringValue(o, connection, length, exceptionSafe, expand?DISPLAY_ALL:DISPLAY_NONE, formatType);
    }
    
    /**
     * Converts the supplied object to a string taking length and flags into account.
     * The flags allow normally not expanded deep values to be displayed in full:
     * DISPLAY_STRUCT_VALUE and DISPLAY_XMLTYPE_VALUE
     * @param exceptionSafe if true, conversion errors are logged instead of thrown
     */
    public static String stringValue(Object o, Connection connection, int length, boolean exceptionSafe, int expandFlags) throws SQLException, IOException{
        return stringValue(o, connection, length, exceptionSafe, expandFlags, null);
    }
    

    
    /**
     * Converts the supplied object to a string taking length, flags and format type into account.
     * The flags allow normally not expanded deep values to be displayed in full:
     * DISPLAY_STRUCT_VALUE and DISPLAY_XMLTYPE_VALUE
     * @param exceptionSafe if true, conversion errors are logged instead of thrown
     */
    public static String stringValue(Object o, Connection connection, int length, boolean exceptionSafe, int expandFlags, FormatType formatType) throws SQLException, IOException{
      // Null-display handling comes first: a non-null nullValue replaces the value, even when the
      // object itself is not null.
      String nullValue = NLSUtils.yieldNullDisplay ( connection,  o);
      if (o == null || nullValue != null) {
        return nullValue; 
      }     
      String ret=null;
      // Objects that render themselves receive the full flag set; StringValuable receives only the
      // struct-expansion bit, as a boolean.
      if (o instanceof StringValuableObject) {
          return ((StringValuableObject)o).stringValue(connection, length, exceptionSafe, expandFlags, formatType);
      }
      if (o instanceof StringValuable){
          return ((StringValuable)o).stringValue(connection, length, exceptionSafe, (expandFlags&DISPLAY_STRUCT_VALUE)!=0, formatType);
      } else if (o instanceof Clob){
          try{
              int len;
              // Integer.MAX_VALUE means "no limit": the real CLOB length is used, which must fit
              // in an int.
              if (Integer.MAX_VALUE == length) {
                  len = (int)((Clob)o).length();
              } else {
                  len = length;
              }
              // CLOB positions start at 1.
              ret = ((Clob)o).getSubString(1,len);
              if (ret.length()==len && Integer.MAX_VALUE!=length){
              }
          }catch (SQLException e) {
              if (!exceptionSafe) {
                  throw e;
              }
              Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }

      } else if (o instanceof Blob){
          ret = "(BLOB)";
      } else if (o instanceof RAW){
          ret = (String) NLSUtils.getValue(connection,o) ;
      } else if (o instanceof oracle.sql.BFILE){
          // Renders as an SQL expression, for example bfilename('DIR','f.txt'); the doubled quotes
          // are MessageFormat's escape for a single quote.
          String dir=((oracle.jdbc.OracleBfile)o).getDirAlias();
          String name=((oracle.jdbc.OracleBfile)o).getName();
          ret = MessageFormat.format("bfilename(''{0}'',''{1}'')", dir, name); //$NON-NLS-1$
       } else if (o instanceof oracle.sql.TIMESTAMPTZ ||
                o instanceof oracle.sql.TIMESTAMPLTZ ||
                o instanceof oracle.sql.TIMESTAMP ||
                o instanceof oracle.sql.INTERVALYM ||
                o instanceof oracle.sql.INTERVALDS) {
            ret = (String)NLSUtils.getValue(connection,o, formatType);
       } else if (o instanceof java.sql.Timestamp) {
           ret = (String) NLSUtils.getValue(connection, o);
        } else if (o instanceof oracle.sql.DATE) {
            // When the NLS formatter cannot handle the value it throws a NullPointerException, and
            // the DATE is then rendered from its raw bytes.
            try {
               ret = (String) NLSUtils.getValue(connection, o, formatType);
            } catch (NullPointerException e) {
                // fall back to the default rendering of the raw bytes
                byte[] bytes = ((oracle.sql.DATE)o).toBytes();
                ret = oracle.sql.DATE.toString(bytes);
            }
        } else if (o instanceof java.sql.Date) {
            ret = NLSUtils.format(connection, o); 
        } else if (o instanceof oracle.sql.NUMBER || o instanceof oracle.sql.BINARY_FLOAT || o instanceof oracle.sql.BINARY_DOUBLE) {
          // Falls back to the plain decimal value when NLS formatting throws a
          // NullPointerException.
          try {
              ret = (String) NLSUtils.getValue(connection,o);
          } catch (NullPointerException e) {
              // fall back to the plain decimal value of the raw bytes
              oracle.sql.Datum n = (oracle.sql.Datum)o;
              try {
                  ret = (n instanceof NUMBER) ? NUMBER.toBigDecimal(((NUMBER)n).toBytes()).toString() : n.stringValue();
              } catch (SQLException e1) {
                  if (!exceptionSafe) {
                      throw e1;
                  }
                  Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                  ret = "??";
              }
          }
      } else if (o instanceof java.math.BigDecimal) {
          ret = (String) NLSUtils.getValue(connection,o);
      } else if(o instanceof XMLType) {
              // Without the XMLTYPE flag only a placeholder is shown, which stops XML being
              // expanded inside XML.
              if ((expandFlags & DISPLAY_XMLTYPE_VALUE )==0){
                  ret = "(XMLTYPE)";
              } else {
                  XMLType x = (XMLType)o;
                  CLOB s=null;
                  try {
                      s = x.getClobVal();
                      Reader r=null;
                      try {
                          r=s.getCharacterStream();
                          // The CLOB content is read through the Reader branch below, so length
                          // caps the characters copied.
                          ret = stringValue(r,connection,length,exceptionSafe,expandFlags);
                      } finally {
                          try {
                              // The reader is closed on every path; a failure while closing is
                              // ignored so it cannot replace the result.
                              if (r != null)
                                  r.close();
                              if (s != null && s.isTemporary())
                                  s.freeTemporary();
                          } catch (Exception e) {
                              // ignore any errors
                          }
                      }
                  }catch (Exception e){
                      // Any failure while reading the XML falls back to the placeholder, even when
                      // exceptionSafe is false.
                      Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                      ret = "(XMLTYPE)";
                  }
              }

      } else if(o instanceof OPAQUE) {
          if ((expandFlags & DISPLAY_XMLTYPE_VALUE )==0){
              ret = "(OPAQUE)";
          } else {
              try {
                  OPAQUE opaque = (OPAQUE)o;

                  ret = opaque.getSQLTypeName().trim();
                  // An OPAQUE value whose SQL type is the XML type is turned into an XMLType and
                  // rendered by recursion; any other OPAQUE shows only as a placeholder.
                  if (ret.equalsIgnoreCase(getXMLSQLTypeName())){
                      try {
                          o = XMLType.createXML(opaque);
                          ret = stringValue (o,connection,length,exceptionSafe,expandFlags);
                      }catch (Exception e){
                          Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                          ret = "(XMLTYPE)";
                      }
                  } else {
                      ret = "(OPAQUE)";
                  }
              }  catch(SQLException e){
                  if (!exceptionSafe) {
                      throw e;
                  } else {
                      Logger.getLogger(DataTypesUtil.class.getName()).log(Level.INFO, e.getStackTrace()[0].toString(), e);
                  }
              }
          }
      } else if (o instanceof oracle.sql.STRUCT)    {
          if ((expandFlags & DISPLAY_STRUCT_VALUE )!=0){
              // Full struct expansion happens only when the DISPLAY_STRUCT_VALUE bit is set;
              // otherwise only the type name in brackets is shown.
              ret=getStruct(o, length);
          } else {
              ret = "[" + ((oracle.sql.STRUCT)o).getSQLTypeName().trim()+"]";    //$NON-NLS-1$//$NON-NLS-2$
          }
      } else if (o instanceof oracle.sql.ARRAY) {
          try {
              String arrayname = ((oracle.sql.ARRAY)o).getSQLTypeName();
              ret = arrayname+"(";
              oracle.sql.Datum[] oracleArray = ((oracle.sql.ARRAY)o).getOracleArray();
              boolean first=true;
              String quoteTxt="";
             for (oracle.sql.Datum datum : oracleArray) {
                  // CHAR elements are quoted so that the output reads like a constructor call, for
                  // example T_LIST('a','b') or T_NUMS(1,2).
                  if (datum instanceof oracle.sql.CHAR) {
                      quoteTxt="'";
                  }
                 else {
                     quoteTxt="";
                  }       
                  // Each element is rendered with the same length and flags, so nested values
                  // follow the same rules.
                  ret += (first?"":",") + quoteTxt + stringValue(datum, connection, length, exceptionSafe, expandFlags)+quoteTxt;
                 first=false;
              } 
              ret = ret+")";
          } catch (SQLException e) {
              if (!exceptionSafe) {
                  throw e;
              }
              Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);              
          }
      } else if (o instanceof java.sql.ResultSet) {
                  // Put the data in the stringbuffer.
                  ResultSetFormatter resultsetFormat = new ResultSetFormatter();
                  StringBuffer buf = new StringBuffer();
                  try {
                      // The result set is rendered as SQL*Plus-style text; whatever was written
                      // before an error is still returned when exceptionSafe is true.
                      resultsetFormat.rset2sqlplus((java.sql.ResultSet)o, connection, buf);
                  } catch (IOException e) {
                      if (!exceptionSafe) {
                          throw e;
                      }
                      Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                  } catch (SQLException e) {
                      if (!exceptionSafe) {
                          throw e;
                      }
                      Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                  }
                  ret = buf.toString();
              } else if(o instanceof PLSQLRecord) {
                  String str="<";
                  int i=0;
                  // A PLSQLRecord is rendered as its fields in angle brackets, for example
                  // <1,abc>.
                  for (Object jdata: (java.util.List)o)   {
                      str=str+(i++ >0?",":"")+stringValue(jdata,connection,length,exceptionSafe,expandFlags);
                  }
                  ret = str+">";
           } else if (o instanceof oracle.dbtools.raptor.datatypes.DataValue) {
               try {
                   ret = ((oracle.dbtools.raptor.datatypes.DataValue)o).getStringValue(length).toString();
               } catch (DataTypeException e) {
                   if (!exceptionSafe) {
                       throw e;
                   }
                   Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
               }
           } else if (o instanceof oracle.dbtools.raptor.datatypes.objects.LargeDatum) {
               try {

                   ret = ((oracle.dbtools.raptor.datatypes.objects.LargeDatum)o).getStringValue(oracle.dbtools.raptor.datatypes.StringType.DEFAULT, length).toString();
               } catch (DataTypeException e) {
                   if (!exceptionSafe) {
                       throw e;
                   }
                   Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
               }
           } else if (o instanceof java.util.List) {
              // first element holds the column names, the following elements are rows
              String str="{";
              java.util.List list = (java.util.List)o; 
              int i=0;
              // The first element must be a list of column names; an empty outer list fails here.
              java.util.List list2=(java.util.List)list.get(0);
              for (Object t :list){
                  if(i>0) {
                      str +="<";
                      int j=0;
                      for (Object u:(java.util.List)t){
                          // Pairs each value with the column name at the same position, so a row
                          // must not be longer than the name list.
                          str +=list2.get(j)+"="+stringValue(u,connection,length,exceptionSafe,expandFlags)+",";
                          j++;
                      }
                      // Drops the trailing comma of the row; an empty row loses its opening '<'
                      // instead.
                      str=str.substring(0, str.length()-1);
                      str +=">,";
                  }
                  i++;
              } 
              ret=str +"}";
          } else if (o instanceof REF) {
              try {
                  Object value = ((REF)o).getValue();
                  // A REF is shown as the value it points to, rendered with the same settings.
                  return stringValue(value, connection, length, exceptionSafe, expandFlags);
              } catch (SQLException e) {
                  if (exceptionSafe) {
                      Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                      return ret;
                  }
                  throw e;
              }    
          } else if (o instanceof oracle.sql.Datum) {
              try {
                  // Used for Datum subclasses not handled by an earlier branch, so that branch
                  // order decides which rendering applies.
                  ret = ((oracle.sql.Datum)o).stringValue();
                  // non-null LOBs are shown by their type name only
                  ret= (ret.equals("CLOB()") || ret.equals("BLOB()") || ret.equals("NCLOB()"))?ret.replace("()", ""):ret;
              }catch (SQLException e) {
                  if (!exceptionSafe) {
                      throw e;
                  }
                  Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
              }
          } else if (o instanceof byte[]) {
              ret = "(BINARY DATA)";
          } else if (o instanceof java.io.Reader) {
              StringWriter writer = new StringWriter();
              
              // Reads at most length characters, so a long Reader is cut off rather than read to
              // its end.
              copyData((Reader)o, writer, length);
              ret = writer.toString();                
          } else {
              ret = o.toString();
          }
      return ret;
    }
    
    
    /**
     * Builds a constructor-like text such as ADDR('x',12,NULL); nested structs and arrays recurse
     * with the same maxLength.
     */
    private static String getStruct(Object o, int maxLength) {
        String ret ="";
        try {
            Object[] attributes = ((STRUCT)o).getAttributes();          
            String str = ((STRUCT)o).getSQLTypeName();
            StringBuilder sb = new StringBuilder(str+"(");          //$NON-NLS-1$
            int last=-1;
            // maxLength is checked only between attributes, so the result can grow past it by the
            // length of the last attribute.
            for(int i=0;i<attributes.length && sb.length()<=maxLength;i++){
                Object attr=attributes[i];
                if (attr instanceof oracle.sql.STRUCT)  {
                    sb.append(getStruct(attr, maxLength)+",");  //$NON-NLS-1$
                }  else if (attr instanceof oracle.sql.ARRAY)  {
                    String arrayname = ((oracle.sql.ARRAY)attr).getSQLTypeName();
                    Object[] val = (Object[])((oracle.sql.ARRAY)attr).getArray();
                    int lng = ((oracle.sql.ARRAY)attr).length();
                    sb.append(arrayname+"(");  //$NON-NLS-1$
                    for (int j = 0;j<lng;j++) { 
                        if (val[j] instanceof oracle.sql.STRUCT) {
                            sb.append(getStruct(val[j], maxLength)+",");   //$NON-NLS-1$
                       } else {
                           try {
                               // Numbers are written bare; other values fall through to their
                               // toString form through the cast failure.
                               java.math.BigDecimal decimal = (java.math.BigDecimal)val[j];
                               sb.append(decimal +",");   //$NON-NLS-1$
                           } catch (java.lang.ClassCastException e) {
                               sb.append(val[j]+",");   //$NON-NLS-1$  
                           }
                      }
                   }
                   // remove last , inside inner parenthesis
                   last=sb.lastIndexOf(",");     //$NON-NLS-1$
                   // Removes the trailing comma inside the array's parentheses; for an empty array
                   // nothing is removed.
                   if (last > -1 && last == sb.length() - 1) {
                       sb.deleteCharAt(last);
                   }
                   // append last , outside inner parenthesis
                   sb=sb.append("),");          //$NON-NLS-1$
                }  else if (attr instanceof BigDecimal)   {
                    sb.append(attributes[i]+",");     //$NON-NLS-1$
                }  else if (attributes[i]==null){
                    sb.append("NULL"+",");   //$NON-NLS-1$//$NON-NLS-2$
                } else {
                    // Attributes that are not numbers, structs or arrays are quoted, for example
                    // 'abc'.
                    sb.append("'"+attributes[i]+"',");   //$NON-NLS-1$//$NON-NLS-2$
                }
            }
            // Removes the trailing comma after the last attribute before the closing parenthesis.
            last=sb.lastIndexOf(",");         //$NON-NLS-1$
            if (last > -1) {
                sb.deleteCharAt(last);
            }
            sb.append(")");    //$NON-NLS-1$
            ret=sb.toString();
          } catch (java.sql.SQLException e) {
              Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          }
        return ret;
    }
    
    public static boolean isExtendedType(Object value, int typeCode){
        // A value is an extended type when either its Java class or its type code says so; the
        // code alone is enough for OPAQUE, SQLXML, ARRAY and CURSOR.
        return value instanceof ExtendedType ||
                value instanceof BFILE ||
                value instanceof Blob ||
                typeCode == oracle.jdbc.OracleTypes.BFILE ||
                typeCode == oracle.jdbc.OracleTypes.BLOB ||
                typeCode == oracle.jdbc.OracleTypes.OPAQUE ||
                typeCode == Types.SQLXML ||
                typeCode == oracle.jdbc.OracleTypes.ARRAY ||
                typeCode == oracle.jdbc.OracleTypes.CURSOR;
    }
    
    public static boolean isTemporalType(Object value, int typeCode){
        return typeCode == oracle.jdbc.OracleTypes.DATE ||
            typeCode == oracle.jdbc.OracleTypes.TIMESTAMP || 
            typeCode == oracle.jdbc.OracleTypes.TIMESTAMPLTZ || 
            typeCode == oracle.jdbc.OracleTypes.TIMESTAMPTZ;
    }
    
    public static boolean isXMLType(Object value){
        try {
            return value instanceof XMLType ||
                    (value instanceof OPAQUE &&
                    getXMLSQLTypeName().equals(((OPAQUE)value).getSQLTypeName())); 
        } catch (SQLException e) {
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return false;
    }
    
    public static String getXMLSQLTypeName(){
      return "SYS.XMLTYPE"; //$NON-NLS-1$
    }
    
    public static String getEmptyExtendedType(Object value, int typeCode){
        if(value instanceof Blob || typeCode == oracle.jdbc.OracleTypes.BLOB){
            return "empty_blob()"; //$NON-NLS-1$
        }
        if(value instanceof BFILE || typeCode == oracle.jdbc.OracleTypes.BFILE){
            return "bfilename(' ',' ')"; //$NON-NLS-1$
        }
        // Types with no empty constructor use the NULL literal.
        return _NULL_;
    }
    
    public static String getJdbcTypeName(int type) {
        return dataTypesMap.get(new Integer(type));
    }
    
    public static Integer getJdbcTypeCode(String name) {
        return dataTypesMap2.get(name);
    }
    /**
     * Maps each public OracleTypes constant value to its field name; fields that are not Integer
     * constants are skipped.
     */
    static Map<Integer,String> dataTypesMap = new HashMap<Integer, String>(){
        private static final long serialVersionUID = 1L;

        {
            Field[] fields = oracle.jdbc.OracleTypes.class.getFields();
            for ( int i = 0; i < fields.length; i++) {
                try {
                    String key = fields[i].getName();
                    // When two fields share a value, the field read last wins.
                    put((Integer)fields[i].get(null), key);
                } catch (IllegalAccessException e) {	
                } catch (ClassCastException e) {
                }
            }

        }
    };
    
    /**
     * Inverse of dataTypesMap: field name to constant value.
     */
    static Map<String,Integer> dataTypesMap2 = new HashMap<String, Integer>(){
        private static final long serialVersionUID = 1L;

        {
            Field[] fields = oracle.jdbc.OracleTypes.class.getFields();
            for ( int i = 0; i < fields.length; i++) {
                try {
                    String key = fields[i].getName();
                    put(key,(Integer)fields[i].get(null));
                } catch (IllegalAccessException e) {	
                } catch (ClassCastException e) {
                }
            }

        }
    };
    protected static final String _NULL_ = "NULL";
    
    public static void main(String[] args) {
    }

    /**
     * Structs, binary and raw data, LOBs, ROWIDs, arrays and BFILEs are never copied; the check
     * uses either the object's class or the SQL type.
     */
    public static boolean canDuplicate(Object o, int sqlType) {
        boolean ret = true;
        if (o instanceof oracle.sql.STRUCT ||
            sqlType==java.sql.Types.STRUCT ||
            o instanceof oracle.sql.RAW ||
            sqlType==java.sql.Types.LONGVARBINARY ||
            sqlType==java.sql.Types.BINARY ||
            sqlType==java.sql.Types.VARBINARY ) {
            ret = false;
        }
        
        if (o instanceof java.sql.Blob ||
                sqlType==java.sql.Types.BLOB ||
                sqlType==java.sql.Types.ROWID) {
            ret = false;
        }

        if (o instanceof oracle.sql.ARRAY ||
            sqlType==java.sql.Types.ARRAY) {
            ret = false;
        }
        
        if (sqlType==oracle.jdbc.OracleTypes.BFILE){
            ret = false;
        }


        return ret;
    }
    
    public static CLOB getCLOB(String data, Connection connection) throws SQLException {
        CLOB ret = null;
        try{
            // A temporary CLOB with session duration; when any step fails it is freed and the
            // failure is thrown as an SQLException.
            ret = getTemporaryCLOB(connection);
            ret.open(CLOB.MODE_READWRITE);
            // Must get Writer AFTER Clob open
            Writer w = ret.setCharacterStream(0l);
            w.write(data);
            w.flush();
            w.close();
            ret.close();
        }catch (SQLException e) {
            if (ret != null) {
                ret.freeTemporary();
            }
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            throw e;
        }catch (Exception e) {
            if (ret != null) {
                ret.freeTemporary();
            }
            Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            throw new SQLException(e);
        }
        return ret;
    }
    public static CLOB getTemporaryCLOB(Connection conn) throws SQLException {
        // Session duration keeps the LOB alive across calls until it is freed or the session ends.
        return CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
    }
    
    public static BLOB getTemporaryBLOB(Connection connection) throws SQLException {
        // Uses the CLOB duration constant for a BLOB.
        return BLOB.createTemporary(connection, true, CLOB.DURATION_SESSION);
    }

    public static CLOB getCLOB(Reader data, Connection connection) throws SQLException, IOException{
        CLOB theClob = getTemporaryCLOB(connection);
        // bclean records whether all data reached the CLOB; only then is the temporary LOB kept
        // and returned.
        boolean bclean = false;
        try {
            theClob.open(CLOB.MODE_READWRITE);
            try {
                Writer w = theClob.setCharacterStream(0l);
                try {
                    char[] buffer = new char[2048];
                    int i = data.read(buffer);
                    while (i != -1) {
                        w.write(buffer, 0, i);
                        i = data.read(buffer);
                    }
                    w.flush();
                    bclean = true;
                } finally {
                    try {
                        w.close();
                    } catch (IOException e) {
                        // A failure while closing is thrown only if the copy itself worked; when
                        // an earlier exception is already on its way out, this one is logged so it
                        // does not hide the first.
                        if (bclean) {
                            // Clearing bclean before throwing makes the outer finally free the
                            // temporary LOB.
                            bclean = false;
                            throw e;
                        }
                        Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    }
                }
            } finally {
                try {
                    theClob.close();
                } catch (SQLException e) {
                    if (bclean) {
                        bclean = false;
                        throw e;
                    }
                    Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
        } finally {
            // Frees the temporary CLOB on every failed path, so the caller receives a LOB only
            // after a complete write.
            if (!bclean) {
                try {
                    theClob.freeTemporary();                    
                } catch (SQLException e) {
                    Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
        }
        // The caller owns the returned temporary CLOB, which lasts for the session unless it is
        // freed.
        return theClob;
    }

    
    
    /**
     * Each pair of hex digits becomes one byte, so an odd final digit is dropped; for example
     * "7F80" gives the bytes 127 and -128.
     */
    private static byte[] hexToBytes(char[] hexChars) {
        int len =hexChars.length;
        byte[] retBytes = new byte[len/2];
        for (int i=0;i<retBytes.length;i++){
            int pos = i*2;
            int dbyte =(Character.digit(hexChars[pos], 16) << 4) | Character.digit(hexChars[pos+1], 16);   
            // Values above 0x7F are moved into the signed byte range, so 0x80 becomes -128.
            if(dbyte > 0x7F)   
                dbyte = dbyte - 0x100;   
            retBytes[i] = (byte)dbyte;
        }
        return retBytes;
    }

    public static BLOB getBLOB(char[] data, Connection connection)  throws SQLException,IOException  {
        BLOB ret = getTemporaryBLOB(connection);
        boolean bclean = false;
        try{
            ret.open(BLOB.MODE_READWRITE);
            // The output stream has to be obtained after the BLOB is opened for read/write.
            OutputStream out = ret.setBinaryStream(0l); // must get output stream after blob open

            byte[] buffer = hexToBytes(data);
            out.write(buffer, 0, buffer.length);
            out.flush();
            // bclean is set only after every byte has been written and flushed; anything that
            // fails earlier frees the temporary BLOB in the finally block.
            bclean = true;
        }finally{
            // On success the open BLOB is returned to the caller, who then owns the temporary LOB.
            if (!bclean && ret != null) {
                try {
                    ret.freeTemporary();
                } catch (SQLException e) {
                    Logger.getLogger(DataTypesUtil.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
        }
        return ret;
    }

    /**
     * Copies until end of stream in 2048-character chunks; out is neither flushed nor closed here.
     */
    public static void copyData(Reader data, Writer out) throws IOException {
        char[] buffer = new char[2048];
        int i = data.read(buffer);
        while (i != -1) {
            out.write(buffer, 0, i);
            i = data.read(buffer);
        }
    }
    
    public static void copyData(Reader data, Writer out,int length) throws IOException {
        
        //only copy a maximum of length characters from data to out
        if(length < 0){
            copyData(data,out);
        }else{
            char buffer;
            int i=0;
            int j;
            // Reads one character at a time, so no more than length characters are ever taken from
            // data and the rest of the reader is left unread.
            while ((length == -1 || i < length) && (j = data.read()) != -1) {
                buffer = (char) j;
                out.write(buffer);
                i++;
        }
        }      
    }

    
    
    
    
    public static Object getDuplicate(Object o, Connection connection, int sqlType)
            throws SQLException {
        // The order of attempts is CLOB text, Datum rebuilt from its bytes, clone(), and finally
        // the display string.
        if (canDuplicate(o, sqlType)) {

            if (o instanceof java.sql.Clob
                    || sqlType==java.sql.Types.CLOB) {
                // null and empty CLOB values duplicate as an empty string
                if (o == null || o.equals("")) {
                    return "";
               }
                if (o instanceof java.sql.Clob) {
                    // Reads the entire CLOB, so its length must fit in an int.
                    return ((java.sql.Clob)o).getSubString(1, (int)((java.sql.Clob)o).length());
                }
                return o;

            }

            if (o instanceof oracle.sql.Datum) {

                try {
                    oracle.sql.Datum d = (oracle.sql.Datum)o;
                    byte[] b = d.getBytes();
                    Class<?> c = o.getClass();
                    // Rebuilds the Datum through a constructor taking byte[]; if the class has
                    // none, the next attempt is used.
                    Constructor<?> constr = c.getConstructor(b.getClass());
                    Object n = constr.newInstance(b);
                    return n;
                } catch (Exception e1) {
                    // Ignore
                }  

            }

            if (o instanceof Cloneable) {
                try {
                    return o.getClass().getMethod("clone").invoke(o);
                } catch (Exception e1) {
                    // ignore
                }
            }

            return stringValue(o,connection);
        }

        // Returns null for values that canDuplicate rejects.
        return null;
    }



    public static String stripDataTypeStringConstraints(String dataType) {
        String sanitised = dataType;
        if (sanitised != null) {
        // Take out the bits inside parentheses
            Pattern removableBits = Pattern.compile("[(][^()]*[)]");
            Matcher matcher=removableBits.matcher(sanitised);
            while (matcher.find()) {
                sanitised = matcher.replaceAll(" ");
                matcher=removableBits.matcher(sanitised);
            }
        // Normalises spacing whether or not anything was removed.
        sanitised = reformatDataTypeString(sanitised);
        }
        return sanitised;
    }
    
    public static String reformatDataTypeString(String dataType) {
        String sanitised = dataType;
    if (sanitised != null) {
        // Reformat to make pretty and consistent
        // Make sure we only have 1 space character around brackets and preceding commas
        Pattern openBrackets = Pattern.compile("[\\s]*[(][\\s]*");
        sanitised = openBrackets.matcher(sanitised).replaceAll("(");
        Pattern commas = Pattern.compile("[\\s]*[,][\\s]*");
        sanitised = commas.matcher(sanitised).replaceAll(",");
        Pattern closeBrackets = Pattern.compile("[\\s]*[)]");
        sanitised = closeBrackets.matcher(sanitised).replaceAll(") ");
        Pattern morespaces = Pattern.compile("[\\s]+");
        sanitised = morespaces.matcher(sanitised).replaceAll(" ");
    
        // Finally, make sure there's nothing before or after the string
        Pattern startwithspace = Pattern.compile("^[ ]");
        sanitised = startwithspace.matcher(sanitised).replaceAll("");
        Pattern endwithspace = Pattern.compile("[ ]$");
        sanitised = endwithspace.matcher(sanitised).replaceAll("");
        }
       return sanitised;
    }

    /**
     * Tests whether the supplied java.sql.Type can be auto-filtered in the Grid Filter
     */
    public static boolean canAutoFilter(int type) {
        // Types listed here are LOB, binary, structured or otherwise unfilterable; any other type
        // can be auto-filtered.
        switch (type) {
        case Types.LONGNVARCHAR:
        case oracle.jdbc.OracleTypes.BFILE:   
        case oracle.jdbc.OracleTypes.CURSOR:
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
        case Types.STRUCT:
        case Types.ARRAY:
        case Types.BLOB:
        case Types.CLOB:
        case oracle.jdbc.OracleTypes.OPAQUE:  // XMLtypes etc
        case oracle.jdbc.OracleTypes.JAVA_STRUCT: // Oracle JAVA_STRUCT
        case Types.SQLXML:
        case Types.NCLOB:
           return false;
        default:
            break;
        }
        return true;
    }
    /**
     * Method to test if the given object represents the 
     * null equivilant.
     */
    public static boolean isNull(Object value) {
            // An empty CharSequence or an empty CHAR counts as null, matching the database's
            // treatment of empty strings.
            return value == null || ((value instanceof CharSequence || value instanceof CHAR) && "".equals(value.toString()));
    }

    /**
     * @return true if date, time or timestamp type
     */
    public static boolean isDateOrTime(int type) {
        switch (type) {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return true;
        }
        return false;
    }
    
    public static enum DataTypeKind {
      UNKNOWN,
      CHARACTER, // SQL Characters (CHAR, NCHAR, VARCHAR...)
      NUMERIC,   // SQL Numbers (NUMBER) and Floats
      TEMPORAL,  // SQL Dates and timestamps
      INTERVAL   // INTERVAL YEAR TO MONTH and INTERVAL DAY TO SECOND
    }
 
  /**
   * Codes not listed fall to UNKNOWN; the explicit UNKNOWN cases only document types that were
   * considered.
   */
  public static DataTypeKind getDataTypeKind(int type) {
    switch (type) {
    case Types.CHAR:
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
    case Types.NCHAR:
    case Types.NVARCHAR:
    case Types.LONGNVARCHAR:
      return DataTypeKind.CHARACTER;
    case Types.INTEGER:
    case Types.REAL:
    case Types.FLOAT:
    case Types.DOUBLE:
    case Types.NUMERIC:
    case Types.DECIMAL:
      return DataTypeKind.NUMERIC;
    case Types.DATE:
    case oracle.jdbc.OracleTypes.TIME:
    case Types.TIMESTAMP:
    case oracle.jdbc.OracleTypes.TIMESTAMPTZ:
    case oracle.jdbc.OracleTypes.TIMESTAMPLTZ:
      return DataTypeKind.TEMPORAL;
    case Types.OTHER:
    case Types.STRUCT:
    case Types.ARRAY:
    case Types.BLOB:
    case Types.CLOB:
    case Types.NCLOB:
    case Types.BINARY:
    case Types.LONGVARBINARY:
      return DataTypeKind.UNKNOWN;
    case oracle.jdbc.OracleTypes.INTERVALYM:
    case oracle.jdbc.OracleTypes.INTERVALDS:
      return DataTypeKind.INTERVAL;
    }
    return DataTypeKind.UNKNOWN;
  }
  
  
  /**
   * Returns null for a null value; otherwise a Calendar holding the value's date, in the value's
   * zone region when Java knows that region.
   */
  public static Calendar getCalendar(Connection conn, TIMESTAMPTZ obj) throws SQLException {
        Calendar gmtCal = null; 
        if(obj != null) {
          gmtCal=  Calendar.getInstance(); 
          OraTIMESTAMPTZFormat tsFormat;
            try {
                tsFormat = ((OracleNLSProvider)NLSProvider.getProvider(conn)).getOraTIMESTAMPTZFormat();
            } catch (ParseException e2) {
                tsFormat = null;
            }
            if (tsFormat != null) {
            try {
                    // Formatting with the TZR pattern gives the region name, which is then looked
                    // up without regard to case.
                    tsFormat.applyPattern("TZR"); // time zone region//$NON-NLS-1$
                    String dbId = tsFormat.format(obj);
                    TimeZone tz = timeZoneMap.get(dbId.toUpperCase());
                    // When the region has no Java time zone, the Calendar keeps the default time
                    // zone.
                    if(tz != null) {
                      gmtCal.setTimeZone(tz);
                      
                    }
                } catch (ParseException e1) {
                }
            }
          java.sql.Date dDate = obj.dateValue(conn);
          if(dDate != null) {
              gmtCal.setTime(dDate);
          }
        }
        return gmtCal;
    }
  
  
  /**
   * Convert an XML Reader to an encoded byte stream.
   * 
   * @param reader
   *            the XML stream reader
   * @return a stream of the encoded contents of the reader
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException 
   */
  public static InputStream getXMLAsBytes(Reader reader)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      // UTF-8 is the default when the prolog declares no encoding.
      return getXMLAsBytes(reader, "UTF-8");
  }

  /**
   * Convert an XML Reader to an encoded byte stream.
   * 
   * @param reader
   *            the XML stream reader
   * @param defaultEncoding - Used if no encoding found in the XML document.
   * @return a stream of the encoded contents of the reader
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException 
   */
  public static InputStream getXMLAsBytes(Reader reader, final String defaultEncoding)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      BufferedReader bufferedReader = new BufferedReader(reader);
      // The mark lets the reader be rewound after the prolog has been parsed; the prolog must fit
      // within the 200 characters read ahead or the reset fails.
      bufferedReader.mark(200);
      String encoding = getEncodingNameFromPI(bufferedReader);
      if (encoding == null) {
          // A null default leaves the stream to use its own default encoding.
          encoding = defaultEncoding; //may be null
      }
      // Rewinds so the returned stream starts with the full document, including the prolog that
      // was just parsed.
      bufferedReader.reset();
      if (encoding != null) {
          return new ReaderInputStream(bufferedReader, encoding);
      } else {
          return new ReaderInputStream(bufferedReader);
      }
  }

  /**
   * Convert an XML document using an InputStream to characters using a Writer.
   * 
   * @param xml
   *            the XML data as a stream of bytes
   * @param writer
   *            the out stream to write the XML to
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static boolean getXMLAsCharacters(final InputStream xml, final Writer writer)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      // -1 copies the whole document.
      return getXMLAsCharacters(xml, writer, -1);
  }

  /**
   * Convert an XML document using an InputStream to characters using a Writer.
   * 
   * @param xml
   *            the XML data as a stream of bytes
   * @param writer
   *            the out stream to write the XML to
   * @param length
   *            the max number of characters to write out to the writer, or -1 for all of them
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException 
   */
  public static boolean getXMLAsCharacters(final InputStream xml, final Writer writer, final int length)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      return getXMLAsCharacters(xml, writer, length, null);
  }

  /**
   * Convert an XML document using an InputStream to characters using a Writer.
   * 
   * @param xml
   *            the XML data as a stream of bytes
   * @param writer
   *            the out stream to write the XML to
   * @param defaultEncoding - Used if no encoding found in the XML document.
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static boolean getXMLAsCharacters(final InputStream xml, final Writer writer,
          final String defaultEncoding)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      return getXMLAsCharacters(xml, writer, -1, defaultEncoding);
  }

  /**
   * Convert an XML document using an InputStream to characters using a Writer.
   * 
   * @param xml
   *            the XML data as a stream of bytes
   * @param writer
   *            the out stream to write the XML to
   * @param length
   *            the max number of characters to write out to the writer, or -1 for all of them
   * @param defaultEncoding - Used if no encoding found in the XML document.
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static boolean getXMLAsCharacters(final InputStream xml, final Writer writer, final int length,
          final String defaultEncoding)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      final Reader subReader = getXMLAsReader(xml, defaultEncoding);
      if (subReader != null) {
          // length caps the characters written; -1 writes everything.
          DataTypesUtil.copyData(subReader, writer, length);
          return true;
      }
      return false;
  }

  /**
   * Convert an XML document using an InputStream to Reader.
   * 
   * @param xml
   *            the XML data as a stream of bytes
   * @param defaultEncoding - Used if no encoding found in the XML document.
   * @return the reader, or null if no encoding could be determined
   * @throws XMLStreamException
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  public static Reader getXMLAsReader(final InputStream xml, String defaultEncoding)
          throws XMLStreamException, IOException, UnsupportedEncodingException {
      final byte[] buffer = new byte[200];
      int[] bomLength = new int[] { 0 };
      final BufferedInputStream bufferedStream0 = new BufferedInputStream(xml);
      // The mark covers the 195-byte probe read below, so the reset before building the reader
      // returns the stream to its first byte and no content is lost to encoding detection.
      bufferedStream0.mark(200);
      final int bytesRead0 = bufferedStream0.read(buffer, 0, 195);
      // Detection runs on a copy of the probed bytes, so neither the BOM check nor the XML parser
      // can consume data from the real stream.
      ByteArrayInputStream bufferStream = new ByteArrayInputStream(buffer, 0, bytesRead0);
      final BufferedInputStream bufferedStream = new BufferedInputStream(bufferStream);
      bufferedStream.mark(bytesRead0);
      // A BOM or processing-instruction marker gives a first guess; an encoding declared in the
      // XML prolog overrides it, and the caller's default is used only when both are absent.
      String fileEncoding = detectedEncodingName(bufferedStream, bomLength);
      bufferedStream.reset();
      String xmlEncoding = getEncodingNameFromPI(bufferedStream);
      if (xmlEncoding != null) {
          fileEncoding = xmlEncoding;
      }
      if (fileEncoding == null && defaultEncoding != null) {
          fileEncoding = defaultEncoding;
      }
      if (fileEncoding != null) {
          bufferedStream0.reset();
          // The BOM bytes are skipped before the reader is built, so the decoded text never starts
          // with a byte order mark; bomLength stays 0 when no BOM was found, which makes this skip
          // a no-op.
          bufferedStream0.skip(bomLength[0]);
          return new InputStreamReader(bufferedStream0, fileEncoding);
      } 
      // Returns null when no BOM, marker, declaration or default yields an encoding; callers such
      // as getXMLAsCharacters report this as false.
      return null;
  }

  public static String getEncodingNameFromPI(Reader reader) throws XMLStreamException, IOException {
      final XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
      // DTD processing and external entities are switched off, so reading the prolog never fetches
      // or expands outside content.
      xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      // The characters are re-encoded as UTF-8 only so the parser can read them; the value
      // returned is the encoding the prolog declares, not UTF-8.
      XMLStreamReader xmlReader = xmlFactory.createXMLStreamReader(new ReaderInputStream(reader, "UTF-8"));
      // Only the prolog is needed; this returns null when the document declares no encoding.
      return xmlReader.getEncoding();
  }
  
  public static String getEncodingNameFromPI(InputStream inputFile) throws XMLStreamException, IOException {
      final XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
      xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      XMLStreamReader xmlReader = xmlFactory.createXMLStreamReader(inputFile);
      return xmlReader.getEncoding();
  }
  

  /**
   * Detect the encoding from a BOM and an XML comment, and return the bom length in number of bytes.
   * 
   * @param inputStream
   * @param bomLengthArray - receives the BOM length in its first element
   * @return the encoding name or null
   * @throws IOException
   */
  public static String detectedEncodingName(InputStream inputStream, int[] bomLengthArray)
          throws IOException {
      final byte bomBuf[] = new byte[4];
      String encodingName = null;
      final BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
      // Only call mark on instances of a class that supports the "mark" operation
      
      bufferedStream.mark(4);
      // Reads up to 4 bytes; the count may be smaller, or -1 on an empty stream, and both
      // detectors check it before looking at any byte.
      int bomLength = bufferedStream.read(bomBuf, 0, 4);
      // BOM must be the first bytes in the stream, try that first.
      encodingName = detectEncodingNameFromBOM(bomBuf, bomLength, bomLengthArray);
      if (encodingName == null) {
          encodingName = detectEncodingNameFromPIMarker(bomBuf, bomLength);
      }
      return encodingName;
  }

  /**
   * Check if the first 4 bytes contain one of the standard BOM, and return the encoding name.
   * 
   * @param bomBuf - the first 4 bytes
   * @return the encoding name or null
   */
  public static String detectEncodingNameFromBOM(byte[] bomBuf, int bomLength,
          int[] bomLengthArray) {
      // The UTF-8 BOM is 3 bytes long, so it can be matched even when only 3 bytes were read.
      if (bomLength >= 3) {
          final int b0 = bomBuf[0] & 0xFF;
          final int b1 = bomBuf[1] & 0xFF;
          final int b2 = bomBuf[2] & 0xFF;
          if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
              bomLengthArray[0] = 3;
              return "UTF-8";
          }
          if (bomLength >= 4) {
              final int b3 = bomBuf[3] & 0xFF;
              // A four-byte BOM with two leading zero bytes marks UCS-4 in either byte order.
              if (b0 == 0x00 && b1 == 0x00) {
                  if ((b2 == 0xFE && b3 == 0xFF) || (b2 == 0xFF && b3 == 0xFE)) {
                      bomLengthArray[0] = 4;
                      return "ISO-10646-UCS-4";
                  }
              }
              // FE FF followed by two zero bytes is UCS-4; any other third and fourth byte is
              // taken as UTF-16 big-endian.
              if (b0 == 0xFE && b1 == 0xFF) {
                  // The length is 4 for UCS-4 and 2 for the two-byte UTF-16 BOM.
                  bomLengthArray[0] = (b2 == 0x00 && b3 == 0x00) ? 4 : 2;
                  if (b2 == 0x00 && b3 == 0x00) {
                      return "ISO-10646-UCS-4";
                  } else {
                      return "UTF-16BE";
                  }
              }
              if (b0 == 0xFF && b1 == 0xFE) {
                  bomLengthArray[0] = (b2 == 0x00 && b3 == 0x00) ? 4 : 2;
                  if (b2 == 0x00 && b3 == 0x00) {
                      return "ISO-10646-UCS-4";
                  } else {
                      return "UTF-16LE";
                  }
              }
          }
      }
      return null;
  }

  /**
   * Check if the first 4 bytes contain one of the standard PI, and return the encoding name.
   * 
   * @param bomBuf - the first 4 bytes
   * @return the encoding name or null
   */
  public static String detectEncodingNameFromPIMarker(byte[] bomBuf, int bomLength) {
      if (bomLength >= 4) {
          final int b0 = bomBuf[0] & 0xFF;
          final int b1 = bomBuf[1] & 0xFF;
          final int b2 = bomBuf[2] & 0xFF;
          final int b3 = bomBuf[3] & 0xFF;

          // look for the Processing Instruction marker, can identify the encoding
          if (b0 == 0x00 && b1 == 0x00 && b2 == 0x00 && b3 == 0x3C
                  ||
                  b0 == 0x3C && b1 == 0x00 && b2 == 0x00 && b3 == 0x00
                  ||
                  b0 == 0x00 && b1 == 0x00 && b2 == 0x3C && b3 == 0x00
                  ||
                  b0 == 0x00 && b1 == 0x3C && b2 == 0x00 && b3 == 0x00) {
              return "ISO-10646-UCS-4";
          }
          // Matches "<?" written as 2-byte units with the high byte first.
          if (b0 == 0x00 && b1 == 0x3C && b2 == 0x00 && b3 == 0x3F) {
              return "UTF-16BE";
          }
          // Matches "<?" written as 2-byte units with the low byte first.
          if (b0 == 0x3C && b1 == 0x00 && b2 == 0x3F && b3 == 0x00) {
              return "UTF-16LE";
          }
          if (b0 == 0x4C && b1 == 0x6F && b2 == 0xA7 && b3 == 0x94) {
              return "CP037";
          }
          // Matches "<?xm" in a single-byte ASCII-compatible encoding; the exact charset still
          // comes from the prolog declaration.
          if (b0 == 0x3C && b1 == 0x3F && b2 == 0x78 && b3 == 0x6D) {
            return "US-ASCII";
          }
      }
      return null;
  }
  
    /**
     * Generates an SQL literal equivalent string representation of the supplied 
     * value wrapped using the SQL wrappers associated with the specified type
     * 
     * Equivalent to {@link #toSQLSyntax(Connection, FormatType, Object, Object)
     * toSQLSyntax(connection, formatType, value, value)}
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param formatType
     *            The style to use or null.
     * @param value
     *            The value to create an SQL string representation for.
     * @return The SQL string representation.
     */
    public static String toSQLSyntax(Connection connection, FormatType formatType, Object value) {
        return toSQLSyntax(connection, formatType, value, value);
    }
    
    /**
     * Generates an SQL equivalent string representation of the supplied value
     * wrapped using the SQL wrappers associated with the specified type
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param formatType
     *            The style to use or null.
     * @param value
     *            The value to create an SQL string representation for.
     * @param defaultValue
     *            A replacement value to use if the value above is not
     *            formattable, or is null. May be null.
     * @return The SQL string representation.
     */
    public static String toSQLSyntax(Connection connection, FormatType formatType, Object value, Object defaultValue) {
        // The SQL type is derived from the value's class, so for example a TIMESTAMP value is
        // wrapped in TO_TIMESTAMP with the session's timestamp format.
        int type = getSQLType(value);
        String textValue = toSQLStringValue(connection, type, formatType, value, defaultValue);
        // Quotes and escapes the text unless the type is numeric; a null or empty string becomes
        // the NULL literal.
        textValue = toSQLLiteral(textValue, type);
        
        // The wrapper contains one %s; the literal's own '%' characters are inserted through that
        // argument, so they are never read as format codes.
        return String.format(getSQLLiteralWrapper(connection, type, formatType), textValue);
    }

    /**
     * Generates a string representation of the object using the format
     * associated with the specified type.
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param formatType
     *            The style to use or null.
     * @param value
     *            The value to create an SQL string representation for.
     * @param defaultValue
     *            A replacement value to use if the value above is not
     *            formattable, or is null. May be null.
     * @return The string representation or null.
     */
    public static String toSQLStringValue(Connection connection, FormatType formatType, Object value, Object defaultValue) {
        return toSQLStringValue(connection, getSQLType(value), formatType, value, defaultValue);
    }
    
    /**
     * Generates a string representation of the object using the format
     * associated with the specified type.
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @param formatType
     *            The style to use or null.
     * @param value
     *            The value to create an SQL string representation for.
     * @param defaultValue
     *            A replacement value to use if the value above is not
     *            formattable, or is null. May be null.
     * @return The string representation or null.
     */
    public static String toSQLStringValue(Connection connection, int type, FormatType formatType, Object value, Object defaultValue) {        
        if (value != null) {
            Format formatter = getSQLFormatter(connection, type, formatType);
            if (formatter != null) {
                // A formatter takes priority; without one the value's toString is used only when
                // there is no defaultValue, and otherwise defaultValue wins.
                return formatter.format(value);
            } else if (defaultValue == null) {
                return value.toString();
            }
        }
        
        if (defaultValue != null) {
            return defaultValue.toString();
        }

        return null;
    }

    /**
     * Generates the SQL literal wrapper statement for use within an SQL
     * string.
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @param formatType
     *            The style to use or null.
     * @return The appropriate SQL literal wrapper String
     */
    public static String getSQLLiteralWrapper(Connection connection, int type, FormatType formatType) {
        StringBuffer literalWrapper = new StringBuffer();
        
        boolean useFormatSpecifier = true;
        
        switch (type) {
            case Types.TIMESTAMP:
            // -102 and -101 are the Oracle codes for TIMESTAMP WITH LOCAL TIME ZONE and TIMESTAMP
            // WITH TIME ZONE, matching getSQLType.
            case oracle.jdbc.OracleTypes.TIMESTAMPLTZ:
                literalWrapper.append("TO_TIMESTAMP(");
                break;
            case oracle.jdbc.OracleTypes.TIMESTAMPTZ:
                literalWrapper.append("TO_TIMESTAMP_TZ(");
                break;
            case Types.DATE: 
                literalWrapper.append("TO_DATE(");
                break;
            default:
                useFormatSpecifier = false;
        }
        
        // Non-temporal types get a bare "%s", so the literal is used as it is.
        literalWrapper.append("%s");
        
        if (useFormatSpecifier) {
            String formatPattern = getSQLFormatPattern(connection, type, formatType);
            if (formatPattern != null) {
                // The format mask is itself quoted, giving for example TO_DATE('01-JAN-20',
                // 'DD-MON-RR').
                literalWrapper.append(", ").append(toSQLLiteral(formatPattern, Types.CHAR));
            }
            literalWrapper.append(")");
        }

        return literalWrapper.toString();
    }
    
    /**
     * Retrieve the format instance to format the values with.
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @param formatType
     *            The style to use or null.
     * 
     * @return The Format instance or null.
     */
    public static Format getSQLFormatter(Connection connection, int type, FormatType formatType) {
        return NLSUtils.getFormat(connection, type, formatType);
    }

    /**
     * Retrieves the NLS format pattern associated with the specified type.
     * 
     * @param connection
     *            The connection to obtain grid style attributes from.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @return The format pattern or null.
     */
    public static String getSQLFormatPattern(Connection connection, int type, FormatType formatType) {
        
        String formatPattern = null;
        
        switch (type) {
        case Types.TIMESTAMP:
        case oracle.jdbc.OracleTypes.TIMESTAMPLTZ:
            formatPattern = NLSUtils.getTimeStampFormat(connection, formatType);
            break;
        case oracle.jdbc.OracleTypes.TIMESTAMPTZ:
            formatPattern = NLSUtils.getTimeStampWithTimeZoneFormat(connection, formatType);
            break;
        case Types.DATE:
            formatPattern = NLSUtils.getDateFormat(connection, formatType);
            break;
        default: formatPattern = null;
        }
        
        return formatPattern;
    }
    
    /**
     * Retrieves an integer constant (see java.sql.Types) representing the sql 
     * data type of the object's class.
     * 
     * @param object
     *            The object to determine the type for.
     * @return The data type, or -1 if the type cannot be determined.
     */
    public static int getSQLType(Object object) {
        return object != null ? getSQLType(object.getClass()) : -1;
    }
    
    /**
     * Retrieves an integer constant (see java.sql.Types) representing the sql 
     * data type of the class.
     * 
     * @param clazz
     *            The class to determine the type for.
     * @return The data type, or -1 if the type cannot be determined.
     */
    public static int getSQLType(Class<?> clazz) {
        // DATE is checked first, and the Oracle numeric classes before the generic Number check,
        // so the most specific code is returned.
        if (DATE.class.isAssignableFrom(clazz)) {
            return Types.DATE;
        } else if (TIMESTAMP.class.isAssignableFrom(clazz)) {
            return Types.TIMESTAMP;
        } else if (TIMESTAMPLTZ.class.isAssignableFrom(clazz)) {
            return -102; // oracle.jdbc.OracleTypes.TIMESTAMPLTZ
        } else if (TIMESTAMPTZ.class.isAssignableFrom(clazz)) {
            return -101; // oracle.jdbc.OracleTypes.TIMESTAMPTZ
        } else if (INTERVALDS.class.isAssignableFrom(clazz)) {
            return -104; // oracle.jdbc.OracleTypes.INTERVALDS
        } else if (INTERVALYM.class.isAssignableFrom(clazz)) {
            return -103; // oracle.jdbc.OracleTypes.INTERVALYM
        } else if (NUMBER.class.isAssignableFrom(clazz)) {
            // Oracle NUMBER and any java.lang.Number map to NUMERIC, so toSQLLiteral leaves them
            // unquoted.
            return Types.NUMERIC;
        } else if (BINARY_DOUBLE.class.isAssignableFrom(clazz)) {
            // BINARY_DOUBLE and BINARY_FLOAT codes are not in the NUMERIC kind, so their literals
            // get quoted.
            return 101; // oracle.jdbc.OracleTypes.BINARY_DOUBLE
        } else if (BINARY_FLOAT.class.isAssignableFrom(clazz)) {
            return 100; // oracle.jdbc.OracleTypes.BINARY_FLOAT
        } else if (Number.class.isAssignableFrom(clazz)) {
            return Types.NUMERIC;
        }

        return -1;
    }
    
    /**
     * Convert a string value to an SQL literal representation for that value.
     * The value will be wrapped in quotes unless the type is numeric. NULL
     * literal is used for null or empty strings.
     * 
     * @param value
     *            The string value.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @return The SQL literal representation of the supplied value.
     */
    public static String toSQLLiteral(String value, int type) {
        return toSQLLiteral(value, type, true);
    }
    
    /**
     * Convert a string value to an SQL literal representation for that value.
     * The value will be wrapped in quotes unless the type is numeric. NULL
     * literal is used for null strings, or empty strings if emptyIsNull is
     * true.
     * 
     * @param value
     *            The string value.
     * @param type
     *            An integer constant (see java.sql.Types) representing the
     *            sql data type of the value (see definitions below).
     * @param emptyIsNull
     *            Whether an empty string should be substituted with a NULL
     *            literal.
     * @return The SQL literal representation of the supplied value.
     */
    public static String toSQLLiteral(String value, int type, boolean emptyIsNull) {
        // The same empty-string rule applies to every type, including numeric ones.
        String textValue = value;
        if (textValue == null) {
            textValue = "NULL";
        } else if (textValue.length() == 0) {
            // An empty string can be kept as '' by passing emptyIsNull as false.
            if (emptyIsNull) {
                textValue = "NULL";
            } else {
                textValue = "''";
            }
        } else if (getDataTypeKind(type) != DataTypeKind.NUMERIC) {
            // Embedded quotes are doubled, so O'Brien becomes 'O''Brien'.
            textValue = "'" + textValue.replaceAll("'", "''") + "'";
        }
        
        return textValue;
    }
}
