package oracle.dss.util.format;
import java.util.HashMap;
import oracle.dss.rules.MergeableXML;
import oracle.dss.util.Utility;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Formatting settings that can be loaded from XML through MergeableXML. When m_jsfHashMap is set,
 * the loaded values are also collected into it.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat
    implements MergeableXML
{
    private HashMap m_jsfHashMap;

  /**
   * Reads formatting attributes from the node onto this object. A property that is missing leaves
   * its current value and flag unchanged, and the method always returns true.
   */
  @Override
  @Concealed
  public boolean setXML(ObjectNode node, String version, int flags)
  {
    PropertyNode pNode;
        
    boolean bVersionBeforePushbackIssue = false;
    boolean bVersionBefore_IncludingBooleanOutput = false;
    if(version != null && !version.equals(""))
    {
      bVersionBeforePushbackIssue = Utility.compareXMLVersions(version, "2.4.0.6") < 0;
      bVersionBefore_IncludingBooleanOutput = Utility.compareXMLVersions(version, "2.4.0.16") < 0;
    }

    pNode = node.getProperty("nfs"); 

    // When "nfs" is present, only the pattern and its type are read and the method returns at
    // once. Every other property in the node is ignored, including the used flags.
    if(pNode != null)
		{
      String nfs = pNode.getValueAsString();
      int numType = 0;
      pNode = node.getProperty("nft"); 

      if(pNode != null)
			{
        String tmp = pNode.getValueAsString();

        // An unrecognized or missing "nft" gives type 0.
        if(tmp.equals("ORACLE_PATTERN_STR"))
          numType = 1;
        else if(tmp.equals("BIBEANS_PATTERN_STR"))
				{
          numType = 2;
        }
				else
				{
          numType = 0;
        }
      }

      // With a map present, the pattern is only recorded in the map and initWithString is not
      // called. Without a map, the map is left untouched.
      if(m_jsfHashMap != null)
			{
        m_jsfHashMap.put("nfs", nfs);
        m_jsfHashMap.put("nft", numType);
      }
			else
			{
        initWithString(nfs, numType);
      }

      return true;
     }
			
     pNode = node.getProperty("numberType");
     boolean bUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isNumberTypeUsed();
         setNumberType(convertNumberTypeToInt(pNode.getValueAsString()));
            
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNumberTypeUsed() )
         {
             setNumberTypeUsed(bUsed);
         }
     }

     pNode = node.getProperty("thousandSeparator");  

     if(pNode != null)
		 {
         bUsed = isThousandSeparatorUsed();
        
         char thouSep;
            
         if( bVersionBeforePushbackIssue )
             thouSep = (char) pNode.getValueAsInteger();
         else
         {  	
             String thouSepStr = pNode.getValueAsString();
                
             if( thouSepStr.equals("THOU_SEP_BY_LOCALE") )
                 thouSep = '0';
             else            
                 thouSep = pNode.getValueAsCharacter();
         }        
            
         setThousandSeparator(thouSep);

         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isThousandSeparatorUsed() )
         {
             setThousandSeparatorUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("decimalSeparator");
     
     if(pNode != null)
		 {
         bUsed = isDecimalSeparatorUsed();
         
         char decSep;
        
         // Same encoding rule as the thousand separator above.
         if( bVersionBeforePushbackIssue )
             decSep = (char) pNode.getValueAsInteger();
         else
         {
  	         String decSepStr = pNode.getValueAsString();
        
            if( decSepStr.equals("DEC_SEP_BY_LOCALE") )
                decSep = '0';
            else            
                decSep = pNode.getValueAsCharacter();
         }		 
        
         setDecimalSeparator(decSep);

         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isDecimalSeparatorUsed() )
           {
               setDecimalSeparatorUsed(bUsed);
           }
     }
   
     pNode = node.getProperty("currencySymbol");

     if(pNode != null)
		 {
         bUsed = isCurrencySymbolUsed();
         setCurrencySymbol(pNode.getValueAsString());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isCurrencySymbolUsed() )
         {
             setCurrencySymbolUsed(bUsed);
         }
     }

     pNode = node.getProperty("leadingZero");

     if(pNode != null)
		 {
         bUsed = isLeadingZeroUsed();
         setLeadingZero(pNode.getValueAsBoolean());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isLeadingZeroUsed() )
         {
             setLeadingZeroUsed(bUsed);
         }
     }

     pNode = node.getProperty("decimalDigit");

     if(pNode != null)
		 {
         bUsed = isDecimalDigitUsed();
         setDecimalDigit(pNode.getValueAsInteger());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isDecimalDigitUsed() )
           {
              setDecimalDigitUsed(bUsed);
           }
       }

     pNode = node.getProperty("posNumFmt");
     // For the four positive/negative number and currency formats, the old flag is kept and
     // restored later, not straight after the setter. The restore happens only when no explicit
     // "...Used" property is present (see the else branches further down). An explicit flag always
     // wins over the restored one.
     boolean bOldPosNumFmtUsed = isPosNumFmtUsed();
     boolean bResetPosNumFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isPosNumFmtUsed();
         setPosNumFmt(convertPosNumFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isPosNumFmtUsed() )
         {
             bResetPosNumFmtUsed = true;
         }
     }

     pNode = node.getProperty("negNumFmt");
     boolean bOldNegNumFmtUsed = isNegNumFmtUsed();
     boolean bResetNegNumFmtUsed = false;
     // Set only when "negNumFmt" appears. The older-version default below relies on it, so it
     // never replaces a format that was given explicitly.
     boolean bNegNumFmtSpecified = false;
        
     if(pNode != null)
		 {
         bUsed = isNegNumFmtUsed();
         setNegNumFmt(convertNegNumFmtToInt(pNode.getValueAsString()));
         bNegNumFmtSpecified = true;
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNegNumFmtUsed() )
         {
             bResetNegNumFmtUsed = true;
         }
     }

     pNode = node.getProperty("posCurFmt");
        
     boolean bOldPosCurFmtUsed = isPosCurFmtUsed();
     boolean bResetPosCurFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isPosCurFmtUsed();
         setPosCurFmt(convertPosCurFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isPosCurFmtUsed() )
         {
             bResetPosCurFmtUsed = true;
         }
     }

     pNode = node.getProperty("negCurFmt");
        
     boolean bOldNegCurFmtUsed = isNegCurFmtUsed();
     boolean bResetNegCurFmtUsed = false;
        
     if(pNode != null)
		 {
         bUsed = isNegCurFmtUsed();
         setNegCurFmt(convertNegCurFmtToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isNegCurFmtUsed() )
         {
             bResetNegCurFmtUsed = true;
         }
     }

     pNode = node.getProperty("scaleFactor");

     if(pNode != null)
		 {
         bUsed = isScaleFactorUsed();
         setScaleFactor(convertScaleFactorToInt(pNode.getValueAsString()));
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleFactorUsed() )
         {
             setScaleFactorUsed(bUsed);
         }
     }

     pNode = node.getProperty("scaleDownThousands");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownThousandsUsed();
         String scaleD = pNode.getValueAsString();
                
         // The locale token is stored as "__sym_locale__". Any other string, empty ones included,
         // is passed through unchanged. The same rule applies to the millions, billions, trillions
         // and quadrillions blocks below.
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownThousands("__sym_locale__");
         else
             setScaleDownThousands(scaleD);
                 
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownThousandsUsed() )
         {
             setScaleDownThousandsUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("scaleDownMillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownMillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownMillions("__sym_locale__");
         else
             setScaleDownMillions(scaleD);
          if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownMillionsUsed() )
          {
              setScaleDownMillionsUsed(bUsed);
          }
     }

     pNode = node.getProperty("scaleDownBillions");

     if(pNode != null)
		 {
         bUsed = isScaleDownBillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownBillions("__sym_locale__");
         else
             setScaleDownBillions(scaleD);
		  
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownBillionsUsed() )
         {
             setScaleDownBillionsUsed(bUsed);
         }
     }

     pNode = node.getProperty("scaleDownTrillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownTrillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownTrillions("__sym_locale__");
         else
             setScaleDownTrillions(scaleD);
          if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownTrillionsUsed() )
          {
              setScaleDownTrillionsUsed(bUsed);
          }
     }

     pNode = node.getProperty("scaleDownQuadrillions");
        
     if(pNode != null)
		 {
         bUsed = isScaleDownQuadrillionsUsed();
         String scaleD = pNode.getValueAsString();
                
         if( scaleD.equals("SCALE_DOWN_SYMBOL_BY_LOCALE") )
             setScaleDownQuadrillions("__sym_locale__");
         else
             setScaleDownQuadrillions(scaleD);
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isScaleDownQuadrillionsUsed() )
         {
             setScaleDownQuadrillionsUsed(bUsed);
         }
     }
        
     pNode = node.getProperty("javaDateFormat");
    
     if(pNode != null)
		  {
         bUsed = isJavaDateFormatUsed();
         
         if("1.5.0.5".equals(version))
         {
             if( pNode.getValueAsString().equals("NULL") )
                 setJavaDateFormat("");
         }
         else
         setJavaDateFormat(pNode.getValueAsString());
		     if( !bVersionBefore_IncludingBooleanOutput && bUsed != isJavaDateFormatUsed() )
         {
             setJavaDateFormatUsed(bUsed);
         }
     }

     pNode = node.getProperty("oracleDateFormat");

     if(pNode != null)
		 {
         bUsed = isOracleDateFormatUsed();
         setOracleDateFormat(pNode.getValueAsString());
         if( !bVersionBefore_IncludingBooleanOutput && bUsed != isOracleDateFormatUsed() )
         {
             setOracleDateFormatUsed(bUsed);
         }
     }

     pNode = node.getProperty("ISOC");

     // Unlike the other attributes, ISOC has no used-flag save and restore here.
     if(pNode != null)
         setISOCurrency(pNode.getValueAsBoolean());
        
     // Only the two known strings change the value. An unrecognized string leaves the current
     // setting as it is.
     pNode = node.getProperty("negPctFmt");

     if(pNode != null)
		  {
         String tmp = pNode.getValueAsString(); 

         if(tmp.equals("NEG_PCTFMT_OP_NUM_PCT_CP"))
         {
             setNegPctFmt(1);
         }
		  else if(tmp.equals("NEG_PCTFMT_NEG_NUM_PCT"))
         {
              setNegPctFmt(0);
         }
     }
        
     // The explicit "...Used" properties are applied only after every value has been set. This
     // lets them override any flag a setter changed. Moving them above the value blocks would let
     // the setters overwrite them.
     pNode = node.getProperty("numberTypeUsed");
 
     if(pNode != null)
     {
         setNumberTypeUsed(pNode.getValueAsBoolean());
     }
        
     pNode = node.getProperty("thousandSeparatorUsed");

     if(pNode != null)
     {
         setThousandSeparatorUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("decimalSeparatorUsed");
    
     if(pNode != null)
     {
         setDecimalSeparatorUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("currencySymbolUsed");
    
     if(pNode != null)
     {
         setCurrencySymbolUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("leadingZeroUsed");
    
     if(pNode != null)
     {
         setLeadingZeroUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("decimalDigitUsed");
    
     if(pNode != null)
     {
         setDecimalDigitUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("posNumFmtUsed");
    
     if(pNode != null)
     {
         setPosNumFmtUsed(pNode.getValueAsBoolean());
     }
     else
		 {
         if( bResetPosNumFmtUsed )
         {
           setPosNumFmtUsed(bOldPosNumFmtUsed);
         }
     }

     pNode = node.getProperty("negNumFmtUsed");
    
     if(pNode != null)
		  {
         setNegNumFmtUsed(pNode.getValueAsBoolean());
         // Older versions may store "negNumFmtUsed" without "negNumFmt";
         // in that case a default "negNumFmt" is constructed.
         if( bVersionBefore_IncludingBooleanOutput && pNode.getValueAsBoolean() && !bNegNumFmtSpecified )
             setNegNumFmt(0);
     }
     else
     {
         if( bResetNegNumFmtUsed )
         {
             setNegNumFmtUsed(bOldNegNumFmtUsed);
         }
     }

     pNode = node.getProperty("posCurFmtUsed");
    
     if(pNode != null)
	   {
         setPosCurFmtUsed(pNode.getValueAsBoolean());
     }
	   else
     {
         if( bResetPosCurFmtUsed )
         {
             setPosCurFmtUsed(bOldPosCurFmtUsed);
		     }
     }

     pNode = node.getProperty("negCurFmtUsed");
    
     if(pNode != null)
	   {
         setNegCurFmtUsed(pNode.getValueAsBoolean());
     }
	   else
	   {
         if( bResetNegCurFmtUsed )
         {
            setNegCurFmtUsed(bOldNegCurFmtUsed);
		     }
     }

     pNode = node.getProperty("scaleFactorUsed");
    
     if(pNode != null)
	   {
         setScaleFactorUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownThousandsUsed");
    
     if(pNode != null)
	   {
         setScaleDownThousandsUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownMillionsUsed");
    
     if(pNode != null)
	   {
         setScaleDownMillionsUsed(pNode.getValueAsBoolean());
     }

     pNode = node.getProperty("scaleDownBillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownBillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("scaleDownTrillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownTrillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("scaleDownQuadrillionsUsed");
    
     if(pNode != null)
   {
         setScaleDownQuadrillionsUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("javaDateFormatUsed");
    
     if(pNode != null)
   {
         setJavaDateFormatUsed(pNode.getValueAsBoolean());
     }
    
     pNode = node.getProperty("oracleDateFormatUsed");
    
     if(pNode != null)
   {
         setOracleDateFormatUsed(pNode.getValueAsBoolean());
     }
        
     pNode = node.getProperty("negPctFmtUsed");
    
     if(pNode != null)
   {
         setNegPctFmtUsed(pNode.getValueAsBoolean());
     }
        
     // Only attributes whose used flag is set after loading are copied into the map, and each is
     // keyed by its XML property name. The values have also been applied to this object. ISOC is
     // copied according to its own used flag, even though no "ISOCUsed" property is read.
     if(m_jsfHashMap != null)
   {
         if(isNumberTypeUsed())
       {
             m_jsfHashMap.put("numberType", getNumberType());
         }

         if(isThousandSeparatorUsed())
       {
             m_jsfHashMap.put("thousandSeparator",
                                             getThousandSeparator());
         }

         if(isDecimalSeparatorUsed())
       {
             m_jsfHashMap.put("decimalSeparator",
                                             getDecimalSeparator());
         }

         if(isCurrencySymbolUsed())
       {
             m_jsfHashMap.put("currencySymbol", getCurrencySymbol());
         }

         if(isLeadingZeroUsed())
       {
             m_jsfHashMap.put("leadingZero", isLeadingZero());
         }

         if(isDecimalDigitUsed())
       {
             m_jsfHashMap.put("decimalDigit", getDecimalDigit());
         }

         if(isPosNumFmtUsed())
       {
             m_jsfHashMap.put("posNumFmt", getPosNumFmt());
         }

         if(isNegNumFmtUsed())
       {
             m_jsfHashMap.put("negNumFmt", getNegNumFmt());
         }

         if(isPosCurFmtUsed())
       {
             m_jsfHashMap.put("posCurFmt", getPosCurFmt());
         }

         if(isNegCurFmtUsed())
       {
             m_jsfHashMap.put("negCurFmt", getNegCurFmt());
         }

         if(isScaleFactorUsed())
       {
             m_jsfHashMap.put("scaleFactor", getScaleFactor());
         }

         if(isScaleDownThousandsUsed())
       {
             m_jsfHashMap.put("scaleDownThousands", getScaleDownThousands());
         }

         if(isScaleDownMillionsUsed())
       {
             m_jsfHashMap.put("scaleDownMillions", getScaleDownMillions());
         }

         if(isScaleDownBillionsUsed())
       {
             m_jsfHashMap.put("scaleDownBillions", getScaleDownBillions());
         }

		  if(isScaleDownTrillionsUsed())
         {
             m_jsfHashMap.put("scaleDownTrillions", getScaleDownTrillions());
         }

		  if(isScaleDownQuadrillionsUsed())
         {
             m_jsfHashMap.put("scaleDownQuadrillions", getScaleDownQuadrillions());
         }		

		  if(isISOCurrencyUsed())
		    {
          m_jsfHashMap.put("ISOC", isISOCurrency());
        }

		  if(isNegPctFmtUsed())
       {
             m_jsfHashMap.put("negPctFmt", getNegPctFmt());
         }
    }

    return true;
  }

  /**
   * Codes 2 and 3 both map to "percent", and any unknown code maps to "number". Because of this, 3
   * does not survive a round trip through getViewFormatNumType; it comes back as 2.
   */
  private String getConverterNumType(int type)
  {
    switch(type)
    {
    case 0: 
      return "number";

    case 1: 
      return "currency";

    case 2: 
      return "percent";
    case 3: 
      return "percent";  // N_P_S
    default:
      return "number";
    }
  }

  /**
   * Inverse of getConverterNumType. Any string other than "percent" or "currency" gives 0. A null
   * type throws NullPointerException.
   */
  private int getViewFormatNumType(String type)
  {
    int numType;
 
    if(type.equals("percent"))
      numType = 2;
    else if(type.equals("currency"))
      numType = 1;
    else
      numType = 0;

    return numType;
  }
    
  /**
   * Every converter below returns -1 for an unknown string and throws NullPointerException for a
   * null value. The result is passed straight to the setter without any check.
   */
  @Concealed
  public static int convertNumberTypeToInt(String value)
  {
    if(value.equals("NUMTYPE_GENERAL"))
      return 0;
    else if(value.equals("NUMTYPE_CURRENCY"))
      return 1;
    else if(value.equals("NUMTYPE_PERCENT"))
      return 2;
    else if(value.equals("N_P_S"))
      return 3;
    else return -1;
  }

  /**
   * The codes are not contiguous: 3 is never returned.
   */
  @Concealed
  public static int convertPosNumFmtToInt(String value)
  {
    if(value.equals("POS_NUMFMT_NUM"))
      return 0;
    else if(value.equals("POS_NUMFMT_POS_NUM"))
      return 1;
    else if(value.equals("POS_NUMFMT_NUM_POS"))
      return 2;
    else if(value.equals("POS_NUMFMT_BY_LOCALE"))
      return 4;
    else return -1;
   }

  /**
   * The codes do not follow the order of the names. For example, "POS_CURFMT_CUR_NUM_POS" gives 5
   * and "POS_CURFMT_POS_CUR_NUM" gives 4, and 12 is never returned. Keep each name paired with its
   * number, not with its position.
   */
  @Concealed
  public static int convertPosCurFmtToInt(String value)
  {
      if(value.equals("POS_CURFMT_CUR_NUM"))
      return 0;
      else if(value.equals("POS_CURFMT_NUM_CUR"))
      return 1;
      else if(value.equals("POS_CURFMT_CUR_SPAC_NUM"))
      return 2;
      else if(value.equals("POS_CURFMT_NUM_SPAC_CUR"))
      return 3;
      else if(value.equals("POS_CURFMT_CUR_NUM_POS"))
      return 5;
      else if(value.equals("POS_CURFMT_POS_CUR_NUM"))
      return 4;
      else if(value.equals("POS_CURFMT_NUM_POS_CUR"))
      return 7;
      else if(value.equals("POS_CURFMT_POS_NUM_CUR"))
      return 6;
      else if(value.equals("POS_CURFMT_POS_NUM_SPAC_CUR"))
      return 9;
      else if(value.equals("POS_CURFMT_NUM_CUR_POS"))
      return 8;
      else if(value.equals("POS_CURFMT_NUM_SPAC_CUR_POS"))
      return 11;
      else if(value.equals("POS_CURFMT_POS_CUR_SPAC_NUM"))
      return 10;
      else if( value.equals("POS_CURFMT_BY_LOCALE" ) )
      return 13;
      else return -1;
    }

  /**
   * As with the positive currency formats, several adjacent names swap codes, for example 5 and 4,
   * or 7 and 6. Code 11 is never returned.
   */
  public static int convertNegCurFmtToInt(String value)
  {
      if(value.equals("NEG_CURFMT_OP_CUR_NUM_CP"))
      return 0;
      else if(value.equals("NEG_CURFMT_NEG_CUR_NUM"))
      return 1;
      else if(value.equals("NEG_CURFMT_CUR_NEG_NUM"))
      return 2;
      else if(value.equals("NEG_CURFMT_CUR_NUM_NEG"))
      return 3;
      else if(value.equals("NEG_CURFMT_NEG_NUM_CUR"))
      return 5;
      else if(value.equals("NEG_CURFMT_OP_NUM_CUR_CP"))
      return 4;
      else if(value.equals("NEG_CURFMT_NUM_CUR_NEG"))
      return 7;
      else if(value.equals("NEG_CURFMT_NUM_NEG_CUR"))
      return 6;
      else if(value.equals("NEG_CURFMT_NEG_NUM_SPAC_CUR"))
      return 8;
      else if(value.equals("NEG_CURFMT_NEG_CUR_SPAC_NUM"))
      return 9;
      else if(value.equals("NEG_CURFMT_NUM_SPAC_CUR_NEG"))
      return 10;
      else if(value.equals("NEG_CURFMT_CUR_SPAC_NUM_NEG"))
      return 12;
      else if(value.equals("NEG_CURFMT_CUR_SPAC_NEG_NUM"))
      return 13;
      else if(value.equals("NEG_CURFMT_BY_LOCALE" ) )
      return 14;
      else return -1;
    }

  /**
   * Code 4 is never returned.
   */
  @Concealed
  public static int convertNegNumFmtToInt(String value)
  {
      if(value.equals("NEG_NUMFMT_OP_NUM_CP"))
      return 0;
      else if(value.equals("NEG_NUMFMT_NEG_NUM"))
      return 1;
      else if(value.equals("NEG_NUMFMT_NUM_NEG"))
      return 2;
      else if(value.equals("NEG_NUMFMT_NUM"))
      return 3;
      else if(value.equals("NEG_NUMFMT_BY_LOCALE"))
      return 5;
      else return -1;
     }

  @Concealed
  public static int convertScaleFactorToInt(String value)
  {
      if(value.equals("SCALEFACTOR_NONE"))
      return 0;
      else if(value.equals("SCALEFACTOR_THOUSANDS"))
      return 1;
      else if(value.equals("SCALEFACTOR_MILLIONS"))
      return 2;
      else if(value.equals("SCALEFACTOR_BILLIONS"))
      return 3;
      else if(value.equals("SCALEFACTOR_TRILLIONS"))
      return 4;
      else if(value.equals("SCALEFACTOR_QUADRILLIONS"))
      return 5;
      else return -1;
     }
}
