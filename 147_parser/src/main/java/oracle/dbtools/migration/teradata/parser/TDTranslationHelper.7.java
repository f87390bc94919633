package oracle.dbtools.migration.teradata.parser;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class TDTranslationHelper 
{	
	/**
	 * Must hold cast_to_interval, cast_to_type, cast_to_time, cast_to_date and apply_formatting.
	 */
	private StringTemplateGroup _templates;

	/**
	 * Must be set before any tree method is called. Every node creation and copy goes through it,
	 * and a null adaptor throws NullPointerException.
	 */
	private TreeAdaptor _adaptor = null;
	
	/**
	 * If the data attributes of the expression hold a format node (94) ahead of any
	 * node of type 1035, wraps the expression in a call to
	 * TERADATA_UTILITIES.APPLY_FORMAT(expression, format).
	 * 
	 * @param expr
	 * @return TDWalkerTree - the new expression, or expr unchanged
	 */

	private TDWalkerTree processExpressionForDataAttributes(TDWalkerTree expr)
	{
		TDWalkerTree retval = null;
		TDWalkerTree errantParenNode = null;
		TDWalkerTree errantIntervalPhrase = null;
		TDWalkerTree errantExpression = null;

		TDWalkerTree refDataNode = null;
		TDWalkerTree refSubExprNode = null;
		TDWalkerTree refDataSubExprNode = null;
		TDWalkerTree refAttribNode = null;
		TDWalkerTree refFormatNode = null;
		TDWalkerTree newUtility = null;
		String fixme = null;
		// -911 marks "not found". Child indexes are never negative, so it cannot clash with a real
		// position.
		int attribIndex = -911;
		int formatIndex = -911;

		if ( expr != null )
		{
			retval = expr;
			// find data_attributes:
			refDataNode = (TDWalkerTree) expr.getFirstChildWithType(1031);

			if ( refDataNode != null )
			{
				refAttribNode = (TDWalkerTree) refDataNode.getFirstChildWithType(1035);
				if ( refAttribNode != null ) { attribIndex = refAttribNode.getChildIndex(); }

				refFormatNode = (TDWalkerTree) refDataNode.getFirstChildWithType(94);
				if ( refFormatNode != null ) { formatIndex = refFormatNode.getChildIndex(); }

				// the format node must come before the other attribute node:
				if ( formatIndex != -911 && (attribIndex == -911 || formatIndex < attribIndex) )
				{
					// we need to make a couple of new nodes:
					newUtility = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
					// Built shape: COMPOUND_EXPR > SUB_EXPR > UDF(OBJECT_NAME(TERADATA_UTILITIES,
					// APPLY_FORMAT), copy of expr's SUB_EXPR, COMPOUND_EXPR > SUB_EXPR > format
					// text).
					refSubExprNode = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
					refDataSubExprNode = (TDWalkerTree) _adaptor.create(999, "UDF");
					TDWalkerTree obj_name = (TDWalkerTree) _adaptor.create(1011, "OBJECT_NAME");
					TDWalkerTree package_name = (TDWalkerTree) _adaptor.create(967, "TERADATA_UTILITIES");
					TDWalkerTree function_name = (TDWalkerTree) _adaptor.create(967, "APPLY_FORMAT");            
					obj_name.addChild(package_name);
					obj_name.addChild(function_name);
					refDataSubExprNode.addChild(obj_name);
					TDWalkerTree exprSubNode = (TDWalkerTree) expr.getFirstChildWithType(1033);
					// Copied so the original sub-expression stays attached to expr. The new tree
					// shares no nodes with it.
					refDataSubExprNode.addChild((TDWalkerTree)_adaptor.dupTree(exprSubNode));
					TDWalkerTree parmCompNode = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
					TDWalkerTree parmSubNode = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
					// The format node must have a first child, or toString on null throws
					// NullPointerException.
					fixme = refFormatNode.getChild(0).toString();

					TDWalkerTree fmtNode = (TDWalkerTree) _adaptor.create(967, fixme);
					parmSubNode.addChild(fmtNode);
					parmCompNode.addChild(parmSubNode);
					refDataSubExprNode.addChild(parmCompNode); 
					refSubExprNode.addChild(refDataSubExprNode);
					newUtility.addChild(refSubExprNode);
					retval = newUtility;
				}
			}
		}

		return retval;
	} //  processExpressionForDataAttributes
	
	/**
	 * If the data attributes include UPPERCASE, wraps the sub-expression of expr
	 * in an UPPER string function.
	 * 
	 * @param candidate - the expression that might contain data attributes
	 * @param expr - the current set of expression nodes, if any
	 * @return TDWalkerTree - the new expression, or expr unchanged
	 */
	
	private TDWalkerTree processDataAttributeForUppercase(TDWalkerTree candidate, TDWalkerTree expr)
	{
		TDWalkerTree retval = null;
		TDWalkerTree newUtility = null;
		TDWalkerTree dataAttribs = null;
		TDWalkerTree upperNode = null;
		TDWalkerTree stringFcnNode = null;
		TDWalkerTree refNode = null;
		TDWalkerTree refSubExprNode = null;
		TDWalkerTree upperTextNode = null;
		
		if ( candidate != null )
		{
			// assign the back-up value:
			retval = expr;
			
			dataAttribs = (TDWalkerTree) candidate.getFirstChildWithType(1031);
            if ( dataAttribs != null && dataAttribs.getFirstChildWithType(162) != null )
            {
                // we need to make a couple of new nodes:
            	newUtility = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
                refSubExprNode = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
 
                stringFcnNode = (TDWalkerTree) _adaptor.create(1056, "STRING_FUNCTION");
                upperTextNode = (TDWalkerTree) _adaptor.create(162, "UPPER");
                
                // Only a compound expression supplies the operand. For any other expr, refNode
                // stays null.
                if ( expr != null && expr.getType() == 1032 )
                {
					refNode = (TDWalkerTree) expr.getFirstChildWithType(1033);
                }
				// Copied so expr keeps its own sub-expression.
				upperTextNode.addChild((TDWalkerTree)_adaptor.dupTree(refNode));
				
				stringFcnNode.addChild(upperTextNode);
				refSubExprNode.addChild(stringFcnNode);
				
				newUtility.addChild(refSubExprNode);
				retval = newUtility;
            }
		}
		
		return retval;
	} //  processDataAttributeForUppercase
	
	/**
	 * Walks up from startPoint to an enclosing 1012 node; an alias is needed when that
	 * node has no 969 child and fewer than two compound expressions lie in between.
	 */
	public boolean checkIfAliasNeededForCast(TDWalkerTree startPoint)
	{
		boolean retVal = false;
		TDWalkerTree parent = null;
		boolean castChildFound = false;
		boolean inCastNode = false;

		parent = (startPoint != null) ? (TDWalkerTree) _adaptor.getParent(startPoint): null;
		int parentCount = 0;

		// The walk stops after two compound expressions. For example, startPoint under 1032 under
		// 1012 with no 969 child gives parentCount 1 and returns true.
		while ( parent != null && parentCount < 2 )
		{
			if ( 1032 == parent.getType() ) { parentCount++; }
			if ( 1012 == parent.getType() )
			{
				castChildFound =  (parent.getFirstChildWithType(969) != null); 
				inCastNode = true;
			}
			parent = (TDWalkerTree) _adaptor.getParent(parent);
			// Once a 1012 ancestor is seen, climbing continues only through a 973 parent. Any
			// other parent ends the walk, so a later 1012 reached this way overwrites
			// castChildFound.
			if ( inCastNode == true ) { if ( parent != null && 973 != parent.getType() ) { parent = null; } }
		}
		if ( parentCount < 2 && castChildFound == false && inCastNode == true ) { retVal = true; }

		return retVal;
	} //  checkIfAliasNeededForCast

	/**
	 * Builds the cast of expr to the given type from the cast templates; with no type,
	 * only the format (if any) is applied.
	 */
	public String getCastFunction(final StringTemplate expr, String type, final StringTemplate precision, final StringTemplate scale, final String format, final String characterSet, final boolean forCreate)
	{
		String retval = null;
		String fcnName = null;
		String strExpr = null;
		StringTemplate tmpl = null;
		String strPrecision = null;
		String strScale = null;
		String intervalString = null;
		String sourceString = null;
		String subto_interval_fcn = null;
		int parnOpen = -1;
		int parnClose = -1;
		StringBuilder strBldr = new StringBuilder();
		
		strExpr = (expr != null) ? expr.toString() : null;
		strPrecision = (precision != null) ? precision.toString() : null;
		strScale = (scale != null) ? scale.toString() : null;

        if ( strExpr != null )
        {
        	// A NULL literal in any letter case comes back as "NULL", whatever the type or format.
        	if ( "NULL".equalsIgnoreCase(strExpr) ) { return "NULL"; }
        
        	if ( type != null )
        	{
               	if ( type.startsWith("INTERVAL") )
               	{
            		// Only the first '(' and the first ')' are used. "INTERVAL DAY(4) TO SECOND"
            		// gives type "INTERVAL DAY TO SECOND" and precision "4", replacing any
            		// precision passed in.
            		parnOpen = type.indexOf('(');
            		parnClose = type.indexOf(')');
            		if ( parnOpen > 0 && parnClose > parnOpen )
            		{
						// take the precision out of the type name:
						strBldr.append(type.substring(0, parnOpen));
						strBldr.append(type.substring(parnClose+1));
						strPrecision = type.substring(parnOpen + 1, parnClose);
						type = strBldr.toString();
            		}
            		sourceString = strExpr.trim();
            		// With no quote, quoteIx is -1 and the whole trimmed text is kept. For
            		// example, "'3 04' DAY(2)" leaves " DAY(2)", which is cut at the '(' to give
            		// "'DAY'".
            		int quoteIx = sourceString.lastIndexOf("'");
            		// the format is the text after the last quote, without any end parens
            		intervalString = sourceString.substring(quoteIx+1);            		
            		parnOpen = intervalString.indexOf('(');
             		// A '(' at index 0 is not cut, so text that starts with a parenthesis is kept
             		// whole.
             		if ( parnOpen > 0 ) { intervalString = intervalString.substring(0,parnOpen); }	// chop off any remaining parens
             		intervalString = "'" + intervalString.trim() + "'";
                    subto_interval_fcn = getTypeFunctionName(type);
                    tmpl = _templates.getTemplateDefinition("cast_to_interval");
                    // The definition is shared across calls. reset drops attributes from an
                    // earlier call, because setAttribute on a name that is already set adds a
                    // second value instead of replacing it.
                    tmpl.reset();
                    // The flag is true only for the name INTERVAL_YEAR_TO_MONTH. A null name from
                    // getTypeFunctionName throws NullPointerException here.
                    tmpl.setAttribute("year_to_month", subto_interval_fcn.equals("INTERVAL_YEAR_TO_MONTH"));
                    tmpl.setAttribute("expr", strExpr);
               		tmpl.setAttribute("precision", strPrecision);
               		tmpl.setAttribute("fmt", intervalString);
               		tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name
                    
        		} else
        		{
        			fcnName = getTypeFunctionName(type);
        			// The names are compared in upper case, so case does not matter. A null
        			// function name falls through to cast_to_date.
        			if ( fcnName != null && !"DATE".equals(fcnName.toUpperCase()) && !"TIME".equals(fcnName.toUpperCase()) )
        			{
               			tmpl = _templates.getTemplateDefinition("cast_to_type");
               			tmpl.reset();
        			
               			if ( fcnName != null && "CHAR".equals(fcnName.toUpperCase()) )
               			{
               				// Oracle has a limit of 4000 for char - anything larger is a blob:
               				if ( null != strPrecision && Integer.parseInt(strPrecision) >= 4000 )
               				{
               					fcnName = "BLOB";
               				}
               			}
                        tmpl.setAttribute("func_name", fcnName);
						tmpl.setAttribute("expr", strExpr);
              			tmpl.setAttribute("precision", strPrecision);
              			tmpl.setAttribute("scale",strScale);
              			tmpl.setAttribute("fmt", format);
              			tmpl.setAttribute("char_set", characterSet);
              			tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name
        			} else if ( fcnName != null && "TIME".equals(fcnName.toUpperCase()) )
            		{
            			tmpl = _templates.getTemplateDefinition("cast_to_time");
            			tmpl.reset();
            			tmpl.setAttribute("source", strExpr);
            			tmpl.setAttribute("precision", strPrecision);
            			tmpl.setAttribute("fmt",format);
            		} else
            		{
            			tmpl = _templates.getTemplateDefinition("cast_to_date");
            			tmpl.reset();
                        tmpl.setAttribute("source", strExpr);
            	    	tmpl.setAttribute("precision", strPrecision);
            	    	tmpl.setAttribute("fmt",format);
           				tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name          	    		
            	    }
        		}
        		retval = tmpl.toString();
        		
        	} else if ( format != null )
        	{
        		tmpl = _templates.getTemplateDefinition("apply_formatting");
        		tmpl.reset();
        		tmpl.setAttribute("expr", strExpr);
        		tmpl.setAttribute("format", format);
        		tmpl.setAttribute("aliasNeeded",false); // indicate that we don't want to add an alias name
        	    retval = tmpl.toString();
        	} else if ( retval == null ) { retval = strExpr; }
        }

        return retval;
	} // getCastFunction
	
	
	/** 
	 * Builds the cast of an already rendered expression to the given type. Unlike the
	 * StringTemplate overload, TIME goes through cast_to_type and an interval cast
	 * uses the trimmed expression.
	 */
	
	public String getCastFunction(final String expr, String type, final StringTemplate precision, final StringTemplate scale, final String format, final String characterSet, final boolean forCreate)
	{
		String retval = null;
		String fcnName = null;
		String strExpr = null;
		StringTemplate tmpl = null;
		String strPrecision = null;
		String strScale = null;
		String intervalString = null;
		String sourceString = null;
		String subto_interval_fcn = null;
		int parnOpen = -1;
		int parnClose = -1;
		StringBuilder strBldr = new StringBuilder();
		
		strExpr = expr;
		strPrecision = (precision != null) ? precision.toString() : null;
		strScale = (scale != null) ? scale.toString() : null;

        if ( strExpr != null )
        {
        	if ( "NULL".equalsIgnoreCase(strExpr) ) { return "NULL"; }
        
        	if ( type != null )
        	{
               	if ( type.startsWith("INTERVAL") )
               	{
            		parnOpen = type.indexOf('(');
            		parnClose = type.indexOf(')');
            		if ( parnOpen > 0 && parnClose > parnOpen )
            		{
						// take the precision out of the type name:
						strBldr.append(type.substring(0, parnOpen));
						strBldr.append(type.substring(parnClose+1));
						strPrecision = type.substring(parnOpen + 1, parnClose);
						type = strBldr.toString();
            		}
            		sourceString = strExpr.trim();
            		int quoteIx = sourceString.lastIndexOf("'");
            		// the format is the text after the last quote, without any end parens
            		intervalString = sourceString.substring(quoteIx+1);            		
            		parnOpen = intervalString.indexOf('(');
             		if ( parnOpen > 0 ) { intervalString = intervalString.substring(0,parnOpen); }	// chop off any remaining parens
             		intervalString = "'" + intervalString.trim() + "'";
                    subto_interval_fcn = getTypeFunctionName(type);
                    tmpl = _templates.getTemplateDefinition("cast_to_interval");
                    tmpl.reset();
                    tmpl.setAttribute("year_to_month", subto_interval_fcn.equals("INTERVAL_YEAR_TO_MONTH"));
                    tmpl.setAttribute("expr", sourceString);
               		tmpl.setAttribute("precision", strPrecision);
               		tmpl.setAttribute("fmt", intervalString);
               		tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name
                    
        		} else
        		{
        			fcnName = getTypeFunctionName(type);
        			if ( fcnName != null && !"DATE".equals(fcnName.toUpperCase()) )
        			{
               			tmpl = _templates.getTemplateDefinition("cast_to_type");
               			tmpl.reset();
        			
               			if ( fcnName != null && "CHAR".equals(fcnName.toUpperCase()) )
               			{
               				// Oracle has a limit of 4000 for char - anything larger is a blob:
               				if ( null != strPrecision && Integer.parseInt(strPrecision) >= 4000 )
               				{
               					fcnName = "BLOB";
               				}
               			}
                        tmpl.setAttribute("func_name", fcnName);
						tmpl.setAttribute("expr", strExpr);
              			tmpl.setAttribute("precision", strPrecision);
              			tmpl.setAttribute("scale",strScale);
              			tmpl.setAttribute("fmt", format);
              			tmpl.setAttribute("char_set", characterSet);
              			tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name
        			} else
            		{
            			tmpl = _templates.getTemplateDefinition("cast_to_date");
            			tmpl.reset();
                        tmpl.setAttribute("source", strExpr);
            	    	tmpl.setAttribute("precision", strPrecision);
            	    	tmpl.setAttribute("fmt",format);
           				tmpl.setAttribute("aliasNeeded",false);	// indicate that we don't want to add an alias name          	    		
            	    }
        		}
        		retval = tmpl.toString();
        		
        	} else if ( format != null )
        	{
        		tmpl = _templates.getTemplateDefinition("apply_formatting");
        		tmpl.reset();
        		tmpl.setAttribute("expr", strExpr);
        		tmpl.setAttribute("format", format);
        		tmpl.setAttribute("aliasNeeded",false); // indicate that we don't want to add an alias name
        	    retval = tmpl.toString();
        	} else if ( retval == null ) { retval = strExpr; }
        }

        return retval;
	} // getCastFunction

	public String getCharSetFromDataAttrib( HashMap pairs )
	{
		String characterSet = null;
				
		
		// The raw map's value is cast to String, so a non-String value under this key throws
		// ClassCastException.
		if ( pairs != null ) { characterSet = (String) pairs.get("character_set"); }	
		
		return characterSet;
	} //getCharSetFromDataAttrib


	public String getFormatFromDataAttrib( HashMap pairs )
	{
		String format = null;
				
		if ( pairs != null ) { format = (String) pairs.get("format"); }	
		
		return format;
	} //getFormatFromDataAttrib

	/**
	 * Moves the attribute nodes of type 529 or 155 found in childTrees into a MOVED node
	 * at the end of the enclosing statement's expression, replacing any earlier MOVED node.
	 *
	 * @param dataAttrib	- a (copy of the) data attribute sub-tree
	 * @param childTrees 	- attribute nodes that may be moved
	 * @return copyTree 	- a copy of dataAttrib
	 */

	public Object addDataAttributeAsSibling (Object dataAttrib, List childTrees)
	{
		CommonTree parent = null;
		CommonTree top = (CommonTree) dataAttrib;
		CommonTree copyTree = null;

		if ( dataAttrib != null ) { parent = (CommonTree) _adaptor.getParent(dataAttrib); }

		if ( childTrees == null || childTrees.size() == 0 ) { return (CommonTree) _adaptor.dupTree(dataAttrib); }

		// The climb starts at dataAttrib itself, so a 1012 dataAttrib is its own statement.
		while ( top != null && top.getType() != 1012 ) { top = (CommonTree) _adaptor.getParent(top); }

		// if we can't find a statement, just return a copy of the data attribute:
		if ( top == null ) { return (CommonTree) _adaptor.dupTree(dataAttrib); }

		// This is an identity test. When dataAttrib is the statement's own compound expression,
		// nothing is moved.
		if ( dataAttrib == top.getFirstChildWithType(1032) ) {
			return (CommonTree) _adaptor.dupTree(dataAttrib);
		}

		CommonTree newNode = null;
		CommonTree existingNode = null;
		CommonTree childClone = null;
		Iterator childIterator = null;
		CommonTree next = null;
		CommonTree daNode = null;
		int childIndex = 0;
		// get the parent of the data attributes, from which we extract the expression:
		if ( parent != null && childTrees != null )
		{
			// daNode is the grandparent of dataAttrib, so parent must itself have a parent, or the
			// next line throws NullPointerException.
			daNode = (CommonTree) _adaptor.getParent(parent);
			boolean containsAttribsUtil = false;
			TDWalkerTree daParent = (TDWalkerTree) daNode.getFirstChildWithType(1031);
			if ( daParent != null )
			{
				containsAttribsUtil = (daParent.getFirstChildWithType(529) != null);
			}
			// don't do anything if these nodes are already present:
			if (!containsAttribsUtil) {
				// Nothing is moved when a 529 node is already under daNode's data attributes, or a
				// 969 node is under top or daNode.
				containsAttribsUtil = (top.getFirstChildWithType(969) != null) || (daNode.getFirstChildWithType(969) != null);
			}
			if ( containsAttribsUtil == false )
			{
				// take each matching attribute out of its parent (and drop the parent once empty),
				// keeping a copy under a MOVED node:
				Token postmanToken = null;
				CommonTree postmanParent = null;
				CommonTree postmanGrandparent = null;
				childIterator = childTrees.iterator();
				while ( childIterator != null && childIterator.hasNext() )
				{
					next = (CommonTree) childIterator.next();
					postmanToken = (next != null) ? next.getToken() : null;
					postmanParent = (CommonTree) _adaptor.getParent(next);
					postmanGrandparent = (CommonTree) _adaptor.getParent(postmanParent);
					if ( containsAttribsUtil == false && postmanToken != null )
					{
						if ( postmanToken.getType() == 529 || postmanToken.getType() == 155 ) {
							childClone = (CommonTree) _adaptor.dupTree(next);
							// The index is read before deleteChild, because deleting shifts the
							// positions of later siblings.
							childIndex = _adaptor.getChildIndex(next);

							_adaptor.deleteChild(postmanParent,childIndex );

							// An emptied parent is dropped from its grandparent so no empty
							// attribute container stays in the tree.
							if ( _adaptor.getChildCount(postmanParent) == 0 )
							{
								childIndex = _adaptor.getChildIndex(postmanParent);
								_adaptor.deleteChild(postmanGrandparent, childIndex);
							}
						}
						// Once any clone exists, newNode is rebuilt on every later pass, even for
						// children that did not match, so it ends up holding only the most recent
						// clone.
						if ( childClone != null )
						{
							newNode = (CommonTree) _adaptor.create(1031, "MOVED");
                            _adaptor.addChild(newNode, childClone);
						}
					}
				} //while iterator

				// If newNode is not null, it holds the attribute we moved.  Append it to the
				// statement's expression after removing any earlier MOVED node; nothing is
				// appended when another attribute node is already there.
				if ( top != null )
				{
					existingNode = (CommonTree) top.getFirstChildWithType(1032);
					// Appending is cancelled when the expression holds any data attribute node
					// other than MOVED.
					boolean forwardScroll = (newNode != null);
					for ( int i = 0; i < existingNode.getChildCount(); i++ )
					{
						childClone = (CommonTree) _adaptor.getChild(existingNode,i);
						if ( childClone.getType() == 1031 )
						{
							if ( "MOVED".equals(((CommonTree) _adaptor.getChild(existingNode,i)).getText()) ) {
								_adaptor.deleteChild(existingNode,i);
							} else { forwardScroll = false; }
						}
					}
					if ( forwardScroll )
					{
						_adaptor.addChild(existingNode,newNode);
					}
				}
			}


		}

		// A copy is returned in every case, whether or not anything was moved.
		copyTree = (CommonTree) _adaptor.dupTree(dataAttrib);

		return copyTree;
	} //Object addDataAttribuate...

	/**
	 * Merges the children of every later data attribute node (1031) into the first one
	 * and removes the later nodes.
	 */
	public void consolidateMultipleTDConvNodes(TDWalkerTree oppositeDogma	)
	{
		List root = null;
		TDWalkerTree orgChoice = null;
		TDWalkerTree nextChoice = null;
		TDWalkerTree clone = null;
		TDWalkerTree target = null;
		int cloneIx = -1;

		if ( oppositeDogma != null )
		{
			root = oppositeDogma.getChildren();

			if ( root != null )
			{
				for ( int rootIx = 0; rootIx < root.size(); rootIx++ )
				{
					nextChoice = (TDWalkerTree) root.get(rootIx);
					if ( nextChoice.getType() == 1031 )
					{
						// The first 1031 child is the target, and children of later ones are
						// appended after its existing children, in order.
						if ( cloneIx == -1 )
						{
							cloneIx = rootIx;
							orgChoice = nextChoice;
						} else if ( cloneIx > -1 && rootIx > cloneIx )
						{
							clone = null;
							target = nextChoice;

							for ( int cloneIx1 = 0; cloneIx1 < target.getChildren().size(); cloneIx1++ )
							{
								// Children are copied, not moved, before their old holder is
								// deleted.
								orgChoice.addChild(TDWalkerTree.copy((TDWalkerTree) target.getChildren().get(cloneIx1)));
								orgChoice.freshenParentAndChildIndexes();
							}

							oppositeDogma.deleteChild(rootIx);
							oppositeDogma.freshenParentAndChildIndexes();

						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Moves the first interval phrase (1016) below expr up to the nearest enclosing node
	 * of one of the target types, adding it after the child at the same position there,
	 * which is moved to the end.  An interval phrase at position 1 that follows a
	 * parenthesized operand is left alone.
	 * 
	 * @param expr - input expression containing the interval phrase
	 */
	
	public void reLocateIntervalPhrase (TDWalkerTree expr )
	{
		List root = null;
		TDWalkerTree attempt = null;
		Iterator attemptIterator = null;
		TDWalkerTree intervalClone = null;
		int ixCounter = -1;
		TDWalkerTree destination = null;
		TDWalkerTree find = null;

		if ( expr != null )
		{
			root = expr.getChildren();
			attemptIterator = ( root != null ) ? root.iterator() : null;
			while ( attemptIterator != null && attemptIterator.hasNext() )
			{
				attempt = (TDWalkerTree) attemptIterator.next(); 
				if ( attempt.getType() == 1016 )
				{
					ixCounter = root.indexOf(attempt);
					// At position 1, an operand in position 0 that is already parenthesized (1027)
					// keeps the phrase where it is, and the tree is left unchanged.
					if ( ixCounter == 1 ) {
						TDWalkerTree strCast = (TDWalkerTree) root.get(0);
						List strCastChildren = strCast.getChildren();
						// The operand is looked up as 1033, then 17, then 16, and the first one
						// present is checked.
						find = (TDWalkerTree) strCast.getFirstChildWithType(1033)!= null ? (TDWalkerTree) strCast.getFirstChildWithType(1033) : (TDWalkerTree) strCast.getFirstChildWithType(17)!= null ? (TDWalkerTree) strCast.getFirstChildWithType(17) : (TDWalkerTree) strCast.getFirstChildWithType(16) !=null ? (TDWalkerTree) strCast.getFirstChildWithType(16) : null;
						if ( find != null && find.getFirstChildWithType(1027) != null)  
						{
							return;	// don't mess with the interval_phrase
						}
					}
					// A copy is taken because the original is deleted from expr once it has been
					// placed.
					intervalClone = TDWalkerTree.copy(attempt);
					break;
				}
			}
	
			if ( intervalClone != null && ixCounter > -1 )
			{
				// The search starts above expr, so expr itself is never the destination. If no
				// target type is found, expr is left unchanged.
				destination = (TDWalkerTree) expr.getParent();
				while ( destination != null && destination.getType() != 47 && 
									destination.getType() != 48 &&
									 destination.getType() != 49 &&
									  destination.getType() != 50 &&
									   destination.getType() != 51 &&
									    destination.getType() != 1027 &&
									     destination.getType() != 807 &&
									      destination.getType() != 1012 )
				{
					destination = (TDWalkerTree) destination.getParent();
				}
	
				if ( destination != null )
				{
					// The child at the interval phrase's old position is taken out and re-added
					// after the interval copy. For example, destination [a, b, c] with ixCounter 1
					// becomes [a, c, INTERVAL, b].
					TDWalkerTree obscured = (TDWalkerTree) destination.getChild(ixCounter);
					if ( obscured != null )
					{
						TDWalkerTree obscuredClone = TDWalkerTree.copy(obscured);
						destination.deleteChild(ixCounter);
						destination.addChild(intervalClone);
						destination.addChild(obscuredClone);
						destination.freshenParentAndChildIndexes();
					} else {
						destination.addChild(intervalClone);
						destination.freshenParentAndChildIndexes();
					}
					expr.deleteChild(ixCounter);
					expr.freshenParentAndChildIndexes();
					return;
				}
			}
			return;
		}
	} //reLocateIntervalPhrase

	public void addParenthesisForIntervalExpression(TDWalkerTree expr) {
		TDWalkerTree interval_phrase_node;
		if (expr == null || expr.getType() != 1012) {
			return;
		}
		interval_phrase_node = (TDWalkerTree) expr.getFirstChildWithType(1016);
			// The phrase needs an operand before it, so an index of 0 leaves expr alone.
			if (interval_phrase_node !=null && interval_phrase_node.getChildIndex()>0 ) {
				TDWalkerTree expr_to_be_surrounded = (TDWalkerTree)((TDWalkerTree)expr).getChild(interval_phrase_node.getChildIndex()-1);
				// An operand that is already parenthesized is not wrapped again.
				if (expr_to_be_surrounded.getFirstChildWithType(1027) == null) {
					// wrap the operand before the interval phrase in parentheses:
					expr_to_be_surrounded = (TDWalkerTree)_adaptor.dupTree(expr_to_be_surrounded);
					TDWalkerTree compound = (TDWalkerTree)_adaptor.create(1032,"COMPOUND_EXPR");
					TDWalkerTree sub = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
					TDWalkerTree paren = (TDWalkerTree)_adaptor.create(1027, "PAREN_SCLAR_EXPRESSION");
					paren.addChild(expr_to_be_surrounded);
					sub.addChild(paren);
					compound.addChild(sub);
					// Equal start and stop replace just the operand slot. For example, [x,
					// INTERVAL] becomes [COMPOUND_EXPR(SUB_EXPR(PAREN(x))), INTERVAL].
					expr.replaceChildren(interval_phrase_node.getChildIndex()-1, interval_phrase_node.getChildIndex()-1, compound);		
					expr.freshenParentAndChildIndexes();
				} 
			
		}
		
	} //addParenthesisForIntervalExpression

} // class TDTranslationHelper
