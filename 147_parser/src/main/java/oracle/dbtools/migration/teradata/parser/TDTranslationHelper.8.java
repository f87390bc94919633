package oracle.dbtools.migration.teradata.parser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Pattern;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Keeps stacks of per-query-level maps (select-list aliases, table aliases, and table to entity
 * table) and rewrites translated text that refers to those aliases.
 */
public class TDTranslationHelper  {
  private Stack<TreeMap<String, TDWalkerTree>> _aliasToOrigExprMap;
  private Stack<TreeMap<String, TDWalkerTree>> _tableAliasToOrigExprMap;
  private Stack<TreeMap<String, String>> _tableToEntityTableMap;
  private TreeAdaptor _adaptor =null;
    private StringTemplateGroup _templates;
  /**
   * Returns null before the first push and whenever every level has been popped.
   */
  public TreeMap<String, TDWalkerTree> getCurrentAliasToSelItemExpressionMap() {
      TreeMap<String, TDWalkerTree> currentAliasToSelItemExpressionMap = null;
      if (_aliasToOrigExprMap != null && !_aliasToOrigExprMap.isEmpty()) {
          currentAliasToSelItemExpressionMap = _aliasToOrigExprMap.peek();
      }

      return currentAliasToSelItemExpressionMap;
  }
    public TreeMap<String, TDWalkerTree> getTableAliasToSelItemExpressionMap() {
        TreeMap<String, TDWalkerTree> currentTableAliasToSelItemExpressionMap = null;
        if (_tableAliasToOrigExprMap != null && !_tableAliasToOrigExprMap.isEmpty()) {
            currentTableAliasToSelItemExpressionMap =
                                _tableAliasToOrigExprMap.peek();
        }

        return currentTableAliasToSelItemExpressionMap;
    }
    public TreeMap<String, String> getTableToEntityTableMap() {
        TreeMap<String, String> currentTableToEntityTableMap = null;
        if (_tableToEntityTableMap != null && !_tableToEntityTableMap.isEmpty()) {
            currentTableToEntityTableMap = _tableToEntityTableMap.peek();
        }

        return currentTableToEntityTableMap;
    }

  /**
   * Opens a new query level with one map per stack. The maps use case-insensitive order, so AMT
   * and amt hit the same entry. The getters only see the top level, so pushes and pops must stay
   * paired.
   */
  public void pushAliasToSelItemExpressionMapForCurrentQueryLevel() {
    if (_aliasToOrigExprMap == null) {
      _aliasToOrigExprMap = new Stack<TreeMap<String, TDWalkerTree>>();
    }
    _aliasToOrigExprMap.add(new TreeMap<String, TDWalkerTree>(String.CASE_INSENSITIVE_ORDER));
      if (_tableAliasToOrigExprMap == null) {
          _tableAliasToOrigExprMap = new Stack<TreeMap<String, TDWalkerTree>>();
      }
      _tableAliasToOrigExprMap.add(new TreeMap<String, TDWalkerTree>(String.CASE_INSENSITIVE_ORDER));
      
      if (_tableToEntityTableMap == null) {
          _tableToEntityTableMap = new Stack<TreeMap<String, String>>();
      }
      _tableToEntityTableMap.add(new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
  }

  /**
   * Pops only the select-list alias stack. Popping after every level has been removed throws
   * EmptyStackException, and null is returned only when nothing was ever pushed.
   */
  public TreeMap<String, TDWalkerTree> popAliasToSelItemExpressionMapForCurrentQueryLevel() {
      TreeMap<String, TDWalkerTree> poppedMap = null;
      if (_aliasToOrigExprMap != null) {
          poppedMap = _aliasToOrigExprMap.pop();
      }

      return poppedMap;
  }
    public TreeMap<String, TDWalkerTree> popTableAliasToSelItemExpressionMapForCurrentQueryLevel() {
        TreeMap<String, TDWalkerTree> poppedMap = null;
        if (_tableAliasToOrigExprMap != null) {
            poppedMap = _tableAliasToOrigExprMap.pop();
        }
        
        return poppedMap;
    }

  /**
   * Scans the entries under the first 973 child of selListForQuery. In each entry a 969 grandchild
   * marks an existing alias and ends the scan, and the last 1031 grandchild becomes objName. A
   * 1031 child of the entry's first child overrides it. Only the alias node built for the last
   * entry is attached, to a duplicate of selListForQuery. Returns null for null input.
   */
  public TDWalkerTree buildAliasForSelectItem(CommonTree selListForQuery) {
      CommonTree targetTabTree =
          (selListForQuery != null) ? (CommonTree)selListForQuery.getFirstChildWithType(973) :
          null;
      TDWalkerTree aliasNode = null;
      List<CommonTree> children =
          (targetTabTree != null) ? ((List<CommonTree>)targetTabTree.getChildren()) : null;
      Iterator<CommonTree> childItr = (children != null) ? children.iterator() : null;
      CommonTree childTree = null;
      CommonTree firstChild = null;
      List<CommonTree> grandChildren = null;
      Iterator<CommonTree> grandChildItr = null;
      CommonTree currStarInChildTree = null;
      int currStarInChildTreeType = -911;
      while ((childItr != null) && (childItr.hasNext())) {
          boolean hasAlias = false;
          CommonTree objName = null;
          childTree = childItr.next();
          grandChildren = (List<CommonTree>)childTree.getChildren();
          grandChildItr = (grandChildren != null) ? grandChildren.iterator() : null;
          currStarInChildTree = null;
          currStarInChildTreeType = -911;
          while ((grandChildItr != null) && (grandChildItr.hasNext())) {
              currStarInChildTree = grandChildItr.next();
              currStarInChildTreeType = currStarInChildTree.getType();

              if (969 == currStarInChildTreeType) {
                  hasAlias = true;
                  break;
              } else if (1031 == currStarInChildTreeType) {
                 objName = currStarInChildTree;
              }
          }
          firstChild = (CommonTree)_adaptor.getChild(childTree, 0);
          // A nested 720 first child is processed recursively. Its result is discarded, and
          // objName then comes only from the grandchild scan above.
          if(firstChild != null && firstChild.getType() == 720){
          buildAliasForSelectItem(firstChild);
          }else{
            grandChildren = (firstChild != null) ? (List<CommonTree>)firstChild.getChildren() : null;
            grandChildItr = (grandChildren != null) ? grandChildren.iterator() : null;
            currStarInChildTree = null;
            while ((grandChildItr != null) && (grandChildItr.hasNext())) {
                currStarInChildTree = grandChildItr.next();
                if (1031 == currStarInChildTree.getType()) {
                    objName = currStarInChildTree;
                }
            }
        }
          aliasNode = createAndInsertAliasNode(childTree, objName, hasAlias);
      }
      if ((selListForQuery != null) && (aliasNode != null)) {
          selListForQuery = (TDWalkerTree)_adaptor.dupTree(selListForQuery); 
          selListForQuery.addChild(aliasNode);
      }
      return ((selListForQuery != null) ? (TDWalkerTree)_adaptor.dupTree(selListForQuery) : null);
  }

  /**
   * Returns the text to use in place of referencedObj when it names a select-list or table alias
   * of the current query level, or null to leave the reference as written. Every early return
   * yields null. referencedObj must have a parent.
   */
  public String replaceIfAliasExpr(TDWalkerTree referencedObj) {
      String translatedExpr = null;
      TDWalkerTree parent = null;
      String translatedRef = null;
      String aliasName = null;
      String aliasNameInQuotes = null;
      TreeMap<String, TDWalkerTree> aliasToSelExprMap = getCurrentAliasToSelItemExpressionMap();
      TreeMap<String, TDWalkerTree> tableAliasToSelExprMap = getTableAliasToSelItemExpressionMap();
      TDWalkerTree cachedTranslatedExpr = null;
      TDWalkerTree cachedTranslatedExpr1 = null;
      TDWalkerTree exprNode = null;
      TDWalkerTree admExprNode = null;

      if (referencedObj != null) {
          parent = (TDWalkerTree)referencedObj.getParent();
          boolean isValid = false;
          if ((parent.getType() == 460) || (parent.getType() == 1073) ||
              (parent.getType() == 978) || (parent.getType() == 979) ||
              (parent.getType() == 980) || (parent.getType() == 981)) {
              isValid = true;
          }

          if ((969 != parent.getType()) && (529 != parent.getType()) &&
              (1011 != parent.getType())) {
              if ((isValid != true) && ((aliasToSelExprMap != null) || (tableAliasToSelExprMap != null))) {
                  // Both spellings are built so either can be looked up: amt also yields "amt" in
                  // quotes, and a quoted "amt" is stripped to amt. Lookup tries the bare name
                  // first.
                  if (referencedObj.getText().startsWith("\"") && referencedObj.getText().endsWith("\"")) {
                      aliasNameInQuotes = referencedObj.getText();
                  } else {
                      aliasName = referencedObj.getText();
                  }

                  if (aliasName == null) {
                      aliasName = aliasNameInQuotes.replaceAll("\\\"", "");
                  }

                  if (aliasNameInQuotes == null) {
                      aliasNameInQuotes = "\"" + aliasName + "\"";
                  }
                  // Under a parent of type 982 neither map is consulted, so the method yields
                  // null.
                  if (parent.getType() != 982) {
                      cachedTranslatedExpr =
                          (aliasToSelExprMap.get(aliasName) != null) ? aliasToSelExprMap.get(aliasName) : aliasToSelExprMap.get(aliasNameInQuotes);
                      
                      if (cachedTranslatedExpr != null) {
                          TDWalkerTree ordExpTree =
                              (TDWalkerTree)cachedTranslatedExpr.getFirstChildWithType(1033);
                          if(ordExpTree != null){
                              TDWalkerTree startNode =
                                  (TDWalkerTree)ordExpTree.getFirstChildWithType(1048);
                              // When the cached expression's 1033 child has a 1048 child, a
                              // reference inside an ancestor of type 872, 986 or 417 is left as
                              // written.
                              if (startNode != null) {
                                  TDWalkerTree ancestor = parent;
                                  while (ancestor != null && ancestor.getType() != 872 && ancestor.getType() != 986 && ancestor.getType() != 417) {
                                      ancestor=(TDWalkerTree)ancestor.getParent();
                                  }
                                  if(ancestor != null && (ancestor.getType() == 872 || ancestor.getType() == 986 || ancestor.getType() == 417) ){
                                      return translatedExpr;
                                  }
                              }
                              else{
                                  // Otherwise a cached translation that contains the alias as a
                                  // whole word, but not at its start, is left alone. For example,
                                  // amt cached as SUM(amt) is kept as written, while amt cached as
                                  // "amt + 1" is not skipped here.
                                  String r2 = cachedTranslatedExpr.getTranslatedText();
                                  if(r2.indexOf(aliasName) != 0){
                                      Pattern p = Pattern.compile("\\b"+aliasName+"\\b");
                                      if(r2 != null && p.matcher(r2).find()){
                                          return translatedExpr;
                                      }
                                  }
                              }
                          }
                      }
                      cachedTranslatedExpr1 = tableAliasToSelExprMap.get(aliasName);
                      int childIndex = referencedObj.getChildIndex();
                      // A reference at child index 0 found in both maps stays as written when its
                      // parent is type 399. A reference at index 1 found in the select-list map
                      // always stays.
                      if((cachedTranslatedExpr != null && cachedTranslatedExpr1 != null) && childIndex==0){
                          if(isValid == true || parent.getType() == 399){
                              return translatedExpr;
                          }
                      }
                      if(cachedTranslatedExpr != null && childIndex==1){
                          return translatedExpr;
                      }
                  }
                  // The select-list expression takes precedence. The table-alias one is used only
                  // when the select-list lookup found nothing.
                  if ((cachedTranslatedExpr != null) && (cachedTranslatedExpr1 != null)) {
                      cachedTranslatedExpr = cachedTranslatedExpr;
                  } else if (cachedTranslatedExpr != null) {
                      cachedTranslatedExpr = cachedTranslatedExpr;
                  } else if (cachedTranslatedExpr1 != null) {
                      cachedTranslatedExpr = cachedTranslatedExpr1;
                  }

                  // Only 1032-typed expressions are substituted. A single 1033 child is unwrapped.
                  // A 967 node then contributes its own text, a two-child 1011 node the whole
                  // translated expression, and anything else goes through replaceAliasWithExpr.
                  if ((cachedTranslatedExpr != null) && (cachedTranslatedExpr.getType() == 1032)) {
                      int childCnt = cachedTranslatedExpr.getChildCount();
                      exprNode = null;
                      admExprNode = cachedTranslatedExpr;
                      childCnt = admExprNode.getChildCount();
                      if (admExprNode.getType() == 1032) {
                          TDWalkerTree admExprChild = (TDWalkerTree)admExprNode.getChild(0);

                          childCnt = admExprChild.getChildCount();
                          if ((childCnt == 1) && (admExprChild.getType() == 1033)) {
                              exprNode = (TDWalkerTree)admExprChild.getChild(0);
                              childCnt = exprNode.getChildCount();
                          }
                          if ((exprNode != null) && (exprNode.getType() == 967)) {
                              translatedRef = exprNode.getText();
                          } else if ((exprNode != null) && (exprNode.getType() == 1011) &&
                                     (childCnt == 2)) {
                              translatedRef = admExprNode.getTranslatedText();
                          } else {
                              translatedRef = replaceAliasWithExpr(referencedObj, cachedTranslatedExpr);
                          }
                      }
                      // A result that isDateFormatString accepts is passed through getCastFunction
                      // with target type DATE.
                      if (translatedRef != null && isDateFormatString(translatedRef)) {
                          translatedRef = getCastFunction((String)translatedRef, "DATE", null, null, null, null, false);
                      }
                  }
                  if (translatedRef != null) {
                      translatedExpr = translatedRef;
                  }
              }
          }
      }
      return translatedExpr;
  }

    /**
     * Starts at the parent, so the node's own type never counts. Returns true on the first
     * ancestor of walkletType.
     */
    private boolean isOfType(TDWalkerTree currentWalklet, int walkletType) {
        boolean foundWalklet = false;
        TDWalkerTree walklet = (TDWalkerTree)currentWalklet.getParent();
        //first loop until you find the expected parent
        while (walklet != null && walklet.getType() != walkletType) {
            walklet = (TDWalkerTree)walklet.getParent();
        }
        if (walklet != null)
            foundWalklet = walklet.getType() == walkletType ? true : false;
        return foundWalklet;
    }    
    
    /**
     * Rewrites the translated text of origParentToBeReplaced by substituting each alias of the
     * current query level with its select-item translation. Returns that text unchanged when child
     * is null. A query level must have been pushed first, because the current alias map is used
     * without a null check. Aliases are applied in turn, so each later alias sees text already
     * rewritten by earlier ones.
     */
    public String replaceAliasWithExpr(TDWalkerTree child, TDWalkerTree origParentToBeReplaced) {
        TreeMap<String, TDWalkerTree> aliasToSelExprMap = getCurrentAliasToSelItemExpressionMap();
        TDWalkerTree cachedTranslatedText = null;
        String translatedQuery = origParentToBeReplaced.getTranslatedText();
        if(child != null){
            Set<String> aliasNames = aliasToSelExprMap.keySet();
            String replWithQuotesInStringObj = "";

            Pattern p;
            for(String alias:aliasNames){
                replWithQuotesInStringObj = "";
                // An alias is skipped when it touches a single quote, when its first occurrence
                // follows a '.', or when the replacement text already appears in the query. The
                // last rule keeps a second pass from substituting again.
                if(translatedQuery != null && (translatedQuery.indexOf(alias) > -1
                            || translatedQuery.indexOf(alias.toUpperCase()) > -1 || translatedQuery.indexOf(alias.toLowerCase()) > -1)){
                    //check if word is in quotes, e.g. 'alias'
                    p = Pattern.compile("\\'"+alias+"\\'|"+alias+"\\'|\\'"+alias);
                    if (p.matcher(translatedQuery).find()) {
                        continue;
                    }                    
                    int index = -1; 
                    if(translatedQuery.indexOf(alias) >  -1){
                        index = translatedQuery.indexOf(alias);
                    }else if(translatedQuery.indexOf(alias.toUpperCase()) >  -1){
                        index = translatedQuery.indexOf(alias.toUpperCase());
                    }else if(translatedQuery.indexOf(alias.toLowerCase()) >  -1){
                        index = translatedQuery.indexOf(alias.toLowerCase());
                    }
                    cachedTranslatedText = aliasToSelExprMap.get(alias);
                    String replWithStringObj = cachedTranslatedText.getTranslatedText();
                    if(index > 0 && translatedQuery.substring(index-1,index).equals(".")){
                        //if alias is preceded by '.' then don't replace
                        continue;
                    }
                    //check to see if replacement string is already contained in the expression, then
                    //no replacement is needed
                    if( translatedQuery.indexOf(replWithStringObj) > -1){
                        //move to next alias        
                        continue;
                    }
                    // Only whole words match. With alias x mapped to SUM(y), "x + 1" becomes
                    // "SUM(y) + 1", but "x_total" is untouched because '_' is a word character.
                    // The uppercase and then the lowercase spelling are tried only when the exact
                    // spelling changed nothing.
                    replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias+"\\b", replWithStringObj);
                    if(!replWithQuotesInStringObj.equals(translatedQuery)){
                        translatedQuery = replWithQuotesInStringObj;
                    }else{
                        replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias.toUpperCase()+"\\b", replWithStringObj);
                        if(replWithQuotesInStringObj.equals(translatedQuery)){
                            replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias.toLowerCase()+"\\b", replWithStringObj);
                        }
                        if(!replWithQuotesInStringObj.equals(translatedQuery)){
                            translatedQuery = replWithQuotesInStringObj;
                        }
                    }
                }
                
            }
        }        
        return translatedQuery;
    }

    /**
     * Applies the same alias substitution as replaceAliasWithExpr to each child that has
     * translated text, writing the result back to that child. Returns every child's translated
     * text in child order. A query level must have been pushed first.
     */
    public List<String> replaceMissedAliasExpr(TDWalkerTree parent) {
        List<String> results =  new ArrayList<String>();
        TreeMap<String, TDWalkerTree> aliasToSelExprMap = getCurrentAliasToSelItemExpressionMap();
        TDWalkerTree cachedTranslatedText = null;
        
        if(parent != null){
            List<?> children = parent.getChildren();
            for(int i=0; i<children.size();i++){
                TDWalkerTree child = (TDWalkerTree)children.get(i);
                if(child.hasTranslatedText()){
                    String translatedQuery = child.getTranslatedText();
                    Set<String> aliasNames = aliasToSelExprMap.keySet();
                    String replWithQuotesInStringObj = "";
            
            Pattern p;
            for(String alias:aliasNames){
                replWithQuotesInStringObj = "";
                //don't replace alias when expression contains object name of same name
                if(isObjectName(child,alias)){
                 continue;
                }
                // find alias already as an alias, e.g. count(trnsctnid) as x
                TDWalkerTree asNode = (TDWalkerTree)child.getFirstChildWithType(969);
                if(asNode != null){
                    if(asNode.getChild(0).getText().equals(alias)){
                        continue;
                    }
                }
                        if (translatedQuery != null) {
                        if((translatedQuery.indexOf(alias) > -1
                            || translatedQuery.indexOf(alias.toUpperCase()) > -1 || translatedQuery.indexOf(alias.toLowerCase()) > -1)){
                    //check if word is in quotes, e.g. 'alias'
                    p = Pattern.compile("\\'"+alias+"\\'|"+alias+"\\'|\\'"+alias);
                    if (p.matcher(translatedQuery).find()) {
                        continue;
                    }                    
                    int index = -1; 
                    if(translatedQuery.indexOf(alias) >  -1){
                        index = translatedQuery.indexOf(alias);
                    }else if(translatedQuery.indexOf(alias.toUpperCase()) >  -1){
                        index = translatedQuery.indexOf(alias.toUpperCase());
                    }else if(translatedQuery.indexOf(alias.toLowerCase()) >  -1){
                        index = translatedQuery.indexOf(alias.toLowerCase());
                    }
                    cachedTranslatedText = aliasToSelExprMap.get(alias);
                    String replWithStringObj = cachedTranslatedText.getTranslatedText();
                    if(index > 0 && translatedQuery.substring(index-1,index).equals(".")){
                        //if alias is preceded by '.' then don't replace
                        continue;
                    }
                    //check to see if replacement string is already contained in the expression, then
                    //no replacement is needed
                    if( translatedQuery.indexOf(replWithStringObj) > -1
                        && !replWithStringObj.matches("^'[^']*'$")){
                        //move to next alias        
                        continue;
                    }
                    // Unlike replaceAliasWithExpr, a replacement that is a single quoted literal
                    // such as 'N/A' is still substituted even when that literal already appears in
                    // the text.
                    replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias+"\\b", replWithStringObj);
                    if(!replWithQuotesInStringObj.equals(translatedQuery)){
                        translatedQuery = replWithQuotesInStringObj;
                    }else{
                        replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias.toUpperCase()+"\\b", replWithStringObj);
                        if(replWithQuotesInStringObj.equals(translatedQuery)){
                            replWithQuotesInStringObj = translatedQuery.replaceAll("\\b"+alias.toLowerCase()+"\\b", replWithStringObj);
                        }
                        if(!replWithQuotesInStringObj.equals(translatedQuery)){
                            translatedQuery = replWithQuotesInStringObj;
                        }
                    }
                }
                        }
                
            }
                    child.setTranslatedText(translatedQuery);
                }
            }
            // One entry per child, in child order, including children that were left unchanged.
            for(int i=0; i<children.size();i++){
                results.add(((TDWalkerTree)children.get(i)).getTranslatedText());
            }
        }
        return  results;
    }    
    /**
     * Depth-first search that compares only leaf texts, ignoring case, and stops at the first
     * match.
     */
    private boolean isColumnForAliasFound(TDWalkerTree child, String alias) {
        boolean exists = false;
        if(child.getChildCount() > 0){
            for(int i=0; i<child.getChildCount();i++){
                TDWalkerTree inChild = (TDWalkerTree)child.getChild(i);
                if(inChild != null){
                    exists= isColumnForAliasFound(inChild,alias);
                    if(exists){
                        return exists;    
                    }
                }
            }
        }else{
           exists = child.getText().equalsIgnoreCase(alias);
        }
        return  exists;
    }

    /**
     * True only when child's parent is type 1012 and the alias matches a leaf under child. When
     * the grandparent is type 973, it also checks the first child of every other entry there,
     * skipping 972 nodes.
     */
    public boolean findColumnForAlias(TDWalkerTree child, String alias) {
        boolean found = false;
        TDWalkerTree parent = (TDWalkerTree)child.getParent();
        if(parent != null){
            if(parent.getType() == 1012){
              found = isColumnForAliasFound(child,alias);
                TDWalkerTree partOfNode = (TDWalkerTree)parent.getParent();
                //if not part of alias then search select list
                if(!found && partOfNode != null && partOfNode.getType() == 973){
                    for(int i=0;i<partOfNode.getChildCount();i++){
                        TDWalkerTree selAlias = (TDWalkerTree)(((TDWalkerTree)partOfNode.getChild(i))).getChild(0);
                        if(selAlias != null && selAlias.getType() != 972 && selAlias != child){
                            found = isColumnForAliasFound(selAlias,alias);
                            if(found){
                                return found;
                            }      
                        }
                    }    
                }
            }
        }
        return found;
    }
    
    /**
     * Follows only the first-child chain. At each 1011 node both of its first two children are
     * compared ignoring case, so d.b matches alias d or alias b.
     */
    private boolean isObjectName(TDWalkerTree child, String alias) {
        boolean found = false;
        if(child != null){
            TDWalkerTree i = child;
            while((i != null) && i.getChildCount() > 0){
                i = (TDWalkerTree)i.getChild(0);
                if(i.getType() == 1011){
                    //qualifies object name, e.g. d.b
                    if(((TDWalkerTree)i.getChild(0)).getText().equalsIgnoreCase(alias)
                             || ((TDWalkerTree)i.getChild(1)).getText().equalsIgnoreCase(alias)){
                        return true;
                    }
                }
            }
        }
            
        return found;    
    }    

    /**
     * Unlike isOfType, the node itself is checked. True if it or any ancestor is type 982.
     */
    public boolean isTableorViewAlias(TDWalkerTree child) {
        boolean isAlias = false;
        TDWalkerTree parent = child;
        while((parent != null) && (parent.getType() != 982)){
            parent = (TDWalkerTree)parent.getParent();
        }
        if((parent != null) && (parent.getType() == 982)){
            isAlias = true;
        }
        return isAlias;
    }
   /**
    * The first 870 child sets the reference kind. If its 807 expression is a quoted string, every
    * other child's differing 807 expression is wrapped in TO_CHAR. If it is an unsigned number
    * such as 12 or 12.5, the wrapper is TO_NUMBER. A signed value such as -1 matches neither
    * pattern, and nothing changes. The reference child itself is never rewritten.
    */
   public ArrayList<StringTemplate> modifyCaseWhenThenExpression(TDWalkerTree parent, 
            ArrayList<StringTemplate> whenThenTemplates) {
        TDWalkerTree cachedTextLiteralNode = null;
        List<TDWalkerTree> children = null;
        String textLiteral = null;
        String exprText = null;
        Boolean modifyExprForChar = false;
        Boolean modifyExprForNumber = false;
        Map <Integer,String> mapForThen = new HashMap <Integer,String>();
        Map<Integer,String> mapForOrigThen = new HashMap<Integer, String>();
        int childIndex = -911;

        if(parent != null){
            children = (List<TDWalkerTree>)parent.getChildren();
            Iterator<TDWalkerTree> cItr=children.iterator();
            TDWalkerTree child = null;
            TDWalkerTree whenThenNode = null;
            
            //determine whether the first WHEN expression is a string or a numeric literal
            whenThenNode = (TDWalkerTree)parent.getFirstChildWithType(870);
            String condExpTxt = null;
            cachedTextLiteralNode = (whenThenNode != null) ? ((TDWalkerTree)whenThenNode.getFirstChildWithType(807)) : null;
            if(cachedTextLiteralNode != null && cachedTextLiteralNode.getFirstChildWithType(1032) != null){
                condExpTxt = ((TDWalkerTree)cachedTextLiteralNode.getFirstChildWithType(1032)).getTranslatedText();
                if (condExpTxt.matches("\\'.*\\'"))
                    modifyExprForChar=true;
                else if (condExpTxt.matches("\\d+(\\.\\d+)?"))
                    modifyExprForNumber=true;
            }
            if(modifyExprForChar || modifyExprForNumber){
                while(cItr.hasNext()){
                child = cItr.next();
                childIndex = child.getChildIndex();
                if(child != whenThenNode){
                    cachedTextLiteralNode = ((TDWalkerTree)((TDWalkerTree)child.getFirstChildWithType(807)));
                    cachedTextLiteralNode = (cachedTextLiteralNode != null) ? ((TDWalkerTree)cachedTextLiteralNode.getFirstChildWithType(1032)) : null;
                    exprText = (cachedTextLiteralNode != null) ? ((TDWalkerTree)cachedTextLiteralNode).getTranslatedText() : null;
                    textLiteral = exprText;
                    if(exprText != null){
                        if(modifyExprForChar && !exprText.matches("\\'.*\\'")){
                            exprText = "TO_CHAR(" + exprText + ")";    
                        }else if(modifyExprForNumber && !exprText.matches("\\d+(\\.\\d+)?")){
                            exprText = "TO_NUMBER(" + exprText.trim() + ")";
                        }
                    }
                    // Only children whose text actually changed, and that have a valid index, get
                    // a new template.
                    if(textLiteral != null && exprText != null && !exprText.isEmpty() && !exprText.equals(textLiteral)
                            && childIndex > -1){
                        mapForThen.put(new Integer(childIndex),exprText);
                        mapForOrigThen.put(new Integer(childIndex),textLiteral);
                    }
                    //Make the replacements here for then
                    if(!mapForThen.isEmpty() && childIndex > -1){
                        exprText = (String)mapForThen.get(new Integer(childIndex));
                        String condText = (String)mapForOrigThen.get(new Integer(childIndex));
                        if(exprText != null && condText != null){
                            StringTemplate stmptThen =
                            _templates.getTemplateDefinition("when_then_clause");
                            // The replacement is stored at the child's own index, so
                            // whenThenTemplates needs an entry at each such index or ArrayList.set
                            // throws. Children without a 1032 child keep their old template.
                            TDWalkerTree cn1 = (TDWalkerTree)child.getFirstChildWithType(1032);
                            if(cn1 != null){
                                stmptThen.setAttribute("condList",(cn1).getTranslatedText());
                                stmptThen.setAttribute("thenExpr",exprText);
                                whenThenTemplates.set(childIndex,stmptThen);
                            }
                        }
                    }
                }
                
            }    
        }
        }
        
        return whenThenTemplates;
    }
    
    /**
     * Applies the classification of modifyCaseWhenThenExpression to the 358 child. exprText comes
     * back unchanged when there is no else child, when the reference is neither kind, or when no
     * wrapping is needed. For example, reference 'Y' with else text flag returns TO_CHAR(flag).
     * The wrapped text is taken from the tree, not from exprText.
     */
    public String modifyCaseWhenElseExpression(TDWalkerTree parent,String exprText ) {
        TDWalkerTree cachedTextLiteralNode = null;
        Boolean modifyExprForChar = false;
        Boolean modifyExprForNumber = false;
        if(parent != null){
            TDWalkerTree whenThenNode = null;
            TDWalkerTree elseNode;
        
        //determine whether the first WHEN expression is a string or a numeric literal
            whenThenNode = (TDWalkerTree)parent.getFirstChildWithType(870);
            String condExpTxt = null;
            cachedTextLiteralNode = (whenThenNode != null)?((TDWalkerTree)whenThenNode.getFirstChildWithType(807)):null;
            if(cachedTextLiteralNode != null && cachedTextLiteralNode.getFirstChildWithType(1032)!=null){
                condExpTxt = ((TDWalkerTree)cachedTextLiteralNode.getFirstChildWithType(1032)).getTranslatedText();
            if(condExpTxt.matches("\\'.*\\'"))
                modifyExprForChar=true;
            else if(condExpTxt.matches("\\d+(\\.\\d+)?"))
                modifyExprForNumber=true;
        }
        //check that else node exists, otherwise don't convert
            elseNode = (TDWalkerTree)parent.getFirstChildWithType(358);
            if(!(elseNode != null && exprText != null))
                return exprText;

            cachedTextLiteralNode = (TDWalkerTree)elseNode.getFirstChildWithType(1032);
            String exprElse = (cachedTextLiteralNode != null)?((TDWalkerTree)cachedTextLiteralNode).getTranslatedText():null;
            String textElse = "";
            if(exprElse != null){
                // textElse stays empty when the else expression already has the reference's kind,
                // and the check below then keeps exprText.
                if(modifyExprForChar && !exprElse.matches("\\'.*\\'")){
                    textElse = "TO_CHAR(" + exprElse + ")";    
                }else if(modifyExprForNumber && !exprElse.matches("\\d+(\\.\\d+)?")){
                    textElse = "TO_NUMBER(" + exprElse.trim() + ")";
                }
            }
            String textElseOrig = exprText;
                if(modifyExprForChar || modifyExprForNumber){
                if(!textElse.isEmpty() && !textElseOrig.isEmpty() && !textElse.equals(textElseOrig)){
                    // use the TO_CHAR or TO_NUMBER form of the ELSE expression
                        exprText = textElse;
                }
            }
                
        }
        
        return exprText;
    }
}
