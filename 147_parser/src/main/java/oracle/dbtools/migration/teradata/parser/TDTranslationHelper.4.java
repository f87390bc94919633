package oracle.dbtools.migration.teradata.parser;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Rewrites walker trees (GROUP BY positions, star select items, rank aggregates, TOP clauses) and
 * renders analytical functions through StringTemplate. _templates and _adaptor are dereferenced
 * without null checks, so both must be set before any method here runs.
 */
public class TDTranslationHelper {

	/** The variable to reduce runtime creations of stringtemplate */
	private StringTemplateGroup _templates;

	/** Create one tree adaptor for the one instantiation of the Translation
	 * Helper */
	private TreeAdaptor _adaptor = null;


	/**
	 * @param root -
	 *            root node
	 * 
	 */
	private void rewriteGroupByIntoRankOverPartition(TDWalkerTree root) {
		TDWalkerTree fromItem = null;
		TDWalkerTree func = null;
		TDWalkerTree selItemExpr = null;
		int fromItemCnt = 0;
		TDWalkerTree selArg = null;
		int type = -911;
		TDWalkerTree overClause = null;
		TDWalkerTree partition = null;
		TDWalkerTree groupby = null;
		TDWalkerTree groupbyExpr = null;

		if (root == null) {
			return;
		}

		groupby = (TDWalkerTree) root
				.getFirstChildWithType(986);
		if (groupby != null) {
			// 1- Build PARTITION BY node from GROUP BY node
			fromItemCnt = groupby.getChildCount();
			// The partition is built only when the grouping has children. An empty grouping leaves
			// partition null, and the injection step then returns without changing anything.
			if (fromItemCnt > 0) {
				partition = (TDWalkerTree) _adaptor.create(
						590, "PARTITION");
			}
			for (int i = 0; i < fromItemCnt; i++) {
				selArg = (TDWalkerTree) groupby.getChild(i);
				partition.addChild((TDWalkerTree) _adaptor.dupTree(selArg));
			}
		}

		// 2- Find if select list contains rank() [ aggregate] function.
		// Rewrite accordingly.
		TDWalkerTree selItemList = (TDWalkerTree) root
				.getFirstChildWithType(973);
		fromItemCnt = selItemList.getChildCount();
		for (int i = 0; i < fromItemCnt; i++) {
			selItemExpr = (TDWalkerTree) selItemList.getChild(i);
			type = selItemExpr.getType();
			// Only the first child of each select item is searched for a rank aggregate.
			if (type == 1012) {
				selArg = (TDWalkerTree) selItemExpr.getChild(0);
				if (groupby != null) {
					injectPartitionIfRankAnalyticalFunction(selArg,
							partition, groupby);
				}
			}
		}

	}

	/**
	 * @param root -
	 *            root node of type TDWalkerTree
	 * @param partition
	 * @param groupby
	 * 
	 */
	private void injectPartitionIfRankAnalyticalFunction(TDWalkerTree root,
			TDWalkerTree partition, TDWalkerTree groupby) {
		TDWalkerTree func = null;
		TDWalkerTree funcExpr = null;
		TDWalkerTree selArg = null;
		TDWalkerTree overClause = null;
		String funcName = null;
		int type = 0;
		int funcCnt = -911;
		int nodeCnt = 0;
		TDWalkerTree parent = null;
		int childIdx = 0;
		TDWalkerTree rank = null;
		TDWalkerTree orderby = null;

		if (root == null) {
			return;
		}

		if (partition == null) {
			return;
		}

		/*
		 * Preorder traversal. Find rank() aggregation e.g.:
		 * rank(c1,c2,c3,c4,c5)
		 */
		type = root.getType();
		// A node that is already the analytical RANK matches here but is neither rewritten nor
		// descended into. Only the aggregate form gets an OVER clause.
		if (type == 1034
				|| type == 128) {

			if (type == 128) {
				nodeCnt = root.getChildCount();

				// Build OVER clause.
				overClause = (TDWalkerTree) _adaptor.create(
						575, "OVER");

				// 1- Insert as 1st child, PARTITION node
				overClause.addChild(partition);

				// 2- Insert as 2nd child, ORDER BY node which will contain
				// expressions
				orderby = (TDWalkerTree) _adaptor.create(
						987, "ORDER_BY");
				// nodeCnt is read before the loop and root's child list is not changed while
				// iterating, so every argument is visited. The arguments are attached to ORDER BY
				// without copying.
				for (int i = 0; i < nodeCnt; i++) {
					selArg = (TDWalkerTree) root.getChild(i);
					type = selArg.getType();
					orderby.addChild(selArg);
					selArg.freshenParentAndChildIndexes();
				}
				overClause.addChild(orderby);

				// Add the OVER clause created as child to rank()
				parent = (TDWalkerTree) root.getParent();
				childIdx = root.getChildIndex();

				// Replace original rank agg function with rank analytical
				// function
				rank = (TDWalkerTree) _adaptor.create(
						1034, "RANK");
				// The rank aggregate is swapped in place for a new RANK node. Its former arguments
				// now live only under the ORDER BY built above, so the old node must not be
				// reused.
				parent.replaceChildren(childIdx, childIdx, rank);
				rank.freshenParentAndChildIndexes();

				rank.addChild(overClause);

				// Delete the group by clause in original tree
				parent = (TDWalkerTree) groupby.getParent();
				childIdx = groupby.getChildIndex();
				// Once a rank is rewritten, the grouping is dropped from the query because the
				// PARTITION now carries its expressions.
				parent.deleteChild(childIdx);
			}
		} else {
			// Preorder descent into every child until a rank node is met.
			for (int i = 0, cnt = root.getChildCount(); i < cnt; i++) {
				selArg = (TDWalkerTree) root.getChild(i);
				injectPartitionIfRankAnalyticalFunction(selArg, partition,
						groupby);
			}
		}
	}

	/**
	 * @param root -
	 *            root node of type TDWalkerTree
	 * 
	 * Example to replace STAR with table names:
	 -- by table.* e.g., 
	 SELECT Emp.*, Dept.* FROM Emp, Dept; 
	 **/
	private void replaceStarSelItemWithListOfFromItemDotStar(TDWalkerTree root) {

		TDWalkerTree fromItemNode = null;
		TDWalkerTree func = null;
		TDWalkerTree selItem2Replace = null;
		int fromItemCnt = 0;
		TDWalkerTree selArg = null;
		int type = -911;
		TDWalkerTree childNode = null;
		TDWalkerTree operand = null;
		TDWalkerTree star = null;
		int functionCount = 0;
		TDWalkerTree fromClause = null;
		TDWalkerTree fromItemContainerNode = null;
		List<TDWalkerTree> fromItemList = null;
		Iterator<TDWalkerTree> fromItemIterator = null;
		TDWalkerTree selectList = null;
		TDWalkerTree tempSelectList = null;
		TDWalkerTree parent = null;
		int idx = 0;

		if (root == null) {
			return;
		}

		/*
		 * We will first prepare a select list, which is a superset of the
		 * original SELECT list.
		 */
		selectList = (TDWalkerTree) root
				.getFirstChildWithType(973);
		star = (TDWalkerTree) selectList
				.getFirstChildWithType(930);

		// The copy keeps the select list's own token, so the emptied shell can take the original's
		// place in the parent.
		tempSelectList = (TDWalkerTree) _adaptor.dupTree(selectList);

		// Remove all children
		idx = 0;
		// Deleting index 0 until no children remain empties the list whatever its size.
		while (tempSelectList.getChildCount() > 0) {
			tempSelectList.deleteChild(idx);
		}

		if (star != null) {

			fromClause = (TDWalkerTree) root
					.getFirstChildWithType(399);

			if (fromClause != null) {

				fromItemContainerNode = (TDWalkerTree) fromClause
						.getFirstChildWithType(977);

				// Iterate over all from items
				if (fromItemContainerNode != null) {
					fromItemList = fromItemContainerNode.getChildren();
				}

				if (fromItemList != null) {
					fromItemIterator = fromItemList.iterator();
				}
				while (fromItemIterator != null && fromItemIterator.hasNext()) {

					fromItemNode = (TDWalkerTree) fromItemIterator.next();

					type = fromItemNode.getType();

					TDWalkerTree tempNode = null;
					// A single-child from item holds the table name directly. Otherwise, as in a
					// join, the name is taken from the first child of the second child.
					if (fromItemNode.getChildCount() == 1) {
						tempNode = (TDWalkerTree) fromItemNode.getChild(0);
					} else {
						// In case of JOIN get the table/view name/skip SUBQ or
						// derived table
						tempNode = (TDWalkerTree) ((TDWalkerTree) fromItemNode
								.getChild(1)).getChild(0);
					}

					selItem2Replace = (TDWalkerTree) _adaptor
							.create(
									1020,
									"SEL_TABLE_ALL");
					TDWalkerTree tableNode = (TDWalkerTree) _adaptor
							.dupTree(tempNode);

					TDWalkerTree starNode = (TDWalkerTree) selectList.getChild(0);
					selItem2Replace.addChild(tableNode);

					tempSelectList.addChild(selItem2Replace);
					int nodeCnt = selectList.getChildCount();
					// Add all children of selectList
					// but omit STAR
					for (idx = 0; idx < nodeCnt; idx++) {
						if (930 != (selectList
								.getChild(idx)).getType()) {
							tempSelectList.addChild((Tree) _adaptor
									.dupTree(selectList.getChild(idx)));
						}
					}
				}
				// Swap the original select list with the temporarily created
				// select list
				// which has a table.* item for each table/view name instead of
				// the original STAR.
				parent = (TDWalkerTree) selectList.getParent();
				idx = selectList.getChildIndex();
				// The swap happens only when a FROM clause exists. A star with no FROM leaves the
				// select list untouched.
				parent.replaceChildren(idx, idx, tempSelectList);
			}
		}
	}

	/**
	 * 
	 * @param func
	 * @param expr
	 * @param order_by
	 * @param windowclause
	 * @return the translated function, or null if the function type is not
	 *         handled
	 */
	public String getAnsiAnalyticalFunc(TDWalkerTree func,
			StringTemplate expr, StringTemplate order_by,
			StringTemplate windowclause) {

		StringTemplate tmpl = null;
		int type = -911;
		String result = null;

		if (func != null) {

			type = func.getType();
			switch (type) {
			case 139:
				// Retrieve StringTemplate tempate to translate the FUNC
				tmpl = _templates.getTemplateDefinition("row_number_expr");
				tmpl.setAttribute("windowclause", windowclause);
				result = tmpl.toString();
				break;
			case 82:
				// Retrieve StringTemplate tempate to translate the FUNC
				tmpl = _templates.getTemplateDefinition("csum_expr");
				tmpl.setAttribute("expr", expr);
				tmpl.setAttribute("order_by", order_by);
				result = tmpl.toString();
				break;
			case 124:
				// Retrieve StringTemplate tempate to translate the FUNC
				tmpl = _templates.getTemplateDefinition("quantile_expr");
				tmpl.setAttribute("expr", expr);
				tmpl.setAttribute("order_by", order_by);
				result = tmpl.toString();
				break;
			}

			// The template comes from the group's definition rather than from a fresh instance.
			// Its attributes are cleared after rendering so they do not carry into the next call.
			if (tmpl != null) {
				tmpl.reset();
			}
		}
		return result;
	}

	/**
	 * 
	 * @param func
	 * @param expr
	 * @param width
	 * @param order_by
	 * @param windowclause
	 * @return the translated function, or null if the function type is not
	 *         handled
	 */
	public String getAnsiAnalyticalFunc2(TDWalkerTree func,
			StringTemplate expr, StringTemplate width,
			StringTemplate order_by, StringTemplate windowclause) {
		StringTemplate tmpl = null;
		int type = -911;
		String result = null;

		if (func != null) {

			type = func.getType();
			switch (type) {
			case 106:
				// Retrieve StringTemplate tempate to translate the FUNC
				tmpl = _templates.getTemplateDefinition("mavg_expr");
				tmpl.setAttribute("expr", expr);
				tmpl.setAttribute("width", width);
				tmpl.setAttribute("order_by", order_by);
				result = tmpl.toString();
				break;

			case 109:
				// Retrieve StringTemplate tempate to translate the FUNC

				tmpl = _templates.getTemplateDefinition("mdiff_expr");
				tmpl.setAttribute("expr", expr);
				tmpl.setAttribute("width", width);
				tmpl.setAttribute("order_by", order_by);
				result = tmpl.toString();
				break;

			case 112:
				tmpl = _templates.getTemplateDefinition("mlinreg_expr");
				break;

			case 113:
				// Retrieve StringTemplate tempate to translate the FUNC
				tmpl = _templates.getTemplateDefinition("msum_expr");
				tmpl.setAttribute("expr", expr);
				tmpl.setAttribute("width", width);
				tmpl.setAttribute("order_by", order_by);
				result = tmpl.toString();
				break;
			}

			// Same reset as above. A type that matches no case leaves tmpl null and returns null.
			if (tmpl != null) {
				tmpl.reset();
			}
		}
		return result;
	}

	/**
	 * @param root
	 * @return null if replacement could not have been done
	 * @throws TDTranslationLimitationException
	 */
	public TDWalkerTree rewriteGroupBy(TDWalkerTree root)
			throws TDTranslationLimitationException {

		TDWalkerTree newroot = null;

		TDWalkerTree groupby = null;
		TDWalkerTree selItemList = null;
		TDWalkerTree selItemExpr = null;
		int type = -911;

		TDWalkerTree selTargetList = null;
		Iterator<TDWalkerTree> targetListIterator = null;
		List<TDWalkerTree> targetList = null;
		TDWalkerTree selArgN = null;
		TDWalkerTree selArg = null;
		int nodeCnt = 0;
		String s = null;

		TDWalkerTree immediateExprNode = null;
		boolean isPositionalReferenced = false;
		int position = -911;
		String msg = null;

		List<TDWalkerTree> newList = null;
		Iterator<TDWalkerTree> newListIterator = null;
		if (root == null) {
			return newroot;
		}

		// Locate the GROUP BY clause and the select list
		groupby = (TDWalkerTree) root
				.getFirstChildWithType(986);
		selItemList = (TDWalkerTree) root
				.getFirstChildWithType(973);
		if (hasNumericClause(groupby)) {

			/**
			 * Go through list of target ordinal values Replace the position
			 * location with the expression identified in the select list.
			 */
			selTargetList = groupby;
			targetList = selTargetList.getChildren();
			if (targetList != null) {
				targetListIterator = targetList.iterator();
			}
			position = -911;

			while (targetListIterator != null
					&& targetListIterator.hasNext()) {
				selArgN = (TDWalkerTree) targetListIterator.next();
				type = selArgN.getType();

				if (type == 1047) {
					// The number in the text is 1-based, so GROUP BY 2 normally maps to select
					// item index 1.
					position = Integer.parseInt(selArgN.getChild(0).getText());

					// Identify expression at position number in SELECT list
					TDWalkerTree tmpExpr = (TDWalkerTree) (isPositionalReferenced ? selItemList
							.getChild(position)
							: selItemList.getChild(position - 1));

					// Once an item of the checked type is met, isPositionalReferenced stays true.
					// Every later position is then used as a 0-based index, shifted by one.
					// Example: GROUP BY 2 hitting such an item at index 1 reads index 2 instead.
					if (tmpExpr != null) {
						if (tmpExpr.getType() == 341) {
							tmpExpr = (TDWalkerTree) selItemList
									.getChild(position);
							isPositionalReferenced = true;
						}
					}

					selArg = (tmpExpr != null ? (TDWalkerTree) tmpExpr
							.getChild(0) : null);

					// A star select item cannot be narrowed to one expression, so grouping by its
					// position is fatal.
					if (tmpExpr != null
							&& "sel_table_all".equals(tmpExpr.getText())) {

						s = MessageFormat
								.format(
										Messages
												.getString("TDTranslationHelper.50"), //$NON-NLS-1$
										"" + position, selArg.getText());
						throw new TDTranslationLimitationException(
								s,
								TDTranslationLimitationException.FATAL);
					}

					// Check to see if the expression in the select list
					// corresponds to a NEXT VALUE expression (i.e., sequence
					// exists).
					if (selArg != null
							&& selArg.getType() == 720) {

						s = MessageFormat
								.format(
										Messages
												.getString("TDTranslationHelper.53"), position);
						throw new TDTranslationLimitationException(
								s,
								TDTranslationLimitationException.FATAL);
					}

					if (selArg != null) {

						TDWalkerTree copiedArg = (TDWalkerTree) _adaptor
								.dupTree(selArg);
						// A copy replaces the ordinal so the select list keeps its own node.
						// Replacing one child by one keeps the child count, so the iteration goes
						// on.
						selTargetList.replaceChildren(
								selArgN.getChildIndex(), selArgN
										.getChildIndex(), copiedArg);
					}

				} else if (type == 1032) {

					immediateExprNode = (TDWalkerTree) getRootNodeForType(
							selArgN,
							1027);
					if (immediateExprNode != null) {
						immediateExprNode.setIgnoreWhileLookup();
						newList = immediateExprNode.getChildren();

						newListIterator = (newList != null ? newList
								.iterator() : null);

						while (newListIterator != null
								&& newListIterator.hasNext()) {
							TDWalkerTree subExprNode = (TDWalkerTree) newListIterator
									.next();
							TDWalkerTree exprNode = (TDWalkerTree) getRootNodeForType(
									subExprNode,
									1061);
							// The index is taken before any replacement, so the copy lands where
							// the sub-expression stood.
							int nodeIndex = subExprNode.getChildIndex();

							if (exprNode != null) {
								exprNode.setIgnoreWhileLookup();

								position = Integer.parseInt(exprNode.getChild(
										0).getText());

								// Identify expression at position number in
								// SELECT list at position -1, since Position
								// starts
								// at 1.
								TDWalkerTree tmpExpr = (TDWalkerTree) (isPositionalReferenced ? selItemList
										.getChild(position)
										: selItemList.getChild(position - 1));

								if (tmpExpr.getType() == 341) {
									tmpExpr = (TDWalkerTree) selItemList
											.getChild(position);
									isPositionalReferenced = true;
								}

								selArg = (TDWalkerTree) tmpExpr.getChild(0);
								// Check to see if the expression in the select
								// list corresponds to a NEXT VALUE expression
								// (i.e., sequence exists).
								if (selArg.getType() == 720) {
									s = MessageFormat
											.format(
													Messages
															.getString("TDTranslationHelper.53"), position);
									throw new TDTranslationLimitationException(
											s,
											TDTranslationLimitationException.FATAL);
								}

								if (selArg != null) {

									TDWalkerTree copiedArg = (TDWalkerTree) _adaptor
											.dupTree(selArg);
									immediateExprNode.replaceChildren(
											nodeIndex, nodeIndex, copiedArg);
								}

							}
						}
					}
				} else if (type == 720) {

					throw new TDTranslationLimitationException(
							Messages
									.getString("TDTranslationHelper.56"),
							TDTranslationLimitationException.FATAL);

				}
			}

			// root is returned only when positional references were present. Otherwise null
			// signals that nothing was rewritten.
			newroot = root;
		}

		return newroot;
	}

	/**
	 * 
	 * @param root
	 * @return true if the tree holds a numeric (positional) clause
	 */
	public boolean hasNumericClause(TDWalkerTree root) {
		boolean hasNumericClause = false;

		TDWalkerTree testtree = null;
		TDWalkerTree tmproot = null;

		if (root != null) {
			/* 1- Cursory check against depth 1. */
			hasNumericClause = (null != root
					.getFirstChildWithType(1047));

			/*
			 * 2- Second check. Account for nested expressions e.g., SELECT
			 * 12345 GROUP BY 1;
			 */
			if (hasNumericClause == false) {
				tmproot = getRootNodeForType(root,
						1027);
				// Only the first-child chain, two levels below the found node, is checked. A
				// positional reference elsewhere in the expression is not detected here.
				for (int i = 0; i < 2; i++) {
					if (tmproot == null) {
						break;
					}
					tmproot = (TDWalkerTree) tmproot.getChild(0);
				}

				if (tmproot != null) {
					hasNumericClause = (tmproot.getType() == 1047);
				}
			}
		}

		return hasNumericClause;
	}

	/**
	 * 
	 * @param root
	 * @return the rewritten tree, or null if there is no TOP clause or it
	 *         could not be rewritten
	 */
	public TDWalkerTree rewriteTopClause(TDWalkerTree root) {

		TDWalkerTree newroot = null;

		TDWalkerTree topClause = (root != null ? (TDWalkerTree) getRootNodeForType(
				root, 812)
				: null);
		TDWalkerTree topnclause = (root != null ? (TDWalkerTree) root
				.getFirstChildWithType(872)
				: null);

		boolean hasPercentAsKeyword = false;
		boolean hasWithTiesClause = false;
		List<TDWalkerTree> expChildren = null;
		List<TDWalkerTree> expChildrenIterator = null;
		java.util.ListIterator<TDWalkerTree> iter = null;
		TDWalkerTree orderbyclause = null;
		int childCnt = 0;
		String numericValue = null;
		int typeOfTopNClause = -911;

		if (topClause != null) {
			// Retrieving child of parent TOP_CLAUSE AST Node
			expChildren = topClause.getChildren();

			childCnt = expChildren != null ? expChildren.size() : 0;

			// Identify retrieve first token
			numericValue = ((TDWalkerTree) expChildren.get(0))
					.toString();

			// Retrieve destination order by clause in which the content of TOP
			// clause will be referenced
			orderbyclause = (TDWalkerTree) root
					.getFirstChildWithType(987);

			// Just sanity check to validate TOP N clause
			if (childCnt == 4) {
				hasPercentAsKeyword = true;
				hasWithTiesClause = true;
			} else if (childCnt > 1) {
				if (((TDWalkerTree) expChildren.get(1)).getType() == 611) {
					hasPercentAsKeyword = true;
				} else {
					hasWithTiesClause = true;
				}
			}

			// Determine if numeric value following the TOP is associated with %
			// / WITH TIES
			if (hasPercentAsKeyword == false && hasWithTiesClause == false) {
				// Maps the two flags onto cases 1 to 4: plain, PERCENT, WITH TIES, both.
				typeOfTopNClause = 1;
			} else if (hasPercentAsKeyword == true
					&& hasWithTiesClause == false) {
				typeOfTopNClause = 2;
			} else if (hasPercentAsKeyword == false
					&& hasWithTiesClause == true) {
				typeOfTopNClause = 3;
			} else if (hasPercentAsKeyword == true
					&& hasWithTiesClause == true) {
				typeOfTopNClause = 4;
			}

			// Switch which will be the layout of the resulting parsed output
			// tree
			switch (typeOfTopNClause) {
			case 1:
				// TOP N without PERCENT as keyword and WITH TIES
				TDWalkerTree tmpsnclause = rewriteSimpleTopN(root, numericValue);
				if (tmpsnclause != null) {
					newroot = buildWrapperSelect(root,
							tmpsnclause);
				}
				break;
			case 2:
				TDWalkerTree tmpspnclause = rewriteSimpleTopNPercent(
						root, numericValue);
				if (tmpspnclause != null) {
					newroot = buildWrapperSelect(root,
							tmpspnclause);
				}
				break;
			case 3:
				TDWalkerTree tmptwtnclause = rewriteTopNWithTies(
						root, numericValue, orderbyclause);
				if (tmptwtnclause != null) {
					newroot = buildWrapperSelect(root,
							tmptwtnclause);
				}
				break;
			case 4:
				TDWalkerTree tmpwst = rewriteTopNPercentWithTies(
						root, numericValue, orderbyclause);
				if (tmpwst != null) {
					newroot = buildWrapperSelect(root, tmpwst);
				}
				break;
			}

		}

		return newroot;
	}

	/**
	 * This method will identify table name and will absorb its value to the
	 * destination structure.
	 * 
	 * @param tokenTree
	 * @param destination
	 * @param parentKeyword
	 */
	public void identifyAndAbsorbTableName(TDWalkerTree tokenTree,
			TreeSet<String> destination, String parentKeyword) {
		TDWalkerTree parent = null;
		TDWalkerTree subTree = null;
		TDWalkerTree tempTree = null;
		int type = -911;
		int type0 = -911;

		String tableName = null;
		// destination is a TreeSet, so repeated names collapse into one and the set stays sorted.
		if (tokenTree != null && destination != null) {

			type = tokenTree.getType();
			if (type == 1011) {
				subTree = (TDWalkerTree) tokenTree.getChild(0);
				type = subTree.getType();
				if (type == 1011) {
					// Retrieve child 0, the DB/USER/SCHEMA
					tempTree = (TDWalkerTree) subTree.getChild(0);
					// Retrieve child 1 representing the table name
					subTree = (TDWalkerTree) subTree.getChild(1);
					// The qualified name is built from both nodes' toString, as in db.table.
					tableName = tempTree + "." + subTree;

					// For this node type only its first child's text is stored, and the qualifier
					// is dropped.
					if (subTree.getType() == 1075) {
						destination
								.add(subTree.getChild(0).getText());
					} else {
						destination.add(tableName);
					}
				} else if ((!("TABLE_OR_VIEW".equals(parentKeyword))
						&& parentKeyword != null)
						|| (!("TABLE_OR_VIEW".equals(parentKeyword)) && type == 967)) {

					if (subTree.getType() == 1075) {
						destination
								.add(subTree.getChild(0).getText());
					} else {
						destination.add(subTree.getText());
					}

				}
			}
		}

	}

}
