package oracle.dbtools.migration.teradata.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;

/**
 * Tree rewriting and SQL text helpers for the translation walker. All new nodes are created or
 * duplicated through _adaptor, so it must be non-null before rebuildFromTree builds any node.
 */
public class TDTranslationHelper {
private TreeAdaptor _adaptor = null;

	/*
	 * Rebuild FROM clause ensuring all referenced tables, correlations, and
	 * derived tables are included.
	 */
	public void rebuildFromTree(TDWalkerTree selectNode, TreeSet<String> correlatedTables, boolean reportedInQuery) {
		TreeSet<String> tableOrJoinAliasNameList = new TreeSet<String>();
		String fromClauseTableName = null;
		String tableAliasName = null;
		TDWalkerTree tableAliasNode = null;
		TDWalkerTree tableNodeClone = null;

		// Nothing is rebuilt for a query that was already reported.
		if (reportedInQuery || selectNode == null)
			return;

		TDWalkerTree fromNode = (TDWalkerTree) selectNode.getFirstChildWithType(399);
		TDWalkerTree selectAliasNode = (TDWalkerTree) selectNode.getFirstChildWithType(969);
		if (selectAliasNode != null) {
			// The select's own alias counts as present, so a correlated reference to it is never
			// appended as a table.
			tableOrJoinAliasNameList.add(selectAliasNode.getChild(0).getText());
		}

		if (fromNode != null) {
			// Found FROM node, populate a list of tables to ensure any missing
			// tables will be appended to the from clause
			Iterator<TDWalkerTree> fromClauseIterator = null;
			List<TDWalkerTree> fromClauseTables = fromNode.getChildren();
			if (fromClauseTables != null) {
				fromClauseIterator = fromClauseTables.iterator();
			}

			while (fromClauseIterator != null && fromClauseIterator.hasNext()) {
				TDWalkerTree listItemNode = (TDWalkerTree) ((TDWalkerTree) fromClauseIterator.next()).getChild(0);
				TDWalkerTree tableOrViewNameNodeTableAliasNode = (TDWalkerTree) listItemNode.getFirstChildWithType(969);
				TDWalkerTree firstChild = (TDWalkerTree) listItemNode.getChild(0);
				String fromTableName;
				// A 1011 node holds its name in child 1, so only that part is compared against
				// correlated names.
				if (firstChild.getType() != 1011) {
					fromTableName = firstChild.getText();
				} else {
					fromTableName = firstChild.getChild(1).getText();
				}
				// An aliased FROM item is recorded by its alias only, not by its table name. So a
				// correlated name equal to the underlying table of an aliased item can still be
				// appended.
				if (tableOrViewNameNodeTableAliasNode == null) {
					tableOrJoinAliasNameList.add(fromTableName);
					continue;
				}
				tableOrJoinAliasNameList.add(tableOrViewNameNodeTableAliasNode.getChild(0).getText());
			}

			TDWalkerTree firstItemList = (TDWalkerTree) selectNode.getChild(0);
			if (firstItemList != null && firstItemList.getType() == 982) {
				firstItemList = (TDWalkerTree) firstItemList.getChild(0);
			}

			int firstTableNameNodeType = firstItemList.getType();
			if (firstTableNameNodeType != 1011) {
				tableNodeClone = (TDWalkerTree) _adaptor.create(967, firstItemList.toString());
			} else {
				// For a 1011 node the text joins both children, e.g. children "db" and "t" give
				// "db.t".
				tableNodeClone = (TDWalkerTree) _adaptor.create(967,
						firstItemList.getChild(0).toString() + "." + firstItemList.getChild(1).toString());
			}

			// The first item is appended to FROM only when it is a name node (1011 or 967) whose
			// text is not already listed.
			if ((firstTableNameNodeType == 1011 || firstTableNameNodeType == 967)
					&& !tableOrJoinAliasNameList.contains(tableNodeClone.getText())) {
				TDWalkerTree tempListItemNode = (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");
				TDWalkerTree tableOrViewNameNd = (TDWalkerTree) _adaptor.create(982, "TABLE_OR_VIEW_NAME");
				tableOrViewNameNd.addChild(tableNodeClone);

				if (selectAliasNode != null) {
					// The alias is duplicated so the same node is never attached under two
					// parents.
					tableOrViewNameNd.addChild((TDWalkerTree) _adaptor.dupTree(selectAliasNode));
				}

				tempListItemNode.addChild(tableOrViewNameNd);
				fromNode.addChild(tempListItemNode);
			}
		} else {
			// No FROM node: take the table name and alias from the first child
			TDWalkerTree firstItemList = (TDWalkerTree) selectNode.getChild(0);
			String fromTableName;
			if (firstItemList.getType() != 1011) {
				if (firstItemList.getType() != 1075 && firstItemList.getType() != 982) {
					fromTableName = firstItemList.getText();
					fromClauseTableName = firstItemList.toString();
				} else {
					fromTableName = firstItemList.getChild(0).getText();
					fromClauseTableName = firstItemList.getChild(0).toString();
					tableAliasNode = (TDWalkerTree) firstItemList.getFirstChildWithType(969);
					if (tableAliasNode != null) {
						tableAliasName = ((TDWalkerTree) firstItemList.getFirstChildWithType(969)).getChild(0).getText();
					}
				}
			} else if (firstItemList.getChild(1).getType() == 1075) {
				fromTableName = firstItemList.getChild(1).getChild(0).getText();
				fromClauseTableName = firstItemList.getChild(1).getChild(0).toString();
			} else {
				fromTableName = firstItemList.getChild(1).getText();
				fromClauseTableName = firstItemList.getChild(1).toString();
			}
			tableOrJoinAliasNameList.add(fromTableName);
		}

		boolean createdFrom = false;
		if (fromNode == null) {
			fromNode = (TDWalkerTree) _adaptor.create(399, "FROM");
			TDWalkerTree listItemNd = (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");
			TDWalkerTree tableOrViewNameNd = (TDWalkerTree) _adaptor.create(982, "TABLE_OR_VIEW_NAME");
			tableNodeClone = (TDWalkerTree) _adaptor.create(967, fromClauseTableName);

			if (tableAliasName != null) {
				tableAliasNode = (TDWalkerTree) _adaptor.dupTree(tableAliasNode);
			}
			createdFrom = true;

			tableOrViewNameNd.addChild(tableNodeClone);

			if (tableAliasNode != null) {
				tableOrViewNameNd.addChild(tableAliasNode);
			}

			listItemNd.addChild(tableOrViewNameNd);
			fromNode.addChild(listItemNd);
		}

		Iterator<String> correlationIterator = null;
		if (correlatedTables != null) {
			correlationIterator = correlatedTables.iterator();
		}

		while (correlationIterator != null && correlationIterator.hasNext()) {
			String correlationTableName = (String) correlationIterator.next();
			// A correlated name is appended only if it is not already a table name or alias in the
			// set, and does not equal the text of the most recently created table node.
			// tableNodeClone is reassigned below, so each appended name becomes the one compared
			// next.
			if (!tableOrJoinAliasNameList.contains(correlationTableName)
					&& !correlationTableName.equals(tableNodeClone.getText())) {
				TDWalkerTree listItemNd = (TDWalkerTree) _adaptor.create(977, "TABLE_LIST_ITEM");
				TDWalkerTree tableOrViewNameNd = (TDWalkerTree) _adaptor.create(982, "TABLE_OR_VIEW_NAME");
				tableNodeClone = (TDWalkerTree) _adaptor.create(967, correlationTableName);
				tableOrViewNameNd.addChild(tableNodeClone);
				listItemNd.addChild(tableOrViewNameNd);
				fromNode.addChild(listItemNd);
				// A FROM node built here is attached only when at least one correlated name is
				// appended. With none, it is dropped and selectNode keeps its shape. Attaching
				// replaces child 0 with a new node that holds the former child 0 followed by the
				// FROM node.
				if (createdFrom) {
					// Attach the newly created FROM node after the first child
					ArrayList<TDWalkerTree> children = new ArrayList<TDWalkerTree>();
					TDWalkerTree fromWalkerTreeNode = new TDWalkerTree();
					children.add((TDWalkerTree) selectNode.getChild(0));
					children.add(fromNode);
					fromWalkerTreeNode.addChildren(children);
					selectNode.replaceChildren(0, 0, fromWalkerTreeNode);
				}
			}
		}
	}

	public String getDefaultColumnFromPredicate(TDWalkerTree selExpressionNode) {
		String columnName = null;
		TDWalkerTree node = null, tempNode = null;
		int functionIndex = -911;

		Set<Integer> logicalPredIndexSet = new HashSet<Integer>();
		logicalPredIndexSet.add(933);
		logicalPredIndexSet.add(939);
		logicalPredIndexSet.add(934);
		logicalPredIndexSet.add(935);
		logicalPredIndexSet.add(936);
		logicalPredIndexSet.add(937);
		logicalPredIndexSet.add(938);
		logicalPredIndexSet.add(939);

		node = selExpressionNode;
		if (node != null) {
			functionIndex = selExpressionNode.getChildIndex();
		}
		// Search upwards for the predicate node in which the function appears.
		while (node != null && (logicalPredIndexSet.contains(node.getType()) == false)) {
			// The loop also tests the starting node. The index kept is that of the child on the
			// path just below the predicate.
			functionIndex = node.getChildIndex();
			node = (TDWalkerTree) node.getParent();
		}

		if (node != null) {
			// Get the other sibling from the current child
			if (functionIndex == node.getChildCount() - 1) {
				tempNode = (TDWalkerTree) node.getChild(functionIndex - 1);
			} else {
				tempNode = (TDWalkerTree) node.getChild(functionIndex + 1);
			}
			columnName = getColumnForDefaultFunction(tempNode);
		}
		return columnName;
	}

	/**
	 * Returns the text of the leftmost leaf under the given node, taken as the
	 * column name.
	 * 
	 * @param tdWalkerTreeNode
	 * @return
	 */
	private String getColumnForDefaultFunction(TDWalkerTree tdWalkerTreeNode) {
		String columnName = null;
		TDWalkerTree node = null;
		node = tdWalkerTreeNode;
		// Search for the leaf node which holds the column name.
		while (node != null && node.getChildCount() != 0) {
			node = (TDWalkerTree) node.getChild(0);
		}
		if (node != null) {
			columnName = node.getText();
		}
		return columnName;
	}

	/**
	 * Returns the position of the column which need to used by the DEFAULT
	 * function.
	 * 
	 * @param type
	 * @param selExpressionNode
	 * @return
	 */
	public String getColumnPosOfDefaultFunction(int type, TDWalkerTree selExpressionNode) {
		String columnPos = null;
		TDWalkerTree node = null;
		int childIndex = -911;
		switch (type) {
		case 442: {
			if (selExpressionNode != null) {
				node = selExpressionNode;
				// Walk up to the enclosing column list node (type 1023).
				while (node != null) {
					if (node.getType() == 1023) {
						// Assumption is position starts with 1.
						columnPos = "" + (childIndex + 1);
						break;
					}
					childIndex = node.getChildIndex();
					node = (TDWalkerTree) node.getParent();
				}
			}
			break;
		}
		default:
			break;
		}
		return columnPos;
	}

	/**
	 * @param insertNodeTree
	 * @return
	 */
	public String getTableForInsert(TDWalkerTree insertNodeTree) {
		String tableName = null;
		if (insertNodeTree != null && insertNodeTree.getType() == 442) {
			tableName = ((TDWalkerTree) insertNodeTree.getChild(0)).getText();
		}
		return tableName;
	}

	/**
	 * @param updateOrDeleteTree
	 * @return
	 */
	public String getTableForUpdateOrDelete(TDWalkerTree updateOrDeleteTree) {
		String returnVal = null;
		TDWalkerTree firstItemList = null;
		String from = null;
		StringBuilder tableNames = null; 
		
		if (updateOrDeleteTree == null || !(updateOrDeleteTree.getType() == 849 || updateOrDeleteTree.getType() == 324) )
			return null;
			
		
		firstItemList = (TDWalkerTree)updateOrDeleteTree.getChild(0);
		
		if ( firstItemList.getType() == 1011 ) { 
			from = firstItemList.getChild(0).getText() + "." + firstItemList.getChild(1).getText();
		} 
		else if (firstItemList.getType() != 399) {
			from = firstItemList.getText();
		}
		
		if(tableNames == null) {
			tableNames = new StringBuilder();
		}
		
		if( from != null ) {
			tableNames.append(from);
			tableNames.append(", ");
		}
		
		TDWalkerTree fromNode = (TDWalkerTree) updateOrDeleteTree.getFirstChildWithType(399);
		if (fromNode != null) {
			// Found FROM node, populate a list of tables
			List<TDWalkerTree> fromClauseNodes = fromNode.getChildren();
			Iterator<TDWalkerTree> fromClauseEntityList = null;

			if (fromClauseNodes != null) {
				fromClauseEntityList = fromClauseNodes.iterator();
			}

			while (fromClauseEntityList != null && fromClauseEntityList.hasNext()) {
				TDWalkerTree listItemNode = (TDWalkerTree) fromClauseEntityList.next();
				if( listItemNode.getType() == 977 ) {
					TDWalkerTree tableOrViewName = (TDWalkerTree)listItemNode.getFirstChildWithType(982);
					if( tableOrViewName != null ) {
						// Only child 0 of the 982 node, the name, is taken; any alias is ignored.
						tableNames.append((((TDWalkerTree) tableOrViewName.getChild(0))).getText() );
						tableNames.append(", ");
					}
				}
				
			}
		}
		
		String tableList = null;
		if( tableNames != null )
			tableList = tableNames.toString().trim();
		if( tableList != null )
			returnVal = tableList.substring(0, tableList.lastIndexOf(','));

		return returnVal;
	}

	/**
	 * Same listing as for update or delete, but from FROM alone. Returns null when there is no
	 * FROM or no named item, since the builder is then never created.
	 */
	public String getFromTablesForQuery(TDWalkerTree selectNode) {
		String returnVal = null;
		StringBuilder tableNames = null; 
			
		if (selectNode == null)
			return null;

		TDWalkerTree fromNode = (TDWalkerTree) selectNode.getFirstChildWithType(399);
		if (fromNode != null) {
			// Found FROM node, populate a list of tables
			List<TDWalkerTree> fromClauseNodes = fromNode.getChildren();
			Iterator<TDWalkerTree> fromClauseEntityList = null;

			if (fromClauseNodes != null) {
				fromClauseEntityList = fromClauseNodes.iterator();
			}

			while (fromClauseEntityList != null && fromClauseEntityList.hasNext()) {
				TDWalkerTree listItemNode = (TDWalkerTree) fromClauseEntityList.next();
				if( listItemNode.getType() == 977 ) {
					TDWalkerTree tableOrViewName = (TDWalkerTree)listItemNode.getFirstChildWithType(982);
					if( tableOrViewName != null ) {
						if(tableNames == null) {
							tableNames = new StringBuilder();
						}
						tableNames.append((((TDWalkerTree) tableOrViewName.getChild(0))).getText() );
						tableNames.append(", ");
					}
				}
				
			}
		}
		
		String tableList = null;
		if( tableNames != null )
			tableList = tableNames.toString().trim();
		if( tableList != null )
			returnVal = tableList.substring(0, tableList.lastIndexOf(','));

		return returnVal;
	}
	
	/**
	 * Returns the trimmed text after the first case-insensitive "from", which may sit inside a
	 * longer word. E.g. "FROM a, b" gives "a, b". Returns null when the template is null or has no
	 * "from".
	 */
	public String getFromTableList(StringTemplate fromTemplate) {
		String fromStr = null;
		int index = -911;
		if (fromTemplate != null) {
			String str = fromTemplate.toString();
			index = str.toLowerCase().indexOf("from");
			if( index >= 0 ) {
				fromStr = str.substring(index + 4);
				if( fromStr != null )
					fromStr = fromStr.trim();
			}
		}
		
		return fromStr;
	}

	/**
	 * With a template and a correlation map, each listed name that is not a map key or a "${"
	 * attribute is appended as ", name". This happens only when the name is not a whole word in
	 * the template and isTableAliasFound accepts it. Otherwise the clause is built from scratch,
	 * e.g. "FROM a, b". An empty result becomes null.
	 */
	public String rebuildFromClause(TDWalkerTree tableName, StringTemplate fromTemplate, TreeSet<String> tableList, boolean reportedInQuery) {
		TreeMap<String, TDWalkerTree> correlatedTableMap = getTableAliasToSelItemExpressionMap();
		String fromStr = (fromTemplate != null) ? fromTemplate.toString().trim() : null;
		String result;
		String tableString;
		boolean keyExists = false;
		int size = tableList.size();
		int i = 0;
		
		StringBuilder fromClause = (fromStr != null) ? new StringBuilder(fromStr) : new StringBuilder();
		
		if (reportedInQuery == false) {
			if (fromTemplate != null && correlatedTableMap != null) {
				for (String tableNameStr : tableList) {
					keyExists = (correlatedTableMap.get(tableNameStr) == null) ? false : true;
					if (!keyExists) {
						tableString = tableNameStr.trim();
						if (tableString.startsWith("${")) {
							continue; //because it's attrib and not table
						}
						Pattern p = Pattern.compile("\\b" + tableString.toLowerCase() + "\\b");
						Matcher fromStrMatcher = p.matcher(fromStr.toLowerCase());
						boolean found = fromStrMatcher.find();
						if (found == false) {
							if(isTableAliasFound(tableName, tableString))  {
								// The growing clause is checked again, so names that differ only
								// in case are appended once.
								Matcher fromClauseMatcher = p.matcher(fromClause.toString().trim().toLowerCase());
								found = fromClauseMatcher.find();
								if (found == false) {
									fromClause.append(", ");
									fromClause.append(IdentifierHelper.createValidIdentifier(tableString, "table"));
								}
							}
						}
					
					}
				}
			} else {
				for (String tableText : tableList) {
					if (i == 0) {
						fromClause.append("FROM ");
					}
					fromClause.append(IdentifierHelper.createValidIdentifier(tableText, "table"));
					// size places the separators between names, never after the last one.
					if( i < size - 1)
						fromClause.append(", ");
					i++;
				}
			}
		}

		result = fromClause.toString().trim();
		return (result.length() > 0) ? result : null;
	}
	
	/**
	 * Each entity whose mapped table text is not yet in the SQL, and which is not a correlation
	 * key, is replaced at every whole-word match. The check uses the already rewritten text, so
	 * earlier replacements affect later entities. The SQL is returned unchanged when selExprTree
	 * is null.
	 */
	public String replaceIfMissingEntityInFromClause(TDWalkerTree selExprTree, String sql) {
		String result = null;
		boolean keyExists = false;
		String entityText = null;

		TreeMap<String, TDWalkerTree> correlatedTableMap = getTableAliasToSelItemExpressionMap();
		result = sql;

		if (selExprTree != null) {
			TreeMap<String, String> entityToEntityTableMap = getTableToEntityTableMap();
			Set<String> keySet = entityToEntityTableMap.keySet();
			for (String entity : keySet) {
				entityText = "\\b" + entity + "\\b";
				if (entityToEntityTableMap.get(entity) != null && result.indexOf(entityToEntityTableMap.get(entity)) == -1) {
					keyExists = (correlatedTableMap.get(entity) == null) ? false : true;
					if (!keyExists) {
						result = result.replaceAll(entityText, entityToEntityTableMap.get(entity));
					}
				}
			}
		}
		return result;
	}

	public String createValidIdentifier(String data, String type) {
		return IdentifierHelper.createValidIdentifier(data, type);

	}

	public String createValidIdentifier(TDWalkerTree tableName, String type) {
		String data = "";
		if( tableName != null )
			data = tableName.getText();
		return createValidIdentifier(data, type);
	}

	/**
	 * Returns the text of the node. When the parent node is of type 1076,
	 * quotes and braces are removed and the first '?' is replaced by '&'.
	 * 
	 * @param tree
	 * @return
	 */
	public String convertNamedIdentifier(TDWalkerTree tree) {
		String name = "";
		if( tree != null ) {
			name = tree.getText();
			// A non-null tree must have a parent. E.g. "'{?abc}'" under a 1076 parent gives
			// "&abc".
			if(tree.getParent().getType() == 1076) {
				name = name.replaceAll("\\'|\\{|\\}", "");
				name = name.replaceFirst("\\?", "&");
			}
		}
		return name;
	}

	/**
	 * Returns a string which contains conditions. Connects all the conditions 
	 * with either OR or AND operator based on the quantifier and on whether
	 * the condition is negated.
	 * 
	 * @param condition
	 *           CONDITION tree node needs to be passed 
	 * @param firstNode
	 *           Node whose type selects the connecting operator.
	 * @param colName
	 *           Left operand of the condition.
	 * @param data
	 *           Right operand of the condition.
	 * @return the condition text, or null if nothing was produced
	 */
	
	public String getConditionTextOnlyIfQuantifiedLogicalPredicate(TDWalkerTree condition, TDWalkerTree firstNode, TDWalkerTree colName, TDWalkerTree data) {
		String condStr = (condition != null) ? condition.getText() : "<null>";
		int nodeTypeCond = (condition != null) ? condition.getType() : -911;
		String firstNodeStr = (firstNode != null) ? firstNode.getText() : "<null>";
		boolean isJoinedByAnd = false;
		TDWalkerTree parent = (condition != null) ? (TDWalkerTree) condition.getParent() : null;
		// A parent whose text is "not" (any case) swaps the connector: 58 and 144 join with AND
		// instead of OR, and 161 with OR instead of AND.
		if (parent != null && "not".equalsIgnoreCase(parent.getText())) {
			isJoinedByAnd = true;
		}
		String convertedStr = null;
		int firstNodeType = (firstNode != null) ? firstNode.getType() : -911;
		TDWalkerTree multPropTreeFirst = null, multPropTreeSec = null;
		Iterator<TDWalkerTree> itr1 = null, itr2 = null;
		StringBuilder conditionExprTxt = new StringBuilder();
		ArrayList<String> firstNodeTxtList = new ArrayList<String>();
		ArrayList<String> secondNodeTxtList = new ArrayList<String>();
		List<TDWalkerTree> exprSet1 = null, exprSet2 = null;

		String connectorAndOr = null;
		switch (firstNodeType) {
		case 58:
		case 144:
			if (isJoinedByAnd == true)
				connectorAndOr = " AND ";
			else
				connectorAndOr = " OR ";
			break;
		case 161:
			if (isJoinedByAnd == true)
				connectorAndOr = " OR ";
			else
				connectorAndOr = " AND ";
			break;
		default:
			// Any other firstNode type yields null before any node is marked.
			return null;
		}

		multPropTreeFirst = getRootNodeForType(colName, 1027);
		if (multPropTreeFirst != null) {
			// The mark is set on the tree itself, before any text is produced.
			multPropTreeFirst.setIgnoreWhileLookup();
			exprSet1 = multPropTreeFirst.getChildren();
			if (exprSet1 != null) {
				itr1 = exprSet1.iterator();
			}
		}

		multPropTreeSec = getRootNodeForType(data, 1027);
		if (multPropTreeSec != null) {
			multPropTreeSec.setIgnoreWhileLookup();
			exprSet2 = multPropTreeSec.getChildren();
			if (exprSet2 != null) {
				itr2 = exprSet2.iterator();
			}
		}

		// Kind of the left operand: 1 = single value, 2 = expression list
		int typeFirstOperand;
		if (multPropTreeFirst != null) {
			typeFirstOperand = 2;
			while (itr1 != null && itr1.hasNext()) {
				TDWalkerTree tree = (TDWalkerTree) itr1.next();
				firstNodeTxtList.add(tree.getTranslatedText());
			}
		} else {
			typeFirstOperand = 1;
			multPropTreeFirst = colName;
			firstNodeTxtList.add(multPropTreeFirst.getTranslatedText());
		}

		// Kind of the right operand: 1 = single value, 2 = expression list, 3 = subquery
		int typeOperand;
		if (multPropTreeSec == null) {
			// A right side containing a 720 node is a subquery. Its items come from the 973 node,
			// and each is rendered through getSqlWithSelItem, flagged when there is more than one.
			if (getRootNodeForType(data, 720) != null) {
				typeOperand = 3;
				multPropTreeSec = getRootNodeForType(data, 973);
				List<TDWalkerTree> selItems = multPropTreeSec.getChildren();
				Iterator<TDWalkerTree> selItemItr = (selItems != null) ? selItems.iterator() : null;
				while (selItemItr != null && selItemItr.hasNext()) {
					TDWalkerTree tree = (TDWalkerTree) selItemItr.next();
					secondNodeTxtList.add(tree.getTranslatedText());
				}
			} else {
				typeOperand = 1;
				multPropTreeSec = data;
				secondNodeTxtList.add(multPropTreeFirst.getTranslatedText());
			}
		} else {
			typeOperand = 2;
			while (itr2 != null && itr2.hasNext()) {
				TDWalkerTree tree = (TDWalkerTree) itr2.next();
				secondNodeTxtList.add(tree.getTranslatedText());
			}
		}

		String val1 = null;
		Iterator<String> txtItr1 = firstNodeTxtList.iterator();
		Iterator<String> txtItr2 = secondNodeTxtList.iterator();
		// These counts place the connector between terms, never after the last, e.g. three right
		// items give "c = x OR c = y OR c = z ".
		int index1 = firstNodeTxtList.size(), index2 = secondNodeTxtList.size(), index = 0;

		switch (typeFirstOperand) {
		case 1:
			{
				switch (typeOperand) {
				case 1:
				{
					conditionExprTxt.append(multPropTreeFirst.getTranslatedText());
					conditionExprTxt.append(' ');
					conditionExprTxt.append(condStr);
					conditionExprTxt.append(' ');
					conditionExprTxt.append(multPropTreeSec.getTranslatedText());
					conditionExprTxt.append(' ');
					break;
				}
				case 2:
					index = 0;
					while (txtItr2 != null && txtItr2.hasNext()) {
						index++;
						conditionExprTxt.append(multPropTreeFirst.getTranslatedText());
						conditionExprTxt.append(' ');
						conditionExprTxt.append(condStr);
						conditionExprTxt.append(' ');
						conditionExprTxt.append((String) txtItr2.next());
						conditionExprTxt.append(' ');
						if (index < index2) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
					break;
				case 3:
					index = 0;
					while (txtItr2 != null && txtItr2.hasNext()) {
						index++;
						conditionExprTxt.append(multPropTreeFirst.getTranslatedText());
						conditionExprTxt.append(' ');
						conditionExprTxt.append(condStr);
						conditionExprTxt.append(' ');
						// For condition types 935 to 938 the text of firstNode is written before
						// the parenthesised subquery.
						switch (nodeTypeCond) {
						case 935:
						case 936:
						case 937:
						case 938: {
							conditionExprTxt.append(firstNodeStr);
							conditionExprTxt.append(' ');
							break;
						}
						default:
							break;
						}
						conditionExprTxt.append('(');
						conditionExprTxt.append(getSqlWithSelItem(data, data.getChildren(), (String) txtItr2.next(), (index2 > 1) ? true : false));
						conditionExprTxt.append(')');
						if (index < index2) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
					conditionExprTxt.append(' ');
					break;
				default:
					break;
				}
			}
			break;
		case 2: {
			switch (typeOperand) {
			case 1:
				// With a list on the left, terms are always written with LIKE, whatever condStr
				// is.
				while (txtItr1 != null && txtItr1.hasNext()) {
					conditionExprTxt.append((String) txtItr1.next());
					conditionExprTxt.append(" LIKE ");
					conditionExprTxt.append((String) txtItr2.next());
					conditionExprTxt.append(' ');
				}
				break;
			case 2:
				index = 0;
				if (index1 == 1) {
					val1 = (String) txtItr1.next();
					while (txtItr2 != null && txtItr2.hasNext()) {
						index++;
						conditionExprTxt.append(val1);
						conditionExprTxt.append(" LIKE ");
						conditionExprTxt.append((String) txtItr2.next());
						if (index < index2) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
				} else {
					// Items are paired by position, so the right list must be at least as long as
					// the left, or next() throws NoSuchElementException.
					while (txtItr1 != null && txtItr1.hasNext()) {
						index++;
						conditionExprTxt.append((String) txtItr1.next());
						conditionExprTxt.append(" LIKE ");
						conditionExprTxt.append((String) txtItr2.next());
						if (index < index1) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
				}
				conditionExprTxt.append(' ');
				break;
			case 3:
				index = 0;
				if (index1 == 1) {
					val1 = (String) txtItr1.next();
					while (txtItr2 != null && txtItr2.hasNext()) {
						index++;
						conditionExprTxt.append(val1);
						conditionExprTxt.append(" LIKE ");
						conditionExprTxt.append('(');
						conditionExprTxt.append(getSqlWithSelItem(data, data.getChildren(), (String) txtItr2.next(),
								(index2 > 1) ? true : false));
						conditionExprTxt.append(')');
						if (index < index2) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
				} else {
					while (txtItr1 != null && txtItr1.hasNext()) {
						index++;
						conditionExprTxt.append((String) txtItr1.next());
						conditionExprTxt.append(" LIKE ");
						conditionExprTxt.append('(');
						conditionExprTxt.append(getSqlWithSelItem(data, data.getChildren(), (String) txtItr2.next(),
								(index2 > 1) ? true : false));
						conditionExprTxt.append(')');
						if (index < index1) {
							conditionExprTxt.append(connectorAndOr);
						}
					}
				}
				conditionExprTxt.append(' ');
				break;
			default:
				// An unhandled right operand kind only prints a message and adds no text.
				System.out.println(Messages.getString("TDTranslationHelper.72"));
				break;
			}
			break;
		}
		default:
			break;
		}

		// Null when no term was produced.
		if (conditionExprTxt.length() > 0)
			convertedStr = conditionExprTxt.toString();
		return convertedStr;
	}
}
