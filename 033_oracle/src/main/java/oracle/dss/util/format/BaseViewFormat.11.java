package oracle.dss.util.format;
import java.text.NumberFormat;
import java.util.BitSet;
import oracle.dss.rules.MergeableXML;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML
{
  /**
   * The format builders treat '0' as "no separator chosen".
   */
  private char d_thousandSeparator = '0';

  private char d_decimalSeparator = '0';

  private String d_currencySymbol = "$";

  @Concealed
  protected BitSet m_formatUsedFlags;

  private String  m_oCurrencySymbol = null;
  private boolean m_bLeadingTrailingBlanksUsed = false;
  private boolean m_bNegativeAngleBracketsUsed = false;
  private boolean m_bNegativeMinusSpaceUsed    = false;
  private boolean m_bISOCurrency = false;
  private boolean m_bISOCurrencyUsed = false;

  private NumberConverter m_numberConverter = null;

  /**
   * Number format string was set
   */
  private boolean m_nfsUsed = false;

  private int m_negPctFmt = 0;


/**
 * Appends the negative format section in OEO form
 * @param stringBuffer - string buffer to append to
 */

@Concealed
private StringBuffer appendNegativeFormatOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

     // append both negative number and currency format
     if (getNegCurFmt() != 14)
     {
       // A negative currency format of 14 skips currency output and falls back to the percent or
       // number forms below. Values not listed here, such as 11, append nothing.
       switch (getNegCurFmtValue())
       {
         case 0:   stringBuffer.append("($1)");        break;
         case 1:   stringBuffer.append("-$1");         break;
         case 2:   stringBuffer.append("$-1");         break;
         case 3:   stringBuffer.append("$1-");         break;
         case 4:   stringBuffer.append("(1$)");        break;
         case 5:   stringBuffer.append("-1$");         break;
         case 6:   stringBuffer.append("1-$");         break;
         case 7:   stringBuffer.append("1$-");         break;
         case 8:   stringBuffer.append("-1 $");        break;
         case 9:   stringBuffer.append("-$ 1");        break;
         case 10:  stringBuffer.append("1 $-");        break;
         case 12:  stringBuffer.append("$ 1-");        break;
         case 13:  stringBuffer.append("$ -1");        break;
       }
     }
     else if (getNumberType() == 2
              || getNumberType() == 3)
     {
       switch (getNegPctFmt())
       {
         case 0:  stringBuffer.append("-1");     break;
         case 1:  stringBuffer.append("(1)");    break;
       }
     }
     else               // append negative number format
       if (getNegNumFmt() != 5)
       {
         switch (getNegNumFmtValue())
         {
           case 0:   stringBuffer.append("(1)");         break;
           case 1:   stringBuffer.append("-1");          break;
           case 2:   stringBuffer.append("1-");          break;
         }
       }

    return(stringBuffer);
  }


@Concealed
private StringBuffer appendScaleOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

     int scalingFactor = getScaleFactor();
     boolean bScalingFactor = isScaleFactorUsed();

     if (bScalingFactor)
     {
       // Factor n maps to "/" followed by 3 times n, so 0 becomes "/0" and 5 becomes "/15". Values
       // outside 0 to 5 write nothing.
       switch (scalingFactor)
       {
         case 0:  stringBuffer.append("/0");        break;
         case 1:  stringBuffer.append("/3");        break;
         case 2:  stringBuffer.append("/6");        break;
         case 3:  stringBuffer.append("/9");        break;
         case 4:  stringBuffer.append("/12");       break;
         case 5:  stringBuffer.append("/15");       break;
       }
     }

    return(stringBuffer);
  }

@Concealed
private StringBuffer appendCharsToUseOEO(StringBuffer stringBuffer)
  {

    if (stringBuffer == null)                                               return(null);

    boolean bFirst = true;

    // bFirst keeps ";" between entries only, never before the first one.
    if (getThousandSeparator() != '0')
    {
      stringBuffer.append(",=");                 // thousands separator
      stringBuffer.append(getThousandSeparator());
      bFirst = false;
    }

    if (getDecimalSeparator() != '0')
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append(".=");                 // decimal separator
      stringBuffer.append(getDecimalSeparator());
      bFirst = false;
    }

    if (isCurrencySymbolUsed())
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("$=");                   // currency symbol
      stringBuffer.append(getCurrencySymbol());
      bFirst = false;
    }

    if (getNumberType() == 2)
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("%=%");                 // percent sign
      bFirst = false;
    }

    // "S=N" is written when the scale factor character is not used.
    if (!isScaleFactorCharacterUsed())
    {
      if (!bFirst)
        stringBuffer.append(";");
      stringBuffer.append("S=N");
    }

    return(stringBuffer);
  }

  /**
   * Twenty cleared flags, covering bits 0 to 19. This file uses bit 18 for the scale exponent and
   * bit 19 for the negative percent format.
   */
  @CodeSharingSafe("StaticField")
  private static BitSet NoBitsSet = new BitSet(20);
  static
  {
    for (int i = 0; i < 20; i++)
    {
      NoBitsSet.clear(i);
    }
  }

  private void setScaleFactorExponentUsed(boolean bValue)
  {
    if ( bValue )
      m_formatUsedFlags.set(18);
    else
      m_formatUsedFlags.clear(18);
  }

  @Concealed
  public boolean isScaleFactorExponentUsed()
  {
    return m_formatUsedFlags.get(18);
  }

  /**
   * Returns nBase raised to nExponent, or 0 for a negative exponent.
   */
  private static long pow( int nBase, int nExponent )
  {
    if (nExponent < 0)
      return 0;

    // Exponent by squaring. pow(10, 3): the odd exponent gives result 10 and exponent 2; squaring
    // gives power 100 and exponent 1; the result becomes 1000. An exponent of 0 returns 1.
    // Products beyond the long range wrap without error.
    long lPower = nBase;
    long lResult = 1;

    while( nExponent > 0 )
    {
      while( (nExponent&1) == 0 )
      {
        nExponent >>>= 1;
        lPower *= lPower;
      }

      nExponent--;
      lResult *= lPower;
    }

    return lResult;
  }

  /**
   * Make a number format string for OEO
   */
  @Concealed
  private String getNumberFormatStringOEO()
  {
    // Each section is followed by ";" only if it actually wrote something, so sections that add
    // nothing leave no empty entries. nLength tracks where the last separator ended.
    StringBuffer stringBuffer = new StringBuffer();
    boolean bFirst            = true;
    int       nLength         = stringBuffer.length();

    appendNumberFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendPositiveFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendNegativeFormatOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendScaleOEO(stringBuffer);
    if ( stringBuffer.length() != nLength )
    {
      stringBuffer.append(";");
      nLength = stringBuffer.length();
    }

    appendCharsToUseOEO(stringBuffer);

    return stringBuffer.toString();
  }

  /**
   * Make a number format string for Oracle.
   */
  @Concealed
  private String getNumberFormatStringOracle( int nNumberFormatType )
  {
    // The order matters. Scale digits must be appended before the sign and currency are placed
    // around the number. The negative section strips the S, K and currency symbol that the
    // positive section added, so it has to run second. The chars-to-use step runs last so that it
    // can put "%" before a closing ")".
    StringBuffer stringBuffer = new StringBuffer();

    appendNumberFormatOracle(stringBuffer);
    appendScaleOracle(stringBuffer);
    appendPositiveFormatOracle(stringBuffer);
    appendNegativeFormatOracle(stringBuffer);
    appendCharsToUseOracle(stringBuffer);

    return stringBuffer.toString();
  }

  /**
   * Appends the number format to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendNumberFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)      return null;

    if (isLeadingTrailingBlanksUsed())
    {
      stringBuffer.append("FM");
    }
    // group separator
    boolean bThouSep = false;
    char    cThouSep = '\0';

    // A separator of '0' counts as not chosen, and it still produces a locale group marker G. A
    // literal ',' is kept only when the decimal separator is '.'. Otherwise G is used, so literal
    // characters are never mixed with G and D. A separator of '\0' adds no group at all.
    if (getThousandSeparator() != '0')
    {
      if (getThousandSeparator() == ',')
      {
        bThouSep = true;
        if (getDecimalSeparator() == '.')
          cThouSep = getThousandSeparator();
        else
          cThouSep = 'G';
      }
      else
        if (getThousandSeparator() != '\0') // grouping separator has to be a character
        {
          bThouSep = true;
          cThouSep = 'G';
        }
    }
    else
    {
        bThouSep = true;
        cThouSep = 'G';
    }
    // For example, with ',' and '.', a leading zero and 2 decimal digits, the result is
    // "9,990.00". With other separators it is "9G990D00".
    if (bThouSep)
    {
      stringBuffer.append("9");
      stringBuffer.append(cThouSep);
      stringBuffer.append("99");
    }

    // portion before decimal separator
    if (isLeadingZero())
    {
      stringBuffer.append("0");
    }
    else
    {
      stringBuffer.append("9");
    }

    // decimal separator
    int nDecimalDigits = getDecimalDigit();
    if (nDecimalDigits > 0)
    {
      if (getDecimalSeparator() != '0')
      {
        if (getDecimalSeparator() == '.')
        {
          // A literal '.' is kept only alongside a literal ',' or no grouping; in every other case
          // the locale marker D is used.
          if ((getThousandSeparator() == ',' ) || (getThousandSeparator() == '\0'))
            stringBuffer.append(getDecimalSeparator());
          else
            stringBuffer.append('D');
        }
        else
          stringBuffer.append('D');
      }
      else
        stringBuffer.append('D');
    }

    // portion after decimal separator
    for (int nCount = 0; nCount < nDecimalDigits; nCount++)
    {
        stringBuffer.append("0");
    }

    return stringBuffer;
  }

  /**
   * Appends the positive format section to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendPositiveFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)    return null;
    // "L" is the local symbol and "C" the ISO one. An explicitly used currency symbol overrides
    // both as "L[symbol]".
    String strCurrencySymbol = "L";
    if ( isISOCurrency() )
      strCurrencySymbol = "C";
    if (isCurrencySymbolUsed())
        strCurrencySymbol = "L[" + getCurrencySymbol() + "]";

    // Only number type 1 gets currency placement, and a positive currency format of 13 falls back
    // to the plain number format. Inserting at 0 puts text before the digits; appending puts it
    // after.
    if ((getNumberType() == 1) && (getPosCurFmt() != 13))
    {
      switch (getPosCurFmtValue())
      {
        case 0:
          stringBuffer.insert(0,strCurrencySymbol);
          break;
        case 1:
          stringBuffer.append(strCurrencySymbol);
          break;
        case 2:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          break;
        case 3:
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          break;
        case 4:
          stringBuffer.insert(0,"S" + strCurrencySymbol);
          break;
        case 5:
          stringBuffer.insert(0,strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case 6:
          stringBuffer.insert(0,"S");
          stringBuffer.append(strCurrencySymbol);
          break;
        case 7:
          stringBuffer.append("S");
          stringBuffer.append(strCurrencySymbol);
          break;
        case 8:
          stringBuffer.append(strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case 9:
          stringBuffer.insert(0,"S");
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          break;
        case 10:
          stringBuffer.insert(0,"S" + strCurrencySymbol + "K");
          break;
        case 11:
          stringBuffer.append("K");
          stringBuffer.append(strCurrencySymbol);
          stringBuffer.append("S");
          break;
      }
    }
    else // append number format
    {
      // A positive number format of 4 adds nothing. Of the values, only 1 and 2 place a sign.
      if (getPosNumFmt() != 4)
        switch (getPosNumFmtValue())
        {
          case 1:
            stringBuffer.insert(0,"S");
            break;
          case 2:
            stringBuffer.append("S");
            break;
        }
    }

    return stringBuffer;
  }

  /**
   * Appends the negative format section to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendNegativeFormatOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)    return null;

    // append currency format
    if (getNumberType() == 1 && (getNegCurFmt() != 14))
    {
      String strCurrencySymbol = "L";
      if ( isISOCurrency() )
        strCurrencySymbol = "C";
      if (isCurrencySymbolUsed())
          strCurrencySymbol = "L[" + getCurrencySymbol() + "]";


      // find position of the characters in positiveFormat, and get rid of them
      // so they don't get added to negativeFormat
      int nIndexCurrency = stringBuffer.toString().indexOf(strCurrencySymbol);
      if (nIndexCurrency != -1)
        stringBuffer.delete(nIndexCurrency,nIndexCurrency + strCurrencySymbol.length());

      int nIndexSign = stringBuffer.toString().indexOf("S");
      if (nIndexSign != -1)
        stringBuffer.deleteCharAt(nIndexSign);

      int nIndexSpace = stringBuffer.toString().indexOf("K");
      if (nIndexSpace != -1)
        stringBuffer.deleteCharAt(nIndexSpace);

      // nIndexSign was taken before the sign was deleted. Cases 1, 5, 8 and 9 use it to put a
      // leading S back only if the positive section had one.
      switch (getNegCurFmtValue())
      {
        case 0:
          stringBuffer.insert(0,"(" + strCurrencySymbol);
          stringBuffer.append(")");
          break;
        case 1:
          stringBuffer.insert(0,strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case 2:
          stringBuffer.insert(0,strCurrencySymbol + "S");
          break;
        case 3:
          stringBuffer.insert(0,strCurrencySymbol);
          stringBuffer.append("S");
          break;
        case 4:
          stringBuffer.insert(0,"(");
          stringBuffer.append(strCurrencySymbol + ")");
          break;
        case 5:
          stringBuffer.append(strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case 6:
          stringBuffer.append("S" + strCurrencySymbol);
          break;
        case 7:
          stringBuffer.append(strCurrencySymbol + "S");
          break;
        case 8:
          stringBuffer.append("K" + strCurrencySymbol);
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case 9:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          if (nIndexSign > -1)
            stringBuffer.insert(0,"S");
          break;
        case 10:
          stringBuffer.append("K" + strCurrencySymbol + "S");
          break;
        case 12:
          stringBuffer.insert(0,strCurrencySymbol + "K");
          stringBuffer.append("S");
          break;
        case 13:
          stringBuffer.insert(0,strCurrencySymbol + "KS");
          break;
      }
    } // append percent format if number type is percent
    else if (getNumberType() == 2
            || getNumberType() == 3)
    {
       switch (getNegPctFmt())
       {
         case 1:
           stringBuffer.insert(0, "(");
           stringBuffer.append(")");
           break;
       }
    }
    else // append number format
    {
      // A negative number format of 5 leaves the positive section unchanged.
      if (getNegNumFmt() != 5)
      {
        int nIndexSign = stringBuffer.toString().indexOf("S");
        if (nIndexSign != -1)
          stringBuffer.deleteCharAt(nIndexSign);

        switch (getNegNumFmtValue())
        {
          case 0:
            stringBuffer.insert(0,"(");
            stringBuffer.append(")");
            break;
          case 1:
            if (nIndexSign != -1)
              stringBuffer.insert(0,"S");
            break;
          case 2:
            stringBuffer.append("S");
            break;
        }
      }
    }

    return stringBuffer;
  }

  /**
   * Appends the scaling section of the number format to the stringBuffer
   * @param stringBuffer the string buffer
   */
  @Concealed
  private StringBuffer appendScaleOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)                                               return(null);
    // get scaling factor, scale if necessary
    if (getNumberType() == 2 )
    {
      setScaleFactor(6);
      setScaleFactorExponent(2);
    }
    if (isScaleFactorUsed())
    {
      int nScaleFactorExponent = getScaleFactorExponent();
      // Factors 1 to 5 mean dividing by 10^3 up to 10^15. For example, factor 2 gives exponent -6
      // and appends "V-999999". Factor 6 takes the stored exponent, so the percent case gives
      // "V99". Any other factor keeps the stored exponent.
      switch (getScaleFactor())
      {
        case 0 :
        nScaleFactorExponent = 0;
        break;

        case 1:
        nScaleFactorExponent = -3;
        break;

        case 2:
        nScaleFactorExponent = -6;
        break;

        case 3:
        nScaleFactorExponent = -9;
        break;

        case 4:
        nScaleFactorExponent = -12;
        break;

        case 5 :
        nScaleFactorExponent = -15;
        break;

        case 6 :
        nScaleFactorExponent = getScaleFactorExponent();
        break;
        default :
        break;
      }

      // currently only caters to scaling factors in powers of 10      
      if ( nScaleFactorExponent != 0 )
        stringBuffer.append("V");
        
      if (isScaleFactorCharacterUsed())
      {
        stringBuffer.append("C");
      }

      if ( nScaleFactorExponent < 0 )
        stringBuffer.append("-");
        
      for( int nIndex = 0; nIndex < Math.abs( nScaleFactorExponent ); nIndex++   )
        stringBuffer.append("9");
    }
    return stringBuffer;
  }

  @Concealed
  private StringBuffer appendCharsToUseOracle(StringBuffer stringBuffer)
  {
    if (stringBuffer == null)                                               return(null);

    char charLast;
    // If the buffer ends in ")", the insert position points at that bracket, so "%" lands inside
    // the parentheses. For an empty buffer the position is 0.
    int nInsertPosition = stringBuffer.length() - 1;
    if ( nInsertPosition >= 0 )               // insert before a closing bracket
    {
      charLast = stringBuffer.charAt(nInsertPosition);
      if( charLast != ')' )
        nInsertPosition++;
    }
    else
      nInsertPosition = 0;

    if ((getNumberType() == 3)
             || (getNumberType()  == 2))

    {
      stringBuffer.insert(nInsertPosition, "%");
    }

    // Angle brackets take precedence, so PR and MI are never both appended.
    if (isNegativeAngleBracketsUsed())
      stringBuffer.append("PR");
    else if (isNegativeMinusSpaceUsed())
      stringBuffer.append("MI");

    return(stringBuffer);
  }

  /**
   * Returns boolean value if leading and trailing blanks are used.
   */
  @Concealed
  private boolean isLeadingTrailingBlanksUsed()
  {
    return m_bLeadingTrailingBlanksUsed;
  }
  /**
   * Set boolean value if leading and trailing blanks are used.
   */
  @Concealed
  private void setLeadingTrailingBlanksUsed(boolean bLeadingTrailingBlanksUsed)
  {
    m_bLeadingTrailingBlanksUsed = bLeadingTrailingBlanksUsed;
  }
  /**
   * Set boolean value if negative angle brackets are used.
   * For example clientNumberFormatter.setNegativeAngleBracketsUsed(true);
   * sets negative angle brackets to true.
   */
  @Concealed
  public void setNegativeAngleBracketsUsed(boolean bNegativeAngleBracketsUsed)
  {
    m_bNegativeAngleBracketsUsed = bNegativeAngleBracketsUsed;
  }
  /**
   * Returns boolean value if negative angle brackets are used.
   */
  @Concealed
  public boolean isNegativeAngleBracketsUsed()
  {
    return m_bNegativeAngleBracketsUsed;
  }
  /**
   * Set boolean value if negative minus space is used.
   */
  @Concealed
  private void setNegativeMinusSpaceUsed(boolean bNegativeMinusSpaceUsed)
  {
    m_bNegativeMinusSpaceUsed = bNegativeMinusSpaceUsed;
  }
  /**
   * Returns boolean value whether negative minus space format is used.
   */
  @Concealed
  private boolean isNegativeMinusSpaceUsed()
  {
    return m_bNegativeMinusSpaceUsed;
  }
  /**
   * Sets boolean value whether percentage is used.
   */
  @Concealed
  public void setPercentUsed(boolean bPercentUsed)
  {
    // Passing false sets type 0, which also clears type 2. isPercentUsed reports only type 3,
    // while the format builders treat both 2 and 3 as percent.
    if (bPercentUsed)
      setNumberType(3);
    else
      setNumberType(0);
  }
  /**
   * Returns boolean value whether percentage is used.
   */
  @Concealed
  public boolean isPercentUsed()
  {
    return(getNumberType() == 3);
  }


  /**
   * Sets default thousands separators, used by the formatter
   */
  @Concealed
  public void setDefaultThousandSeparator(char thouSep)
  {
    d_thousandSeparator = thouSep;
  }
  /**
   * Sets default decimal separators, used by the formatter
   */
  @Concealed
  public void setDefaultDecimalSeparator(char decSep)
  {
    d_decimalSeparator  = decSep;
  }
  /**
   * Sets default currency symbol, used by the formatter
   */
  @Concealed
  public void setDefaultCurrencySymbol(String currSym)
  {
    d_currencySymbol  = currSym;
  }

  /**
   * Sets a new NumberConverter. Setting this to null means the internal
   * default formatting is used.
   * @param oNumberConverter the number converter.
   */
  @Concealed
  public void setNumberConverter(NumberConverter oNumberConverter)
  {
    m_numberConverter = oNumberConverter;
  }

  /**
   * Returns the NumberConverter used to create the format. May be null,
   * if the internal default formatting methodology is used.
   */
  @Concealed
  public NumberConverter getNumberConverter()
  {
    return m_numberConverter;
  }

  /**
   * Sets either three digit abbreviated currency codes or local currency symbols.
   * @param bISOCurr boolean value whether ISO currency format is set.
   */
  @Concealed
  public void setISOCurrency(boolean bISOCurr)
  {
    // The cached symbol is dropped only when the mode actually changes, so it is rebuilt for the
    // new mode. The used flag is set even if the value is unchanged.
    if ( bISOCurr != m_bISOCurrency )
      m_oCurrencySymbol = null;
    m_bISOCurrency = bISOCurr;
    setISOCurrencyUsed( true );
  }
  /**
   * Are ISO currencies used.
   */
  @Concealed
  public boolean isISOCurrency()
  {
    return( m_bISOCurrency );
  }
  /**
   * Sets boolean value whether ISO currency symbol is used.
   * @param bISOCurrUsed boolean value whether ISO currency symbol is used.
   */
  @Concealed
  public void setISOCurrencyUsed(boolean bISOCurrUsed)
  {
    m_bISOCurrencyUsed = bISOCurrUsed;
  }
  /**
   * Returns whether the ISO currency setting is used.
   */
  @Concealed
  public boolean isISOCurrencyUsed()
  {
    return( m_bISOCurrencyUsed );
  }
  
  @Concealed
  public void setNegPctFmt(int format)
  {
    m_negPctFmt = format;
    setNegPctFmtUsed(true);
  }

  @Concealed
  public int getNegPctFmt()
  {
    return m_negPctFmt;
  }

  @Concealed
  public void setNegPctFmtUsed(boolean bUsed)
  {
   // Bit 19 marks the negative percent format as set; setNegPctFmt always sets it.
   if (bUsed)
     m_formatUsedFlags.set(19);
    else
     m_formatUsedFlags.clear(19);
  }

  @Concealed
  public boolean isNegPctFmtUsed()
  {
    return m_formatUsedFlags.get(19);
  }

  /**
   * Sets whether a number format string was set and is used.
   */
  @Concealed
  public void setNumberFormatStringUsed(boolean f)
  {
    m_nfsUsed = f;
  }

  /**
   * Returns true if a number format string was set and is used.
   */
  @Concealed
  public boolean isNumberFormatStringUsed()
  {
    return m_nfsUsed;
  }

  /**
   * Returns the format for a number: the decimal format of the converter
   * when a DvtNumberConverter is set, null for any other converter, and
   * otherwise a NumberFormat built from the settings of this object.
   * @return a NumberFormat.
   */
  @Concealed
  public NumberFormat getNumberFormat()
  {
    // Once any converter is set, this object's own settings are ignored.
    if ( m_numberConverter != null )
    {
      if ( m_numberConverter instanceof DvtNumberConverter )
        return( ((DvtNumberConverter)m_numberConverter).getDecimalFormat() );
      return( null );
    }

    NumberFormat NumFmt = getNumberFormatInstance();

    setTSeparator( NumFmt );
    setDecimal( NumFmt );
    setPrefSuff( NumFmt );

    return NumFmt;
  }

}
