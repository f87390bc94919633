package oracle.dbtools.migration.teradata.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;

public class TDTranslationHelper
{

    private TreeAdaptor _adaptor = null;

    /**
     * Returns null unless tempTree is non-null, the operator type is one of 935 to 938, the row
     * constructor type is 720 and a 1027 node is found under the predicate subtree. For row items
     * a,b, select items s1,s2, operator "=", quantifier ANY and tempTree type 161, the result is
     * "(a) = ANY (sql1)  AND  (b) = ANY (sql2) ".
     */
    public String getConditionTextOnlyIfSetBasedLogicalPredicate(TDWalkerTree quantifiedCompPredSubTree, TDWalkerTree rowConstructorRoot, TDWalkerTree tempTree, TDWalkerTree relationalOperator)    
    {
        String xlatedString = null;        
        int relOpType = relationalOperator.getType();
        int rowConstructorType = rowConstructorRoot.getType();
        quantifiedCompPredSubTree.getChildren();
        String xlatedConditionString = null;
        StringBuilder conditionStringBuilder = new StringBuilder (); 
        
        if (null != tempTree)
        {
            String logicalOperandText = null;
            // A tempTree of type 161 joins the per-item conditions with AND; any other type joins
            // them with OR. Operator and quantifier text are copied as written.
            if (tempTree.getType() == 161)
            {
                logicalOperandText = " AND ";
            }
            else
            {
                logicalOperandText = " OR ";
            }
            
            String originalRelOpText = relationalOperator.getText();
            String originalQuantifier = tempTree.getText();
            switch (relOpType)
            {
                
            case 935:
            case 936: 
            case 937: 
            case 938: 
            {
                
                if (rowConstructorType == 720)
                {
                    TDWalkerTree parenScalrExprWalkerTree = this.getRootNodeForType(quantifiedCompPredSubTree, 1027);
                    TDWalkerTree selectListTree = this.getRootNodeForType(rowConstructorRoot, 973);
                    
                    if (null != parenScalrExprWalkerTree)
                    {
                        List parSclarExpChildren = parenScalrExprWalkerTree.getChildren();
                        List selectListChildren = selectListTree.getChildren();
                        int sublistSize = 0;
                        String xlatedItem = null;
                        String xlatedSelItem = null;
                        if (null != parSclarExpChildren)
                        {
                            sublistSize = parSclarExpChildren.size();
                        }
                        int count = 0;
                        Iterator parSclarExpIter = parSclarExpChildren.iterator();
                        Iterator selectListIter = selectListChildren.iterator();
                        // Pair each row constructor item with the matching select list item
                        while (parSclarExpIter.hasNext() && selectListIter.hasNext())
                        {
                            count++;
                            TDWalkerTree parSclarExpItem = (TDWalkerTree)parSclarExpIter.next();
                            TDWalkerTree selListItem = (TDWalkerTree)selectListIter.next();
                            conditionStringBuilder.append ("(");
                            
                            xlatedItem = parSclarExpItem.getTranslatedText();
                            
                            conditionStringBuilder.append(xlatedItem);
                            conditionStringBuilder.append(")");
                            conditionStringBuilder.append(" ");
                            conditionStringBuilder.append (originalRelOpText);
                            conditionStringBuilder.append(" ");
                            conditionStringBuilder.append (originalQuantifier);
                            conditionStringBuilder.append(" ");
                            conditionStringBuilder.append("(");
                            // The last argument is true only when the select list has more than
                            // one item.
                            xlatedSelItem = getSqlWithSelItem (rowConstructorRoot, rowConstructorRoot.getChildren(), selListItem.getTranslatedText(), selectListChildren.size() > 1);
                            conditionStringBuilder.append(xlatedSelItem);
                            conditionStringBuilder.append(")");
                            conditionStringBuilder.append(" ");
                            // sublistSize counts row items, not pairs made, so the separator is
                            // left out only after the last row item. Pairing itself stops at the
                            // shorter of the two lists.
                            if (count < sublistSize)
                            {
                                conditionStringBuilder.append(logicalOperandText);
                                conditionStringBuilder.append(" ");
                            }                                
                        }
                        xlatedConditionString = conditionStringBuilder.toString();
                    }
                }
                break;
            }
            default:
            {
                break;
            }
            }
            xlatedString = xlatedConditionString;
        }
        return xlatedString;
    }


    
    /**
     * Returns the quantifier text, or "" when quantifierRoot is null. The quantifier is flipped
     * only for a type 934 node whose parent's text is "not", compared case-insensitively: ALL
     * becomes ANY and any other quantifier becomes ALL. Example: NOT x = ALL (...) yields ANY.
     */
    public String getCorrectQuantifierIfNegatedExpression(TDWalkerTree quantifiedRowNode, TDWalkerTree quantifierRoot)    
    {
        String quantifierValue = (null != quantifierRoot)?quantifierRoot.getText():"";
        
        String correctQuantifier = quantifierValue;
        
        TDWalkerTree notTree = null;
        
        if (null != quantifiedRowNode)
        {
            notTree =(TDWalkerTree) quantifiedRowNode.getParent();
        }
        if (null != quantifiedRowNode && quantifiedRowNode.getType() == 934)
        {
            if (null != quantifierRoot && null != notTree)
            {
                if ("not".equalsIgnoreCase(notTree.getText()))
                {   
                   if ("ALL".equalsIgnoreCase(quantifierRoot.getText()))
                   {
                       correctQuantifier =  "ANY";
                   }
                   else
                   {
                       correctQuantifier =  "ALL";
                   }
                }
            }
        }
        return correctQuantifier;
    }


    /**
     * Looks only at the first child of the root. AND and OR nodes, type 944 and 946, are walked
     * recursively. Type 1024 is what a rewritten IN is replaced with, so it is not processed
     * again. A null root does nothing.
     */
    public void doRangeTranslation(TDWalkerTree rangePredicateRoot) 
    {
        
        TDWalkerTree inConditionTree = null;
        int rootNodeType = -911;
        if (null != rangePredicateRoot)
        {
            inConditionTree = (TDWalkerTree)rangePredicateRoot.getChild(0);
            rootNodeType = inConditionTree.getType();
            switch (rootNodeType)
            {
            case 944:
            case 946: 
            {
                this.processAndOrConditionSubExpression(inConditionTree);
                break;
            }
            case 1024:
            {
                
                break;
            }
            default:
            {
                this.processInCondition(inConditionTree);
            }
            }
        }
    }

    /**
     * One 942 wrapper is stepped over. Only an IN node, type 941, is handled. The IN list is taken
     * to be the child right after the first COMPOUND_EXPR, and it is rewritten only when its first
     * child contains a 1027 node.
     */
    private void processInCondition(TDWalkerTree inConditionRoot) 
    {
        int rootNodeType = (inConditionRoot != null)?inConditionRoot.getType():-911;
        TDWalkerTree listTree = null;
        TDWalkerTree listSubExpTree = null;
        TDWalkerTree constantRangeParenSclarExpr = null;
        if (null != inConditionRoot)
        {
            if (rootNodeType == 942)
            {
                inConditionRoot = (TDWalkerTree)inConditionRoot.getChild(0);
                rootNodeType = inConditionRoot.getType();
            }
            if (rootNodeType == 941)
            {
                TDWalkerTree tempTree =(TDWalkerTree) inConditionRoot.getFirstChildWithType(1032);
                int compoundExpressionIndex = tempTree.getChildIndex();
                listTree =(TDWalkerTree) inConditionRoot.getChild(compoundExpressionIndex + 1);
                if (listTree.getType() == 1032)
                {
                    listSubExpTree = (TDWalkerTree)listTree.getChild(0);
                    
                    constantRangeParenSclarExpr = (TDWalkerTree) listSubExpTree.getFirstChildWithType(1027);
                    if (null != constantRangeParenSclarExpr)
                    {
                        processInConditionForConstantRange(tempTree,constantRangeParenSclarExpr, inConditionRoot);
                    }
                }
            }
        }
    }


    /**
     * Rewrites an IN whose list holds constant range items (grandchild type 1029, two children
     * taken as lower and upper bound). Each range becomes "x >= lo AND x <= hi". The other list
     * items stay in a new IN. The result is a CONDITION_LIST, type 1024, put in place of the IN
     * node. If there are no range items, the tree is left as it was. All three arguments must be
     * non-null, or nothing happens.
     */
    private void processInConditionForConstantRange(TDWalkerTree compoundExpressionRoot, TDWalkerTree rangeListRoot, TDWalkerTree inRootNode) 
    {
        
        if (null != compoundExpressionRoot && null != rangeListRoot && null != inRootNode)
        {
            List listOfSubExpr = rangeListRoot.getChildren();
            TDWalkerTree subExprTree = null;
            
            TDWalkerTree literalTree = null;
            Iterator listOfSubExprInterator = null; 
            ArrayList altExpInListArray = null;
            ArrayList constantRangeItemArray = null;
            TDWalkerTree logicalAndNode = null;
            TDWalkerTree logicalOrNode = null;
            TDWalkerTree lowerBound = null;
            TDWalkerTree upperBound = null;
            TDWalkerTree logicalOrTree = null; 
            
            // Constant ranges are collected apart from the other IN list items
            listOfSubExprInterator = (null != listOfSubExpr)?listOfSubExpr.iterator():null;
            while ((null != listOfSubExprInterator) && (listOfSubExprInterator.hasNext()))
            {
                subExprTree = (TDWalkerTree)listOfSubExprInterator.next();
                // The grandchild of each list item decides whether it is a constant range.
                literalTree = (TDWalkerTree)subExprTree.getChild(0);
                literalTree = (TDWalkerTree)literalTree.getChild(0); 
                int litTreeType = literalTree.getType();
                if (litTreeType == 1029)
                {
                    if (null == constantRangeItemArray)
                    {   
                        constantRangeItemArray = new ArrayList();
                    }
                    constantRangeItemArray.add(literalTree); 
                }
                // The two tests are exclusive, so each item lands in exactly one list. Range items
                // are stored as the grandchild, others as the whole sub-expression.
                if (litTreeType != 1029)
                {
                    if (null == altExpInListArray)
                    {
                        altExpInListArray = new ArrayList();
                    }
                    altExpInListArray.add(subExprTree);
                }
            }
            
            if (constantRangeItemArray != null && constantRangeItemArray.size() > 0)
            {
            	for (int rangeCount = 0; rangeCount < constantRangeItemArray.size(); rangeCount++)
                {
                    TDWalkerTree constantRangeTDWalkerTree = (TDWalkerTree)constantRangeItemArray.get(rangeCount);
                    // Each comparison gets its own deep copy of the tested expression, because an
                    // ANTLR tree node can have only one parent.
                    TDWalkerTree leftSideParentNode = (TDWalkerTree) _adaptor.dupTree(compoundExpressionRoot);
                    TDWalkerTree rightSideParentNode = (TDWalkerTree) _adaptor.dupTree(compoundExpressionRoot);
                    TDWalkerTree lowerBoundNode = (TDWalkerTree) _adaptor.create(935, ">=");
                    TDWalkerTree upperBoundNode = (TDWalkerTree) _adaptor.create(936, "<=");
                    lowerBound = (TDWalkerTree)constantRangeTDWalkerTree.getChild(0);
                    upperBound =(TDWalkerTree) constantRangeTDWalkerTree.getChild(1);
                    TDWalkerTree lowerBoundCompExpr = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
                    TDWalkerTree lowerBoundSubExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
                    TDWalkerTree lowerBoundNumConst = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
                    // The bound is moved from the range node under NUMBER_CONSTANT. The refresh
                    // resets the parent and index links below it.
                    lowerBoundNumConst.addChild(lowerBound);
                    lowerBound.freshenParentAndChildIndexes();
                    lowerBoundSubExpr.addChild(lowerBoundNumConst);
                    lowerBoundCompExpr.addChild(lowerBoundSubExpr);
                    lowerBoundNode.addChild(leftSideParentNode);
                    lowerBoundNode.addChild(lowerBoundCompExpr);
                    TDWalkerTree upperBoundCompExpr = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
                    TDWalkerTree upperBoundSubExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
                    TDWalkerTree upperBoundNumConst = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
                    upperBoundNumConst.addChild(upperBound);
                    upperBound.freshenParentAndChildIndexes();
                    upperBoundSubExpr.addChild(upperBoundNumConst);
                    upperBoundCompExpr.addChild(upperBoundSubExpr);
                    upperBoundNode.addChild(rightSideParentNode);
                    upperBoundNode.addChild(upperBoundCompExpr);
                    // Later ranges are nested under fresh AND nodes around the previous result.
                    // With two ranges the shape is AND(AND(AND(>=1, <=1), >=2), <=2).
                    if (rangeCount != 0)
                    {
                        TDWalkerTree previousAndNode = logicalAndNode;
                        TDWalkerTree nestedAndNode = (TDWalkerTree) _adaptor.create(944, "AND");
                        nestedAndNode.addChild(previousAndNode);
                        nestedAndNode.addChild(lowerBoundNode);
                        logicalAndNode = (TDWalkerTree) _adaptor.create(944, "AND");
                        logicalAndNode.addChild(nestedAndNode);
                        logicalAndNode.addChild(upperBoundNode);
                    }
                    else
                    {
                    	logicalAndNode = (TDWalkerTree) _adaptor.create(944, "AND");
                        logicalAndNode.addChild(lowerBoundNode);
                        logicalAndNode.addChild(upperBoundNode);
                    }                   
                }
                
                // An OR with a new IN for the remaining items is built only when such items exist.
                // Otherwise the AND chain alone goes into the CONDITION_LIST.
                if (altExpInListArray != null && altExpInListArray.size() > 0)
                {
                	logicalOrNode = (TDWalkerTree) _adaptor.create(946, "OR");
                	TDWalkerTree newInCondnNode = (TDWalkerTree) _adaptor.create(941,"IN");
                    TDWalkerTree leftLiteral = (TDWalkerTree) _adaptor.dupTree(compoundExpressionRoot);
                    TDWalkerTree parenSclarExpr = (TDWalkerTree)_adaptor.create(1027, "PAREN_SCLAR_EXPRESSION");
                    TDWalkerTree tempSubExpr = null;
                    Iterator subExprIterator = altExpInListArray.iterator();
                    while (subExprIterator.hasNext())
                    {
                        tempSubExpr = (TDWalkerTree)subExprIterator.next();
                        // Each non-range item is moved, not copied, out of the original list into
                        // the new PAREN_SCLAR_EXPRESSION. Its child index is read at the moment it
                        // is deleted, so earlier deletions do not misplace it. Afterwards the
                        // original list keeps only the range items.
                        rangeListRoot.deleteChild(tempSubExpr.getChildIndex());
                        parenSclarExpr.addChild(tempSubExpr);
                        tempSubExpr.freshenParentAndChildIndexes();
                    }
                    newInCondnNode.addChild(leftLiteral);
                    TDWalkerTree inCompoundExprAlternate = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
                    TDWalkerTree subExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
                    subExpr.addChild(parenSclarExpr);
                    inCompoundExprAlternate.addChild(subExpr); 
                    newInCondnNode.addChild(inCompoundExprAlternate);
                    logicalOrNode.addChild(logicalAndNode);
                    logicalOrNode.addChild(newInCondnNode);
                    
                }
            	// The IN node is replaced at its own index in its parent, so sibling order is
            	// kept.
            	TDWalkerTree logicalOrTreeParent = (TDWalkerTree)inRootNode.getParent();
                int logicalOrTreeIndex = inRootNode.getChildIndex();
                logicalOrTree =  (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
                if (null != logicalOrNode)
                {
                	logicalOrTree.addChild(logicalOrNode);
                }
                else
                {
                	logicalOrTree.addChild(logicalAndNode);
                }
                logicalOrTreeParent.replaceChildren(logicalOrTreeIndex, logicalOrTreeIndex,logicalOrTree);
            }
        }
    }


    /**
     * Only the left child is recursed into when it is AND or OR, type 944 or 946. The right child
     * always goes to processInCondition. Children of type 1024 are skipped on both sides.
     */
    private void processAndOrConditionSubExpression(TDWalkerTree logicalOpTree) 
    {
        TDWalkerTree leftSubExpr = null;
        TDWalkerTree rightSubExpr = null;
        int leftSubExprType = -911;
        int rightSubExprType = -911;
        if (null != logicalOpTree)
        {
            leftSubExpr = (TDWalkerTree)logicalOpTree.getChild(0);
            rightSubExpr = (TDWalkerTree)logicalOpTree.getChild(1);
            leftSubExprType = leftSubExpr.getType();
            rightSubExprType = rightSubExpr.getType();
            if ((leftSubExprType == 944 )|| (leftSubExprType == 946))
            {
                this.processAndOrConditionSubExpression(leftSubExpr);
            }
            else if (leftSubExprType != 1024)
            {
                this.processInCondition(leftSubExpr);
            } 
            
            if (rightSubExprType != 1024)
            {
                this.processInCondition(rightSubExpr);
            }
        }
    }

    
    
    /**
     * Returns null when parmExpressionParentTree is null. For subElemRoot types 160, 111, 89 and
     * 101, the node is copied. Each 720 child is rebuilt with aliased columns, with no alias
     * passed down, and other children are deep-copied. All other types go straight to
     * makeParmColumnAsAliasForsubQuery.
     */
    public TDWalkerTree makeParmColumnAsAlias(TDWalkerTree subElemRoot, TDWalkerTree alias, TDWalkerTree parmExpressionParentTree) throws TDTranslationLimitationException
    {
    	TDWalkerTree parmExprTree = null;
        Iterator childNodeIter = null;
        TDWalkerTree descendentNode = null;
        TDWalkerTree newSelectListNode = null;
        Tree selExprClonedTree = null;
        TDWalkerTree aliasNameNode = null;

        if (null != parmExpressionParentTree)
        {
            if (subElemRoot.getType() == 160 || 
                subElemRoot.getType() == 111 || subElemRoot.getType() == 89 || 
                subElemRoot.getType() == 101)  
            {                
                parmExprTree = (TDWalkerTree)_adaptor.create(972, "SELECT_EXPR");                
                TDWalkerTree selectTree = (TDWalkerTree)_adaptor.dupNode(subElemRoot);
                childNodeIter = subElemRoot.getChildren().iterator();
                while (childNodeIter.hasNext())
                {
                    descendentNode = (TDWalkerTree)childNodeIter.next();
                    if (descendentNode.getType() == 720)
                    {
                        newSelectListNode = this.makeParmColumnAsAliasForsubQuery(descendentNode, null, parmExpressionParentTree);
                        selExprClonedTree = newSelectListNode.getFirstChildWithType(720);
                        selectTree.addChild(selExprClonedTree); 
                    }
                    else 
                    {                        
                        selectTree.addChild((TDWalkerTree)this._adaptor.dupTree(descendentNode));
                    }
                }
                parmExprTree.addChild(selectTree);
                if (null != alias)
                {
                    aliasNameNode = (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
                    aliasNameNode.addChild(alias);
                    parmExprTree.addChild(aliasNameNode);
                }
            }
            else
            {
                
                parmExprTree = this.makeParmColumnAsAliasForsubQuery(subElemRoot, alias, parmExpressionParentTree);                
            } 
        }
        return parmExprTree;
    }


    /**
     * Builds SELECT_EXPR(select(SELECT_LIST, every non-973 child of subElemRoot copied), optional
     * ALIAS_NAME). The n-th parameter is paired with the n-th select item of type 1012. That item
     * is copied, its old ALIAS_NAME is dropped and a copy of the parameter becomes the alias.
     * Example: parameters (p, q) with items c1, c2 give "c1 p, c2 q". Returns null when no pair is
     * made, for example when there is no select list.
     */
    private TDWalkerTree makeParmColumnAsAliasForsubQuery(TDWalkerTree subElemRoot,TDWalkerTree alias, TDWalkerTree parmExpressionParentTree) throws TDTranslationLimitationException
    {
        TDWalkerTree parmExprTree = null;
        TDWalkerTree aliasNameNode = null;
        TDWalkerTree parEnEx = null;
        TDWalkerTree oldAliasNameNode = null;
        Iterator parmExprListIter = null;
        TDWalkerTree descTree = null;
        TDWalkerTree parmExpTree = null;
        TDWalkerTree selListTree = null;
        List listOfSubTrees = null;
        Iterator listIterator = null;
        
        if (null != parmExpressionParentTree)
        {
            TDWalkerTree selectExprTree = (TDWalkerTree)_adaptor.create(972 ,"SELECT_EXPR");
            TDWalkerTree selExpr = (TDWalkerTree) _adaptor.create(720, "select");
            TDWalkerTree selectListSt = (TDWalkerTree) _adaptor.create(973, "SELECT_LIST");
            selListTree = this.getRootNodeForType(subElemRoot, 973);
            if (null != selListTree)
            {
                   // A select list whose first item is type 930 is rejected with a FATAL
                   // limitation exception.
                   if (selListTree.getChild(0).getType() == 930)
                   {
                       throw new TDTranslationLimitationException ("STAR encountered in a select list of derived table. Enumerate the select list columns explicitly ", TDTranslationLimitationException.FATAL);
                   }
                   selListTree.setIgnoreWhileLookup();
                   listOfSubTrees = selListTree.getChildren();
                   listIterator = null != listOfSubTrees?listOfSubTrees.iterator():null;
            }
            
            listOfSubTrees = parmExpressionParentTree.getChildren();
            // A parameter node with no children counts as a single parameter.
            if (null == listOfSubTrees)
            {
                listOfSubTrees = new ArrayList();
                listOfSubTrees.add(parmExpressionParentTree);
            }
            
            parmExprListIter = (null != listOfSubTrees)?listOfSubTrees.iterator():null;
            while ((null != parmExprListIter) && (parmExprListIter.hasNext()) && (null != listIterator) && (listIterator.hasNext()))
            {
                parmExpTree = (TDWalkerTree)parmExprListIter.next();
                
                // Skip select list items up to the next identifier
                descTree = (TDWalkerTree)listIterator.next();
                // Items of other types are consumed without being paired, so they do not hold back
                // the parameter sequence.
                while (descTree.getType() != 1012) 
                {
                    descTree = (TDWalkerTree)listIterator.next();
                }                    
                parEnEx = (TDWalkerTree)_adaptor.dupTree(descTree);
                oldAliasNameNode = (TDWalkerTree)parEnEx.getFirstChildWithType(969);
                if (null != oldAliasNameNode)
                {
                        parEnEx.deleteChild(oldAliasNameNode.getChildIndex()); 
                }                    
                 aliasNameNode = (TDWalkerTree)_adaptor.create(969, "ALIAS_NAME");
                 aliasNameNode.addChild((TDWalkerTree)_adaptor.dupTree(parmExpTree));
                 parEnEx.addChild(aliasNameNode);
                 selectListSt.addChild(parEnEx); 
            }
            
            if (selectListSt.getChildCount() > 0)
            {
                selExpr.addChild(selectListSt);
                Iterator subElemIter = subElemRoot.getChildren().iterator();
                TDWalkerTree element = null;
                while (subElemIter.hasNext())
                {
                    element = (TDWalkerTree)subElemIter.next();
                    if (element.getType() != 973)
                    {
                        selExpr.addChild((TDWalkerTree)_adaptor.dupTree(element));
                    }
                }
                selectExprTree.addChild(selExpr);
                if (null != alias)
                {
                    aliasNameNode = (TDWalkerTree)_adaptor.create (969 , "ALIAS_NAME");
                    aliasNameNode.addChild(alias);
                    selectExprTree.addChild((Tree)_adaptor.dupTree(aliasNameNode));
                }
                parmExprTree = selectExprTree;
            }
        }
        return parmExprTree;
    }
    
    
    
    /**
     * Returns null when the node has no 1031 child. The returned expression is built from a deep
     * copy. The original's 1031 clause is changed in place: children of types 155, 529, 94, 1035,
     * 231 and 1060 are removed from it. If a 94, 1035, 1060 or 231 node was found, the copy is
     * wrapped as COMPOUND_EXPR(SUB_EXPR(CONVERSION_FUNCTION(CAST ...)))). Otherwise the copy
     * itself is returned.
     */
    public TDWalkerTree replaceWithCastIfNeeded(TDWalkerTree parentTreeNode)
    {
        TDWalkerTree returnRootNodeTree = null;
        TDWalkerTree expressionTree = null;
        TDWalkerTree defaultClauseParentNode = null;
        TDWalkerTree castNode = null;
        TDWalkerTree tdConvClause = null;
        TDWalkerTree compoundExprTree = null;
        TDWalkerTree subExprTree = null;
        TDWalkerTree conversionFnTree = (TDWalkerTree)_adaptor.create(1059, "CONVERSION_FUNCTION");
        TDWalkerTree conversionClauseTree = null;
        TDWalkerTree defaultExprTree = null;
        TDWalkerTree formatExprTree = null;
        TDWalkerTree titleExprTree = null;
        TDWalkerTree casespecificExprTree = null;
        
        TDWalkerTree defaultNode = null;
        TDWalkerTree formatClauseExprNode = null;
        TDWalkerTree dataTypeNode = null;
        TDWalkerTree titleClauseExprNode = null;
        TDWalkerTree caseSpecificClauseNode = null;
        TDWalkerTree conversionClauseExprNode = null;
        
        TDWalkerTree dataT = null;
        
        expressionTree = (TDWalkerTree)this._adaptor.dupTree(parentTreeNode);
        
        // The copy's own 1031 clause is stripped here, after processExpressionForDataAttributes
        // has seen it. The parts that are kept are rebuilt below from the original.
        if (null != ((TDWalkerTree)expressionTree.getFirstChildWithType(1031)))
        {
            expressionTree = processExpressionForDataAttributes(expressionTree);
            tdConvClause = (TDWalkerTree)expressionTree.getFirstChildWithType(1031);
            if (null != tdConvClause)
            {
                expressionTree.deleteChild(tdConvClause.getChildIndex());
            }
        }
        
        // From here on, the original node's clause is read and edited, not the copy's.
        defaultClauseParentNode = (TDWalkerTree)parentTreeNode.getFirstChildWithType(1031);
        if (null != defaultClauseParentNode)
        {
            
            dataTypeNode = this.getRootNodeForType(defaultClauseParentNode, 155);
            if (null != dataTypeNode)
            {
                dataTypeNode.setIgnoreWhileLookup();
                dataT = (TDWalkerTree)_adaptor.dupTree(dataTypeNode);
                _adaptor.deleteChild(defaultClauseParentNode, dataTypeNode.getChildIndex());
            }           
            conversionClauseExprNode = this.getRootNodeForType(defaultClauseParentNode, 529);
            if (null != conversionClauseExprNode)
            {
                conversionClauseExprNode.setIgnoreWhileLookup();
                conversionClauseTree = (TDWalkerTree)_adaptor.dupTree(conversionClauseExprNode);
                _adaptor.deleteChild(defaultClauseParentNode, conversionClauseExprNode.getChildIndex());
            }
            defaultNode = this.getRootNodeForType(defaultClauseParentNode, 94);
            formatClauseExprNode = this.getRootNodeForType(defaultClauseParentNode, 1035);
            if (null != defaultNode)
            {
                defaultNode.setIgnoreWhileLookup();
                
                // The node in defaultNode goes into the CAST only when it sits after the format
                // clause. It is removed from the clause in either case. Indexes are compared
                // before any of the deletions below shift them.
                if (null != formatClauseExprNode && defaultNode.getChildIndex() > formatClauseExprNode.getChildIndex())
                {
                    defaultExprTree = (TDWalkerTree)_adaptor.dupTree(defaultNode);   
                }
                _adaptor.deleteChild(defaultClauseParentNode, defaultNode.getChildIndex());
            }
            if (null != formatClauseExprNode)
            {
                formatClauseExprNode.setIgnoreWhileLookup();
                formatExprTree = (TDWalkerTree)_adaptor.dupTree(formatClauseExprNode);
                _adaptor.deleteChild(defaultClauseParentNode, formatClauseExprNode.getChildIndex());
                // The title clause is looked for only when a format clause was found.
                titleClauseExprNode = this.getRootNodeForType(defaultClauseParentNode, 231);
                if (null != titleClauseExprNode)
                {
                    titleClauseExprNode.setIgnoreWhileLookup();
                    titleExprTree = (TDWalkerTree)_adaptor.dupTree(titleClauseExprNode);
                    _adaptor.deleteChild(defaultClauseParentNode, titleClauseExprNode.getChildIndex());
                }
            }
            caseSpecificClauseNode = this.getRootNodeForType(defaultClauseParentNode, 1060);
            if (null != caseSpecificClauseNode)
            {
                caseSpecificClauseNode.setIgnoreWhileLookup();
                casespecificExprTree = (TDWalkerTree)_adaptor.dupTree(caseSpecificClauseNode);
                _adaptor.deleteChild(defaultClauseParentNode, caseSpecificClauseNode.getChildIndex());
            }
            // A clause left empty is removed from its parent in the original tree and not attached
            // to the result. A non-empty remainder is copied and placed after SUB_EXPR.
            if (0 >= defaultClauseParentNode.getChildCount())
            {
                TDWalkerTree clauseParentNode = (TDWalkerTree)defaultClauseParentNode.getParent();
                _adaptor.deleteChild(clauseParentNode, defaultClauseParentNode.getChildIndex());
                defaultClauseParentNode = null;
            }
            else 
            {
               defaultClauseParentNode = (TDWalkerTree)_adaptor.dupTree(defaultClauseParentNode);
            }
            if (null != defaultNode || null != formatClauseExprNode || null != caseSpecificClauseNode || null != titleClauseExprNode)
            {
                compoundExprTree = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
                subExprTree =  (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
                castNode = (TDWalkerTree) _adaptor.create(69, "CAST");
                // CAST child order: expression, format, the one or two casespecific children,
                // default, title.
                castNode.addChild(expressionTree);
                if (null != formatExprTree)
                {
                    castNode.addChild(formatExprTree);
                }
                if (null != caseSpecificClauseNode)
                {
                    if (caseSpecificClauseNode.getChildCount() == 1)
                    {   
                        castNode.addChild((TDWalkerTree)caseSpecificClauseNode.getChild(0));
                    }
                    else
                    {
                        castNode.addChild((TDWalkerTree)caseSpecificClauseNode.getChild(0));
                        castNode.addChild((TDWalkerTree)caseSpecificClauseNode.getChild(1));
                    }
                }
                if (null != defaultExprTree)
                {
                    castNode.addChild(defaultExprTree);
                }
                if (null != titleExprTree)
                {
                	castNode.addChild(titleExprTree);
                }
                conversionFnTree.addChild(castNode);                
                subExprTree.addChild(conversionFnTree);
                compoundExprTree.addChild(subExprTree);
                if (null != defaultClauseParentNode)
                {
                    compoundExprTree.addChild(defaultClauseParentNode);
                }  
                returnRootNodeTree = processDataAttributeForUppercase (parentTreeNode,compoundExprTree);
            }            
            TDWalkerTree tDClauseNode = null;
            // The conversion clause, if any, comes before the data type in the new
            // TD_CONVERSION_CLAUSE.
            if (null != conversionClauseTree)
            {
                tDClauseNode = (TDWalkerTree)_adaptor.create(1031, "TD_CONVERSION_CLAUSE");
                tDClauseNode.addChild(conversionClauseTree);
            }
            if (null != dataT)
            {
                if (null == tDClauseNode)
                {   
                    tDClauseNode = (TDWalkerTree)_adaptor.create(1031, "TD_CONVERSION_CLAUSE");
                }
                tDClauseNode.addChild(dataT);
            }            
            if (null != returnRootNodeTree)
            {   
                returnRootNodeTree.addChild(tDClauseNode);
            }
            else 
            {   
                expressionTree.addChild(tDClauseNode);
                returnRootNodeTree = expressionTree;
            }            
        }
        return returnRootNodeTree;
    }
    
}
