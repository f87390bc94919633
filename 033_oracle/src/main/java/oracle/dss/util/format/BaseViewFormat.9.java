package oracle.dss.util.format;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Provides the current native format object.
 * <p>
* This class uses Java and optionally Oracle specific parameters to create format objects.    
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML
{
	/**
	 * Scale down thousands initializes to this value.
	 */
    @CodeSharingSafe ("StaticField")
	    public static final String DEFAULT_SCALE_DOWN_THOUSANDS_STRING
	  = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString ("K");

	/**
	 * Scale down millions initializes to this value.
	 */
	@CodeSharingSafe ("StaticField")
	public static final String DEFAULT_SCALE_DOWN_MILLIONS_STRING
	  = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString ("M");

	/**
	 * Scale down Billions initializes to this value.
	 */
	@CodeSharingSafe ("StaticField")
	public static final String DEFAULT_SCALE_DOWN_BILLIONS_STRING
	  = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString ("B");

	/**
	 * Scale down Trillions initializes to this value.
	 */
	@CodeSharingSafe ("StaticField")
	public static final String DEFAULT_SCALE_DOWN_TRILLIONS_STRING
	  = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString ("T");

	/**
	 * Scale down Quadrillions initializes to this value.
	 */
	@CodeSharingSafe ("StaticField")
	public static final String DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING
	  = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString ("Q");

	// stored Oracle date format
    private String m_sOracleDateFormat = "";

    // cached default currency formats, -1 until calculated
    private int m_defNegCurFmt = -1;
    private int m_defPosCurFmt = -1;
    
    private NumberFormat m_oNumberInstance  = null;
    private NumberFormat m_oCurrencyInstance  = null;
    private NumberFormat m_oPercentInstance  = null;
    
    private SimpleDateFormat m_oJavaDateInstance  = null;
    private OracleDateFormat m_oOracleDateInstance  = null;

    @CodeSharingSafe ("StaticField")
    private static ConcurrentHashMap m_hDefNumberInstances  = new ConcurrentHashMap();
    @CodeSharingSafe ("StaticField")
    private static ConcurrentHashMap m_hDefCurrencyInstances  = new ConcurrentHashMap();
    @CodeSharingSafe ("StaticField")
    private static ConcurrentHashMap m_hDefPercentInstances  = new ConcurrentHashMap();    
    @CodeSharingSafe ("StaticField")
    private static ConcurrentHashMap m_hDefJavaDateInstances   = new ConcurrentHashMap();
    @CodeSharingSafe ("StaticField")
    private static ConcurrentHashMap m_hDefOracleDateInstances  = new ConcurrentHashMap();    

    private ErrorHandler m_eh = null;       // handles errors found while formatting

    /**
     * @param sFmtString
     */
    private void initNumberFormat (String sFmtString)
	{
		// Only these exact patterns are recognized: a leading '#' means no leading zero, and the
		// count of '0' after the point gives 0 to 6 decimals. Anything else leaves both settings
		// as they were.
		if ( sFmtString.equals ("#") )
		{              // 0-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (0);
		}
		else if ( sFmtString.equals ("0") )
		{         // 0-digit number with leading 0 format
		    setLeadingZero (true);
		    setDecimalDigit (0);
		}
		else if ( sFmtString.equals ("#.0") )
		{          // 1-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (1);
		}
		else if ( sFmtString.equals ("0.0") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (1);
		}
		else if ( sFmtString.equals ("#.00") )
		{            // 2-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (2);
		}
		else if ( sFmtString.equals ("0.00") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (2);
		}
		else if ( sFmtString.equals ("#.000") )
		{           // 3-digit number format
		    setLeadingZero (false);
		    setDecimalDigit (3);
		}
		else if ( sFmtString.equals ("0.000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (3);
		}
		else if ( sFmtString.equals ("#.0000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (4);
		}
		else if ( sFmtString.equals ("0.0000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (4);
		}
		else if ( sFmtString.equals ("#.00000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (5);
		}
		else if ( sFmtString.equals ("0.00000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (5);
		}
		else if ( sFmtString.equals ("#.000000") )
		{
		    setLeadingZero (false);
		    setDecimalDigit (6);
		}
		else if ( sFmtString.equals ("0.000000") )
		{
		    setLeadingZero (true);
		    setDecimalDigit (6);
		}
	}

	private void initPositiveFormat (String sFmtString)
	{
		// Number type 0 is plain numbers and 1 is currency. The code records where the sign and
		// currency symbol sit. An unrecognized pattern leaves the type and codes unchanged.
		if ( sFmtString.equals ("1") )
		{
		    setNumberType (0);
		    setPosNumFmt (0);
		}
		else if ( sFmtString.equals ("+1") )
		{
		    setNumberType (0);
		    setPosNumFmt (1);
		}
		else if ( sFmtString.equals ("1+") )
		{
		    setNumberType (0);
		    setPosNumFmt (2);
		}
		else if ( sFmtString.equals ("$1") )
		{
		    setNumberType (1);
		    setPosCurFmt (0);
		}
		else if ( sFmtString.equals ("1$") )
		{
		    setNumberType (1);
		    setPosCurFmt (1);
		}
		else if ( sFmtString.equals ("$ 1") )
		{
		    setNumberType (1);
		    setPosCurFmt (2);
		}
		else if ( sFmtString.equals ("1 $") )
		{
		    setNumberType (1);
		    setPosCurFmt (3);
		}
		else if ( sFmtString.equals ("+$1") )
		{
		    setNumberType (1);
		    setPosCurFmt (4);
		}
		else if ( sFmtString.equals ("$1+") )
		{
		    setNumberType (1);
		    setPosCurFmt (5);
		}
		else if ( sFmtString.equals ("+1$") )
		{
		    setNumberType (1);
		    setPosCurFmt (6);
		}
		else if ( sFmtString.equals ("1+$") )
		{
		    setNumberType (1);
		    setPosCurFmt (7);
		}
		else if ( sFmtString.equals ("1$+") )
		{
		    setNumberType (1);
		    setPosCurFmt (8);
		}
		else if ( sFmtString.equals ("+1 $") )
		{
		    setNumberType (1);
		    setPosCurFmt (9);
		}
		else if ( sFmtString.equals ("+$ 1") )
		{
		    setNumberType (1);
		    setPosCurFmt (10);
		}
		else if ( sFmtString.equals ("1 $+") )
		{
		    setNumberType (1);
		    setPosCurFmt (11);
		}
	}


	private void initNegativeFormat (String sFmtString )
	{
		boolean bPercent = false;

		// Character 36 is '$' and 37 is '%'. A negative pattern with '$' is applied only when the
		// positive clause already set number type 1, and one with neither sign only when the type
		// is 0. A '%' pattern passes whatever the type. So the positive clause must be parsed
		// before this one.
		if ( sFmtString.indexOf (36) != -1 )
		{
		    if ( getNumberType () != 1 )
				return;  // has dollar sign but from a positive percent format or
		}		    // numeric format
		else if ( sFmtString.indexOf (37) != -1 )
		{
		    bPercent = true;
		}
		else
		{
		    if ( getNumberType () != 0 )  return;
		}

		// For "(1)" and "-1", the percent flag picks the percent code instead. The codes are
		// crossed: "(1)" gives percent code 1, while "-1" gives percent code 0.
		if ( sFmtString.equals ("(1)") )
		{
		    if ( !bPercent )
				setNegNumFmt (0);
		    else
				setNegPctFmt (1);
		}
		else if ( sFmtString.equals ("-1") )
		{
		    if ( !bPercent )
				setNegNumFmt (1);
		    else
				setNegPctFmt (0);
		}
		else if ( sFmtString.equals ("1-") )
		{
		    setNegNumFmt (2);
		}
		else if ( sFmtString.equals ("1") )
		{
		    setNegNumFmt (3);
		}
		else if ( sFmtString.equals("($1)")  )
		{
		    setNegCurFmt (0);
		}
		else if ( sFmtString.equals("-$1")  )
		{
		    setNegCurFmt (1);
		}
		else if ( sFmtString.equals("$-1")  )
		{
		    setNegCurFmt (2);
		}
		else if ( sFmtString.equals("$1-")  )
		{
		    setNegCurFmt (3);
		}
		else if ( sFmtString.equals("(1$)")  )
		{
		    setNegCurFmt (4);
		}
		else if ( sFmtString.equals("-1$")  )
		{
		    setNegCurFmt (5);
		}
		else if ( sFmtString.equals("1-$")  )
		{
		    setNegCurFmt (6);
		}
		else if ( sFmtString.equals("1$-")  )
		{
		    setNegCurFmt (7);
		}
		else if ( sFmtString.equals("-1 $")  )
		{
		    setNegCurFmt (8);
		}
		else if ( sFmtString.equals("-$ 1")  )
		{
		    setNegCurFmt (9);
		}
		else if ( sFmtString.equals("1 $-")  )
		{
		    setNegCurFmt (10);
		}
		else if ( sFmtString.equals("$ 1-")  )
		{
		    setNegCurFmt (12);
		}
		else if ( sFmtString.equals("$ -1")  )
		{
		    setNegCurFmt (13);
		}

	}



	/**
	 * True only when the scale string for the current factor (1 to 5) is non-null and non-empty.
	 * Factor 0 or any value outside 1 to 5 gives false.
	 */
	private boolean isScaleFactorCharacterUsed()
	{
		boolean bScaleFactorCharacterUsed = false;
		switch ( getScaleFactor () )
		{
		    case 1:
			if ( getScaleDownThousands () == null
			     || getScaleDownThousands ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case 2:
			if ( getScaleDownMillions () == null ||
			     getScaleDownMillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case 3:
			if ( getScaleDownBillions () == null ||
			     getScaleDownBillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case 4:
			if ( getScaleDownTrillions () == null ||
			     getScaleDownTrillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    case 5:
			if ( getScaleDownQuadrillions () == null ||
			     getScaleDownQuadrillions ().equals ("") )
			{
			    bScaleFactorCharacterUsed = false;
			}
			else
			{
			    bScaleFactorCharacterUsed = true;
			}
			break;

		    default:
			break;
		}

		return bScaleFactorCharacterUsed;
	}

	/**
	 * true restores the resource-bundle default string. false stores "", which
	 * isScaleFactorCharacterUsed reads as off. Factors outside 1 to 5 change nothing.
	 */
	private void setScaleFactorCharacter(boolean bUseScaleFactorCharacter)
	{
		switch ( getScaleFactor () )
		{
		    case 1:
			if ( bUseScaleFactorCharacter )
				setScaleDownThousands (DEFAULT_SCALE_DOWN_THOUSANDS_STRING);
			else
			    setScaleDownThousands ("");
			break;

		    case 2:
			if ( bUseScaleFactorCharacter )
				setScaleDownMillions (DEFAULT_SCALE_DOWN_MILLIONS_STRING);
			else
			    setScaleDownMillions ("");
			break;

		    case 3:
			if ( bUseScaleFactorCharacter )
				setScaleDownBillions (DEFAULT_SCALE_DOWN_BILLIONS_STRING);
			else
			    setScaleDownBillions ("");
			break;

		    case 4:
			if ( bUseScaleFactorCharacter )
				setScaleDownTrillions (DEFAULT_SCALE_DOWN_TRILLIONS_STRING);
			else
			    setScaleDownTrillions ("");
			break;

		    case 5:
			if ( bUseScaleFactorCharacter )
				setScaleDownQuadrillions (DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING);
			else
			    setScaleDownQuadrillions ("");
			break;

		    default:
			break;
		}
	}

	/**
	 * @param sFmtString
	 * @param oStreamTokenizer
	 */
	private String initCharsToUse (String sFmtString, StringTokenizer oStreamTokenizer)
	throws NoSuchElementException
	{
		String substitute = null;

		do                            // process all chars-to-use clause
		{
		    try
		    {
		        // Skips the clause letter and its '=', so ".=," gives ",". A clause shorter than
		        // two characters throws and is treated as empty. An empty substitute stores '\0'
		        // as the separator.
		        substitute = sFmtString.substring (2);
		    }
		    catch ( StringIndexOutOfBoundsException e )
		    {
		        substitute = "";
		    }

		    if ( sFmtString.indexOf ('.', 0) == 0 )
		    {            // decimal separator
				if ( substitute.equals ("") )
				{
				    setDecimalSeparator ('\0');
				}
				else
				{
				    setDecimalSeparator (substitute.charAt (0));
				}

			}
			else if ( sFmtString.indexOf(',',0) == 0)
			{
			    if (substitute.equals(""))
			    {
			        setThousandSeparator('\0');
			    }
			    else
			    {
			        setThousandSeparator(substitute.charAt(0));
			    }
			}
			else if ( sFmtString.indexOf('$',0) == 0)
			{
			    setCurrencySymbol(substitute);
			}
			else if ( sFmtString.indexOf ('%', 0) == 0 )
			{
			    setNumberType (2);
			}
			else if ( sFmtString.indexOf ("S=N", 0) == 0)
			{
			    setScaleFactorCharacter (false);
			}

		    // Every clause must be followed by a ";" token, or NoSuchElementException is thrown.
		    // nextToken throws the same when tokens run out. The tokenizer must return ';' as a
		    // token of its own.
		    sFmtString = oStreamTokenizer.nextToken();
		    if ( !sFmtString.equals(";"))
		    {
		        throw new NoSuchElementException();
		    }

		    sFmtString = oStreamTokenizer.nextToken();
		}
		while ( isCharsToUseClause(sFmtString));

	// Returns the first token after the clauses that is not itself a chars-to-use clause, for the
	// caller to parse next.
	return sFmtString;
	}


	private boolean isCharsToUseClause(String sFmtString)
	{
	    // A clause has '=' as its second character, as in ".=," or "S=N". An empty or
	    // one-character token is not a clause.
	    return sFmtString.indexOf('=', 1) == 1;
	}


	private void initScaleClause (String sFmtString)
	{
		// The number after '/' is a power of ten, and factor n scales by 10^(3n). For example,
		// "/6" gives factor 2, which is millions. An unrecognized string leaves the factor
		// unchanged.
		if ( sFmtString.equals ("/0") )
		{               // no scale down
		    setScaleFactor (0);
		}
		else if ( sFmtString.equals ("/3") )
		{
		    setScaleFactor (1);
		}
		else if ( sFmtString.equals ("/6") )
		{
		    setScaleFactor (2);
		}
		else if ( sFmtString.equals ("/9") )
		{
		    setScaleFactor (3);
		}
		else if ( sFmtString.equals ("/12") )
		{
		    setScaleFactor (4);
		}
		else if ( sFmtString.equals ("/15") )
		{
		    setScaleFactor (5);
		}

	}
	
  /**
   * Method _getErrorHandler.
   *  
   * Returns the error handler of this format, or null if none is set.
   */
  @Concealed
  protected ErrorHandler _getErrorHandler()
  {
    // May return null when no handler is set; callers pass that on as is.
    if (m_eh != null)
    {
      return m_eh;
    }
    else
    {
      return null;
    }

  }
  
  /**
   * Method appendSFString.
   *  
   * Inserts the scale factor string after the last digit of the given
   * formatting string.
   */
  private String appendSFString(String sFmtString)
  {
    
    String sSF = getSFString();
    if(sSF != null && sSF.length() > 0)
    {
      
      StringBuilder FmtString = new StringBuilder(sFmtString);
      int idx = -1;
      int max = -1;
      for(int i =0 ;  i <10; i++)
      {
         // 48 + i runs over the characters '0' to '9'. max ends at the last digit of any kind, and
         // the scale string goes right after it. For example, "1,234.5-" with "K" becomes
         // "1,234.5K-". With no digit, max stays -1 and the string is put at the front.
         idx = sFmtString.lastIndexOf(48+i);
         if(idx > max)
           max = idx;
      }
      FmtString.insert(max+1, sSF);
      sFmtString = FmtString.toString();
    }
   return sFmtString;
  }
  
  /**
   * Method appendPercentString.
   *
   * takes the formatted string and inserts the percent string to
   * the right position.
   * @param strValue String
   * @param numberFormat NumberFormat
   * @return String
   */
   @Concealed
  private String appendPercentString(String strValue, NumberFormat numberFormat)
  {
    // Only number type 3 gets a '%' here. It goes before the positive or negative suffix if the
    // suffix is found, and otherwise at the end. The negative suffix is checked second, so it wins
    // when both match. For example, "12.5-" with negative suffix "-" becomes "12.5%-".
    if (strValue != null && getNumberType() == 3)
    {
      // now we have to add the % symbol to the right place!
      // make a string buffer out of the returned string
      StringBuilder stringBuffer = new StringBuilder(strValue);

      // insert the % symbol before the positive or negative suffix if one is
      // found. Otherwise add % to the end
      int nInsertPosition  = strValue.length();
      if (numberFormat != null && numberFormat instanceof NumberFormat)
      {
        // These casts assume a DecimalFormat; any other NumberFormat subclass throws
        // ClassCastException.
        String strPositiveSuffix = ((DecimalFormat) numberFormat).getPositiveSuffix();
        if (strPositiveSuffix != null && strPositiveSuffix.length() != 0)
        {
          int nIndex = strValue.lastIndexOf(strPositiveSuffix);
          if (nIndex != -1)
          {
            nInsertPosition = nIndex;
          }
        }

        String strNegativeSuffix = ((DecimalFormat) numberFormat).getNegativeSuffix();
        if (strNegativeSuffix != null && strNegativeSuffix.length() != 0)
        {
          int nIndex = strValue.lastIndexOf(strNegativeSuffix);
          if (nIndex != -1)
          {
            nInsertPosition = nIndex;
          }
        }
      }

      // now insert % symbol to that position
      stringBuffer.insert(nInsertPosition, "%");

      // now reset strValue to the modified string
      strValue = stringBuffer.toString();
    }
    return strValue;
  }
  

  /**
   * Method getCurrencyInstance.
   *
   * @return NumberFormat
   */
  private NumberFormat getCurrencyInstance()
  {
    // The shared per-locale default is cloned, so settings applied to this object's format do not
    // reach the cached default.
    if (m_oCurrencyInstance == null)
    {
      m_oCurrencyInstance = (NumberFormat)getDefCurrencyInstance().clone();
    }
    return m_oCurrencyInstance;
  }

  /**
   * Method getJavaDateInstance.
   *
   * @return SimpleDateFormat
   */
  private SimpleDateFormat getJavaDateInstance()
  {
    if (m_oJavaDateInstance == null)
    {
      // The Java date pattern is read only when the instance is created here. A null or empty
      // pattern keeps the locale's SHORT pattern.
      m_oJavaDateInstance = (SimpleDateFormat)getDefJavaDateInstance().clone(); 
      String pattern = getJavaDateFormat();

      if ((pattern != null) && (pattern.length() > 0))
      {
        m_oJavaDateInstance.applyPattern(pattern);
      }
    }
    return m_oJavaDateInstance;

  }

  /**
   * Method getOracleDateInstance.
   *
   * @return OracleDateFormat
   */
  private OracleDateFormat getOracleDateInstance()
  {
    if (m_oOracleDateInstance == null)
    {
      m_oOracleDateInstance = (OracleDateFormat)getDefOracleDateInstance().clone();
      // The error handler is copied on creation and re-synced on later calls, since it may be
      // replaced after the format was built. The check compares references.
      m_oOracleDateInstance.setErrorHandler(_getErrorHandler());
      String pattern = getOracleDateFormat();
      if ((pattern != null) && (pattern.length() > 0))
      {
        m_oOracleDateInstance.setFormatString(m_sOracleDateFormat);
      }      
    }
    else if (_getErrorHandler() != m_oOracleDateInstance.getErrorHandler())
    {
      m_oOracleDateInstance.setErrorHandler(_getErrorHandler());
    }
    return m_oOracleDateInstance;
  }

  /**
   * Method getDecimalFormatSymbols.
   *
   * get the DecimalFormatSymbols of the current number format instance.
   * @return DecimalFormatSymbols
   */
  private DecimalFormatSymbols getDecimalFormatSymbols()
  {
    DecimalFormat newDF = null;
    // This assumes the current format is a DecimalFormat; otherwise the cast throws
    // ClassCastException.
    NumberFormat NumFmt = getNumberFormatInstance();
    //cast Number Format to DecimalFormat
    newDF = (DecimalFormat) NumFmt;
    return newDF.getDecimalFormatSymbols();
  }
  
  private NumberFormat getDefCurrencyInstance()
  {
    NumberFormat ret = null;
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    
    // Keyed by Locale, with a null locale meaning the JVM default. Concurrent first calls may each
    // build a format; the later put replaces the earlier.
    Object obj = m_hDefCurrencyInstances.get(locale);
    if (obj == null)
    {
      ret = NumberFormat.getCurrencyInstance(locale);    
      m_hDefCurrencyInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;
    }
    
    Object currencyCode = getExternalDefault("currencyCode");
    if (currencyCode != null && currencyCode instanceof String)
    {
      // Currency.getInstance throws IllegalArgumentException for a code it does not know.
      Currency currency = Currency.getInstance((String) currencyCode);
      ret.setCurrency(currency);
    }
    
    return ret;
  }
  
  private SimpleDateFormat getDefJavaDateInstance()
  {
    SimpleDateFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    Object obj = m_hDefJavaDateInstances.get(locale);
    if (obj == null)
    {
      // A locale whose SHORT style is not a SimpleDateFormat falls back to the default
      // SimpleDateFormat pattern.
      DateFormat fmt  = DateFormat.getDateInstance(DateFormat.SHORT, locale);
      if(fmt instanceof SimpleDateFormat)
      {
        ret = (SimpleDateFormat)fmt;
      }
      else
      {
        ret = new SimpleDateFormat();
      }
      // Java gives th_TH a Buddhist calendar by default; a Gregorian calendar is forced here.
      if (locale.getLanguage().compareTo("th") == 0 && 
        locale.getCountry().compareTo("TH") == 0)
      {
        ret.setCalendar(new GregorianCalendar(locale));
      }
      m_hDefJavaDateInstances.put(locale, ret);    
    }
    else
    {
      ret = (SimpleDateFormat) obj;
    }  
    return ret;  
  }

  private OracleDateFormat getDefOracleDateInstance()
  {                    
    OracleDateFormat ret = null;
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    
    TimeZone tz = getTimeZone();
    if (tz == null)
    {
      tz = TimeZone.getDefault();
    }
      
    // The Oracle date format is built from both locale and time zone, so the cache key joins the
    // two strings.
    String key = locale.toString() + tz.toString();
    Object obj = m_hDefOracleDateInstances.get(key);
    if (obj == null)
    {                                                                   
      ret = new OracleDateFormat(locale, tz);
      m_hDefOracleDateInstances.put(key, ret);
    }
    else
    {
      ret = (OracleDateFormat) obj;
    }
    return ret;   
  }  
  
  private DecimalFormatSymbols getDefDecimalFormatSymbols()
  {
    DecimalFormat newDF = null;
    NumberFormat NumFmt = getDefNumberFormatInstance();
    //cast Number Format to DecimalFormat
    newDF = (DecimalFormat) NumFmt;
    return newDF.getDecimalFormatSymbols();
  }
  
  private NumberFormat getDefNumberFormatInstance()
  {
    NumberFormat ret = null;
    
    int iNumType = getNumberType();
    switch (iNumType)
    {
      // Every type other than 1 and 2, including 0 and 3, uses the plain number format. Type 3
      // gets its '%' later in appendPercentString.
      default :
        {
          ret = getDefNumberInstance();
          break;
        }
      case 1 :
        {
          ret = getDefCurrencyInstance();
          break;
        }
        case 2 :
        {
          ret = getDefPercentInstance();
          break;
        }
    }
    
    return ret;
  }
  
  private NumberFormat getDefNumberInstance()
  {
    NumberFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }
    
    Object obj = m_hDefNumberInstances.get(locale);
    
    if (obj == null)
    {
      ret = NumberFormat.getInstance(locale);    
      m_hDefNumberInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;    
    }
        
    return ret;
  }  
  
  private NumberFormat getDefPercentInstance()
  {
    NumberFormat ret = null;
    
    Locale locale = getLocale();
    if (locale == null)
    {
      locale = Locale.getDefault();
    }  
    Object obj = m_hDefPercentInstances.get(locale);
    if (obj == null)
    {
      ret = NumberFormat.getPercentInstance(locale);    
      m_hDefPercentInstances.put(locale, ret);
    }
    else
    {
      ret = (NumberFormat) obj;
    }    
    return ret;    
  }
  
  private NumberFormat getNumberFormatInstance()
  {
    int iNumType = getNumberType();

    switch (iNumType)
    {
      default :
        {
         return (getNumberInstance());
        }
      case 1 :
        {
          return (getCurrencyInstance());
        }
        case 2 :
        {
          return (getPercentInstance());
         }
    }
  }
 
  private NumberFormat getNumberInstance()
  {
    if (m_oNumberInstance == null)
    {
      m_oNumberInstance = (NumberFormat)getDefNumberInstance().clone(); 
    }
    return m_oNumberInstance;
  }
  
  private NumberFormat getPercentInstance()
  {
    if (m_oPercentInstance == null)
    {
      m_oPercentInstance = (NumberFormat)getDefPercentInstance().clone(); 
    }
    return m_oPercentInstance;
  }

  @Concealed
  private int _getDefPosNumFmt()
  {
    // A '+' in the prefix gives 1 and one in the suffix gives 2. Otherwise, and for formats that
    // are not a DecimalFormat, the result is 0.
    NumberFormat nf = getDefNumberInstance();
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String posPrefix = df.getPositivePrefix();
      String posSuffix = df.getPositiveSuffix();
      if(posPrefix.indexOf("+") > -1)
      {
        return 1;
      }
      if(posSuffix.indexOf("+") > -1)
      {
        return 2;
      }
      return 0;
    }
    return 0;
  }
  
  @Concealed
  private int _getDefNegNumFmt()
  {
    NumberFormat nf = getDefNumberInstance();
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String negPrefix = df.getNegativePrefix();
      String negSuffix = df.getNegativeSuffix();
      // Parentheses are tested first because a prefix such as "(-" would also match the "-" test.
      // A format that is not a DecimalFormat gives 1.
      if(negPrefix.indexOf("(") > -1 && negSuffix.indexOf(")") > -1)
      {
        return 0; // "(1)"
      }
      if(negPrefix.indexOf("-") > -1)
      {
        return 1; // "-1"
      }
      if(negSuffix.indexOf("-") > -1)
      {
        return 2; // "1-"
      }
      return 3; // "1"
    }
    return 1;
  }
  
  @Concealed
  private int _getDefPosCurFmt()
  {
    // -1 marks "not yet calculated", so the currency layout is analyzed once per object.
    if(m_defPosCurFmt == -1)
    {
      NumberFormat nf = getDefCurrencyInstance();
      m_defPosCurFmt = _calcDefPosCurFmt(nf);
    }
    return m_defPosCurFmt;
  }
  
  private int _calcDefPosCurFmt(NumberFormat nf)
  {
    if(nf instanceof DecimalFormat)
    {
      DecimalFormat df = (DecimalFormat) nf;
      String posPrefix = df.getPositivePrefix();
      String posSuffix = df.getPositiveSuffix();
      String curSymbol = df.getDecimalFormatSymbols().getCurrencySymbol();
      int iCurPrefix = posPrefix.indexOf(curSymbol);
      int iCurSuffix = posSuffix.indexOf(curSymbol);            
      int iCurSpacePrefix = posPrefix.indexOf(curSymbol + " ");
      int iSpaceCurSuffix = posSuffix.indexOf(" " + curSymbol);
      int iPosPrefix = posPrefix.indexOf("+");
      int iPosSuffix = posSuffix.indexOf("+");
      // Spaced forms must be tested before unspaced ones, because indexOf(curSymbol) also matches
      // inside curSymbol + " ". For example, prefix "$" with empty suffix gives 0. A layout that
      // matches no branch also gives 0.
      if(iPosPrefix > -1)
      {
        if(iPosPrefix < iCurSpacePrefix)
        {
          return  10; // "+$ 1";
        }
        if (iPosPrefix < iCurPrefix)
        {
          return 4; // "+$1";
        }
        if (iSpaceCurSuffix > -1)
        {
          return 9; // "+1 $";
        }
        if (iCurSuffix > -1)
        {
          return 6; // "+1$";
        }
      }
      else if(iPosSuffix > -1)
      {
        if(iSpaceCurSuffix > -1 && iSpaceCurSuffix < iPosSuffix)
        {
          return 11;// "1 $+";
        }
        if (iCurPrefix > -1)
        {
          return 5; // "$1+";
        }
        // When the symbol is not in the suffix, iCurSuffix is -1, so this test is false.
        if (iPosSuffix < iCurSuffix)
        {
          return 7; // "1+$";
        }
        if (iCurSuffix > -1 && iCurSuffix < iPosSuffix)
        {
          return 8; // "1$+";
        }
      }
      else
      {
        if (iCurSpacePrefix > -1)
        {
          return 2; // "$ 1";
        }
        if (iCurPrefix > -1)
        {
          return 0; // "$1";
        }
        if (iSpaceCurSuffix > -1)
        {
          return 3; // "1 $"
        }
        if (iCurSuffix > -1)
        {
            return 1; // "1$";
        }
      }

    }
    return 0;
  }
  
  @Concealed
  private int _getDefNegCurFmt()
  {
    if(m_defNegCurFmt == -1)
    {
      NumberFormat nf = getDefCurrencyInstance();
      m_defNegCurFmt = _calcDefNegCurFmt(nf);
    }
    return m_defNegCurFmt;
  }
  
}
