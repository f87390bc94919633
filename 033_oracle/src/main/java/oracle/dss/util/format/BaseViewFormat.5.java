package oracle.dss.util.format;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Locale;

import oracle.dss.rules.Mergeable;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Holds number and date display properties. Each property has a flag in m_formatUsedFlags that
 * says it was set explicitly, and merge copies only flagged properties. Several fields start at
 * sentinel values ('0', 4, 5, 13, 14, "__sym_locale__") that the *Value and *Symbol getters
 * replace with locale values.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML {

    // To notify this object that property setter methods
    // may be called in rapid succession.
    @Concealed
    protected boolean m_bUseCallback = true;

    /** Property Fields. */

    private String m_sJavaDateFormat    = "";
    private String m_sOracleDateFormat  = "";
    private int m_iNumberType           = 0;
    private char m_cThousandSeparator   = '0';
    private char m_cDecimalSeparator    = '0';
    private String m_sCurrencySymbol    = "$";
    private boolean m_bLeadingZero      = true;
    private int m_iDecimalDigit;
    private int m_iPosNumFmt            = 4;
    private int m_iNegNumFmt            = 5;
    private int m_iPosCurFmt            = 13;
    private int m_iNegCurFmt            = 14;
    private int m_iScaleFactor          = 0;
    private String m_sScaleDownThousands        = "__sym_locale__";
    private String m_sScaleDownMillions         = "__sym_locale__";
    private String m_sScaleDownBillions         = "__sym_locale__";
    private String m_sScaleDownTrillions        = "__sym_locale__";
    private String m_sScaleDownQuadrillions     = "__sym_locale__";

    /** Locale dependent default values.  These might not actually be used.
     */

    private String m_sSDThousandsLoc = BaseViewFormat.DEFAULT_SCALE_DOWN_THOUSANDS_STRING;
    private String m_sSDMillionsLoc = BaseViewFormat.DEFAULT_SCALE_DOWN_MILLIONS_STRING;
    private String m_sSDBillionsLoc = BaseViewFormat.DEFAULT_SCALE_DOWN_BILLIONS_STRING;
    private String m_sSDTrillionsLoc = BaseViewFormat.DEFAULT_SCALE_DOWN_TRILLIONS_STRING;
    private String m_sSDQuadrillionsLoc = BaseViewFormat.DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING;

    private char m_cThouSepLoc;
    private char m_cDecSepLoc;

    private int m_iPosNumFmtLoc;
    private int m_iNegNumFmtLoc;
    private int m_iPosCurFmtLoc;
    private int m_iNegCurFmtLoc;

    // Keeps track of the indexes of the properties that are used
    // by this object.
    @Concealed
    protected BitSet m_formatUsedFlags;

    private Locale m_locale             = null;
    private ErrorHandler m_eh           = null;
    private NumberConverter m_numberConverter   = null;

    // To be used in getting a BitSet with no values set.
    @CodeSharingSafe("StaticField")
    private static BitSet NoBitsSet = new BitSet(20);

    // End property fields.



    /**
     * See interface method description.
     */
    @Override
    public boolean isAnythingOverridden() {
        // If anything is overridden, then not all default flags are set.
        return !m_formatUsedFlags.equals(NoBitsSet);
    }
    /**
     * Clone the instance of a BaseViewFormat and get the clone. The clone of
     * the BaseViewFormat will have the same properties set in it as the original.
     * @return Object
     */
    @Override
    public Object clone() {
        BaseViewFormat sf = null;

        // The constructor takes raw property values only. The locale, error handler, Java date
        // format, used flags and converter are applied after it.
        sf = new BaseViewFormat(m_iNumberType,
                           m_cThousandSeparator,
                           m_cDecimalSeparator,
                           m_sCurrencySymbol,
                           m_bLeadingZero,
                           m_iDecimalDigit,
                           m_iPosNumFmt,
                           m_iNegNumFmt,
                           m_iPosCurFmt,
                           m_iNegCurFmt,
                           m_iScaleFactor,
                           m_sScaleDownThousands,
                           m_sScaleDownMillions,
                           m_sScaleDownBillions,
                           m_sScaleDownTrillions,
                           m_sScaleDownQuadrillions,
                           m_sOracleDateFormat);

        // Clone the number converter so that they are not sharing instance of data.
        NumberConverter converter = getNumberConverter();
        // A DvtNumberConverter is deep-copied so changing the clone's converter leaves the
        // original's alone. Any other converter instance is shared between the two objects.
        if(converter instanceof DvtNumberConverter) {
            sf.setNumberConverter(((DvtNumberConverter)converter).cloneDvtNumberConverter());
        }
        else if(converter!=null) {
            sf.setNumberConverter(converter);
        }

        // The locale is set before merge, so merged properties are applied on top of whatever
        // setLocale establishes.
        sf.m_locale = m_locale;
        sf.setLocale(m_locale, true);
        // merge copies only properties whose used flag is set in this object. If this object has a
        // number converter, merge just sets the converter again and returns, so the clone then
        // keeps the constructor values for everything else.
        sf.merge(this);
        // merge never copies the error handler, so it is assigned directly.
        sf.m_eh = m_eh;
        sf.setJavaDateFormat(m_sJavaDateFormat);
        // The flag is restored after the setter so the clone reports the same used state as the
        // original.
        sf.setJavaDateFormatUsed(isJavaDateFormatUsed());
        // The scale factor exponent is not a constructor argument. Copying it here covers the case
        // where merge returned early.
        sf.setScaleFactorExponent(getScaleFactorExponent());

	    return sf;
	}

    /** Merges this BaseViewFormat with another one.
     * @param from the source to merge with.
     */
    @Override
    public void merge(Mergeable from) {
        BaseViewFormat vf = null;
        // This will cast the object to OrdinaryVF's, NodeDefault VF's,
        // SystemEnumVF's, etc.
        try {
          // A source that is not a BaseViewFormat is ignored silently, and nothing is changed.
          vf = (BaseViewFormat)from;
        } catch (ClassCastException e) {
            return;
        }
        // A source with a number converter wins outright. Only the converter is taken, and none of
        // the flagged properties below are copied.
        if(vf.getNumberConverter() != null)
        {
          if(vf.getNumberConverter() instanceof DvtNumberConverter) {
              setNumberConverter(((DvtNumberConverter)vf.getNumberConverter()).cloneDvtNumberConverter());
          }
          else
            setNumberConverter(vf.getNumberConverter());

          return;
        }
        // Suppresses callbacks while the setters below run in quick succession. Both early returns
        // come before this line, so they never leave the flag false.
        m_bUseCallback = false;
        // The type-2 string is parsed first, so the individually flagged properties copied below
        // override whatever parsing set.
        if(vf.getNumberFormatType() == 2){
           initWithString(vf.getNumberFormatString(), vf.getNumberFormatType());
        }
        // Each property is copied only when the source flagged it as used. Properties the source
        // left unflagged keep this object's current values.
        if(vf.isNumberTypeUsed())
        {
            setNumberType(vf.getNumberType());
        }
        if(vf.isThousandSeparatorUsed())
        {
            setThousandSeparator(vf.getThousandSeparator());
        }
        if(vf.isDecimalSeparatorUsed())
        {
            setDecimalSeparator(vf.getDecimalSeparator());
        }
        if(vf.isCurrencySymbolUsed())
        {
            setCurrencySymbol(vf.getCurrencySymbol());
        }
        if(vf.isLeadingZeroUsed())
        {
            setLeadingZero(vf.isLeadingZero());
        }
        if(vf.isDecimalDigitUsed())
        {
            setDecimalDigit(vf.getDecimalDigit());
        }
        if(vf.isPosNumFmtUsed())
        {
            setPosNumFmt(vf.getPosNumFmt());
        }
        if(vf.isNegNumFmtUsed())
        {
            setNegNumFmt(vf.getNegNumFmt());
        }
        if(vf.isPosCurFmtUsed())
        {
            setPosCurFmt(vf.getPosCurFmt());
        }
        if(vf.isNegCurFmtUsed())
        {
            setNegCurFmt(vf.getNegCurFmt());
        }
        if(vf.isScaleFactorUsed())
        {
            setScaleFactor(vf.getScaleFactor());
        }
        if(vf.isScaleDownThousandsUsed())
        {
            setScaleDownThousands(vf.getScaleDownThousands());
        }
        if(vf.isScaleDownMillionsUsed())
        {
            setScaleDownMillions(vf.getScaleDownMillions());
        }
        if(vf.isScaleDownBillionsUsed())
        {
            setScaleDownBillions(vf.getScaleDownBillions());
        }
        if(vf.isScaleDownTrillionsUsed())
        {
            setScaleDownTrillions(vf.getScaleDownTrillions());
        }
        if(vf.isScaleDownQuadrillionsUsed())
        {
            setScaleDownQuadrillions(vf.getScaleDownQuadrillions());
        }
        if(vf.isJavaDateFormatUsed())
        {
            setJavaDateFormat(vf.getJavaDateFormat());
        }
        if(vf.isOracleDateFormatUsed())
        {
            setOracleDateFormat(vf.getOracleDateFormat());
        }

        if(vf.isScaleFactorExponentUsed())
        {
            setScaleFactorExponent(vf.getScaleFactorExponent());
        }

        if(vf.isISOCurrencyUsed())
        {
            setISOCurrency(vf.isISOCurrency());
        }
        if(vf.isNegativeAngleBracketsUsed())
        {
            setNegativeAngleBracketsUsed(vf.isNegativeAngleBracketsUsed());
        }
        if(vf.isNegPctFmtUsed())
        {
            setNegPctFmt(vf.getNegPctFmt());
        }

        // Re-enables callbacks once all properties have been copied.
        m_bUseCallback = true;
    }

    /** Implements the equals operator for a set of characteristics of the BaseViewFormat.
      * @param o the object to which to compare
      * @return boolean true if equal, otherwise false
      */
    @Override
    public boolean equals(Object o) {
      if (o == null)
        return false;

      BaseViewFormat other = null;
        try {
          // Any non-BaseViewFormat makes equals return false rather than throw.
          other = (BaseViewFormat)o;
      }
      catch (ClassCastException e) {
          return false;
      }

             // Just need to compare which flags are set, if they are not set then we know the values can't be the same.
       if ( !m_formatUsedFlags.equals(other.m_formatUsedFlags) )
        return false;

      // Comparison goes through the getters. With a DvtNumberConverter, number type, decimal digit
      // and scale factor are therefore compared as the converter reports them.
      if(getNumberType()!=other.getNumberType())
      {
          return false;
      }
      if(getThousandSeparator()!=other.getThousandSeparator())
      {
          return false;
      }
      if(getDecimalSeparator()!=other.getDecimalSeparator())
      {
          return false;
      }
      if(getCurrencySymbol().equals(other.getCurrencySymbol())!=true)
      {
          return false;
      }
      if(isLeadingZero()!=other.isLeadingZero())
      {
          return false;
      }
      if(getDecimalDigit()!=other.getDecimalDigit())
      {
          return false;
      }
      if(getPosNumFmt()!=other.getPosNumFmt())
      {
          return false;
      }
      if(getNegNumFmt()!=other.getNegNumFmt())
      {
          return false;
      }
      if(getPosCurFmt()!=other.getPosCurFmt())
      {
          return false;
      }
      if(getNegCurFmt()!=other.getNegCurFmt())
      {
          return false;
      }
      if (getScaleFactor()!=other.getScaleFactor())
      {
          return false;
      }
      // Raw values are compared, not resolved symbols. "__sym_locale__" equals only
      // "__sym_locale__", never the locale string it stands for.
      if (getScaleDownThousands().equals(other.getScaleDownThousands())!=true)
      {
          return false;
      }
      if (getScaleDownMillions().equals(other.getScaleDownMillions())!=true)
      {
          return false;
      }
      if (getScaleDownBillions().equals(other.getScaleDownBillions())!=true)
      {
          return false;
      }
      if (getScaleDownTrillions().equals(other.getScaleDownTrillions())!=true)
      {
          return false;
      }
      if (getScaleDownQuadrillions().equals(other.getScaleDownQuadrillions())!=true)
      {
          return false;
      }
      if (getJavaDateFormat().equals(other.getJavaDateFormat())!=true)
      {
          return false;
      }
      if (getOracleDateFormat().equals(other.getOracleDateFormat())!=true)
      {
          return false;
      }
      if (getNegPctFmt()!=other.getNegPctFmt())
      {
          return false;
      }

      return true;
    }

    /** Validates and sets the number format with a string. When the string is valid
      * for the given type, setNumberFormatType is called first to set the type of the
      * number format string, then setNumberFormatString is called. If the string is
      * not valid, no methods are called.
      * @param strNumberFormatString the format of the number as a string.
      * @param nNumberFormatType the type of number format as supplied with this string.
      */
    public void initWithString(String strNumberFormatString, int nNumberFormatType)
    {
      // The setters run only when validation returns true. Validation itself parses the string and
      // may already set properties.
      if(validateFormatString(strNumberFormatString, nNumberFormatType))
      {
        setNumberFormatType(nNumberFormatType);
        // The type is set before the string because the string is read according to its type.
        setNumberFormatString(new String(strNumberFormatString));
      }
    }

    /** Parses the number format string for the given format type and sets the
     * appropriate properties for the view format.
     * @param strNumberFormatString the format of the number as a string.
     * @param nNumberFormatType the type of number format as supplied with this string.
     * @return boolean true - the string is parsed and the properties are set successfully.
     *                 false - otherwise.
     */
    public boolean validateFormatString(String strNumberFormatString, int nNumberFormatType){
      boolean bResult = false;

      // Type 0 goes to the OEO parser, and types 1 and 2 go to the Oracle parser with the type
      // passed on. Any other type returns false without parsing.
      switch(nNumberFormatType)
      {
        case 0:
            bResult = initNumberFormatOEO(strNumberFormatString);
            break;
        case 1:
        case 2:
            bResult = initNumberFormatOracle(strNumberFormatString, nNumberFormatType);
            break;
        default:
            break;
      }
      return bResult;
    }

    /**
     * Resets all bits in this class's BitSet which
     * indicate what properties are being used by this view format object.
     */
    public void clearUsedBits()
    {
      // AND with an empty set clears every flag but leaves property values in place. Afterwards
      // isAnythingOverridden returns false, and merging from this object copies nothing.
      m_formatUsedFlags.and(NoBitsSet);
    }

    /**
     * @return the toString of this class, including the BitSet's toString.
     */
    @Override
    public String toString()
    {
          // Shows only which property flags are set, not the property values.
          return "[VIEW_FORMAT - " + m_formatUsedFlags.toString() + "]";
    }

    /**
     * Always yields "true" or "false", whatever the locale.
     */
    public String BooleanToString(boolean bValue) {
      Boolean bTemp = bValue;
      return bTemp.toString();

    }
    /**
     * Tries the Oracle pattern first. If it throws, the error is logged and the Java pattern is
     * used. If the Java pattern also throws, the default Java format is used, and exceptions from
     * that last step are not caught.
     */
    public String DateToString(Date dateValue)
    {
      String sDate = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sDate = oOracleDateFmt.format(dateValue);
          return sDate;
        }
        catch(Exception e)
        {
          // The error is logged through the handler if one is set, otherwise the stack trace is
          // printed. Either way, control falls through to the Java pattern.
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the date to oracle date format", this.getClass().getName(), "DateToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sDate = oDateFmt.format(dateValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the date to java date format", this.getClass().getName(), "DateToString");
        else 
          e.printStackTrace();
          // Runs on every Java-format failure, whether or not an error handler exists, despite its
          // indentation under the else.
          sDate = getDefJavaDateInstance().format(dateValue);
      }

      return sDate;
    }

    // Formats a java.util.Date without casting it to java.sql.Date first.
    // For java.sql.Date objects call DateToString instead.
    public String UtilDateToString(java.util.Date dateValue)
    {
      // Same fallback chain as DateToString, applied to a java.util.Date without conversion.
      String sDate = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sDate = oOracleDateFmt.format(dateValue);
          return sDate;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the date to oracle date format", this.getClass().getName(), "DateToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sDate = oDateFmt.format(dateValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the date to java date format", this.getClass().getName(), "DateToString");
        else 
          e.printStackTrace();
          sDate = getDefJavaDateInstance().format(dateValue);
      }
      
      return sDate;
    }

    public String DoubleToString(double dValue) {
    // When a converter is set, it does all the formatting. Scaling, leading zero, prefixes and the
    // percent suffix below are not applied.
    if(getNumberConverter()!= null) {
        return getNumberConverter().getAsString(dValue);
    }
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);

      // Now make it so the number is only 0.x if leading zero is set.
      int iSaveMinIntDig = NumFmt.getMinimumIntegerDigits();
      // Records whether min integer digits were changed, so the saved value is restored only in
      // that case.
      boolean bProcessedLZ = false;

      // Now scale down the number by the scale factor.
      dValue = dValue / getScaleValue();

      // If flag is set, adjust the min integer digits to either 0 or 1 based on the
      // true value.
      if (((dValue < 1) && (dValue > -1)) &&
          (!(m_iNumberType == 2) || ((dValue < .01) && (dValue > -.01)) )
         ){
            // Reached only when the scaled value is strictly between -1 and 1. For number type 2
            // the bound is tighter, strictly between -0.01 and 0.01. So with type 2, 0.5 keeps the
            // format's own integer digits, while 0.005 gets the leading-zero setting.
            if (isLeadingZero()) {
                NumFmt.setMinimumIntegerDigits(1);
            } else {
                NumFmt.setMinimumIntegerDigits(0);
            }
            bProcessedLZ = true;
      }

      // Then do prefix and suffix based on positive ( and zero)
      setPrefSuff(NumFmt);

      // Now do the format
      String sFmtString = NumFmt.format(dValue);

      // Restores the saved minimum so later use of the same NumberFormat starts from its original
      // setting.
      if (bProcessedLZ)
        NumFmt.setMinimumIntegerDigits(iSaveMinIntDig); // set it back.

      // Then we append the scale factor (when scale factor is used)
      sFmtString = appendSFString(sFmtString);


      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);

      // Scaling happens before formatting, then the scale-down string and then the percent string
      // are appended. For example, 2,500,000 with scale factor 2 is divided by 1,000,000 and
      // formatted as 2.5 before the suffixes.
      return sFmtString;
    }
    /**
     * Follows DoubleToString except that the number converter is not consulted.
     */
    public String FloatToString(float fValue) {
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);

      // Now make it so the number is only 0.x if leading zero is set.
      int iSaveMinIntDig = NumFmt.getMinimumIntegerDigits();
      boolean bProcessedLZ = false;

      // Now scale down the number by the scale factor.
      fValue = (float)(fValue / getScaleValue());

      // If flag is set, adjust the min integer digits to either 0 or 1 based on the
      // true value.

      if (((fValue < 1) && (fValue > -1)) &&
          (!(m_iNumberType == 2) || ((fValue < .01) && (fValue > -.01)) )
         ){
            if (isLeadingZero()) {
                NumFmt.setMinimumIntegerDigits(1);
            } else {
                NumFmt.setMinimumIntegerDigits(0);
            }
            bProcessedLZ = true;
      }

      // Then do prefix and suffix based on positive ( and zero)
      setPrefSuff(NumFmt);

      // Now do the format
      String sFmtString = NumFmt.format(fValue);

      // Restores the saved minimum so later use of the same NumberFormat starts from its original
      // setting.
      if (bProcessedLZ)
        NumFmt.setMinimumIntegerDigits(iSaveMinIntDig); // set it back.

      // Then we append the scale factor (when scale factor is used)
      sFmtString = appendSFString(sFmtString);


      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);


      return sFmtString;


    }

    /**
     * Same fallback chain as DateToString: Oracle pattern, then Java pattern, then the default
     * Java format.
     */
    public String TimeToString(Time timeValue)
    {
      String sTime = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sTime = oOracleDateFmt.format(timeValue);
          return sTime;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format time to oracle date format", this.getClass().getName(), "TimeToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();
      
      try
      {
        sTime = oDateFmt.format(timeValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format time to java date format", this.getClass().getName(), "TimeToString");
        else 
          e.printStackTrace();
          sTime = getDefJavaDateInstance().format(timeValue);
      }
      
      return sTime;
    }

    /**
     * Same fallback chain as DateToString: Oracle pattern, then Java pattern, then the default
     * Java format.
     */
    public String TimestampToString(Timestamp timeValue)
    {
      String sTime = null;
      OracleDateFormat oOracleDateFmt = getOracleDateInstance();

      //if oracle date pattern[s] is not empty, try to format the date using oracle date pattern otherwise switch to java date format
      if(oOracleDateFmt.getFormatString()!="")
      {
        try
        {
          sTime = oOracleDateFmt.format(timeValue);
          return sTime;
        }
        catch(Exception e)
        {
          if(_getErrorHandler()!=null)
              _getErrorHandler().log("fail to format the timestamp to oracle date format", this.getClass().getName(), "TimestampToString");
          else 
              e.printStackTrace();
        }
      }

      SimpleDateFormat oDateFmt = getJavaDateInstance();

      try
      {
        sTime = oDateFmt.format(timeValue);
      }
      catch(Exception e)
      {
        if(_getErrorHandler()!=null)
          _getErrorHandler().log("fail to format the timestamp to java date format", this.getClass().getName(), "TimestampToString");
        else 
          e.printStackTrace();
          sTime = getDefJavaDateInstance().format(timeValue);
      }
      
      return sTime;
    }

    /*
      * get the currency symbol set in this format.
      * @see #setCurrencySymbol ( String )
     */
    public String getCurrencySymbol() {
        return m_sCurrencySymbol;
    }

    /*
     * get the number of digits displayed to the right of the decimal separator.
     * @see #setDecimalDigit ( int )
     * @return the number converter's fraction digits when a DvtNumberConverter is used,
     *         otherwise the decimal digit setting
     */
    public int getDecimalDigit() {

        // A DvtNumberConverter's fraction digits take precedence over m_iDecimalDigit.
        if( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter) {
            return ((DvtNumberConverter)m_numberConverter).getFractionDigits();
        }

        return m_iDecimalDigit;
    }

    /**
     * get the currently set Java Date Format.
     * @see #setJavaDateFormat ( String )
     * @see #isJavaDateFormatUsed
     * @return String the java date format
     */
    public String getJavaDateFormat() {
        return m_sJavaDateFormat;
    }

    /**
     * get the currently set Oracle Date Format.
     * @see #setOracleDateFormat ( String )
     * @see #isOracleDateFormatUsed
     * @return String the oracle date pattern[s]
     */
    public String getOracleDateFormat() {
        return m_sOracleDateFormat;
    }


    /**
     * get the decimal separator used.
     *
     * The decimal separator is used when displaying a number in floating point
     * format that needs to be separated with a dot or a comma...
     *
     * @return char the decimal separator symbol
     * @see #getDecimalSeparatorSymbol()
     */
    public char getDecimalSeparator() {
        return m_cDecimalSeparator;
    }

    /*
     * get the actual decimal separator symbol for the locale.
     * A locale can resolve this symbol to a corresponding symbol for display.
     * @see #getDecimalSeparator
     * return the decimal separator symbol
     */
    @Concealed
    public char getDecimalSeparatorSymbol() {
        // '0' marks the separator as unset and resolves to the locale separator. A literal '0'
        // therefore can never be used as a separator.
        if (getDecimalSeparator() == '0')
            return m_cDecSepLoc;
        else
            return getDecimalSeparator();
    }


    /**
     * get if current leading zero option used.
     *
     * Leading zero option is checked when displaying a number.  The number will
     * be preceded with a leading zero if its absolute value is less than 1.
     *
     * For example with leading zero specified as true, 0.1234 will become 0.1234,
     * and .1234 without leading zero specified
     * @return boolean true if the leading zero option is set.
     */
    public boolean isLeadingZero ()  {
        return m_bLeadingZero;
    }

    /*
     * get  the negative currency formatting option.
     * @see #setNegCurFmt( int )
     * @see #getPosCurFmt
     */
    public int getNegCurFmt(){
        return m_iNegCurFmt;
    }


    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getNegCurFmtValue() {

        // 14 is the field default and stands for the locale's option. Setting 14 explicitly also
        // returns the locale value.
        if (getNegCurFmt() == 14)
            return m_iNegCurFmtLoc;
        else
            return getNegCurFmt();

    }

    /*
     * get the negative number formatting option.
     * @see #setNegNumFmt( int )
     * @see #getPosNumFmt
     */
    public int getNegNumFmt() {
        return m_iNegNumFmt;
    }

    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getNegNumFmtValue() {

        // 5 is the field default and stands for the locale's option. Setting 5 explicitly also
        // returns the locale value.
        if (getNegNumFmt() == 5)
            return m_iNegNumFmtLoc;
        else
            return getNegNumFmt();

    }

    /**
     * get the type of number format.
     *
     * When a DvtNumberConverter is used, the type is taken from the converter.
     *
     * @see #setNumberType ( int )
     * @return The type Of Number Format.
     */
    public int getNumberType() {

        // With a DvtNumberConverter, the converter's type is mapped through getViewFormatNumType
        // and m_iNumberType is ignored.
        if(getNumberConverter() != null  && getNumberConverter() instanceof DvtNumberConverter) {
            return getViewFormatNumType(((DvtNumberConverter)getNumberConverter()).getType());
        }

        return m_iNumberType;

    }

    /**
     * get the positive currency formatting option.
     *
     * @see #setPosCurFmt( int )
     * @see #getPosNumFmt
     * @return the positive currency formatting option.
     */
    public int getPosCurFmt() {
        return m_iPosCurFmt;
    }


    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getPosCurFmtValue() {

        // 13 is the field default and stands for the locale's option. Setting 13 explicitly also
        // returns the locale value.
        if (getPosCurFmt() == 13)
            return m_iPosCurFmtLoc;
        else
            return getPosCurFmt();

    }

    /*
     * get  the positive number formatting option used.
     * @return the current positive number formatting option used.
     * @see #setPosNumFmt( int )
     * @see #getNegNumFmt
     */
    public int getPosNumFmt() {
        return m_iPosNumFmt;
    }

    // The default value needs to be translated to the locale's value.
    @Concealed
    public int getPosNumFmtValue() {

        // 4 is the field default and stands for the locale's option. Setting 4 explicitly also
        // returns the locale value.
        if (getPosNumFmt() == 4)
            return m_iPosNumFmtLoc;
        else
            return getPosNumFmt();

    }


    /**
     * This method returns the billion scale down string
     * @see #setScaleDownBillions( String )
     * @return String The billion scale down string
     */
    public String getScaleDownBillions() {
        return m_sScaleDownBillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownBillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownBillions().equals("__sym_locale__"))
            return m_sSDBillionsLoc;
        else
            return getScaleDownBillions();

    }

    /**
     * This method returns the million scale down string
     * @see #setScaleDownMillions( String )
     * @return String The million scale down string
     */
    public String getScaleDownMillions() {
        return m_sScaleDownMillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownMillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownMillions().equals("__sym_locale__"))
            return m_sSDMillionsLoc;
        else
            return getScaleDownMillions();

    }

    /**
     * This method returns the quadrillion scale down string
     * @see #setScaleDownQuadrillions( String )
     * @return String The quadrillion scale down string
     */
    public String getScaleDownQuadrillions() {
        return m_sScaleDownQuadrillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownQuadrillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownQuadrillions().equals("__sym_locale__"))
            return m_sSDQuadrillionsLoc;
        else
            return getScaleDownQuadrillions();

    }

    /**
     * get  the &quot;thousands&quot; scale down string.
     *
     * The thousands scale down string is used when scale down format is
     * enabled
     * @see #setScaleDownThousands( String )
     * @see #getScaleDownMillions
     * @return String The thousands scale down string
     */
    public String getScaleDownThousands() {
        return m_sScaleDownThousands;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownThousandsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownThousands().equals("__sym_locale__"))
            return m_sSDThousandsLoc;
        else
            return getScaleDownThousands();

    }

    /**
     * This method returns the trillion scale down string
     * @see #setScaleDownTrillions( String )
     * @return String The trillion scale down string
     */
    public String getScaleDownTrillions() {
        return m_sScaleDownTrillions;
    }

    // The locale placeholder needs to be translated to the locale's value.
    @Concealed
    public String getScaleDownTrillionsSymbol() {

        // The placeholder resolves to the locale default. A null scale-down string throws
        // NullPointerException here.
        if (getScaleDownTrillions().equals("__sym_locale__"))
            return m_sSDTrillionsLoc;
        else
            return getScaleDownTrillions();

    }

    /**
     * get  the scale factor to the data.
     *
     *  - 0 : the data will not be scaled.
     *  - 1 : the data should be divided by 1,000.
     *  - 2 : the data should be divided by 1,000,000.
     *  - 3 : the data should be divided by 1,000,000,000.
     *  - 4 : the data should be divided by 1,000,000,000,000.
     *  - 5 : the data should be divided by 1,000,000,000,000,000.
     * @return integer 0 (for no scaling), 1 (for 10^3), 2 (for 10^6), 3 (for 10^9)
     * 4 (for 10^12) or 5 (for 10^15)
     * @see #setScaleFactor(int)
     */
    public int getScaleFactor() {

        // With a DvtNumberConverter, its scaling string is translated instead. Both "auto" and
        // null come back as 0, the same as no scaling.
        if(getNumberConverter() != null  && getNumberConverter() instanceof DvtNumberConverter) {
            return convertScalingToScaleFactor(((DvtNumberConverter)getNumberConverter()).getScaling());
        }

        return m_iScaleFactor;
    }

    public int convertScalingToScaleFactor(String scaling) {
        int scaleFactor;

        // null and "auto" both map to 0, so a null scaling never reaches the static converter.
        if (scaling == null || scaling.equals("auto")) {
            scaleFactor = 0;
        }else {
            scaleFactor = convertNonAutoScalingToScaleFactor(scaling);
        }

        return scaleFactor;
    }

    //Not including auto
    public static int convertNonAutoScalingToScaleFactor(String scaling) {
        // Matching ignores case. Any unrecognized string yields 0, the same as "none". A null
        // argument throws NullPointerException.
        int scaleFactor = 0;//default is none
        if (scaling.equalsIgnoreCase("none")) {
            scaleFactor = 0;
        }
        else if (scaling.equalsIgnoreCase("thousand")) {
            scaleFactor = 1;
        }
        else if (scaling.equalsIgnoreCase("million")) {
            scaleFactor = 2;
        }
        else if (scaling.equalsIgnoreCase("billion")) {
            scaleFactor = 3;
        }
        else if (scaling.equalsIgnoreCase("trillion")) {
            scaleFactor = 4;
        }
        else if (scaling.equalsIgnoreCase("quadrillion")) {
            scaleFactor = 5;
        }

        return scaleFactor;
    }

    /**
     * Inverse of the conversions above. An unused scale factor gives "auto", and a factor outside
     * 0..5 gives null. For example, (true, 2) gives "million", which converts back to 2. Since
     * "auto" and "none" both convert back to 0, only the used flag tells them apart.
     */
    public String convertScaleFactorToScaling(boolean isScaleFactorUsed, int scaleFactor) {
        String scaling = null;
        if (!isScaleFactorUsed) {
            scaling = "auto";
        }
        else {
            switch (scaleFactor) {
                case 0:
                    scaling = "none";
                    break;
                case 1:
                    scaling = "thousand";
                    break;
                case 2:
                    scaling = "million";
                    break;
                case 3:
                    scaling = "billion";
                    break;
                case 4:
                    scaling = "trillion";
                    break;
                case 5:
                    scaling = "quadrillion";
                    break;
            }
        }

        return scaling;
    }

    /**
     * get  the thousand separator used.
     * <BR>The Thousand separator is separated in the interval of any three digits grouping.
     * @see #setThousandSeparator
     * @see #getDecimalSeparator
     * @return the thousand separator symbol.
     */
    public char getThousandSeparator(){
        return m_cThousandSeparator;
    }

    public boolean getThousandSeparatorUsed()
      {
        // Bit 1 is the thousand separator's used flag.
        return m_formatUsedFlags.get(1);
      }

    /*
     * get the actual thousand separator symbol for the locale.
     * A locale can resolve this symbol to a corresponding symbol for display.
     * @see #getThousandSeparator
     * return the thousand separator symbol
     */
    @Concealed
    public char getThousandSeparatorSymbol() {
        // '0' marks the separator as unset and resolves to the locale separator. A literal '0'
        // cannot be a grouping character.
        if (getThousandSeparator() == '0')
            return m_cThouSepLoc;
        else
            return getThousandSeparator();
    }

    /*
     * public method that explicitly formats an integer to a string, including
     * currency or percent formatting.
     * @see  java.text.NumberFormat
     * @param  iValue the integer value to format
     * @return format the int as a string.
     */
    public String IntToString( int iValue) {

      // Unlike DoubleToString, this ignores the number converter and the leading-zero option.
      // Prefix and suffix are set before formatting.
      NumberFormat NumFmt = getNumberFormatInstance();
      setTSeparator(NumFmt);
      setDecimal(NumFmt);
      setPrefSuff(NumFmt);

      // Explicitly convert to Long using the String form of the integer
      // before dividing by the scale value.
      double scaledValue = Long.valueOf(String.valueOf(iValue)).doubleValue() / getScaleValue();
      // Every int converts exactly to double, so the only rounding comes from the division. For
      // example, 1,500,000 with scale factor 2 formats as 1.5 before the suffixes are appended.
      String sFmtString = NumFmt.format(scaledValue);

      // Append a scale down designator if needed.
      sFmtString = appendSFString(sFmtString);

      // Then we append one % (or the negative equivalent) when the
      // Number Type is set for a percent.
      sFmtString = appendPercentString(sFmtString, NumFmt);

      return sFmtString;
    }


}
