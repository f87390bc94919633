package oracle.dbtools.migration.teradata.parser;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.antlr.runtime.tree.TreeAdaptor;

public class TDTranslationHelper {

    private TreeAdaptor _adaptor = null; 
    private static AliasGenerator _alias;
    
    /**
     * Appends a SELECT_ITEM to the 973 list for each column reference used by the 1024 items that
     * the list does not already provide. The enlarged list is swapped in only when something was
     * added.
     */
    private void modifySelListMissingQualifyColExpr(TDWalkerTree queryNode) {

        TDWalkerTree selNode = queryNode != null ? (TDWalkerTree) queryNode
                .getFirstChildWithType(633) : null;
        TDWalkerTree selItemListNode =  selNode != null ? (TDWalkerTree) selNode.getFirstChildWithType(1024) : null;
        TDWalkerTree selListNode =  queryNode != null ? (TDWalkerTree) queryNode.getFirstChildWithType(973) : null;

        // Without both lists there is nothing to compare, so the query is left unchanged.
        if(selListNode == null || selItemListNode == null)
        {
         return;   
        }
        
        // Items are appended to a copy, so isColumnFound keeps checking the original list while
        // the loop runs.
        TDWalkerTree newListNode = (TDWalkerTree)_adaptor.dupTree(selListNode);
      
        ArrayList<TDWalkerTree>itemList = (ArrayList)selItemListNode.getChildren();
        
        for(int i=0; i < itemList.size(); ++i)
        {
         	TDWalkerTree itemNode = itemList.get(i);
			ArrayList<TDWalkerTree> childCompExprList = new ArrayList<TDWalkerTree>();
			// Gathers COMPOUND_EXPR nodes beneath this item; nodes nested inside a COMPOUND_EXPR
			// are not searched.
			this.getChildExpressions(itemNode, childCompExprList);
			for (int j = 0; j < childCompExprList.size(); ++j) {
				TDWalkerTree node = childCompExprList.get(j);
				// COMPOUND_EXPR holding a single SUB_EXPR
				if ((node.getType() == 1032)
						&& (node.getChildCount() == 1)
						&& (node.getChild(0).getType() == 1033)) {
					TDWalkerTree subExprNode = (TDWalkerTree) node.getChild(0);
					if (subExprNode.getChildCount() > 0) {
						// Stays null for the node types excluded below, so such expressions add
						// nothing. A qualified column is kept as a tree, and anything else by its
						// text.
						Object selColumnNode = null;
						// 1011: qualified column name
						if (subExprNode.getType() == 1011)
							selColumnNode = subExprNode.getChild(1);
						else if (subExprNode.getChild(0).getType() == 1011)
							selColumnNode = (TDWalkerTree) subExprNode.getChild(0);
						else if ((subExprNode.getChild(0).getType() != 1061)
								&& (subExprNode.getChild(0).getType() != 1062)
								&& (subExprNode.getChild(0).getType() != 1063)
								&& (subExprNode.getChild(0).getType() != 1064)
								&& (subExprNode.getChild(0).getType() != 1065)
								&& (subExprNode.getChild(0).getType() != 1066)
								&& (subExprNode.getChild(0).getType() != 1067)
								&& (subExprNode.getChild(0).getType() != 1068)
								&& (subExprNode.getChild(0).getType() != 1070)
								&& (subExprNode.getChild(0).getType() != 1069)
								&& (subExprNode.getChild(0).getType() != 1049)
								&& (subExprNode.getChild(0).getType() != 1048)
								&& (subExprNode.getChild(0).getType() != 1050)
								&& (subExprNode.getChild(0).getType() != 1051)
								&& (subExprNode.getChild(0).getType() != 1052)
								&& (subExprNode.getChild(0).getType() != 1053)
								&& (subExprNode.getChild(0).getType() != 1054)
								&& (subExprNode.getChild(0).getType() != 1055)
								&& (subExprNode.getChild(0).getType() != 1059)
								&& (subExprNode.getChild(0).getType() != 1056)
								&& (subExprNode.getChild(0).getType() != 1057)
								&& (subExprNode.getChild(0).getType() != 1058)
								&& (subExprNode.getChild(0).getType() != 1074)
								&& (subExprNode.getChild(0).getType() != 1037)
								&& (subExprNode.getChild(0).getType() != 1027))
							selColumnNode = subExprNode.getChild(0).getText();

						if (selColumnNode != null) {
							// check the column existence in the select list
							if (!this.isColumnFound(selListNode, selColumnNode)) {
								// create a new select item node to insert into the select list
								TDWalkerTree qualColNode = (TDWalkerTree) _adaptor.create(
										1012, "SELECT_ITEM");
								TDWalkerTree subExprNewNode = (TDWalkerTree) _adaptor.create(
										1033, "SUB_EXPR");
								// Tree references are copied, so the new item shares no nodes with
								// the expression they came from.
								if (selColumnNode instanceof TDWalkerTree) {
									subExprNewNode.addChild((TDWalkerTree) _adaptor
											.dupTree((TDWalkerTree) selColumnNode));
								}
								else {
									// A bare name becomes a 967 node carrying that text.
									subExprNewNode.addChild((TDWalkerTree) _adaptor.create(
											967, (String) selColumnNode));
								}
								qualColNode.addChild(subExprNewNode);
								newListNode.addChild(qualColNode);
							}
						}
					}
				}
            } 
        }
        
        // A changed child count means at least one item was appended. Otherwise the query keeps
        // its original list.
        if(newListNode.getChildCount() != selListNode.getChildCount())
        {
         	int index = selListNode.getChildIndex();
			queryNode.replaceChildren(index, index, newListNode);  
        }
     
    }
    
    /**
     * Returns a copy of queryNode's 973 child, or null if there is no query or no such child.
     * Because dupTree copies the subtree, later edits to the query do not reach the copy.
     */
    public TDWalkerTree getSelectList(TDWalkerTree queryNode)
    {
         TDWalkerTree selListCopy = null;

         if(queryNode != null)
         {
         TDWalkerTree selListNode = (TDWalkerTree) queryNode.getFirstChildWithType(973);
             
         if(selListNode != null)
         {
          selListCopy = (TDWalkerTree) _adaptor.dupTree(selListNode);   
        }
        }
       
        return selListCopy;
    }
    
    /**
     * When the 973 list under the query's SELECT has a different length from selListNode, the
     * query becomes SELECT <first N items, requalified with a new alias> FROM (<copy of the old
     * SELECT>) <alias>, where N is selListNode's length. Otherwise queryNode comes back untouched.
     */
    public TDWalkerTree rewriteQuerytoInlineView(TDWalkerTree selListNode, TDWalkerTree queryNode)
    {
        TDWalkerTree newNode = queryNode;
          
        if( (selListNode != null) && (queryNode != null))
        {
        
        TDWalkerTree selNode = (TDWalkerTree) queryNode.getFirstChildWithType(720);
        TDWalkerTree selListNode2 = null;
       
        if(selNode!=null)
        {
            selListNode2 = (TDWalkerTree) selNode.getFirstChildWithType(973);   
        }
        
        if((selListNode2 != null) && (selListNode.getChildCount()!= selListNode2.getChildCount()))
        {
            //Make Copy of SelListNode
            TDWalkerTree singleSelListNode  = (TDWalkerTree) _adaptor.dupTree(selListNode2);
            //Delete Extra Child from SingleSelList Node 
            for(int i = singleSelListNode.getChildCount() - 1; i >= selListNode.getChildCount(); --i)
            {
                singleSelListNode.deleteChild(i);  
            }
            
            //built SELECT <select list node>
            TDWalkerTree NewselListNode = (TDWalkerTree) _adaptor.create(720, "SELECT"); 
            
            //built From node
            TDWalkerTree fromNode = (TDWalkerTree) _adaptor.create(399, "FROM");
            
            //Create table list item node  
            TDWalkerTree tabListItemNode = (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");
            
            //create select expression node
            TDWalkerTree selExprNode = (TDWalkerTree) _adaptor.create(972, "SELECT_EXPR");
            
            //add alias to the inline queryNode
            TDWalkerTree aliasNameNode = (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
            
            //Generate Unique alias for the query Node
            TDWalkerTree aliasNode = (TDWalkerTree) _adaptor.create(967 , this._alias.getNextAlias());
            
            aliasNameNode.addChild(aliasNode);
            
            //add queryNode and alias into select expression node.
            selExprNode.addChild((TDWalkerTree) _adaptor.dupTree(selNode));
            selExprNode.addChild(aliasNameNode);
            
            //add select expression node  to TableListItem 
            tabListItemNode.addChild(selExprNode);
            
            //add tablelist item node to fromnode
            fromNode.addChild(tabListItemNode);
            
            //rename Alias in the select list
            replaceObjectNameQualifier(singleSelListNode,aliasNode.getText());
            
            //build new query node
            NewselListNode.addChild(singleSelListNode);
            NewselListNode.addChild(fromNode);
            
            //Replace select list of current query block and from clause 
            int index = selNode.getChildIndex();
            // Only the SELECT child is replaced, and the query node itself stays in place, so
            // references callers hold to it remain valid.
            queryNode.replaceChildren(index, index,NewselListNode);
            newNode = queryNode;
            
        }
       }
        
        return newNode;
    
    }
    

  
    /**
     * Adds to childNodeList, in tree order, every COMPOUND_EXPR reachable without passing through
     * another one. Null arguments add nothing.
     */
    private void getChildExpressions(TDWalkerTree currentNode, ArrayList<TDWalkerTree> childNodeList)
    {
        TDWalkerTree childNode = null;
        
        if( (currentNode != null) && (childNodeList != null))
        {
            int childCount = currentNode.getChildCount();
            
            for(int i=0; i < childCount; ++i)
            {
                childNode = (TDWalkerTree)currentNode.getChild(i);
                if(childNode.getType() == 1032)
                {
                 childNodeList.add(childNode);   
                }
                else
                {
                 this.getChildExpressions(childNode, childNodeList);
                }
            }
        }
    }
    
    
    /**
     * colExpr must be a TDWalkerTree or a String; any other type fails on a cast to String.
     * selListNode must not be null. All name comparisons ignore case.
     */
    private boolean isColumnFound(TDWalkerTree selListNode, Object colExpr)
    {
        boolean found = false;
        String selItemName = null;
        TDWalkerTree selExpr = null;
        TDWalkerTree selItem = null;
        TDWalkerTree attrNode = null;
        TDWalkerTree selItemChild = null;
      
        int selListCount = selListNode.getChildCount();
    
      for(int i=0; i < selListCount; ++i)
      {
          selItem = (TDWalkerTree) selListNode.getChild(i);
        
          if(selItem.getType() == 1012)
          {
              if( (selItem.getChildCount() == 1) && (selItem.getChild(0).getType() == 1032))
              {   
                  // get the select expr
                  selItemChild = (TDWalkerTree) selItem.getChild(0);
                  if ( selItemChild.getChildCount() >= 1 && selItemChild.getChild(0).getType() == 1033) {
                      // get the sub expr node
                      selExpr = (TDWalkerTree) selItemChild.getChild(0);
                      if (selExpr.getChildCount() == 1) {
                          if (colExpr instanceof TDWalkerTree) {
                              // Column expr
                              if (selExpr.getChild(0).getType() == 1011) {
                                  if (((TDWalkerTree) colExpr).getType() == 1011) {
                                      String srcExprName = null;
                                      TDWalkerTree srcQualifier = (TDWalkerTree) ((TDWalkerTree) selExpr
                                              .getChild(0)).getChild(0);
                                      TDWalkerTree srcColumnName = (TDWalkerTree) ((TDWalkerTree) selExpr
                                              .getChild(0)).getChild(1);

                                      String targetExprName = null;
                                      TDWalkerTree targetQualifier = (TDWalkerTree) ((TDWalkerTree) colExpr)
                                              .getChild(0);
                                      TDWalkerTree targetColumnName = (TDWalkerTree) ((TDWalkerTree) colExpr)
                                              .getChild(1);

                                      // Both sides qualified: "qualifier.column" strings are
                                      // compared, so "t.a" matches "T.A" but not "u.a".
                                      srcExprName = srcQualifier.getText() + "." + srcColumnName.getText();
                                      targetExprName = targetQualifier.getText() + "." + targetColumnName.getText();
                                      if (srcExprName.equalsIgnoreCase(targetExprName))
                                          return true;
                                  }
                                  else {
                                      // get the column name
                                      String qualifiedColumnName = ((TDWalkerTree) ((TDWalkerTree) selExpr.getChild(0))
                                              .getChild(1)).getText();
                                      // A bare target matches a qualified item by its column part
                                      // alone, so "a" matches "t.a".
                                      String selectedItem = ((TDWalkerTree) colExpr).getText();
                                      if (qualifiedColumnName.equalsIgnoreCase(selectedItem)) {
                                          found = true;
                                          break;
                                      }
                                  }

                              }
                              else {
                                  // A qualified target never matches an unqualified item.
                                  if (((TDWalkerTree) colExpr).getType() == 1011) {
                                  }
                                  else if (selExpr.getChild(0).getText().equalsIgnoreCase(((TDWalkerTree) colExpr).getText())) {
                                      found = true;
                                      break;
                                  }
                              }

                          }
                          else {
                              // check if select item is a column
                              if (selExpr.getChild(0).getType() == 1011) {
                                  // get the column name
                                  String qualifiedColumnName = ((TDWalkerTree) ((TDWalkerTree) selExpr.getChild(0))
                                          .getChild(1)).getText();
                                  // A String target is compared with the column part of a
                                  // qualified item, or with the whole text of any other item.
                                  if (((String) colExpr).equalsIgnoreCase(qualifiedColumnName)) {
                                      found = true;
                                      break;
                                  }
                              }
                              else {
                                  String selExprName = selExpr.getChild(0).getText();
                                  if (((String) colExpr).equalsIgnoreCase(selExprName)) {
                                      found = true;
                                      break;
                                  }
                              }
                          }
                      }
                      else if (selExpr.getChildCount() == 2) {

                          // get the alias name from sub expr node
                          // if colExpr is column expression
                          if ((colExpr instanceof TDWalkerTree && selExpr.getChild(1).getText()
                                  .equalsIgnoreCase(((TDWalkerTree) colExpr).getText()))
                                  || (colExpr instanceof String
                                  && selExpr.getChild(1).getText().equalsIgnoreCase((String) colExpr))) {
                              found = true;
                              break;
                          }
                      }
                  }
              }
              else if(selItem.getChildCount() == 2 ) {
                //get the alias node
                attrNode = (TDWalkerTree) selItem.getFirstChildWithType(969);
                
                // get the alias if any from the select item 
                
                if(colExpr instanceof TDWalkerTree)
                {
                // Only a tree without children is compared with a two-child item, so a qualified
                // reference never matches one.
                if(((TDWalkerTree)colExpr).getChildCount() == 0)
                {
            
                // With a 969 child, the alias text under it is compared. Without one, the item's
                // second child is compared.
                if(attrNode != null)
                {  
                  
                    selItemName = attrNode.getChild(0).getText();
                  
                    if (selItemName.equalsIgnoreCase(((TDWalkerTree) colExpr)
                            .getText()))
                    {
                        found = true;
                        break;
                    }  
                }
                else
                {
                  
                    selItemName =  selItem.getChild(1).getText();          
                              
                   if (selItemName.equalsIgnoreCase(((TDWalkerTree) colExpr)
                   .getText()))
                   {
                        found = true;
                        break;
                    }    
               }
                
                }
                }
                else
                {
                  if(attrNode != null) {
                      
                    String alisaName = attrNode.getChild(0).getText();
                      if(alisaName.equalsIgnoreCase((String)colExpr)) {
                                
                        found = true;
                        break;
                      }
                                
                  } else {
                                
                    String selItemExpr = selItem.getChild(1).getText();
                    if(selItemExpr.equalsIgnoreCase((String)colExpr)) {
                      found = true;
                      break;
                    }

                  }
                }
              }
           
                
          }
        }
        
           
    return found;  
    }

	/**
	 * Acts only on nodes of type 64, 65 or 66. Anything else, including null, is left untouched.
	 */
	public void rewriteIntervalTypeUsedinAggrFunction(TDWalkerTree aggrFuncNode)
	{
		TDWalkerTree duppedAggrFuncNode = null;
		TDWalkerTree duppedOverDuppedAggrFuncNode = null;
		boolean isCheckIntervalperformed = false;
		if (aggrFuncNode != null) {
			isCheckIntervalperformed = (aggrFuncNode.getType() == 66) ? true
					: (aggrFuncNode.getType() == 65) ? true
							: (aggrFuncNode.getType() == 64) ? true : false;
		}

		if ((aggrFuncNode != null) && (isCheckIntervalperformed == true)) {
			// Make a copy of the function 
			duppedAggrFuncNode = (TDWalkerTree) _adaptor.dupTree(aggrFuncNode);

			// Create a list of parent nodes that have to be processed
			ArrayList<TDWalkerTree> parentNodeList = new ArrayList<TDWalkerTree>();
			// Collects the ancestors whose first child gets converted (see getParentForChild).
			this.getParentForChild(aggrFuncNode, 1016, parentNodeList);

			for (int i = 0; i < parentNodeList.size(); ++i) {
				// duplicate of the old node
				duppedOverDuppedAggrFuncNode = (TDWalkerTree) parentNodeList.get(i);
				duppedOverDuppedAggrFuncNode = (TDWalkerTree) _adaptor.dupTree(duppedOverDuppedAggrFuncNode);

                // replace the first child by its value converted to seconds
                parentNodeList.get(i).replaceChildren(0, 0, this.convertDSIntervaltoSeconds((TDWalkerTree) _adaptor.dupTree(parentNodeList.get(i).getChild(0))));
                // Child indexes and parent links are recomputed after the replacement, so later
                // index-based edits see the new layout.
                parentNodeList.get(i).freshenParentAndChildIndexes();
				
	         }	
		}
	}
	
	/**
	 * Walks below curNode. When a child has a child of childType and that child's
	 * great-grandparent is 807 or 358, the great-grandparent is recorded and the child's subtree
	 * is not searched further. A childType of -1 turns the search off.
	 */
	private void getParentForChild(TDWalkerTree curNode, int childType, ArrayList<TDWalkerTree> parentList)
	{
	    TDWalkerTree childNode = null;
	    
	    if( (curNode != null) && (childType != -1 ))
	    {
	        int curNodeChildCount = curNode.getChildCount();
	        
	        for(int i=0; i < curNodeChildCount; ++i)
	        {
	         childNode = (TDWalkerTree) curNode.getChild(i);
	         
	         //if the child has a child of the given type and its great-grandparent is of type 807 or 358, add that great-grandparent to parent list
	         if((childNode.getFirstChildWithType(childType) != null) &&
		             (childNode.getParent() != null) && 
		             (childNode.getParent().getParent() != null) && 
		             (childNode.getParent().getParent().getParent() != null) && 
	        		(childNode.getParent().getParent().getParent().getType() == 
	                				807 || 
	                				childNode.getParent().getParent().getParent().getType() == 
	                				358)
	                )
	                parentList.add((TDWalkerTree) childNode.getParent().getParent().getParent());
	         else
	         {
	             this.getParentForChild(childNode, childType,  parentList);
	         }
	        }
	    }
	}
  
    
    /**
     * Wraps parentNode as COMPOUND_EXPR > SUB_EXPR > DATE_FUNCTION > EXTRACT > field node >
     * parentNode. The node passed in is attached as it is, without copying.
     */
    private TDWalkerTree applyExtractFunctionExpression(TDWalkerTree parentNode, int extractType, String extractName)
    {
        TDWalkerTree compExprNode = null;
        TDWalkerTree extFuncNode= null;
        TDWalkerTree extFuncNewNode = null;
        TDWalkerTree subExprNode = null;
        TDWalkerTree dateFuncNode = null;
        
        //Build <COMPOUND_EXPR><SUBEXPR><DATE_FUNCTION><EXTRACT><extracttype name><parentNode> 
        extFuncNewNode = (TDWalkerTree)_adaptor.create(extractType, extractName);
        extFuncNewNode.addChild(parentNode); 
        
        extFuncNode = (TDWalkerTree)_adaptor.create(93, "EXTRACT");
        extFuncNode.addChild(extFuncNewNode);
        
        
        dateFuncNode =(TDWalkerTree) _adaptor.create(1057,"DATE_FUNCTION");
        dateFuncNode.addChild(extFuncNode);
        
        subExprNode = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
        subExprNode.addChild(dateFuncNode);
        
        compExprNode =(TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
        compExprNode.addChild(subExprNode);
        
        
        
        return compExprNode;
    }
    
    /**
     * Builds a "*" node over the EXTRACT expression and a NUMBER_CONSTANT holding
     * secondMultiplier. Returns null when parentNode is null or the multiplier is not positive.
     */
    private TDWalkerTree convertExpressionToReturnSeconds(TDWalkerTree parentNode, int extractType, String extractName, int secondMultiplier)
    {
        TDWalkerTree multiplyExpNode = null;
        TDWalkerTree redundantCompNode1 = null;
        TDWalkerTree numConstNode = null;
        TDWalkerTree numConstNode1 = null;
        TDWalkerTree compExprNode1 = null;
        TDWalkerTree subExprNode1 = null;
        
        
        if( (parentNode != null) && (secondMultiplier > 0 ))
        {
            
            redundantCompNode1  = applyExtractFunctionExpression( parentNode,  extractType,  extractName);
            
            //Create Number Constant
            numConstNode = (TDWalkerTree) _adaptor.create(923,new Integer(secondMultiplier).toString());
            
            numConstNode1 = (TDWalkerTree) _adaptor.create(1061,"NUMBER_CONSTANT");
            numConstNode1.addChild(numConstNode);
            
            //create the expression structure - sub_expr -> constant_expr-> int_literal
            
            subExprNode1 = (TDWalkerTree) _adaptor.create(1033,"SUB_EXPR");
            subExprNode1.addChild(numConstNode1);
            //make it  compound_expr
            compExprNode1 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
            compExprNode1.addChild(subExprNode1);
            
            //create the multiplication expr. to convert to Seconds
            multiplyExpNode = (TDWalkerTree)_adaptor.create(930, "*");
            multiplyExpNode.addChild(redundantCompNode1);
            multiplyExpNode.addChild(compExprNode1);
            
        }
        
        return multiplyExpNode;
    }
    
    /**
     * Builds ((DAY*86400 + HOUR*3600) + (MINUTE*60 + SECOND)) from EXTRACT calls on the same
     * interval expression. For 1 day 02:03:04 this gives 86400 + 7200 + 180 + 4 = 93784 seconds.
     * Returns null for a null input.
     */
    private TDWalkerTree convertDSIntervaltoSeconds(TDWalkerTree parentNode)
    {
        TDWalkerTree secondExprUsedForDay = null;
        TDWalkerTree secondExprUsedForHour = null;
        TDWalkerTree secondExprUsedForMinute = null;
        TDWalkerTree secondExprUsedForSeconds = null;
        TDWalkerTree secondExprUsedForDayHour = null;
        TDWalkerTree secondExprUsedForDayHourMinute = null;
        TDWalkerTree secondExprUsedForDayHourMinuteSecond = null;
        
        TDWalkerTree redundantExtractNodeUsedForAddition = null;
        TDWalkerTree redundantExtractNodeUsedForDay = null;
        TDWalkerTree redundantExtractNodeUsedForHour = null;
      
        
        if(parentNode != null)
        {
            
            redundantExtractNodeUsedForDay = (TDWalkerTree) _adaptor.create(1032 ,"COMPOUND_EXPR");
            // 60*60*24 = 86400 seconds per day. The next call uses 60*60 = 3600 per hour.
            secondExprUsedForDay = convertExpressionToReturnSeconds(parentNode,49, "DAY", 60*60*24);
            redundantExtractNodeUsedForDay.addChild(secondExprUsedForDay);
            
            redundantExtractNodeUsedForHour = (TDWalkerTree) _adaptor.create(1032 , "COMPOUND_EXPR");
            secondExprUsedForHour = convertExpressionToReturnSeconds(parentNode,50, "HOUR", 60*60);
            redundantExtractNodeUsedForHour.addChild(secondExprUsedForHour);
            
            redundantExtractNodeUsedForAddition = (TDWalkerTree) _adaptor.create(17 ,"+");
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForDay);
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForHour);
            secondExprUsedForDayHour = redundantExtractNodeUsedForAddition;
            
            //Add the seconds from Minutes.
            secondExprUsedForMinute = convertExpressionToReturnSeconds(parentNode,51, "MINUTE", 60);
            //Add the Seconds from SECONDS itself
            secondExprUsedForSeconds = applyExtractFunctionExpression(parentNode, 52, "SECOND");
            
            //Create node for to merge
            redundantExtractNodeUsedForAddition = (TDWalkerTree) _adaptor.create(17 ,"+");
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForMinute);
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForSeconds);
            secondExprUsedForDayHourMinute = redundantExtractNodeUsedForAddition;
            
            //Final Merge of nodes
            redundantExtractNodeUsedForAddition = (TDWalkerTree) _adaptor.create(17 ,"+");
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForDayHour);
            redundantExtractNodeUsedForAddition .addChild(secondExprUsedForDayHourMinute);
            secondExprUsedForDayHourMinuteSecond = redundantExtractNodeUsedForAddition;
          
        }
        
        return secondExprUsedForDayHourMinuteSecond;
    }
    
    public TDWalkerTree splitOperatorExpression(TDWalkerTree tree) {
        TDWalkerTree curNode = null;
        int childCount = 0;
        
        if (tree != null) {
            curNode = tree;
            childCount = tree.getChildCount();
            
            // Unary case: when the single operand's 1064 node starts with text that reads as a
            // date, a TD_CONVERSION_CLAUSE naming DATE is appended to the operator node.
            if(childCount == 1) { //Unary Operators 
                TDWalkerTree sub_expr = (TDWalkerTree)tree.getFirstChildWithType(1033);
                if(sub_expr != null && sub_expr.getFirstChildWithType(1064) != null) {
                    TDWalkerTree misc_func_call = (TDWalkerTree)sub_expr.getFirstChildWithType(1064);
                    if(misc_func_call.getChild(0) != null && this.isDateFormatString(misc_func_call.getChild(0).getText()) ) {
                        TDWalkerTree convClauseNode = (TDWalkerTree)_adaptor.create(1031,"TD_CONVERSION_CLAUSE");
                        TDWalkerTree clsNode = (TDWalkerTree)_adaptor.create(1035, "TYPE_NAME");
                        clsNode.addChild((TDWalkerTree)_adaptor.create(37, "DATE"));
                        convClauseNode.addChild(clsNode);
                        curNode.addChild(convClauseNode);
                    }
                }
            }
            else if(childCount == 2) { //Binary Operators
                TDWalkerTree sub_expr = (TDWalkerTree)((TDWalkerTree)tree.getChild(1)).getFirstChildWithType(1033);
                if( sub_expr != null) {
                    TDWalkerTree scalar = (TDWalkerTree)sub_expr.getFirstChildWithType(1027);
                    if( scalar != null) {
                        int scalarChildCount = scalar.getChildCount();
                        // split lists of more than 1000 elements into ORed chunks of 1000
                        if(scalar != null && scalarChildCount > 1000) {
                            
                            // Lists longer than 1000 items are cut into chunks of 1000 plus a
                            // remainder. Each chunk gets its own copy of the comparison, and the
                            // copies are ORed together. For 2500 items breakUp is 2 and residual
                            // is 500, giving chunks 0-999, 1000-1999 and 2000-2499. A list of
                            // exactly 1000 items is left as it is.
                            int breakUp = scalarChildCount / 1000;
                            int residual = scalarChildCount % 1000;
                            
                            
                            int splitStart = 0;
                            int parserCount = 1000;
                            TDWalkerTree outerOrNode = null;
                            for(int splits = 0 ; splits < breakUp ; ++splits) {
                                TDWalkerTree localOr = null;
                                // An OR holds two operands. Once the current OR is full, it is
                                // copied and becomes the left operand of a fresh OR, so the result
                                // grows left-deep, e.g. OR(OR(c1, c2), c3).
                                if((outerOrNode != null && outerOrNode.getChildCount() == 2) || outerOrNode == null) {
                                    
                                    localOr = (outerOrNode != null)?(TDWalkerTree)_adaptor.dupTree(outerOrNode):null;
                                    
                                    outerOrNode = (TDWalkerTree)_adaptor.create(946, "OR");
                                    
                                }
                                
                                // Every chunk duplicates the whole operator node, so the left
                                // operand is repeated in each OR branch. Only child 1 is swapped
                                // for the chunk.
                                TDWalkerTree curNewParamNode = (TDWalkerTree)_adaptor.dupTree(curNode);
                                TDWalkerTree compExpr = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
                                TDWalkerTree subExpr = (TDWalkerTree)_adaptor.create(1033,"SUB_EXPR");
                                TDWalkerTree scalarExpr = (TDWalkerTree)_adaptor.create(1027, "PAREN_SCLAR_EXPRESSION");
                                for(int i = splitStart; i < parserCount; ++i ) {
                                    TDWalkerTree scalarChild = (TDWalkerTree)scalar.getChild(i);
                                    scalarExpr.addChild(scalarChild);
                                    
                                }
                                if(!(splits  > breakUp -1) )
                                {
                                    splitStart += 1000;
                                    parserCount +=1000;
                                }
                                
                                
                                subExpr.addChild(scalarExpr);
                                compExpr.addChild(subExpr);
                                int index = 1;
                                curNewParamNode.replaceChildren(index, index, compExpr);
                                if(localOr != null) {
                                    outerOrNode.addChild(localOr);
                                }
                                
                                outerOrNode.addChild(curNewParamNode);
                                
                            }
                            TDWalkerTree leftOverOrNode = null;
                            if(residual > 0 && outerOrNode != null) {
                                // Add the remaining elements.
                                TDWalkerTree curNewParamNode = (TDWalkerTree)_adaptor.dupTree(curNode);
                                TDWalkerTree compExpr = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
                                TDWalkerTree subExpr = (TDWalkerTree)_adaptor.create(1033,"SUB_EXPR");
                                TDWalkerTree scalarExpr = (TDWalkerTree)_adaptor.create(1027, "PAREN_SCLAR_EXPRESSION");
                                // The remainder continues from where the last full chunk stopped,
                                // e.g. index 2000 for 2500 items.
                                for(int i = 0; i < residual && splitStart < scalarChildCount; ++splitStart , ++i) {
                                    TDWalkerTree scalarChild = (TDWalkerTree)scalar.getChild(splitStart);
                                    scalarExpr.addChild(scalarChild);
                                }
                                
                                subExpr.addChild(scalarExpr);
                                compExpr.addChild(subExpr);
                                int index = 1;
                                curNewParamNode.replaceChildren(index, index, compExpr);
                                // If the last OR already holds two operands, the remainder needs a
                                // new OR on top. Otherwise it fills the free second slot. For 1500
                                // items the loop leaves OR(c1), and the remainder turns it into
                                // OR(c1, c2).
                                if(outerOrNode.getChildCount() == 2) {
                                    
                                    leftOverOrNode  = (TDWalkerTree)_adaptor.create(946, "OR");
                                    leftOverOrNode.addChild(outerOrNode);
                                    leftOverOrNode.addChild(curNewParamNode);
                                    
                                
                                }
                                else {
                                    outerOrNode.addChild(curNewParamNode);
                                }

                            }
                            
                            if(leftOverOrNode != null) {
                                curNode = leftOverOrNode;
                            }
                            else if(outerOrNode!= null) {
                                curNode = outerOrNode;
                            }
                        
                        }
                    }
                }
              
            }

        }
        // Returns the input node unless a split happened. After a split it returns the top OR,
        // which the caller has to put in place of the input.
        return curNode;
    }

    private boolean isDateFormatString(String date) {
        // Accepts dates with a four-digit year from 1900 up, separated by '-', '.' or '/', in
        // month-first or day-first order, optionally inside single quotes. Day ranges follow the
        // month, and 29 February passes only in leap years. The anchors make find() require a
        // whole-string match. The pattern is compiled on every call.
        Pattern p = Pattern.compile("^'?(((0?[1-9]|1[012])([-.\\/])(0?[1-9]|1\\d|2[0-8])|(0?[13456789]|1[012])([-.\\/])(29|30)|(0?[13578]|1[02])([-.\\/])31)([-.\\/])(19|[2-9]\\d)\\d{2}|0?2([-.\\/])29([-.\\/])((19|[2-9]\\d)(0[48]|[2468][048]|[13579][26])|(([2468][048]|[3579][26])00)))'?$|" +
                "^'?(((0[1-9]|[12]\\d|3[01])([-.\\/])(0[13578]|1[02])([-.\\/])((19|[2-9]\\d)\\d{2}))|((0[1-9]|[12]\\d|30)([-.\\/])(0[13456789]|1[012])([-.\\/])((19|[2-9]\\d)\\d{2}))|((0[1-9]|1\\d|2[0-8])([-.\\/])02([-.\\/])((19|[2-9]\\d)\\d{2}))|(29([-.\\/])02([-.\\/])((1[6-9]|[2-9]\\d)(0[48]|[2468][048]|[13579][26])|((16|[2468][048]|[3579][26])00))))'?$");
        Matcher m = p.matcher(date);
        return m.find();
    }

}
