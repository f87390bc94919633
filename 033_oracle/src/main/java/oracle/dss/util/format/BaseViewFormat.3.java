package oracle.dss.util.format;
import java.util.HashMap;
import java.util.Locale;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.xml.ObjectNode;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Writes view-format settings into an ObjectNode named "ViewFormat". Unless every property is
 * requested, only values that differ from their defaults, or whose Used flag is set, are written.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML {

  /**
   * Default for the format string, used as the baseline in getXML. Because it is null, nfs is
   * written whenever the getter returns a non-null string.
   */
  private static final String numberFormatString = null;
  /**
   * The char '0' stands for "take the separator from the locale"; getXML writes it as
   * THOU_SEP_BY_LOCALE.
   */
  private char d_thousandSeparator = '0';
  /**
   * The char '0' means "decimal separator by locale"; it is also the baseline for deciding whether
   * to write the value.
   */
  private char d_decimalSeparator = '0';
  /**
   * Baseline currency symbol. A different symbol is written only while m_locale is null.
   */
  private String d_currencySymbol = "$";
  private Locale m_locale = null;

  /**
   * Returns null when no property was added, so an unchanged format yields no node at all. Numeric
   * codes are written as symbolic names, and a code with no name in its chain writes no value.
   */
  @Override
  @Concealed
  public ObjectNode getXML(boolean allProperties, boolean hasMdvBaseStyle) {
    ObjectNode styleNode = new ObjectNode("ViewFormat");
    boolean hasproperties = false;

    // A format string takes over the whole node: only nfs and nft are written and the method
    // returns here. None of the individual settings or Used flags below are written in this mode.
    if (isNumberFormatStringUsed()) {
      if (allProperties || (getNumberFormatString() != numberFormatString)) {
        styleNode.addProperty("nfs", getNumberFormatString());
        hasproperties = true;
      }
      // Type 0 is the default, so it is written only when allProperties is set.
      if (allProperties || (getNumberFormatType() != 0)) {
        int tmp = getNumberFormatType();
        if (tmp == 1) 
          styleNode.addProperty("nft", "ORACLE_PATTERN_STR");
        else if (tmp == 0)
          styleNode.addProperty("nft", "OEO_PATTERN_STR");
        else if (tmp == 2)
                styleNode.addProperty("nft", "BIBEANS_PATTERN_STR");
        hasproperties = true;
      }    
      if (hasproperties)
        return styleNode;
      return null;
    }
      
    // Every block below has the same rule: write when allProperties is set, when the Used flag is
    // true, or when the value differs from its default. Here the default is 0, NUMTYPE_GENERAL.
    if (allProperties || isNumberTypeUsed() || (0 != getNumberType())) {
      int tmp = getNumberType();
      if (tmp == 0)
        styleNode.addProperty("numberType", "NUMTYPE_GENERAL");
      else if (tmp == 1)
        styleNode.addProperty("numberType", "NUMTYPE_CURRENCY");
      else if (tmp == 2)
        styleNode.addProperty("numberType", "NUMTYPE_PERCENT");
      else if (tmp == 3)
        styleNode.addProperty("numberType", "N_P_S");
	  
      hasproperties = true;
    }

    if (allProperties || isThousandSeparatorUsed() || ('0' != getThousandSeparator())) {
      // A value equal to the '0' default is written as the by-locale name; any other char is
      // written as it is.
      if(getThousandSeparator()== this.d_thousandSeparator)
        styleNode.addProperty("thousandSeparator", "THOU_SEP_BY_LOCALE");
      else
      styleNode.addProperty("thousandSeparator", getThousandSeparator());
      hasproperties = true;
    }

    if (allProperties || isDecimalSeparatorUsed() || (this.d_decimalSeparator != getDecimalSeparator())) {
      if (getDecimalSeparator() == '0')
        styleNode.addProperty("decimalSeparator", "DEC_SEP_BY_LOCALE");
      else  
      styleNode.addProperty("decimalSeparator", getDecimalSeparator());
      hasproperties = true;
    }
   
    // && binds tighter than ||, so the m_locale test guards only the not-"$" clause. With
    // allProperties or the Used flag, the symbol is written whatever the locale.
    if (allProperties || isCurrencySymbolUsed() || (!this.d_currencySymbol.equals(getCurrencySymbol())) &&(this.m_locale==null)) {
      styleNode.addProperty("currencySymbol", getCurrencySymbol());
      hasproperties = true;
    }
    
    // leadingZero defaults to true, so it is written only when it is false.
    if (allProperties || (true != isLeadingZero())){
      styleNode.addProperty("leadingZero", isLeadingZero());
      hasproperties = true;
    }
    
    if (allProperties || isDecimalDigitUsed() || (0 != getDecimalDigit())) {
      styleNode.addProperty("decimalDigit", getDecimalDigit());
      hasproperties = true;
    }
    
    
    // The default is 4, POS_NUMFMT_BY_LOCALE.
    if (allProperties || isPosNumFmtUsed() || (4 != getPosNumFmt())) {
      int tmp = getPosNumFmt();
      if (tmp == 0)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_NUM");
      else if (tmp == 1)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_POS_NUM");
      else if (tmp == 2)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_NUM_POS");
      else if (tmp == 4)
        styleNode.addProperty("posNumFmt", "POS_NUMFMT_BY_LOCALE");
      hasproperties = true;
    }
    // The default is 5, NEG_NUMFMT_BY_LOCALE.
    if (allProperties || isNegNumFmtUsed() || (5 != getNegNumFmt())) {
      int tmp = getNegNumFmt();
      if (tmp == 0)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_OP_NUM_CP");
      else if (tmp == 1)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NEG_NUM");
      else if (tmp == 2)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NUM_NEG");
      else if (tmp == 3)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_NUM");
      else if (tmp == 5)
        styleNode.addProperty("negNumFmt", "NEG_NUMFMT_BY_LOCALE");
      hasproperties = true;
    }
    
    // The default is 13, POS_CURFMT_BY_LOCALE. Codes are not in numeric order in the chain; each
    // maps to its own name.
    if (allProperties || isPosCurFmtUsed() || (13 != getPosCurFmt())) {
      int tmp = getPosCurFmt();
      if (tmp == 0)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_NUM");
      else if (tmp == 1)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_CUR");
      else if (tmp == 2)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_SPAC_NUM");
      else if (tmp == 3)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_SPAC_CUR");
      else if (tmp == 5)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_CUR_NUM_POS");
      else if (tmp == 4)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_CUR_NUM");
      else if (tmp == 7)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_POS_CUR");
      else if (tmp == 6)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_NUM_CUR");
      else if (tmp == 9)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_NUM_SPAC_CUR");
      else if (tmp == 8)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_CUR_POS");
      else if (tmp == 11)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_NUM_SPAC_CUR_POS");
      else if (tmp == 10)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_POS_CUR_SPAC_NUM");
      else if (tmp == 13)
        styleNode.addProperty("posCurFmt", "POS_CURFMT_BY_LOCALE");
      hasproperties = true;
    }
    // The default is 14, NEG_CURFMT_BY_LOCALE.
    if (allProperties || isNegCurFmtUsed() || (14 != getNegCurFmt())) {
      int tmp = getNegCurFmt();
      if (tmp == 0)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_OP_CUR_NUM_CP");
      else if (tmp == 1)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_CUR_NUM");
      else if (tmp == 2)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_NEG_NUM");
      else if (tmp == 3)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_NUM_NEG");
      else if (tmp == 2)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_NEG_NUM");
      else if (tmp == 5)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_NUM_CUR");
      else if (tmp == 6)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_NEG_CUR");
      else if (tmp == 7)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_CUR_NEG");
      else if (tmp == 8)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_NUM_SPAC_CUR");
      else if (tmp == 9)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NEG_CUR_SPAC_NUM");
      else if (tmp == 10)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_NUM_SPAC_CUR_NEG");
      else if (tmp == 12)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_SPAC_NUM_NEG");
      else if (tmp == 13)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_CUR_SPAC_NEG_NUM");
      else if (tmp == 14)
        styleNode.addProperty("negCurFmt", "NEG_CURFMT_BY_LOCALE");
      hasproperties = true;
    }

    // The default is 0, SCALEFACTOR_NONE. For example, 2 is written as SCALEFACTOR_MILLIONS.
    if (allProperties || isScaleFactorUsed() || (0 != getScaleFactor())) {
      int tmp = getScaleFactor();
      if (tmp == 0)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_NONE");
      else if (tmp == 1)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_THOUSANDS");
      else if (tmp == 2)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_MILLIONS");
      else if (tmp == 3)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_BILLIONS");
      else if (tmp == 4)
        styleNode.addProperty("scaleFactor", "SCALEFACTOR_TRILLIONS");
      else if (tmp == 5)
      styleNode.addProperty("scaleFactor", "SCALEFACTOR_QUADRILLIONS");
      hasproperties = true;
    }
    
    // "__sym_locale__" is the sentinel for a locale-chosen symbol. It is written as
    // SCALE_DOWN_SYMBOL_BY_LOCALE; any other string is written as it is. The same rule applies to
    // the four blocks below.
    if (allProperties || isScaleDownThousandsUsed() || (!"__sym_locale__".equals(getScaleDownThousands()))) {
      if(getScaleDownThousands().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownThousands", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else   
      styleNode.addProperty("scaleDownThousands", getScaleDownThousands());
      hasproperties = true;
    }
    

    if (allProperties || isScaleDownMillionsUsed() || (!"__sym_locale__".equals(getScaleDownMillions()))) {
      if(getScaleDownMillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownMillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else  
      styleNode.addProperty("scaleDownMillions", getScaleDownMillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownBillionsUsed() || (!"__sym_locale__".equals(getScaleDownBillions()))) {
      if(getScaleDownBillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownBillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else  
      styleNode.addProperty("scaleDownBillions", getScaleDownBillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownTrillionsUsed() || (!"__sym_locale__".equals(getScaleDownTrillions()))) {
      if(getScaleDownTrillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownTrillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else 
      styleNode.addProperty("scaleDownTrillions", getScaleDownTrillions());
      hasproperties = true;
    }
    if (allProperties || isScaleDownQuadrillionsUsed() || (!"__sym_locale__".equals(getScaleDownQuadrillions()))) {
      if(getScaleDownQuadrillions().equals("__sym_locale__"))
        styleNode.addProperty("scaleDownQuadrillions", "SCALE_DOWN_SYMBOL_BY_LOCALE");
      else 
      styleNode.addProperty("scaleDownQuadrillions", getScaleDownQuadrillions());
      hasproperties = true;
    }
    // Date formats default to the empty string, so a non-empty pattern is always written.
    String temp = getJavaDateFormat();
    if (allProperties || isJavaDateFormatUsed() || (!"".equals(temp))) {
      styleNode.addProperty("javaDateFormat", getJavaDateFormat());
      hasproperties = true;
    }

    temp = getOracleDateFormat();
    if (allProperties || isOracleDateFormatUsed() || (!"".equals(temp))) {
      styleNode.addProperty("oracleDateFormat", getOracleDateFormat());
      hasproperties = true;
    }
    
    // ISOC defaults to false and is written only when it is true.
    if (allProperties || (false != isISOCurrency())) {
      styleNode.addProperty("ISOC", isISOCurrency());
      hasproperties = true;
    }
        
    // Only codes 0 and 1 have names. Any other code writes nothing and does not make the node
    // non-empty.
    if(allProperties || isNegPctFmtUsed() || getNegPctFmt() != 0){
      int t = getNegPctFmt();
      boolean addinfo = false;
      switch (t){
        case 0 : 
          styleNode.addProperty("negPctFmt", "NEG_PCTFMT_NEG_NUM_PCT");
          addinfo = true;
        break;
        case 1 : 
          styleNode.addProperty("negPctFmt", "NEG_PCTFMT_OP_NUM_PCT_CP");
          addinfo = true;
        break;
        
      }      
      if(addinfo){
        hasproperties = true;
      }
    }
    // Each Used flag defaults to false, so it is written only when it is true or when
    // allProperties is set.
    if (allProperties || (false != isNumberTypeUsed())) {
      styleNode.addProperty("numberTypeUsed", isNumberTypeUsed());
      hasproperties = true;
    }
        
    if (allProperties || (false != isThousandSeparatorUsed())) {
      styleNode.addProperty("thousandSeparatorUsed", isThousandSeparatorUsed());
      hasproperties = true;
    }
    
    if (allProperties || (false != isDecimalSeparatorUsed())) {
      styleNode.addProperty("decimalSeparatorUsed", isDecimalSeparatorUsed());
      hasproperties = true;
    }

    if (allProperties || (false != isCurrencySymbolUsed())) {
      styleNode.addProperty("currencySymbolUsed", isCurrencySymbolUsed());
      hasproperties = true;
    }

    if (allProperties || (false != isLeadingZeroUsed()) ) {
      styleNode.addProperty("leadingZeroUsed", isLeadingZeroUsed());
      hasproperties = true;
    } 
    if (allProperties || (false != isDecimalDigitUsed()) ) {
      styleNode.addProperty("decimalDigitUsed", isDecimalDigitUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isPosNumFmtUsed()) ) {
      styleNode.addProperty("posNumFmtUsed", isPosNumFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isNegNumFmtUsed()) ) {
      styleNode.addProperty("negNumFmtUsed", isNegNumFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isPosCurFmtUsed()) ) {
      styleNode.addProperty("posCurFmtUsed", isPosCurFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isNegCurFmtUsed()) ) {
      styleNode.addProperty("negCurFmtUsed", isNegCurFmtUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleFactorUsed()) ) {
      styleNode.addProperty("scaleFactorUsed", isScaleFactorUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownThousandsUsed())) {
      styleNode.addProperty("scaleDownThousandsUsed", isScaleDownThousandsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownMillionsUsed())) {
      styleNode.addProperty("scaleDownMillionsUsed", isScaleDownMillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownBillionsUsed())) {
      styleNode.addProperty("scaleDownBillionsUsed", isScaleDownBillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownTrillionsUsed())) {
      styleNode.addProperty("scaleDownTrillionsUsed", isScaleDownTrillionsUsed());
      hasproperties = true;
    }
    if (allProperties || (false != isScaleDownQuadrillionsUsed())) {
      styleNode.addProperty("scaleDownQuadrillionsUsed", isScaleDownQuadrillionsUsed());
      hasproperties = true;
    }
      if (allProperties || (false != isJavaDateFormatUsed())) {
        styleNode.addProperty("javaDateFormatUsed", isJavaDateFormatUsed());
        hasproperties = true;
      }
      if (allProperties || (false != isOracleDateFormatUsed())) {
        styleNode.addProperty("oracleDateFormatUsed", isOracleDateFormatUsed());
        hasproperties = true;
      }
      if (allProperties || (false != isNegPctFmtUsed())) {
        styleNode.addProperty("negPctFmtUsed", isNegPctFmtUsed());
        hasproperties = true;
      }
    
    // Null tells the caller that there was nothing to store for this format.
    if (hasproperties) {
      return styleNode;
    } 
    else {
      return null;
    }
  }

  /**
   * Set only while the four-argument setXML is running; it is null at all other times.
   */
  private HashMap m_jsfHashMap;

  /**
   * Makes jsfMap available to the three-argument setXML through the field. The finally block
   * clears the field even if that call throws, so the map is not kept after this method returns.
   */
  public boolean setXML(ObjectNode xmlViewFormat, String jsfPath, int reloadType, HashMap jsfMap) {
    m_jsfHashMap = jsfMap;
    try {
      return setXML(xmlViewFormat, jsfPath, reloadType);
    } finally {
      m_jsfHashMap = null;
    }
  }
  
}
