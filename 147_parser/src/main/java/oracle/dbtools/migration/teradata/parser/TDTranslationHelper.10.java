package oracle.dbtools.migration.teradata.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.antlr.runtime.tree.TreeAdaptor;

/*
 * Builds rewritten query trees for top-N and row-limit handling, EXISTS
 * subqueries and index names, and converts hex text and Teradata character
 * set names.
 */
public class TDTranslationHelper {

  private static HashMap<String, String> _td2JavaCharSet;
  
  private ArrayList<String> _refCursorParamList;
  private Iterator<String> _iCursorParam;
  /**
   * Every tree-building method dereferences this adaptor without a null check.
   */
  private TreeAdaptor _adaptor = null;
  /**
   * Builds the TOP N WITH TIES condition as OR(key-match chain, plain row-number condition). Each
   * sort key yields key IN (key of rows with rownum <= limit MINUS key of rows with rownum <
   * limit). With limit 3 that leaves the key of rownum 3 unless row 1 or 2 has the same key.
   * Without ORDER BY it returns only the plain or percent condition, and with a null query it
   * returns null.
   */
  private TDWalkerTree getSimpleRowNumConditionWithTies(TDWalkerTree query, TDWalkerTree orderBy, String rowLimit, boolean isPercent){
    TDWalkerTree result = null;
    TDWalkerTree copy1 = null;
    TDWalkerTree copy2 = null;
    TDWalkerTree keyCopy = null;
    TDWalkerTree equalityCondForEq1 = null;
    TDWalkerTree equalityCondForEq2 = null;
    TDWalkerTree minusClauseLHS = null;
    TDWalkerTree minusClauseRHS = null;
    TDWalkerTree minusClause = null;
    TDWalkerTree conditionForMinusClause = null;
    TDWalkerTree where1 = null;
    TDWalkerTree where2 = null;
    TDWalkerTree whereCopy = null;
    TDWalkerTree conditionListForWhere1 = null;
    TDWalkerTree conditionListForWhere2 = null;
    TDWalkerTree conditionListForWhere3 = null;
    TDWalkerTree conditionListForWhere4 = null;
    TDWalkerTree rownumCompound1 = null;
    TDWalkerTree rownumSubExpr1 = null;
    TDWalkerTree rownumCompound2 = null;
    TDWalkerTree rownumSubExpr2 = null;
    TDWalkerTree rownumCompound3 = null;
    TDWalkerTree rownumSubExpr3 = null;
    TDWalkerTree rownumCompound4 = null;
    TDWalkerTree rownumSubExpr4 = null;
    TDWalkerTree orderByKey1 = null;
    TDWalkerTree orderByKey2 = null;
    if(query != null){
      if(orderBy!= null){
        
          TDWalkerTree rowNumCondition = null;
          if(!isPercent){
            rowNumCondition = getSimpleRowNumCondition(rowLimit);
          }
          else{
            rowNumCondition = getPercentRowNumCondition(query, rowLimit);
          }
          ArrayList<TDWalkerTree> orConditions = new ArrayList<TDWalkerTree>();
          ArrayList<TDWalkerTree> sortKeys = getSortKeysFromOrderByClause(orderBy);
          int noOfSortKeys = sortKeys.size();
          // per sort key: key IN (keys with rownum <= limit MINUS keys with rownum < limit)
          for(int i = 0; i < noOfSortKeys; i++){
            // Each MINUS branch needs its own copy of the query, because a node can have only one
            // parent once addChild links it.
            copy1 = (TDWalkerTree)_adaptor.dupTree(query);
            TDWalkerTree selectList1 = (TDWalkerTree)copy1.getFirstChildWithType(973);
            TDWalkerTree selectItem1 = (TDWalkerTree)_adaptor.create(1012, "SELECT_ITEM");
            whereCopy = (TDWalkerTree)query.getFirstChildWithType(872);
            // The copied select list is emptied so each branch selects only the current sort key,
            // which MINUS and IN compare.
            selectList1.getChildren().clear();
            copy2 = (TDWalkerTree)_adaptor.dupTree(query);
            TDWalkerTree selectList2 = (TDWalkerTree)copy2.getFirstChildWithType(973);
            TDWalkerTree selectItem2 = (TDWalkerTree)_adaptor.create(1012, "SELECT_ITEM");
            selectList2.getChildren().clear();   
            if(whereCopy != null){
              whereCopy = (TDWalkerTree)(_adaptor.dupTree(whereCopy));
            }
            TDWalkerTree key = sortKeys.get(i);
            keyCopy = (TDWalkerTree)_adaptor.dupTree(key);
            TDWalkerTree simpleKey = (TDWalkerTree)_adaptor.dupTree(key);
            TDWalkerTree simpleKeyCopy = (TDWalkerTree)_adaptor.dupTree(key);
            where1 = (TDWalkerTree)_adaptor.create(872, "WHERE");
            where2 = (TDWalkerTree)_adaptor.dupTree(where1);
            conditionListForWhere1 = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            conditionListForWhere2 = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            conditionListForWhere3 = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            conditionListForWhere4 = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
            rownumCompound1 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
            rownumSubExpr1 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
            rownumCompound2 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
            rownumSubExpr2 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
            rownumCompound3 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
            rownumSubExpr3 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
            rownumCompound4 = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
            rownumSubExpr4 = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
                 
            // Two separate rownum nodes are needed, one for each comparison, since one node cannot
            // hang under two parents.
            TDWalkerTree rownumIdentifier1 = (TDWalkerTree)_adaptor.create(967, "rownum");
            TDWalkerTree rownumIdentifier2 = (TDWalkerTree)_adaptor.create(967, "rownum");
            rownumSubExpr1.addChild(rownumIdentifier1);
            rownumCompound1.addChild(rownumSubExpr1);
            TDWalkerTree constant1 = null; 
            constant1 = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
            // rowLimit goes in verbatim as the number token in both MINUS branches, even in the
            // percent case; only the final OR branch differs between percent and plain.
            orderByKey1 = (TDWalkerTree)_adaptor.create(923, rowLimit);
            constant1.addChild(orderByKey1);
            rownumSubExpr2.addChild(constant1);
            rownumCompound2.addChild(rownumSubExpr2);
            equalityCondForEq1 = (TDWalkerTree)_adaptor.create(936, "<=");
            equalityCondForEq1.addChild(rownumCompound1);
            equalityCondForEq1.addChild(rownumCompound2);
            conditionListForWhere2.addChild(equalityCondForEq1);
            rownumSubExpr3.addChild(rownumIdentifier2);
            rownumCompound3.addChild(rownumSubExpr3);
            TDWalkerTree constant2  = (TDWalkerTree)_adaptor.create(1061, "NUMBER_CONSTANT");
            orderByKey2 = (TDWalkerTree)_adaptor.create(923, rowLimit);
            constant2.addChild(orderByKey2);
            rownumSubExpr4.addChild(constant2);
            rownumCompound4.addChild(rownumSubExpr4);
            equalityCondForEq2 = (TDWalkerTree)_adaptor.create(938, "<");
            equalityCondForEq2.addChild(rownumCompound3);
            equalityCondForEq2.addChild(rownumCompound4);
            conditionListForWhere3.addChild(equalityCondForEq2);          
            conditionListForWhere1.addChild(conditionListForWhere2);
            conditionListForWhere4.addChild(conditionListForWhere3);
            where1.addChild(conditionListForWhere1);
            where2.addChild(conditionListForWhere4);
            // The original sort-key node goes into the first branch; the second branch and the IN
            // operand use their own duplicates.
            selectItem1.addChild(key);
            selectList1.addChild(selectItem1);
            selectItem2.addChild(simpleKey);
            selectList2.addChild(selectItem2);
            minusClause = (TDWalkerTree)_adaptor.create(111, "MINUS");
            minusClauseLHS = buildWrapperSelect(copy1, where1);
            minusClauseRHS = buildWrapperSelect(copy2, where2);
            minusClause.addChild(minusClauseLHS);
            minusClause.addChild(minusClauseRHS);
            conditionForMinusClause = (TDWalkerTree)_adaptor.create(941, "IN");
            conditionForMinusClause.addChild(simpleKeyCopy);
            conditionForMinusClause.addChild(minusClause);
            orConditions.add(conditionForMinusClause);         
          }  
          
          int noOfOrConditions = orConditions.size();
          TDWalkerTree orCondition = (TDWalkerTree)_adaptor.create(946, "OR"); 
          
          // With no sort keys the loop adds nothing, so the returned OR node has no children.
          if(noOfOrConditions > 0){
            TDWalkerTree orConditionAnd = orConditions.get(0);
            // The OR chain nests to the left: keys a, b, c give OR(OR(a IN .., b IN ..), c IN ..),
            // which line 153 then ORs with the row-number condition.
            for(int i = 1; i < noOfOrConditions; i++){
              TDWalkerTree combinedOrCondition = (TDWalkerTree)_adaptor.create(946, "OR");
              TDWalkerTree nextOrCondition = orConditions.get(i);
              combinedOrCondition.addChild(orConditionAnd);
              combinedOrCondition.addChild(nextOrCondition);
              orConditionAnd = combinedOrCondition;
            } 
            orCondition.addChild(orConditionAnd);
            orCondition.addChild(rowNumCondition); 
          }
          result = orCondition;
      }
      else{
        
          if(!isPercent){
            result = getSimpleRowNumCondition(rowLimit);
          }
          else{
            result = getPercentRowNumCondition(query, rowLimit);
          }
      }   
    }
    
    if(result != null){
      // Prints the built tree to standard output whenever a condition is produced.
      System.out.println("simple with ties tree: " + result.toStringTree());
    }
    
    return result;
  }

  /**
   * Wraps the with-ties condition in WHERE and CONDITION_LIST. Returns null when query is null.
   */
  private TDWalkerTree rewriteTopNWithTies(TDWalkerTree query, String rowLimit, TDWalkerTree orderByClause){
    TDWalkerTree result = null;
    TDWalkerTree simpleRowNumConditionWithTies = null;
    TDWalkerTree where = null;
    TDWalkerTree conditionList = null;
    if(query != null){
      where = (TDWalkerTree)_adaptor.create(872, "WHERE");
      conditionList = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
      simpleRowNumConditionWithTies = getSimpleRowNumConditionWithTies(query, orderByClause, rowLimit, false);
      conditionList.addChild(simpleRowNumConditionWithTies);
      where.addChild(conditionList);
      result = where;
    }
    return result;
  }
  
  private TDWalkerTree rewriteTopNPercentWithTies(TDWalkerTree query, String rowLimit, TDWalkerTree orderByClause){
    TDWalkerTree result = null;
    TDWalkerTree simpleRowNumConditionWithTies = null;
    TDWalkerTree where = null;
    TDWalkerTree conditionList = null;
    if(query != null){
      where = (TDWalkerTree)_adaptor.create(872, "WHERE");
      conditionList = (TDWalkerTree)_adaptor.create(1024, "CONDITION_LIST");
      simpleRowNumConditionWithTies = getSimpleRowNumConditionWithTies(query, orderByClause, rowLimit, true);
      conditionList.addChild(simpleRowNumConditionWithTies);
      where.addChild(conditionList);
      result = where;
    }
    
    return result;
  }
  
  /**
   * True when getRootNodeForType finds a node of type 1049 or 1048. The second lookup runs only if
   * the first finds nothing. A null item gives false.
   */
  private boolean checkSelectItemIsAggregateOrAnalyticalFn(TDWalkerTree selectItem){
    boolean isAggregateOrAnalyticalFx = false;
    TDWalkerTree nodwithAggParent = null;
    TDWalkerTree nodeWithAnaParent = null;
    if(selectItem != null){
      nodwithAggParent = getRootNodeForType(selectItem, 1049);
      if(nodwithAggParent == null){
        nodeWithAnaParent = getRootNodeForType(selectItem, 1048);
      }
      if(nodwithAggParent != null || nodeWithAnaParent != null){
        isAggregateOrAnalyticalFx = true;
      }
    }
    
    return isAggregateOrAnalyticalFx;
  }
  
  /**
   * When objectName is an OBJECT_NAME (1011), its second child gives the name. Names are compared
   * ignoring case. With isExists false, only the first matching FROM entry is removed. With
   * isExists true, only the first match is kept and all other entries, including later duplicates,
   * are removed. A null objectName matches nothing, so every entry goes in the isExists case.
   */
  private void deleteFromEntity(TDWalkerTree objectName, TDWalkerTree fromNode, boolean isExists)
  {
    TDWalkerTree selfTable = null;
    TDWalkerTree fromSubTree = null;
    TDWalkerTree fromEntityNode = null;
    Iterator<TDWalkerTree> iChildList = null;
    
    boolean bFound = false;
    boolean bRemovedTable = false;
    
    int fromTabNodeType = -911;
    if(objectName != null) fromTabNodeType = objectName.getType();

    String fromName = null;
    if(objectName != null)
    {
      if(fromTabNodeType != 1011)
        fromName = objectName.getText();
      else
        fromName = ((TDWalkerTree)objectName.getChild(1)).getText();
    }
    
    if(fromNode != null)
    {
      List<TDWalkerTree> lChildren = fromNode.getChildren();
      if(lChildren != null)
        iChildList = lChildren.iterator();
      
      while((iChildList != null) && iChildList.hasNext())
      {
        fromEntityNode = (TDWalkerTree)iChildList.next();
        selfTable = (TDWalkerTree)fromEntityNode.getChild(0);
        String tableName;
        if(((TDWalkerTree)selfTable.getChild(0)).getType() != 1011)
          tableName = ((TDWalkerTree)selfTable.getChild(0)).getText();
        else
          tableName = ((TDWalkerTree)selfTable.getChild(0)).getChild(1).getText();
        
        if((isExists == false) && (tableName.equalsIgnoreCase(fromName)))
        {
          iChildList.remove();          
          break;
        }
        else if(isExists && ((tableName.equalsIgnoreCase(fromName) == false) || 
                  bFound))
        {
          iChildList.remove();
          bRemovedTable = true;
        }
        if(tableName.equalsIgnoreCase(fromName)) bFound = true;
      }
      // Entries were removed through the raw child list, so child indexes and parent links must be
      // refreshed before getChild and getChildIndex are used.
      fromNode.freshenParentAndChildIndexes();
      // When removal leaves a single entry, that entry's type-969 child is dropped.
      if(bRemovedTable && (fromNode.getChildCount() == 1))
      {
        fromSubTree = (TDWalkerTree)fromNode.getChild(0);
        fromSubTree = (TDWalkerTree)fromSubTree.getChild(0);
        if(fromSubTree.getFirstChildWithType(969) != null)
        {
          fromSubTree.deleteChild(fromSubTree.getFirstChildWithType(969).getChildIndex());
          fromNode.freshenParentAndChildIndexes();
        }
      }
    }
    
  }
  
  private TDWalkerTree buildExistsQuery(TDWalkerTree a_Query, TDWalkerTree a_FromList, TDWalkerTree a_Where)
  {
    TDWalkerTree origTable = null;
    TDWalkerTree selList = null;
    TDWalkerTree selAllByTab = null;
    TDWalkerTree qExistsSel = null;
    TDWalkerTree orgFromList = null;
    qExistsSel = (TDWalkerTree)_adaptor.create(720, "SELECT");        
    selList = (TDWalkerTree)_adaptor.create(973, "SELECT_LIST");    
    // a_FromList must not be null; its child count is read without a check.
    int childPosn = a_FromList.getChildCount();
    TDWalkerTree subQFrom = null;
    // copy the FROM entries that isAlias does not match
    subQFrom = (TDWalkerTree)_adaptor.create(399, "FROM");
    // subQFrom grows inside this loop, so each entry is tested by isAlias against the entries
    // copied before it.
    for(int ii=0; ii < childPosn; ii++)
    {
      orgFromList = (TDWalkerTree)a_FromList.getChild(ii);
      if(!isAlias(subQFrom, orgFromList))
      {
        subQFrom.addChild((TDWalkerTree)_adaptor.dupTree(orgFromList));
      }
    }
   
    // With zero or one FROM entry the subquery selects *. Otherwise it selects all columns of the
    // first entry, using the child of its type-969 node when present.
    if(subQFrom.getChildCount() <= 1)
    {
      selList.addChild((TDWalkerTree)_adaptor.create(930, "*"));
    }
    else
    { 
      selAllByTab = (TDWalkerTree)_adaptor.create(1019, "SEL_TABLE_ALL_PER_SEL");
      origTable = (TDWalkerTree)subQFrom.getChild(0);
      TDWalkerTree UDT_orig = null;
      if (origTable!=null)
        UDT_orig = (TDWalkerTree)origTable.getChild(0);
      
      if (UDT_orig!=null) {
        TDWalkerTree tableRef = null;
        if (UDT_orig.getFirstChildWithType(969)!=null) {
          tableRef = (TDWalkerTree)UDT_orig.getFirstChildWithType(969).getChild(0);
          selAllByTab.addChild((TDWalkerTree)_adaptor.dupTree(tableRef));
        }
        else {
               tableRef = (TDWalkerTree)UDT_orig.getChild(0);
               selAllByTab.addChild((TDWalkerTree)_adaptor.dupTree(tableRef));
              }
             selList.addChild(selAllByTab);
        
      if(a_Where != null)
      {
        TDWalkerTree whereConditionList = (TDWalkerTree)a_Where.getFirstChildWithType(1024);
          if(whereConditionList != null)
          {
            if(whereConditionList.getChildCount() > 0)
            {
              // AND the first condition with a ROWID match between the selected table and the first FROM table
              TDWalkerTree firstCondition = (TDWalkerTree)whereConditionList.getChild(0);
              // The index is kept so the AND node replaces the first condition at the same
              // position.
              int condIndex = firstCondition.getChildIndex();
              TDWalkerTree andCondition = (TDWalkerTree)_adaptor.create(944, "and");
              TDWalkerTree selTable = (TDWalkerTree)selAllByTab.getChild(0);
              TDWalkerTree selRowId = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
              TDWalkerTree selTableCopy = (TDWalkerTree)_adaptor.dupTree(selTable);
              TDWalkerTree selRowIdName = (TDWalkerTree)_adaptor.create(967, "ROWID");
              selRowId.addChild(selTableCopy);
              selRowId.addChild(selRowIdName);
              TDWalkerTree selCompound = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
              TDWalkerTree selSubExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
              selSubExpr.addChild(selRowId);
              selCompound.addChild(selSubExpr);
              TDWalkerTree origRowId = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
              TDWalkerTree origTableName = (TDWalkerTree)UDT_orig.getChild(0);
              TDWalkerTree origTableCopy = (TDWalkerTree)_adaptor.dupTree(origTableName);
              TDWalkerTree origRowIdName = (TDWalkerTree)_adaptor.create(967, "ROWID");
              origRowId.addChild(origTableCopy);
              origRowId.addChild(origRowIdName);
              TDWalkerTree origCompound = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
              TDWalkerTree origSubExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
              origSubExpr.addChild(origRowId);
              origCompound.addChild(origSubExpr);
              TDWalkerTree rowIdEquals = (TDWalkerTree)_adaptor.create(934, "=");
              rowIdEquals.addChild(selCompound);
              rowIdEquals.addChild(origCompound);
              andCondition.addChild((TDWalkerTree)_adaptor.dupTree(firstCondition));
              andCondition.addChild(rowIdEquals);
              if(andCondition != null)
              {
                whereConditionList.replaceChildren(condIndex, condIndex, andCondition);
              }
            }
          }
      }
      }
    }
    
    qExistsSel.addChild(selList);   
    // This runs after the select list was built from subQFrom, so a table.* reference still names
    // the FROM entry before removal. With isExists false only the first entry matching a_Query's
    // name is removed.
    deleteFromEntity(a_Query, subQFrom, false);
    qExistsSel.addChild(subQFrom); 
    // a_Where is attached without copying, and its first condition may already have been replaced
    // above, so the caller's WHERE tree changes as well.
    qExistsSel.addChild(a_Where);  
    return qExistsSel;
  }
  
  /**
   * Replaces the parent's first child with COMPOUND_EXPR, SUB_EXPR and the alias node itself.
   * Nothing happens if either argument is null.
   */
  private void replaceFunctionWithAlias(TDWalkerTree a_abstSynTreeParent, TDWalkerTree a_aliasNode)
  {
    TDWalkerTree node = null;
    TDWalkerTree compoundExprNode = null;
    
    if((a_abstSynTreeParent != null) && (a_aliasNode != null))
    {
      compoundExprNode  = (TDWalkerTree)_adaptor.create(
          1032, "COMPOUND_EXPR");
      node = (TDWalkerTree)_adaptor.create(
          1033, "SUB_EXPR");
      node.addChild(a_aliasNode);
      compoundExprNode.addChild(node); 
      a_abstSynTreeParent.replaceChildren(0, 0, compoundExprNode);   
    }
  }
  
  
  /**
   * Names are rc1, rc2, … numbered from the current list size, so numbering restarts at rc1 after
   * clearRefCursorParamList.
   */
  public void addRefCursorParam()
  {
    if (_refCursorParamList == null)
      _refCursorParamList = new ArrayList<String>();
    _refCursorParamList.add("rc" + (_refCursorParamList.size() + 1));
  }
  
  public void clearRefCursorParamList()
  {
    if (_refCursorParamList != null) {
      _refCursorParamList.clear();
    }
  }
  
  /**
   * Returns null before any parameter is added. An out-of-range index throws
   * IndexOutOfBoundsException.
   */
  public String getRefCursorParam(int a_iIndx)
  {
    String strRetCrsrName = null;
    if (_refCursorParamList != null)
    {
         strRetCrsrName = (String)_refCursorParamList.get(a_iIndx);
    }
    return strRetCrsrName;
  }
  
  /**
   * The iterator is created on the first call and reused afterwards; nothing in this class ever
   * resets it. Returns null until the list exists. Calling past the last name throws
   * NoSuchElementException.
   */
  public String getNextRefCursorParam()
  {
    String strRetCrsrName = null;
    if (_refCursorParamList != null)
    {
      if (_iCursorParam == null) {
        _iCursorParam = _refCursorParamList.iterator();
      }
    }
    if (_iCursorParam != null)
    {
      strRetCrsrName = (String)_iCursorParam.next();
    }
    return strRetCrsrName;
  }
  
  /**
   * Each call returns a new iterator from the start, or null if no parameter was ever added.
   */
  public Iterator<String> getRefCursorParams()
  {
    Iterator<String> iRetCrsrIter = null;
    if (_refCursorParamList != null)
    {
      iRetCrsrIter = _refCursorParamList.iterator();
    }
    return iRetCrsrIter;
  }
  
  /**
   * Walks up the parents to the enclosing type-777 node and returns the text of the first child of
   * its type-778 node. Returns an empty string, never null, when none is found; callers treat an
   * empty result as no table.
   */
  public String getCreateTableName(TDWalkerTree a_AstNode)
  {
    String createTabName = "";
    
    if(a_AstNode != null)
    {
      TDWalkerTree createTable = null;
      for(createTable = a_AstNode; ((createTable != null) && 
            (createTable.getType() != 777)); 
          createTable = (TDWalkerTree)createTable.getParent());
      if(createTable != null)
      {
        TDWalkerTree tableNameSpec = (TDWalkerTree)createTable.getFirstChildWithType(
                                      778);
        if(tableNameSpec != null)
        {
          if(tableNameSpec.getChildCount() > 0)
          {
            createTabName = tableNameSpec.getChild(0).getText();
          }
        }
      }
    }
    
    return createTabName;
  }

  /**
   * Returns null when no table name is found. A single index (type 100) returns its rebuilt copy,
   * or null if it already has a name. For a list, unnamed entries are replaced in place and the
   * same node is returned. The number suffix is the position in the list plus one, counted across
   * all index kinds. Table EMP with [primary, unique] gives EMP_P1 and EMP_U2.
   */
  public TDWalkerTree rewriteIndexesForMissingIndexNames(
                  TDWalkerTree a_CreateTableClause,
                  TDWalkerTree a_IndexesClause)
  {
    TDWalkerTree newIndexDef = null, aSubNode = null;
    String createTabName = null;
        
    TDWalkerTree retIndexesClause = null;

    createTabName = getCreateTableName(a_CreateTableClause);
    
    if(createTabName.length() > 0)
    {
      if(a_IndexesClause != null)
      {
        // handling for one index clause      
        if(a_IndexesClause.getType() == 100)
        {
          aSubNode = a_IndexesClause;
          
          newIndexDef = recreateIndexWithObjectName(aSubNode, createTabName, 0);
          
          if(newIndexDef != null)
          {                        
            retIndexesClause = newIndexDef;
          }
        }
        else
        {
          // handling multiple indexes clause defined.
          // go through the child elements for index clause  
          for(int iChildCnt = 0; iChildCnt < a_IndexesClause.getChildCount(); iChildCnt++)
          {
            aSubNode = (TDWalkerTree)a_IndexesClause.getChild(iChildCnt);
            newIndexDef = null;
            
            newIndexDef = recreateIndexWithObjectName(aSubNode, createTabName, iChildCnt);
                   
            if(newIndexDef != null)
            {                        
              a_IndexesClause.replaceChildren(iChildCnt, iChildCnt, newIndexDef);
            }
                 
          }
          retIndexesClause = a_IndexesClause;
        }
      }

    }
    return retIndexesClause;
  }
  
  private TDWalkerTree recreateIndexWithObjectName(TDWalkerTree a_IndexRoot, String a_CreateTabName, int a_Position)
  {
    String indexTypePrefix = "";
    TDWalkerTree retIndexClause = null;

    // Acts only on type-100 nodes with no OBJECT_NAME child; in every other case it returns null.
    if(a_IndexRoot != null && a_IndexRoot.getType() == 100)
    {      
      TDWalkerTree nodeIndexClause = (TDWalkerTree)a_IndexRoot.getFirstChildWithType(1011);
      if(nodeIndexClause == null)
      {
        TDWalkerTree newIndexNameNode = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
        
        TDWalkerTree nodeIndexType = (TDWalkerTree)a_IndexRoot.getFirstChildWithType(159);
        // Without a type-159 child the prefix stays empty, which gives names like EMP1.
        if(nodeIndexType != null)
        {
          if(nodeIndexType.getChild(0).getType() == 622 || 
              nodeIndexType.getChild(0).getType() == 1014)
          {
            indexTypePrefix = "_P";
          }
          else if(nodeIndexType.getChild(0).getType() == 844)
          {
            indexTypePrefix = "_U";
          }
          else
          {
            indexTypePrefix = "_C";
          }
        }
        
        newIndexNameNode.addChild((TDWalkerTree)_adaptor.create(967, a_CreateTabName + indexTypePrefix 
                                                                 + String.valueOf(a_Position + 1)));
        
        TDWalkerTree newIndexDef  = (TDWalkerTree)_adaptor.dupNode(a_IndexRoot);    
              
        
        // The new name goes in as the second child. If the index has fewer than two children, the
        // loop never reaches position 1 and no name is added.
        for(int iAstPos = 0; iAstPos < a_IndexRoot.getChildCount(); iAstPos++)
        {
          if(iAstPos == 1)
          {
            newIndexDef.addChild(newIndexNameNode);
          }
          newIndexDef.addChild((TDWalkerTree)_adaptor.dupTree(a_IndexRoot.getChild(iAstPos)));          
        }
        
        retIndexClause = newIndexDef;
      }   
    }

    return retIndexClause;
  }
  
  /**
   * True for node types 89, 101, 111 and 160. Type 111 is the MINUS node built in
   * getSimpleRowNumConditionWithTies.
   */
  private boolean isSetOperator(int a_iNodeType)
  {
    boolean bIsSetOpr = false;
    int iNodeType = 0;

    switch(a_iNodeType)
    {
      case 89:
      case 101:
      case 111:
      case 160:
      {
        bIsSetOpr = true;
        break;
      }
      default:
      {
        bIsSetOpr = false;
        break;
      }
    }
    return bIsSetOpr;
  }

  
  // converts pairs of hex digits to bytes
  private static byte[] hexToBytes(char[] hexChars) {     
   // An odd trailing digit is ignored: "abc" yields one byte.
   int len = hexChars.length / 2;
   byte[] retChars = new byte[len];
   
   for (int i = 0; i < len; i++)
   {
    int value = (Character.digit(hexChars[i * 2], 16) << 4)
                         | Character.digit(hexChars[i * 2 + 1], 16);
    // The cast alone would wrap the same way. For example, "80" gives 128, which is stored as
    // -128, and "7f" stays 127.
    if (value > 127) {
      value -= 256;
      }
    retChars[i] = (byte) value;
   }
   return retChars;
  }                              

   

  private static byte[] hexToBytes(String data) {
   return hexToBytes(data.toCharArray());
   }
  
  private String getJavaEncodingForTeradataEncoding(String teradataCharset)
  {   
    String javaCharset = "UTF-16";
    
    if(teradataCharset != null)
    {
      // The lookup uppercases the name, so case does not matter. A name missing from the map
      // returns null rather than UTF-16; UTF-16 is returned only for a null input.
      javaCharset = _td2JavaCharSet.get(teradataCharset.toUpperCase());
    }
    
    return javaCharset;
  }

   
}
