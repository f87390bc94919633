package oracle.dss.util.format;

import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Currency;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.LocaleUtils;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat
implements  MergeableXML
{

/**
* Callback that is told when a format component of this BaseViewFormat changes.
*/
@Concealed
protected BaseViewFormatCallback m_vfCallback = null;

/**
* Whether or not changes are reported through the callback.
*/
@Concealed
protected boolean m_bUseCallback = true;

/**
* Bitset for keeping track of whether or not some format components have been used.<br/>
*@see #setThousandSeparatorUsed
*@see #setScaleFactorExponentUsed
*@see #isCurrencySymbolUsed
*/
@Concealed
protected BitSet m_formatUsedFlags;

private char m_cThousandSeparator = '0';
private String m_sCurrencySymbol = "$";
private int m_nScaleFactorExponent = 0;

private String m_sSDThousandsLoc = DEFAULT_SCALE_DOWN_THOUSANDS_STRING;
private String m_sSDMillionsLoc = DEFAULT_SCALE_DOWN_MILLIONS_STRING;
private String m_sSDBillionsLoc = DEFAULT_SCALE_DOWN_BILLIONS_STRING;
private String m_sSDTrillionsLoc = DEFAULT_SCALE_DOWN_TRILLIONS_STRING;
private String m_sSDQuadrillionsLoc = DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING;

private String m_true_str = DEFAULT_TRUE_STRING;
private String m_false_str = DEFAULT_FALSE_STRING;

private char m_cThouSepLoc;
private char m_cDecSepLoc;
private int m_iPosNumFmtLoc;
private int m_iNegNumFmtLoc;
private int m_iPosCurFmtLoc;
private int m_iNegCurFmtLoc;

private NumberFormat m_oNumberInstance = null;
private NumberFormat m_oCurrencyInstance = null;
private NumberFormat m_oPercentInstance = null;
private SimpleDateFormat m_oJavaDateInstance = null;
private OracleDateFormat m_oOracleDateInstance = null;

private String m_oCurrencySymbol = null;

private Locale m_locale = null;

private TimeZone m_timeZone = null;

private ErrorHandler m_eh = null;


private boolean m_initOracle = false;
private int m_nNumberFormatType = 0;
private String m_strNumberFormatString = null;

public void setThousandSeparator( char cThousandSeparator)
{
    // The used bit is set even when the separator is unchanged. The cached number formats are
    // cleared, and the callback fires with id 16, only on a real change.
    setThousandSeparatorUsed(true);
    if (m_cThousandSeparator != cThousandSeparator)
    {
        char oldVal = m_cThousandSeparator;
    	// The cached number instances are kept while m_initOracle is true.
    	if (!m_initOracle)
    	{
	        m_oNumberInstance  = null;
        	m_oCurrencyInstance = null;
	        m_oPercentInstance = null;
        }
        m_cThousandSeparator = cThousandSeparator;
        if (m_bUseCallback && m_vfCallback != null)
        {
            m_vfCallback.formatChanged(16, "ThousandSeparator", oldVal, cThousandSeparator);
        }
    }
}

public void setThousandSeparatorUsed( boolean bValue )
{
    if (bValue)
        m_formatUsedFlags.set(1);
    else
        m_formatUsedFlags.clear(1);
}

public String ShortToString( short sValue )
{
    NumberFormat NumFmt = getNumberFormatInstance();
    setTSeparator(NumFmt);
    setDecimal(NumFmt);
    setPrefSuff(NumFmt);
    // The short is divided by the scale value before formatting. With a scale value of 1000, 1500
    // formats as 1.5 before the scale-factor and percent strings are appended.
    double scaledValue = Long.valueOf(String.valueOf(sValue)).doubleValue() / getScaleValue();
    String sFmtString = NumFmt.format(scaledValue);
    sFmtString = appendSFString(sFmtString);
    sFmtString = appendPercentString(sFmtString, NumFmt);
    return sFmtString;
}

public Boolean StringToBoolean( String sValue )
{
    Boolean oBool = null;
    // Boolean.valueOf(String) is true only for "true" in any case, and false for null. Localized
    // strings are handled by locStringToBoolean.
    oBool = Boolean.valueOf(sValue);
    return oBool;
}

public Date StringToDate( String sValue )
{
    return StringToDate(sValue, true);
}

/**
*@param dynamic passed on to the Oracle date parser
*/
@Concealed
public Date StringToDate( String sValue, boolean dynamic )
{
    Date oDate = null;
    try
    {
        // The Oracle date format takes precedence, and the Java SimpleDateFormat is the fallback.
        // A ParseException is logged or printed and null is returned, so no parse exception
        // escapes.
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            oDate = new Date(oracleFmt.parse(sValue, dynamic).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oDate = new Date(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to date",getClass().getName(),"StringToDate");
        else
            e.printStackTrace();
    }
    return oDate;
}

public java.util.Date StringToUtilDate( String sValue )
{
    java.util.Date oDate = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            // This always parses in dynamic mode, unlike StringToDate(String, boolean).
            oDate = new java.util.Date(oracleFmt.parse(sValue, true).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oDate = new java.util.Date(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to date",getClass().getName(),"StringToDate");
        else
            e.printStackTrace();
    }
    return oDate;
}

public double StringToDouble( String sValue ) throws ParseException
{
    double dValue = 0.0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    dValue = oNum.doubleValue();
    // Parsing reverses formatting: the scale-factor string is removed and the parsed number is
    // multiplied by the scale value. With 1000, "1.5" gives 1500.0.
    dValue *= getScaleValue();
    return dValue;
}

public float StringToFloat( String sValue ) throws ParseException
{
    float fValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    fValue = oNum.floatValue();
    fValue = (float)(fValue * getScaleValue());
    return fValue;
}

public int StringToInt( String sValue ) throws ParseException
{
    int iValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    // intValue truncates before scaling, so with a scale value of 1000, "1.5" gives 1000 here, not
    // 1500. The same holds for the long and short variants.
    iValue = oNum.intValue();
    iValue = (int)(iValue * getScaleValue());
    return iValue;
}

public long StringToLong( String sValue ) throws ParseException
{
    long lValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    lValue = oNum.longValue();
    lValue = (long)(lValue * getScaleValue());
    return lValue;
}

public Object StringToObject( String sValue, int iDataType )
{
    Object oObj = null;
    // Only types 1 to 11 are accepted. Type 9 falls to the default and yields null without
    // logging. A parse failure is logged and also yields null.
    if ( (iDataType <= 11) && (iDataType >= 1) )
    {
        switch (iDataType)
        {
        case 1:
                oObj = StringToBoolean(sValue);
                break;
        case 2:
                try {
                    short shValue = StringToShort(sValue);
                    Short sObj = shValue;
                    oObj = sObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_SHORT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case 3:
                try {
                    int iValue = StringToInt(sValue);
                    Integer iObj = iValue;
                    oObj = iObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_INT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case 4:
                try {
                    long lValue = StringToLong(sValue);
                    Long lObj = lValue;
                    oObj = lObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_LONG",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case 5:
                try {
                    double dValue = StringToDouble(sValue);
                    Double dObj = dValue;
                    oObj = dObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_DOUBLE",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case 6:
                try {
                    float fValue = StringToFloat(sValue);
                    Float fObj = fValue;
                    oObj = fObj;
                } catch( ParseException e) {
                    if (_getErrorHandler() != null)
                        _getErrorHandler().log("fail to parse string to DATATYPE_FLOAT",getClass().getName(),"StringToObject");
                    else
                        e.printStackTrace();
                }
                break;
        case 7:
                oObj = StringToString(sValue);
                break;
        case 8:
                oObj = StringToDate(sValue);
                break;
        case 10:
                oObj = StringToTime(sValue);
                break;
        case 11:
                oObj = StringToTimestamp(sValue);
                break;
        default:
                oObj = null;
            break;
        }
    }
    else
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("invalid data type",getClass().getName(),"StringToObject");
        else
            System.out.println("invalid data type in " + getClass().getName() + "::StringToObject");
    }
    return oObj;
}


public short StringToShort( String sValue ) throws ParseException
{
    short shValue = 0;
    sValue = removeSFString(sValue);
    NumberFormat NumFmt = getNumberFormatInstance();
    Number oNum = NumFmt.parse(sValue);
    shValue = oNum.shortValue();
    shValue = (short)(int)(shValue * getScaleValue());
    return shValue;
}

public String StringToString( String sValue )
{
    java.util.Date date = StringToDate( sValue );
    return date.toString();
}

public Time StringToTime( String sValue )
{
    Time oTime = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            // Time and timestamp parsing use the one-argument Oracle parse.
            oTime = new Time(oracleFmt.parse(sValue).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oTime = new Time(dateFmt.parse(sValue).getTime());
        }

    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to time",getClass().getName(),"StringToTime");
        else
            e.printStackTrace();
    }
    return oTime;
}

public Timestamp StringToTimestamp( String sValue )
{
    Timestamp oTime = null;
    try
    {
        OracleDateFormat oracleFmt = getOracleDateInstance();

        if (oracleFmt.getFormatString() != "")
        {
            oTime = new Timestamp(oracleFmt.parse(sValue).getTime());
        }
        else
        {
            SimpleDateFormat dateFmt = getJavaDateInstance();
            oTime = new Timestamp(dateFmt.parse(sValue).getTime());
        }
    }
    catch( ParseException e)
    {
        if (_getErrorHandler() != null)
            _getErrorHandler().log("fail to parse string to timestamp",getClass().getName(),"StringToTimestamp");
        else
            e.printStackTrace();
    }
    return oTime;
}

/**
 * Set the BaseViewFormatCallback listener that is told about
 * changes to format components.
 */
@Concealed
public void setViewFormatCallback( BaseViewFormatCallback vfc )
{
    m_vfCallback = vfc;
}

/**
 * Set the locale. Nothing is reset if the locale is unchanged.<br/>
 */
@Concealed
public void setLocale( Locale loc )
{
    setLocale(loc, false);
}

/**
* setAlways forces the settings to be reset even when the
* locales are equal
*/
@Concealed
protected void setLocale( Locale loc, boolean setAlways )
{
    // A reset happens when forced, when the locale changes (including to null), or when going from
    // null to a locale. Setting null again while already null changes nothing.
    if ( (setAlways) || (m_locale != null && !m_locale.equals(loc))
            || (m_locale == null && loc != null) )
    {
        m_locale = LocaleUtils.getLocaleWithCountry(loc);
        m_locale = loc;
        // The cached number, currency, percent and date format instances are dropped so they are
        // rebuilt for the new locale on next use.
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oCurrencySymbol = null;
        m_oPercentInstance = null;
        m_oJavaDateInstance = null;
        m_oOracleDateInstance = null;

        updateDefaultSymbols();

        m_iPosNumFmtLoc = _getDefPosNumFmt();
        m_iNegNumFmtLoc = _getDefNegNumFmt();
        m_iPosCurFmtLoc = _getDefPosCurFmt();
        m_iNegCurFmtLoc = _getDefNegCurFmt();

        // With a null locale, the bundle for the JVM default locale is used.
        // ResourceBundle.getBundle and getString throw MissingResourceException rather than
        // returning null when a bundle or key is absent.
        ResourceBundle resourceBundle = this._getResourceBundle(loc);
        if (resourceBundle != null)
        {
            /********************
             * If the user has set the currency symbol, we want to assume
             * that they don't want us to touch it.
             ********************/
            if (!isCurrencySymbolUsed())
                updateDefaultCurrencySymbol();
            m_sSDThousandsLoc      = resourceBundle.getString("K");
            m_sSDMillionsLoc       = resourceBundle.getString("M");
            m_sSDBillionsLoc       = resourceBundle.getString("B");
            m_sSDTrillionsLoc      = resourceBundle.getString("T");
            m_sSDQuadrillionsLoc   = resourceBundle.getString("Q");
            m_true_str  = resourceBundle.getString("true");
            m_false_str = resourceBundle.getString("false");
        }
    }
}

public void updateDefaultSymbols ()
{
    /********************
     * Start from the separators of the default DecimalFormatSymbols.
     ********************/
    m_cThouSepLoc       = getDefDecimalFormatSymbols().getGroupingSeparator();
    m_cDecSepLoc        = getDefDecimalFormatSymbols().getDecimalSeparator();

    /********************
     * External defaults for decimalSeparator and numberGroupingSeparator
     * override them when set to a non-zero character.
     ********************/
    Object decimalSeparator = getExternalDefault("decimalSeparator");
    if ( (decimalSeparator != null) &&
         (decimalSeparator instanceof Character) )
    {
        char c = ((Character) decimalSeparator).charValue();
        if (c != (char) 0)
            m_cDecSepLoc = c;
    }
    Object numberGroupingSeparator = getExternalDefault("numberGroupingSeparator");
    if ( (numberGroupingSeparator != null) &&
         (numberGroupingSeparator instanceof Character) )
    {
        char c = ((Character) numberGroupingSeparator ).charValue();
        if (c != (char) 0)
            m_cThouSepLoc = c;
    }
}

public void updateDefaultCurrencySymbol ()
{
    m_sCurrencySymbol   = getDefDecimalFormatSymbols().getCurrencySymbol();
    /********************
     * An external currencyCode default overrides the symbol, using the
     * current locale or the JVM default locale.
     ********************/
    Object currencyCode = getExternalDefault("currencyCode");
    if ( (currencyCode != null) &&
         (currencyCode instanceof String) )
    {
        Currency currency = Currency.getInstance((String) currencyCode);
        Locale loc = m_locale;
        if ( loc == null )
            loc = Locale.getDefault();
        m_sCurrencySymbol = currency.getSymbol(loc);
    }
}

@Concealed
protected Object getExternalDefault(String attributeName)
{
    /********************
     * Returns the external default for the named attribute
     * (e.g. decimalSeparator, numberGroupingSeparator, currencyCode),
     * or null if none is set. This base implementation has none.
     ********************/
    return null;
}

private Object invokeNoArgumentMethod(Object obj,String methodName)
    throws Exception
{
    Class c = obj.getClass();
    Class[] partypes = new Class[0];
    Object[] args = new Object[0];
    Method method = c.getMethod(methodName, partypes );
    // invoke method

    Object returnedValue
        = method.invoke(obj, args );
    return returnedValue;
}

/**
 * Get locale.<br/>
 *@return locale
 */
@Concealed
public Locale getLocale()
{
    return m_locale;
}


private ResourceBundle _getResourceBundle (Locale loc)
{
    ResourceBundle resourceBundle = null;
    if (loc != null)
        resourceBundle = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle",loc);
    else
        resourceBundle = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle");

    return resourceBundle;
}

@Concealed
public void setTimeZone( TimeZone tz )
{
    m_timeZone = tz;
    // The Oracle date instance is dropped so the next one is built after the zone change.
    m_oOracleDateInstance = null;
}

@Concealed
public TimeZone getTimeZone()
{
    return m_timeZone;
}

public void setErrorHandler( ErrorHandler eh )
{
    m_eh = eh;
    // An Oracle date instance that already exists receives the new handler directly.
    if (m_oOracleDateInstance != null)
        m_oOracleDateInstance.setErrorHandler(m_eh);
}

@Concealed
public String booleanToLocString(Boolean bValue)
{
    // A null bValue throws NullPointerException.
    if (bValue.booleanValue() == true)
        return m_true_str;
    else
        return m_false_str;
}

@Concealed
public Boolean locStringToBoolean(String sValue)
{
    String strTrue = null;
    String strValue = null;
    // The comparison is case-insensitive, using the locale's case rules when a locale is set. Any
    // value other than the localized true string, including the false string, yields FALSE. A null
    // sValue throws NullPointerException.
    if (getLocale() != null)
    {
        strTrue = m_true_str.toUpperCase(getLocale());
        strValue = sValue.toUpperCase(getLocale());
    }
    else
    {
        strTrue = m_true_str.toUpperCase();
        strValue = sValue.toUpperCase();
    }
    if (strValue.equals(strTrue))
        return Boolean.TRUE;
    else
        return Boolean.FALSE;
}


/**
 * Get number format string.
 *@param nNumberFormatType type of string format
 */
@Concealed
public String getNumberFormatString(int nNumberFormatType)
{
    String strNumberFormat = null;

    // Type 0 selects the OEO string, and types 1 and 2 the Oracle string. Any other type returns
    // null.
    switch(nNumberFormatType)
    {
        case 0:
            strNumberFormat = getNumberFormatStringOEO();
            break;
        case 1:
        case 2:
            strNumberFormat = getNumberFormatStringOracle(nNumberFormatType);
            break;
        default:
            break;
    }

    return strNumberFormat;
}


/**
 * Set the type of number format string. Only types 0, 1 and 2 are stored.
 *@param nNumberFormatType type of number format
 *@return nNumberFormatType
 */
@Concealed
public int setNumberFormatType(int nNumberFormatType)
{

    switch(nNumberFormatType)
    {
        case 0:
        case 1:
        case 2:
            m_nNumberFormatType = nNumberFormatType;
            break;
        default:
            break;
    }

    // The argument is returned even when it was outside 0 to 2 and not stored.
    return nNumberFormatType;
}


/**
 * Get the type of number format string.
 *@return m_nNumberFormatType
 */
@Concealed
public int getNumberFormatType()
{
    return m_nNumberFormatType;
}


/**
 * Set a number format string.
 *@param strNumberFormatString number format string
 */
@Concealed
public void setNumberFormatString(String strNumberFormatString)
{
    m_strNumberFormatString = strNumberFormatString;
}


/**
 * Get a number format string.
 *@return m_strNumberFormatString
 */
@Concealed
public String getNumberFormatString()
{
    return m_strNumberFormatString;
}


@Concealed
public void setScaleFactorExponent( int nScaleFactorExponent )
{
    boolean bOldScaleFactorExponentUsed = isScaleFactorExponentUsed();

    setScaleFactorExponentUsed(true);
    // The callback fires on a value change, and also on the first explicit set when the bits had
    // not marked the exponent as used, even if the value is unchanged.
    if (m_nScaleFactorExponent != nScaleFactorExponent ||
        !bOldScaleFactorExponentUsed)
    {
        int nScaleFactorExponentOld = m_nScaleFactorExponent;
        m_nScaleFactorExponent = nScaleFactorExponent;
        if (m_bUseCallback && m_vfCallback != null)
        {
            // Event id 18 sends the exponents widened to double.
            m_vfCallback.formatChanged(18, "ScaleFactorExponent", (double) nScaleFactorExponentOld, (double) nScaleFactorExponent);
        }
    }
}

@Concealed
public int getScaleFactorExponent()
{
    return m_nScaleFactorExponent;
}

/**
 * Parses an OEO number format string: the number, positive and negative formats,
 * separated by ';', followed by the characters-to-use clause and the scale clause
 * in either order. Parsing stops quietly when tokens run out.
 */
private boolean initNumberFormatOEO(String strNumberFormatString)
{
    // Callbacks are switched off while the individual setters run, so parsing a whole format
    // string does not report each component change. The callbacks are switched back on after a
    // normal end or a run-out of tokens.
    m_bUseCallback = false;
    clearUsedBits();
	// With returnDelims set to true, each ';' comes back as its own token. A section whose trimmed
	// token is ";" was left empty and is skipped.
	StringTokenizer t = new StringTokenizer(strNumberFormatString, ";", true);
    try
    {
        String numberFormat = t.nextToken().trim();
        if (!numberFormat.equals(";")) {
            initNumberFormat(numberFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String positiveFormat = t.nextToken().trim();
        if (!positiveFormat.equals(";")) {
            initPositiveFormat(positiveFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String negativeFormat = t.nextToken().trim();
        if (!negativeFormat.equals(";")) {
            initNegativeFormat(negativeFormat);
            if (!t.nextToken().equals(";"))
                throw new java.util.NoSuchElementException();
        }
        String nextClause = t.nextToken().trim();
        if (nextClause.equals(";"))
            nextClause = t.nextToken();
        // The characters-to-use clause and the scale clause may come in either order. In the
        // second branch the value returned by initCharsToUse is not used.
        if (isCharsToUseClause(nextClause)) {
            nextClause = initCharsToUse(nextClause, t);
            initScaleClause(nextClause);
        } else {
            initScaleClause(nextClause);
            initCharsToUse(nextClause, t);
        }
    }
    catch(java.util.NoSuchElementException e)
    {
    }
    m_bUseCallback = true;
    // This always returns true. A string that runs out of sections early is accepted with whatever
    // was parsed so far.
    return true;
}

/**
 * initializes a scale factor from its exponent
 * @param nScaleFactor the exponent (0, -3, -6, -9, -12 or -15)
 * @param bUseScalingString whether the locale scaling string is shown
 */
@Concealed
private void initScaleFactor(int nScaleFactor, boolean bUseScalingString)
{
    // Exponent -3k maps to scale factor k. Without the scaling string, the matching scale-down
    // suffix is set to "", so no unit text is shown.
    switch (nScaleFactor)
    {
    case 0:
        setScaleFactor(0);
        break;
    case -3: //thousands
        setScaleFactor(1);
        if (!bUseScalingString)
            this.setScaleDownThousands("");
        else
        {
            this.setScaleDownThousands("__sym_locale__");
        }
        break;
    case -6: //millions
        setScaleFactor(2);
        if (!bUseScalingString)
            this.setScaleDownMillions("");
        else
        {
            this.setScaleDownMillions("__sym_locale__");
        }
        break;
    case -9: //billions
        setScaleFactor(3);
        if (!bUseScalingString)
            this.setScaleDownBillions("");
        else
        {
            this.setScaleDownBillions("__sym_locale__");
        }
        break;
    case -12: //trillions
        setScaleFactor(4);
        if (!bUseScalingString)
            this.setScaleDownTrillions("");
        else
        {
            this.setScaleDownTrillions("__sym_locale__");
        }
        break;
    case -15: //quadrillions
        setScaleFactor(5);
        if (!bUseScalingString)
            this.setScaleDownQuadrillions("");
        else
        {
            this.setScaleDownQuadrillions("__sym_locale__");
        }
        break;
    default:
        break;
    }
}

/**
 * if the number formatting string starts with a scaling prefix ("VC-", "V-" or "V"),
 * this scans the front of the remaining number format string for a series of zeros, nines,
 * or asterisks; their count gives the scale factor exponent.
 * @param strNumberFormatString the remaining number format string
 * @param nNumberFormatType the type of formatting string in use
 * @return the new formatting string with any exponent data removed from the left
 */
private String processScalingToken (String strNumberFormatString, int nNumberFormatType)
    throws ParseException
{
    int nExponent = 0;
    boolean bUseScalingCharacter = false;

    // A null or empty string skips the prefix checks. It still reaches the code below with
    // exponent 0, so the exponent is reset and null or "" comes back.
    if ((strNumberFormatString != null) && (strNumberFormatString.length() > 0))
    {
        if (strNumberFormatString.startsWith("VC-"))
        {
            // "VC-" and "V-" are honoured only for type 2, and "V" only for types 1 and 2. For any
            // other type the string is returned untouched and no scale settings change.
            if (nNumberFormatType != 2)
                return strNumberFormatString;
            nExponent = -1;
            strNumberFormatString = strNumberFormatString.substring(3);
            bUseScalingCharacter = true;
        }
        else if (strNumberFormatString.startsWith("V-"))
        {
            if (nNumberFormatType != 2)
                return strNumberFormatString;
            nExponent = -1;
            strNumberFormatString = strNumberFormatString.substring(2);
        }
        else if (strNumberFormatString.startsWith("V"))
        {
            if ((nNumberFormatType != 2) &&
                (nNumberFormatType != 1))
                return strNumberFormatString;
            nExponent = 1; //factor is 10 ** n
            strNumberFormatString = strNumberFormatString.substring(1);
        }
        else
            return strNumberFormatString;
    }
    if (nExponent != 0)
    {
        int nCount = 0;
        String strTemp = strNumberFormatString;

        while (nCount < strTemp.length() &&
               ((strTemp.charAt(nCount) == '0') ||
                (strTemp.charAt(nCount) == '9') ||
                (strTemp.charAt(nCount) == '*')))
        {
            // strTemp keeps the unshortened string, so index nCount in strTemp always points at
            // the character that is now first in strNumberFormatString. Only a leading run of '0',
            // '9' or '*' counts. For example, "V-000" with type 2 gives -3 and leaves "", and
            // "V99.99" with type 1 gives 2 and leaves ".99".
            strNumberFormatString = strNumberFormatString.substring(1);
            nCount++;
        }
        // The sign comes from the prefix: "VC-" and "V-" give a negative exponent, and "V" gives a
        // positive one, so the result is plus or minus the digit count.
        nExponent *= nCount;
    }
    setScaleFactorExponent(nExponent);
    // setScaleFactor(6) runs before initScaleFactor, so for exponents that initScaleFactor knows
    // (0, -3, -6, -9, -12, -15), its own setScaleFactor call is the one that stays. Any other
    // exponent keeps factor 6.
    setScaleFactor(6);
    initScaleFactor(nExponent, bUseScalingCharacter);
    return strNumberFormatString;
}


}
