package oracle.dss.util.format;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import oracle.dss.rules.MergeableXML;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML
{

    // number format information
    private int m_iNumberType = 0;

    /**
     * Each default here is the code that makes its setter return early and keep the formatter's
     * own affixes. Changing a default changes output for every format that never sets it.
     */
    private int m_iPosNumFmt = 4;
    private int m_iNegNumFmt = 5;
    private int m_iPosCurFmt = 13;
    private int m_iNegCurFmt = 14;

    private String m_sSDThousandsLoc = DEFAULT_SCALE_DOWN_THOUSANDS_STRING;
    private String m_sSDMillionsLoc = DEFAULT_SCALE_DOWN_MILLIONS_STRING;
    private String m_sSDBillionsLoc = DEFAULT_SCALE_DOWN_BILLIONS_STRING;
    private String m_sSDTrillionsLoc = DEFAULT_SCALE_DOWN_TRILLIONS_STRING;
    private String m_sSDQuadrillionsLoc = DEFAULT_SCALE_DOWN_QUADRILLIONS_STRING;
    /**
     * These locale separators are used only when the separator setting is '0'.
     */
    private char m_cThouSepLoc;
    private char m_cDecSepLoc;
    /**
     * Cache for getLocaleCurrencySymbol; null means not yet computed.
     */
    private String m_oCurrencySymbol = null;

    /**
     * Maps a formatter's own negative currency pattern onto the same codes that setNegCurPrefSuff
     * writes. Non-DecimalFormat input and unmatched patterns both give 0. Example: prefix "-$" and
     * suffix "" give 1, while prefix "$-" gives 2.
     */
    private int _calcDefNegCurFmt(NumberFormat nf)
    {
        int retVal = 0;

        if(nf instanceof DecimalFormat)
        {
            DecimalFormat df = (DecimalFormat) nf;
            String negPrefix = df.getNegativePrefix();
            String negSuffix = df.getNegativeSuffix();

            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            String curSymbol = dfs.getCurrencySymbol();

            int iCurPrefix = negPrefix.indexOf(curSymbol);
            int iCurSuffix = negSuffix.indexOf(curSymbol);
            // A symbol followed by a space separates the spaced codes 9, 12 and 13 from the
            // unspaced 1, 2 and 3. This branch must run before the final else, which only compares
            // bare positions.
            int iCurSpacePrefix = negPrefix.indexOf(curSymbol + " ");
            int iSpaceCurSuffix = negSuffix.indexOf(" " + curSymbol);

            int iNegPrefix = negPrefix.indexOf("-");
            int iNegSuffix = negSuffix.indexOf("-");

            // Parentheses are tested before the spaced forms, so "(CUR " still maps to 0 or 4. If
            // neither affix holds the symbol, the result stays 0.
            if(negPrefix.startsWith("(") && negSuffix.endsWith(")"))
            {
                /* if the prefix has the curency sym then it is # 0
                 if the suffix has the currency sym then it is # 4 */
                if(iCurPrefix > -1)
                {
                    retVal = 0;
                }
                else if(iCurSuffix > -1)
                {
                    retVal = 4;
                }
            }
            else if(iCurSpacePrefix > -1)
            {
                // could be #9 or #13
                if(iNegPrefix > -1)
                {
                    // if - comes before the currency sym then #9 else #13
                    if(iNegPrefix < iCurSpacePrefix)
                    {
                        retVal = 9;
                    }
                    else
                    {
                        retVal = 13;
                    }
                }
                else if(iNegSuffix > -1)
                {
                    // only #12
                    retVal = 12;
                }
            }
            else if(iSpaceCurSuffix > -1)
            {
                //could be #8 or #10
                if(iNegPrefix > -1)
                {
                    // if - is in the prefix then #8 else #10
                    retVal = 8;
                }
                else if(iNegSuffix > -1)
                {
                    retVal = 10;
                }
            }
            else // could be only #0, #1, #2, #3, #5, #6, #7
            {
                if(iNegPrefix > -1)
                {
                    if(iCurPrefix > -1)
                    {
                        if(iNegPrefix < iCurPrefix)
                        {
                            retVal = 1;
                        }
                        else
                        {
                            retVal = 2;
                        }
                    }
                    else
                    {
                        retVal = 5;
                    }
                }
                else if(iNegSuffix > -1)
                {

                    if(iCurSuffix > -1)
                    {
                        if(iNegSuffix < iCurSuffix)
                        {
                            retVal = 6;
                        }
                        else
                        {
                            retVal = 7;
                        }
                    }
                    else
                    {
                        retVal = 3;
                    }
                }
                // else retVal = 0  default from above
            }
        }
        // else retVal = 0 default from before

        return retVal;
    }


    private double getScaleValue()
    {
        // Scale factor 0 and unknown factors give 1, which leaves the value unchanged.
        double dValue = 1;
        switch(getScaleFactor())
        {
            case 1:
                dValue = 1e03;
                break;
            case 2:
                dValue = 1e06;
                break;
            case 3:
                dValue = 1e09;
                break;
            case 4:
                dValue = 1e12;
                break;
            case 5:
                dValue = 1e15;
                break;
            case 6:
                // Math.abs keeps the power non-negative, and the sign is applied below. Example:
                // exponent 3 gives 1000 and then 0.001, while exponent -3 gives 1000.
                dValue = pow(10, Math.abs(getScaleFactorExponent()));
                if(getScaleFactorExponent() > 0)
                {
                    // a positive exponent divides the value, so use the
                    // reciprocal of the power of ten
                    dValue = ((double) 1) / dValue;
                }
                break;
            default:
                break;
        }
        return dValue;
    }

    /*
     * @return the scale factor string to add as is to the extension,
     * or null if the scale factor has none.
     **/
    private String getSFString()
    {
        String sSFString = null;
        switch(getScaleFactor())
        {
            case 1:
                sSFString = getScaleDownThousands();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDThousandsLoc;
                }
                break;
            case 2:
                sSFString = getScaleDownMillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDMillionsLoc;
                }
                break;
            case 3:
                sSFString = getScaleDownBillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDBillionsLoc;
                }
                break;
            case 4:
                sSFString = getScaleDownTrillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDTrillionsLoc;
                }
                break;
            case 5:
                sSFString = getScaleDownQuadrillions();
                if(sSFString.equals("__sym_locale__"))
                {
                    sSFString = m_sSDQuadrillionsLoc;
                }
                break;
            default:
                break;
        }
        return sSFString;
    }

    private String removeSFString(String sOrigStr)
    {
        String sSF = getSFString();

        if(sSF == null || sSF.length() <= 0)
        {
            return sOrigStr;
        }

        // Everything from the last occurrence of the suffix onward is cut, including any text
        // after it. Example: "12.5K" with suffix "K" gives "12.5". sOrigStr must not be null.
        int iIndex = sOrigStr.lastIndexOf(sSF);

        return (iIndex != -1) ? sOrigStr.substring(0, iIndex) : sOrigStr;
    }

    private void setDecimal(NumberFormat oNumFmt)
    {
        // Minimum and maximum are set equal, so exactly getDecimalDigit() places are always shown.
        oNumFmt.setMinimumFractionDigits(getDecimalDigit());
        oNumFmt.setMaximumFractionDigits(getDecimalDigit());

        // if the decimal separator is locale specific use the default separator
        // for the number's locale
        if(getDecimalSeparator() == '0')
        {
            char defaultDecimalSeparator = m_cDecSepLoc;

            // The cast assumes a DecimalFormat; any other NumberFormat throws ClassCastException
            // here.
            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setDecimalSeparator(defaultDecimalSeparator);
            oDecFmtSymb.
                    setMonetaryDecimalSeparator(defaultDecimalSeparator);
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
        }
        else if(getDecimalSeparator() != '\0')
        {
            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setDecimalSeparator(getDecimalSeparator());
            oDecFmtSymb.setMonetaryDecimalSeparator(getDecimalSeparator());
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
        }
        else
        {
            // This overrides the digit counts set above, so with no separator no fractional digits
            // are printed.
            oNumFmt.setMinimumFractionDigits(0);
            oNumFmt.setMaximumFractionDigits(0);
        }
    }

    /**
     * Get the currency symbol used by the current locale.
     */
    private String getLocaleCurrencySymbol()
    {

        // The symbol is cached after the first call. Later changes to the ISO flag or the currency
        // symbol are not seen while the cache holds a value.
        if(m_oCurrencySymbol == null)
        {
            // need to get the decimal format symbols to retrieve the currency
            DecimalFormat oCurFmt =
                    (DecimalFormat) getDefCurrencyInstance();

            String prefix = oCurFmt.getPositivePrefix().trim();
            String suffix = oCurFmt.getPositiveSuffix().trim();

            // if the ISO currency flag is set, then get the ISO currency
            // symbol, otherwise use the default symbol (i.e. symbols for
            // currencies like fr, euro etc.)
            if(isISOCurrency())
            {
                m_oCurrencySymbol =
                        oCurFmt.getDecimalFormatSymbols().
                                getInternationalCurrencySymbol();
            }
            else
            {
                // The whole trimmed positive prefix is taken as the symbol, and the suffix only
                // when the prefix is empty. If both are empty, the configured symbol is used.
                if(prefix != null && prefix.length() > 0)
                {
                    m_oCurrencySymbol = prefix;
                }
                else if(suffix != null && suffix.length() > 0)
                {
                    m_oCurrencySymbol = suffix;
                }
                else
                {
                    m_oCurrencySymbol = getCurrencySymbol();
                }
            }
        }
        return m_oCurrencySymbol;
    }


    private String getCurrentCurrencySymbol()
    {
        // An explicitly configured symbol wins over the one derived from the locale.
        if(isCurrencySymbolUsed())
        {
            return getCurrencySymbol();
        }
        else
        {
            return getLocaleCurrencySymbol();
        }
    }

    private String replaceSubString(String original, String oldsubString,
                                    String newsubString)
    {
        // Only the first occurrence is replaced, and the input is returned as is when there is no
        // match. Example: ("-$1$", "$", "EUR") gives "-EUR1$".
        int begIndex = original.indexOf(oldsubString);
        String finalString = null;

        if(begIndex >= 0)
        {
            finalString = new String();
            if(begIndex != 0)
            {
                finalString = original.substring(0, begIndex);
            }

            finalString += newsubString;

            if(oldsubString.length() + begIndex < original.length())
            {
                finalString += original.substring(oldsubString.length() +
                        begIndex);
            }
        }
        else
        {
            finalString = original;
        }
        return finalString;
    }

    private void setNegCurPrefSuff(NumberFormat oNumFmt)
    {
        // Code 14 keeps the formatter's negative affixes, and code 11 further down also leaves
        // them alone. Code 1 (-CUR1) has no case of its own and is produced by the default branch.
        if(m_iNegCurFmt == 14)
        {
            return;
        }
        switch(m_iNegCurFmt)
        {
            case 0: /* (CUR1) */
            {
                String sTemp1 = "(" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp1);
                ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                break;
            }
            case 2: /* CUR-1 **/
                String sTemp3 = getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp3);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case 3: /* CUR1- **/
                ((DecimalFormat) oNumFmt).
                        setNegativePrefix(getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                break;
            case 4: /* (1CUR) **/
                ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                String sTemp5 = getCurrentCurrencySymbol() + ")";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp5);
                break;
            case 5: /* -1CUR **/
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                ((DecimalFormat) oNumFmt).
                        setNegativeSuffix(getCurrentCurrencySymbol());
                break;
            case 6: /* 1-CUR **/
                String sTemp7 =
                        "-" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp7);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case 7: /* 1CUR- **/
                String sTemp8 =
                        getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp8);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case 8:/* -1 CUR */
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                String sTemp9 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp9);
                break;
            case 9:/* -CUR 1 */
                String sTemp10 =
                        "-" + getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp10);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case 10:/* 1 CUR- */
                String sTemp11 =
                        " " + getCurrentCurrencySymbol() + "-";
                ((DecimalFormat) oNumFmt).setNegativeSuffix(sTemp11);
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case 11:
                // do nothing since the default format can be used.
                break;
            case 12:/* CUR 1- */
                String sTemp12 =
                        getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp12);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                break;
            case 13:/* CUR -1 */
                String sTemp13 =
                        getCurrentCurrencySymbol() + " -";
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTemp13);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            default:
                // any other value, -CUR1
            {
                String sTempDef = "-" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setNegativePrefix(sTempDef);
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
            }
            break;
        }
    }

    private void setNegNumPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 5 and 4 leave the formatter's negative affixes unchanged. Any other unlisted code,
        // 3 included, clears both negative affixes.
        if(m_iNegNumFmt == 5)
        {
            return;
        }

        switch(m_iNegNumFmt)
        {
            case 0: // (1)
                ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                break;
            case 1: // -1
                ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            case 2: // 1-
                ((DecimalFormat) oNumFmt).setNegativeSuffix("-");
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                break;
            case 4:
                break;
            default:
            {
                ((DecimalFormat) oNumFmt).setNegativePrefix("");
                ((DecimalFormat) oNumFmt).setNegativeSuffix("");
                break;
            }
        }
    }

    private void _setNegPctPrefSuff(NumberFormat oNumFmt)
    {
        if(isNegPctFmtUsed())
        {
            switch(getNegPctFmt())
            {
                case 0: // -
                    ((DecimalFormat) oNumFmt).setNegativePrefix("-");
                    // Only type 2 puts "%" into the negative suffix. For type 3, case 0 leaves the
                    // existing suffix as it is.
                    if(getNumberType() == 2)
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix("%");
                    }
                    break;
                case 1: // ()
                    ((DecimalFormat) oNumFmt).setNegativePrefix("(");
                    if(getNumberType() == 2)
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix("%)");
                    }
                    else
                    {
                        ((DecimalFormat) oNumFmt).setNegativeSuffix(")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setPosCurPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 13 and 12 keep the formatter's positive affixes. Code 0 and any unknown code fall
        // to the default and produce CUR1.
        if(m_iPosCurFmt == 13)
        {
            return;
        }

        switch(m_iPosCurFmt)
        {
            case 1: // 1CUR
                ((DecimalFormat) oNumFmt).setPositiveSuffix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 2: // CUR 1
                String sTemp3 = getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp3);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case 3: // 1 CUR
                String sTemp4 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp4);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 4: // +CUR1
                String sTemp5 = "+" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp5);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case 5: // CUR1+
                ((DecimalFormat) oNumFmt).setPositivePrefix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositiveSuffix("+");
                break;
            case 6: // +1CUR
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                ((DecimalFormat) oNumFmt).
                        setPositiveSuffix(getCurrentCurrencySymbol());
                break;
            case 7: // 1+CUR
                String sTemp8 =
                        "+" + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp8);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 8: // 1CUR+
                String sTemp9 =
                        getCurrentCurrencySymbol() + "+";
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp9);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 9: // +1 CUR
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                String sTemp10 = " " + getCurrentCurrencySymbol();
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp10);
                break;
            case 10: /*+CUR 1*/
                String sTemp11 =
                        "+" + getCurrentCurrencySymbol() + " ";
                ((DecimalFormat) oNumFmt).setPositivePrefix(sTemp11);
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case 11: /*1 CUR+*/
                String sTemp12 =
                        " " + getCurrentCurrencySymbol() + "+";
                ((DecimalFormat) oNumFmt).setPositiveSuffix(sTemp12);
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 12:
                break;
            default:
                // any other value, CUR1
                ((DecimalFormat) oNumFmt).setPositivePrefix(
                        getCurrentCurrencySymbol());
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
        }
    }

    private void setPosNumPrefSuff(NumberFormat oNumFmt)
    {
        // Codes 4 and 3 keep the formatter's positive affixes. Code 0 and unknown codes clear both
        // positive affixes.
        if(m_iPosNumFmt == 4)
        {
            return;
        }

        switch(m_iPosNumFmt)
        {
            case 1: // +1
                ((DecimalFormat) oNumFmt).setPositivePrefix("+");
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            case 2: // 1+
                ((DecimalFormat) oNumFmt).setPositiveSuffix("+");
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                break;
            case 3:
                break;
            default:
            {
                ((DecimalFormat) oNumFmt).setPositivePrefix("");
                ((DecimalFormat) oNumFmt).setPositiveSuffix("");
                break;
            }
        }
    }

    private void setPrefSuff(NumberFormat oNumFmt)
    {
        // Positive numbers
        if(m_iNumberType == 1)
        {
            // The chosen symbol is stored in the format symbols before the affixes are rewritten.
            // This lets formats that keep their own pattern (codes 13 and 14) still show it.
            // getDecimalFormatSymbols returns a copy, so the copy must be written back.
            DecimalFormatSymbols dfs =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            dfs.setCurrencySymbol(getCurrentCurrencySymbol());
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(dfs);

            setPosCurPrefSuff(oNumFmt);
            // Negative numbers
            setNegCurPrefSuff(oNumFmt);
        }
        else if(m_iNumberType == 0)
        {
            setPosNumPrefSuff(oNumFmt);
            setNegNumPrefSuff(oNumFmt);
        }
        else if(m_iNumberType == 2 ||
                m_iNumberType == 3)
        {
            _setNegPctPrefSuff(oNumFmt);
        }

    }

    private void setTSeparator(NumberFormat oNumFmt)
    {

        // if the thousand separator is locale specific,
        // use the value for the number's locale.
        if(getThousandSeparator() == '0')
        {
            char defaultThousandSeparator = m_cThouSepLoc;

            DecimalFormatSymbols oDecFmtSymb =
                    ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
            oDecFmtSymb.setGroupingSeparator(defaultThousandSeparator);
            ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
            return;
        }
        // With '\0', grouping is turned off, but '\0' is still written into the symbols below.
        if(getThousandSeparator() == '\0')
        {
            oNumFmt.setGroupingUsed(false);
        }
        else
        {
            oNumFmt.setGroupingUsed(true);
        }
        DecimalFormatSymbols oDecFmtSymb =
                ((DecimalFormat) oNumFmt).getDecimalFormatSymbols();
        oDecFmtSymb.setGroupingSeparator(getThousandSeparator());
        ((DecimalFormat) oNumFmt).setDecimalFormatSymbols(oDecFmtSymb);
    }


    /**
     *  Appends the number pattern: the leading digit and the decimal places.
     *
     * @param  stringBuffer  is the string buffer to use
     */
    @Concealed
    private StringBuffer appendNumberFormatOEO(StringBuffer stringBuffer)
    {
        // A null buffer yields null, so chained callers receive null back.
        if(stringBuffer == null)
        {
            return null;
        }
        // Builds a DecimalFormat-style pattern. Example: with a leading zero and 2 digits the
        // buffer gets "0.00"; without a leading zero and with 0 digits it gets "#".
        if(isLeadingZero())
        {
            stringBuffer.append("0");
        }
        else
        {
            stringBuffer.append("#");
        }

        int nDecimalDigits = getDecimalDigit();

        if(nDecimalDigits > 0)
        {
            stringBuffer.append(".");
        }

        for(int nCount = 0; nCount < nDecimalDigits; nCount++)
        {
            stringBuffer.append("0");
        }

        return stringBuffer;
    }

    /**
     *  Appends the positive format.
     *
     * @param  stringBuffer  is the buffer to use
     */
    @Concealed
    private StringBuffer appendPositiveFormatOEO(StringBuffer stringBuffer)
    {
        if(stringBuffer == null)
        {
            return null;
        }

        // "$" and "1" stand for the symbol and the number, in the same code order as
        // setPosCurPrefSuff. The currency code takes precedence, and only when it is 13 is the
        // number code looked at. Codes with no case, such as 12, append nothing.
        if(getPosCurFmt() != 13)
        {
            switch(getPosCurFmtValue())
            {
                case 0:
                    stringBuffer.append("$1");
                    break;
                case 1:
                    stringBuffer.append("1$");
                    break;
                case 2:
                    stringBuffer.append("$ 1");
                    break;
                case 3:
                    stringBuffer.append("1 $");
                    break;
                case 4:
                    stringBuffer.append("+$1");
                    break;
                case 5:
                    stringBuffer.append("$1+");
                    break;
                case 6:
                    stringBuffer.append("+1$");
                    break;
                case 7:
                    stringBuffer.append("1+$");
                    break;
                case 8:
                    stringBuffer.append("1$+");
                    break;
                case 9:
                    stringBuffer.append("+1 $");
                    break;
                case 10:
                    stringBuffer.append("+$ 1");
                    break;
                case 11:
                    stringBuffer.append("1 $+");
                    break;
                default:
                    break;
            }
        }
        else if(getPosNumFmt() != 4)
        {
            switch(getPosNumFmtValue())
            {
                case 0:
                    stringBuffer.append("1");
                    break;
                case 1:
                    stringBuffer.append("+1");
                    break;
                case 2:
                    stringBuffer.append("1+");
                    break;
                default:
                    break;
            }
        }

        return stringBuffer;
    }
}
