package oracle.dbtools.migration.teradata.parser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;

/**
 * Rewrites TDWalkerTree nodes during translation and renders them back to SQL text. Nodes are
 * built through _adaptor, which starts as null and must be set before any method that creates or
 * copies nodes runs.
 */
public class TDTranslationHelper
{
    private TreeAdaptor _adaptor = null;   
    
    /**
     * Static, so every instance draws aliases from the same generator and the names in wrapper
     * selects keep advancing across helpers.
     */
    private static AliasGenerator _alias;   
    
    /**
     * Static and shared by all instances; getTypeFunctionName only reads it.
     */
    private static HashMap<String, String> _typeHash = new HashMap<String, String>();    
    
    private Stack<TreeMap<String,String>> _tableToEntityTableMap;    
    
    /**
     * Returns null when no stack exists. An existing but empty stack makes Stack.pop throw
     * EmptyStackException, so each pop must pair with an earlier push for the same query level.
     */
    public TreeMap<String, String> popTableToEntityTableMapForCurrentQueryLevel()
    {
        TreeMap<String, String> tableToEntityTableMap = null;
    
        if (null != this._tableToEntityTableMap)
        {
            tableToEntityTableMap = this._tableToEntityTableMap.pop();
        }

        return tableToEntityTableMap;
    }


    /**
     * Separates a trailing time zone offset from the value with a space and
     * replaces the '.' and '/' separators of the first nine characters with '-'.
     * 
     * @param typeTemplate
     * @return
     */
    public String insertSpaceBeforeTZ(StringTemplate typeTemplate)
    {
        String functionVal = typeTemplate !=  null ? typeTemplate.toString() : null;  
        int tcInd = 0;
        
        if (null != typeTemplate)
        {
            int functionValLen = functionVal.length();     
            
            // locate the last '+'
            tcInd = functionVal.lastIndexOf("+");
           
            // fall back to the last '-' when the last ':' is followed by exactly three characters
            if (tcInd < 0 && (functionVal.lastIndexOf(":") + 4) == functionValLen)
            {
                tcInd = functionVal.lastIndexOf("-");
            }
            
            // The split needs a sign after position 0 with a ':' somewhere after it. For example,
            // "12:30:00+05:00" has its '+' at 8 and a ':' at 11, so it becomes "12:30:00 +05:00".
            if (tcInd > 0 && functionVal.indexOf(":", tcInd) > 0)
            {
                functionVal = functionVal.substring(0, tcInd) + " " + functionVal.substring(tcInd);
            }
        }
        
        // The value must have at least nine characters, or substring throws. Only those leading
        // characters get their separators changed, so "2001/02/03" gives "2001-02-0" plus "3",
        // which is "2001-02-03".
        String left  = functionVal.substring(0, 9);
        String right = functionVal.replaceAll(left, "");     
        
        left = left.replaceAll("([./])", "-");               
        
        String result = left + right;
        
        return result;
    }
    
    
    
    /**
     * Inserts an ORDER_BY node when the node has no ordering yet.
     * 
     * @param astNode
     */
    public void createAndInsertOrderByIfNeeded(TDWalkerTree astNode)
    {   	    
        TDWalkerTree querySpecifiacationNode = null;     
        TDWalkerTree orderByNode             = null;
        TDWalkerTree ascNode                 = null;
        TDWalkerTree sortItemNode            = null;   
        TDWalkerTree selListNode             = null;
        
        // -911 matches neither accepted type, so a null node falls through without being touched.
        int astNodeType = astNode == null ? -911 : astNode.getType();
        int count = 0;
        
        ArrayList<TDWalkerTree> allExprNodes = new ArrayList<TDWalkerTree>();
    
        if (null != astNode && (astNodeType == 1049 ||
            astNodeType == 1048))
        {      
            // The first child is cast as the query specification; its select list (575) must exist
            // for anything to change.
            querySpecifiacationNode = (TDWalkerTree)astNode.getChild(0);
            selListNode = (TDWalkerTree)querySpecifiacationNode.getFirstChildWithType(575);
            
            if (null != selListNode)
            {      
                int sibLen = selListNode.getChildCount();
                
                // look for an existing ordering node
                orderByNode = (TDWalkerTree)querySpecifiacationNode.getFirstChildWithType(193);
                
                if (null == orderByNode)
                {
                    orderByNode = (TDWalkerTree)querySpecifiacationNode.getFirstChildWithType(331);
                }
                
                if (null == orderByNode)
                {
                    orderByNode = (TDWalkerTree)selListNode.getFirstChildWithType(987);
                }
                
                if (null == orderByNode)
                {
                    // Just add the basic ORDER BY
                    orderByNode = (TDWalkerTree)_adaptor.create(987, "ORDER_BY");
                    ascNode     = (TDWalkerTree)_adaptor.create(193, "ASC");
                    
                    sortItemNode = (TDWalkerTree)selListNode.getFirstChildWithType(590);
                    
                    if (null != sortItemNode)
                    {
                        TDWalkerTree orderByVal = (TDWalkerTree)sortItemNode.getChild(0);
                        // The ORDER_BY gets its own copy of the sort expression, because a node
                        // can have only one parent and the sort item keeps the original.
                        ascNode.addChild((TDWalkerTree)_adaptor.dupTree(orderByVal));
                        orderByNode.addChild(ascNode);
                        orderByNode.freshenParentAndChildIndexes();
                        
                        // copy everything after the sort item
                        count = sortItemNode.getChildIndex() + 1;                       
                    }
                    
                    // The copies are taken before replaceChildren runs, because the replacement
                    // removes the child at count.
                    for (int i = count; i < sibLen; i++)
                    {
                        if (selListNode.getChild(i) != null)
                        {
                            allExprNodes.add((TDWalkerTree)_adaptor.dupTree((TDWalkerTree)selListNode.getChild(i)));
                        }
                    }
                    
                    // When nothing sits at count, for example when the sort item is the last
                    // child, the ORDER_BY is not inserted.
                    if (selListNode.getChild(count) != null)
                    {
                        selListNode.replaceChildren(count, count, orderByNode);
                    }
                    
                    for (int i = 0; i < allExprNodes.size(); i++)
                    {
                        selListNode.addChild(allExprNodes.get(i));
                    }
                  
                    // Indexes are refreshed because both the replacement and the appends shift
                    // child positions.
                    selListNode.freshenParentAndChildIndexes();
                }                
            }
        }
    }
    
    /**
     * Replaces qualified names in the select items with their unqualified name.
     * 
     * @param astNode
     */
    public void removeQualification(TDWalkerTree astNode)
    {
        TDWalkerTree selListNode     = null;
        TDWalkerTree selItemNode     = null;
        
        int sibLen = 0;    
        
        if (null != astNode)
        {         
            // The first child is taken to be the select list. Only SELECT_ITEM (1012) children are
            // rewritten, and any other item is left as it is.
            selListNode = (TDWalkerTree)astNode.getChild(0);
            sibLen      = selListNode.getChildCount();
            
            for (int i = 0; i < sibLen; i++)
            {                
                selItemNode = (TDWalkerTree)selListNode.getChild(i); 
                
                if (selItemNode.getType() == 1012)
                {
                    cleanceExpression(selItemNode.getChild(0));
                }
            }           
        }
    }   
    
    
    /**
     * Replaces a single qualified name below the expression with a symbol node
     * holding the name part only.
     * 
     * @param exprNode
     */
    private void cleanceExpression(Tree exprNode)
    {
        TDWalkerTree subExprNode  = null;
        TDWalkerTree expressNode  = null;
        TDWalkerTree qualNode     = null; 
        TDWalkerTree nodeToUse    = null;
        
        int nodeType = 0;    
        
        if (null != exprNode)
        {         
            subExprNode = (TDWalkerTree)exprNode.getChild(0);
            
            // Only a sub-expression with exactly one child is rewritten, so compound expressions
            // keep their qualifiers.
            if (subExprNode.getChildCount() == 1)
            {
                expressNode = (TDWalkerTree)subExprNode.getChild(0);
                nodeType    = expressNode.getType(); 
                
                switch (nodeType)
                {
                    case 1011:
                        qualNode     = (TDWalkerTree)expressNode.getChild(1);
                        // The second child holds the name part; the qualifier in the first child
                        // is dropped.
                        nodeToUse    = (TDWalkerTree)_adaptor.create(967, qualNode.getText());                        
                        
                        // Deleting and then adding keeps the new node at index 0, since it was the
                        // only child.
                        subExprNode.deleteChild(0);
                        subExprNode.addChild(nodeToUse);
                        break;
                }             
            }
        }
    }
    
    
    /**
     * Check if there is an alias identifier with provided text. 
     * 
     * @param tableListNode
     * @param aliasName
     * @return
     */
    private boolean isTableAliasFound(TDWalkerTree tableListNode, String aliasName)
    {
        int sibNum      = 0;
        // Branch nodes
    	TDWalkerTree subTableListItemNode = null, subTreeNode = null;
    	
    	boolean found = false;
    	
    	if (null != tableListNode && null != aliasName)
    	{
    	    sibNum = tableListNode.getChildCount();
    	    
    	    for (int i = 0; i < sibNum; i++)
       	    {
    	        subTreeNode = (TDWalkerTree)tableListNode.getChild(i);
    	        
                if (null != subTreeNode && 977 == subTreeNode.getType())
                {
                   // Skip root TABLE_LIST_ITEM
                   subTableListItemNode = (TDWalkerTree)subTreeNode.getChild(0);
                   
                   if (null != subTableListItemNode &&
                       982 == subTableListItemNode.getType())
                   {
                       if (subTableListItemNode.getChildCount() == 2)
                       {
                           // The alias name is the first child of the second node
                           subTreeNode = (TDWalkerTree)subTableListItemNode.getChild(1);
                           subTreeNode = (TDWalkerTree)subTreeNode.getChild(0);
      
                           // Matching ignores case, and the loop stops at the first match.
                           if (subTreeNode.getText().equalsIgnoreCase(aliasName))
                           {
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
    
    
    /*
     * Copies the first child of the last matching child of selectItmNode into a
     * new ALIAS_NAME node and adds it to subTreeNode.
     */
    private TDWalkerTree createAndInsertAliasNode(CommonTree subTreeNode, CommonTree selectItmNode, boolean skip)
    {
        List children = null;
    	   	
    	Iterator iter = null;
    	
    	int currentNodeType = -911;
    	
    	Object compareObj = null;
    	
    	CommonTree aliasableNode = null, aliasNameNode = null, aliasNode = null, aliasNodeDup = null;  	
    	
    	TDWalkerTree insertedNode = null;
    	
    	if (false == skip)
    	{
    	    // add the alias name
    	    if (null != selectItmNode)
    	    {
                children = selectItmNode.getChildren();
                iter     = children != null ? children.iterator() : null;
    
                while (null != iter && iter.hasNext())
                {
                    compareObj = iter.next();                          
                    currentNodeType = ((CommonTree)compareObj).getType();
                  
                    // The loop keeps overwriting, so the last 529 child wins when there are
                    // several.
                    if (529 == currentNodeType)
                    {
                        aliasableNode = (CommonTree)compareObj;  
                    }
                }
                
                if (null != aliasableNode)
                {
                    aliasNameNode = (CommonTree)_adaptor.create(969, "ALIAS_NAME");
                    aliasNode     = (CommonTree)_adaptor.getChild(aliasableNode, 0);
                    
                    // Only add the alias when the node has a child
                    if (null != aliasNode)
                    {
                        // A copy is used so the original child stays under the select item.
                        aliasNodeDup = (CommonTree)_adaptor.dupTree(aliasNode);
                        _adaptor.addChild(aliasNameNode, aliasNodeDup);
                        _adaptor.addChild(subTreeNode, aliasNameNode); 
                    }
                }
    	    }
    	}
    	
    	return insertedNode;
    }    
    
    
    private void replaceAliasExprWithSourceSubExpression(TDWalkerTree whereNode, HashMap aliasLookupMap)
    {
        
    }
    
    
    private String getTypeFunctionName(String typeName)
    {
    	final String spaceDelim = "\t ";
    	String result = null;
    	String[] splitStrAry = null;
    	String typeTermName = null;
    	StringBuilder funnameBldr = new StringBuilder();
    	
    	if (null != typeName)
    	{
    	    // The pieces are rejoined with single spaces and trimmed before the lookup. An unknown
    	    // type name, or a null one, yields null.
    	    splitStrAry = typeName.split(spaceDelim);   	    
        	for (int i = 0; null != splitStrAry && i < splitStrAry.length; i++)
        	{
        	    funnameBldr.append(splitStrAry[i]);
        	    funnameBldr.append(' ');
        	}

            typeTermName = funnameBldr.toString();
            typeTermName = typeTermName.trim();	
        	
            result = (String)_typeHash.get(typeTermName);	    	
    	}
    	
    	return result;
    }

    /**
     * Builds the SQL text for the given nodes, optionally wrapped in a
     * "SELECT ... FROM (SELECT ...)" query. For a set operator node its text
     * follows the first node.
     * 
     * @param setOperatorNode
     * @param selNodeList
     * @param operatorString
     * @param insertSetOperator
     * @return
     */
    private String getSqlWithSelItem(TDWalkerTree setOperatorNode, List<TDWalkerTree> selNodeList,
                                     String operatorString, boolean insertSetOperator)
    {
        StringBuilder      outBldr         = new StringBuilder();
        TDWalkerTree        subTreeNode     = null;
        Iterator           subListIterator = null;
        String             str             = "";           
        
        // setOperatorNode must be non-null. queryBreak is cleared after its first use, so the
        // operator text follows only the first node; with two nodes A and B this gives "A\nUNION
        // B\n".
        boolean            useSelFrom  = false, queryBreak = isSetOperator(setOperatorNode.getType());     
        
        if (insertSetOperator)
        {
            
            outBldr.append("SELECT ");
            outBldr.append(operatorString);
            outBldr.append(" FROM ");           
            outBldr.append("(SELECT ");
       
            useSelFrom = true;
        }
        else if (720 != selNodeList.get(0).getType())
        {        
            // Wrap the original select
            outBldr.append("SELECT ");
        }
        
        subListIterator = selNodeList.iterator();
        
        while (null != subListIterator && subListIterator.hasNext())
        {
            subTreeNode = (TDWalkerTree)subListIterator.next();
           
            outBldr.append(getTreeText(subTreeNode));              
            outBldr.append("\n");
           
            if (queryBreak)
            {
                outBldr.append(setOperatorNode.getText());
                outBldr.append(" ");
	            queryBreak = false;
            }
        }
        
        // This closes the "(SELECT " opened by the set-operator wrapper.
        if (useSelFrom)
        {
            outBldr.append(")");   
        }
        
        str = outBldr.toString();
        return str;
    }


    private String getTreeText(TDWalkerTree node)
    {
        String choppedTreeText = null;
        String spaceDelim   = " ";
                       
        String nodeStr = null;
        StringBuffer sb = null;
    
        if (null != node)
        {           
            // Translated text takes precedence, and the children of such a node are not visited.
            choppedTreeText = node.getTranslatedText();
            
            if (null == choppedTreeText)
            {
                List kids = node.getChildren();
                
                int nodeCount = kids != null ? kids.size() : 0;    
                
                if (kids == null || kids.size() == 0)
                {
                    nodeStr = node.toString();                               
                }
                else
                {                           
                    // Initialize the string builder and add the first node text 
                    sb = new StringBuffer();
                    
                    // A nil root, or a token type listed in virtualTokens, contributes only its
                    // children's text.
                    if (!node.isNil() && checkIfRealTreeToken(node.getToken()))
                    {
                        sb.append(node.toString());
                        sb.append(' ');
                    }
                                        
                    // Iterate over all of the child nodes, appending their text
                    for (int i = 0; null != kids && i < nodeCount; i++)
                    {
                        TDWalkerTree child = (TDWalkerTree)kids.get(i);
                        
                        if (i > 0)
                        {
                            sb.append(spaceDelim);
                        }
                        
                        // Each child is rendered recursively and separated by one space, with no
                        // trailing space after the last child.
                        sb.append(getTreeText(child));
                    }
                    
                    nodeStr = sb.toString();
                }
                
                choppedTreeText = nodeStr;
            }
        }
                
        return choppedTreeText;
    }
    

    /**
     * A virtual token is not an actual node be written by the source. Since
     * the translator is using an actual node's text provided from the
     * source, virtual tokens will need to be omited    
     * 
     * @param childNodeToken
     * @return
     */
    private boolean checkIfRealTreeToken(Token childNodeToken)
    {
        boolean exist = true;
        // childNodeToken must be non-null.
        int childTokenType = childNodeToken.getType();
        
        for (int i = 0; i < virtualTokens.length; i++)
        {
            if (childTokenType == virtualTokens[i])
            {
                exist = false;
                break;
            }
        }
        
        return exist;    	
    }

 

    /**
     * Recursively searches for the first node of the given type, skipping
     * nodes that are marked to be ignored while looking up.
     * 
     * @param node
     * @param type
     * @return
     */
    protected TDWalkerTree getRootNodeForType(TDWalkerTree node, int type)
    {
        Iterator iter = null;
        
        int currNodeType = -1;
       
        TDWalkerTree childNode = null, subChildNode = null;
        List children = null;
        
        if (null == node)
        {
            // exit 
            return null;
        }
        
        currNodeType = node.getType();
        
        // Nodes flagged to be ignored are never returned, but their children are still searched.
        if (type == currNodeType && !node.isIgnoreWhileLookup())
        {             
            return node;
        }
        else if ((children = node.getChildren()) != null)
        {
            iter = children.iterator();
            
            // The search is depth-first and pre-order. It stops at the first descendant found and
            // returns null when there is none.
            while (null == childNode && null != iter && iter.hasNext())
            {
                subChildNode = (TDWalkerTree)iter.next();
                
                if (type == subChildNode.getType() &&
                    !subChildNode.isIgnoreWhileLookup())
                {
                    return subChildNode;
                }
                else 
                {
                    childNode = getRootNodeForType(subChildNode, type);
                }
            }
        }
        
        return childNode;
    }
    
    
    /**
     * Wraps the query in "SELECT * FROM (query) alias" followed by the given
     * where node.
     * 
     * @param querySpec
     * @param selWhereNode
     * @return
     */
    private TDWalkerTree buildWrapperSelect(TDWalkerTree querySpec, TDWalkerTree selWhereNode)
    {
    	TDWalkerTree selectNode           = null;
    	TDWalkerTree selectListNode       = null;
    	TDWalkerTree cloneSelectListNode  = null;
    	TDWalkerTree asteriskNode         = null;
    	TDWalkerTree fromClauseNode       = null;
    	TDWalkerTree tableListItemNode    = null;
    	TDWalkerTree selectExprNode       = null;
    	TDWalkerTree aliasNode            = null;
    	
    	TDWalkerTree aliasNameNode        = null;
    	TDWalkerTree compoundExprNode     = null;
    	
    	String aliasName = null;
    	
    	if (null != querySpec && null != selWhereNode)
    	{    	
        	selectNode     = (TDWalkerTree)_adaptor.create(720, "SELECT");
        	selectListNode = (TDWalkerTree)_adaptor.create(973, "SELECT_LIST");
        	asteriskNode   = (TDWalkerTree)_adaptor.create(930, "*");
        	fromClauseNode = (TDWalkerTree)_adaptor.create(399, "FROM");
        	tableListItemNode     = (TDWalkerTree)_adaptor.create(977, "TABLE_LIST_ITEM");
        	selectExprNode = (TDWalkerTree)_adaptor.create(972, "SELECT_EXPR");
        	aliasNode      = (TDWalkerTree)_adaptor.create(969, "ALIAS_NAME");   	 	
        	
        	// Each call takes a new alias, so nested wrappers get distinct names.
        	aliasName = _alias.getNextAlias();
        	
        	// This is the query's own select list, so removing the 812 child here changes
        	// querySpec in place. querySpec must have a SELECT_LIST (973) child.
        	cloneSelectListNode = (TDWalkerTree)querySpec.getFirstChildWithType(973);
        	compoundExprNode    = (TDWalkerTree)cloneSelectListNode.getFirstChildWithType(812);
        	
        	if (null != compoundExprNode)
        	{
        		_adaptor.deleteChild(cloneSelectListNode, compoundExprNode.getChildIndex());
        	}
        	
        	aliasNameNode = (TDWalkerTree)_adaptor.create(967, aliasName);
        	aliasNode.addChild(aliasNameNode);
        	
        	selectExprNode.addChild(querySpec);
        	selectExprNode.addChild(aliasNode);
        	
        	tableListItemNode.addChild(selectExprNode);
        	fromClauseNode.addChild(tableListItemNode); 
        	
        	// Create the wrapper
        	selectListNode.addChild(asteriskNode);
        	// The children go in SELECT_LIST, FROM, WHERE order, which is the order getTreeText
        	// renders them in.
        	selectNode.addChild(selectListNode);
        	selectNode.addChild(fromClauseNode);
        	selectNode.addChild(selWhereNode);        	
    	}

    	// Returns null unless both arguments are non-null.
    	return selectNode;
    }

    /**
     * 
     * @param selectAstNode
     * @param amountNodeText
     * @return
     */
    private TDWalkerTree rewriteSimpleTopN(TDWalkerTree selectAstNode, String amountNodeText)
    {
        TDWalkerTree whereNode = null, conditionListNode = null;
        
        // selectAstNode is only checked for null; the condition depends on amountNodeText alone.
        if (null != selectAstNode)
        {
            whereNode = (TDWalkerTree)_adaptor.create(872, "WHERE");
            conditionListNode = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            
            conditionListNode.addChild(getSimpleRowNumCondition(amountNodeText));
            
            whereNode.addChild(conditionListNode);
        }
        
        return whereNode;
    }
    
    /**
     * Builds the condition
     *  rownum <= (SELECT CEIL(<AMOUNT> / 100 * COUNT(*)) FROM ... WHERE ...)
     * using copies of the FROM and WHERE clauses of the given select.
     */
    private TDWalkerTree getPercentRowNumCondition(TDWalkerTree selRowNumberNode, String amountNodeText)
    {
        // Nodes for the selectNode
        TDWalkerTree selectNode = null, selectListNode = null;
        TDWalkerTree selectItemNode = null;

        // Nodes for the comparison expression
        TDWalkerTree compareExprNode = null, subExpNode = null, subExpNode2 = null, countSubExprNode = null, 
                     countFunctionNode = null, divSymbolNode = null;
        TDWalkerTree selectItemNode2 = null, sysFunctionNode = null;
        TDWalkerTree numConstntNode = null, leftNumConstntNode = null, percentNumberNode = null;
        
        TDWalkerTree starNode = null;
        
        // Sub-tree nodes
        TDWalkerTree mainSelectFromNode = null, dupFromClause = null, dupWhereClause = null,
                     multiplicationSymbolNode = null, ceilingFunctionNode = null, aggFunctionNode = null;
        
        // Create the select node for the comparision expression
        selectNode = (TDWalkerTree)_adaptor.create(720, "SELECT");
        
        selectListNode = (TDWalkerTree)_adaptor.create(973, "SELECT_LIST");
        selectItemNode = (TDWalkerTree)_adaptor.create(1012, "SELECT_ITEM");
        countSubExprNode = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");      
        countFunctionNode = (TDWalkerTree)_adaptor.create(79, "count");          
        starNode = (TDWalkerTree)_adaptor.create(930, "*");
        aggFunctionNode   = (TDWalkerTree)_adaptor.create(1048, "AGGREGATE_FUNCTION");  
        sysFunctionNode = (TDWalkerTree)_adaptor.create(1058, "SYSTEM_FUNCTION");
        
        // Count(*)
        countFunctionNode.addChild(starNode);
        
        aggFunctionNode.addChild(countFunctionNode);
        
        countSubExprNode.addChild(aggFunctionNode);      
        
        // <AMOUNT>
        subExpNode2 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        numConstntNode = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
        numConstntNode.addChild((TDWalkerTree)_adaptor.create(923, amountNodeText));
        divSymbolNode = (TDWalkerTree)_adaptor.create(932, "/");
        
        // / SUB_EXPR
        subExpNode = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        compareExprNode = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
        leftNumConstntNode = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
        percentNumberNode = (TDWalkerTree)_adaptor.create(923, "100");
        subExpNode2.addChild(numConstntNode);
        
        leftNumConstntNode.addChild(percentNumberNode);
        subExpNode.addChild(leftNumConstntNode);
        
        ceilingFunctionNode = (TDWalkerTree)_adaptor.create(226, "CEIL");
        // Children are added as amount and then 100, giving amount / 100, which is then multiplied
        // by COUNT(*). For example, 10 percent of 250 rows is CEIL(0.1 * 250) = 25, and 1 percent
        // of 50 rows is CEIL(0.5) = 1.
        divSymbolNode.addChild(subExpNode2);
        divSymbolNode.addChild(subExpNode);
        
        // Multiplication (*) Node
        multiplicationSymbolNode = (TDWalkerTree)_adaptor.create(930, "*");
        multiplicationSymbolNode.addChild(divSymbolNode);
        multiplicationSymbolNode.addChild(countSubExprNode);        
        
        compareExprNode.addChild(multiplicationSymbolNode);
        
        ceilingFunctionNode.addChild(compareExprNode);      

        // System function is under the sub-expression
        subExpNode2 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        sysFunctionNode.addChild(ceilingFunctionNode);
        subExpNode2.addChild(sysFunctionNode);

        // Get copies of the FROM and WHERE clauses
        mainSelectFromNode = (selRowNumberNode != null) ? (TDWalkerTree)selRowNumberNode.getFirstChildWithType(399) : null;
        dupFromClause = mainSelectFromNode != null ? (TDWalkerTree)_adaptor.dupTree(mainSelectFromNode) : null;
        
        mainSelectFromNode = (selRowNumberNode != null) ? (TDWalkerTree)selRowNumberNode.getFirstChildWithType(872) : null;
        dupWhereClause = mainSelectFromNode != null ? (TDWalkerTree)_adaptor.dupTree(mainSelectFromNode) : null;
        
        selectItemNode2 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");

        // Add the count function
        selectItemNode2.addChild(subExpNode2);        
        
        // Add the select expression
        selectItemNode.addChild(selectItemNode2);
        selectListNode.addChild(selectItemNode);
        selectNode.addChild(selectListNode);
        selectNode.addChild(dupFromClause);
        selectNode.addChild(dupWhereClause); 
        
        // <= is the root condition node
        numConstntNode = (TDWalkerTree)_adaptor.create(936, "<=");
        subExpNode = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        
        // this is the compare expression for the rownum pseudo-column
        compareExprNode = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
        selRowNumberNode = (TDWalkerTree)_adaptor.create(967, "rownum"); 
        
        // Add the rownum id to a compound subexpression
        subExpNode.addChild(selRowNumberNode);
        compareExprNode.addChild(subExpNode);
        
        // Add the select node as the right side of the comparison
        numConstntNode.addChild(compareExprNode);
        // The right side is the subquery, so the comparison becomes rownum <= (SELECT CEIL(...)
        // FROM ... WHERE ...).
        numConstntNode.addChild(selectNode);
        
        return numConstntNode;    	
    }
    
    /**
     * Builds the condition
     *    rownum <= <AMOUNT>
     * @param amountNodeText
     * @return
     */
    private TDWalkerTree getSimpleRowNumCondition(String amountNodeText)
    {
        TDWalkerTree conditionNode = null, subExpNode  = null, compareExprNode = null, subExpNode2 = null;
        TDWalkerTree rowNumAndAmountNode = null, starCostExprNode = null, starExprNode = null;

        rowNumAndAmountNode = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
        subExpNode = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        rowNumAndAmountNode.addChild(subExpNode);
        
        // rownum
        starExprNode = (TDWalkerTree)_adaptor.create(967, "rownum");
        subExpNode.addChild(starExprNode);
        
        compareExprNode = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");    
        subExpNode2 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
        
        // amountNode is just the amount
        starCostExprNode = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
        // amountNodeText becomes the token text as given; an amount of "10" renders as rownum <=
        // 10.
        starCostExprNode.addChild((TDWalkerTree)_adaptor.create(923, amountNodeText));
        subExpNode2.addChild(starCostExprNode);

        compareExprNode.addChild(subExpNode2);
        
        // <= is the root condition node
        conditionNode = (TDWalkerTree)_adaptor.create(936, "<=");
        conditionNode.addChild(rowNumAndAmountNode);
        conditionNode.addChild(compareExprNode); 

        return conditionNode;    	
    }    
    
    /**
     * Builds a WHERE node limiting rownum to the given percentage of the
     * rows of the select.
     */
    private TDWalkerTree rewriteSimpleTopNPercent(TDWalkerTree selectAstNode, String amountNodeText)
    {
        TDWalkerTree whereTopAmountNode = null, conditionListNode = null;
        
        if (null != selectAstNode)
        {
            whereTopAmountNode = (TDWalkerTree)_adaptor.create(872, "WHERE");
            conditionListNode  = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            
            // The percentage condition reads the FROM and WHERE clauses from selectAstNode itself.
            conditionListNode.addChild(getPercentRowNumCondition(selectAstNode, amountNodeText));
            
            whereTopAmountNode.addChild(conditionListNode);
        }
        
        return whereTopAmountNode;
    }
    
    private ArrayList<TDWalkerTree> getSortKeysFromOrderByClause(TDWalkerTree orderByClause)
    {
        ArrayList<TDWalkerTree> sortKeys = new ArrayList<TDWalkerTree>();       
 
        Iterator childItr  = null;
        
        TDWalkerTree child = null, sortKey = null; 
        // A null clause yields an empty list.
        List kids = (orderByClause != null) ? orderByClause.getChildren() : null;       
        
        childItr = kids != null ? kids.iterator() : null;
    
        while (null != childItr && childItr.hasNext())
        {
            child = (TDWalkerTree)childItr.next();
            // Each ordering child is unwrapped to its first child, which is the sort expression
            // that gets copied.
            child = (TDWalkerTree)child.getChild(0);
            
            // Copies are returned so the caller can attach them elsewhere without detaching them
            // from the ORDER BY clause.
            sortKey = (TDWalkerTree)_adaptor.dupTree(child);
            
            sortKeys.add(sortKey);
        }
        
        return sortKeys;       
    }
}
