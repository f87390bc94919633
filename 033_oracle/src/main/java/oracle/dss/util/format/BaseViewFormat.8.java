package oracle.dss.util.format;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;
import oracle.dss.rules.MergeableXML;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Holds number and currency display settings; the methods here turn token-based format strings
 * into DecimalFormat patterns and layout codes.
 */
@CodeSharingSafe("StaticInitializer")
public class BaseViewFormat implements MergeableXML 
{

  @Concealed
  protected boolean m_bUseCallback = true; // false while a format string is being parsed

  private NumberFormat m_oNumberInstance = null;
  private NumberFormat m_oCurrencyInstance = null;
  private boolean m_initOracle = false;
 
  //Currency token is in form  L[string]
  private String processCurrencyToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
  {
    // currency token is processed only for format type 2
    if( nNumberFormatType != 2 )
      return strNumberFormatString;
    // Strips a leading L[symbol] and stores the symbol, for format type 2 only. "L[ab]99" stores
    // "ab" and returns "99", and "L[]99" stores "" and returns "99". A missing ] throws with the
    // text after L[.
    if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
           strNumberFormatString.startsWith( "L[" ) )
    {
      // found currency token, extract the currency value
      setCurrencySymbolUsed( false );
      
      // skip L[
      strNumberFormatString = strNumberFormatString.substring(2);

      // find the closing bracket
      int nIndex = strNumberFormatString.indexOf( "]" );
      if( nIndex == 0 )
      {
        // currency symbol is empty
        setCurrencySymbol( "" );
        strNumberFormatString = strNumberFormatString.substring(1);
      }
      else if( nIndex > 0 ) {
    	String strCurrency = strNumberFormatString.substring(0, nIndex);
        // currency symbol specified
        setCurrencySymbol( strCurrency );
        nIndex = strCurrency.length();
        // nIndex keeps its value from the search; the +1 also skips the ].
        strNumberFormatString = strNumberFormatString.substring(nIndex+1);
      }
      else
      {
        // no closing bracket
        throw new ParseException(strNumberFormatString, 0);
      }
    }
    return strNumberFormatString;
  }

  //Percent token is in the form %
  private String processPercentToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
  {
    // percent token is processed only for format type 2
    if( nNumberFormatType != 2 )
      return strNumberFormatString;
    // For type 2 a leading % is dropped and the number type becomes 3.
    if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
           strNumberFormatString.startsWith( "%" ) )
    {
      //found percent value remove it
      // skip %
      strNumberFormatString = strNumberFormatString.substring(1);
      // change the number type to 3
      setNumberType(3);
    }
    return strNumberFormatString;
  }

  
  /**
   * Strips one enclosing pair of parentheses for format type 2; other types and strings not
   * starting with ( are returned unchanged.
   */
  private String processParenToken(String strNumberFormatString, int nNumberFormatType) throws ParseException
   {
     if( nNumberFormatType != 2 )
       return strNumberFormatString;
     if( strNumberFormatString != null && strNumberFormatString.length() > 0 &&
            strNumberFormatString.startsWith( "(" ) )
     {
       // found open paren, strip the enclosing parens
      
       // skip open paren
       strNumberFormatString = strNumberFormatString.substring(1);

       
       // the closing paren must be the last character
       int nIndex = strNumberFormatString.indexOf( ")" );
       // The first ) must be the last character and must not directly follow the (. So "(99)"
       // returns "99", while "()" and "(9)9)" throw.
       if( nIndex > 0 && nIndex == strNumberFormatString.length() - 1 )
         strNumberFormatString = strNumberFormatString.substring(0, nIndex);
      
       else
       {
         // no closing paren?
         throw new ParseException(strNumberFormatString, 0);
       }
     }
    
     return strNumberFormatString;
    }


  	// oracle tokens.
  	private boolean initNumberFormatOracle(String strNumberFormatString, int nNumberFormatType)
	{
  		// Turns a token-based number format string into a DecimalFormat, stored as the number or
  		// currency instance, and sets the related format properties. Returns false on an unknown
  		// token, a leading , or G, a bad L[ or parenthesis, or a pattern DecimalFormat rejects.
  		// Only the successful end restores both flags set here; every return false leaves them as
  		// set.
  		m_bUseCallback = false;
  		m_initOracle = true;
		boolean bOccur = false;
		boolean currencyOccur = false;
		boolean bPercentOccur = false;
		boolean leadZero = false;
		boolean bPercent = false;
		boolean bCurrSpace = false; // use to track space after K for currency space prefix

    	// reset to some reasonable default values..
	 	setPosNumFmt( 4 );
	 	setNegNumFmt( 5 );

	 	setPosCurFmt( 13 );
	 	setNegCurFmt( 14 );

	 
	 	// set the separators
	 	char cUserSpecifiedDefault = '0';
	 	// '0' is the same value G and D set below, so only a literal , or . leaves a specific
	 	// separator character.
	 	setThousandSeparator( cUserSpecifiedDefault);
	 	setDecimalSeparator( cUserSpecifiedDefault);
		
	 	setScaleDownThousands( "__sym_locale__" );
	 	setScaleDownMillions( "__sym_locale__" );
	 	setScaleDownBillions( "__sym_locale__" );
	 	setScaleDownTrillions( "__sym_locale__" );
	 	setScaleDownQuadrillions( "__sym_locale__" );
		clearUsedBits();

		setLeadingTrailingBlanksUsed(false);

		setNegativeAngleBracketsUsed(false);
		setNegativeMinusSpaceUsed(false);
		setScaleFactor(0);

		String srcFmtString = strNumberFormatString;
		String dstFmtString = "";
		// The positive prefix starts with a blank matching the sign position; FM and S trim it.
		String posPrefix = " ";
		String negPrefix = "-";
		String posSuffix = "";
		String negSuffix = "";
		String sepPosNeg = ";";
		
	    boolean decSep = false;

	    setNumberType(0);
	    String strTokens;
	    strTokens = ", . $ 0 9 B VC- C D EEEE FM G K L[ L MI PR RN rn TM U V- V X % ( S";
	    StringTokenizer st;
	    String tokenString;
	    String tmpString;
	    while (srcFmtString.length() > 0) {
  	      // Each pass restarts the token list and tries the tokens in listed order against the
  	      // head of the remaining string. A match consumes its characters and breaks to the next
  	      // pass. A head that no token matches falls through to S, which returns false. The order
  	      // matters: L[ must come before L, and VC- and V- before V.
  	      st = new StringTokenizer(strTokens);
  	      while( st.hasMoreTokens() ) {
  	        tokenString = st.nextToken();
  	        if (tokenString.compareTo(",") == 0 || tokenString.compareTo("G") == 0) {
  	          if (srcFmtString.length() > 0) {
  	  	        tmpString = srcFmtString.substring(0,1);
  	  	        if (tmpString.compareTo(tokenString) == 0) {
		          // A group separator needs something already in the pattern, so a string starting
		          // with , or G is rejected.
		          if (dstFmtString.length() == 0) { // error cannot start with , or G
		            return false;
		          }
		          dstFmtString += ",";
		          if (tokenString.compareTo("G") == 0)
		            setThousandSeparator('0');
		          else
		        	setThousandSeparator(',');
  	  	          srcFmtString = srcFmtString.substring(1);
  	        	  
  	          	  break;
  		        }
  	          }
  	          else
  	        	break;
  	        }
  	        else if (tokenString.compareTo(".") == 0 || tokenString.compareTo("D") == 0) {
    	      if (srcFmtString.length() > 0) {
    	  	        tmpString = srcFmtString.substring(0,1);
    	  	        if (tmpString.compareTo(tokenString) == 0) {
           		      if (tokenString.compareTo("D") == 0)
          		        setDecimalSeparator('0');
          		      else
           		        setDecimalSeparator('.');
          		      dstFmtString += ".";
    	  	          srcFmtString = srcFmtString.substring(1);
      	        	  decSep = true;
    	          	  break;
    		        }
    	         }
    	         else
    	        	break;
  	        }  
  	        else if (tokenString.compareTo("$") == 0) {
            if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
	            posPrefix += "$";
	            negPrefix += "$";
    	        currencyOccur = true;
    	        setCurrencySymbol("$");
	            // set iscurrency symbol to iso false
	            setISOCurrency(false);  
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("0") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
		        dstFmtString += tokenString;
     	        // The leading zero is flagged only for a 0 before the decimal separator.
     	        if (decSep == false)
      	          leadZero = true;
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("9") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
    	        // After the decimal separator a 9 becomes a required digit unless FM came first.
    	        // So "99.99" gives "##.00" and "FM99.99" gives "##.##".
    	        if (decSep == true && isLeadingTrailingBlanksUsed() == false)
    	          dstFmtString += "0";
    	        else
    	          dstFmtString += "#";
	            srcFmtString = srcFmtString.substring(1);
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      }
  	      else if (tokenString.compareTo("B") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
 	            srcFmtString = srcFmtString.substring(1);
 	            bOccur = true;
  	            break;
  	          }
  	        }
		    else
  	        	break;
  	      } else if (tokenString.compareTo("K") == 0) {
  	        if (srcFmtString.length() > 0) {
  	  	      tmpString = srcFmtString.substring(0,1);
  	  	      if (tmpString.compareTo(tokenString) == 0) {
  	  	        srcFmtString = srcFmtString.substring(1);
    	        bCurrSpace = true;
  	  	        break;
  	  	      }
  	        }
		    else
  	        	break;
  	      } else if (tokenString.compareTo("L") == 0 || tokenString.compareTo("U") == 0) {
  	        if (srcFmtString.length() > 0) {
  	          tmpString = srcFmtString.substring(0,1);
			  if (tmpString.compareTo(tokenString) == 0) {
            dstFmtString += "\u00a4";
            currencyOccur = true;
            // set iscurrency symbol to iso false
            setISOCurrency(false);  
            srcFmtString = srcFmtString.substring(1);
  	            break;
		      }
  	        }
		    else
  	        	break;
		  } else if (tokenString.compareTo("C") == 0) {
  	        if (srcFmtString.length() > 0) {
 		      tmpString = srcFmtString.substring(0,1);
  	          if (tmpString.compareTo(tokenString) == 0) {
  	            dstFmtString += "\u00a4";
  	            currencyOccur = true;
  	            setISOCurrency(true);
  	            srcFmtString = srcFmtString.substring(1);
   	            break;
  	  	      }
  	        }
		    else
  	      	  break;
  	      } else if (tokenString.compareTo("L[") == 0) {
     		// L[ needs two characters; with one left, continue moves on to the single-letter L.
     		if (srcFmtString.length() > 1) {
  	          tmpString = srcFmtString.substring(0,2);
  	          if (tmpString.compareTo(tokenString) == 0) {
  	            try {
	                srcFmtString = processCurrencyToken( srcFmtString, nNumberFormatType );
  	                if (isCurrencySymbolUsed()) {
  	                  posPrefix += "$";
  	                  negPrefix += "$";
  	                  currencyOccur = true;
  	                  setISOCurrency(false);
   	                  break;
  	                }
  	              }
  		          catch( ParseException e )
  		          {
  		            return false;
  		          }
    		  }
          }
		  else
    	    continue;
        }        
        else if (tokenString.compareTo("(") == 0) {
          if (srcFmtString.length() > 0) {
    	    tmpString = srcFmtString.substring(0,1);
		    if (tmpString.compareTo(tokenString) == 0) {
   	          try {
    	          String strResult = processParenToken( srcFmtString, nNumberFormatType );
                      // processParenToken and processPercentToken change the string only for
                      // format type 2. For other types the unchanged result does not break, so a
                      // leading ( or % reaches S and the parse returns false.
                      if (!strResult.equals(srcFmtString))
    	          {
    	            negPrefix = "(";
    	            negSuffix = ")";
    	            posSuffix = " ";
    	            srcFmtString = strResult;
    	            break;
    	          }
    	        }
       			catch( ParseException e )
       			{
         		  return false;
       			}
		    }
	      }
		  else
        	break;
        } else if (tokenString.compareTo("EEEE") == 0) {
    	  if (srcFmtString.length() >= 4) {
            tmpString = srcFmtString.substring(0,4);
            if (tmpString.compareTo(tokenString) == 0) {
              // EEEE is skipped
        	  srcFmtString = srcFmtString.substring(4);
            break;
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("FM") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
      		   posPrefix = posPrefix.trim();
  			   srcFmtString = srcFmtString.substring(2);
  			   setLeadingTrailingBlanksUsed(true);
      		   break;
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("MI") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
   		      // MI moves the sign to a trailing "-" and clears both prefixes, including any $
   		      // already added.
   		      posSuffix = " ";
   		      negSuffix = "-";
   		      posPrefix = "";
   		      negPrefix = "";
		      srcFmtString = srcFmtString.substring(2);
		      setNegativeMinusSpaceUsed(true);
			  break;
			}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("PR") == 0) {
    	  if (srcFmtString.length() >= 2) {
            tmpString = srcFmtString.substring(0,2);
            if (tmpString.compareTo(tokenString) == 0) {
              srcFmtString = srcFmtString.substring(2);
			  // PR takes effect only as the last token; its two characters are consumed either
			  // way.
			  if(srcFmtString == null || srcFmtString.length()==0)
			  {
          	    negPrefix = "<";
          	    negSuffix = ">";
			    posSuffix = " ";
			    setNegativeAngleBracketsUsed(true);
              	break;
			  }
          	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("RN") == 0 || 
  			       tokenString.compareTo("rn") == 0 || 
  			       tokenString.compareTo("TM") == 0) {
  	      if (srcFmtString.length() >= 2) {
          tmpString = srcFmtString.substring(0,2);
          if (tmpString.compareTo(tokenString) == 0) {
          srcFmtString = srcFmtString.substring(2);
          break;
        	}
    	  }
		  else
    	    continue;
		} else if (tokenString.compareTo("%") == 0) {
          if (srcFmtString.length() > 0) {
            tmpString = srcFmtString.substring(0,1);
            if (tmpString.compareTo(tokenString) == 0) {
              try {
        	    String strResult = processPercentToken( srcFmtString, nNumberFormatType );
        	    if (!strResult.equals(srcFmtString))
        	    {
        	      bPercentOccur = true;
        	      srcFmtString = strResult;
        	      break;
        	    }
        	  }
        	  catch( ParseException e )
        	  {
        		return false;
        	  }
		    }
          
          }
		  else
        	break;
        }
		else if (tokenString.compareTo("X") == 0 || 
  			     tokenString.compareTo("VC-") == 0 || 
  			     tokenString.compareTo("V-") == 0 || 
  			     tokenString.compareTo("V") == 0) {
  		  int minLength = tokenString.length();
    	  if (srcFmtString.length() >= minLength) {
    		  tmpString = srcFmtString.substring(0, minLength);
    	      if (tmpString.compareTo(tokenString) == 0) {
	            try {
    	          String strResult = processScalingToken( srcFmtString, nNumberFormatType );
    	          if (!strResult.equals(srcFmtString))
    	          {
    	            srcFmtString = strResult;
    	            break;
    	          }
    	         }
        	     catch( ParseException e )
           	     {
        		    return false;
        	     }
    		  }
    	  }
		  else if (minLength > 1)
        	continue;
		  else
		    break;
		} else if (tokenString.compareTo("S") == 0) {
    	  if (srcFmtString.length() > 0) {
            tmpString = srcFmtString.substring(0,1);
            if (tmpString.compareTo(tokenString) == 0) {
          	  // A trailing S moves the sign after the number. The leading "-" is dropped from the
          	  // negative prefix, keeping anything after it, e.g. "-$" becomes "$".
          	  if (dstFmtString.length() > 0) {
         	    posSuffix = "+";
         	    negSuffix = "-";
   	            posPrefix = posPrefix.trim();
   	            if (negPrefix.length() > 1)
   	              negPrefix = negPrefix.substring(1);
   	            else
   	              negPrefix = "";
   	          }
   	          else { // no digits yet, the sign goes before the number
   	        	// A leading S yields posPrefix "+" (or "$+" after a $), and the negative prefix
   	        	// keeps its "-".
   	        	posPrefix = posPrefix.trim();
   	        	posPrefix += "+";
   	          }
    	          srcFmtString = srcFmtString.substring(1);
       	          break;
        	}
            // no token matches the remaining format string
            return false;
          }
		  else
        	break;
        } else
      	  return false;
	    }
	  }

	  // The pattern is posPrefix, digits, posSuffix, then ';', negPrefix, digits, negSuffix. For
	  // "99.99" this gives " ##.00;-##.00". With format type 2, "(99)" gives " ## ;(##)".
	  StringBuffer stringBuffer = new StringBuffer(posPrefix);
	  stringBuffer.append(dstFmtString);
	  stringBuffer.append(posSuffix);
	  stringBuffer.append(sepPosNeg);
	  stringBuffer.append(negPrefix);
	  stringBuffer.append(dstFmtString);
	  stringBuffer.append(negSuffix);
	  DecimalFormat decFmt;
	  decFmt = new DecimalFormat();
       
	  try
	  { 
		// Symbols come from the object's locale, or the JVM default when none is set, so
		// separators and the currency placeholder follow that locale.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(getLocale()!= null ? getLocale() : Locale.getDefault());
		decFmt.setDecimalFormatSymbols(dfs);
	    // applyPattern throws IllegalArgumentException for a malformed pattern; that and any other
	    // exception return false.
	    decFmt.applyPattern(stringBuffer.toString());
      } 
      catch( Exception e ) 
      {
        return false;
      }

      // With no , in the pattern the thousand separator becomes char 0, overriding the '0' or ','
      // chosen above.
      if(!decFmt.isGroupingUsed())
	  {
	    setThousandSeparator( (char)0 );
	  }
      
      // Decimal places are read back from the pattern, e.g. "##.00" gives 2.
      setDecimalDigit(decFmt.getMaximumFractionDigits());
      
      setLeadingZero(leadZero);
      
      if (currencyOccur == true) {
        // Currency wins over percent: the number type becomes 1 even after a % set it to 3.
        m_oCurrencyInstance = decFmt;
	    setNumberType(1);
				
		// Cuts the bracketed symbol so only its L remains, e.g. "L[ab]S99" becomes "LS99". This
		// stops the symbol's characters from being taken for L, C, K, S, 0 or 9 below.
		String nfString = new String(strNumberFormatString);
		int nIndexOB = nfString.indexOf("L[");
        if( nIndexOB > -1 )
        {
          int nIndexCB =  nfString.indexOf(']',nIndexOB);
          if( nIndexCB > -1 )
          {
            nfString = nfString.substring(0,nIndexOB+1) + nfString.substring(nIndexCB+1);
          }
        }
		
		//Find the Currency sign if VC  - make VC-, C
	    int nIndexCurrency = nfString.indexOf('L');
		if( nIndexCurrency < 0 )
		{
		  // search for VC-
		  int nIndexVC = nfString.indexOf("VC-");
		  nIndexCurrency = nfString.indexOf('C');
		  if( nIndexVC > -1 && nIndexCurrency == nIndexVC+1 && nfString.length() - 1 > (nIndexVC + 1) )
	  	  {
	    	// look for the second occurance of C
	    	nIndexCurrency = nfString.indexOf('C', nIndexVC + 2 );
		  }
		}

       
		//K
		int nIndexSpace = -1;
  	    if (bCurrSpace) 
  	      nIndexSpace = nfString.indexOf('K');
  	    
  	    //S
 		int nIndexSign = nfString.indexOf('S');

  		
  		//find an indication of user numbers
  		int nIndexZero = nfString.indexOf('0');
		int nIndexNine = nfString.indexOf('9');
		// Math.min returns -1 if either digit kind is missing, so the one present is used instead.
		// With neither present, the index is -1.
		int nIndexNumber = Math.min( nIndexZero, nIndexNine );
		if( nIndexZero < 0 )
			nIndexNumber = nIndexNine;
		if( nIndexNine < 0 )
		  nIndexNumber = nIndexZero;
  		
		// Layout codes come from where the currency mark, K, S and the first digit sit in the
		// string. Example "LS99": currency 0, sign 1, digit 2 and no K give positive code 0 and
		// negative code 2.
		if (nIndexCurrency == 0) {
	      if (nIndexSign > nIndexNumber && nIndexSpace < 0)
  	        setPosCurFmt(5);
	      else 
	      	  if (nIndexSpace == 1)
    	      	  setPosCurFmt(2);
    	      else
    	        setPosCurFmt(0);
  		  // An absent S has index -1, so it takes the else branch.
  		  if (nIndexSign > nIndexCurrency) {
  		 	if (nIndexSign < nIndexNumber) {
  		 	  if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexSign)
      	        setNegCurFmt(13);
  		 	  else
  		 		setNegCurFmt(2);
	        }
  	        else {
  	          if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber)
      	        setNegCurFmt(12);
  	          else
      	        setNegCurFmt(3);
  	        }
  		  }
  		  else {
  		    if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber)
	          setNegCurFmt(9);
	        else 
   		      setNegCurFmt(1);
	      }
  		}
  		else if (nIndexCurrency == 1 && nIndexSign == 0){
  		  if (nIndexSpace > nIndexCurrency && nIndexSpace < nIndexNumber) {
  		    setPosCurFmt(10); 
  		    setNegCurFmt(9);  
  		  }
  		  else {
  		    setPosCurFmt(4);
  		    setNegCurFmt(1);
  		  }
  		}
  	    else if (nIndexSign > nIndexCurrency && nIndexCurrency != -1){
  	      if (nIndexSpace != -1 && nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency) {
  	        setPosCurFmt(11);
  	        setNegCurFmt(10);
  	      }
  	      else {
  	        setPosCurFmt(8);
  	        setNegCurFmt(7);
  	      }
  		}
		else if (nIndexCurrency > nIndexNumber) {// right currency tok pos
		  if (nIndexSpace != -1 && nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency) {
		 	if (nIndexSign > -1 && nIndexSign < nIndexNumber)
	  		  setPosCurFmt(9);
		 	else
		      setPosCurFmt(3);
		  }
		  else {
		 	if (nIndexSign > -1 && nIndexSign < nIndexNumber)
		      setPosCurFmt(6);
		 	else if (nIndexSign > -1 && nIndexSign > nIndexNumber && nIndexSign < nIndexCurrency)
		 	  setPosCurFmt(7);
		 	else
			  setPosCurFmt(1);
		  }
		  if (nIndexSign > nIndexNumber)
		    setNegCurFmt(6);
		  else if (negPrefix.startsWith("(") && negSuffix.endsWith(")"))
		    setNegCurFmt(4);
		  else if (nIndexSpace > nIndexNumber && nIndexSpace < nIndexCurrency)
	  	    setNegCurFmt(8);
	  	  else
		    setNegCurFmt(5);
		}
		else {
		  // Also reached when the currency index is -1.
		  setPosCurFmt(0);
		  if (negPrefix.startsWith("(") && negSuffix.endsWith(")")) {
		    if (nIndexNumber < nIndexCurrency)
		      setNegCurFmt(4);
		    else
		      setNegCurFmt(0);
		  }
		  else
		    setNegCurFmt(1);
		}
  		  
	  } 
	  else {
        // No currency symbol
        m_oNumberInstance = decFmt;

        // Number codes change only on these exact affix values; otherwise the defaults 4 and 5 set
        // at the start stay.
        if (posPrefix.equals("+"))
          setPosNumFmt(1);
        else if (posSuffix.equals("+"))
          setPosNumFmt(2);
        
      	if (negSuffix.equals("-"))
      		setNegNumFmt(2);
      	else if (negPrefix.equals("(") && negSuffix.equals(")"))
      		setNegNumFmt(0);
      	else if (negPrefix.equals("-"))
    		setNegNumFmt(1);
      }
      if (bPercentOccur) {
        if (negPrefix.indexOf("(") > -1 && negSuffix.indexOf(")") > -1)
         setNegPctFmt(1);
       else
    	 setNegPctFmt(0);
      }
      m_bUseCallback = true;
      m_initOracle = false;
      return true;
	}

	/**
	 * Derives the currency layout codes only from the positions of the first L, S and digit; null
	 * or empty input leaves them unchanged.
	 */
	private void  setCurrencyNumberFormat(String strNumberFormatString)
    {
      if (strNumberFormatString == null || strNumberFormatString.length()==0)
        return;
      
	  int nIndexCurrency = strNumberFormatString.indexOf('L');
	  int nIndexSign = strNumberFormatString.indexOf('S');
  	  int nIndexZero = strNumberFormatString.indexOf('0');
      int nIndexNine = strNumberFormatString.indexOf('9');
	  int nIndexNumber = Math.min( nIndexZero, nIndexNine );
	  if( nIndexZero < 0 )
	    nIndexNumber = nIndexNine;
	  else if( nIndexNine < 0 )
	    nIndexNumber = nIndexZero;
	  boolean bUseCurrency = nIndexCurrency != -1;
	  boolean bUseSign = nIndexSign != -1;
	  boolean bUseNumber = nIndexNumber != -1;
	  
      if (nIndexCurrency == 0) {
        if (nIndexNumber > nIndexSign && bUseSign)
      	setNegCurFmt(2);
        
        setPosCurFmt(0);
        setPosCurFmt(4);
  		  if (nIndexSign > nIndexCurrency) {
  		 	if (nIndexSign < nIndexNumber)
  		 	  setNegCurFmt(2);
  		 	else
  		      setNegCurFmt(3);
  		  }
  		  else
	   		setNegCurFmt(1);
  		}
  		else if (nIndexCurrency == 1 && nIndexSign == 0){
  		  setPosCurFmt(4);
  		  setNegCurFmt(1);
  		}
  	    else if (nIndexSign > nIndexCurrency){
  		  setPosCurFmt(8);
  		  setNegCurFmt(7);
  		}
  		else if (nIndexCurrency > nIndexSign) {// right currency tok pos
  		  setPosCurFmt(1);
			if (nIndexSign > nIndexNumber)
			  setNegCurFmt(6);
			else
			  setNegCurFmt(5);
  		}
    }

}
