package oracle.dss.util.format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.dss.util.xml.ObjectNode;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Holds number, currency, percent and date format settings. m_formatUsedFlags tracks which
 * properties count as explicitly set, and init() clears it so a fresh or re-initialised object
 * starts with none marked.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML
{
    /**
     * The bundle lookups run during class initialisation. A missing bundle or key throws
     * MissingResourceException there, and the class then fails to load.
     */
    @CodeSharingSafe("StaticField")
    public static final String DEFAULT_SCALE_DOWN_THOUSANDS_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString("K");
    @CodeSharingSafe("StaticField")
    public static final String DEFAULT_SCALE_DOWN_MILLIONS_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString("M");
    @CodeSharingSafe("StaticField")
    public static final String DEFAULT_SCALE_DOWN_BILLIONS_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").getString("B");
    @CodeSharingSafe("StaticField")
    public static final String DEFAULT_SCALE_DOWN_TRILLIONS_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").
        getString("T");
    @CodeSharingSafe("StaticField")
    public static final String DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").
        getString("Q");

    /**
     * These are the default true/false display strings, copied into m_true_str and m_false_str for
     * each new instance.
     */
    @CodeSharingSafe("StaticField")
    private static final String DEFAULT_TRUE_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").
        getString("true");
    @CodeSharingSafe("StaticField")    
    private static final String DEFAULT_FALSE_STRING =
        ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle").
        getString("false");    
    
    // representation of no bits set
    @CodeSharingSafe("StaticField")
    private static BitSet NoBitsSet = new BitSet(20);

    @Concealed protected static final String scaleDownBillions = "__sym_locale__";    
    @Concealed protected static final String scaleDownTrillions = "__sym_locale__";
    @Concealed protected static final String scaleDownQuadrillions = "__sym_locale__";
    @Concealed protected static final String dateFormat = "";
    @Concealed protected static final boolean ISOC = false;
    @Concealed protected static final int negPctFmt = 0;
    @Concealed protected static final boolean numberTypeUsed = false;
    @Concealed protected static final boolean thousandSeparatorUsed = false;
    @Concealed protected static final boolean decimalSeparatorUsed = false;
    @Concealed protected static final boolean currencySymbolUsed = false;
    @Concealed protected static final boolean leadingZeroUsed = false;
    @Concealed protected static final boolean decimalDigitUsed = false;
    @Concealed protected static final boolean posNumFmtUsed = false;
    @Concealed protected static final boolean negNumFmtUsed = false;
    @Concealed protected static final boolean posCurFmtUsed = false;
    @Concealed protected static final boolean negCurFmtUsed = false;
    @Concealed protected static final boolean scaleFactorUsed = false;
    @Concealed protected static final boolean scaleDownThousandsUsed = false;
    @Concealed protected static final boolean scaleDownMillionsUsed = false;
    @Concealed protected static final boolean scaleDownBillionsUsed = false;
    @Concealed protected static final boolean scaleDownTrillionsUsed = false;
    @Concealed protected static final boolean scaleDownQuadrillionsUsed = false;
    @Concealed protected static final boolean dateFormatUsed = false;
    @Concealed protected static final boolean negPctFmtUsed = false;

    // used to construct the NumberFormat
    private static final String numberFormatString = null;
    private static final int numberFormatType = 0;

    private char d_thousandSeparator = '0';
    private char d_decimalSeparator = '0';
    private String d_currencySymbol = "$";

    // default number format
    private int m_iNumberType = 0;
    private char m_cThousandSeparator = '0';
    private char m_cDecimalSeparator = '0';
    private String m_sCurrencySymbol = "$";
    private String m_sJavaDateFormat = "";
    private String m_sOracleDateFormat = "";
    private boolean m_bLeadingZero = true;
    private int m_iDecimalDigit;
    /**
     * These format codes match the ones init() passes (4, 5, 13, 14), so the defaults agree before
     * and after init runs.
     */
    private int m_iPosNumFmt = 4;
    private int m_iNegNumFmt = 5;
    private int m_iPosCurFmt = 13;
    private int m_iNegCurFmt = 14;
    private int m_iScaleFactor = 0;
    private int m_nScaleFactorExponent = 0;
    /**
     * All five scale-down strings start from the shared "__sym_locale__" constant. Every
     * scaleDown* constant holds that same text, so which one is referenced makes no difference.
     */
    private String m_sScaleDownThousands = scaleDownTrillions;
    private String m_sScaleDownMillions = scaleDownTrillions;
    private String m_sScaleDownBillions = scaleDownTrillions;
    private String m_sScaleDownTrillions = scaleDownTrillions;
    private String m_sScaleDownQuadrillions = scaleDownTrillions;

    //values used resolve location-based data in a non-location format
    private String m_sSDThousandsLoc = DEFAULT_SCALE_DOWN_THOUSANDS_STRING;
    private String m_sSDMillionsLoc = DEFAULT_SCALE_DOWN_MILLIONS_STRING;
    private String m_sSDBillionsLoc = DEFAULT_SCALE_DOWN_BILLIONS_STRING;
    private String m_sSDTrillionsLoc = DEFAULT_SCALE_DOWN_TRILLIONS_STRING;
    private String m_sSDQuadrillionsLoc = DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING;

    //Values used to represent True/False
    private String m_true_str = DEFAULT_TRUE_STRING;
    private String m_false_str = DEFAULT_FALSE_STRING;
    
    public static final String on = "on";
    public static final String off = "off";
    
    private int m_defNegCurFmt = -1;
    private int m_defPosCurFmt = -1;
    
    //used to resolve location specific data in a non-location format
    private char m_cThouSepLoc;
    private char m_cDecSepLoc;
    private int m_iPosNumFmtLoc;
    private int m_iNegNumFmtLoc ;
    private int m_iPosCurFmtLoc ;
    private int m_iNegCurFmtLoc ;
    
    // bit set indicating which properties have been modified
    @Concealed protected BitSet m_formatUsedFlags;

    private NumberFormat m_oNumberInstance = null;
    private NumberFormat m_oCurrencyInstance = null;
    private NumberFormat m_oPercentInstance = null;
    private SimpleDateFormat m_oJavaDateInstance = null;
    private OracleDateFormat m_oOracleDateInstance = null;
    private String m_oCurrencySymbol = null;

    /**
     * These caches are static, so every instance and thread shares them. ConcurrentHashMap allows
     * concurrent reads and inserts without outer locking, but it rejects null keys and values.
     */
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefNumberInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefCurrencyInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefPercentInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefJavaDateInstances = new ConcurrentHashMap<>();
    @CodeSharingSafe("StaticField")
    private static ConcurrentHashMap m_hDefOracleDateInstances = new ConcurrentHashMap<>();

    private Locale m_locale = null;
    private TimeZone m_timeZone = null;
    private ErrorHandler m_eh = null;
    private boolean m_initOracle = false;

    private static final String m_method_dateToString = "DateToString";
    private static final String m_method_timeToString = "TimeToString";
    private static final String m_method_timestampToString = "TimestampToString";
    private static final String m_method_stringToDate = "StringToDate";
    private static final String m_method_stringToTime = "StringToTime";
    private static final String m_method_stringToTimestamp = "StringToTimestamp";
    private static final String m_method_stringToObject = "StringToObject";
    private static final String m_method_setScaleFactor = "setScaleFactor";
    private static final String m_method_setCurrencySymbol = "setCurrencySymbol";
    private static final String m_method_setJavaDateFormat = "setJavaDateFormat";
    private static final String m_method_setOracleDateFormat = "setOracleDateFormat";
    private static final String m_method_setScaleDownBillions = "setScaleDownBillions";
    private static final String m_method_setScaleDownMillions = "setScaleDownMillions";
    private static final String m_method_setScaleDownQuadrillions = "setScaleDownQuadrillions";
    private static final String m_method_setScaleDownThousands = "setScaleDownThousands";
    private static final String m_method_setScaleDownTrillions = "setScaleDownTrillions";

    /**
     * init() resets these two fields to 0 and null, and initWithString sets them afterwards.
     */
    private int m_nNumberFormatType = 0;
    private String m_strNumberFormatString = null;
    private boolean m_bLeadingTrailingBlanksUsed = false;
    private boolean m_bNegativeAngleBracketsUsed = false;
    private boolean m_bNegativeMinusSpaceUsed = false;
    private boolean m_bISOCurrency = false;
    private boolean m_bISOCurrencyUsed = false;
    private NumberConverter m_numberConverter = null;
    private boolean m_nfsUsed = false;
    private int m_negPctFmt = 0;

    public BaseViewFormat()
    {
        init();
    }

    public BaseViewFormat(int numberType, char thousandSeparator,
                          char decimalSeparator, String currencySymbol,
                          boolean leadingZero, int decimalDigit,
                          int posNumFmt, int negNumFmt,
                          int posCurFmt, int negCurFmt, int scaleFactor,
                          String scaleDownThousands, String scaleDownMillions,
                          String scaleDownBillions, String scaleDownTrillions,
                          String scaleDownQuadrillions,
                          String dateFormat)
    {
        // This path runs init(...) but not init(), so the *Loc position and currency fields are
        // never filled here and keep their default of 0.
        init(numberType, thousandSeparator, decimalSeparator, currencySymbol,
             leadingZero, decimalDigit,
             posNumFmt, negNumFmt, posCurFmt, negCurFmt, scaleFactor,
             scaleDownThousands, scaleDownMillions, scaleDownBillions,
             scaleDownTrillions, scaleDownQuadrillions, dateFormat);
    }

    public BaseViewFormat(String strNumberFormatString, int nNumberFormatType)
    {
        this();
        // This must follow this(). init() clears the number format string and type, so calling
        // initWithString first would lose them.
        initWithString(strNumberFormatString, nNumberFormatType);
    }

    /**
     * Initializes <CODE>ViewFormat</CODE> with default values and then
     * resolves the number and currency formats for the locale.
     */
    public void init()
    {
        // The same starting values as the field initializers. Change both together, or a
        // constructed object and a re-initialised one will differ.
        init(0, 
            '0',
            '0',
            "$", true,
            0,
            4,
            5,
            13,
            14,
            0, // scalefactor
            scaleDownTrillions, // scaledownthousands
            scaleDownTrillions, // scaledownmillions
            scaleDownTrillions, // scaledownbillions
            scaleDownTrillions, // scaledowntrillions
            scaleDownTrillions, // scaledownquadrillions
            "");
            
        //be sure that position and currency formats are valid for the locale
        m_iPosNumFmtLoc = _getDefPosNumFmt();
        m_iNegNumFmtLoc = _getDefNegNumFmt();
        m_iPosCurFmtLoc = _getDefPosCurFmt();
        m_iNegCurFmtLoc = _getDefNegCurFmt();
    }

    /**
     * Initializes <CODE>ViewFormat</CODE> with the supplied parameter values.
     * <P>
     * @param numberType default numerical numberType
     * @param thousandSeparator default thousands separator
     * @param decimalSeparator default decimal point
     * @param currencySymbol default currency symbol
     * @param leadingZero display a leading zero to the left of a decimal
     * @param decimalDigit default number of decimal digits
     * @param posNumFmt for positive numbers
     * @param negNumFmt for negative numbers
     * @param posCurFmt for positive currencies
     * @param negCurFmt for negative currencies
     * @param scaleFactor default number scale factor
     * @param scaleDownThousands scale down string for thousands
     * @param scaleDownMillions scale down string for millions
     * @param scaleDownBillions scale down string for billions
     * @param scaleDownTrillions scale down string for trillions
     * @param scaleDownQuadrillions scale down string for quadrillions
     * @param dateFormat  Oracle date format string used to format date,
       time, timestamp.
     */
    public void init(int numberType, char thousandSeparator,
                     char decimalSeparator, String currencySymbol,
                     boolean leadingZero, int decimalDigit,
                     int posNumFmt, int negNumFmt,
                     int posCurFmt, int negCurFmt, int scaleFactor,
                     String scaleDownThousands, String scaleDownMillions,
                     String scaleDownBillions, String scaleDownTrillions,
                     String scaleDownQuadrillions,
                     String dateFormat)
    {
        // initialize the bitset
        m_formatUsedFlags = new BitSet(20);
        // NoBitsSet must stay empty. ANDing with it clears every flag, so no property starts out
        // marked as modified.
        m_formatUsedFlags.and(NoBitsSet);
        m_iNumberType = numberType;
        m_cThousandSeparator = thousandSeparator;
        m_cDecimalSeparator = decimalSeparator;
        // Each setter is followed by resetting its used flag, so a value passed to init is never
        // left recorded as modified, whatever the setter did with the flag.
        setCurrencySymbol(currencySymbol);
        setCurrencySymbolUsed(false);
        setISOCurrencyUsed(false);
        m_bLeadingZero = leadingZero;
        m_iDecimalDigit = decimalDigit;
        m_iPosNumFmt = posNumFmt;
        m_iNegNumFmt = negNumFmt;
        m_iPosCurFmt = posCurFmt;
        m_iNegCurFmt = negCurFmt;
        m_iScaleFactor = scaleFactor;
        setScaleDownThousands(scaleDownThousands);
        setScaleDownThousandsUsed(false);
        setScaleDownMillions(scaleDownMillions);
        setScaleDownMillionsUsed(false);
        setScaleDownBillions(scaleDownBillions);
        setScaleDownBillionsUsed(false);
        setScaleDownTrillions(scaleDownTrillions);
        setScaleDownTrillionsUsed(false);
        setScaleDownQuadrillions(scaleDownQuadrillions);
        setScaleDownQuadrillionsUsed(false);
        setOracleDateFormat(dateFormat);
        setOracleDateFormatUsed(false);
        // init is public and can run again on a live object, so the converter built for the
        // earlier settings is dropped here.
        m_numberConverter = null;
        // These are assigned only after the number, separator and format fields above, so the
        // defaults are fetched with the new settings in place.
        m_oNumberInstance = getDefNumberInstance();
        m_oCurrencyInstance = getDefCurrencyInstance();
        m_oPercentInstance = getDefPercentInstance();

        // This resets any number format string stored earlier. Anything set by initWithString has
        // to come after init, not before.
        m_nNumberFormatType = 0;
        m_strNumberFormatString = null;

        m_nfsUsed = false;
        
        updateDefaultSymbols();
        updateDefaultCurrencySymbol();
    }

    /**
     * Returns the XML representation of this object as a
     * DOM tree. The value returned is
     * an instance of {@link oracle.dss.util.xml.ObjectNode}
     * or one of its subtypes.
     * 
     * @param allProperties <code>true</code> if the returned
     *                      DOM should contain all ViewFormat properties
     * @return a DOM tree representing this object.
     */
    @Concealed
    public ObjectNode getXML(boolean allProperties)
    {
        // This delegates with the second flag set to false.
        return getXML(allProperties, false);
    }
    
}
