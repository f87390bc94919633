package oracle.dbtools.migration.teradata.parser;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * This class implements the Teradata to Oracle translation helper which helps in solving impedance mismatch between
 * Teradata and Oracle.
 *
 */
public class TDTranslationHelper {

    private TreeAdaptor _adaptor = null;
    /**
     * Static, so every instance draws generated aliases from the same generator.
     */
    private static AliasGenerator _alias;

    /* (non-Javadoc)
     * Check whether the given entity name is from alias.
     *
     * @param tree The original query tree
     * @param entity whose alias is to be checked
     *
     */
    private boolean isAlias(TDWalkerTree tree, TDWalkerTree entity) {

        boolean isAlias = false;

        TDWalkerTree alias = (TDWalkerTree) entity.getFirstChildWithType(982);

        String entityName = "";
        boolean isForeignAlias = false;
        if (alias != null) {
            TDWalkerTree foreignAlias = (TDWalkerTree) alias.getFirstChildWithType(969);
            if (foreignAlias != null) {
                entityName = alias.getFirstChildWithType(969).getChild(0).getText();
                isForeignAlias = true;
            } else {
                entityName = alias.getChild(0).getText();
            }
        }

        for (int i = 0; i < tree.getChildCount(); i++) {
            TDWalkerTree firstNode = (TDWalkerTree) tree.getChild(i);
            TDWalkerTree aliasName = (TDWalkerTree) firstNode.getFirstChildWithType(982);
            if (aliasName != null) {
                TDWalkerTree aliasNode = (TDWalkerTree) aliasName.getFirstChildWithType(969);
                if (aliasNode != null) {
                    isAlias = (aliasName.getFirstChildWithType(969).getChild(0).getText()
                            .equalsIgnoreCase(entityName));
                    if (isAlias) {
                        return isAlias;
                    }
                }
            }
        }

        return isAlias;
    }

    /**
     * Returns null when the node or its type-727 child is missing. Otherwise it returns a list,
     * possibly empty, holding child 1 of every type-1078 child, in order.
     */
    private List getSelectExprFromSetClauses(TDWalkerTree node) {
        List cols = null;
        TDWalkerTree col = null;
        TDWalkerTree selExpr = null;
        int colIndex = -911;
        Iterator setExprsItr = null;
        if (node != null) {
            TDWalkerTree setExprs = (TDWalkerTree) node.getFirstChildWithType(727);
            if (setExprs != null) {
                if (cols == null) {
                    cols = new ArrayList();
                }
                for (int i = 0; i < setExprs.getChildCount(); i++) {
                    if (setExprs.getChild(i).getType() == 1078) {
                        selExpr = (TDWalkerTree) setExprs.getChild(i).getChild(1); //Expression on right side
                        cols.add(selExpr);
                    }

                }

                setExprsItr = null;
            }

        }

        return cols;
    }

    /**
     * Builds ON <table>.ROWID = src.ROWID_ALIAS, with the table name on the left of '='. The given
     * node is copied, so it stays attached to its current parent. Returns null for a null table
     * name.
     */
    private TDWalkerTree getOnSubTree(TDWalkerTree tableItemName) {

        TDWalkerTree onWalkerTree = null;
        if (tableItemName != null) {
            onWalkerTree = (TDWalkerTree) _adaptor.create(561, "ON");
            TDWalkerTree compExpr1 = null;
            TDWalkerTree compExpr2 = null;
            TDWalkerTree eqCompExpr = (TDWalkerTree) _adaptor.create(934, "=");
            compExpr1 = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");

            TDWalkerTree subExpr1 = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
            TDWalkerTree objname1 = (TDWalkerTree) _adaptor.create(1011, "OBJECT_NAME");

            TDWalkerTree idn1 = (TDWalkerTree) _adaptor.create(967, "src");
            TDWalkerTree idn2 = (TDWalkerTree) _adaptor.create(967, "ROWID_ALIAS");

            objname1.addChild(idn1);
            objname1.addChild(idn2);
            subExpr1.addChild(objname1);

            compExpr1.addChild(subExpr1); //SUB_EXPR after '='

            compExpr2 = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");

            TDWalkerTree subExpr2 = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
            TDWalkerTree objname2 = (TDWalkerTree) _adaptor.create(1011, "OBJECT_NAME");

            TDWalkerTree idn3 = (TDWalkerTree) _adaptor.create(967, "ROWID");
            objname2.addChild((TDWalkerTree) _adaptor.dupTree(tableItemName));
            objname2.addChild(idn3);
            subExpr2.addChild(objname2);

            compExpr2.addChild(subExpr2); //SUB_EXPR before '='

            // Child order fixes the sides of '=': compExpr2 is the left operand and compExpr1 the
            // right.
            eqCompExpr.addChild(compExpr2);
            eqCompExpr.addChild(compExpr1);

            onWalkerTree.addChild(eqCompExpr);
        }
        return onWalkerTree;

    }

    /* (non-Javadoc)
     * Rewrites statement  containing Exists condition without derived attribute.
     *
     * @param stmtNode The original query tree
     *
     */
    public void rewriteStatementWithExistsCondition(TDWalkerTree stmtNode) {
        TDWalkerTree updatedFromJoinClauseNode = null;
        TDWalkerTree whereNode = null;
        TDWalkerTree targetEntityNode = null;
        TDWalkerTree fromEntityNode = null;
        TDWalkerTree fromClauseNode = null;
        TDWalkerTree existsNode = null;
        TDWalkerTree subqueryNode = null;
        TDWalkerTree conditionListNode = null;
        TDWalkerTree derivedEntity = null;
        TDWalkerTree originalFromClause = null;
        int whereClauseIntex = -911;
        TDWalkerTree derivedEntityAlias = null;
        if (stmtNode != null) {
            targetEntityNode = (TDWalkerTree) stmtNode.getChild(0);
            int targetEntityNodeType = targetEntityNode.getType();
            //Only an OBJECT_NAME or IDENTIFIER node is taken as the target entity
            if (targetEntityNodeType != 1011 && targetEntityNodeType != 967) {
                targetEntityNode = null;
            }
            TDWalkerTree targetEntityAlias = (TDWalkerTree) stmtNode.getFirstChildWithType(969);
            fromClauseNode = (TDWalkerTree) stmtNode.getFirstChildWithType(399);
            // Check whether is single or multi table JoinClause
            //If there is single table involved then there would be no need for Ex rewrite.
            if (fromClauseNode != null && fromClauseNode.getChildCount() > 1) {
                if (targetEntityAlias == null) {
                    //If ALIAS_NAME node is not present
                    String targetAlias = null;
                    if (targetEntityNode != null) {
                        if (targetEntityNodeType == 1011) {
                            // For an OBJECT_NAME the second child, the part after the qualifier,
                            // is used as the name to match against FROM aliases.
                            targetAlias = targetEntityNode.getChild(1).getText();
                        } else {
                            targetAlias = targetEntityNode.getText();
                        }
                    }
                    //Get the respective entity link for targetNode object
                    TDWalkerTree entityNode = getStatementTargetEntity(fromClauseNode, targetAlias != null ? targetAlias : null);
                    targetAlias = null;
                    if (entityNode != null) {

                        String entityName = entityNode.getText();
                        String targetNodeName = targetEntityNode != null ? targetEntityNode.getText() : null;
                        if (targetNodeName != null) {
                            // When the FROM entity's text differs from the target's text, the
                            // target text becomes an ALIAS_NAME. That keeps references to the
                            // target name valid after the entity is swapped in.
                            if (!entityName.equalsIgnoreCase(targetNodeName)) {
                                TDWalkerTree alias = (TDWalkerTree) _adaptor.create(967,
                                                                                    targetEntityNode.toString());
                                targetEntityAlias = (TDWalkerTree) _adaptor.create(969,
                                                                                   "ALIAS_NAME");
                                targetEntityAlias.addChild(alias);
                            }
                        }
                        targetEntityNode = entityNode;
                    }

                    //Put the target entity together with its alias in place of the first child
                    if (targetEntityAlias != null) {
                        // Only type 849 statements get the entity and alias put back at child 0.
                        // Type 324 statements instead lose a leading OBJECT_NAME or IDENTIFIER
                        // child below.
                        if (stmtNode.getType() == 849) {
                            TDWalkerTree updatedEntityNameNode = new TDWalkerTree();
                            updatedEntityNameNode.addChild(targetEntityNode);
                            updatedEntityNameNode.addChild(targetEntityAlias);
                            stmtNode.replaceChildren(0, 0, updatedEntityNameNode);
                        }
                    }

                    //Drop the leading entity name node
                    if (stmtNode.getType() == 324) {
                        TDWalkerTree temp = new TDWalkerTree();
                        int objectNameNodeType = stmtNode.getChild(0).getType();
                        if (objectNameNodeType == 1011 ||
                            objectNameNodeType == 967) {
                            stmtNode.deleteChild(0);
                        }

                    }

                }

                // Create a duplicate of FROM node for further processing. While processing we are deleting node.
                // Deleting node without duplicating target entity fails to fetch proper value for further processing.
                originalFromClause = (TDWalkerTree) _adaptor.dupTree(fromClauseNode);

                //Delete from_entity from the FROM node
                deleteFromEntity(targetEntityNode, fromClauseNode, true);
                whereNode = (TDWalkerTree) stmtNode.getFirstChildWithType(872);
                if (whereNode != null) {
                    // The position is captured now so the new WHERE takes the old one's place.
                    // When there was no WHERE it stays negative, and the new node is appended
                    // instead.
                    whereClauseIntex = whereNode.getChildIndex();
                }
                // The old WHERE is copied into the subquery before the statement's WHERE slot is
                // replaced below. The subquery keeps the original conditions, and the statement's
                // WHERE becomes only EXISTS (subquery).
                subqueryNode = buildExistsQuery(null, originalFromClause,
                                                (whereNode != null) ? (TDWalkerTree) _adaptor.dupTree(whereNode) : null);
                whereNode = (TDWalkerTree) _adaptor.create(872, "WHERE");
                conditionListNode = (TDWalkerTree) _adaptor.create(1024,
                                                                   "CONDITION_LIST");
                existsNode = (TDWalkerTree) _adaptor.create(90, "EXISTS");
                existsNode.addChild(subqueryNode);
                conditionListNode.addChild(existsNode);
                whereNode.addChild(conditionListNode);

                if (whereClauseIntex >= 0) {
                    stmtNode.replaceChildren(whereClauseIntex, whereClauseIntex, whereNode);
                } else {
                    stmtNode.addChild(whereNode);
                }

            }
        }
    }


    /**
     * Returns a copy of the matching FROM entity, so callers can attach it elsewhere without
     * detaching it from the FROM clause. With a null name, the first FROM item's entity is
     * returned regardless of aliases. Otherwise the first item whose ALIAS_NAME matches
     * case-insensitively is used, and the node just before that alias is returned. Null is
     * returned when nothing matches.
     */
    public TDWalkerTree getStatementTargetEntity(TDWalkerTree fromClause, String targetEntityName) {
        TDWalkerTree existingFromItem = null;
        TDWalkerTree foreignAliasNode = null;
        TDWalkerTree fromEntityNode = null;
        TDWalkerTree foreignAliasNodePrecedingNode = null;
        int foreignAliasNodeIndex = -911;
        String alias = null;

        if (fromClause != null) {
            List children = fromClause.getChildren();
            Iterator it = children != null ? children.iterator() : null;
            while (it != null && it.hasNext()) {
                TDWalkerTree fromItem = (TDWalkerTree) it.next();
                TDWalkerTree fromEntityNamechildNode = (TDWalkerTree) fromItem.getChild(0);
                existingFromItem = (TDWalkerTree) fromEntityNamechildNode.getFirstChildWithType(969);
                //If target entity is not aliased return the entity from FROM clause
                if (targetEntityName == null) {
                    return (TDWalkerTree) _adaptor.dupTree(fromEntityNamechildNode.getChild(0));
                }
                //If target entity is aliased, return that entity from FROM clause
                if (existingFromItem != null &&
                    existingFromItem.getChild(0).getText().equalsIgnoreCase(targetEntityName)) {
                    int index = existingFromItem.getChildIndex();
                    fromEntityNode = (TDWalkerTree) _adaptor.dupTree(fromEntityNamechildNode.getChild(index - 1));
                    return fromEntityNode;
                }

            }
        }

        return fromEntityNode;
    }

    /* (non-Javadoc) Rewrites the query of a statement with a query parameter list into a SELECT over the
     * original query, using the parameter names as aliases of the select items.
     *
     * @param fullMergeStatementNt The original query tree
     * @throws TDTranslationLimitationException
                This exception is thrown in case of Teradata limitations that cannot be translated to Oracle.
     *
     */
    public void rewriteWithQueryParam(TDWalkerTree fullMergeStatementNt) throws TDTranslationLimitationException {

        int indexPos = -911;
        int selectStatementIndexPos = -911;
        TDWalkerTree selectItemNode = null;
        TDWalkerTree subqFactClauseNode = null;
        TDWalkerTree subQSelectStatementNode = null;
        TDWalkerTree selectListNode = null;
        if (fullMergeStatementNt != null) {
            selectItemNode = (TDWalkerTree) fullMergeStatementNt.getFirstChildWithType(971);
            if (selectItemNode != null) {
                List selItemNodesList = selectItemNode.getChildren();

                Iterator selItemsItr = selItemNodesList != null ? selItemNodesList.iterator() : null;
                subqFactClauseNode = (TDWalkerTree) fullMergeStatementNt.getFirstChildWithType(160);
                if (subqFactClauseNode != null) {
                    subQSelectStatementNode = (TDWalkerTree) subqFactClauseNode.getFirstChildWithType(720);
                    // Positions are recorded before the new tree is built, so the replacement
                    // lands where the nested node was.
                    selectStatementIndexPos = subqFactClauseNode.getChildIndex();
                } else {
                    subQSelectStatementNode =
                            (TDWalkerTree) fullMergeStatementNt.getFirstChildWithType(720);
                    indexPos = subQSelectStatementNode.getChildIndex();
                }
                if (subQSelectStatementNode != null) {
                    selectListNode =
                            (TDWalkerTree) subQSelectStatementNode.getFirstChildWithType(973);
                    // A select list containing a type-930 item ends translation with a FATAL
                    // limitation.
                    if ((TDWalkerTree) selectListNode.getFirstChildWithType(930) !=
                        null) {
                        throw new TDTranslationLimitationException(Messages.getString("TDTranslationHelper.4"), //$NON-NLS-1$
                                                                   TDTranslationLimitationException.FATAL);
                    }


                    TDWalkerTree analFunDummyNode =
                        (TDWalkerTree) selectListNode.getFirstChildWithType(1019);
                    TDWalkerTree orderedAnalFunDummyNode =
                        analFunDummyNode != null ? analFunDummyNode : (TDWalkerTree) selectListNode.getFirstChildWithType(1020);

                    // A type-1019 or type-1020 item also raises a FATAL limitation, whose message
                    // names the text of the item's first child.
                    if (orderedAnalFunDummyNode != null) {
                        TDWalkerTree winChild = (TDWalkerTree) orderedAnalFunDummyNode.getChild(0);
                        throw new TDTranslationLimitationException(MessageFormat.format(Messages.getString("TDTranslationHelper.5"), //$NON-NLS-1$
                                                                                        new Object[] { winChild.getText() }),
                                                                   TDTranslationLimitationException.FATAL);
                    }

                    int listItemsIndex = 0;
                    TDWalkerTree originalSelListItemNode = null;
                    TDWalkerTree selListItemNode = null;
                    TDWalkerTree alias = null;
                    TDWalkerTree newAliasNode = null;
                    TDWalkerTree foundAlias = null;
                    TDWalkerTree newselectNode = (TDWalkerTree) _adaptor.create(720, "SELECT");
                    TDWalkerTree newselectListNode =
                        (TDWalkerTree) _adaptor.create(973, "SELECT_LIST");
                    // Each parameter name becomes the alias of the select item at the same position
                    while (selItemsItr != null && selItemsItr.hasNext()) {
                        foundAlias = null;
                        String paramName = ((TDWalkerTree) selItemsItr.next()).toString();
                        originalSelListItemNode = (TDWalkerTree) selectListNode.getChild(listItemsIndex);
                        listItemsIndex++;
                        alias = (TDWalkerTree) originalSelListItemNode.getFirstChildWithType(969);
                        if (alias != null) {
                            foundAlias = (TDWalkerTree) _adaptor.dupTree(alias.getChild(0));
                        }
                        newAliasNode = (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
                        newAliasNode.addChild((TDWalkerTree) _adaptor.create(967, paramName));
                        // An inner item that already has an alias is selected through that alias.
                        // The outer query sees only the alias, not the original expression.
                        if (foundAlias != null) {
                            // Select the existing alias of the inner query
                            TDWalkerTree compExpr = (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
                            TDWalkerTree subExpr = (TDWalkerTree) _adaptor.create(1033, "SUB_EXPR");
                            selListItemNode = (TDWalkerTree) _adaptor.create(1012, "SELECT_ITEM");
                            subExpr.addChild(foundAlias);
                            compExpr.addChild(subExpr);
                            selListItemNode.addChild(compExpr);
                            selListItemNode.addChild(newAliasNode);
                        } else {
                            selListItemNode = (TDWalkerTree) _adaptor.dupTree(originalSelListItemNode);
                            selListItemNode.addChild(newAliasNode);
                        }
                        newselectListNode.addChild(selListItemNode);
                    }
                    TDWalkerTree fromNode = (TDWalkerTree) _adaptor.create(399, "FROM");
                    TDWalkerTree fromElementListNode =
                        (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");
                    TDWalkerTree fromElementEntityNode =
                        (TDWalkerTree) _adaptor.create(972, "SELECT_EXPR");
                    TDWalkerTree fromElementAliasNode =
                        (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
                    TDWalkerTree fromElementAliasNodeName =
                        (TDWalkerTree) _adaptor.create(967, _alias.getNextAlias());
                    fromElementAliasNode.addChild(fromElementAliasNodeName);
                    // When a type-160 clause is present, the whole clause is nested rather than
                    // just its SELECT. That same clause is then replaced by the new SELECT below.
                    fromElementEntityNode.addChild((subqFactClauseNode == null) ? (TDWalkerTree) _adaptor.dupTree(subQSelectStatementNode) :
                                                   (TDWalkerTree) _adaptor.dupTree(subqFactClauseNode));
                    fromElementEntityNode.addChild(fromElementAliasNode);
                    fromElementListNode.addChild(fromElementEntityNode);
                    fromNode.addChild(fromElementListNode);
                    newselectNode.addChild(newselectListNode);
                    newselectNode.addChild(fromNode);

                    removeQualification(newselectNode);

                    if (subqFactClauseNode != null) {
                        fullMergeStatementNt.replaceChildren(selectStatementIndexPos, selectStatementIndexPos,
                                                             newselectNode);
                    } else {
                        fullMergeStatementNt.replaceChildren(indexPos, indexPos, newselectNode);
                    }

                }

            }
        }


    }

    /**
     * This method adds a window function from QUALIFY clause to SelectList and creates templateNode SELECT
     * rewrite QUALIFY clause to
     * SELECT a1, r AS a2<br>
     * FROM ( SELECT b, RANK() AS r FROM T)<br>
     * WHERE a2 > 50;
     * @param queryStmt the original query node
     * @return the rewritten SELECT node, or null when there is no QUALIFY condition list
     */
    public TDWalkerTree rewriteQualifyClause(TDWalkerTree queryStmt) throws TDTranslationLimitationException {

        //Step 1: Add newly generated WINDOW FUNCTION NODE from QUALIFY to select list
        //CONVERSION NEEDED --> SELECT a, b
        //FROM T
        //QUALIFY RANK(c) < 4

        //TO THIS -->
        //SELECT a, b , RANK(c) AS GENERATE_ALIAS
        //FROM T
        //WHERE GENERATED_ALIAS < 4

        TDWalkerTree windowFunctionNode = null;
        TDWalkerTree overNode = null;
        TDWalkerTree analyticCluaseNodeInSub = null;
        TDWalkerTree windowNodeFromQualify = null;
        TDWalkerTree qualifyNode = null;
        TDWalkerTree subNode = null;
        TDWalkerTree queryStatTemplate = null;
        TDWalkerTree templateNode = null;
        TDWalkerTree select_exprNode = null;
        TDWalkerTree select_item_listNode = null;
        TDWalkerTree select_itemNode = null;
        TDWalkerTree selectNode = null;
        TDWalkerTree fromNode = null;
        TDWalkerTree whereNode = null;
        TDWalkerTree select_exprForSubQueryBlockNode = null;
        TDWalkerTree from_element_entityNode = null;
        TDWalkerTree aliasNode = null;
        TDWalkerTree selectSubQueryBlockNode = null;
        TDWalkerTree from_element_listNode = null;
        TDWalkerTree condition_listNode = null;

        // These are the clause types removed from the nested copy, including 633, the type looked
        // up as QUALIFY below. Each lookup and index is taken afresh per type, so earlier
        // deletions do not shift later ones.
        int[] removeClauseIndicies = new int[] { 633, 703, 917, 567, 40 };

        TDWalkerTree qualify = queryStmt != null ? (TDWalkerTree) queryStmt.getFirstChildWithType(633) : null;

        if (qualify != null) {

            // A QUALIFY with its own SELECT child cannot be translated and ends processing with a
            // FATAL limitation.
            if ((TDWalkerTree) qualify.getFirstChildWithType(720) !=
                null) { //QUALIFY SELECT a,b FROM tab1 //NOT SUPPORTED
                throw new TDTranslationLimitationException(Messages.getString("TDTranslationHelper.17"), //$NON-NLS-1$

                                                           TDTranslationLimitationException.FATAL);
            } else {
                TDWalkerTree anyNode = (TDWalkerTree) qualify.getFirstChildWithType(1024);

                if (anyNode != null) {
                    //Swap out qualify required SELECT list so it won't be destroyed when we rip apart the sql statement
                    //Place back qualify required SELECT list later
                    TDWalkerTree queryNodeForAdding = null;
                    List selectItemListRepairNode = null;
                    // This runs before the select list is read and copied, so both the outer list
                    // and the nested query see its changes.
                    modifySelListMissingQualifyColExpr(queryStmt);

                    //Get select item list from user for later comparison
                    TDWalkerTree selectItemListRepairFromUserNode =
                        (TDWalkerTree) queryStmt.getFirstChildWithType(973);
                    //Temporarily makeing a copy of SELECT LIST from USER
                    TDWalkerTree tempselectItemListRepairFromUserNode =
                        (TDWalkerTree) _adaptor.dupTree(selectItemListRepairFromUserNode);
                    //Temporarily makeing a copy of QUALIFY
                    TDWalkerTree tempAnyNode = (TDWalkerTree) _adaptor.dupTree(anyNode);

                    //Walk the SUB_EXPR nodes in the copy of the QUALIFY condition
                    TDWalkerTree overNodeAll = getRootNodeForType(tempAnyNode, 1033);
                    while (overNodeAll != null) {

                        TDWalkerTree analyticClauseNodeAll =
                            (TDWalkerTree) overNodeAll.getFirstChildWithType(1049);
                        if (analyticClauseNodeAll == null) {
                            analyticCluaseNodeInSub =
                                    (TDWalkerTree) overNodeAll.getFirstChildWithType(1048);
                        }

                        if (analyticClauseNodeAll != null || analyticCluaseNodeInSub != null) {
                            //Get window node for adding
                            TDWalkerTree selectitem = (TDWalkerTree) _adaptor.create(1012, "SELECT_ITEM");
                            TDWalkerTree windowNodeAll = (TDWalkerTree) _adaptor.dupTree(overNodeAll);
                            TDWalkerTree alias = (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
                            TDWalkerTree aliasIdn =
                                (TDWalkerTree) _adaptor.create(967, _alias.getNextAlias());
                            alias.addChild(aliasIdn);
                            TDWalkerTree compExpr =
                                (TDWalkerTree) _adaptor.create(1032, "COMPOUND_EXPR");
                            compExpr.addChild(windowNodeAll);
                            insertRankOverPartition(compExpr, queryStmt);
                            selectitem.addChild(compExpr);
                            selectitem.addChild(alias);
                            //Add Window Function to SELECT list
                            selectItemListRepairFromUserNode.addChild(selectitem);

                            //Replace the expression in the QUALIFY copy with the generated alias
                            overNodeAll.replaceChildren(0, 0, aliasIdn);
                        }

                        // The loop ends only when the lookup returns null, so every visited
                        // SUB_EXPR is marked before the next lookup, whether or not it held an
                        // analytic clause.
                        overNodeAll.setIgnoreWhileLookup();

                        overNodeAll = getRootNodeForType(tempAnyNode, 1033);
                    }

                    selectNode =
                            (TDWalkerTree) _adaptor.create(720, "SELECT"); //Template code for creating tree

                    fromNode =
                            (TDWalkerTree) _adaptor.create(399, "FROM"); //Template code for creating tree

                    from_element_listNode =
                            (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");

                    //Placeholder for the nested copy of the entire query
                    from_element_entityNode =
                            (TDWalkerTree) _adaptor.create(972, "SELECT_EXPR");
                    //Alias of the nested query
                    aliasNode =
                            (TDWalkerTree) _adaptor.create(969, "ALIAS_NAME");
                    TDWalkerTree aliasNodeIdn =
                        (TDWalkerTree) _adaptor.create(967, _alias.getNextAlias());
                    aliasNode.addChild(aliasNodeIdn);

                    // The whole statement, with the window items already added to its select list,
                    // is copied here to become the nested inline view. The original queryStmt is
                    // not otherwise restructured by this method.
                    TDWalkerTree fromClauseNode = (TDWalkerTree) _adaptor.dupTree(queryStmt);
                    // A non-null result replaces the copy as the root of the nested query; null
                    // means the copy is kept as is.
                    TDWalkerTree updatedif = rewriteGroupBy(fromClauseNode);
                    if (updatedif != null) {
                        fromClauseNode = updatedif;
                    }
                    rewriteGroupByIntoRankOverPartition(fromClauseNode);
                    buildAliasForSelectItem(fromClauseNode);

                    int index;

                    for (int i = 0; i < removeClauseIndicies.length; i++) {
                        TDWalkerTree removeClause =
                            (TDWalkerTree) fromClauseNode.getFirstChildWithType(removeClauseIndicies[i]);
                        if (removeClause != null) {
                            index = removeClause.getChildIndex();
                            _adaptor.deleteChild(fromClauseNode, index);
                        }
                    }
                    TDWalkerTree sel_item = null;
                    TDWalkerTree sel_listItem =
                        (TDWalkerTree) fromClauseNode.getFirstChildWithType(973);
                    if (sel_listItem != null) {
                        sel_item =
                                (TDWalkerTree) sel_listItem.getFirstChildWithType(930);
                        if (sel_item != null) {
                            // When the copied select list has a type-930 item, it is expanded per
                            // FROM item before the query is nested.
                            replaceStarSelItemWithListOfFromItemDotStar(fromClauseNode);
                        }
                    }

                    //Nest the copied query together with its alias
                    from_element_entityNode.addChild(fromClauseNode);
                    from_element_entityNode.addChild(aliasNode);

                    from_element_listNode.addChild(from_element_entityNode);
                    fromNode.addChild(from_element_listNode);

                    //***WHERE CONSTRUCTION***
                    whereNode = (TDWalkerTree) _adaptor.create(872, "WHERE");
                    condition_listNode =
                            (TDWalkerTree) _adaptor.create(1024, "CONDITION_LIST");
                    // Column qualifiers in the condition are replaced with the inline view's
                    // alias, since the outer query can only see the nested query by that name.
                    replaceObjectNameQualifier(tempAnyNode, aliasNodeIdn.getText());
                    condition_listNode.addChild(tempAnyNode);
                    whereNode.addChild(condition_listNode);

                    // The same requalification applies to the outer select list, for the same
                    // reason.
                    replaceObjectNameQualifier(tempselectItemListRepairFromUserNode, aliasNodeIdn.getText());

                    selectNode.addChild(tempselectItemListRepairFromUserNode);
                    selectNode.addChild(fromNode);
                    selectNode.addChild(whereNode);

                    templateNode = selectNode;
                }
            }
        }
        return templateNode;

    }

}
