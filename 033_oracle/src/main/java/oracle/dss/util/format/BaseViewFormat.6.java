package oracle.dss.util.format;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.format.dateFormat.OracleDateFormat;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Formatting settings for numbers and dates, each paired with a "used" flag in m_formatUsedFlags.
 * The flag bits are: 0 number type, 1 thousand separator, 2 decimal separator, 3 currency symbol,
 * 4 leading zero, 5 decimal digit, 6 PosNumFmt, 7 NegNumFmt, 8 PosCurFmt, 9 NegCurFmt, 10 scale
 * factor, 11 to 15 scale-down thousands through quadrillions, 16 Java date format, 17 Oracle date
 * format. When the number converter is a DvtNumberConverter, the number type, decimal digit and
 * scale factor settings are read from and written to the converter instead of these bits.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML
{
  @Concealed
  protected BaseViewFormatCallback    m_vfCallback        = null;
  @Concealed
  protected boolean                   m_bUseCallback      = true;

  private String  m_sJavaDateFormat                          = "";
  private String  m_sOracleDateFormat                                             = "";
  private int     m_iNumberType                                                   = 0;
  private char    m_cDecimalSeparator                     = '0';
  private String  m_sCurrencySymbol              = "$";
  private boolean m_bLeadingZero                           = true;
  private int     m_iDecimalDigit;
  private int     m_iPosNumFmt                             = 4;
  private int     m_iNegNumFmt                             = 5;
  private int     m_iPosCurFmt                             = 13;
  private int     m_iNegCurFmt                             = 14;
  private int     m_iScaleFactor                                                  = 0;
  private String  m_sScaleDownThousands = "__sym_locale__";
  private String  m_sScaleDownMillions       = "__sym_locale__";
  private String  m_sScaleDownBillions       = "__sym_locale__";
  private String  m_sScaleDownTrillions     = "__sym_locale__";
  private String  m_sScaleDownQuadrillions = "__sym_locale__";
   // Whether the format<element_name> is used.
  @Concealed
  protected BitSet m_formatUsedFlags;

  private NumberFormat m_oNumberInstance = null;
  private NumberFormat m_oCurrencyInstance = null;
  private NumberFormat m_oPercentInstance = null;
  private SimpleDateFormat m_oJavaDateInstance = null;
  private OracleDateFormat m_oOracleDateInstance = null;
  // When set, the set methods keep the cached number format objects instead of resetting them to null
  private boolean m_initOracle = false;

  // Number converter which, when it is a DvtNumberConverter, takes over several of the number settings
  private NumberConverter m_numberConverter = null;

  public boolean isCurrencySymbolUsed() {
    return m_formatUsedFlags.get(3);
  }

  public boolean isDecimalDigitUsed() {
    // With a DvtNumberConverter, decimal digits count as used when fraction digits is not -1 or
    // when auto precision is "off" in any case. Bit 5 is ignored.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter )
    {
      String autoP = ((DvtNumberConverter)m_numberConverter).getAutoPrecision();
      boolean autoPOff = autoP != null && autoP.equalsIgnoreCase("off");
      int maxFH = ((DvtNumberConverter)m_numberConverter).getFractionDigits();
      return ((maxFH != -1) || autoPOff);
    }
    else
    {
      return m_formatUsedFlags.get(5);
    }
  }

  public boolean isOracleDateFormatUsed() {
    return m_formatUsedFlags.get(17);
  }

  public boolean isJavaDateFormatUsed(){
    return m_formatUsedFlags.get(16);
  }

  public boolean isDecimalSeparatorUsed(){
    return m_formatUsedFlags.get(2);
  }

  public boolean isLeadingZeroUsed(){
    return m_formatUsedFlags.get(4);
  }

  public boolean isNegCurFmtUsed(){
    return m_formatUsedFlags.get(9);
  }

  public boolean isNegNumFmtUsed(){
    return m_formatUsedFlags.get(7);
  }

  public boolean isNumberTypeUsed() {
    // With a DvtNumberConverter this always reports false, whatever bit 0 holds.
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter ) {
      return false;
    }
    else {
      return m_formatUsedFlags.get(0);
    }
  }

  public boolean isPosCurFmtUsed() {
    return m_formatUsedFlags.get(8);
  }

  public boolean isPosNumFmtUsed() {
    return m_formatUsedFlags.get(6);
  }

  public boolean isScaleDownBillionsUsed() {
    return m_formatUsedFlags.get(13);
  }

  public boolean isScaleDownMillionsUsed(){
    return m_formatUsedFlags.get(12);
  }

  public boolean isScaleDownQuadrillionsUsed(){
    return m_formatUsedFlags.get(15);
  }

  public boolean isScaleDownThousandsUsed(){
    return m_formatUsedFlags.get(11);
  }

  public boolean isScaleDownTrillionsUsed() {
    return m_formatUsedFlags.get(14);
  }

  public boolean isScaleFactorUsed() {
    // With a DvtNumberConverter, a scale factor counts as used only when the scaling is non-null
    // and is not "auto" in any case.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      String scaling = ((DvtNumberConverter)m_numberConverter).getScaling();
      if ( scaling != null && !scaling.equalsIgnoreCase("auto") ) {
        return true;
      }
      return false;
    }
    else {
      return m_formatUsedFlags.get(10);
    }
  }

  public boolean isThousandSeparatorUsed() {
    return m_formatUsedFlags.get(1);
  }

   /**
    * Format and convert the lValue to String representation. If the long value
    * is out of the scope of double, the String result may not be correct.
    */
  public String LongToString( long lValue ) {
    // The separators, decimals and prefix or suffix are applied to the number format before
    // formatting. The two append steps then run on the formatted text in this order.
    NumberFormat NumFmt = getNumberFormatInstance();
    setTSeparator(NumFmt);
    setDecimal(NumFmt);
    setPrefSuff(NumFmt);
    // The long is converted to double through its decimal string, so values above 2^53 lose
    // precision. For example, 9007199254740993 becomes 9007199254740992.0 before it is divided by
    // the scale value.
    double scaledValue = Double.valueOf(String.valueOf(lValue)).doubleValue() / getScaleValue();
    String sFmtString = NumFmt.format(scaledValue);
    sFmtString = appendSFString(sFmtString);
    sFmtString = appendPercentString(sFmtString, NumFmt);
    return sFmtString;
  }

   /**
    * Format and convert the given Object into String representation. The
    * object could be any number, wrapper of primitive type, or Date type
    * instance.  This is a convenient method which choose on of the explicited
    * primitives-specific XXXXToString methods based on the run-time type of
    * the given Object and forwards the operation to selected method. It can
    * be also used to format other kind of Object instance which has not
    * specified XXXXToString method.  Under this situation, the Object
    * returned by the toString() will be directly returned.
    */
  public String ObjectToString( Object objValue ) {
    // The order of these tests matters. Time and Timestamp extend java.util.Date, so they must be
    // tested before the java.util.Date branch or they would be formatted as plain dates.
    if ( objValue instanceof Boolean ) {
        return BooleanToString(((Boolean)objValue).booleanValue());
    }// end if object is boolean
    else if ( objValue instanceof Double ) {
        return DoubleToString(((Double)objValue).doubleValue());
    }// end if object is double
    else if ( objValue instanceof Float ) {
        return FloatToString(((Float)objValue).floatValue());
    }// end if object is float
    else if ( objValue instanceof Integer ) {
        return IntToString(((Integer)objValue).intValue());
    }// end else if object is int
    else if ( objValue instanceof Long ) {
        return LongToString(((Long)objValue).longValue());
    }// end if object is long
    else if ( objValue instanceof Short ) {
        return ShortToString(((Short)objValue).shortValue());
    }// end if object is short
    else if ( objValue instanceof java.sql.Date ) {
        return DateToString((java.sql.Date)objValue);
    }// end if object is sql date
    else if ( objValue instanceof Time ) {
        return TimeToString((Time)objValue);
    }
    else if ( objValue instanceof Timestamp ) {
        return TimestampToString((Timestamp)objValue);
    }
    else if ( objValue instanceof java.util.Date ) {
        return UtilDateToString((java.util.Date)objValue);
    }
    else if ( objValue instanceof String ) {
        return StringToString((String)objValue);
    }
    else if ( objValue instanceof java.util.Date ) {
        long time = ((java.util.Date)objValue).getTime();
        Timestamp timestamp = new Timestamp(time);
        return TimestampToString(timestamp);
    }
    else if ( objValue != null ) {
        return objValue.toString();
    }
    // A null value gives an empty string.
    return "";
  }// end ObjectToString()

  /**
   * Set the currency symbol.  The
   * <I>CurrencySymbolUsed</I> will be automatically set to <I>true</I>. Note
   * setting currency symbol will set the ISOCurrency property to false.
   */
  public void setCurrencySymbol( String sCurrencySymbol ) {
    // A null symbol is logged, if an error handler exists, and ignored. No flag or property
    // changes.
    if(sCurrencySymbol == null) {
      //invalid input symbol
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid Currency Symbol", getClass().toString(), "setCurrencySymbol");
      return;
    }
    // The used flag is set and ISOCurrency is cleared even when the symbol is unchanged.
    setCurrencySymbolUsed(true);
    //change default ISOCurrency to false
    setISOCurrency(false);
    // when the old value equals the new value, don't call callback.
    if(m_sCurrencySymbol!=sCurrencySymbol){
     String oldVal=m_sCurrencySymbol;
     m_sCurrencySymbol = sCurrencySymbol;
     // m_bUseCallback lets a caller change values without notifying the callback.
     if(m_bUseCallback && m_vfCallback!=null)
         m_vfCallback.formatChanged(0, "CurrencySymbol", oldVal, sCurrencySymbol);
    }
  } //end setCurrencySymbol()

  /**
   * Sets the value for CurrencySymbolUsed property.
   */
  public void setCurrencySymbolUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(3);
    else
      m_formatUsedFlags.clear(3);
  }

  /**
   * Set the decimal digit. The DecimalDigitUsed will be set to <I>true</I>.
   */
  public void setDecimalDigit( int iDecimalDigit ) {
    // On the converter path the value is passed through without any range check, no flag is set
    // and no callback fires.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter )
    {
      ((DvtNumberConverter)m_numberConverter).setFractionDigits(iDecimalDigit);
    }
    else
    {
      setDecimalDigitUsed(true);
      if (m_iDecimalDigit!=iDecimalDigit)
      {
        int oldVal=m_iDecimalDigit;
        m_iDecimalDigit = iDecimalDigit;
        if(m_bUseCallback && m_vfCallback!=null)
          m_vfCallback.formatChanged(2, "DecimalDigit",oldVal,iDecimalDigit);
      }
    }
  }

  public void setDecimalDigitUsed(boolean bValue) {
    // On the converter path, fraction digits are reset to -1 for either argument.
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      ((DvtNumberConverter)m_numberConverter).setFractionDigits(-1);
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(5);
      else
        m_formatUsedFlags.clear(5);
    }
  }

  /**
   * Sets the format used for to string conversion of any date values.
   * The <i>JavaDateFormat</i>UsedProperty will be automatically set to
   * <I>true</I>.
   */
   public void setJavaDateFormat( String sDateFormat ) {

      if(sDateFormat == null) {
        //invalid date format
        if(_getErrorHandler() != null)
            _getErrorHandler().log("invalid Java Date Format", getClass().toString(), "setJavaDateFormat");
        return;
      }
     // determine if initially programmatic fallback needed
     boolean wasUsed = isJavaDateFormatUsed();
     // now set the property "used"
     setJavaDateFormatUsed(true);

    // when the old value equals the new value, don't call callback.
    if(m_sJavaDateFormat!=sDateFormat){
      String oldVal=m_sJavaDateFormat;
      m_sJavaDateFormat = sDateFormat;
      // An empty pattern leaves the formatter alone unless the format was already in use before
      // this call. In that case the formatter is replaced by a clone of the default, so later
      // edits do not touch the shared default.
      if ( (sDateFormat != null) && (sDateFormat.length()>0) )
      {
        getJavaDateInstance().applyPattern(sDateFormat);
      }
      else if (wasUsed)
      {
        // if the provided date format is empty, reset the format
        // object to the default date instance
        m_oJavaDateInstance = (SimpleDateFormat)getDefJavaDateInstance().clone();
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(1, "JavaDateFormat", oldVal, sDateFormat);
   }

  }// end setJavaDateFormat()

   /**
    * Sets the format used for to string conversion of any date values.
    * Note that this will set the {\em OracleDateFormatUsed} property
    * to true.
    */
   public void setOracleDateFormat( String sDateFormat ) {

      if(sDateFormat == null) {
        //invalid date format
        if(_getErrorHandler() != null)
            _getErrorHandler().log("invalid Oracle Date Format", getClass().toString(), "setOracleDateFormat");
        return;
      }
      // determine if we need to do a programmatic fallback if the format cannot be applied
      boolean wasUsed = isOracleDateFormatUsed();
      // now set the property used and then try and set the format
      setOracleDateFormatUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sOracleDateFormat!=sDateFormat){
      String oldVal=m_sOracleDateFormat;
      m_sOracleDateFormat=sDateFormat;
      if ( (sDateFormat != null) && (sDateFormat.length()>0) )
      {
        getOracleDateInstance().setFormatString(sDateFormat);
        // we need to check to verify that the date format was actually okay...
        // if it was not okay, then we just revert back to the old date format
        // we check by seeing if the set format string was actually okay
        if (m_sOracleDateFormat != getOracleDateInstance().getFormatString())
        {
          m_sOracleDateFormat = oldVal;
        }
      }
      else if (wasUsed)
      {
        // if the provided date format is empty, reset the format
        // object to the default date instance
        m_oOracleDateInstance = (OracleDateFormat)getDefOracleDateInstance().clone();
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(17, "OracleDateFormat",oldVal,sDateFormat);
    }

  }// end setOracleDateFormat()

  public void setJavaDateFormatUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(16);
    else
      m_formatUsedFlags.clear(16);
  }

  public void setOracleDateFormatUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(17);
    else
      m_formatUsedFlags.clear(17);
  }

  /**
   * Set the decimal separator. The DecimalSeparatorUsed will be set to <I>true</I>.
   */
  public void setDecimalSeparator( char cDecimalSeparator ) {
    setDecimalSeparatorUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_cDecimalSeparator!=cDecimalSeparator){
      char oldVal=m_cDecimalSeparator;
      m_cDecimalSeparator = cDecimalSeparator;
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(3, "DecimalSeparator", oldVal, cDecimalSeparator);
    }
  }

  public void setDecimalSeparatorUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(2);
    else
      m_formatUsedFlags.clear(2);
  }

  /**
   * Specify whether to display a 0 in decimal place less than 1. The <I>LeadingZeroUsed</I>
   * will be set to <I>true</I>.
   */
  public void setLeadingZero( boolean bLeadingZero ) {
    setLeadingZeroUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_bLeadingZero!=bLeadingZero){
      boolean oldVal=m_bLeadingZero;
      m_bLeadingZero = bLeadingZero;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(4, "LeadingZero",oldVal,bLeadingZero);
    }
  }

  public void setLeadingZeroUsed(boolean bValue) {
    if (bValue)
      m_formatUsedFlags.set(4);
    else
      m_formatUsedFlags.clear(4);
  }

  /**
   * Set the negative currency format. The <i>NegCurFmtUsed</i> will be
   * set to <I>true</I>.
   */
  public void setNegCurFmt( int iNegCurFmt ){
    setNegCurFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iNegCurFmt!=iNegCurFmt){
      int oldVal=m_iNegCurFmt;

      // Values outside 0 to 14 are stored as 14, which is also the default. The change test above
      // compares the raw argument, so passing 20 while 14 is stored still fires the callback, and
      // the callback reports 20.
      if(iNegCurFmt <= 14 && iNegCurFmt >= 0) {
        m_iNegCurFmt = iNegCurFmt;
      }
      else {
        m_iNegCurFmt = 14;
      }
      // Dropping the cached formats makes the getters rebuild them from the new settings. While
      // m_initOracle is set, the caches are kept.
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
    // The first formatChanged argument is a property id, not the flag bit. For NegCurFmt it is 5,
    // while the flag is bit 9.
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(5, "NegCurFmt",oldVal,iNegCurFmt);
    }
  }

  /**
   * Sets the value of NegCurFmtUsed property.
   */
  public void setNegCurFmtUsed(boolean bValue) {
    if ( bValue == true ){
      m_formatUsedFlags.set(9);
    }
    else {
      m_formatUsedFlags.clear(9);
      // Clearing this flag drops only the cached currency format, since only that format depends
      // on the currency layouts.
      m_oCurrencyInstance = null;
    }
  }

  /**
   * Set the negative number format. The <i>NegNumFmtUsed</i> will be set
   * to <I>true</I>.
   */
  public void setNegNumFmt( int iNegNumFmt ) {
    setNegNumFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iNegNumFmt!=iNegNumFmt){
      int oldVal=m_iNegNumFmt;
      // Values outside 0 to 5 are stored as 5, the default. The callback receives the argument as
      // given.
      if(iNegNumFmt <= 5 && iNegNumFmt >= 0) {
        m_iNegNumFmt = iNegNumFmt;
      }
      else {
        m_iNegNumFmt = 5;
      }
      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
      if(m_bUseCallback && m_vfCallback!=null)
        m_vfCallback.formatChanged(6, "NegNumFmt", oldVal, iNegNumFmt);
    }
  }

  /**
   * Sets the value of the NegNumFmtUsed property.
   */
  public void setNegNumFmtUsed(boolean bValue) {
    if(bValue)
      m_formatUsedFlags.set(7);
    else{
      m_formatUsedFlags.clear(7);
      // Clearing this flag drops only the cached number format.
      m_oNumberInstance = null;
    }
   }

  /**
   * Set the number type.
   * The  <I>NumberTypeUsed</I> will be automatically set to <I>true</I>.
   */
  public void setNumberType( int iNumberType ) {
    // On the converter path the type goes through getConverterNumType. There is no range check and
    // no callback.
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter  ) {
      ((DvtNumberConverter)getNumberConverter()).setType(getConverterNumType(iNumberType));
    }
    else {
      setNumberTypeUsed(true);
      // when the old value equals the new value, don't call callback
      if(m_iNumberType!=iNumberType){
        int oldVal=m_iNumberType;

        // Values outside 0 to 3 are stored as 0. The callback receives the argument as given.
        if(iNumberType >= 0 && iNumberType <= 3) {
          m_iNumberType = iNumberType;
        }
        else {
          m_iNumberType = 0;
        }

        if(m_bUseCallback && m_vfCallback!=null)
          m_vfCallback.formatChanged(7, "NumberType", oldVal, iNumberType);
      }
    }
  }

  /**
   * Sets the value of NumberTypeUsed property.
   */
  public void setNumberTypeUsed(boolean bValue) {
    if ( getNumberConverter() != null && getNumberConverter() instanceof DvtNumberConverter ) {
      ((DvtNumberConverter)getNumberConverter()).setTypeUsed(bValue);
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(0);
      else
        m_formatUsedFlags.clear(0);
    }
  }

  /**
   * Set the positive currency format. The <I>PosCurFmtUsed</I> will be set to
   * <I>true</I>.
   */
  public void setPosCurFmt( int iPosCurFmt ) {
    setPosCurFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iPosCurFmt!=iPosCurFmt){
      int oldVal=m_iPosCurFmt;

      // Values outside 0 to 13 are stored as 13, the default.
      if(iPosCurFmt <= 13 && iPosCurFmt >= 0) {
        m_iPosCurFmt = iPosCurFmt;
      }
      else {
        m_iPosCurFmt = 13;
      }

     if (!m_initOracle)
     {
       m_oNumberInstance = null;
       m_oCurrencyInstance = null;
       m_oPercentInstance = null;
     }
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(8, "PosCurFmt", oldVal, iPosCurFmt);
    }

  }

  public void setPosCurFmtUsed(boolean bValue) {
    if ( bValue == true )
      m_formatUsedFlags.set(8);
    else {
      m_formatUsedFlags.clear(8);
      m_oCurrencyInstance = null;
    }
  }

  /**
   * Set the positive number format. The <I>PosNumFmtUsed</I> property will be
   * set to <I>true</I>.
   */
  public void setPosNumFmt( int iPosNumFmt ) {
    setPosNumFmtUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_iPosNumFmt!=iPosNumFmt){
      int oldVal=m_iPosNumFmt;

      // Values outside 0 to 4 are stored as 4, the default.
      if(iPosNumFmt <= 4 && iPosNumFmt >= 0) {
        m_iPosNumFmt = iPosNumFmt;
      }
      else {
        m_iPosNumFmt = 4;
      }

      if (!m_initOracle)
      {
        m_oNumberInstance = null;
        m_oCurrencyInstance = null;
        m_oPercentInstance = null;
      }
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(9,"PosNumFmt",oldVal,iPosNumFmt);
    }

  }

  public void setPosNumFmtUsed(boolean bValue) {
    if(bValue)
      m_formatUsedFlags.set(6);
    else{
      m_formatUsedFlags.clear(6);
      m_oNumberInstance = null;
    }
  }

  /**
   * Set the string to be appended when
   * the number is scaled down to billions. The <I>ScaleDownBillionsUsed</I>
   * property will be set to <I>true</I>.
   */
  public void setScaleDownBillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownBillions", getClass().toString(), "setScaleDownBillions");
      return;
    }
    setScaleDownBillionsUsed(true);

    // when the old value equals the new value, don't call callback
    if(m_sScaleDownBillions!=sValue){
     String oldVal=m_sScaleDownBillions;
     m_sScaleDownBillions = sValue;
    if(m_bUseCallback && m_vfCallback!=null)
     m_vfCallback.formatChanged(10, "ScaleDownBillions", oldVal, sValue);
    }

  }// end setScaleDownBillions()

  /**Sets the value of ScaleDownBillionsUsed property.*/
  public void setScaleDownBillionsUsed(boolean bValue) {
    if ( bValue == true )
      m_formatUsedFlags.set(13);
    else
      m_formatUsedFlags.clear(13);
  }

  /**
   * Set the string to be appended to the number when numbers
   * should be scaled to millions. The <I>ScaleDownMillionsUsed</I> property
   * will be set to <I>true</I>.
   */
  public void setScaleDownMillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownMillions", getClass().toString(), "setScaleDownMillions");
      return;
    }
    setScaleDownMillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownMillions!=sValue){
     String oldVal=m_sScaleDownMillions;
     m_sScaleDownMillions = sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(11, "ScaleDownMillions", oldVal, sValue);
   }

  }

  /**
   * Set the ScaleDownMillionsUsed property to true or false.
   */
  public void setScaleDownMillionsUsed(boolean bValue) {
    if (bValue == true)
      m_formatUsedFlags.set(12);
    else
      m_formatUsedFlags.clear(12);
  }

  /**
   * Set the String to be appended to the number when it is scaled to quadrillions.
   * The <I>ScaleDownQuadrillionsUsed</I> property will <I>true</I>.
   */
  public void setScaleDownQuadrillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownQuadrillions", getClass().toString(), "setScaleDownQuadrillions");
      return;
    }

    setScaleDownQuadrillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownQuadrillions!=sValue){
     String oldVal=m_sScaleDownQuadrillions;
     m_sScaleDownQuadrillions=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(12, "ScaleDownQuadrillions", oldVal, sValue);
    }

  }

  /**
   * Set ScaleDownQuadrillionsUsed property to true or false.
   */
  public void setScaleDownQuadrillionsUsed( boolean bValue ) {
    if (bValue == true )
      m_formatUsedFlags.set(15);
    else
      m_formatUsedFlags.clear(15);
  }

  /**
   * Sets the string to be appended to the scaled down to thousands number.
   * The <I>ScaleDownThousandsUsed</I> property will be set to <I>true</I>.
   */
  public void setScaleDownThousands( String sValue ) {
    if(sValue == null) {
      //invalid scale down thousands value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownThousands", getClass().toString(), "setScaleDownThousands");
      return;
    }
    setScaleDownThousandsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownThousands!=sValue){
     String oldVal=m_sScaleDownThousands;
     m_sScaleDownThousands=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
      m_vfCallback.formatChanged(13, "ScaleDownThousands", oldVal, sValue);
    }

   }// end setScaleDownThousands() method.

  public void setScaleDownThousandsUsed( boolean bValue ) {
    if(bValue)
      m_formatUsedFlags.set(11);
    else
      m_formatUsedFlags.clear(11);
  }// end setScaleDownThousandsUsed()

  /**
   * Sets the string to be appended when the number is scaled down to trillions.
   * The <I>ScaleDownTrillionsUsed</I> property will be set to <I>true</I>.
   */
  public void setScaleDownTrillions( String sValue ) {
    if(sValue == null) {
      //invalid scale down trillions value
      if(_getErrorHandler() != null)
        _getErrorHandler().log("invalid value for ScaleDownTrillions", getClass().toString(), "setScaleDownTrillions");
      return;
    }

    setScaleDownTrillionsUsed(true);
    // when the old value equals the new value, don't call callback
    if(m_sScaleDownTrillions!=sValue){
    String oldVal=m_sScaleDownTrillions;
    m_sScaleDownTrillions=sValue;
    if(m_bUseCallback && m_vfCallback!=null)
       m_vfCallback.formatChanged(14, "ScaleDownTrillions", oldVal, sValue);
    }

  }// end setScaleDownTrillions() method

  public void setScaleDownTrillionsUsed( boolean bValue ) {
    if (bValue)
      m_formatUsedFlags.set(14);
    else
      m_formatUsedFlags.clear(14);
  }

   /**
    * Set the number scaling factor. Scale factors outside 0 to 6
    * are rejected.
    */
   public void setScaleFactor( int iScaleFactor ) {
     // On the converter path the factor is mapped to a scaling string with no 0 to 6 check and no
     // callback.
     if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
       ((DvtNumberConverter)getNumberConverter()).setScaling(convertScaleFactorToScaling(true,iScaleFactor));
     }
     else {
       // The old used state is read before the flag is set. This lets a call with an unchanged
       // factor still notify when the flag was previously off.
       boolean oldScaleFactorUsed = isScaleFactorUsed();
       setScaleFactorUsed(true);
       // when the old value equals the new value, don't call callback
       if(m_iScaleFactor != iScaleFactor || !oldScaleFactorUsed)
       {
         // An out-of-range factor returns here with the used flag already set to true and the old
         // factor kept. Without an error handler the message goes to standard output.
         if( iScaleFactor>6 || iScaleFactor<0 )  //invalid scale factor
         {
           if(_getErrorHandler() != null)
             _getErrorHandler().log("Invalid scale factor", getClass().getName(), "setScaleFactor");
           else
             System.out.println("Invalid scale factor in: " + getClass().getName() + "::setScaleFactor");
           return;
         }

         int oldVal = m_iScaleFactor;
         m_iScaleFactor = iScaleFactor;
         if(m_bUseCallback && m_vfCallback!=null)
           m_vfCallback.formatChanged(15, "ScaleFactor", oldVal, iScaleFactor);
       }
     }
   } // end setScaleFactor()

  /**
   * Sets whether the scale factor is used. With a DvtNumberConverter,
   * turning it off sets the converter's scaling to "auto".
   */
  public void setScaleFactorUsed(boolean bValue) {
    if ( m_numberConverter != null && m_numberConverter instanceof DvtNumberConverter ) {
      // With a DvtNumberConverter, passing true does nothing. Only false has an effect, setting
      // scaling to "auto".
      if ( bValue == false ) {
        ((DvtNumberConverter)m_numberConverter).setScaling("auto");
      }
    }
    else {
      if (bValue)
        m_formatUsedFlags.set(10);
      else
        m_formatUsedFlags.clear(10);
    }
  }

}
