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
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.TreeSet;
import org.antlr.runtime.tree.Tree;
import org.antlr.stringtemplate.StringTemplateGroup;
import java.util.HashSet;
import java.util.Set;
import java.util.HashMap;
import org.antlr.runtime.tree.CommonTree;
import java.util.Map;
import java.io.InputStream;
import java.io.InputStreamReader;
import oracle.dbtools.migration.parser.defaults.DefaultTranslationContext;
import oracle.dbtools.migration.translation.api.components.TranslationDataType;
import org.antlr.runtime.tree.TreeIterator;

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
			// Single quotes are stripped so the Teradata encoding name can be mapped to a Java
			// charset name.
			String javaEncoding = getJavaEncodingForTeradataEncoding(encoding.toString().replaceAll("'", ""));
			byte[] bytes = hexToBytes(hexString.toString());
			try {
				retVal = (javaEncoding != null ? new String(bytes, javaEncoding) : null);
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

	/** The variable to reduce runtime creations of stringtemplate */
	private StringTemplateGroup _templates;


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
							&& "sel_table_all".equalsIgnoreCase(tmpExpr.getText())) {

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
					createdFrom = false;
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
					conditionExprTxt.append(multPropTreeSec.getTranslatedText());
					conditionExprTxt.append(' ');
					if (txtItr1.hasNext()) {
						conditionExprTxt.append(connectorAndOr);
					}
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
                    // Later ranges are joined by OR to the previous result.
                    // With two ranges the shape is OR(AND(>=1, <=1), AND(>=2, <=2)).
                    if (rangeCount != 0)
                    {
                        TDWalkerTree previousAndNode = logicalAndNode;
                        TDWalkerTree nestedAndNode = (TDWalkerTree) _adaptor.create(944, "AND");
                        nestedAndNode.addChild(lowerBoundNode);
                        nestedAndNode.addChild(upperBoundNode);
                        logicalAndNode = (TDWalkerTree) _adaptor.create(946, "OR");
                        logicalAndNode.addChild(previousAndNode);
                        logicalAndNode.addChild(nestedAndNode);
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
        			if ( fcnName == null ) { fcnName = type; }
        			// The names are compared in upper case, so case does not matter. A type missing
        			// from the map is cast to under its own name.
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
        			if ( fcnName == null ) { fcnName = type; }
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
		
	}

  private Stack<TreeMap<String, TDWalkerTree>> _aliasToOrigExprMap;
  private Stack<TreeMap<String, TDWalkerTree>> _tableAliasToOrigExprMap;
  private Stack<TreeMap<String, String>> _tableToEntityTableMap;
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

   
    
    /**
     * Static and shared by all instances; getTypeFunctionName only reads it.
     */
    private static HashMap<String, String> _typeHash = new HashMap<String, String>();    
    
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
                    
                    // The copies are taken before the children from count on are deleted.
                    for (int i = count; i < sibLen; i++)
                    {
                        if (selListNode.getChild(i) != null)
                        {
                            allExprNodes.add((TDWalkerTree)_adaptor.dupTree((TDWalkerTree)selListNode.getChild(i)));
                        }
                    }
                    
                    for (int i = sibLen - 1; i >= count; i--)
                    {
                        selListNode.deleteChild(i);
                    }
                    selListNode.addChild(orderByNode);
                    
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

  private static HashMap<String, String> _td2JavaCharSet;
  
  private ArrayList<String> _refCursorParamList;
  private Iterator<String> _iCursorParam;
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
            // rowLimit goes in as the number token in both MINUS branches; in the percent case
            // the row count of the percent condition is compared instead.
            orderByKey1 = (TDWalkerTree)_adaptor.create(923, rowLimit);
            constant1.addChild(orderByKey1);
            rownumSubExpr2.addChild(constant1);
            rownumCompound2.addChild(rownumSubExpr2);
            equalityCondForEq1 = (TDWalkerTree)_adaptor.create(936, "<=");
            equalityCondForEq1.addChild(rownumCompound1);
            equalityCondForEq1.addChild(isPercent ? (TDWalkerTree)getPercentRowNumCondition(query, rowLimit).getChild(1) : rownumCompound2);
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
            equalityCondForEq2.addChild(isPercent ? (TDWalkerTree)getPercentRowNumCondition(query, rowLimit).getChild(1) : rownumCompound4);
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

  /**
   * Splits the quoted Unicode literal on the given separator and converts each
   * hex chunk to a Java string using the given character set.
   */
  private String getJavaStringFromUnicode(StringTemplate unicodeString, String separator, StringTemplate charSet)
  {
    String javaString = null;
    // Returns null if any argument is null.
    if (unicodeString != null && separator != null && charSet != null)
    {
      StringBuilder sb = new StringBuilder();
      // Quotes are stripped from both values, and String.split treats the separator as a regular
      // expression.
      String[] parts = unicodeString.toString().replace("'", "").split(separator.toString().replace("'", ""));
      for (int i = 0; i < parts.length; i++)
      {
        sb.append(getJavaStringFromHex(new StringTemplate(parts[i]), charSet));
      }
      javaString = sb.toString();
    }
    return javaString;
  }

  public static String getValidOracleId (String text)
  {
    String oracleId = DefaultTranslationContext.createValidIdentifier(text, "param");
    return oracleId;
  }

  static private int virtualTokens[] = new int[] {
      968, 969, 970, 971, 972, 973, 974, 975, 976, 977, 978, 979,
      980, 981, 982, 983, 984, 985, 986, 987, 988, 989, 990, 991, 992, 993,
      994, 995, 996, 997, 998, 999, 1000, 1001, 1002, 1003, 1004, 1005, 1006,
      1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018,
      1019, 1020, 1021, 1022, 1023, 1024, 1025, 1026, 1027, 1028, 1029,
      1032, 1033, 1034 };

  /**
   * Private so that instances come only from within the class. If the template resource is missing
   * or unreadable, only a message is printed, and _templates, _hiddenTokens and _startComment stay
   * null.
   */
  private TDTranslationHelper()
  {
    // Load in the stringtemplate groups
    StringTemplateGroup templates = null;
    InputStream in = getClass().getResourceAsStream("templates/TDBaseTemplate.stg");
    try
    {
      InputStreamReader r = new InputStreamReader(in);
      _templates = new StringTemplateGroup(r);
      r.close();
      // These are set after the template load, so a load failure also leaves them unset.
      _hiddenTokens = new Stack<TreeMap<Integer, Token>>();
      _startComment = new StringBuilder();
    }
    catch (Exception e)
    {
      System.out.println(Messages.getString("TDTranslationHelper.210")); //$NON-NLS-1$
    }
  }

  public void printStreamForTree (Tree tree)
  {
    TreeIterator iter = new TreeIterator(tree);
    // Prints the nodes separated by spaces, with no trailing newline.
    while (iter != null && iter.hasNext())
    {
      System.out.print(iter.next() + " "); //$NON-NLS-1$
    }
  }

  /**
   * Clears the comment text gathered so far and the stop index, so that comment state from an
   * earlier tree is not carried over.
   */
  public void resetCommentInfrastructure()
  {
    _startComment = new StringBuilder();
    _stopIndex = 0;
  }
  
  public void setStopIndex (int i)
  {
    _stopIndex = i;
  }

  public static String getOracleType(String tdName)
  {
    String dataType = null;
    if (tdName != null)
    {
      // The source name is lower-cased and trimmed before lookup, and no macro table is passed.
      tdName = tdName.toLowerCase().trim();
      TranslationDataType tDataType = new TranslationDataType(tdName);
      tDataType = TDTranslationHelper.getTargetDataType(tDataType, null);
      dataType = tDataType != null ? tDataType.getDataType() : null;
    }
    return dataType;    
  }

  private static HashMap<String, TranslationDataType> dataTypeMap = new HashMap<String, TranslationDataType>();

  private static HashMap<String, String> dataTypeMaxValueMap = new HashMap<String, String>();

  static
  {
    // Keys are upper case; the second INTEGER entry repeats the first and changes nothing.
    _typeHash.put("BIGINT", "INTEGER");
    _typeHash.put("BYTEINT", "SMALLINT");
    _typeHash.put("DECIMAL", "DECIMAL");
    _typeHash.put("NUMERIC", "DECIMAL");
    _typeHash.put("FLOAT", "FLOAT");
    _typeHash.put("INTEGER", "INTEGER");
    _typeHash.put("REAL", "REAL");
    _typeHash.put("DOUBLE PRECISION", "DOUBLE_PRECISION");
    _typeHash.put("SMALLINT", "SMALLINT");
    _typeHash.put("INTEGER", "INTEGER");
    _typeHash.put("DATE", "DATE");
    _typeHash.put("TIME", "TIME");
    _typeHash.put("TIMESTAMP", "TIMESTAMP");
    _typeHash.put("INTERVAL", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL YEAR", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL YEAR TO MONTH", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL MONTH", "INTERVAL_YEAR_TO_MONTH");
    _typeHash.put("INTERVAL DAY", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO HOUR", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL DAY TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR", "INTERVAL INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR TO MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL HOUR TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL MINUTE", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL MINUTE TO SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("INTERVAL SECOND", "INTERVAL_DAY_TO_SECOND");
    _typeHash.put("CHAR", "CHAR");
    _typeHash.put("VARCHAR2", "VARCHAR2");
    _typeHash.put("CLOB", "CLOB");
    _typeHash.put("NCHAR", "NCHAR");
    _typeHash.put("NCLOB", "NCLOB");
    _typeHash.put("BLOB", "BLOB");

    _td2JavaCharSet = new HashMap<String, String>();
    // Each character set is listed both with and without a leading underscore so either spelling
    // resolves; values are Java charset names.
    _td2JavaCharSet.put("_LATIN", "ISO8859_1");
    _td2JavaCharSet.put("_KANJISJIS", "JISAutoDetect");
    _td2JavaCharSet.put("_UNICODE", "UTF-16");
    _td2JavaCharSet.put("_GRAPHIC", "UTF-16");
    _td2JavaCharSet.put("_KANJI1", "Cp939");
    _td2JavaCharSet.put("LATIN", "ISO8859_1");
    _td2JavaCharSet.put("KANJISJIS", "JISAutoDetect");
    _td2JavaCharSet.put("UNICODE", "UTF-16");
    _td2JavaCharSet.put("GRAPHIC", "UTF-16");
    _td2JavaCharSet.put("KANJI1", "Cp939");

    TranslationDataType tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("19");
    tdType.setScale("0");
    dataTypeMap.put("biginteger", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("10");
    tdType.setScale("0");
    dataTypeMap.put("integer", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("5");
    tdType.setScale("0");
    dataTypeMap.put("smallint", tdType);
    tdType = new TranslationDataType("NUMBER");
    tdType.setPrecision("4");
    tdType.setScale("0");
    dataTypeMap.put("byteint", tdType);
    tdType = new TranslationDataType("NUMBER");
    dataTypeMap.put("integer", tdType);
    dataTypeMap.put("double", tdType);
    dataTypeMap.put("dec", tdType);
    dataTypeMap.put("decimal", tdType);
    dataTypeMap.put("numeric", tdType);
    tdType = new TranslationDataType("FLOAT");
    dataTypeMap.put("float", tdType);
    dataTypeMap.put("real", tdType);
    tdType = new TranslationDataType("DATE");
    dataTypeMap.put("datetime", tdType);
    dataTypeMap.put("smalldatetime", tdType);
    tdType = new TranslationDataType("CHAR");
    dataTypeMap.put("char", tdType);
    dataTypeMap.put("character", tdType);
    dataTypeMap.put("charfixedlatin", tdType);
    tdType = new TranslationDataType("VARCHAR2");
    dataTypeMap.put("characterstring", tdType);
    dataTypeMap.put("charvaryinglatin", tdType);
    dataTypeMap.put("national char varying", tdType);
    dataTypeMap.put("national character varying", tdType);
    tdType = new TranslationDataType("NVARCHAR2");
    dataTypeMap.put("charfixedunicode", tdType);
    dataTypeMap.put("charfixedkanjisjis", tdType);
    dataTypeMap.put("charfixedgraphic", tdType);
    dataTypeMap.put("charfixedkanji1", tdType);
    dataTypeMap.put("charvaryingunicode", tdType);
    dataTypeMap.put("charvaryingkanjisjis", tdType);
    dataTypeMap.put("charvaryingkanji1", tdType);
    tdType = new TranslationDataType("NCLOB");
    dataTypeMap.put("charlargeobjectkanji1", tdType);
    dataTypeMap.put("charlargeobjectkanjisjis", tdType);
    dataTypeMap.put("charlargeobjectgraphic", tdType);
    tdType = new TranslationDataType("CLOB");
    dataTypeMap.put("charlargeobjectlatin", tdType);
    tdType = new TranslationDataType("BLOB");
    dataTypeMap.put("binarylargeobject", tdType);
    dataTypeMap.put("binarystring", tdType);
    dataTypeMap.put("bytelargeobject", tdType);
    dataTypeMap.put("graphic", tdType);
    dataTypeMap.put("vargraphic", tdType);
    dataTypeMap.put("bytelargeobject", tdType);
    dataTypeMap.put("cursor", new TranslationDataType("REFCURSOR"));
    tdType = new TranslationDataType("RAW");
    dataTypeMap.put("bytefixed", tdType);
    dataTypeMap.put("bytevarying", tdType);

    // Keys are target type names in upper case, matched against the mapped type name.
    dataTypeMaxValueMap.put("CHAR", "2000");
    dataTypeMaxValueMap.put("VARCHAR2", "4000");
  }

  public static TranslationDataType getTargetDataType (TranslationDataType tdDataType, Object macroNameToDefHash)
  {
    // Lookup keys in dataTypeMap are lower case, so the source name is trimmed and lower-cased
    // first; a null tdDataType or data type throws here.
    String dataType = tdDataType.getDataType().trim().toLowerCase();
    Integer pred = null;
    if (tdDataType.getPrecision() != null)
    {
      try
      {
        pred = Integer.parseInt(tdDataType.getPrecision());
      }
      catch (Exception e)
      {
        pred = null;
      }
    }

    // A varchar longer than 4000 is renamed "text", which has no map entry, so it passes through
    // unchanged; e.g. varchar(5000) becomes type "text" with precision "5000".
    if (dataType.equalsIgnoreCase("varchar"))
    {
      if (pred != null && pred.intValue() > 4000)
        dataType = "text";
    }
    TranslationDataType newType = null;
    TranslationDataType dType;
    if (dataTypeMap.containsKey(dataType))
    {
      dType = dataTypeMap.get(dataType);
      // Map entries are shared by several keys, so a copy is returned to keep callers from
      // changing the shared template.
      newType = new TranslationDataType(dType.getDataType());
      newType.setPrecision(dType.getPrecision());
      newType.setScale(dType.getScale());
    }
    else
    {
      newType = new TranslationDataType(dataType);
    }
    // Precision is filled in only when the mapped entry has none; fixed integer sizes keep theirs.
    if (newType.getPrecision() == null)
    {
      int value = -1;
      int value_max = 100000;
      String max_val = null;
      String tmp_str = tdDataType.getPrecision();
      // "max" resolves to the cap of the target type, e.g. VARCHAR2 gives "4000"; a type with no
      // cap leaves tmp_str null and precision unset.
      if (tmp_str != null && tmp_str.equalsIgnoreCase("max"))
      {
        tmp_str = dataTypeMaxValueMap.get(newType.getDataType());
      }
      else if (dataType.equals("real"))
      {
        newType.setPrecision("24");
      }
      else if (dataType.equals("double"))
      {
        newType.setPrecision("53");
      }
      else if (dataType.equals("float"))
      {
        if (tdDataType.getPrecision() == null)
          newType.setPrecision("53");
        else
        {
          String str = tdDataType.getPrecision();
          int pVal = -1;
          try
          {
            pVal = Integer.parseInt(str);
          }
          catch (Exception e)
          {
            pVal = -1;
          }
          // Float precisions up to 24 give 24 and larger ones give 53; an unparsable value counts
          // as -1 and gives 24. For example, float(30) gives 53.
          newType.setPrecision(pVal <= 24 ? "24" : "53");
        }
      }

      // This runs after the real, double and float branches, so any source precision replaces the
      // 24 or 53 set there.
      if (tmp_str != null)
      {
        try
        {
          value = Integer.parseInt(tmp_str);
        }
        catch (Exception e)
        {
          // An unparsable precision becomes -1, which is below any cap, so its raw text is kept as
          // is.
          value = -1;
        }

        max_val = dataTypeMaxValueMap.get(newType.getDataType());
        if (max_val != null)
        {
          try
          {
            value_max = Integer.parseInt(max_val);
          }
          catch (Exception e)
          {
            value_max = 100000;
          }
          // Clamps to the cap, e.g. CHAR(3000) becomes 2000 and VARCHAR2(100) stays 100; 100000
          // applies only if the cap text cannot be parsed.
          if (value <= value_max)
            newType.setPrecision(tmp_str);
          else
            newType.setPrecision(max_val);
        }
        else
          newType.setPrecision(tmp_str);
      }
    }
    // Scale comes from the source only when the mapped type does not fix it, e.g. decimal(10,2)
    // keeps scale 2.
    if (newType.getScale() == null)
    {
      newType.setScale(tdDataType.getScale());
    }
    return newType;
  }

	/**
	 * Copies the column assignment of each SET subclause (716) into the WHEN MATCHED node. The
	 * subclauses are taken in order, starting with the first one and stopping at the first
	 * following sibling of another type.
	 */
	private TDWalkerTree buildMatchFoundClause(TDWalkerTree stmtNode,
			List selExprSetClauses) {

		TDWalkerTree wmfClause = null;

		if (stmtNode != null
				&& stmtNode.getType() == 836) {
			wmfClause = (TDWalkerTree) _adaptor.create(
					1061,
					"WHEN_MATCH_FOUND");

			TDWalkerTree setSubClause = (TDWalkerTree) stmtNode
					.getFirstChildWithType(716);

			while (setSubClause != null) {

				TDWalkerTree setColClause = (TDWalkerTree) setSubClause
						.getFirstChildWithType(1055);

				wmfClause.addChild((TDWalkerTree) _adaptor.dupTree(setColClause));

				// go for the next such subtree.
				setSubClause = (TDWalkerTree) stmtNode.getChild(setSubClause
						.getChildIndex() + 1);

				if (setSubClause != null
						&& setSubClause.getType() != 716) {
					setSubClause = null;
				}

			}

		}

		return wmfClause;
	}

	/**
	 * Adds a SEL_TABLE_ALL item to the given select list for each non-derived FROM item. Returns
	 * the fixed text "<table_or_view>.*  " if at least one was added, otherwise the empty string.
	 */
	private String addFromTableStarForEachTableToSelectList(
			TDWalkerTree derivedTableSelectNode, TDWalkerTree derivedTblSelListTree) {

		TDWalkerTree derivedTableFrom = (derivedTableSelectNode != null ? (TDWalkerTree) derivedTableSelectNode
				.getFirstChildWithType(397)
				: null);
		List fromTblList = (derivedTableFrom != null ? derivedTableFrom
				.getChildren() : null);
		StringBuffer fromList = new StringBuffer();
		Iterator _iterator = (fromTblList != null ? fromTblList.iterator()
				: null);
		TDWalkerTree tableOrViewName = null;
		while (_iterator != null && _iterator.hasNext()) {
			TDWalkerTree _currItem = (TDWalkerTree) _iterator.next();
			if (_currItem.getType() == 955) {
				TDWalkerTree selExpr = (TDWalkerTree) _currItem.getChild(0);
				if (selExpr.getType() != 950) {
					TDWalkerTree compExprForSelItem = (TDWalkerTree) selExpr
							.getChild(0);
					tableOrViewName = (TDWalkerTree) _adaptor
							.dupTree(compExprForSelItem);
					TDWalkerTree sel_tbl = (TDWalkerTree) _adaptor.create(
							998, "SEL_TABLE_ALL");
					sel_tbl.addChild(tableOrViewName);
					derivedTblSelListTree.addChild(sel_tbl);
				}
			}

		}

		if (tableOrViewName != null) {
			fromList.append("<table_or_view>" + ".*" + "  ");
		}
		return fromList.toString();
	}

	/*
	 * Append the tables to the existing from clause, or build 'FROM t1 [, t2
	 * [, ...]]' when there is none.
	 */
	public String rebuildFromClause(StringTemplate s, TreeSet<String> tables,
			boolean noTableOpSupported) {

		String existingFromClause = (s != null ? s.toString().trim() : null);

		int tablesSize = tables.size();
		int currPos = 0;

		StringBuilder builder = (existingFromClause != null ? new StringBuilder(
				existingFromClause) : new StringBuilder());

		Iterator<String> it;
		String currTblName;

		if (!noTableOpSupported) {

			if (s != null) {

				for (String t : tables) {

					String tbl = t.trim();

					// Word boundaries keep t1 from matching inside t10.
					String tblPattern = "\\b" + tbl.toLowerCase() + "\\b";

					// append the table if the from clause does not have it yet
					if (!tbl.startsWith("${")
							&& (!Pattern.compile(tblPattern)
									.matcher(existingFromClause.toLowerCase())
									.find() || isTableAliasFound(
									existingFromClause, tbl))) {
						builder.append(", ");
						builder.append(tbl);
					}

				}
			} else {

				for (it = tables.iterator(); it.hasNext(); currPos++) {
					currTblName = it.next();
					if (currPos == 0) {
						builder.append("FROM ");
					}
					builder.append(currTblName);
					if (currPos < tablesSize - 1) {
						builder.append(", ");
					}
				}
			}

		}

		String result = builder.toString().trim();

		return (result.length() > 0 ? result : null);
	}

	/**
	 * Skips the five characters of "FROM ". True when an entry has the form "name alias" and its
	 * name matches currentTable, ignoring case.
	 */
	private boolean isTableAliasFound(String sourceFROMClauseList,
			String currentTable) {

		boolean result = false;

		if (sourceFROMClauseList != null && currentTable != null) {

			String[] fromTableList = sourceFROMClauseList.substring(5).split(
					",");

			int fromTableListLength = fromTableList.length;
			// iterating over each table
			for (int i = 0; i < fromTableListLength; i++) {

				if (fromTableList[i].indexOf(" ") > 0) {
					String table = fromTableList[i].substring(0,
							fromTableList[i].indexOf(" "));

					if (table.equalsIgnoreCase(currentTable)) {
						result = true;
						break;
					}

				}

			}
		}

		return result;
	}
}
