package oracle.dss.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dss.util.persistence.GUIDConverter;
import oracle.dss.util.persistence.XMLContext;
import oracle.dss.util.xml.BaseObjectNode;
import oracle.dss.util.xml.NoSuchPropertyException;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/** This class contains a bunch of static functions that help in various ways. */
@Concealed
public class Utility
{
  /* Constants */
  
  @Concealed
  public final static int START_UNDERLINE 	= 2;
  @Concealed
  public final static int SPACE_UNDERLINE	= 2;
  
  public final static char SC_TRUE = '1'; //sc shortened from script
  public final static char SC_FALSE = '0'; //sc shortened from script

  public static Vector cloneVector( Vector v ) throws CloneNotSupportedException
  {
    Vector newV = new Vector();
    Enumeration vlist = v.elements();
    while( vlist.hasMoreElements() )
    {
      Object element = vlist.nextElement();
      if( element != null )
      {
        if( element instanceof VectorClone )
        { 
          newV.addElement( ( (VectorClone)element ).clone() );
        } // endif
        else
        {
          newV.addElement( element );
        } // endelse
      } // endif
      else
      {
        newV.addElement( element );
      } // endelse
    } // endwhile
    return newV;
  }
  
  public static Hashtable cloneHashtable( Hashtable t ) throws CloneNotSupportedException
  {
    Hashtable newtable = new Hashtable();
    Enumeration keys = t.keys();
	 while(keys.hasMoreElements())
	 {
      Object key = keys.nextElement();  
      VectorClone value = (VectorClone) t.get(key);  
      newtable.put( key, value.clone() );
	 } // endwhile
    return newtable;
  }
  
  /**
   * Compare two lists of Objects to see if they are equal.
   * @param list1 the first list to compare [could be null]
   * @param list2 the second list to compare [could be null]
   * @return true if the list are the same size and contain equal Objects
   */
  public static boolean compareLists(List list1, List list2) {
    Object[] objArray1 = (list1 == null) ? null : list1.toArray(new Object[0]);
    Object[] objArray2 = (list2 == null) ? null : list2.toArray(new Object[0]);
    return compareArrays(objArray1, objArray2);
  }
  
  /**
   * Compare two Object arrays to see if they are equal.
   * @param list1 the first array to compare [could be null]
   * @param list2 the second array to compare [could be null]
   * @return true if the list are the same size and contain equal Objects
   */
  public static boolean compareArrays(Object[] list1, Object[] list2) {
    return Arrays.equals(list1, list2);
  }
  
  public static boolean compareHashtables(Hashtable table1, Hashtable table2)
  {
    if (table1 == null && table2 == null) 
    {
      return true;
    }
    else if (table1 == null || table2 == null) 
    {
      return false;
    }    
    else if (table1.size() != table2.size()) 
    {
      return false;
    }
    
    Enumeration keys1 = table1.keys();
    Enumeration keys2 = table2.keys();
     
    while(keys1.hasMoreElements()) 
    {
      Object key1  = keys1.nextElement(); 
      Object key2  = table2.containsKey(key1) ? key1 : keys2.nextElement(); 
      
      if (compareObj(key1, key2) == false) {
        return false;
      }
      
      Object obj1 = table1.get(key1); 
      Object obj2 = table2.get(key2); 
      
      if (compareObj(obj1, obj2) == false) {
        return false;
      }
    }      
    return true;
  }

  public static boolean compareHashMap(HashMap table1, HashMap table2)
  {
    if (table1 == null && table2 == null) 
    {
      return true;
    }
    else if (table1 == null || table2 == null) 
    {
      return false;
    }    
    else if (table1.size() != table2.size()) 
    {
      return false;
    }
    
    Set keySet1 = table1.keySet();
    Set keySet2 = table2.keySet();
    Iterator keys1 = keySet1.iterator();
    Iterator keys2 = keySet2.iterator();
     
    while(keys1.hasNext()) 
    {
      Object key1  = keys1.next();
      Object key2  = table2.containsKey(key1) ? key1 : keys2.next(); 
      
      if (compareObj(key1, key2) == false) {
        return false;
      }
      
      Object obj1 = table1.get(key1); 
      Object obj2 = table2.get(key2); 
      
      if (compareObj(obj1, obj2) == false) {
        return false;
      }
    }      
    return true;
  }

  public static Object[][] arraycopy(Object[][] src)
  {
    if (src == null) { return null; }
    Object[][] dest = (Object[][])Array.newInstance(
        src.getClass().getComponentType().getComponentType(),
        new int[] {src.length, 5});
    Object[] temp = null;
    for (int i=0; i<src.length; i++) {
      dest[i] = arraycopy(src[i]);
    }
    return dest;
  }
  
  public static Object[] arraycopy(Object[] src)
  {
    if (src == null) { return null; }

    Object[] dest = (Object[])Array.newInstance(
        src.getClass().getComponentType(),
        src.length);
    System.arraycopy(src, 0, dest, 0, src.length);
    return dest;
  }

  @Concealed
  public static Object[] copyVectorToArray(Vector vObjects)
  {
    return copyVectorToArray( vObjects, null );
  }
  
  /**
    CopyVectorToArray -> takes a vector and copies all the elements of that vector
    to the array and returns the array----might be helpful if you dont have some array
    declared to use as a copy from the base APIs.
    
    Usage:
    Object[] array = copyVectorToArray( vector, Object.class );
    if you don't know what class to use as the
    base type, you can do something like this.
    Object array = copyVectorToArray( vector, vector.firstElement().getClass() );
    */
  @Concealed
  public static Object[] copyVectorToArray(Vector vObjects, Class classBase)
  {
    // nothing to do...
    if( vObjects == null || vObjects.size()==0 )
      return null;
    
    Object object = null;

    // find the base object we will use to
    // determine baseClass of array
    Enumeration enumeration = vObjects.elements();
    while( enumeration.hasMoreElements() && object == null )
      object = enumeration.nextElement();
    
    if( object == null )
      return null;

    // if no base class was given, use the element's class
    if(classBase == null)
      classBase = object.getClass();

    Object [] objectArray = (Object[])Array.newInstance( classBase, vObjects.size() );

    // copy contents of Vector into Array 
    vObjects.copyInto( objectArray );
    
    return objectArray;
    
  }

  public static Vector copyArrayToVector( Object[] array )
  {
    if( array == null )
      return new Vector();
    
    Vector ret = new Vector( array.length );
    for( int i=0; i<array.length; i++ )
      ret.addElement( array[i] );
    
    return ret;
    
  }

  /**
   * Compare vectors with objects using equals().
   */
  public static boolean compareVectors( Vector v1, Vector v2 )
  {
    if (v1 == v2) return true;
    
    if (v1 == null || v2 == null) return false;
    
    if (v1.size() != v2.size()) return false;
    
    Object element1 = null;
    Object element2 = null;
    
    for (int element = 0; element < v1.size(); element++)
    {
      element1 = v1.elementAt( element );
      element2 = v2.elementAt( element );
      
      if (element1 == null)
      {
        if (element2 != null)
          return false;
      }
      else if (!element1.equals( element2 ))
      {
        return false;
      }
    } // endfor
    
    return true;
  }

  public static boolean compareLists(String[] list1, String[] list2)
  {
      if (list1 == list2) { return true; }
      if (list1 == null || list2 == null) { return false; }
      if (list1.length != list2.length) { return false; }
      
      boolean found = false;
      for (int i=0; i<list1.length; i++) {
        for (int j=0; j<list2.length; j++) {
          if (compareObj(list2[j], list1[i])) {
            found = true;
            break;
          }
        }
        if (!found) {
          return false;
        }
        found = false;
      }
      return true;
  }

  public static boolean compareListsExact(String[] list1, String[] list2)
  {
      if (list1 == list2) { return true; }
      if (list1 == null || list2 == null) { return false; }
      if (list1.length != list2.length) { return false; }
      
      for (int i=0; i<list1.length; i++) {
        if (list1[i] == null) {
          if (list2[i] != null) {
            return false;
          }
        } else if (!list1[i].equals(list2[i])) {
          return false;
        }
      }
      return true;
  }

  public static String[] combineArrays(String[] one, String[] two)
  {
      if (one == null && two == null ) {
        return null;
      }
      
      int oneCount = one != null ? one.length : 0;    
      int twoCount = two != null ? two.length : 0;
      
      String[] combined = new String[oneCount+twoCount];
      int pos = 0;
      
      for (int i=0; i<oneCount; i++) {
        combined[pos++] = one[i];
      }
      
      for (int i=0; i<twoCount; i++) {
        combined[pos++] = two[i];      
      }
      
      return combined;
  }

  public static String[] flattenArray(String[][] twod)
  {
    if (twod == null) {
      return null;
    }
    
    int count = 0;
    for (int i=0; i<twod.length; i++) {
      count += twod[i].length;
    }
    
    String[] ret = new String[count];
    count = 0;
    for (int i=0; i<twod.length; i++) {
      for (int j=0; j<twod[i].length; j++) {
        ret[count++] = twod[i][j];
      }
    }
    
    return ret;
  }

  public static String arrayToString(Object array)
  {
    if (array == null) return null;
    
    String tmp = null;
    Object obj = null;
    
    if (array.getClass().isArray()) {
      tmp = "{";
      int length = Array.getLength(array);
      int i = 0;
      for (i=0; i<length-1; i++) {
        obj = Array.get(array, i);
        if ( obj != null && obj.getClass().isArray()) {
          tmp += arrayToString(obj) + ",";
        } else {
          tmp += obj + ",";
        }
      }
      
      if (length > 0) {
        obj = Array.get(array, length-1);
        if ( obj != null && obj.getClass().isArray()) {
          tmp += arrayToString(obj);
        } else {
          tmp += obj;
        }
      }
      tmp += "}";
      return tmp;
    } else {
      return array.toString();
    }
    
  }

  public static String ObjectToString( Object object )
  {
    int       nIndex;
    int       nValue = 0;
    String    result = new String();
    byte[]    buffer = null;

    try
    {
      ByteArrayOutputStream   byteArrayOutputStream = new ByteArrayOutputStream();
      ObjectOutputStream      objectOutputStream    = new ObjectOutputStream( byteArrayOutputStream );
      
      objectOutputStream.writeObject( object );
      objectOutputStream.flush();
      
      buffer = byteArrayOutputStream.toByteArray();
      
      for ( nIndex = 0; nIndex < buffer.length; nIndex++ )
      {
        nValue = buffer[ nIndex ];
        if ( nValue < 0 )
        {
           nValue += 256;
        }
        else if ( nValue >= 0 && nValue < 16 )
        {
           result += "0";
        }
        result += Integer.toHexString( nValue );
      }
    }
    catch( Exception e )
    {
      System.out.println( e );
    }

    return result;
  }

  public static Object StringToObject( String string )
  {
    int       nIndex;
    int       nBufferIndex = 0;
    byte[]    buffer = new byte[ string.length() / 2 ];
    Object    object = null;
    
    for ( nIndex = 0; nIndex < string.length(); nIndex += 2 )
    {
       buffer[ nBufferIndex ] = (byte) Integer.parseInt( string.substring( nIndex, nIndex + 2 ), 16 );
       nBufferIndex =  nBufferIndex + 1;
    }
    
    try
    {
      ByteArrayInputStream   byteArrayInputStream = new ByteArrayInputStream( buffer );
      ObjectInputStream      objectInputStream    = new ObjectInputStream( byteArrayInputStream );
      
      object = objectInputStream.readObject(  );
    }
    catch( Exception e )
    {
      System.out.println( e );
      throw new RuntimeException( e.getMessage(), e );
    }
    
    return object;
  }

  /**
   * method used to instantiate class--currently used for easy instantiation--largely a play on what
   * Class.newInstance() does.
   * @return currently returns the object--even if the object could not be instantiated--null
   */
  @Concealed
  public static Object instantiateClass(String strClassName, Class[] classConstructorArgs,
      Object[] objectArgs, ErrorHandler eh) {
    Object objectOutput = null;
    Class classOutput = null;
    
    if(strClassName != null) {
      // First see if we can get the Class object.
      try {
        classOutput = loadClass(strClassName);
      }
      catch(ClassNotFoundException e) { // error handle
        if(eh != null) {
          eh.error(e, "Utility", "instantiateClass");
        }
      }
      
      if(classOutput != null && classConstructorArgs != null) {
        // See if we can find the Constructor object that matches
        // the arguments specified.
        Constructor constructor = null;
        try {
          constructor = classOutput.getConstructor(classConstructorArgs);
        }
        catch(NoSuchMethodException e) { // error handle
          if(eh != null) {
            eh.error(e, "Utility", "instantiateClass");
          }
        }
        
        if(constructor != null && objectArgs != null) {
          // Finally lets get the object.
          try {
            objectOutput = constructor.newInstance(objectArgs);
          } 
          catch(Exception e) { // error handle
            if(eh != null) {
              eh.error(e, "Utility", "instantiateClass");
            }
          }
        }
      }
      
    }
    
    return objectOutput;
  }
  
  @Concealed
  public static boolean contains(Vector vector1, Vector vector2)
  {
    if (vector1.size() < vector2.size()) {
      return false;
    }
    Enumeration e = vector2.elements();
    while (e.hasMoreElements()) {
      if (!vector1.contains(e.nextElement())) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Compare objects using equals().  Controlled calls to equals
   * that understand how to compare null objects.
   */
  public static boolean compareObj( Object obj1, Object obj2 )
  {
    if (obj1 != null) {
      return obj1.equals(obj2);
    }
    
    if (obj2 != null) {
      return obj2.equals(obj1);
    }
    
    return true;
  }
  
  public static int compareAsNumbers(Object obj1, Object obj2) {
    if ((obj1 == null) && (obj2 == null)) {
      return 0;
    }
    
    if (obj1 == null) {
      return compareAsNumbers(obj2, Integer.valueOf(0)) >= 0 ? -1 : 1;
    }

    if (obj2 == null) {
      return compareAsNumbers(obj1, Integer.valueOf(0)) >= 0 ? 1 : -1;
    }
    
    if (obj1.getClass().isAssignableFrom(obj2.getClass()) && (obj1 instanceof Comparable)) {
      return ((Comparable)obj1).compareTo(obj2);
    }
    
    if ((obj1 instanceof Number) && (obj2 instanceof Number)) {
      Number n1 = (Number)obj1;
      Number n2 = (Number)obj2;

      if ((n1 instanceof Long) || (n2 instanceof Long) ||
          (n1 instanceof BigInteger) || (n2 instanceof BigInteger) ||
          (n1 instanceof BigDecimal) || (n2 instanceof BigDecimal)) {
          BigDecimal bd1 = new BigDecimal(n1.toString());
          BigDecimal bd2 = new BigDecimal(n2.toString());
          return bd1.compareTo(bd2);
      } else {
        return Double.compare(n1.doubleValue(), n2.doubleValue());
      }
    }        
    return 0;
  }

  @Concealed
  public static int compareXMLVersions(String ver1, String ver2) {
    int[] version1 = _convertXMLVersionToIntArray(ver1);
    int[] version2 = _convertXMLVersionToIntArray(ver2);
    
    for (int i=0; i<version1.length; i++) {
      if (version2.length < (i+1)) {
        return 1;
      } else {
        if (version1[i] < version2[i]) {
          return -1;
        } else if (version1[i] > version2[i]) {
          return 1;
        }
      }
    }
    
    if (version1.length == version2.length) {
      return 0;
    }
    return -1;
  }
  
  private static int[] _convertXMLVersionToIntArray(String version) {
    StringTokenizer st = new StringTokenizer(version, ".");
    String token = null;
    Integer n = null;
    int tokenCount = st.countTokens();
    int[] versionArray = new int[tokenCount];
    int i = 0;
    
    while (st.hasMoreTokens()) {
      token = st.nextToken();
      n = null;
      
      try {
        n = Integer.valueOf(token);
      } catch (java.lang.NumberFormatException nfe) {
        // Bad XML version info, fail safe will be set value to 0.
        n = Integer.valueOf(0);
      }
      versionArray[i++] = n.intValue();
    }
    return versionArray;
  }
  
  @Concealed
  public static String escapeStateString(String str, char[] escapeChars,
                                         char[] replaceChars, char escapeChar) {
    if (str == null) {
      return null;
    }
    int length = str.length();
    int escapeCount = escapeChars.length;
    StringBuffer buffer = new StringBuffer(length * 2);
    char ch;
    boolean charProcessed;
    for (int i = 0; i < length; i++) {
      charProcessed = false;
      ch = str.charAt(i);
      if (ch != escapeChar) {
        char c;
        for (int j = 0; j < escapeCount; j++) {
          c = escapeChars[j];
          if (ch == c) {
            buffer.append(escapeChar);
            buffer.append(j + 1);
            charProcessed = true;
            break;
          }
          
          // replaceChar's can be null, just check to be sure.
          if(replaceChars != null) {
            c = replaceChars[j];
            if (ch == c) {
              buffer.append(escapeChars[j]);
              charProcessed = true;
              break;
            }
          }
        }
      }
      else {
        buffer.append(escapeChar);
        buffer.append(0);
        charProcessed = true;
      }
      
      if (!charProcessed) {
        buffer.append(ch);
      }
    }
    
    return buffer.toString();
  }
  
  @Concealed
  public static String unescapeStateString(String str, char[] escapeChars,
                                           char[] replaceChars,
                                           char escapeChar) {
    if (str == null) {
      return null;
    }
    int length = str.length();
    int escapeCharsCount = escapeChars.length;
    StringBuffer buffer = new StringBuffer(length);
    char ch;
    boolean charProcessed;
    for (int i = 0; i < length; i++) {
      charProcessed = false;
      ch = str.charAt(i);
      if ((ch == escapeChar) && (++i < length)) {
        char nextCh = str.charAt(i);
        if (Character.isDigit(nextCh)) {
          int index = Character.digit(nextCh, 10);
          if (index == 0) {
            buffer.append(escapeChar);
          }
          else
            if (index <= escapeCharsCount) {
              buffer.append(escapeChars[index - 1]);
            }
            
        }
      }
      else {
        charProcessed = false;
        char c;
        if (replaceChars != null) {
          for (int j = 0; j < escapeCharsCount; j++) {
            c = escapeChars[j];
            if (ch == c) {
              buffer.append(replaceChars[j]);
              charProcessed = true;
              break;
            }
          }
        }
        if (!charProcessed) {
          buffer.append(ch);
        }
      }
    }
    
    return buffer.toString();
  }

  @Concealed
  public static void setDependentID( XMLContext context,
                                            Vector ids,
                                            boolean onlyIfMeasureDim,
                                            String dim )
  {
    if ( ids==null||ids.size()==0 )
      return;

    String id = null;
    IDResolver resolver = null;
    String measDimName = getMeasureDimName( context );
    
    if (onlyIfMeasureDim && dim!=null &&
        !dim.equals(measDimName)) {
      return;
    }
    
    resolver = getIDResolver( context );
    if ( resolver==null )
      return;
   
    Enumeration idsEnum = ids.elements();
    
    while (idsEnum.hasMoreElements()) {
      id = (String)idsEnum.nextElement();
      if (id != null) {
          resolver.setDependentID(id);
      }    
    }
  }

  @Concealed
  public static Vector getDependentID( XMLContext context,
                                       Vector ids,
                                       boolean onlyIfMeasureDim,
                                       String dim )
  {
    String oldID;
    String id = null;
    IDResolver resolver = null;
    Vector retIDs = null;
    GUIDConverter converter = null;

    String measDimName = getMeasureDimName( context );
    if (onlyIfMeasureDim && dim!=null &&
        !dim.equals(measDimName)) {
          return ids;
    }

    resolver = getIDResolver( context );
    
    if ( ids==null )
      return null;
    
    retIDs = new Vector();

    if (getMigrationFlag( context ) != null) {
      converter = getGUIDConverter( context );
    }

    Enumeration idsEnum = ids.elements();
    
    while (idsEnum.hasMoreElements()) {
      id = (String)idsEnum.nextElement();
      if (id != null) {
        oldID = id;

        if (converter != null) {
          try {
            String tempID = oldID;
            // Convert the path to an object GUID
            id =converter.getGUIDForPath(tempID, true, "PSR");
          } catch (javax.naming.NamingException ne) {
            id = null;
          }
        } else if (resolver != null) {
          id = resolver.getDependentID(oldID);        
        }

        if (id != null && !id.equals("invalid id")) {
          retIDs.addElement(id);
        } else {
          // The id could not be resolved, keep the original one
           retIDs.addElement(oldID);
        }
      } else {//id is null
        retIDs.addElement(id);
      }    
    }
    
    return retIDs;
  }

   
  @Concealed
  public static String getMeasureDimName(XMLContext context) {
    if ( context!=null ) {
      oracle.dss.util.persistence.ObjectScope scope = context.getScope();
      if ( scope!=null )
        return (String)scope.getObject("MeasDimName");
    } 
    return null;
  }  
   
  @Concealed
  public static IDResolver getIDResolver(XMLContext context) {
    if ( context!=null ) {
      oracle.dss.util.persistence.ObjectScope scope = context.getScope();
      if ( scope!=null )
        return (IDResolver)scope.getObject("PersistableIDResolver");
    }
    return null;
  }

  @Concealed
  public static Object getMigrationFlag(XMLContext context) {
    if ( context != null ) {
      oracle.dss.util.persistence.ObjectScope scope = context.getScope();
      if ( scope!=null )
        return scope.getObject("migration");
    }
    return null;
  }

  @Concealed
  public static GUIDConverter getGUIDConverter(XMLContext context) {
    if ( context != null ) {
      oracle.dss.util.persistence.ObjectScope scope = context.getScope();
      if ( scope!=null )
        return (GUIDConverter)scope.getObject("full_path_to_guid_converter");
    }
    return null;
  }
  
  /**
   * Compares two version strings.  Version strings are made up of a single 
   * digit or set of digits separated by a single period (.).  Valid version
   * strings look like:
   * 
   * "blah.strings.are"  INVALID  (no digits)
   * "13"    VALID
   * "2.1"   VALID
   * ".4"    INVALID  (must start with digit)
   * "1.1."  INVALID  (must end with a digit)
   * "9.."   INVALID  (no multiple periods)
   * "1.5.7" VALID    (multiple periods allowed)
   * 
   * This version of compare assumes that version2 is the minimal value that
   * this method will accept.  Any numeric value can accept a 0 or anything
   * higher, but certain versions and above may not be compatible with this
   * version.    
   * 
   * @param version1 First version to compare.
   * @param version2 Minimum version that version1 must be.
   * @return true if version1 &gt; version2, false if version1 &lt; version2
   */
	public static boolean compareVersionStrings( String version1, String version2 )
	{
	  int num1, num2;
	  int verPos1 = 0;
	  int verPos2 = 0;

		// No minimum version given, accept any version
		if ( version2 == null )
		  return true;
	  
	  if ( version1 == null )
	    return false;
	  
		while (true)
		{
  		num1 = _getNextVersionNumber( version1, verPos1 );
  		num2 = _getNextVersionNumber( version2, verPos2 );
  		
  		if ( num1 > num2 )
  		  return true;
  		if ( num2 > num1 )
  		  return false;
  		
  		// Advance two pointers to next starting point of numbers.
  		verPos1 = version1.indexOf( ".", verPos1 ) + 1;
  		verPos2 = version2.indexOf( ".", verPos2 ) + 1;

  		// If either version is completely parsed, all previous numbers have
  		// equivalent values, at this point, return the length comparison.
  		if ( verPos1 <= 0 || verPos1 > version1.length() || 
           verPos2 <= 0 || verPos2 > version2.length())
      {
        return ( verPos2 <= 0 || verPos2 > version2.length() );
      }
		}
	}
	
	
	/**
	 * Returns the first number in the substring beginning at start and ending
	 * in a period(.) or at the end of the string.
	 * 
	 * @param version String to parse number out of.
	 * @param start Position within string to start parsing.
	 * @return the parsed number, or -1 if start is past the end of the string
	 */
	private static int _getNextVersionNumber( String version, int start )
	{
	  if ( start >= version.length() )
	    return -1;
	  
	  // Locate the next period to end the number.
	  int sepPos = version.indexOf( ".", start );
	  String num = null;
	  if ( sepPos == -1 )
	    num = version.substring( start );
	  else
	    num = version.substring( start, sepPos );
	  
	  return Integer.parseInt( num );
	}
  /*
   * The default class loader may not see classes deployed with another
   * application, so try the current thread's context class loader first
   * and fall back to Class.forName.
  */
  @Concealed
  public static Class loadClass(String className) throws ClassNotFoundException {
    Class bClass = null;
    
    if(className == null) {
      return null;
    }

    try {
      bClass = Class.forName(
          className,
          true,
          Thread.currentThread().getContextClassLoader());
    }
    catch (SecurityException se) { }
    catch (ClassNotFoundException cnfe) { }
    
    try {
        if(bClass == null)
          bClass = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw cnfe;
    }
  
    return bClass;
  }

  /**
   * Utility method to return a boolean as a char
   * @param value boolean to get
   * @return char representation of boolean
   */
  public static char getBooleanAsChar(boolean value)
  {
    return ((value ? SC_TRUE : SC_FALSE));
  }

  /**
   * Utility method to return a char stored in a node as a boolean
   * @param node node containing the character value
   * @return boolean representation of the character
   */
  public static boolean getValueAsBoolean(PropertyNode node)
  {
    return (node.getValueAsCharacter() == SC_TRUE);
  }
   
  /**
   * This is a class that can be used to store Objects as Strings and keeps track 
   * of the Object type in separate property in the OB node.
   */
  @Concealed
  public static class PropertyType {
        
    // Type definitions.
    protected static final String DATE     = "date";
    protected static final String INTEGER  = "integer";
    protected static final String LONG     = "long";
    protected static final String DOUBLE   = "double";
    protected static final String FLOAT    = "float";
    protected static final String BOOLEAN  = "boolean";
    protected static final String STRING   = "string";
    
    /**
     * Store the data as String in property "memberPropertyName"
     * @param node to store the data and type in
     * @param data object to store
     * @param memberPropertyName Property name to use for the data Object
     * @param typePropertyName Property name to use for the data Object type
     */
    public static void storeData(BaseObjectNode node, Object data,
        String memberPropertyName, String typePropertyName)
    {
      String strData = null;
      String type = getType(data);
      
      if(data instanceof Date) {
        long longDate = ((Date)data).getTime();
        data = longDate;
      } 
      
      strData = data.toString();
      node.addProperty(memberPropertyName,strData);
      node.addProperty(typePropertyName, type);
    }
    
    /**
     * Retrieves the the data and type stored in member and type properties and 
     * return data of appropriate type.
     * @param node to retrieve data from
     * @param memberPropertyName Member Property name
     * @param typePropertyName Type Property name
     */
    public static Object retrieveData(BaseObjectNode node,
        String memberPropertyName, String typePropertyName)
       throws NoSuchPropertyException
    {
      String type = node.getPropertyValueAsString(typePropertyName);
      String data = node.getPropertyValueAsString(memberPropertyName);
      return getData(data,type);
    }

    /**
     * Retrieves the data of appropriate class as specified by the type from the 
     * specified string. Dates are expected in the form returned by Date.getTime.
     * Unknown or null types return the string itself.
     */
    public static Object getData(String data, String type)
    {
      if (type == null) {
        return data;
      }
      if(type.equals(STRING)) {
        return data;
      } else if(type.equals(DATE)) {
        return new Date(Long.parseLong(data));
      } else if(type.equals(INTEGER)) {
        return Integer.valueOf(data);
      } else if(type.equals(LONG)) {
        return Long.valueOf(data);
      } else if(type.equals(FLOAT)) {
        return Float.valueOf(data);
      } else if(type.equals(DOUBLE)) {
        return Double.valueOf(data);
      } else if(type.equals(BOOLEAN)) {
        return Boolean.valueOf(data);
      } else {
        return data;
      } 
    }

    /**
     * Based on the class type of data Object return the type string. Currently 
     * supports all the Objects under PropertyTypes as defined above.
     */
    public static String getType(Object data)
    {
      String type = null;
      
      if (data instanceof Date) {
        type = DATE;
      } 
      else if (data instanceof Integer) {
        type = INTEGER;
      } 
      else if (data instanceof Double) {
        type = DOUBLE;
      } 
      else if (data instanceof Float) {
        type = FLOAT;
      } 
      else if (data instanceof Boolean) {
        type = BOOLEAN;
      } 
      else if (data instanceof Long) {
        type = LONG;
      } 
      else if (data instanceof String) {
        type = STRING;
      } 
      
      return type;
    }
    
  }

  public static boolean isDateType(Object obj)
  {
     return (obj instanceof oracle.sql.DATE)
            || (obj instanceof java.util.Date)
            || (obj instanceof oracle.sql.TIMESTAMP)
            || (obj instanceof java.sql.Timestamp)
            || (obj instanceof java.sql.Date);
  }
  /**
   * Checks if the passed object is java number type.
   */
  public static boolean isJavaNumberType(Object obj)
  {
    return (obj instanceof Number)
      || (obj instanceof Integer)
      || (obj instanceof Long)
      || (obj instanceof Float)
      || (obj instanceof Double)
      || (obj instanceof BigDecimal)
      || (obj instanceof BigInteger)
      || (obj instanceof Byte)
      || (obj instanceof Short);
  }
  public static boolean isJavaClassNumberType(Class cl)
  {
    return (cl.equals(Number.class))
      || (cl.equals(Integer.class))
      || (cl.equals(Long.class))
      || (cl.equals(Float.class))
      || (cl.equals(Double.class))
      || (cl.equals(BigDecimal.class))
      || (cl.equals(BigInteger.class))
      || (cl.equals(Byte.class))
      || (cl.equals(Short.class));
  }
  public static boolean isJboNumberType(Object obj)
  {
    return (obj instanceof oracle.sql.NUMBER);
  }
  public static boolean isJboClassNumberType(Class cl)
  {
    return (cl.getName().equals("oracle.jbo.domain.Number"));
  }
  
  public static boolean isStringType(Object obj)
  {
     return (obj instanceof String);
  }
  /**
   * Map JBO types to java types. 
   * @param value is the JBO type object. Can be of JDBC types also eg: oracle.sql.DATE
   * etc
   * @return mapped java type using jbo type factory if the passed value is a supported 
   * jbo type else null.
   */
  public static Object getJavaValue(Object value)
  {
    if (value != null) {
        Class javaClass = null;
        
        if (isDateType(value)) {
          if (value instanceof oracle.sql.DATE) {
             return ((oracle.sql.DATE)value).dateValue();
          }
          else if (value instanceof oracle.sql.TIMESTAMP) {
            try {
                return ((oracle.sql.TIMESTAMP)value).dateValue();
            } catch (SQLException e) {
                throw new java.lang.RuntimeException (e.getMessage(), e);
            }
          }
          else {
             javaClass = Date.class;           
          }
        } else if (isJavaNumberType(value)) {
            return value;
        } else if (isJboNumberType(value)) {
            return getNativeObject((oracle.sql.NUMBER)value);
        } else if (isStringType(value)) {
            javaClass = String.class;
        } else {
          // return the string representation of the value
          javaClass = String.class;
        }

        if (javaClass != null) {
          Object javaValue = null;
          
          try {
            java.lang.reflect.Method tf = Class.forName("oracle.jbo.domain.TypeFactory")
                .getMethod("getInstance", new Class[] {Class.class, Object.class});
            javaValue = tf.invoke(null, new Object[] {javaClass, value});
          } catch (java.lang.Exception e) {
              throw new java.lang.RuntimeException (e.getMessage(), e);
          }
          
          return javaValue;
        }        
      }
      return null;
  }
  private static Object getNativeObject(oracle.sql.NUMBER n) {
    double d = n.doubleValue();

    long l = Math.round(d);
    if (d == l) {
      return Long.valueOf(l);
    } else {
      return Double.valueOf(d);
    }
  }
  
  /**
   * Converts an oracle.sql.TIMESTAMP value to a java date value.
   * 
   * @param value data to convert
   * @return  the converted value if the passed object is an oracle.sql.TIMESTAMP,
   * else null.
   */
  public static Object checkAndConvertJBOTimestamp(Object value){
    if (value instanceof oracle.sql.TIMESTAMP) {
          try {
              return ((oracle.sql.TIMESTAMP)value).dateValue();
          } catch (SQLException e) {
              throw new java.lang.RuntimeException (e.getMessage(), e);
          }
    }
    return null;
  }

    /**
   * Converts an oracle.sql.DATE value to a java date value.
   * 
   * @param value data to convert
   * @return  the converted value if the passed object is an oracle.sql.DATE,
   * else null.
   */
  public static Object checkAndConvertJBODate(Object value){
    if (value instanceof oracle.sql.DATE) {
          return getJavaValue(value);
    }
    
    return null;
  }

  /**
   * Converts the passed oracle.sql.NUMBER to a Long if it holds a whole number,
   * else to a Double. Returns null for other values.
   */
  public static Object checkAndConvertJBONumber(Object value){
    if (isJboNumberType(value)) {
          return getNativeObject((oracle.sql.NUMBER)value);
    }
    
    return null;
  }

}
