package oracle.dbtools.migration.teradata.parser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.stringtemplate.StringTemplate;

public class TDTranslationHelper {

	private TreeAdaptor _adaptor = null;
	private static TDTranslationHelper _instance;
	private static AliasGenerator _alias;
	/**
	 * One comment map per statement, keyed by token index; the top of the stack belongs to the
	 * statement being translated.
	 */
	private Stack<TreeMap<Integer,Token>> _hiddenTokens;

	private StringBuilder _startComment;
	private int _stopIndex;
	
	/**
	 * The helper and its alias generator are created together, so both always start fresh after
	 * reset.
	 */
	public static synchronized TDTranslationHelper getInstance() {
		if (_instance == null) {
			_instance = new TDTranslationHelper();
			_alias = new AliasGenerator();
		}
		return _instance;
	}
	
	/**
	 * Clears both singletons; the next getInstance call builds new ones, and earlier references
	 * keep the old helper.
	 */
	public synchronized void reset() {
		_instance = null;
		_alias = null;
	}
	
	/**
	 * Return the comments tracked for the current statement, wrapped in a comment block.
	 * @return A String representation of the concatenated comments.
	 */
	public String getOrphanComments() {
		TreeMap<Integer,Token> commentsMap = null;
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			commentsMap = _hiddenTokens.peek();
		}
		String val=null;
		StringBuilder builder = new StringBuilder();
		String comment = null;
		CommonTokenWithComment commentToken = null;
		int startIndex = -911;
		
		if (commentsMap != null && !commentsMap.isEmpty()) {
			Iterator<Integer> iter=commentsMap.keySet().iterator();			
			while(iter != null && iter.hasNext()) {
				
				// Leading comments go out once, at the head of the block, and are then cleared so
				// the next call does not repeat them.
				if(_startComment != null && _startComment.toString().trim().length() > 0) {
					builder.append("/* COMMENT(s) :- \n");
					builder.append(_startComment);
					_startComment = null;
				}
				
				
				commentToken = (CommonTokenWithComment)commentsMap.get(iter.next());
				comment = commentToken.getCommentTextWithSourceMarker();
				if (comment != null) {
					comment = comment.trim();
				}
				// Only comments whose token index lies below the stop index are emitted; the
				// TreeMap yields them in ascending index order.
				if (comment.length() > 0 && commentToken.getTokenIndex() < _stopIndex) {	
					builder.trimToSize();
					if(builder.length() == 0){
						builder.append("/* COMMENT(s) :- \n");
					}
					builder.append(comment+"\n");
				}
			}
		
			// The closing marker is added only when something was written, so an empty map or no
			// qualifying comment gives "".
			if (builder.length() > 0) {
				builder.trimToSize();
				builder.append("*/\n");
			}
		}
		val=builder.toString();
		return val;
	}

	/**
	 * Create a hidden token collection for a new statement.
	 */
	public void pushHiddenTokenMapForStatement() {
		TreeMap<Integer,Token> tokens = new TreeMap<Integer,Token>();
		_hiddenTokens.push(tokens);
	}
	
	/**
	 * Remove the current hidden token collection associated with a statement.
	 */
	public void popHiddenTokenMapForStatement() {
	  if (_hiddenTokens != null && !_hiddenTokens.isEmpty()){
		  _hiddenTokens.pop();
	  }
	}

	/**
	 * Record a comment token.
	 * @param index token index the comment is recorded under.
	 * @param token comment token.
	 */
	public void trackCommentToken(int index, Token token) {
		// Indexes past the stop index are dropped only while it is positive; a stop index of 0 or
		// below sets no limit.
		if (index > _stopIndex && _stopIndex > 0) { // ignore comments beyond the stop index
			return;
		}
		
		TreeMap<Integer,Token> commentsMap = null;
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			commentsMap = _hiddenTokens.peek();
		}
		
		if (index >= 0 && token != null && commentsMap != null) {
			// A later token under the same index replaces the earlier one; negative indexes and
			// null tokens are not stored.
			commentsMap.put(index, token);
		}
		// With no statement map pushed yet, the comment text is kept as a leading comment and
		// emitted by the next getOrphanComments call.
		if(commentsMap == null) { // no statement map yet: collect as leading comments
			_startComment.append(((CommonTokenWithComment)token).getCommentTextWithSourceMarker());
		}
	}

	/**
	 * Retrieve and remove comment tokens within a range.
	 * @param startIndex start token index.
	 * @param stopIndex end token index.
	 * @return String representation of the comments in the range.
	 */
	public String getComments(int startIndex, int stopIndex) {
		TreeMap<Integer,Token> commentsMap = null;
		Token token = null;
		String val=null;
		StringBuilder builder = new StringBuilder();
		int type = -911;
		
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			commentsMap = _hiddenTokens.peek();
		}
		// The range is half-open: stopIndex itself is never read. For example, getComments(3, 6)
		// looks at indexes 3, 4 and 5, and a start at or past the stop returns "".
		while (startIndex <= stopIndex && startIndex < stopIndex && commentsMap != null) {
			token = (Token)commentsMap.get(startIndex);
			if (token != null) {
				type = token.getType();
				if (type == 928 
					|| type == 929) {
					builder.append(token.getText());
					builder.append(' ');
					// Collected tokens are removed, so a second call over the same range returns
					// nothing for them. Tokens of other types stay in the map.
					commentsMap.remove(startIndex);
				}
			}
			startIndex++;
		}
		
		val=builder.toString().trim();
		return val;
	}
	
	public Token getComment(int tokenIndex) {
		TreeMap<Integer,Token> commentsMap = null;
		Token token = null;
	
		
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			commentsMap = _hiddenTokens.peek();
		}
		
		if(commentsMap!=null){
			// Unlike getComments, this does not remove the token; commentGrabbed removes it.
			token = (Token)commentsMap.get(tokenIndex);
		}
		
		return token;
		
	}
	
public void commentGrabbed(int tokenIndex) {
		TreeMap<Integer,Token> commentsMap = null;
	
		
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			commentsMap = _hiddenTokens.peek();
		}
		
		if(commentsMap!=null){
			commentsMap.remove(tokenIndex); 
		}
		
		
		
	}
	
	public void setTreeAdapter(TreeAdaptor adapter) {
		this._adaptor = adapter;
	}
		
	/**
	 * Checks that neither OVERLAPS operand contains a SELECT node.
	 * @param ctx first operand
	 * @param ctx2 second operand
	 * @return true when both operands are free of SELECT nodes or either is null
	 */
	public boolean isOverlapsIntervalTypeSupported(
			TDWalkerTree ctx, TDWalkerTree ctx2) {
		boolean retVal = true;
		// When either operand is null, no check is made and true is returned. The second operand
		// is searched only when the first has no node of type 720, the type given to the "SELECT"
		// nodes built in buildQueryFromSetExprs.
		if (ctx != null && ctx2 != null) {
			TDWalkerTree employed = getRootNodeForType(ctx, 720);
			employed = employed == null ? getRootNodeForType(ctx2, 720) : employed;
			retVal = employed == null;
		}

		return retVal;
	}
	
	/**
	 * Replaces a dotted OBJECT_NAME argument of a type attribute function
	 * with a quoted TEXT_LITERAL holding the same name.
	 * 
	 * @param root
	 */
	public void quoteExpressionForTypeAttribFunction(TDWalkerTree root) {
		if (root != null && root.getType() == 159) {
			// The root must be of type 159, and the first child of its first child must hold the
			// name, as an OBJECT_NAME (1011).
			TDWalkerTree qualifiedExpr = (TDWalkerTree)root.getChild(0).getChild(0);
			int lastIndex = -911;
			TDWalkerTree expr_list = (TDWalkerTree)qualifiedExpr.getChild(0);
			if (expr_list.getType() == 1011) {
				StringBuilder builder = new StringBuilder();
				int degree = expr_list.getChildCount();
				// The parts are joined with dots, so children a, b and c become the literal
				// 'a.b.c'; only child 0 of the qualified expression is replaced.
				for (int i = 0; i < degree; i++) {
					builder.append(expr_list.getChild(i).toString());
					if (i < degree -1) {
						builder.append(".");
					}
				}
				if (builder != null) {
					String newChild = builder.toString();
					TDWalkerTree literal = (TDWalkerTree)_adaptor.create(1064,"TEXT_LITERAL");
					TDWalkerTree text = (TDWalkerTree)_adaptor.create(925,"'"+newChild+"'");
					literal.addChild(text);
					qualifiedExpr.replaceChildren(0, 0, literal);
				}
			}
		}
	}
	
	/**
	 * Detect an OBJECT_NAME parent
	 * 
	 * @param qualifiedExpr
	 * @return
	 */
	public boolean has_OBJECT_NAME_Parent(TDWalkerTree qualifiedExpr) {
		boolean retVal = false;
		TDWalkerTree parent = null;
		int parentType = -911;
		if (qualifiedExpr != null) {
			parent = (TDWalkerTree)qualifiedExpr.getParent();
			parentType = parent != null ? parent.getType() : parentType;
			retVal = parentType == 1011;
		}
		
		return retVal;
	}
	
	/**
	 * Map the Unicode Teradata constants into a quoted Java string
	 * 
	 * @param constant_list
	 * @param unicode_string
	 * @param charset_name
	 * @return
	 */
	public String getJavaStringFromUnicode(ArrayList<StringTemplate> constant_list,
			StringTemplate unicode_string,
			StringTemplate charset_name) {
		String retVal = null;
		
		if (constant_list != null && unicode_string != null && charset_name != null) {
			StringBuilder builder = new StringBuilder();
			String htmlString = unicode_string.toString();
			for (int i = 0; i < constant_list.size(); i++) {
				// Every constant is converted with the same Unicode string and charset, and the
				// results are concatenated in list order.
				builder.append(getJavaStringFromUnicode(constant_list.get(i), 
						htmlString, 
						charset_name));
			}
			retVal = builder.toString();
		}
		
		// When any argument is null the result is 'null', since string concatenation renders a
		// null reference as the text null.
		return "'" + retVal + "'";
	}
	
	/**
	 * Decode an Hex string into a Java string using the Java equivalent of the Teradata encoding
	 * 
	 * @param hexString
	 * @param encoding
	 * @return
	 */
	public String getJavaStringFromHex(StringTemplate hexString,
			StringTemplate encoding) {
		String retVal = null;
		
		if (hexString != null && encoding != null) {
			// Single quotes are stripped so the mapped Teradata encoding can be passed as a Java
			// charset name.
			String javaEncoding = getJavaEncodingForTeradataEncoding(encoding.toString()).replaceAll("'", "");
			byte[] bytes = hexToBytes(hexString.toString());
			try {
				retVal = new String(bytes, javaEncoding);
			} catch (UnsupportedEncodingException e) {
				// An unsupported encoding leaves the result null; null arguments also give null.
				e.printStackTrace();
			}
		}
		
		return retVal;
	}
	
	/**
	 * Rewrite a statement that has a FROM clause as a MERGE_INTO tree
	 * 
	 * @param ast_node
	 * @return
	 */
	public TDWalkerTree rewriteStatementAsMerge(TDWalkerTree ast_node) {
		TDWalkerTree retVal = ast_node;
		TDWalkerTree mergeInto = null;
		TDWalkerTree targetTable = null;
		TDWalkerTree usingList = null;
		TDWalkerTree onSubtree = null;
		TDWalkerTree matchClause = null;
		TDWalkerTree matchFoundClause = null;
		TDWalkerTree destClause = null;
		TDWalkerTree fromClauseCopy = null;
		TDWalkerTree setClause = null;
		TDWalkerTree selectExpr = null;
		TDWalkerTree selectStmt = null;
		TDWalkerTree usingTable =null;
		String targetName = null;
		String crawlResult = null;
		TDWalkerTree fromClause = null;
		TDWalkerTree where = null;
		TDWalkerTree outerSetClause = null;
		
		int mainType = ast_node != null ? ast_node.getType() : -911;
		int qualifiedTarget = -911;
		TDWalkerTree setExpr = null;
		int setExprCount = ast_node != null ? ast_node.getChildCount() : 0;
		List selectExprCollection = null;
		
		if (ast_node != null) {
			fromClause = (TDWalkerTree)ast_node.getFirstChildWithType(399);
		}
		
		fromClauseCopy = (TDWalkerTree)(fromClause != null ? _adaptor.dupTree(fromClause) : null);
		int fromExprCount = fromClause != null ? fromClause.getChildCount() : 0;
		// The input is returned unchanged unless it has a FROM clause with at least one child.
		if (retVal != null && fromExprCount > 0) {
			mergeInto = (TDWalkerTree)_adaptor.create(1084, "MERGE_INTO");
			retVal = mergeInto;
			
			targetTable = ast_node.getFirstChildWithType(982)!= null ? (TDWalkerTree)ast_node.getFirstChildWithType(982).getChild(0) : null;
			targetName = targetTable != null ? targetTable.getText() : null;
			
			destClause = getStatementTargetEntity(fromClause, targetTable != null ? targetName : null);
			crawlResult = destClause != null ? destClause.getText() : null;
			// The entity found in the FROM clause replaces the target unless its text equals the
			// target name, ignoring case; with no target name it is always taken.
			targetTable = destClause != null && !crawlResult.equalsIgnoreCase(targetName) ? destClause : targetTable;
			
			switch(mainType) {
			case 849:
				selectExprCollection = getSelectExprFromSetClauses(ast_node);
				usingList = getUsingSubTree(ast_node, selectExprCollection);
				onSubtree = getOnSubTree(targetTable);
				// getUsingSubTree adds the generated query as child 0 of SELECT_EXPR, ahead of the
				// ALIAS_NAME, so child 0 here is the query built by buildQueryFromSetExprs.
				selectExpr = (TDWalkerTree)usingList.getFirstChildWithType(972);
				selectExpr = (TDWalkerTree)selectExpr.getChild(0);
				matchFoundClause = buildMatchFoundClause(ast_node, selectExprCollection, selectExpr);
				// The child order is target, USING, ON, WHEN_MATCH_FOUND. For statement types
				// other than 849 the returned MERGE_INTO node has no children.
				mergeInto.addChild(targetTable);
				mergeInto.addChild(usingList);
				mergeInto.addChild(onSubtree);
				mergeInto.addChild(matchFoundClause);
				break;
			default:
				break;
			}
		}

		return retVal;
	}

	/**
	 * Builds the WHEN_MATCH_FOUND clause: every SET expression is copied and
	 * its right-hand side replaced by src.<alias of the matching select item>.
	 * 
	 * @param queryUpdateStatement
	 * @param selectExprColl
	 * @param fromSubquery
	 * @return
	 */
	private TDWalkerTree buildMatchFoundClause(TDWalkerTree queryUpdateStatement, List selectExprColl, TDWalkerTree fromSubquery) {
		TDWalkerTree retVal = null;
		TDWalkerTree setItem = null;
		TDWalkerTree setItemCopy = null;
		TDWalkerTree copiedNode = null;
		TDWalkerTree compound = null;
		TDWalkerTree subExpr = null;
		TDWalkerTree objectName = null;
		TDWalkerTree selectList = null;
		TDWalkerTree selectItem = null;
		
		int update = queryUpdateStatement != null ? queryUpdateStatement.getType() : -911;
		TDWalkerTree wMatchedBody = null;
		TDWalkerTree setClause = null;
		TDWalkerTree selection = null;
		int count = 0;
		int j = 0;
		int updatePos = 0;
		
		if (queryUpdateStatement != null && update == 849) {
			wMatchedBody = (TDWalkerTree)_adaptor.create(1085, "WHEN_MATCH_FOUND");
			setClause = (TDWalkerTree)queryUpdateStatement.getFirstChildWithType(727);
			if (setClause != null) {
				for (int i = 0; i < setClause.getChildCount(); i++) {
					if (setClause.getChild(i).getType() == 1078) {
						setItem = (TDWalkerTree)setClause.getChild(i);
						setItemCopy = (TDWalkerTree)_adaptor.dupTree(setItem);
						selection = (TDWalkerTree)fromSubquery.getFirstChildWithType(973);
						copiedNode = null;
						if (selection != null) {
							// Index 0 of the generated SELECT_LIST is always the ROWID_ALIAS item,
							// so set item i pairs with select item i + 1. For example, when the
							// SET clause holds only set items, the second one (i = 1) takes child
							// 2, aliased SETRHSEXP_2, and its right-hand side becomes
							// src.SETRHSEXP_2.
							copiedNode = (TDWalkerTree)selection.getChild(i + 1);
						}
						if (copiedNode != null) {
							copiedNode =(TDWalkerTree)copiedNode.getFirstChildWithType(969).getChild(0);
							copiedNode = (TDWalkerTree)_adaptor.dupTree(copiedNode);
							compound = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
							subExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
							objectName = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
							objectName.addChild((TDWalkerTree)_adaptor.create(967, "src"));
							objectName.addChild(copiedNode);
							subExpr.addChild(objectName);
							compound.addChild(subExpr);
							// Child 1 is the right-hand side of the set item; only the copy is
							// changed, so the original statement keeps its expression.
							setItemCopy.replaceChildren(1, 1, compound);
						}
						wMatchedBody.addChild(setItemCopy);
					}
				}
			}
			retVal = wMatchedBody;
		}
		
		return retVal;
	}
	
	/**
	 * Does nothing.
	 */
	private void insertRankOverPartition(TDWalkerTree updateSheduler, TDWalkerTree whereSubtree) { 
	}
	
	/**
	 * Dig into the syntax tree and qualify the column references
	 * with the given qualifier name. 
	 * 
	 * @param ast_node
	 * @param qualifierName
	 */
	private void replaceObjectNameQualifier(TDWalkerTree ast_node,
			String qualifierName) {
		TDWalkerTree engagedNode = null;
		TDWalkerTree selectAllCopy = null;
		int type = -911;
		int count = 0;
		TDWalkerTree objectNameCopy = null;
		TDWalkerTree subExpr = null;
		TDWalkerTree compound = null;
		TDWalkerTree employed = null;
		TDWalkerTree colSplit = null;
		TDWalkerTree baseCopy = null;
		TDWalkerTree objName = null;
		TDWalkerTree baseSingle = null;
		TDWalkerTree parent = null;
		
		if (ast_node != null) {
			count = ast_node.getChildCount();
			for (int i = 0; i < count; i++) {
				engagedNode = (TDWalkerTree)ast_node.getChild(i);
				// The node is first narrowed to its ALIAS_NAME child and then to its 1031 child,
				// when these exist.
				engagedNode = engagedNode.getFirstChildWithType(969) != null ? (TDWalkerTree)engagedNode.getFirstChildWithType(969) : engagedNode;				
				engagedNode = engagedNode.getFirstChildWithType(1031) != null ? (TDWalkerTree)engagedNode.getFirstChildWithType(1031) : engagedNode;
				type = engagedNode.getType();
				if (type == 1020 
						&& ast_node.getType() == 973) {
					// dupNode copies the node without its children, so the qualifier becomes its
					// only child.
					selectAllCopy = (TDWalkerTree)_adaptor.dupNode(engagedNode);
					selectAllCopy.addChild((TDWalkerTree)_adaptor.create(967, qualifierName));
					ast_node.replaceChildren(i, i, selectAllCopy);	
					ast_node.freshenParentAndChildIndexes();
				}

				if (type == 1011 
						|| type == 1033 
							|| type == 969 
							|| type == 529) {
					if (type == 1011) {
						objName = (TDWalkerTree)engagedNode.getChild(1);
						// The rebuilt name holds the qualifier followed by the part at index 1, so
						// whatever stood at index 0 is replaced by the qualifier.
						objectNameCopy = (TDWalkerTree)_adaptor.dupNode(engagedNode);
						objectNameCopy.addChild((TDWalkerTree)_adaptor.create(967, qualifierName));
						objectNameCopy.addChild(objName);
						objName.freshenParentAndChildIndexes();
						parent = (TDWalkerTree)engagedNode.getParent();
						parent.replaceChildren(i, i, objectNameCopy);
					} else if ((type == 1033 && engagedNode.getFirstChildWithType(1054) == null)) {
						if ((engagedNode.getFirstChildWithType(1061) != null) || (engagedNode.getFirstChildWithType(1011) != null) || (engagedNode.getFirstChildWithType(969) != null) || (engagedNode.getFirstChildWithType(1064) != null) || (engagedNode.getFirstChildWithType(1027) != null)) {
							replaceObjectNameQualifier(engagedNode, qualifierName);
						} else { // single expression inside the sub-expression: wrap it in a qualified OBJECT_NAME
							baseSingle = (TDWalkerTree)engagedNode.getChild(0);
							objectNameCopy = (TDWalkerTree)_adaptor.dupNode(engagedNode);
							objName = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
							objName.addChild((TDWalkerTree)_adaptor.create(967, qualifierName));
							objName.addChild(baseSingle);
							objectNameCopy.addChild(objName);
							parent = (TDWalkerTree)engagedNode.getParent();
							parent.deleteChild(0);
							parent.addChild(objectNameCopy);
							parent.freshenParentAndChildIndexes();
						}
					} else if (type == 969 || type == 529) {
						objectNameCopy = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
						colSplit = (TDWalkerTree)engagedNode.getChild(0);
						if (type == 529 && engagedNode.getParent().getType() == 1031) {
							// climb to the node directly under the SELECT_ITEM
							employed = engagedNode;
							// Climbs until the parent is the SELECT_ITEM (1012), so the rewrite
							// works on the node directly below it.
							while (employed.getParent().getType() != 1012) {
		   						employed = (TDWalkerTree)employed.getParent();	   	   						
							}
						} else {
							employed = (TDWalkerTree)engagedNode.getParent();
						}
						baseCopy = (TDWalkerTree)_adaptor.dupNode(employed);
						compound = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
						subExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
						objectNameCopy.addChild((TDWalkerTree)_adaptor.create(967, qualifierName));
						objectNameCopy.addChild(colSplit);
						subExpr.addChild(objectNameCopy);
						compound.addChild(subExpr);
						baseCopy.addChild(compound);
						if (engagedNode.getChildIndex() > 0) {
							// Replaces the sibling before the node and the node itself, two
							// children, with the single compound expression.
							employed.replaceChildren(engagedNode.getChildIndex() - 1, engagedNode.getChildIndex(), compound);
						} else if (engagedNode.getChildIndex() == 0 && type == 529 && employed.getChildCount() == 2) {
							employed.replaceChildren(0, 1, compound);
						}
						employed.freshenParentAndChildIndexes();
					}
				} else {
					// Any other node type is searched recursively for column references.
					replaceObjectNameQualifier(engagedNode, qualifierName);
				}
			}
		}
	}

	
	/**
	 * HELPER METHOD
	 * Build the USING clause holding the generated query aliased as src
	 * @param usqlStmt
	 * @param selectExprColl
	 * @return
	 */
	private TDWalkerTree getUsingSubTree(TDWalkerTree usqlStmt, List selectExprColl) {
		TDWalkerTree queryMatchingSubtree = null;
		TDWalkerTree select = null;
		TDWalkerTree selectNewContent = null;
		TDWalkerTree aliasName = null;
		TDWalkerTree resultTab = null;
		TDWalkerTree fromClause = null;
		
		int stmtType = -911;

		if (usqlStmt != null) {
			fromClause = (TDWalkerTree)usqlStmt.getFirstChildWithType(399);
			stmtType = usqlStmt.getType();
			// Null is returned unless the statement is of type 849 and has a FROM clause. The
			// alias src matches the qualifier buildMatchFoundClause puts on each right-hand side.
			if (stmtType == 849 && fromClause != null) {
				selectNewContent = buildQueryFromSetExprs(selectExprColl, usqlStmt);
				select = (TDWalkerTree)_adaptor.create(972, "SELECT_EXPR");
				aliasName = (TDWalkerTree)_adaptor.create(969, "ALIAS_NAME");
				aliasName.addChild((TDWalkerTree)_adaptor.create(967, "src"));
				select.addChild(selectNewContent);
				select.addChild(aliasName);
				resultTab = (TDWalkerTree)_adaptor.create(858, "USING");
				resultTab.addChild(select);
				queryMatchingSubtree = resultTab;
			}
		}

		return queryMatchingSubtree;
	}

	/**
	 * HELPER METHOD
	 * Build the query
	 * SELECT target.ROWID AS ROWID_ALIAS,
	 *   set_expr_1 AS SETRHSEXP_1,
	 *   ...
	 *   set_expr_n AS SETRHSEXP_n
	 * FROM <the statement's FROM items that are not aliases>
	 * followed by a copy of the statement's condition clause, if any.
	 * 
	 * @param selections
	 * @param queryUpdateStatement
	 * @return
	 */
	private TDWalkerTree buildQueryFromSetExprs(List selections, TDWalkerTree queryUpdateStatement) {
		TDWalkerTree sqlTree = null;
		TDWalkerTree select = null;
		TDWalkerTree field = null;
		TDWalkerTree employed = null;
		TDWalkerTree where = null;
		int colCount = 0;
		TDWalkerTree firstChild = null;
		TDWalkerTree targetTable = null;
		TDWalkerTree resultTab = null;
		TDWalkerTree fromClause = null;
		
		if (selections != null && queryUpdateStatement != null) {
			colCount = selections.size();
			firstChild = (TDWalkerTree)queryUpdateStatement.getFirstChildWithType(982);
			if (firstChild != null && firstChild.getChildCount() > 0) {
				// When the target carries an alias, the alias's first child is used as the table
				// name.
				targetTable = firstChild.getFirstChildWithType(969) != null 
					 ? (TDWalkerTree)firstChild.getFirstChildWithType(969).getChild(0) 
					 : (TDWalkerTree)firstChild.getChild(0);
			}
			resultTab = (TDWalkerTree)_adaptor.dupTree(targetTable);
			fromClause = (TDWalkerTree)queryUpdateStatement.getFirstChildWithType(399);
			// Null is returned when the statement has no FROM clause. The condition clause is
			// copied so the original statement keeps its own.
			if (fromClause != null) {
				where = (TDWalkerTree)queryUpdateStatement.getFirstChildWithType(872);
				where = (TDWalkerTree)(where != null ? _adaptor.dupTree(where) : null);
				sqlTree = (TDWalkerTree)_adaptor.create(720, "SELECT");
				select = (TDWalkerTree)_adaptor.create(973, "SELECT_LIST");
				TDWalkerTree rowidItem = (TDWalkerTree)_adaptor.create(1012, "SELECT_ITEM");
				TDWalkerTree compound = (TDWalkerTree)_adaptor.create(1032, "COMPOUND_EXPR");
				TDWalkerTree subExpr = (TDWalkerTree)_adaptor.create(1033, "SUB_EXPR");
				TDWalkerTree objectName = (TDWalkerTree)_adaptor.create(1011, "OBJECT_NAME");
				TDWalkerTree tableCopy = (TDWalkerTree)_adaptor.dupTree(resultTab);
				TDWalkerTree rowid = (TDWalkerTree)_adaptor.create(967, "ROWID");
				TDWalkerTree rowidAlias = (TDWalkerTree)_adaptor.create(969, "ALIAS_NAME");
				rowidAlias.addChild((TDWalkerTree)_adaptor.create(967, "ROWID_ALIAS"));
				objectName.addChild(tableCopy);
				objectName.addChild(rowid);
				subExpr.addChild(objectName);
				compound.addChild(subExpr);
				rowidItem.addChild(compound);
				rowidItem.addChild(rowidAlias);
				select.addChild(rowidItem);
				// Aliases are numbered from 1, so two set expressions give SETRHSEXP_1 and
				// SETRHSEXP_2 after the ROWID item, three items in all.
				for (int i = 0; i < colCount; i++) {
					firstChild = (TDWalkerTree)_adaptor.create(1012, "SELECT_ITEM");
					field = (TDWalkerTree)selections.get(i);
					firstChild.addChild((TDWalkerTree)_adaptor.dupTree(field));
					employed = (TDWalkerTree)_adaptor.create(969, "ALIAS_NAME");
					employed.addChild((TDWalkerTree)_adaptor.create(967, "SETRHSEXP_" + String.valueOf(i + 1)));
					firstChild.addChild(employed);	
					select.addChild(firstChild);
				}
				((TDWalkerTree)_adaptor.create(982, "TABLE_OR_VIEW_NAME")).addChild(resultTab);
				colCount = fromClause.getChildCount();
				TDWalkerTree fromCopy = (TDWalkerTree)_adaptor.create(399, "FROM");
				for (int i = 0; i < colCount; i++) {
					field = (TDWalkerTree)fromClause.getChild(i);
					// FROM items for which isAlias reports true are left out of the copy.
					if (!isAlias(fromCopy, field)) {
						fromCopy.addChild((TDWalkerTree)_adaptor.dupTree(field));
					}
				}
				sqlTree.addChild(select);
				sqlTree.addChild(fromCopy);
				sqlTree.addChild(where);
			}
		}

		return sqlTree;
	}
	
}
