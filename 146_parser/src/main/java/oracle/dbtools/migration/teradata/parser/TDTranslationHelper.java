/*
 * Rewrites parsed Teradata SQL trees (TDWalkerTree nodes identified by integer token types) into
 * other statement shapes, and renders some constructs as SQL text through StringTemplate
 * definitions loaded from templates/TDBaseTemplate.stg. One instance is shared through
 * getInstance. setTreeAdapter must be called before any tree rewrite, because every new node and
 * every copy comes from that adaptor. Most public rewrite methods change the trees they are given
 * in place, and several return a new root that the caller must put in place of the old one. Two
 * stacks hold state: hidden comment tokens per statement, keyed by token index and filtered by a
 * stop index, and alias-to-select-item maps per query level.
 */
package oracle.dbtools.migration.teradata.parser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;
import org.antlr.runtime.tree.TreeAdaptor;
import org.antlr.runtime.tree.TreeIterator;
import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * Besides the shared instance, the static state is the type-name map, the character-set map and
 * the alias generator. The alias generator is replaced each time getInstance builds a new
 * instance, so aliases after a reset come from a fresh AliasGenerator.
 */
public class TDTranslationHelper {

	// Virtual token types whose text is not emitted when a tree is rendered
	private static int[] virtualTokens = { 946, 947, 948, 949, 950, 951, 952, 953, 954, 955, 956, 957, 958, 959, 960,
			961, 962, 963, 964, 965, 966, 967, 968, 969, 970, 971, 972, 973, 974, 975, 976, 977, 978, 979, 980, 981,
			982, 983, 984, 985, 986, 987, 988, 989, 990, 991, 992, 993, 994, 995, 996, 997, 998, 999, 1000, 1001, 1002,
			1003, 1004, 1005, 1006, 1007, 1010, 1011, 1012 };

	/**
	 * Created lazily by getInstance and cleared by reset. A cleared instance is replaced on the
	 * next getInstance call, which loads the templates again.
	 */
	private static TDTranslationHelper _instance;
	/**
	 * One map per query level, pushed and popped by the alias-map methods near the end of the
	 * class; null until the first push.
	 */
	private Stack<HashMap<String, TDWalkerTree>> _aliasToOrigExprMap;

	/*
	 * Depth-first search for the first node of the given type that is not
	 * flagged to be ignored while looking up.
	 */
	protected TDWalkerTree getRootNodeForType(TDWalkerTree tree, int type) {

		TDWalkerTree retTree = null;

		if (tree == null) {
			return null;
		}

		// The search is pre-order: a node is returned before any of its descendants, children are
		// tried left to right, and the first hit ends the loop. A node flagged with
		// setIgnoreWhileLookup is skipped, but its subtree is still searched. Callers that flag
		// each hit can therefore call this repeatedly to visit successive matches. A null tree
		// returns null.
		if (tree.getType() == type && !tree.isIgnoreWhileLookup()) {
			return tree;
		}

		List children = tree.getChildren();
		Iterator it = children != null ? children.iterator() : null;

		while (retTree == null && it != null && it.hasNext()) {
			TDWalkerTree currRootNode = (TDWalkerTree) it.next();

			if (currRootNode.getType() == type && !currRootNode.isIgnoreWhileLookup()) {
				return currRootNode;
			}

			retTree = getRootNodeForType(currRootNode, type);
		}
		return retTree;
	}

	/**
	 * Maps a type name as written, e.g. "DOUBLE PRECISION" or "INTERVAL DAY TO MINUTE", to the
	 * function name passed to the cast templates. Lookups through getTypeFunctionName are exact
	 * and case-sensitive, so an unlisted spelling yields null.
	 */
	private static HashMap<String, String> _typeHash = new HashMap<String, String>();
	/**
	 * Keyed by Teradata character-set names with and without a leading underscore, and valued by
	 * Java charset names as accepted by new String(byte[], String).
	 * getJavaEncodingForTeradataEncoding upper-cases the key before the lookup.
	 */
	private static HashMap<String, String> _td2JavaCharSet = null;

	static {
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

		// Every INTERVAL form falls into one of two families, year-to-month or day-to-second.
		// getCastFunction tests for the year-to-month name to set the template's year_to_month
		// flag.
		_typeHash.put("INTERVAL", "INTERVAL_YEAR_TO_MONTH");
		_typeHash.put("INTERVAL YEAR", "INTERVAL_YEAR_TO_MONTH");
		_typeHash.put("INTERVAL YEAR TO MONTH", "INTERVAL_YEAR_TO_MONTH");
		_typeHash.put("INTERVAL MONTH", "INTERVAL_YEAR_TO_MONTH");
		_typeHash.put("INTERVAL DAY", "INTERVAL_DAY_TO_SECOND");
		_typeHash.put("INTERVAL DAY TO HOUR", "INTERVAL_DAY_TO_SECOND");
		_typeHash.put("INTERVAL DAY TO MINUTE", "INTERVAL_DAY_TO_SECOND");
		_typeHash.put("INTERVAL DAY TO SECOND", "INTERVAL_DAY_TO_SECOND");
		_typeHash.put("INTERVAL HOUR", "INTERVAL " + "INTERVAL_DAY_TO_SECOND");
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
		_alias = null;
	}

	public synchronized static TDTranslationHelper getInstance() {

		// Lazy creation under the class lock. The alias generator is created together with the
		// instance, so both exist after the first call.
		if (_instance == null) {

			_instance = new TDTranslationHelper();
			_alias = new AliasGenerator();
		}

		return _instance;
	}

	public synchronized void reset() {
		// Only the static references are cleared. A caller still holding the old instance keeps
		// using it, and that instance's comment and alias stacks are left as they were.
		_instance = null;
		_alias = null;

	}

	/**
	 * One TreeMap per statement, pushed and popped around each statement. Keys are the index of
	 * the last consumed token before the comment, so iteration follows source position. Each key
	 * holds one comment token.
	 */
	private Stack<TreeMap<Integer, Token>> _hiddenTokens;

	/**
	 * Comment text seen while no statement map is on the stack. It is emitted once, as the head of
	 * the next getOrphanComments result that has map entries.
	 */
	private StringBuilder _startComment;

	/**
	 * Token index limit. When it is positive, trackCommentToken drops comments that follow a token
	 * beyond it. getOrphanComments emits only comment tokens whose own index lies below it, so
	 * with 0 no per-statement comment is emitted.
	 */
	private int _stopIndex;

	public String getOrphanComments() {

		// Only the top map, the current statement, is read. An empty stack or empty map returns an
		// empty string, and any start comment stays for a later call.
		TreeMap<Integer, Token> commentMap = (_hiddenTokens == null || _hiddenTokens
				.isEmpty() ? null : _hiddenTokens.peek());

		StringBuilder sCommentsBuff = new StringBuilder();

		if (commentMap == null || commentMap.isEmpty()) {
			return sCommentsBuff.toString();
		}

		String orphanComments = null;

		Iterator<Integer> it = commentMap.keySet().iterator();

		while (it != null && it.hasNext()) {

			// The start comment is written inside the loop, so it appears only when the map has at
			// least one entry. It is then cleared so it is emitted once.
			if (_startComment != null
					&& _startComment.toString().trim().length() > 0) {

				sCommentsBuff.append("/* COMMENT(s) :- \n");
				sCommentsBuff.append(_startComment);
				_startComment = null;
			}

			Integer tokenIndex = it.next();

			CommonTokenWithComment token = (CommonTokenWithComment) commentMap
					.get(tokenIndex);

			orphanComments = token.getCommentTextWithSourceMarker();

			if (orphanComments != null) {
				orphanComments = orphanComments.trim();
			}

			// trimToSize only drops spare capacity; the length test below decides whether the
			// opening marker is still missing. Example with stop index 50: comment tokens at
			// indexes 10 and 60 give a block that holds only the first.
			if (orphanComments.length() > 0 && token.getTokenIndex() < this._stopIndex) {
				sCommentsBuff.trimToSize();

				if (sCommentsBuff.length() == 0) {
					sCommentsBuff.append("/* COMMENT(s) :- \n");
				}

				sCommentsBuff.append(orphanComments + "\n");
			}
		}

		// The closing marker is added whenever anything was written, including the case where only
		// the start comment was written.
		if (sCommentsBuff.length() > 0) {
			sCommentsBuff.trimToSize();
			sCommentsBuff.append("*/\n");
		}

		return sCommentsBuff.toString();
	}

	/**
	 * Must be paired with popHiddenTokenMapForStatement. It relies on the stack created in the
	 * constructor.
	 */
	public void pushHiddenTokenMapForStatement() {

		TreeMap<Integer, Token> commentMap = new TreeMap<Integer, Token>();

		_hiddenTokens.push(commentMap);
	}

	public void popHiddenTokenMapForStatement() {
		// Popping an empty or missing stack does nothing, so an extra pop is harmless.
		if (_hiddenTokens != null && !_hiddenTokens.isEmpty()) {
			_hiddenTokens.pop();
		}
	}

	public void trackCommentToken(int lastConsumedTokenId, Token commentToken) {

		// Once a positive stop index is set, comments that follow a token beyond it are dropped.
		// With the default 0 every comment is tracked.
		if (lastConsumedTokenId > this._stopIndex && this._stopIndex > 0) {
			return;
		}

		TreeMap<Integer, Token> commentMap = (_hiddenTokens == null || _hiddenTokens
				.isEmpty() ? null : _hiddenTokens.peek());

		// A later comment after the same token replaces the earlier one, since the map holds one
		// token per key.
		if (lastConsumedTokenId >= 0 && commentToken != null
				&& commentMap != null) {
			commentMap.put(lastConsumedTokenId, commentToken);
		}

		// Without a statement map the comment text goes to the start comment instead. The token
		// must then be a CommonTokenWithComment.
		if (commentMap == null) {
			_startComment.append(((CommonTokenWithComment) commentToken)
					.getCommentTextWithSourceMarker());
		}
	}

	public String getComments(int tokenIndex, int lastConsumedTokenIndex) {

		StringBuilder comments = new StringBuilder();

		TreeMap<Integer, Token> commentMap = (_hiddenTokens == null || _hiddenTokens
				.isEmpty() ? null : _hiddenTokens.peek());

		// The second test makes the range exclusive: indexes from tokenIndex up to
		// lastConsumedTokenIndex - 1 are scanned. For example, (3, 6) scans 3, 4 and 5, and equal
		// arguments scan nothing.
		while (tokenIndex <= lastConsumedTokenIndex
				&& tokenIndex < lastConsumedTokenIndex && commentMap != null) {

			Token pToken = commentMap.get(tokenIndex);

			if (pToken != null) {

				int pTokenType = pToken.getType();

				// block and single line comment tokens
				if (pTokenType == 910 || pTokenType == 911) {

					// Each collected comment is removed from the map, so a later getComments,
					// getComment or getOrphanComments call does not emit it again. Texts are
					// joined by single spaces and the result is trimmed.
					comments.append(pToken.getText());
					comments.append(' ');

					commentMap.remove(tokenIndex);

				}
			}

			tokenIndex++;
		}

		return comments.toString().trim();
	}

	/**
	 * Looks up, without removing, the comment recorded after the given token in the current
	 * statement. Pair it with commentGrabbed to consume the comment.
	 */
	public Token getComment(int lastConsumedTokenIndex) {

		TreeMap<Integer, Token> commentMap = (_hiddenTokens == null || _hiddenTokens
				.isEmpty() ? null : _hiddenTokens.peek());

		return (commentMap == null ? null : commentMap
				.get(lastConsumedTokenIndex));
	}

	/**
	 * Marks a comment as used by removing it from the current statement's map, which keeps it out
	 * of getOrphanComments.
	 */
	public void commentGrabbed(int tokenIndex) {

		TreeMap<Integer, Token> commentMap = (_hiddenTokens == null || _hiddenTokens
				.isEmpty() ? null : _hiddenTokens.peek());

		if (commentMap != null) {
			commentMap.remove(tokenIndex);
		}
	}

	/**
	 * Supplies every node created and every copy made by the rewrite methods. Until setTreeAdapter
	 * is called, those methods throw NullPointerException at the first node they create.
	 */
	private TreeAdaptor _adaptor = null;

	public void setTreeAdapter(TreeAdaptor adaptor) {

		this._adaptor = adaptor;

	}

	/**
	 * Returns false when either tree contains an unflagged node of type 709, the type created
	 * elsewhere in this class with the text SELECT. It returns true otherwise, and also when
	 * either argument is null.
	 */
	public boolean isOverlapsIntervalTypeSupported(TDWalkerTree day1Tree,
			TDWalkerTree day2Tree) {

		boolean isSupported = true;

		if (day1Tree != null && day2Tree != null) {

			isSupported = getRootNodeForType(day1Tree, 709) == null
					&& getRootNodeForType(day2Tree, 709) == null;
		}

		return isSupported;
	}

	public void quoteExpressionForTypeAttribFunction(TDWalkerTree fnNode) {

		// a qualified object name used as argument is turned into a quoted
		// text literal.
		StringBuilder expr = null;

		// Only a type 159 node is handled; its first grandchild is the sub-expression whose first
		// child may be replaced. For an OBJECT_NAME (989) argument with children db, t and c, the
		// joined text db.t.c becomes a TEXT_LITERAL node holding 'db.t.c'. Any other argument
		// leaves the tree untouched.
		if (fnNode != null && fnNode.getType() == 159) {

			TDWalkerTree subExprNode = (TDWalkerTree) fnNode.getChild(0)
					.getChild(0);

			TDWalkerTree unqualExprTree = (TDWalkerTree) subExprNode.getChild(0);
			int unqualExprTreeType = unqualExprTree.getType();

			if (unqualExprTreeType == 989) {
				expr = new StringBuilder();
				int childCt = unqualExprTree.getChildCount();
				for (int i = 0; i < childCt; i++) {
					expr.append(unqualExprTree.getChild(i).toString());
					if (i < childCt - 1) {
						expr.append(".");
					}
				}

			}

			if (expr != null) {
				String quotedExpr = expr.toString();
				TDWalkerTree qExprTree = (TDWalkerTree) _adaptor.create(
						1042, "TEXT_LITERAL");

				qExprTree
						.addChild((TDWalkerTree) _adaptor.create(
								907, "'"
										+ quotedExpr + "'"));

				// replaceChildren(0, 0, ...) swaps the first child in place, so the literal takes
				// the position of the name.
				subExprNode.replaceChildren(0, 0, qExprTree);
			}

		}

	}

	/**
	 * True only when the expression's parent is an OBJECT_NAME node (989), so the expression is
	 * one part of a dotted name. A null expression or a parentless one gives false; -911 stands
	 * for "no parent type", as it does for missing nodes elsewhere in this class.
	 */
	public boolean has_OBJECT_NAME_Parent(TDWalkerTree expr) {
		boolean isQualExpr = false;
		int parentNodeType = -911;
		if (expr != null) {
			TDWalkerTree parent = (TDWalkerTree) expr.getParent();
			if (parent != null) {
				parentNodeType = parent.getType();
			}

			isQualExpr = (parentNodeType == 989);
		}

		return isQualExpr;
	}

	/**
	 * Each element of s is split on the separator text, and every part is decoded as hex in the
	 * session character set. The pieces are concatenated and wrapped in single quotes. With a null
	 * argument the result stays null, and the concatenation then renders it as null between the
	 * quotes.
	 */
	public String getJavaStringFromUnicode(ArrayList<StringTemplate> s,
			StringTemplate expr, StringTemplate sessionCharSet) {

		String result = null;

		if (s != null && expr != null && sessionCharSet != null) {

			StringBuilder sBuilder = new StringBuilder();

			String separatorText = expr.toString();

			for (int i = 0; i < s.size(); i++) {

				StringTemplate separated = s.get(i);
				sBuilder.append(getJavaStringFromUnicode(separated,
						separatorText, sessionCharSet));

			}

			result = sBuilder.toString();

		}

		return "'" + result + "'";
	}

	/**
	 * Quotes are stripped from the character-set name before the lookup, so 'LATIN' and LATIN both
	 * map to ISO8859_1. An unmapped name gives a null charset and a null result. An unsupported
	 * Java encoding is printed and also gives null. An odd trailing hex digit is ignored by
	 * hexToBytes.
	 */
	public String getJavaStringFromHex(StringTemplate expr,
			StringTemplate sessionCharSet) {

		String result = null;

		if (expr != null && sessionCharSet != null) {

			String JavaCharSet = getJavaEncodingForTeradataEncoding(sessionCharSet.toString()
					.replaceAll("'", ""));

			byte[] hexToByteArray = hexToBytes(expr.toString());

			try {
				result = (JavaCharSet != null ? new String(hexToByteArray, JavaCharSet) : null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		return result;
	}

	/*
	 * Rewrites an UPDATE with a FROM clause as MERGE INTO target USING (select
	 * of ROWID and SET expressions) ON (ROWID match) WHEN MATCHED.
	 */
	public TDWalkerTree rewriteStatementAsMerge(TDWalkerTree stmtNode) {

		// The statement is returned unchanged when it has no FROM child (397) or an empty one.
		// Otherwise a new MERGE_INTO root is returned, and the caller must put it in place of the
		// statement. Only type 836 gets the four clauses; for any other type the returned
		// MERGE_INTO node has no children.
		TDWalkerTree updateNode = stmtNode;
		int stmtType = (stmtNode != null ? stmtNode.getType() : -911);

		TDWalkerTree tableExpr = (TDWalkerTree) (stmtNode != null ? stmtNode
				.getFirstChildWithType(397) : null);
		int tableExprChildCount = (tableExpr != null ? tableExpr
				.getChildCount() : 0);

		if (updateNode != null && tableExprChildCount > 0) {
			updateNode = (TDWalkerTree) _adaptor.create(
					1060, "MERGE_INTO");

			// if there is an alias associated with the target table, use the
			// tree for alias name instead of the table name.

			TDWalkerTree statementSourceTableOrViewName = (TDWalkerTree) stmtNode
					.getChild(0);

			// The statement's first child is the target as written, which may be an alias defined
			// in the FROM clause.
			String sourceTableName = (statementSourceTableOrViewName != null ? statementSourceTableOrViewName
					.getText() : null);

			TDWalkerTree sourceTableNode = getStatementTargetEntity(tableExpr,
					(statementSourceTableOrViewName != null ? sourceTableName
							: null));

			String sourceTableNodeName = (sourceTableNode != null ? sourceTableNode
					.getText() : null);

			// Suppose the FROM clause has an entity aliased by the target name, as in a target x
			// with FROM emp x. A copy of the node before that alias (emp) then becomes the target,
			// so the MERGE names the table instead of the alias.
			if (sourceTableNode != null
					&& !sourceTableNodeName.equalsIgnoreCase(sourceTableName)) {
				statementSourceTableOrViewName = sourceTableNode;
			}

			if (stmtType == 836) {
				// The statement's own first child is replaced as well, because
				// buildQueryFromSetExprs reads child 0 as the owner of ROWID.
				stmtNode.replaceChildren(0, 0, statementSourceTableOrViewName);

				// build the "USING" clause from SET subclause.
				List selExprSetClauses = getSelectExprFromSetClauses(stmtNode);
				TDWalkerTree u_clause = getUsingSubTree(stmtNode, selExprSetClauses);

				// build the "ON" clause.
				TDWalkerTree odn_clause = getOnSubTree(statementSourceTableOrViewName);

				// build the "WHEN MATCH FOUND" clause.
				TDWalkerTree wmf_clause = buildMatchFoundClause(stmtNode,
						selExprSetClauses);

				// Child order is target, USING, ON, WHEN MATCH FOUND. The result is roughly MERGE
				// INTO t USING (SELECT t.ROWID, <set values> FROM <from items> WHERE <where>) src
				// ON (src.ROWID = t.ROWID), followed by the original set clauses.
				updateNode.addChild(statementSourceTableOrViewName);
				updateNode.addChild(u_clause);
				updateNode.addChild(odn_clause);
				updateNode.addChild(wmf_clause);
			}
		}

		return updateNode;
	}

	/**
	 * Copies the 1055 child of each consecutive type 716 child, starting at the first one. The
	 * scan stops at the first sibling of another type, or past the last child, where getChild
	 * returns null. Returns null for a null statement or for a type other than 836.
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

				// Copies are added, so the original set clauses stay in the statement.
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
	 * Returns USING(SELECT_EXPR(query, ALIAS_NAME(src))) for a type 836 statement that has a FROM
	 * clause, and null otherwise. The alias src is the name getOnSubTree uses in src.ROWID, so the
	 * two must stay in step.
	 */
	private TDWalkerTree getUsingSubTree(TDWalkerTree stmtNode,
			List selExprSetClauses) {
		TDWalkerTree uClause = null;

		if (stmtNode != null) {
			// retrieve the FROM clause sub tree.
			TDWalkerTree fromClause = (TDWalkerTree) stmtNode
					.getFirstChildWithType(397);

			if (stmtNode.getType() == 836
					&& fromClause != null) {

				TDWalkerTree sel_expr = buildQueryFromSetExprs(
						selExprSetClauses, stmtNode);

				TDWalkerTree sel_expr_wrap = (TDWalkerTree) _adaptor.create(
						950, "SELECT_EXPR");

				TDWalkerTree sepc_alias = (TDWalkerTree) _adaptor.create(
						947, "ALIAS_NAME");

				sepc_alias.addChild((TDWalkerTree) _adaptor.create(
						945, "src"));

				sel_expr_wrap.addChild(sel_expr);
				sel_expr_wrap.addChild(sepc_alias);

				uClause = (TDWalkerTree) _adaptor.create(
						844, "USING");

				uClause.addChild(sel_expr_wrap);

			}
		}

		return uClause;
	}

	/**
	 * Builds SELECT owner.ROWID, <copy of each set value> FROM <copy of every FROM item> WHERE
	 * <copy of the statement's WHERE>. The owner is a copy of the statement's first child, which
	 * rewriteStatementAsMerge has already replaced by the real target. The first select item is
	 * therefore the target's ROWID, which the ON clause matches. Returns null without set values
	 * or without a FROM clause.
	 */
	private TDWalkerTree buildQueryFromSetExprs(List selExprSetClauses,
			TDWalkerTree stmtNode) {

		TDWalkerTree select = null;

		if (selExprSetClauses != null && stmtNode != null) {

			int selSize = selExprSetClauses.size();
			TDWalkerTree _owner = (TDWalkerTree) stmtNode.getChild(0);
			TDWalkerTree owner = (TDWalkerTree) _adaptor.dupTree(_owner);
			TDWalkerTree _ft = (TDWalkerTree) stmtNode
					.getFirstChildWithType(397);

			// that means a from expression has been specified.
			if (_ft != null) {
				TDWalkerTree _wh = (TDWalkerTree) stmtNode
						.getFirstChildWithType(856);

				_wh = (_wh != null ? (TDWalkerTree) _adaptor.dupTree(_wh)
						: null);

				select = (TDWalkerTree) _adaptor.create(
						709, "SELECT");
				TDWalkerTree sel_list = (TDWalkerTree) _adaptor.create(
						951, "SELECT_LIST");

				TDWalkerTree sel_item = (TDWalkerTree) _adaptor.create(
						990, "SELECT_ITEM");
				TDWalkerTree c_expr = (TDWalkerTree) _adaptor.create(
						1010, "COMPOUND_EXPR");

				TDWalkerTree sc = (TDWalkerTree) _adaptor.create(
						1011, "SUB_EXPR");

				// owner.ROWID
				TDWalkerTree on = (TDWalkerTree) _adaptor.create(
						989, "OBJECT_NAME");

				TDWalkerTree dup_owner = (TDWalkerTree) _adaptor.dupTree(owner);

				TDWalkerTree rnid = (TDWalkerTree) _adaptor.create(
						945, "ROWID");
				on.addChild(dup_owner);
				on.addChild(rnid);

				sc.addChild(on);
				c_expr.addChild(sc);

				sel_item.addChild(c_expr);

				sel_list.addChild(sel_item);

				for (int index = 0; index < selSize; index++) {
					TDWalkerTree _sel_item = (TDWalkerTree) _adaptor.create(
							990, "SELECT_ITEM");

					TDWalkerTree col = (TDWalkerTree) selExprSetClauses
							.get(index);

					_sel_item.addChild((TDWalkerTree) _adaptor.dupTree(col));

					sel_list.addChild(_sel_item);

				}

				((TDWalkerTree) _adaptor.create(
						960, "TABLE_OR_VIEW_NAME")).addChild(owner);

				int classes = _ft.getChildCount();

				TDWalkerTree from = (TDWalkerTree) _adaptor.create(397,
						"FROM");

				for (int index = 0; index < classes; index++) {
					TDWalkerTree t_class = (TDWalkerTree) _ft.getChild(index);
					from.addChild((TDWalkerTree) _adaptor.dupTree(t_class));
				}

				select.addChild(sel_list);
				select.addChild(from);
				// _wh is null when the statement has no WHERE. ANTLR's addChild ignores a null
				// child, so the select then holds only its list and FROM.
				select.addChild(_wh);
			}
		}

		return select;
	}

	/**
	 * Returns the second child (index 1) of the 1055 node in each consecutive type 716 child, in
	 * order. The result is null, not an empty list, when the statement has no such child.
	 */
	private List getSelectExprFromSetClauses(TDWalkerTree stmtNode) {

		List selExprSet = null;

		if (stmtNode != null) {

			TDWalkerTree setSubClause = (TDWalkerTree) stmtNode
					.getFirstChildWithType(716);

			while (setSubClause != null) {

				if (selExprSet == null) {
					selExprSet = new ArrayList();
				}

				TDWalkerTree setColClause = (TDWalkerTree) setSubClause
						.getFirstChildWithType(1055);

				selExprSet.add((TDWalkerTree) setColClause.getChild(1));

				// go for the next such subtree.
				setSubClause = (TDWalkerTree) stmtNode.getChild(setSubClause
						.getChildIndex() + 1);

				if (setSubClause != null
						&& setSubClause.getType() != 716) {
					setSubClause = null;
				}
			}

		}
		return selExprSet;
	}

	/**
	 * Builds ON(=(src.ROWID, <copy of target>.ROWID)). The left operand refers to the alias that
	 * getUsingSubTree gives the USING query. Returns null for a null target.
	 */
	private TDWalkerTree getOnSubTree(TDWalkerTree tableAliasNode) {

		TDWalkerTree oClause = null;

		if (tableAliasNode != null) {

			oClause = (TDWalkerTree) _adaptor.create(551, "ON");

			TDWalkerTree eqSubExpr = (TDWalkerTree) _adaptor.create(
					916, "=");

			TDWalkerTree c_expr = (TDWalkerTree) _adaptor.create(
					1010, "COMPOUND_EXPR");

			TDWalkerTree sc = (TDWalkerTree) _adaptor.create(
					1011, "SUB_EXPR");

			// src.ROWID
			TDWalkerTree on = (TDWalkerTree) _adaptor.create(
					989, "OBJECT_NAME");

			TDWalkerTree c_src = (TDWalkerTree) _adaptor.create(
					945, "src");

			TDWalkerTree rnid = (TDWalkerTree) _adaptor.create(
					945, "ROWID");
			on.addChild(c_src);
			on.addChild(rnid);

			sc.addChild(on);
			c_expr.addChild(sc);

			// target.ROWID, the right operand of the '=' comparison.
			TDWalkerTree c_tgt_expr = (TDWalkerTree) _adaptor.create(
					1010, "COMPOUND_EXPR");

			TDWalkerTree sc_tgt = (TDWalkerTree) _adaptor.create(
					1011, "SUB_EXPR");

			TDWalkerTree tgt_on = (TDWalkerTree) _adaptor.create(
					989, "OBJECT_NAME");

			TDWalkerTree c_tgt_src = (TDWalkerTree) _adaptor.create(
					945, "ROWID");

			// A copy of the target is used, so the same node is not attached both here and as the
			// MERGE target.
			tgt_on.addChild((TDWalkerTree) _adaptor.dupTree(tableAliasNode));
			tgt_on.addChild(c_tgt_src);

			sc_tgt.addChild(tgt_on);
			c_tgt_expr.addChild(sc_tgt);

			eqSubExpr.addChild(c_expr);
			eqSubExpr.addChild(c_tgt_expr);

			oClause.addChild(eqSubExpr);

		}

		return oClause;

	}

	/*
	 * The FROM clause of an UPDATE or DELETE is moved into an EXISTS
	 * subquery: "... WHERE EXISTS (SELECT * FROM ... WHERE condition)".
	 */
	public void rewriteStatementWithExistsCondition(TDWalkerTree stmtNode) {

		// Works only when the FROM clause has more than one item. Example: DELETE e FROM emp e,
		// dept d WHERE e.dno = d.dno finds emp as the entity aliased e and drops the e target. It
		// keeps emp e as the only FROM item and sets the WHERE to EXISTS (SELECT * FROM dept d
		// WHERE e.dno = d.dno).
		if (stmtNode != null) {
			// get the target table info.
			TDWalkerTree tgtResourceNode = (TDWalkerTree) stmtNode.getChild(0);
			int resourceType = tgtResourceNode.getType();

			// only a (qualified) name is a target resource.
			if (resourceType != 989 && resourceType != 945) {
				// A target of any other node type is treated as absent. The first FROM entity is
				// then taken as the target.
				tgtResourceNode = null;
			}

			TDWalkerTree alias = (TDWalkerTree) stmtNode
					.getFirstChildWithType(947);

			TDWalkerTree fromClause = (TDWalkerTree) stmtNode
					.getFirstChildWithType(397);

			if (fromClause != null && fromClause.getChildCount() > 1) {

				// With an explicit alias on the statement, the FROM lookup and the reordering
				// below are skipped.
				if (alias == null) {
					String tgtUseTable = null;
					if (tgtResourceNode != null) {
						// For a qualified target, the second part (child 1) is matched against the
						// FROM aliases.
						if (resourceType == 989) {
							tgtUseTable = tgtResourceNode
									.getChild(1)
									.getText();
						} else {
							tgtUseTable = tgtResourceNode
									.getText();
						}

					}

					TDWalkerTree targetFirstChild = getStatementTargetEntity(
							fromClause,
							(tgtResourceNode != null ? tgtUseTable : null));

					if (targetFirstChild != null) {
						String targetFirstChildTxt = targetFirstChild.getText();

						String srcNodeText = (tgtResourceNode != null ? tgtResourceNode
								.getText()
								: null);

						// Differing texts mean the target named an alias. The alias keeps the
						// written name, and the table found in the FROM clause becomes the target.
						if (srcNodeText != null
								&& !targetFirstChildTxt
										.equalsIgnoreCase(srcNodeText)) {

							TDWalkerTree aliasName = (TDWalkerTree) _adaptor
									.create(945,
											tgtResourceNode.toString());

							alias = (TDWalkerTree) _adaptor.create(
									947, "ALIAS_NAME");

							alias.addChild(aliasName);

						}

						// the entity found in the FROM clause.
						tgtResourceNode = targetFirstChild;

					}

					// make name and alias the first children of the UPDATE
					// node.
					if (alias != null && stmtNode.getType() == 836) {
						// A nil-rooted node is used so that replaceChildren splices in its two
						// children, name and alias, in place of the single old first child.
						TDWalkerTree shadowUpdateNode = new TDWalkerTree();
						shadowUpdateNode.addChild(tgtResourceNode);
						shadowUpdateNode.addChild(alias);
						stmtNode.replaceChildren(0, 0, shadowUpdateNode);
					}

					// delete the target name of the DELETE node.
					if (stmtNode.getType() == 323) {
						int firstNodeType = stmtNode.getChild(0).getType();
						if (firstNodeType == 989
								|| firstNodeType == 945) {

							// The DELETE loses its written target name. The FROM clause, pruned
							// below to the target entity, names the table instead.
							stmtNode.deleteChild(0);

						}
					}

				}

				// The copy is taken before pruning. The EXISTS query needs every FROM item except
				// the target, while the statement keeps only the target.
				TDWalkerTree dupFromNode = (TDWalkerTree) _adaptor
						.dupTree(fromClause);
				// keep only the target entity in the statement's FROM clause.
				deleteFromEntity(tgtResourceNode, fromClause, true);

				TDWalkerTree where = (TDWalkerTree) stmtNode
						.getFirstChildWithType(856);

				// The new WHERE goes to the old WHERE's position when there was one, and is
				// appended otherwise. A copy of the old WHERE moves into the EXISTS query, so its
				// conditions are kept.
				int whereIndex = (where != null ? where.getChildIndex() : -911);

				TDWalkerTree _sw = buildExistsQuery(tgtResourceNode,
						dupFromNode, where != null ? (TDWalkerTree) _adaptor.dupTree(where) : null);

				TDWalkerTree sw = (TDWalkerTree) _adaptor.create(
						856, "WHERE");

				TDWalkerTree condn_list = (TDWalkerTree) _adaptor.create(
						1002, "CONDITION_LIST");

				TDWalkerTree exists = (TDWalkerTree) _adaptor.create(
						90, "EXISTS");

				exists.addChild(_sw);
				condn_list.addChild(exists);
				sw.addChild(condn_list);

				if (whereIndex >= 0) {
					stmtNode.replaceChildren(whereIndex, whereIndex, sw);
				} else {
					stmtNode.addChild(sw);
				}

			}
		}

	}

	/**
	 * Each FROM item's first child is the entity examined. With a null check value, a copy of the
	 * first entity's first child is returned. Otherwise the entity whose ALIAS_NAME text equals
	 * the value, ignoring case, is chosen, and a copy of the node just before that alias is
	 * returned. Entities without an alias never match, and no match returns null.
	 */
	public TDWalkerTree getStatementTargetEntity(TDWalkerTree fromClause,
			String checkValue) {

		TDWalkerTree tEntity = null;

		if (fromClause != null) {

			List queryChildren = fromClause.getChildren();

			Iterator tableListChildIterator = (queryChildren != null ? queryChildren
					.iterator() : null);

			while (tableListChildIterator != null
					&& tableListChildIterator.hasNext()) {
				TDWalkerTree firstChild = (TDWalkerTree) tableListChildIterator.next();

				firstChild = (TDWalkerTree) firstChild.getChild(0);
				TDWalkerTree firstChildAlias = (TDWalkerTree) firstChild.getFirstChildWithType(947);

				if (checkValue == null) {
					// no table alias or qualified name to match: take the
					// first entity.
					TDWalkerTree tgtTbl = (TDWalkerTree) firstChild.getChild(0);
					tEntity = (TDWalkerTree) _adaptor.dupTree(tgtTbl);
					break;
				} else if (firstChildAlias != null
						&& firstChildAlias.getChild(0).getText()
								.equalsIgnoreCase(checkValue)) {

					int aliasIndex = firstChildAlias.getChildIndex();
					// the node preceding the alias holds the entity name.
					TDWalkerTree firstChildPredecessor = (TDWalkerTree) firstChild
							.getChild(aliasIndex - 1);

					tEntity = (TDWalkerTree) _adaptor
							.dupTree(firstChildPredecessor);

					break;
				}

			}
		}

		return tEntity;
	}

	/*
	 * The query of a statement with a derived column list is wrapped into a
	 * derived table whose select items get the listed names as aliases.
	 */
	public void rewriteWithQueryParam(TDWalkerTree insertStmtNode)
			throws TDTranslationLimitationException {
		// Acts only when the statement has a type 949 child holding the listed column names.
		// Example: the list (a, b) over SELECT x.c1, x.c2 AS k FROM x becomes SELECT c1 AS a, k AS
		// b FROM (SELECT x.c1, x.c2 AS k FROM x) <generated alias>. The new select replaces the
		// old query at the same child position.
		TDWalkerTree selectSubTree = null;
		int nodePosition = -911;
		int insertIndex = -911;

		if (insertStmtNode != null) {

			TDWalkerTree firstChildWithTypeFromClause = (TDWalkerTree) insertStmtNode
					.getFirstChildWithType(949);

			if (firstChildWithTypeFromClause != null) {

				List children = firstChildWithTypeFromClause.getChildren();

				Iterator tblListIterator = (children != null ? children
						.iterator() : null);

				// The query sits either inside a type 160 wrapper, whose position is then
				// replaced, or directly under the statement as a SELECT (709).
				TDWalkerTree selExprNode = (TDWalkerTree) insertStmtNode
						.getFirstChildWithType(160);

				if (selExprNode != null) {
					selectSubTree = (TDWalkerTree) selExprNode
							.getFirstChildWithType(709);
					nodePosition = selExprNode.getChildIndex();
				} else {
					selectSubTree = (TDWalkerTree) insertStmtNode
							.getFirstChildWithType(709);
					insertIndex = selectSubTree.getChildIndex();
				}

				if (selectSubTree != null) {
					TDWalkerTree selListWithoutAliasPrefixName = (TDWalkerTree) selectSubTree
							.getFirstChildWithType(951);

					// A star item cannot be paired with listed names by position, so it stops the
					// translation with a fatal limitation. Items of type 997 or 998 do the same;
					// 998 is the type created elsewhere as SEL_TABLE_ALL.
					if ((TDWalkerTree) selListWithoutAliasPrefixName
							.getFirstChildWithType(912) != null) {
						throw new TDTranslationLimitationException(
								Messages.getString("TDTranslationHelper.4"),
								TDTranslationLimitationException.FATAL);
					}

					TDWalkerTree selItemListAliasedWithTable = (TDWalkerTree) selListWithoutAliasPrefixName
							.getFirstChildWithType(997);

					TDWalkerTree selItemListAliasedWithSchemaAndTable = selItemListAliasedWithTable != null ? selItemListAliasedWithTable
							: (TDWalkerTree) selListWithoutAliasPrefixName
									.getFirstChildWithType(998);

					if (selItemListAliasedWithSchemaAndTable != null) {
						TDWalkerTree tblodn = (TDWalkerTree) selItemListAliasedWithSchemaAndTable
								.getChild(0);
						throw new TDTranslationLimitationException(
								MessageFormat
										.format(Messages
												.getString("TDTranslationHelper.5"),
												tblodn.getText()),
								TDTranslationLimitationException.FATAL);
					}

					// Listed names and select items are paired by position. The select list needs
					// at least as many items as there are names, and items beyond the last name
					// are left out of the new list.
					int symbolPosCounter = 0;

					TDWalkerTree sbqNode = (TDWalkerTree) _adaptor
							.create(709, "SELECT");

					TDWalkerTree sbqSelList = (TDWalkerTree) _adaptor.create(
							951, "SELECT_LIST");

					while (tblListIterator != null && tblListIterator.hasNext()) {
						TDWalkerTree currNewSelectItem = null;

						String columnName = ((TDWalkerTree) tblListIterator
								.next()).toString();

						TDWalkerTree selItemExpr = (TDWalkerTree) selListWithoutAliasPrefixName
								.getChild(symbolPosCounter);
						symbolPosCounter++;

						TDWalkerTree aliasNode = (TDWalkerTree) selItemExpr
								.getFirstChildWithType(947);

						// The inner query exposes an aliased item under its alias, so the outer
						// item selects that alias name.
						if (aliasNode != null) {
							TDWalkerTree cname_idn = (TDWalkerTree) aliasNode
									.getChild(0);
							currNewSelectItem = (TDWalkerTree) _adaptor
									.dupTree(cname_idn);
						}

						TDWalkerTree symbolAlias = (TDWalkerTree) _adaptor
								.create(947,
										"ALIAS_NAME");
						symbolAlias.addChild((TDWalkerTree) _adaptor
								.create(945, columnName));

						TDWalkerTree newSelectItem;
						if (currNewSelectItem != null) {
							// select the old alias, named with the listed
							// column name.
							TDWalkerTree compExprForSelItem = (TDWalkerTree) _adaptor
									.create(1010,
											"COMPOUND_EXPR");

							TDWalkerTree selItemSubExpr = (TDWalkerTree) _adaptor
									.create(1011,
											"SUB_EXPR");

							TDWalkerTree objNode = currNewSelectItem;

							newSelectItem = (TDWalkerTree) _adaptor
									.create(990,
											"SELECT_ITEM");

							selItemSubExpr.addChild(objNode);
							compExprForSelItem.addChild(selItemSubExpr);
							newSelectItem.addChild(compExprForSelItem);
							newSelectItem.addChild(symbolAlias);

						} else {
							newSelectItem = (TDWalkerTree) _adaptor
									.dupTree(selItemExpr);
							newSelectItem.addChild(symbolAlias);
						}

						sbqSelList.addChild(newSelectItem);

					}

					TDWalkerTree fromClause = (TDWalkerTree) _adaptor.create(
							397, "FROM");

					TDWalkerTree tableListItemTree = (TDWalkerTree) _adaptor
							.create(955,
									"TABLE_LIST_ITEM");

					TDWalkerTree selectorExprTree = (TDWalkerTree) _adaptor
							.create(950,
									"SELECT_EXPR");

					TDWalkerTree aliasNameTree = (TDWalkerTree) _adaptor
							.create(947, "ALIAS_NAME");

					// The derived table gets a fresh generated alias, giving the outer select a
					// name to select from.
					aliasNameTree.addChild((TDWalkerTree) _adaptor.create(
							945, _alias.getNextAlias()));

					selectorExprTree
							.addChild(selExprNode == null ? (TDWalkerTree) _adaptor
									.dupTree(selectSubTree)
									: (TDWalkerTree) _adaptor
											.dupTree(selExprNode));
					selectorExprTree.addChild(aliasNameTree);

					tableListItemTree.addChild(selectorExprTree);
					fromClause.addChild(tableListItemTree);

					sbqNode.addChild(sbqSelList);
					sbqNode.addChild(fromClause);

					// Runs on the new outer select only, whose first child is its select list. The
					// inner query keeps its qualified names.
					removeQualification(sbqNode);

					if (selExprNode != null) {
						insertStmtNode.replaceChildren(nodePosition, nodePosition, sbqNode);
					} else {
						insertStmtNode.replaceChildren(insertIndex, insertIndex, sbqNode);
					}

				}

			}
		}
	}

	/**
	 * Looks at each TABLE_LIST_ITEM (955) of the FROM clause whose first child is not a derived
	 * table (SELECT_EXPR, 950). For each one it appends SEL_TABLE_ALL(<copy of that child's first
	 * child>), i.e. <table>.*, to the given select list. Returns a fixed placeholder text when at
	 * least one item was added, and an empty string otherwise.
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
	 * QUALIFY clause (Teradata-specific): the query becomes a derived table
	 * whose select list carries the functions of the condition under
	 * generated aliases, filtered by the condition in an outer WHERE.
	 */
	public TDWalkerTree rewriteQualifyClause(TDWalkerTree rootNode)
			throws TDTranslationLimitationException {

		// Returns null when there is no QUALIFY child (622), or when it has no condition list
		// (1002). Otherwise it returns a new root that the caller must use, and generated items
		// are also added to the original select list in place. Example: for SELECT a FROM t
		// QUALIFY f(...) <= 3, where f sits under a type 1027 or 1026 child of a SUB_EXPR, the
		// result is roughly SELECT a FROM (SELECT a, f(...) A1, t.* FROM t) A2 WHERE A1 <= 3. A1
		// and A2 are generated.
		TDWalkerTree newDerivedTableNode = null;
		StringBuilder aliasedQualColumns = new StringBuilder("");

		TDWalkerTree aggregateFunc = null;

		// clauses removed from the derived table
		int[] notRelevantSubTrees = { 622, 692, 899, 557, 40 };

		TDWalkerTree qualifyClause = (rootNode != null ? (TDWalkerTree) rootNode
				.getFirstChildWithType(622) : null);

		if (qualifyClause != null) {

			// A subquery inside QUALIFY stops the translation with a fatal limitation.
			if ((TDWalkerTree) qualifyClause.getFirstChildWithType(709) != null) {
				throw new TDTranslationLimitationException(
						Messages.getString("TDTranslationHelper.17"),
						TDTranslationLimitationException.FATAL);
			}

			TDWalkerTree selectListNode = (TDWalkerTree) rootNode
					.getFirstChildWithType(951);

			// A copy of the select list taken before any item is added. It becomes the outer
			// select list, so the outer query shows only the original items.
			TDWalkerTree selectItemListNodeChildCt = (TDWalkerTree) _adaptor
					.dupTree(selectListNode);
			selectItemListNodeChildCt.getChildCount();

			TDWalkerTree qualifyCond = (TDWalkerTree) qualifyClause
					.getFirstChildWithType(1002);

			if (qualifyCond != null) {
				TDWalkerTree dupnode = (TDWalkerTree) _adaptor
						.dupTree(qualifyCond);

				// Each pass takes the first unflagged SUB_EXPR of the condition copy and flags it
				// at the end. The loop therefore visits every SUB_EXPR once and ends when none is
				// left unflagged.
				for (TDWalkerTree cell = getRootNodeForType(dupnode, 1011); cell != null; cell = getRootNodeForType(
						dupnode, 1011)) {

					TDWalkerTree ait = (TDWalkerTree) cell.getFirstChildWithType(1027);
					if (ait == null) {
						aggregateFunc = (TDWalkerTree) cell
								.getFirstChildWithType(1026);
					}

					// The function is copied into a new aliased select item of the inner query.
					// The condition's SUB_EXPR is left holding the alias, so the outer WHERE
					// filters on the computed column.
					if (ait != null || aggregateFunc != null) {
						TDWalkerTree newSelectItem = (TDWalkerTree) _adaptor.create(990, "SELECT_ITEM");

						TDWalkerTree newsubExpr = (TDWalkerTree) _adaptor.dupTree(cell);

						TDWalkerTree newAlias = (TDWalkerTree) _adaptor.create(947, "ALIAS_NAME");

						TDWalkerTree aliasId = (TDWalkerTree) _adaptor.create(945, _alias.getNextAlias());

						aliasedQualColumns.append(aliasId.getText());
						aliasedQualColumns.append(",");
						newAlias.addChild(aliasId);

						TDWalkerTree compNode = (TDWalkerTree) _adaptor.create(
								1010,
								"COMPOUND_EXPR");

						compNode.addChild(newsubExpr);
						newSelectItem.addChild(compNode);
						newSelectItem.addChild(newAlias);

						selectListNode.addChild(newSelectItem);

						// replaceChildren(0, 0, ...) replaces only the first child of the
						// SUB_EXPR, the function, with the alias identifier node.
						cell.replaceChildren(0, 0, aliasId);

					}

					cell.setIgnoreWhileLookup();
				}

				// derived table operations begin now.
				aliasedQualColumns.append(addFromTableStarForEachTableToSelectList(
						rootNode, selectListNode));

				TDWalkerTree newRootNode = (TDWalkerTree) _adaptor.create(
						709, "SELECT");

				TDWalkerTree fromTblListItem1 = (TDWalkerTree) _adaptor.create(
						397, "FROM");

				TDWalkerTree tableListItemTree = (TDWalkerTree) _adaptor.create(
						955, "TABLE_LIST_ITEM");

				TDWalkerTree selectorExprTree = (TDWalkerTree) _adaptor.create(
						950, "SELECT_EXPR");

				TDWalkerTree aliasNameTree = (TDWalkerTree) _adaptor.create(
						947, "ALIAS_NAME");

				aliasNameTree.addChild((TDWalkerTree) _adaptor.create(
						945, _alias.getNextAlias()));

				// The clone is taken after the select list was extended, so the inner query
				// includes the generated items and the <table>.* items.
				TDWalkerTree clonedRootNode = (TDWalkerTree) _adaptor
						.dupTree(rootNode);

				// Only the first child of each listed type is removed; the QUALIFY clause (622) is
				// one of them.
				for (int index = 0; index < notRelevantSubTrees.length; index++) {

					TDWalkerTree subTree = (TDWalkerTree) clonedRootNode
							.getFirstChildWithType(notRelevantSubTrees[index]);

					if (subTree != null) {
						int childIndex = subTree.getChildIndex();
						_adaptor.deleteChild(clonedRootNode, childIndex);
					}
				}

				TDWalkerTree selItemList = (TDWalkerTree) clonedRootNode
						.getFirstChildWithType(951);

				// A star left among the added items is expanded into one <entity>.* item per FROM
				// entity.
				if (selItemList != null
						&& ((TDWalkerTree) selItemList.getFirstChildWithType(912)) != null) {

					replaceStarSelItemWithListOfFromItemDotStar(clonedRootNode);
				}

				// start construction of wrapper node..

				selectorExprTree.addChild(clonedRootNode);
				selectorExprTree.addChild(aliasNameTree);

				tableListItemTree.addChild(selectorExprTree);
				fromTblListItem1.addChild(tableListItemTree);

				TDWalkerTree where = (TDWalkerTree) _adaptor.create(
						856, "WHERE");
				TDWalkerTree condn_list = (TDWalkerTree) _adaptor.create(
						1002, "CONDITION_LIST");
				condn_list.addChild(dupnode);
				where.addChild(condn_list);

				// Child order is select list, FROM, WHERE. The WHERE holds the condition copy in
				// which functions were replaced by aliases.
				newRootNode.addChild(selectItemListNodeChildCt);
				newRootNode.addChild(fromTblListItem1);
				newRootNode.addChild(where);

				newDerivedTableNode = newRootNode;
			}
		}

		return newDerivedTableNode;
	}

	/**
	 * Rebuilds the clone's select list. An emptied copy of the list receives, for each child of
	 * the first TABLE_LIST_ITEM of the FROM clause, SEL_TABLE_ALL(<entity>) followed by copies of
	 * every select item except the star. The copy then replaces the old list at its position. The
	 * entity is the child's only child, or else the first child of its second child. Without a
	 * star or a FROM clause nothing changes.
	 */
	private void replaceStarSelItemWithListOfFromItemDotStar(
			TDWalkerTree clonedRootNode) {

		if (clonedRootNode != null) {

			TDWalkerTree selectList = (TDWalkerTree) clonedRootNode
					.getFirstChildWithType(951);

			TDWalkerTree starNode = (TDWalkerTree) selectList
					.getFirstChildWithType(912);
			TDWalkerTree newSelList = (TDWalkerTree) _adaptor
					.dupTree(selectList);

			// The copy keeps the list node's type and text; its children are removed so that only
			// the new items remain.
			while (newSelList.getChildCount() > 0) {
				newSelList.deleteChild(0);
			}

			// the new select list holds "<entity>.*" for the entities of the
			// from clause followed by the other select items.
			if (starNode != null) {
				TDWalkerTree fromClause = (TDWalkerTree) clonedRootNode
						.getFirstChildWithType(397);

				if (fromClause != null) {
					TDWalkerTree fromList = (TDWalkerTree) fromClause
							.getFirstChildWithType(955);

					List fromListItems = (fromList != null ? fromList
							.getChildren() : null);
					Iterator fromListItemIterator = (fromListItems != null ? fromListItems
							.iterator() : null);

					while (fromListItemIterator != null
							&& fromListItemIterator.hasNext()) {

						TDWalkerTree fromListItem = (TDWalkerTree) fromListItemIterator
								.next();
						fromListItem.getType();

						TDWalkerTree currEntityName = null;

						if (fromListItem.getChildCount() == 1) {
							currEntityName = (TDWalkerTree) fromListItem.getChild(0);
						} else {
							currEntityName = (TDWalkerTree) ((TDWalkerTree) fromListItem.getChild(1))
									.getChild(0);
						}

						TDWalkerTree classStarExpr = (TDWalkerTree) _adaptor
								.create(998,
										"SEL_TABLE_ALL");

						TDWalkerTree dupTableOrViewName = (TDWalkerTree) _adaptor
								.dupTree(currEntityName);

						classStarExpr.addChild(dupTableOrViewName);

						newSelList.addChild(classStarExpr);

						int classChildCount = selectList
								.getChildCount();
						for (int chd = 0; chd < classChildCount; chd++) {
							if (912 != selectList
									.getChild(chd).getType())
								newSelList.addChild((Tree) _adaptor
										.dupTree(selectList
												.getChild(chd)));
						}

					}

					TDWalkerTree tmp = (TDWalkerTree) (selectList
							.getParent());
					int selectListIndex = selectList.getChildIndex();
					tmp.replaceChildren(selectListIndex, selectListIndex, newSelList);

				}
			}
		}
	}

	/**
	 * Renders type 82 with csum_expr, 124 with quantile_expr and 139 with row_number_expr; other
	 * types give null. getTemplateDefinition returns the group's shared definition, not a new
	 * instance, so attributes set here stay on it. That is why the template is reset after
	 * rendering.
	 */
	public String getAnsiAnalyticalFunc(TDWalkerTree tree,
			StringTemplate expr_atn, StringTemplate oln_new_atn,
			StringTemplate wfs_new_atn) {
		String r_val = null;
		StringTemplate template = null;
		if (tree != null) {
			int tt = tree.getType();
			switch (tt) {
			case 82:

				template = _templates.getTemplateDefinition("csum_expr");
				template.setAttribute("expr", expr_atn);
				template.setAttribute("order_by", oln_new_atn);
				r_val = template.toString();
				break;

			case 124:

				template = _templates.getTemplateDefinition("quantile_expr");
				template.setAttribute("expr", expr_atn);
				template.setAttribute("order_by", oln_new_atn);
				r_val = template.toString();
				break;

			case 139:

				template = _templates.getTemplateDefinition("row_number_expr");
				template.setAttribute("windowclause", wfs_new_atn);
				r_val = template.toString();
				break;

			default:
				break;
			}

			if (template != null) {
				template.reset();
			}
		}

		return r_val;
	}

	/**
	 * Same pattern for the moving functions: 106 uses mavg_expr, 109 mdiff_expr and 113 msum_expr,
	 * each with expr, width and order_by. Type 112 only fetches mlinreg_expr and returns null.
	 */
	public String getAnsiAnalyticalFunc2(TDWalkerTree tree,
			StringTemplate expr_atn, StringTemplate width_atn,
			StringTemplate oln_new_atn, StringTemplate wfs_new_atn) {

		String r_val = null;
		StringTemplate template = null;
		if (tree != null) {
			int tt = tree.getType();
			switch (tt) {
			case 106:

				template = _templates.getTemplateDefinition("mavg_expr");
				template.setAttribute("expr", expr_atn);
				template.setAttribute("width", width_atn);

				template.setAttribute("order_by", oln_new_atn);
				r_val = template.toString();
				break;

			case 109:

				template = _templates.getTemplateDefinition("mdiff_expr");
				template.setAttribute("expr", expr_atn);
				template.setAttribute("width", width_atn);

				template.setAttribute("order_by", oln_new_atn);
				r_val = template.toString();
				break;

			case 112:

				template = _templates.getTemplateDefinition("mlinreg_expr");
				break;
			case 113:

				template = _templates.getTemplateDefinition("msum_expr");
				template.setAttribute("expr", expr_atn);
				template.setAttribute("width", width_atn);
				template.setAttribute("order_by", oln_new_atn);
				r_val = template.toString();
				break;
			default:
				break;
			}

			if (template != null) {
				template.reset();
			}
		}

		return r_val;
	}

	/*
	 * Replaces GROUP BY positions (numbers) with the expressions of the
	 * corresponding select list items.
	 */
	public TDWalkerTree rewriteGroupBy(TDWalkerTree rootNode)
			throws TDTranslationLimitationException {

		// Returns the root when a numeric GROUP BY was found and rewritten, and null otherwise.
		// Example: SELECT dept, SUM(sal) FROM emp GROUP BY 1 takes the first select item's
		// expression, so the clause becomes GROUP BY dept. The GROUP BY node (964) is changed in
		// place.
		TDWalkerTree rootExpr = null;

		if (rootNode != null) {

			TDWalkerTree groupByClause = (TDWalkerTree) rootNode
					.getFirstChildWithType(964);

			TDWalkerTree selectListClause = (TDWalkerTree) rootNode
					.getFirstChildWithType(951);
			// hasNumericClause returns false for a null clause, so a statement without GROUP BY
			// falls through to null.
			if (hasNumericClause(groupByClause)) {
				List gcList = groupByClause.getChildren();

				Iterator groupByListIterator = (gcList != null ? gcList
						.iterator() : null);

				while (groupByListIterator != null
						&& groupByListIterator.hasNext()) {

					TDWalkerTree gcItem = (TDWalkerTree) groupByListIterator
							.next();
					int type = gcItem.getType();
					if (type == 1025) {
						// Positions count from 1 and index the select list directly. When the
						// addressed child has type 340, the following child is taken instead.
						int number = Integer.parseInt(gcItem.getChild(0)
								.getText());

						TDWalkerTree selListItemExpr = (TDWalkerTree) selectListClause
								.getChild(number - 1);

						if (selListItemExpr.getType() == 340) {
							selListItemExpr = (TDWalkerTree) selectListClause
									.getChild(number);
						}

						TDWalkerTree gbyExpr = (TDWalkerTree) selListItemExpr
								.getChild(0);

						// A position that points at a <table>.* item or at a scalar subquery
						// cannot be replaced by one expression, so either one stops the
						// translation.
						if (selListItemExpr != null
								&& "sel_table_all".equalsIgnoreCase(selListItemExpr.getText())) {

							String msg = MessageFormat.format(
									Messages.getString("TDTranslationHelper.50"),
									number + "", gbyExpr.getText());

							throw new TDTranslationLimitationException(msg,
									TDTranslationLimitationException.FATAL);
						}

						if (gbyExpr != null
								&& gbyExpr.getType() == 709) {

							throw new TDTranslationLimitationException(
									MessageFormat
											.format(Messages
													.getString("TDTranslationHelper.53"),
													Integer.valueOf(number)),
									TDTranslationLimitationException.FATAL);
						}

						TDWalkerTree dupExpr = (TDWalkerTree) _adaptor
								.dupTree(gbyExpr);

						// Replacing one child with one other keeps the child count, so the loop
						// over the clause's children continues over the same positions.
						groupByClause.replaceChildren(
								gcItem.getChildIndex(),
								gcItem.getChildIndex(), dupExpr);
						continue;
					}

					if (type == 1010) {
						// A position can also sit inside a parenthesized list (1005) of a compound
						// expression. Each list entry holding a NUMBER_CONSTANT (1039) is replaced
						// by the addressed select item's expression.
						TDWalkerTree gbyNumConst = getRootNodeForType(
								gcItem, 1005);
						if (gbyNumConst != null) {
							// The list and each number found are flagged, so later lookups do not
							// return them again.
							gbyNumConst.setIgnoreWhileLookup();

							List subExpNumLst = gbyNumConst.getChildren();

							Iterator subExpitemListIterator = (subExpNumLst != null ? subExpNumLst
									.iterator()
									: null);

							while (subExpitemListIterator != null
									&& subExpitemListIterator.hasNext()) {

								TDWalkerTree gcSubExprItem = (TDWalkerTree) subExpitemListIterator
										.next();

								TDWalkerTree numConst = getRootNodeForType(
										gcSubExprItem,
										1039);
								int childIndex = gcSubExprItem.getChildIndex();

								if (numConst != null) {

									numConst.setIgnoreWhileLookup();

									int number = Integer.parseInt(numConst
											.getChild(0).getText());

									TDWalkerTree selListItemExpr = (TDWalkerTree) selectListClause
											.getChild(number - 1);

									if (selListItemExpr.getType() == 340) {
										selListItemExpr = (TDWalkerTree) selectListClause
												.getChild(number);
									}

									TDWalkerTree gcExpr = (TDWalkerTree) selListItemExpr
											.getChild(0);

									if (gcExpr.getType() == 709) {

										throw new TDTranslationLimitationException(
												MessageFormat
														.format(Messages
																.getString("TDTranslationHelper.53"),
																Integer.valueOf(number)),
												TDTranslationLimitationException.FATAL);
									}

									gbyNumConst.replaceChildren(childIndex,
											childIndex, (TDWalkerTree) _adaptor
													.dupTree(gcExpr));

								}
							}
						}
						continue;
					}

					// A subquery as a GROUP BY item stops the translation.
					if (type == 709) {

						throw new TDTranslationLimitationException(
								Messages.getString("TDTranslationHelper.56"),
								TDTranslationLimitationException.FATAL);
					}

				}
				rootExpr = rootNode;
			}

		}
		return rootExpr;
	}

	/**
	 * True when the clause has a direct type 1025 child. It is also true when the first unflagged
	 * 1005 node in the clause has a 1025 node two first-child steps below it. A null clause gives
	 * false.
	 */
	public boolean hasNumericClause(TDWalkerTree groupByClause) {
		boolean num = false;
		if (groupByClause != null) {
			num = null != groupByClause
					.getFirstChildWithType(1025);

			if (!num) {
				TDWalkerTree gbyExpr = getRootNodeForType(groupByClause,
						1005);

				int timesToResolve = 0;

				while (timesToResolve < 2 && gbyExpr != null) {
					gbyExpr = (TDWalkerTree) gbyExpr.getChild(0);
					timesToResolve++;

				}

				if (gbyExpr != null
						&& gbyExpr.getType() == 1025) {
					num = true;
				}
			}
		}
		return num;

	}

	/*
	 * TOP n [PERCENT] [WITH TIES] is rewritten as a wrapper select filtered
	 * on ROWNUM.
	 */
	public TDWalkerTree rewriteTopClause(TDWalkerTree statementRoot) {

		// Returns null when no TOP node (799) is found. Otherwise it returns a new SELECT that
		// wraps the statement, which is moved under it, so the caller must use the returned root.
		TDWalkerTree wrapperSelect = null;

		TDWalkerTree topKeyWord = (statementRoot != null ? getRootNodeForType(
				statementRoot, 799) : null);

		int percent = 0;
		int cond = 0;
		int _switch = -911;
		if (topKeyWord != null) {

			List children = topKeyWord.getChildren();
			int optionCount = children != null ? children.size() : 0;

			// n is kept as text and copied as written into the rownum conditions.
			String topNnumValue = ((TDWalkerTree) children.get(0))
					.toString();

			TDWalkerTree orderByClause = (TDWalkerTree) statementRoot
					.getFirstChildWithType(965);

			// Four children mean n plus both options. With two or three children, the second one
			// decides: type 601 sets percent, and anything else sets ties.
			if (optionCount == 4) {
				// with percent and with ties are present
				percent = 1;
				cond = 1;
			} else if (optionCount > 1) {
				// which ever one is present, the other is false.
				TDWalkerTree option2 = (TDWalkerTree) children.get(1);
				if (option2.getType() == 601) {
					percent = 1;
				} else {
					cond = 1;
				}
			}

			// The two flags map to cases 1 to 4: plain, PERCENT, WITH TIES, and both. Every case
			// builds a WHERE and wraps the statement with buildWrapperSelect.
			if (percent == 0 && cond == 0) {
				_switch = 1;
			} else if (percent != 0 && cond == 0) {
				_switch = 2;
			} else if (percent == 0 && cond != 0) {
				_switch = 3;
			} else if (percent != 0 && cond != 0) {
				_switch = 4;
			}

			switch (_switch) {

			case 1: {
				TDWalkerTree selClause = rewriteSimpleTopN(statementRoot,
						topNnumValue);
				if (selClause != null) {
					wrapperSelect = buildWrapperSelect(statementRoot, selClause);
				}
				break;
			}
			case 2: {
				TDWalkerTree selClause = rewriteSimpleTopNPercent(
						statementRoot, topNnumValue);

				if (selClause != null) {
					wrapperSelect = buildWrapperSelect(statementRoot, selClause);
				}
				break;
			}
			case 3: {
				TDWalkerTree selClause = rewriteTopNWithTies(statementRoot,
						topNnumValue, orderByClause);

				if (selClause != null) {
					wrapperSelect = buildWrapperSelect(statementRoot, selClause);
				}
				break;

			}
			case 4: {
				TDWalkerTree selClause = rewriteTopNPercentWithTies(
						statementRoot, topNnumValue, orderByClause);

				if (selClause != null) {
					wrapperSelect = buildWrapperSelect(statementRoot, selClause);
				}
				break;
			}
			default:
				break;
			}

		}

		return wrapperSelect;
	}

	/**
	 * Adds a table name referenced by an OBJECT_NAME (989) to the set. A nested OBJECT_NAME child
	 * gives "schema.table", or only the inner text when the table part has type 1053. Otherwise
	 * the first child's text is added when the parent text is not TABLE_OR_VIEW and either a
	 * parent text is given or the child is an identifier (945). A 1053 child contributes its own
	 * first child's text.
	 */
	public void identifyAndAbsorbTableName(TDWalkerTree entityObjectNode,
			TreeSet<String> _dmlTableTree, String parentNodeTxt) {
		if (entityObjectNode != null && _dmlTableTree != null
				&& entityObjectNode.getType() == 989) {
			TDWalkerTree schemaEntity = (TDWalkerTree) entityObjectNode
					.getChild(0);

			int schemaEntityType = schemaEntity.getType();

			if (schemaEntityType == 989) {
				// use all elements of the text to construct the schema name.
				TDWalkerTree schema = (TDWalkerTree) schemaEntity.getChild(0);
				TDWalkerTree table = (TDWalkerTree) schemaEntity.getChild(1);
				// String concatenation uses the nodes' toString, i.e. their texts, so the key
				// looks like "s.t".
				String key = schema + "." + table;

				if (table.getType() == 1053) {
					_dmlTableTree.add(table.getChild(0).getText());
				} else {
					_dmlTableTree.add(key);
				}

			} else if (!"TABLE_OR_VIEW".equals(parentNodeTxt)
					&& parentNodeTxt != null
					|| !"TABLE_OR_VIEW".equals(parentNodeTxt)
					&& schemaEntityType == 945) {

				if (schemaEntityType == 1053) {
					_dmlTableTree.add(schemaEntity.getChild(0).getText());
				} else {
					_dmlTableTree.add(schemaEntity.getText());
				}

			}
		}
	}

	/*
	 * Adds the referenced tables that are missing from the statement's FROM
	 * clause, creating the FROM clause if there is none.
	 */
	public void rebuildFromTree(TDWalkerTree fromTree, TreeSet<String> tableRefHashSet,
			boolean noTableOpSupported) {
		// Does nothing when noTableOpSupported is true. The set collects the names already
		// visible: the statement's alias, and for each FROM item its alias or else its table name
		// (the table part of a qualified name). Example: UPDATE t SET c = s.v with references {s,
		// t} and no FROM creates FROM t and adds s. The first child is then replaced by t followed
		// by the new FROM.
		TreeSet<String> fromClauseTables = new TreeSet<String>();

		TDWalkerTree targetTblJoinExpr = null;

		String fromTree_FirstChildTxt = null;

		if (!noTableOpSupported && fromTree != null) {

			TDWalkerTree fromTable = (TDWalkerTree) fromTree
					.getFirstChildWithType(397);

			TDWalkerTree alias = (TDWalkerTree) fromTree
					.getFirstChildWithType(947);

			if (alias != null) {
				fromClauseTables.add(alias.getChild(0).getText());
			}

			if (fromTable != null) {

				List tblList = fromTable.getChildren();

				Iterator fromTblItemIterator = (tblList != null ? tblList
						.iterator() : null);

				while (fromTblItemIterator != null
						&& fromTblItemIterator.hasNext()) {

					TDWalkerTree dmlTblJoinExpr = (TDWalkerTree) ((TDWalkerTree) fromTblItemIterator
							.next()).getChild(0);

					TDWalkerTree tableAlias = (TDWalkerTree) dmlTblJoinExpr
							.getFirstChildWithType(947);

					TDWalkerTree srcTbl = (TDWalkerTree) dmlTblJoinExpr
							.getChild(0);

					String srcTblText;

					if (srcTbl.getType() != 989) {
						srcTblText = srcTbl.getText();
					} else {
						srcTblText = srcTbl.getChild(1).getText();
					}

					if (tableAlias == null) {
						fromClauseTables.add(srcTblText);
					} else {
						// an alias is associated with the source table name.
						fromClauseTables.add(tableAlias.getChild(0).getText());
					}
				}

				// The target's text, schema.table for a qualified target, is compared with the
				// collected names. A target missing from FROM is added as a new item, together
				// with a copy of the statement alias when there is one.
				int firstChildType = ((TDWalkerTree) fromTree.getChild(0)).getType();

				if (firstChildType != 989) {
					targetTblJoinExpr = (TDWalkerTree) _adaptor.create(945,
							fromTree.getChild(0).toString());
				} else {
					targetTblJoinExpr = (TDWalkerTree) _adaptor.create(945,
							fromTree.getChild(0).getChild(0).toString() + "."
									+ fromTree.getChild(0).getChild(1).toString());
				}

				// the target table is not registered in the from clause.
				if ((firstChildType == 989 || firstChildType == 945)
						&& !fromClauseTables.contains(targetTblJoinExpr.getText())) {
					TDWalkerTree targetTableListItem = (TDWalkerTree) _adaptor.create(955, "TABLE_LIST_ITEM");
					TDWalkerTree targetCorrelationName = (TDWalkerTree) _adaptor.create(960, "TABLE_OR_VIEW_NAME");
					targetCorrelationName.addChild(targetTblJoinExpr);

					if (alias != null) {
						targetCorrelationName.addChild((TDWalkerTree) _adaptor.dupTree(alias));
					}
					targetTableListItem.addChild(targetCorrelationName);
					fromTable.addChild(targetTableListItem);
				}
			} else {
				// Without a FROM clause, only the target's table text is recorded; for a 1053 node
				// its first child is used.
				TDWalkerTree firstChild = (TDWalkerTree) fromTree.getChild(0);
				String firstChildText;

				if (firstChild.getType() != 989) {
					if (firstChild.getType() == 1053) {
						firstChildText = firstChild.getChild(0).getText();
						fromTree_FirstChildTxt = firstChild.getChild(0).toString();
					} else {
						firstChildText = firstChild.getText();
						fromTree_FirstChildTxt = firstChild.toString();
					}
				} else if (firstChild.getChild(1).getType() == 1053) {
					firstChildText = firstChild.getChild(1).getChild(0).getText();
					fromTree_FirstChildTxt = firstChild.getChild(1).getChild(0).toString();
				} else {
					firstChildText = firstChild.getChild(1).getText();
					fromTree_FirstChildTxt = firstChild.getChild(1).toString();
				}

				fromClauseTables.add(firstChildText);
			}

			boolean fromTableCreated;

			if (fromTable == null) {

				// create a from clause holding the target table.
				fromTable = (TDWalkerTree) _adaptor.create(
						397, "FROM");

				TDWalkerTree TableListItem = (TDWalkerTree) _adaptor.create(
						955, "TABLE_LIST_ITEM");

				TDWalkerTree correlationName = (TDWalkerTree) _adaptor.create(
						960, "TABLE_OR_VIEW_NAME");

				targetTblJoinExpr = (TDWalkerTree) _adaptor.create(
						945, fromTree_FirstChildTxt);

				fromTableCreated = true;

				correlationName.addChild(targetTblJoinExpr);

				TableListItem.addChild(correlationName);

				fromTable.addChild(TableListItem);
			} else {
				fromTableCreated = false;
			}

			// tableRefHashSet is a TreeSet, so tables are added in sorted order. Each name is
			// compared with targetTblJoinExpr, which holds the target at first and then the table
			// added last.
			Iterator tableRefIterator = (tableRefHashSet != null ? tableRefHashSet.iterator() : null);

			while (tableRefIterator != null && tableRefIterator.hasNext()) {
				String tableRef = (String) tableRefIterator.next();

				if (!fromClauseTables.contains(tableRef)
						&& !tableRef.equals(targetTblJoinExpr.getText())) {
					TDWalkerTree tableListItem = (TDWalkerTree) _adaptor.create(
							955, "TABLE_LIST_ITEM");

					TDWalkerTree correlationName = (TDWalkerTree) _adaptor.create(
							960, "TABLE_OR_VIEW_NAME");

					targetTblJoinExpr = (TDWalkerTree) _adaptor.create(
							945, tableRef);

					correlationName.addChild(targetTblJoinExpr);
					tableListItem.addChild(correlationName);
					fromTable.addChild(tableListItem);

					// A FROM built here is attached only when the first table is added. A nil node
					// holding the old first child and the FROM replaces that child, so the FROM
					// follows the target. If no table is added, the built FROM is never attached.
					if (fromTableCreated) {
						// the target and the new from clause replace the
						// first child of the statement.
						ArrayList newChildren = new ArrayList();
						TDWalkerTree newTable = new TDWalkerTree();
						newChildren.add((TDWalkerTree) fromTree.getChild(0));
						newChildren.add(fromTable);
						newTable.addChildren(newChildren);
						fromTree.replaceChildren(0, 0, newTable);
						fromTableCreated = false;
					}
				}
			}
		}
	}

	/**
	 * Walks up from the column to the nearest operator in the set, tracking the index of the child
	 * the walk came through. Of these, 916, 917, 918 and 920 are created elsewhere as =, >=, <=
	 * and <. The operand on the other side names the column. For c1 = DEFAULT the walk arrives
	 * through index 1, the last child, so child 0 is read and its leftmost leaf gives c1. No such
	 * ancestor gives null.
	 */
	public String getDefaultColumnFromPredicate(TDWalkerTree column) {

		String defaultColumnName = null;

		int columnPos = -911;

		Set ancestorOperators = new HashSet();
		ancestorOperators.add(915);
		ancestorOperators.add(921);
		ancestorOperators.add(916);
		ancestorOperators.add(917);
		ancestorOperators.add(918);
		ancestorOperators.add(919);
		ancestorOperators.add(920);
		ancestorOperators.add(921);

		TDWalkerTree ancestor = column;
		if (ancestor != null) {

			columnPos = column.getChildIndex();
		}
		while (ancestor != null
				&& !ancestorOperators.contains(ancestor.getType())) {

			columnPos = ancestor.getChildIndex();
			ancestor = (TDWalkerTree) ancestor.getParent();
		}

		// the column is the other operand of the comparison.
		if (ancestor != null) {
			if (columnPos == ancestor.getChildCount() - 1) {
				defaultColumnName = getColumnForDefaultFunction((TDWalkerTree) ancestor
						.getChild(columnPos - 1));
			} else {
				defaultColumnName = getColumnForDefaultFunction((TDWalkerTree) ancestor
						.getChild(columnPos + 1));
			}

		}

		return defaultColumnName;
	}

	/**
	 * Follows first children down to a leaf and returns its text. For OBJECT_NAME(t, c) this gives
	 * t, the first part.
	 */
	private String getColumnForDefaultFunction(TDWalkerTree node) {
		String colName = null;
		TDWalkerTree leafNode = node;
		while (leafNode != null && leafNode.getChildCount() != 0) {
			leafNode = (TDWalkerTree) leafNode.getChild(0);
		}

		if (leafNode != null) {
			colName = leafNode.getText();
		}
		return colName;
	}

	/**
	 * Only type 439 is handled, the type getTableForInsert checks. The walk climbs to the nearest
	 * 1001 ancestor and returns the one-based index of the child it came through, so the third
	 * value gives "3". Without such an ancestor, or for any other parent type, the result is null.
	 */
	public String getColumnPosOfDefaultFunction(int parentType,
			TDWalkerTree defaultFuncNode) {

		String computedColumnPosition = null;
		int columnPosition = -911;

		if (defaultFuncNode != null) {

			switch (parentType) {
			case 439:

				TDWalkerTree ancestor = defaultFuncNode;

				while (ancestor != null) {
					if (ancestor.getType() == 1001) {

						// positions are counted from one.
						computedColumnPosition = columnPosition + 1 + "";
						break;

					}
					columnPosition = ancestor.getChildIndex();
					ancestor = (TDWalkerTree) ancestor.getParent();
				}
				break;
			default:

				break;
			}
		}
		return computedColumnPosition;
	}

	/**
	 * The first child's text for a type 439 statement, and null otherwise.
	 */
	public String getTableForInsert(TDWalkerTree insertStmt) {
		String tbl = null;
		if (insertStmt != null && insertStmt.getType() == 439) {
			tbl = ((TDWalkerTree) insertStmt.getChild(0)).getText();
		}

		return tbl;
	}

	/**
	 * For types 836 and 323, lists the target, as schema.table when qualified. It then lists the
	 * first child of each TABLE_OR_VIEW_NAME in the FROM items, e.g. "s.t, a, b". A first child
	 * that is the FROM clause itself contributes no target. The trailing comma is cut at its last
	 * position after trimming.
	 */
	public String getTableForUpdateOrDelete(TDWalkerTree stmt) {
		String delimitedTblList = null;
		TDWalkerTree updateTable = null;
		String tableName = null;
		StringBuilder sb = null;

		if (stmt != null && (stmt.getType() == 836 || stmt.getType() == 323)) {
			updateTable = (TDWalkerTree) stmt.getChild(0);

			if (updateTable.getType() == 989) {
				String schemaName = updateTable
						.getChild(0).getText();
				String updateTableName = updateTable.getChild(1)
						.getText();

				tableName = schemaName + "." + updateTableName;

			} else if (updateTable.getType() != 397) {

				tableName = updateTable.getText();

			}

			if (sb == null) {
				sb = new StringBuilder();
			}

			if (tableName != null) {

				sb.append(tableName);
				sb.append(", ");
			}

			// add all tables present in the 'FROM' subclause.
			TDWalkerTree udapteFromClause = (TDWalkerTree) stmt
					.getFirstChildWithType(397);
			if (udapteFromClause != null) {
				List fromItems = udapteFromClause.getChildren();
				Iterator fromItemsIterator = (fromItems != null ? fromItems
						.iterator() : null);
				while (fromItemsIterator != null
						&& fromItemsIterator.hasNext()) {
					TDWalkerTree fromItem = (TDWalkerTree) fromItemsIterator
							.next();
					if (fromItem.getType() == 955) {

						TDWalkerTree tbl = (TDWalkerTree) fromItem
								.getFirstChildWithType(960);
						if (tbl != null) {
							sb.append(((TDWalkerTree) tbl.getChild(0)).getText());
							sb.append(", ");
						}
					}
				}
			}

			delimitedTblList = (sb != null ? sb.toString().trim() : null);
			delimitedTblList = (delimitedTblList != null ? delimitedTblList
					.substring(0, delimitedTblList.lastIndexOf(',')) : null);
		}

		return delimitedTblList;
	}

	/**
	 * Same listing for a query's FROM clause. Returns null without a FROM clause or without any
	 * TABLE_OR_VIEW_NAME item.
	 */
	public String getFromTablesForQuery(TDWalkerTree query) {

		String delimitedTblList = null;
		StringBuilder sb = null;

		if (query != null) {
			TDWalkerTree fromClause = (TDWalkerTree) query
					.getFirstChildWithType(397);

			if (fromClause != null) {
				List fromItems = fromClause.getChildren();
				Iterator fromItemsIterator = (fromItems != null ? fromItems
						.iterator() : null);
				while (fromItemsIterator != null
						&& fromItemsIterator.hasNext()) {
					TDWalkerTree fromItem = (TDWalkerTree) fromItemsIterator
							.next();
					if (fromItem.getType() == 955) {

						TDWalkerTree tbl = (TDWalkerTree) fromItem
								.getFirstChildWithType(960);
						if (tbl != null) {
							if (sb == null) {
								sb = new StringBuilder();
							}
							sb.append(((TDWalkerTree) tbl.getChild(0)).getText());
							sb.append(", ");
						}
					}
				}

				delimitedTblList = (sb != null ? sb.toString().trim() : null);
				delimitedTblList = (delimitedTblList != null ? delimitedTblList
						.substring(0, delimitedTblList.lastIndexOf(','))
						: null);
			}
		}
		return delimitedTblList;
	}

	/*
	 * Get the substring from string template that starts after the first
	 * 'from'.
	 */
	public String getFromTableList(StringTemplate sql) {
		// The first "from" in any case is used, so SELECT a FROM t, u gives "t, u". Text without
		// one gives null.
		String fromTableList = null;

		if (sql != null) {
			String sqlStr = sql.toString();
			int from = sqlStr.toLowerCase().indexOf("from");
			if (from >= 0) {
				fromTableList = sqlStr.substring(from + 4);
				if (fromTableList != null) {
					fromTableList = fromTableList.trim();
				}
			}
		}

		return fromTableList;
	}

	/*
	 * Append the tables to the existing from clause, or build 'FROM t1 [, t2
	 * [, ...]]' when there is none.
	 */
	public String rebuildFromClause(StringTemplate s, TreeSet<String> tables,
			boolean noTableOpSupported) {

		// With an existing clause, each table is appended as ", t" unless it starts with ${. It is
		// also skipped when it already appears as a whole word and isTableAliasFound does not
		// report it. Example: FROM a, b with tables {a, c} gives FROM a, b, c. Without a clause
		// the tables are listed as FROM a, c. Nothing is added when noTableOpSupported is true,
		// and an empty result gives null.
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

					// The \b word boundaries keep a table t from matching inside a longer name
					// such as tx. Both sides are lower-cased before matching.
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
	 * Expands a quantified comparison into plain comparisons joined by a conjunction. Quantifier
	 * types 58 and 144 join with OR and 161 with AND; the two are swapped when the operator's
	 * parent text is not. Any other quantifier gives null. Example: with a type 58 quantifier, x =
	 * q (1, 2) gives "x = 1  OR x = 2 ", the operand texts coming from getTranslatedText.
	 */
	public String getConditionTextOnlyIfQuantifiedLogicalPredicate(
			TDWalkerTree comparisonOp, TDWalkerTree quantifiedPredicate,
			TDWalkerTree left, TDWalkerTree right) {

		String retVal = null;

		boolean isNegatedExpression = false;
		String conj = null;

		String opValue = (comparisonOp != null ? comparisonOp.getText()
				: "<null>");
		int opType = (comparisonOp != null ? comparisonOp.getType() : -911);
		String quantifier = (quantifiedPredicate != null ? quantifiedPredicate
				.getText() : "<null>");

		TDWalkerTree parent = (comparisonOp != null ? (TDWalkerTree) comparisonOp
				.getParent()
				: null);

		if (parent != null && "not".equalsIgnoreCase(parent.getText())) {
			isNegatedExpression = true;
		}

		int quantifierType = (quantifiedPredicate != null ? quantifiedPredicate
				.getType() : -911);

		Iterator leftSideIterator = null;
		Iterator rightSideIterator = null;

		StringBuilder retValBuilder = new StringBuilder();

		ArrayList leftExpressions = new ArrayList();
		ArrayList rightExpressions = new ArrayList();

		switch (quantifierType) {
		case 58:
		case 144:
			conj = (isNegatedExpression ? " AND " : " OR ");
			break;
		case 161:
			conj = (isNegatedExpression ? " OR " : " AND ");
			break;
		default:
			return null;

		}

		// The first parenthesized list (1005) on each side, if any, supplies that side's operands.
		// It is flagged so later lookups skip it.
		TDWalkerTree leftList = getRootNodeForType(left, 1005);
		if (leftList != null) {
			leftList.setIgnoreWhileLookup();
			List leftChildren = leftList.getChildren();
			leftSideIterator = (leftChildren != null ? leftChildren.iterator() : null);
		}

		TDWalkerTree rightList = getRootNodeForType(right, 1005);
		if (rightList != null) {
			rightList.setIgnoreWhileLookup();
			List rightChildren = rightList.getChildren();
			rightSideIterator = (rightChildren != null ? rightChildren.iterator() : null);
		}

		// 1: single operand, 2: parenthesized list, 3: subquery
		int leftSideOpRhsCompExpressionSize;
		if (leftList != null) {
			leftSideOpRhsCompExpressionSize = 2;
			while (leftSideIterator != null && leftSideIterator.hasNext()) {
				leftExpressions.add(((TDWalkerTree) leftSideIterator.next()).getTranslatedText());
			}
		} else {
			leftSideOpRhsCompExpressionSize = 1;
			leftList = left;
			leftExpressions.add(leftList.getTranslatedText());
		}

		int rightScopeSize;
		if (rightList == null) {
			// Without a list, a right side containing a SELECT (709) is a subquery, and its select
			// items become the right operands. getSqlWithSelItem later renders each of them as its
			// own single-item query.
			if (getRootNodeForType(right, 709) != null) {
				rightScopeSize = 3;
				rightList = getRootNodeForType(right, 951);
				List selItems = rightList.getChildren();
				Iterator selItemsIterator = (selItems != null ? selItems.iterator() : null);
				while (selItemsIterator != null && selItemsIterator.hasNext()) {
					rightExpressions.add(((TDWalkerTree) selItemsIterator.next()).getTranslatedText());
				}
			} else {
				rightScopeSize = 1;
				rightList = right;
				rightExpressions.add(rightList.getTranslatedText());
			}
		} else {
			rightScopeSize = 2;
			while (rightSideIterator != null && rightSideIterator.hasNext()) {
				rightExpressions.add(((TDWalkerTree) rightSideIterator.next()).getTranslatedText());
			}
		}

		Iterator leftIterator = leftExpressions.iterator();
		Iterator rightIterator = rightExpressions.iterator();

		int sizeOfLeftIterator = leftExpressions.size();
		int sizeOfRightIterator = rightExpressions.size();

		switch (leftSideOpRhsCompExpressionSize) {
		case 1: {

			switch (rightScopeSize) {
			case 1: {
				retValBuilder.append(leftList.getTranslatedText());
				retValBuilder.append(' ');

				retValBuilder.append(opValue);
				retValBuilder.append(' ');
				retValBuilder.append(rightList.getTranslatedText());
				retValBuilder.append(' ');
				break;
			}
			case 2: {

				int counter = 0;
				while (rightIterator != null && rightIterator.hasNext()) {
					counter++;

					retValBuilder.append(leftList.getTranslatedText());
					retValBuilder.append(' ');

					retValBuilder.append(opValue);
					retValBuilder.append(' ');

					retValBuilder.append((String) rightIterator.next());
					retValBuilder.append(' ');

					if (counter < sizeOfRightIterator) {
						retValBuilder.append(conj);
					}

				}
				break;
			}
			case 3: {

				int counter = 0;
				while (rightIterator != null && rightIterator.hasNext()) {
					counter++;

					retValBuilder.append(leftList.getTranslatedText());
					retValBuilder.append(' ');

					retValBuilder.append(opValue);
					retValBuilder.append(' ');

					// The quantifier text is kept before the parenthesized query only for operator
					// types 917 to 920. For any other operator the query follows the operator
					// directly.
					switch (opType) {
					case 917:
					case 918:
					case 919:
					case 920: {
						retValBuilder.append(quantifier);
						retValBuilder.append(' ');
						break;

					}
					default:
						break;
					}

					retValBuilder.append('(');
					retValBuilder.append(getSqlWithSelItem(right, right
							.getChildren(), (String) rightIterator.next(),
							sizeOfRightIterator > 1));
					retValBuilder.append(')');

					if (counter < sizeOfRightIterator) {

						retValBuilder.append(conj);
					}

				}

				retValBuilder.append(' ');
				break;
			}
			default:
				break;
			}
			break;
		}

		// With a list on the left, every comparison is written with LIKE, whatever the operator. A
		// single left operand is matched against each right operand. Otherwise left and right
		// operands are paired by position, so the right side needs at least as many operands as
		// the left.
		case 2: {
			switch (rightScopeSize) {
			case 1:

				while (leftIterator != null && leftIterator.hasNext()) {

					retValBuilder.append((String) leftIterator.next());
					retValBuilder.append(" LIKE ");

					retValBuilder.append((String) rightExpressions.get(0));
					retValBuilder.append(' ');

					if (leftIterator.hasNext()) {
						retValBuilder.append(conj);
					}

				}

				break;

			case 2: {

				int counter = 0;

				// only one left operand but multiple right operands
				if (sizeOfLeftIterator == 1) {

					String leftExpr = (String) leftIterator.next();

					while (rightIterator != null && rightIterator.hasNext()) {
						counter++;

						retValBuilder.append(leftExpr);
						retValBuilder.append(" LIKE ");

						retValBuilder.append((String) rightIterator.next());

						if (counter < sizeOfRightIterator) {
							retValBuilder.append(conj);
						}

					}

				} else {

					while (leftIterator != null && leftIterator.hasNext()) {
						counter++;

						retValBuilder.append((String) leftIterator.next());
						retValBuilder.append(" LIKE ");

						retValBuilder.append((String) rightIterator.next());

						if (counter < sizeOfLeftIterator) {
							retValBuilder.append(conj);
						}

					}

				}

				retValBuilder.append(' ');

				break;
			}
			case 3: {

				int counter = 0;

				if (sizeOfLeftIterator == 1) {

					String leftExpr = (String) leftIterator.next();

					while (rightIterator != null && rightIterator.hasNext()) {
						counter++;

						retValBuilder.append(leftExpr);

						retValBuilder.append(" LIKE ");

						retValBuilder.append('(');

						retValBuilder.append(getSqlWithSelItem(right,
								right.getChildren(),
								(String) rightIterator.next(),
								sizeOfRightIterator > 1));

						retValBuilder.append(')');

						if (counter < sizeOfRightIterator) {
							retValBuilder.append(conj);
						}

					}

				} else {
					while (leftIterator != null && leftIterator.hasNext()) {
						counter++;

						retValBuilder.append((String) leftIterator.next());

						retValBuilder.append(" LIKE ");

						retValBuilder.append('(');

						retValBuilder.append(getSqlWithSelItem(right,
								right.getChildren(),
								(String) rightIterator.next(),
								sizeOfRightIterator > 1));

						retValBuilder.append(')');

						if (counter < sizeOfLeftIterator) {
							retValBuilder.append(conj);
						}

					}
				}

				retValBuilder.append(' ');
				break;
			}
			default:
				System.out
						.println(Messages.getString("TDTranslationHelper.72"));
				break;
			}

			break;
		}
		default:
			break;
		}

		if (retValBuilder.length() > 0) {
			retVal = retValBuilder.toString();
		}

		return retVal;
	}

	/**
	 * Handles only operators 917 to 920 against a subquery (709). Each entry of the first
	 * parenthesized list on the left is compared with the query reduced to the select item at the
	 * same position, giving "(a) op q (SELECT ...) " for each pair. Pairs are joined with AND for
	 * quantifier type 161 and with OR otherwise, and pairing stops at the shorter side. Other
	 * shapes, or a null quantifier, give null.
	 */
	public String getConditionTextOnlyIfSetBasedLogicalPredicate(
			TDWalkerTree selItemlistContainer, TDWalkerTree additionalTeradataSearchOp,
			TDWalkerTree incumbentPredicate, TDWalkerTree extendBy) {

		String retVal = null;
		int queryExpression = extendBy.getType();
		int additionalTeradataSearchOpType = additionalTeradataSearchOp
				.getType();
		selItemlistContainer.getChildren();
		StringBuilder sb = new StringBuilder();

		if (incumbentPredicate != null) {

			String conj = (incumbentPredicate.getType() == 161 ? " AND "
					: " OR ");

			// get op value.
			String opValue = extendBy.getText();

			// get quantifier text
			String conditionOrClause = incumbentPredicate.getText();

			switch (queryExpression) {

			case 917:
			case 918:
			case 919:
			case 920: {

				if (additionalTeradataSearchOpType == 709) {
					TDWalkerTree orExprList = getRootNodeForType(
							selItemlistContainer,
							1005);

					TDWalkerTree selListItems = getRootNodeForType(
							additionalTeradataSearchOp,
							951);

					if (orExprList != null) {
						List orExprChildren = orExprList.getChildren();
						List selListChildren = selListItems.getChildren();
						int sCount = (orExprChildren != null ? orExprChildren
								.size() : 0);

						int listNo = 0;

						Iterator orExprChildrenIterator = orExprChildren
								.iterator();

						Iterator selListItemsIterator = selListChildren.iterator();

						while (orExprChildrenIterator.hasNext()
								&& selListItemsIterator.hasNext()) {
							listNo++;
							TDWalkerTree orExprChild = (TDWalkerTree) orExprChildrenIterator
									.next();

							TDWalkerTree selListItem = (TDWalkerTree) selListItemsIterator
									.next();

							sb.append("(");
							sb.append(orExprChild.getTranslatedText());
							sb.append(")");
							sb.append(" ");
							sb.append(opValue);
							sb.append(" ");
							sb.append(conditionOrClause);
							sb.append(" ");

							sb.append("(");

							sb.append(getSqlWithSelItem(additionalTeradataSearchOp,
									additionalTeradataSearchOp.getChildren(),
									selListItem.getTranslatedText(),
									selListChildren.size() > 1));

							sb.append(")");

							sb.append(" ");

							if (listNo < sCount) {
								sb.append(conj);
								sb.append(" ");
							}

						}

						retVal = sb.toString();

					}
				}

				break;
			}

			default:

				retVal = null;
				break;

			}

		}

		return retVal;
	}

	/**
	 * Only for an = operator (916) whose parent text is not: ALL becomes ANY, and any other
	 * quantifier becomes ALL. Otherwise the quantifier's own text is returned, or an empty string
	 * for null.
	 */
	public String getCorrectQuantifierIfNegatedExpression(
			TDWalkerTree predicateNode, TDWalkerTree quantifier) {

		String retVal = (quantifier != null ? quantifier.getText() : "");

		TDWalkerTree parent = (predicateNode != null ? (TDWalkerTree) predicateNode
				.getParent()
				: null);

		if (predicateNode != null
				&& predicateNode.getType() == 916
				&& quantifier != null && parent != null
				&& "not".equalsIgnoreCase(parent.getText())) {
			if ("ALL".equalsIgnoreCase(quantifier.getText())) {
				retVal = "ANY";
			} else {
				retVal = "ALL";

			}
		}

		return retVal;
	}

	/**
	 * Starts the IN-range rewrite at the condition's first child. AND (926) and OR (928) nodes are
	 * walked, a nested CONDITION_LIST (1002) is left alone, and anything else is tried as an IN
	 * predicate.
	 */
	public void doRangeTranslation(TDWalkerTree condition) {

		if (condition != null) {

			TDWalkerTree condNode = (TDWalkerTree) condition.getChild(0);
			int condNodeType = condNode.getType();

			switch (condNodeType) {

			case 926:
			case 928: {
				processAndOrConditionSubExpression(condNode);
				break;
			}

			case 1002: {
				break;
			}
			default: {
				processInCondition(condNode);
				break;
			}
			}
		}

	}

	/**
	 * A negated IN (924) is examined through its first child, so the rewrite replaces the inner IN
	 * and the negation stays above it. For an IN (923), the first compound expression is the
	 * operand. The following child must be a compound expression whose first child holds the value
	 * list (1005).
	 */
	private void processInCondition(TDWalkerTree inCondition) {

		TDWalkerTree condNode = inCondition;

		int condNodeType = (condNode != null ? condNode.getType() : -911);

		if (condNode != null) {

			// negated IN: look at the IN node below.
			if (condNodeType == 924) {
				condNode = (TDWalkerTree) condNode.getChild(0);
				condNodeType = condNode.getType();
			}

			if (condNodeType == 923) {

				TDWalkerTree comValExpr = (TDWalkerTree) condNode
						.getFirstChildWithType(1010);

				int condListIndex = comValExpr.getChildIndex();

				condNode.getChildCount();

				TDWalkerTree condList = (TDWalkerTree) condNode
						.getChild(condListIndex + 1);

				if (condList.getType() == 1010) {
					TDWalkerTree rootNodeforSubCompExpr = (TDWalkerTree) ((TDWalkerTree) condList
							.getChild(0)).getFirstChildWithType(1005);

					if (rootNodeforSubCompExpr != null) {

						rootNodeforSubCompExpr.getChildIndex();

						processInConditionForConstantRange(comValExpr,
								rootNodeforSubCompExpr, condNode);
					}
				}

			}
		}

	}

	/*
	 * Range values of an IN list become ">= low AND <= high" conditions; the
	 * remaining values stay in an IN predicate joined with OR.
	 */
	private void processInConditionForConstantRange(TDWalkerTree inOperand,
			TDWalkerTree rExprListNode, TDWalkerTree inCondition) {

		// Example: x IN (<range 1 to 5>, 9) becomes CONDITION_LIST((x >= 1 AND x <= 5) OR x IN
		// (9)). Several ranges are chained to the left, so three give ((r1 OR r2) OR r3). Nothing
		// changes when the list has no range entry (1007); the type is read two levels below each
		// list entry.
		TDWalkerTree or_in_ConjNode = null;
		TDWalkerTree andConjNode = null;
		Iterator it = null;

		// values that are not ranges
		ArrayList operationList = null;

		// range values
		ArrayList rangeList = null;

		if (inOperand != null && rExprListNode != null
				&& inCondition != null) {

			List selExprContainers = rExprListNode.getChildren();

			if (selExprContainers != null) {
				it = selExprContainers.iterator();
			}

			while (it != null && it.hasNext()) {
				TDWalkerTree val = (TDWalkerTree) it.next();

				TDWalkerTree valueNode = (TDWalkerTree) ((TDWalkerTree) val.getChild(0)).getChild(0);

				int valNodeType = valueNode.getType();

				if (valNodeType == 1007) {

					if (rangeList == null) {
						rangeList = new ArrayList();
					}
					rangeList.add(valueNode);

				}

				if (valNodeType != 1007) {

					if (operationList == null) {
						operationList = new ArrayList();
					}
					operationList.add(val);

				}

			}

			TDWalkerTree andTree = null;

			if (rangeList != null && rangeList.size() > 0) {

				for (int i = 0; i < rangeList.size(); i++) {

					TDWalkerTree range = (TDWalkerTree) rangeList.get(i);

					// Two copies of the operand are made because each comparison needs its own
					// operand node.
					TDWalkerTree tree = (TDWalkerTree) _adaptor
							.dupTree(inOperand);

					TDWalkerTree tree0 = (TDWalkerTree) _adaptor
							.dupTree(inOperand);

					TDWalkerTree tree1 = (TDWalkerTree) _adaptor.create(
							917, ">=");

					TDWalkerTree tree2 = (TDWalkerTree) _adaptor.create(
							918, "<=");

					TDWalkerTree leftChild = (TDWalkerTree) range.getChild(0);
					TDWalkerTree rightChild = (TDWalkerTree) range.getChild(1);

					TDWalkerTree compNode1 = (TDWalkerTree) _adaptor.create(
							1010, "COMPOUND_EXPR");

					TDWalkerTree subComp1 = (TDWalkerTree) _adaptor.create(
							1011, "SUB_EXPR");

					TDWalkerTree function1 = (TDWalkerTree) _adaptor.create(
							1039, "NUMBER_CONSTANT");

					// The range bounds are moved, not copied, into NUMBER_CONSTANT wrappers.
					// freshenParentAndChildIndexes then updates their parent and index data.
					function1.addChild(leftChild);

					leftChild.freshenParentAndChildIndexes();

					subComp1.addChild(function1);

					compNode1.addChild(subComp1);

					tree1.addChild(tree);
					tree1.addChild(compNode1);

					TDWalkerTree compNode2 = (TDWalkerTree) _adaptor.create(
							1010, "COMPOUND_EXPR");

					TDWalkerTree subComp2 = (TDWalkerTree) _adaptor.create(
							1011, "SUB_EXPR");

					TDWalkerTree function2 = (TDWalkerTree) _adaptor.create(
							1039, "NUMBER_CONSTANT");

					function2.addChild(rightChild);

					rightChild.freshenParentAndChildIndexes();

					subComp2.addChild(function2);

					compNode2.addChild(subComp2);

					tree2.addChild(tree0);
					tree2.addChild(compNode2);

					if (andTree == null) {
						andConjNode = (TDWalkerTree) _adaptor.create(
								926, "AND");

						andConjNode.addChild(tree1);
						andConjNode.addChild(tree2);

						andTree = andConjNode;

					} else {

						// The previous tree, a single AND or an OR chain, becomes the left child
						// of a new OR whose right child is this range's AND.
						TDWalkerTree andCjn1 = andConjNode;

						TDWalkerTree andCjn = (TDWalkerTree) _adaptor.create(
								926, "AND");

						andCjn.addChild(tree1);
						andCjn.addChild(tree2);

						andTree = andCjn;

						andConjNode = (TDWalkerTree) _adaptor.create(
								928, "OR");

						andConjNode.addChild(andCjn1);
						andConjNode.addChild(andTree);

					}
				}

				if (operationList != null && operationList.size() > 0) {

					or_in_ConjNode = (TDWalkerTree) _adaptor.create(
							928, "OR");

					TDWalkerTree inClause = (TDWalkerTree) _adaptor.create(
							923, "IN");

					TDWalkerTree firstChild = (TDWalkerTree) _adaptor
							.dupTree(inOperand);

					TDWalkerTree term_expr_list = (TDWalkerTree) _adaptor.create(
							1005,
							"PAREN_SCLAR_EXPRESSION");

					for (int j = 0; j < operationList.size(); j++) {

						TDWalkerTree valueNode = (TDWalkerTree) operationList.get(j);

						// move the value from the original list.
						rExprListNode.deleteChild(valueNode.getChildIndex());

						term_expr_list.addChild(valueNode);

						valueNode.freshenParentAndChildIndexes();
					}

					inClause.addChild(firstChild);

					TDWalkerTree tdcompNode = (TDWalkerTree) _adaptor.create(
							1010, "COMPOUND_EXPR");

					TDWalkerTree subCompNode = (TDWalkerTree) _adaptor.create(
							1011, "SUB_EXPR");

					subCompNode.addChild(term_expr_list);
					tdcompNode.addChild(subCompNode);

					inClause.addChild(tdcompNode);

					or_in_ConjNode.addChild(andConjNode);
					or_in_ConjNode.addChild(inClause);
				}

				// The rewritten predicate is wrapped in its own CONDITION_LIST and placed at the
				// IN node's position in its parent.
				TDWalkerTree condnList = (TDWalkerTree) inCondition
						.getParent();

				int condnListIndex = inCondition.getChildIndex();

				TDWalkerTree condition = (TDWalkerTree) _adaptor.create(
						1002, "CONDITION_LIST");

				if (or_in_ConjNode != null) {
					condition.addChild(or_in_ConjNode);
				} else {
					condition.addChild(andConjNode);
				}

				// replace the original in condition with the changed one.
				condnList.replaceChildren(condnListIndex, condnListIndex,
						condition);

			}
		}

	}

	/**
	 * The left operand is walked again when it is itself AND or OR. The right operand is always
	 * handed to processInCondition, which acts only on types 924 and 923.
	 */
	private void processAndOrConditionSubExpression(TDWalkerTree condExprNode) {

		if (condExprNode != null) {

			TDWalkerTree leftOperand;
			TDWalkerTree rightOperand;

			condExprNode.getType();

			leftOperand = (TDWalkerTree) condExprNode.getChild(0);
			rightOperand = (TDWalkerTree) condExprNode.getChild(1);

			int leftOperandTreeType = leftOperand.getType();
			int rightOperandTreeType = rightOperand.getType();

			switch (leftOperandTreeType) {
			case 926:
			case 928:

				processAndOrConditionSubExpression(leftOperand);

				break;
			case 1002: {
				break;
			}
			default: {
				processInCondition(leftOperand);
				break;
			}
			}

			switch (rightOperandTreeType) {
			case 1002: {
				break;
			}
			default: {

				processInCondition(rightOperand);
				break;
			}

			}
		}
	}

	/*
	 * Builds "(SELECT items AS target names FROM (source) alias) alias" so
	 * the target column names become aliases of the source select items.
	 */
	public TDWalkerTree makeParmColumnAsAlias(TDWalkerTree source_cond_ref,
			TDWalkerTree tgtProj, TDWalkerTree tgtRel) throws TDTranslationLimitationException {

		// Example: take a source (SELECT a, SUM(b) FROM t GROUP BY a) whose SUM is found as a 1026
		// or 1027 node, with target names (x, y) and relation d. The result is (SELECT a AS x, G
		// AS y FROM (SELECT a, SUM(b) AS G FROM t GROUP BY a) d) d, with G generated. Returns null
		// when tgtProj is null.
		TDWalkerTree outerSubQueryExpression = null;
		TDWalkerTree src_name_alias = null;
		Iterator it = null;
		TDWalkerTree source_atn = null;
		TDWalkerTree tgt_alias = null;

		if (tgtProj != null) {

			TDWalkerTree outerSelectExpr = (TDWalkerTree) _adaptor.create(
					950, "SELECT_EXPR");

			TDWalkerTree selectTdWalkerTree = (TDWalkerTree) _adaptor.create(
					709, "select");

			TDWalkerTree sel_ref_list = (TDWalkerTree) _adaptor.create(
					951, "SELECT_LIST");

			TDWalkerTree sel_ref_list_expr = getRootNodeForType(source_cond_ref,
					951);

			if (sel_ref_list_expr != null) {

				// A star first item cannot be paired with target names by position, so it stops
				// the translation. The source list is flagged after that check.
				if (sel_ref_list_expr.getChild(0).getType() == 912) {
					throw new TDTranslationLimitationException(
							"STAR encountered in a select list of derived table. Enumerate the select list columns explicitly ",
							TDTranslationLimitationException.FATAL);
				}

				sel_ref_list_expr.setIgnoreWhileLookup();
				List selRefExprList = sel_ref_list_expr.getChildren();

				it = (selRefExprList != null ? selRefExprList.iterator() : null);

			}

			List tgt_proj_expr_list = tgtProj.getChildren();

			// A leaf tgtProj is itself the single target name.
			if (tgt_proj_expr_list == null) {

				tgt_proj_expr_list = new ArrayList();
				tgt_proj_expr_list.add(tgtProj);
			}

			Iterator proj_it = (tgt_proj_expr_list != null ? tgt_proj_expr_list
					.iterator() : null);

			// Target names and select items are paired by position, and the loop stops when either
			// side runs out.
			while (proj_it != null && proj_it.hasNext() && it != null
					&& it.hasNext()) {

				TDWalkerTree tgt_names = (TDWalkerTree) proj_it.next();

				// next select item of the source.
				TDWalkerTree refref_selItem;
				// Children of the source list whose type is not SELECT_ITEM (990) are skipped.
				for (refref_selItem = (TDWalkerTree) it.next(); refref_selItem.getType() != 990; refref_selItem = (TDWalkerTree) it
						.next()) {
				}

				TDWalkerTree new_refref_selItem = (TDWalkerTree) _adaptor
						.dupTree(refref_selItem);

				TDWalkerTree selItem_aliasname = (TDWalkerTree) new_refref_selItem
						.getFirstChildWithType(947);

				source_atn = null;
				if (selItem_aliasname != null) {
					source_atn = (TDWalkerTree) selItem_aliasname.getChild(0);
					// The item's own alias is removed from the copy, since the target name takes
					// its place. The old alias is kept in source_atn for the function reference
					// below.
					new_refref_selItem.deleteChild(selItem_aliasname.getChildIndex());
				}

				// the target name becomes the alias of the item.
				TDWalkerTree new_alias = (TDWalkerTree) _adaptor.create(
						947, "ALIAS_NAME");

				new_alias.addChild((TDWalkerTree) _adaptor.dupTree(tgt_names));
				new_refref_selItem.addChild(new_alias);

				// a function is referenced by the alias of the source item.
				if (checkSelectItemIsAggregateOrAnalyticalFn(new_refref_selItem)) {

					if (selItem_aliasname == null) {

						TDWalkerTree generatedAlias = (TDWalkerTree) _adaptor.create(
								947, "ALIAS_NAME");

						tgt_alias = (TDWalkerTree) _adaptor.create(
								945, _alias
										.getNextAlias());

						generatedAlias.addChild(tgt_alias);

						// The alias is added to the original source item, not to the copy, so the
						// derived table built below from source_cond_ref exposes it.
						refref_selItem.addChild(generatedAlias);

					}

					if (source_atn != null) {
						replaceFunctionWithAlias(new_refref_selItem, source_atn);

					} else {
						replaceFunctionWithAlias(new_refref_selItem,
								tgt_alias);

					}

				}

				sel_ref_list.addChild(new_refref_selItem);

			}

			TDWalkerTree innerSubQueryFrom_entity = (TDWalkerTree) _adaptor.create(
					397, "from");

			if (tgtRel != null) {
				src_name_alias = (TDWalkerTree) _adaptor.create(
						947, "ALIAS_NAME");

				src_name_alias.addChild(tgtRel);

			}

			TDWalkerTree tbl_or_ref_list = (TDWalkerTree) _adaptor.create(
					955, "TABLE_LIST_ITEM");
			TDWalkerTree _sel_expr = (TDWalkerTree) _adaptor.create(
					950, "SELECT_EXPR");

			// source_cond_ref is copied only after the loop, so the inner query includes the
			// aliases generated in it.
			_sel_expr.addChild((Tree) _adaptor.dupTree(source_cond_ref));
			_sel_expr.addChild((Tree) _adaptor.dupTree(src_name_alias));

			tbl_or_ref_list.addChild(_sel_expr);
			innerSubQueryFrom_entity.addChild(tbl_or_ref_list);

			selectTdWalkerTree.addChild(sel_ref_list);
			selectTdWalkerTree.addChild(innerSubQueryFrom_entity);

			outerSelectExpr.addChild(selectTdWalkerTree);
			outerSelectExpr.addChild((Tree) _adaptor.dupTree(src_name_alias));

			outerSubQueryExpression = outerSelectExpr;
		}
		return outerSubQueryExpression;
	}

	/*
	 * Turns the Teradata data type conversion attributes of an expression
	 * into an ANSI CAST; the remaining attributes are kept in a conversion
	 * clause.
	 */
	public TDWalkerTree replaceWithCastIfNeeded(TDWalkerTree data_type_expr) {
		// Returns null when the expression has no conversion-attribute child (1009). The
		// attributes node of data_type_expr is changed in place: the attributes used here are
		// deleted from it, and an emptied node is removed from its parent. When a format, type,
		// modifier or character set is found, the result is
		// COMPOUND_EXPR(SUB_EXPR(CONVERSION_FUNCTION(CAST(...))), remaining attributes,
		// TD_CONVERSION_CLAUSE). Otherwise it is the expression copy with the conversion clause
		// appended.
		TDWalkerTree out_tree = null;
		TDWalkerTree remainingAttributes = null;
		TDWalkerTree conversionFunction = (TDWalkerTree) _adaptor
				.create(1037, "CONVERSION_FUNCTION");
		TDWalkerTree conversionClause = null;
		TDWalkerTree formatClause = null;
		TDWalkerTree typeClause = null;
		TDWalkerTree titleClause = null;
		TDWalkerTree namedClause = null;
		TDWalkerTree charSetClauseNode = null;
		TDWalkerTree charSetClause = null;
		TDWalkerTree castCompoundExpr = null;

		// The copy is the cast operand. processExpressionForDataAttributes applies its attributes
		// to it, and its own attribute child is then removed, so the attributes appear only in the
		// nodes built below.
		TDWalkerTree projectionExprRoot = (TDWalkerTree) _adaptor.dupTree(data_type_expr);

		if ((TDWalkerTree) projectionExprRoot.getFirstChildWithType(1009) != null) {
			projectionExprRoot = processExpressionForDataAttributes(projectionExprRoot);
			TDWalkerTree attributes = (TDWalkerTree) projectionExprRoot.getFirstChildWithType(1009);
			if (attributes != null) {
				projectionExprRoot.deleteChild(attributes.getChildIndex());
			}
		}

		TDWalkerTree tdConversionAttributesNode = (TDWalkerTree) data_type_expr.getFirstChildWithType(1009);

		if (tdConversionAttributesNode != null) {
			// Each attribute is found with the ignore-aware lookup, flagged, copied and deleted at
			// its current index, so later lookups in the same node do not return it.
			TDWalkerTree namedNode = getRootNodeForType(tdConversionAttributesNode, 155);
			if (namedNode != null) {
				namedNode.setIgnoreWhileLookup();
				namedClause = (TDWalkerTree) _adaptor.dupTree(namedNode);
				_adaptor.deleteChild(tdConversionAttributesNode, namedNode.getChildIndex());
			}

			TDWalkerTree titleNode = getRootNodeForType(tdConversionAttributesNode, 524);
			if (titleNode != null) {
				titleNode.setIgnoreWhileLookup();
				titleClause = (TDWalkerTree) _adaptor.dupTree(titleNode);
				_adaptor.deleteChild(tdConversionAttributesNode, titleNode.getChildIndex());
			}

			TDWalkerTree formatNode = getRootNodeForType(tdConversionAttributesNode, 94);
			TDWalkerTree typeNode = getRootNodeForType(tdConversionAttributesNode, 1013);
			if (formatNode != null) {
				formatNode.setIgnoreWhileLookup();
				// a format following the data type goes into the cast.
				if (typeNode != null && formatNode.getChildIndex() > typeNode.getChildIndex()) {
					formatClause = (TDWalkerTree) _adaptor.dupTree(formatNode);
				}
				_adaptor.deleteChild(tdConversionAttributesNode, formatNode.getChildIndex());
			}

			if (typeNode != null) {
				typeNode.setIgnoreWhileLookup();
				typeClause = (TDWalkerTree) _adaptor.dupTree(typeNode);
				_adaptor.deleteChild(tdConversionAttributesNode, typeNode.getChildIndex());
				// The character set is looked for only when a type was found, and only after the
				// type was deleted.
				charSetClauseNode = getRootNodeForType(tdConversionAttributesNode, 231);
				if (charSetClauseNode != null) {
					charSetClauseNode.setIgnoreWhileLookup();
					charSetClause = (TDWalkerTree) _adaptor.dupTree(charSetClauseNode);
					_adaptor.deleteChild(tdConversionAttributesNode, charSetClauseNode.getChildIndex());
				}
			}

			TDWalkerTree typeModifierNode = getRootNodeForType(tdConversionAttributesNode, 1038);
			if (typeModifierNode != null) {
				typeModifierNode.setIgnoreWhileLookup();
				_adaptor.dupTree(typeModifierNode);
				_adaptor.deleteChild(tdConversionAttributesNode, typeModifierNode.getChildIndex());
			}

			// An attributes node with nothing left is removed from the original expression.
			// Otherwise a copy of what remains travels with the cast.
			if (tdConversionAttributesNode.getChildCount() <= 0) {
				TDWalkerTree parent = (TDWalkerTree) tdConversionAttributesNode.getParent();
				_adaptor.deleteChild(parent, tdConversionAttributesNode.getChildIndex());
			} else {
				remainingAttributes = (TDWalkerTree) _adaptor.dupTree(tdConversionAttributesNode);
			}

			if (formatNode != null || typeNode != null || typeModifierNode != null || charSetClauseNode != null) {

				castCompoundExpr = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
				TDWalkerTree castSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
				TDWalkerTree castNode = (TDWalkerTree) _adaptor.create(69, "CAST");

				castNode.addChild(projectionExprRoot);

				if (typeClause != null) {
					castNode.addChild(typeClause);
				}
				if (typeModifierNode != null) {
					// The modifier's one or two children are attached directly to the CAST node,
					// after the type.
					if (typeModifierNode.getChildCount() == 1) {
						castNode.addChild((TDWalkerTree) typeModifierNode.getChild(0));
					} else {
						castNode.addChild((TDWalkerTree) typeModifierNode.getChild(0));
						castNode.addChild((TDWalkerTree) typeModifierNode.getChild(1));
					}
				}
				if (formatClause != null) {
					castNode.addChild(formatClause);
				}
				if (charSetClause != null) {
					castNode.addChild(charSetClause);
				}
				conversionFunction.addChild(castNode);
				castSubExpr.addChild(conversionFunction);
				castCompoundExpr.addChild(castSubExpr);
				if (remainingAttributes != null) {
					castCompoundExpr.addChild(remainingAttributes);
				}
				out_tree = castCompoundExpr;
			}

			if (titleClause != null) {
				conversionClause = (TDWalkerTree) _adaptor.create(1009, "TD_CONVERSION_CLAUSE");
				conversionClause.addChild(titleClause);
			}

			if (namedClause != null) {
				if (conversionClause == null) {
					conversionClause = (TDWalkerTree) _adaptor.create(1009, "TD_CONVERSION_CLAUSE");
				}

				conversionClause.addChild(namedClause);
			}

			// A null conversionClause, meaning no title and no named attribute, is ignored by
			// addChild.
			if (castCompoundExpr != null) {
				castCompoundExpr.addChild(conversionClause);
			} else {
				projectionExprRoot.addChild(conversionClause);
				out_tree = projectionExprRoot;
			}

		}

		return out_tree;
	}

	/**
	 * Applies two attributes by wrapping a copy of the expression's first SUB_EXPR child. A format
	 * that comes before the data type, or has no data type at all, gives
	 * COMPOUND_EXPR(SUB_EXPR(UDF(TERADATA_UTILITIES.APPLY_FORMAT, argument, format))). A 162
	 * attribute gives UPPER(argument) inside a STRING_FUNCTION. Without either attribute the input
	 * node itself is returned.
	 */
	private TDWalkerTree processExpressionForDataAttributes(TDWalkerTree data_type_expr) {

		TDWalkerTree _tdCompoundExprTree = null;

		if (data_type_expr != null) {

			_tdCompoundExprTree = data_type_expr;

			TDWalkerTree typeConversionAttribute = (TDWalkerTree) data_type_expr.getFirstChildWithType(1009);

			if (typeConversionAttribute != null) {

				TDWalkerTree dataType = (TDWalkerTree) typeConversionAttribute.getFirstChildWithType(1013);

				int dataTypeIndex = (dataType != null ? dataType.getChildIndex() : -911);

				TDWalkerTree dateFormat = (TDWalkerTree) typeConversionAttribute
						.getFirstChildWithType(94);

				int dateFormatIndex = (dateFormat != null ? dateFormat.getChildIndex() : -911);

				// a format that does not follow a data type is applied with
				// TERADATA_UTILITIES.APPLY_FORMAT(expr, format).
				if (dateFormatIndex != -911
						&& (dataTypeIndex == -911 || dateFormatIndex < dataTypeIndex)) {

					TDWalkerTree compExpr = (TDWalkerTree) _adaptor
							.create(
									1010,
									"COMPOUND_EXPR");
					TDWalkerTree subCompExpr = (TDWalkerTree) _adaptor
							.create(
									1011,
									"SUB_EXPR");

					TDWalkerTree applyFormatFunc = (TDWalkerTree) _adaptor
							.create(
									977,
									"UDF");

					TDWalkerTree puFuncObjNode = (TDWalkerTree) _adaptor
							.create(
									989,
									"OBJECT_NAME");

					TDWalkerTree fnArgNode = (TDWalkerTree) _adaptor
							.create(
									945,
									"TERADATA_UTILITIES");

					TDWalkerTree applyFormatId = (TDWalkerTree) _adaptor
							.create(
									945,
									"APPLY_FORMAT");
					puFuncObjNode.addChild(fnArgNode);
					puFuncObjNode.addChild(applyFormatId);

					applyFormatFunc.addChild(puFuncObjNode);

					TDWalkerTree argumentsWalkerTree = (TDWalkerTree) data_type_expr
							.getFirstChildWithType(1011);

					applyFormatFunc.addChild((TDWalkerTree) _adaptor
							.dupTree(argumentsWalkerTree));

					TDWalkerTree argument_compExpr = (TDWalkerTree) _adaptor
							.create(
									1010,
									"COMPOUND_EXPR");
					TDWalkerTree argument_subCompExpr = (TDWalkerTree) _adaptor
							.create(
									1011,
									"SUB_EXPR");

					// The format node's first child text, quotes and all, becomes an identifier
					// node used as the second argument.
					String fmt = dateFormat.getChild(0).toString();

					argument_subCompExpr.addChild((TDWalkerTree) _adaptor
							.create(
									945, fmt));
					argument_compExpr.addChild(argument_subCompExpr);
					applyFormatFunc.addChild(argument_compExpr);

					subCompExpr.addChild(applyFormatFunc);

					compExpr.addChild(subCompExpr);

					_tdCompoundExprTree = compExpr;
				}

				// UPPERCASE attribute: wrap the expression in UPPER().
				if (((TDWalkerTree) typeConversionAttribute
						.getFirstChildWithType(162)) != null) {

					System.out
							.println("Handle upper casing data attribute.");

					TDWalkerTree compExpr = (TDWalkerTree) _adaptor
							.create(
									1010,
									"COMPOUND_EXPR");
					TDWalkerTree subCompExpr = (TDWalkerTree) _adaptor
							.create(
									1011,
									"SUB_EXPR");

					TDWalkerTree stringFunctionNode = (TDWalkerTree) _adaptor
							.create(
									1034,
									"STRING_FUNCTION");

					TDWalkerTree upperFuncNode = (TDWalkerTree) _adaptor
							.create(
									162,
									"UPPER");

					TDWalkerTree argumentsWalkerTree = (TDWalkerTree) data_type_expr
							.getFirstChildWithType(1011);

					upperFuncNode.addChild((TDWalkerTree) _adaptor
							.dupTree(argumentsWalkerTree));
					stringFunctionNode.addChild(upperFuncNode);
					subCompExpr.addChild(stringFunctionNode);
					compExpr.addChild(subCompExpr);
					_tdCompoundExprTree = compExpr;
				}
			}
		}

		return _tdCompoundExprTree;
	}

	/*
	 * An alias is needed when the expression is a top level select item
	 * without an alias.
	 */
	public boolean checkIfAliasNeededForCast(TDWalkerTree data_type_expr) {

		// Climbs from the expression's parent. More than one COMPOUND_EXPR (1010) above it means
		// the expression is nested in a larger one. Reaching a SELECT_ITEM (990) records whether
		// that item has an ALIAS_NAME, and the climb then stops unless the next parent is a
		// SELECT_LIST (951). Example: a cast directly under a select item without an alias gives
		// true; one inside another expression, or outside any select item, gives false.
		boolean isAliasNeeded = false;

		int compCount = 0;
		int aliasFound = 0;
		boolean selectItemFound = false;

		TDWalkerTree root = (data_type_expr != null ? (TDWalkerTree) _adaptor
				.getParent(data_type_expr) : null);
		while (root != null && compCount < 2) {
			if (1010 == root.getType()) {
				compCount++;
			}

			if (990 == root.getType()) {
				aliasFound = root.getFirstChildWithType(947) != null ? 1
						: 0;
				selectItemFound = true;
			}

			root = (TDWalkerTree) _adaptor.getParent(root);

			if (selectItemFound && 951 != root.getType()) {
				root = null;
			}
		}

		if (compCount < 2 && aliasFound == 0 && selectItemFound) {
			isAliasNeeded = true;

		}
		return isAliasNeeded;
	}

	/*
	 * Builds the cast of an expression to the given type, or applies the
	 * format when no type is given.
	 */
	public String getCastFunction(StringTemplate expr_atn, String expr_return_type,
			StringTemplate len_atn, StringTemplate scale_atn, String _format, String sessionCharSet, boolean requiresAlias) {

		// A NULL literal is returned as NULL without any cast. For an interval type the precision
		// in parentheses is taken out: INTERVAL DAY(2) TO SECOND gives the type INTERVAL DAY TO
		// SECOND and precision 2. For an operand ending in ' DAY TO SECOND, the text after the
		// last quote, cut at any parenthesis, gives the format 'DAY TO SECOND'.
		String value = null;
		String name = (expr_atn != null ? expr_atn.toString() : null);
		String precision = (len_atn != null ? len_atn.toString() : null);
		String scale = (scale_atn != null ? scale_atn.toString() : null);
		StringBuilder buffer = new StringBuilder();

		if (name != null) {
			if ("NULL".equalsIgnoreCase(name)) {
				return "NULL";
			}

			if (expr_return_type != null) {
				StringTemplate template;
				if (expr_return_type.startsWith("INTERVAL")) {
					// the precision in parentheses is taken out of the type.
					int lindex = expr_return_type.indexOf('(');
					int rindex = expr_return_type.indexOf(')');
					if (lindex > 0 && rindex > lindex) {
						buffer.append(expr_return_type.substring(0, lindex));
						buffer.append(expr_return_type.substring(rindex + 1));
						precision = expr_return_type.substring(lindex + 1, rindex);
						expr_return_type = buffer.toString();
					}
					String lepre = name.trim();
					String _cfe = lepre.substring(lepre.lastIndexOf("'") + 1);
					int parenIndex = _cfe.indexOf('(');
					if (parenIndex > 0) {
						_cfe = _cfe.substring(0, parenIndex);
					}
					_cfe = '\'' + _cfe.trim() + '\'';
					String typeFuncName = getTypeFunctionName(expr_return_type);

					template = _templates.getTemplateDefinition("cast_to_interval");
					template.reset();
					template.setAttribute("year_to_month", typeFuncName.equals("INTERVAL_YEAR_TO_MONTH"));
					template.setAttribute("expr", name);
					template.setAttribute("precision", precision);
					template.setAttribute("fmt", _cfe);
					template.setAttribute("aliasNeeded", false);

				} else {
					String typeFuncName = getTypeFunctionName(expr_return_type);
					if (typeFuncName == null) {
						typeFuncName = expr_return_type;
					}
					// An unmapped type passes its own text. DATE uses cast_to_date and every other
					// type uses cast_to_type, where a CHAR with precision 4000 or more gets the
					// BLOB function name. Without a type, a format alone uses apply_formatting,
					// and with neither the operand text is returned. Templates are reset before
					// use, so attributes from an earlier call are cleared.
					if (typeFuncName != null && !"DATE".equals(typeFuncName.toUpperCase())) {

						template = _templates.getTemplateDefinition("cast_to_type");

						template.reset();
						if (typeFuncName != null && "CHAR".equals(typeFuncName.toUpperCase()) && precision != null
								&& Integer.parseInt(precision) >= 4000) {
							typeFuncName = "BLOB";
						}
						template.setAttribute("func_name", typeFuncName);
						template.setAttribute("expr", name);
						template.setAttribute("precision", precision);
						template.setAttribute("scale", scale);
						template.setAttribute("fmt", _format);
						template.setAttribute("char_set", sessionCharSet);
						template.setAttribute("aliasNeeded", false);
					} else {
						template = _templates.getTemplateDefinition("cast_to_date");
						template.reset();
						template.setAttribute("source", name);
						template.setAttribute("precision", precision);
						template.setAttribute("fmt", _format);
						template.setAttribute("aliasNeeded", false);

					}
				}
				value = template.toString();
			} else if (_format != null) {
				StringTemplate template = _templates.getTemplateDefinition("apply_formatting");
				template.reset();
				template.setAttribute("expr", name);
				template.setAttribute("format", _format);
				template.setAttribute("aliasNeeded", false);
				value = template.toString();

			} else if (value == null) {
				value = name;
			}

		}

		return value;

	}

	/**
	 * Reads the character_set entry of a data-attribute map; a null map or a missing key gives
	 * null.
	 */
	public String getCharSetFromDataAttrib(HashMap _attribMap) {
		String charSet = null;

		if (_attribMap != null) {
			charSet = (String) _attribMap.get("character_set");
		}

		return charSet;
	}

	/**
	 * Reads the format entry of a data-attribute map; a null map or a missing key gives null.
	 */
	public String getFormatFromDataAttrib(HashMap _attribMap) {
		String format = null;

		if (_attribMap != null) {
			format = (String) _attribMap.get("format");
		}

		return format;
	}

	/*
	 * Moves TITLE / NAMED attributes of an expression nested in a select item
	 * to the select item's compound expression, marked as "MOVED".
	 */
	public Object addDataAttributeAsSibling(Object ep, List children) {

		// Always returns a copy of ep; moving the attributes is a side effect on the original
		// tree. Nothing moves when children is empty, when ep has no SELECT_ITEM ancestor, or when
		// ep is that item's own COMPOUND_EXPR. Nothing moves either when the 1009 node of ep's
		// grandparent holds a TITLE (524), or when the item or that grandparent already has an
		// alias.
		CommonTree tmp = (ep != null ? (CommonTree) _adaptor.getParent(ep) : null);

		CommonTree sibling = (CommonTree) ep;

		if (children == null || children.size() == 0) {
			return (CommonTree) _adaptor.dupTree(ep);
		}

		while (sibling != null && sibling.getType() != 990) {
			sibling = (CommonTree) _adaptor.getParent(sibling);
		}

		if (sibling == null) {

			return (CommonTree) _adaptor.dupTree(ep);
		}

		if (ep == sibling.getFirstChildWithType(1010)) {
			return (CommonTree) _adaptor.dupTree(ep);
		}

		CommonTree expr_node = null;
		CommonTree data_attrib_node = null;

		if (tmp != null && children != null) {

			CommonTree x_parent = (CommonTree) _adaptor.getParent(tmp);

			TDWalkerTree _dateformatClause = (TDWalkerTree) x_parent.getFirstChildWithType(1009);

			boolean titleFound = false;

			if (_dateformatClause != null) {
				titleFound = _dateformatClause.getFirstChildWithType(524) != null;
			}

			if (!titleFound) {

				boolean alias = sibling.getFirstChildWithType(947) != null
						|| x_parent.getFirstChildWithType(947) != null;

				if (!alias) {

					Iterator it = children.iterator();

					while (it != null && it.hasNext()) {

						CommonTree cAttrNode = (CommonTree) it.next();
						Token cAttrNodeToken = (cAttrNode != null ? cAttrNode
								.getToken()
								: null);

						CommonTree attrParent = (CommonTree) _adaptor.getParent(cAttrNode);
						CommonTree attrGrandParent = (CommonTree) _adaptor.getParent(attrParent);

						if (!alias && cAttrNodeToken != null) {

							// Only nodes of types 524 and 155 are moved. Each one is copied and
							// deleted from its parent, and a parent left empty is deleted from its
							// own parent.
							if (cAttrNodeToken.getType() == 524
									|| cAttrNodeToken.getType() == 155) {

								data_attrib_node = (CommonTree) _adaptor
										.dupTree(cAttrNode);
								int attrIndex = _adaptor.getChildIndex(cAttrNode);
								_adaptor.deleteChild(attrParent, attrIndex);

								if (_adaptor.getChildCount(attrParent) == 0) {
									int attrParentIndex = _adaptor.getChildIndex(attrParent);
									_adaptor.deleteChild(attrGrandParent, attrParentIndex);
								}
							}

							// A new MOVED node is built after each moved attribute, wrapping the
							// most recent copy. The node built last is the one considered for
							// adding below.
							if (data_attrib_node != null) {
								expr_node = (CommonTree) _adaptor.create(1009, "MOVED");
								_adaptor.addChild(expr_node, data_attrib_node);
							}

						}
					}

					// MOVED nodes left by earlier calls are deleted from the item's compound
					// expression. A 1009 child with any other text blocks the new node, so
					// attributes already at that level are kept instead.
					if (sibling != null) {
						CommonTree comp_val_expr = (CommonTree) sibling.getFirstChildWithType(1010);
						boolean movedNode = expr_node != null;

						// replace a node moved earlier, keep any other
						// attributes.
						for (int i = 0; i < comp_val_expr.getChildCount(); i++) {

							if (((CommonTree) _adaptor.getChild(comp_val_expr, i)).getType() == 1009) {
								if ("MOVED".equals(((CommonTree) _adaptor.getChild(comp_val_expr, i)).getText())) {
									_adaptor.deleteChild(comp_val_expr, i);
								} else {
									movedNode = false;
								}

							}
						}

						if (movedNode) {
							_adaptor.addChild(comp_val_expr, expr_node);
						}
					}

				}
			}
		}

		return (CommonTree) _adaptor.dupTree(ep);

	}

	/**
	 * Splits on a tab followed by a space, rejoins the parts with single spaces and trims, then
	 * looks the name up in the type map. INTERVAL DAY TO SECOND gives INTERVAL_DAY_TO_SECOND, and
	 * an unlisted name gives null.
	 */
	private String getTypeFunctionName(String function) {

		String typeFuncName = null;

		StringBuilder newFuncName = new StringBuilder();

		if (function != null) {

			String[] splittedFunc = function.split("\t ");

			for (int i = 0; splittedFunc != null && i < splittedFunc.length; i++) {
				newFuncName.append(splittedFunc[i]);
				newFuncName.append(' ');
			}

			function = newFuncName.toString().trim();
			typeFuncName = _typeHash.get(function);

		}

		return typeFuncName;
	}

	/**
	 * For each select item under the node's SELECT_LIST, notes whether the item has an ALIAS_NAME
	 * and which 1009 child holds its attributes; a 1009 among the children of its first child
	 * takes precedence. A nested SELECT as first child is handled recursively.
	 * createAndInsertAliasNode then turns a TITLE in those attributes into the item's alias,
	 * changing the input tree in place. Returns a copy of the node, or null for a null node.
	 */
	public TDWalkerTree buildAliasForSelectItem(CommonTree qColNode) {

		CommonTree selectList = (qColNode != null ? (CommonTree) qColNode.getFirstChildWithType(951) : null);

		List selectItems = (selectList != null ? selectList.getChildren() : null);
		Iterator ir = (selectItems != null ? selectItems.iterator() : null);

		TDWalkerTree aliasTree = null;

		while (ir != null && ir.hasNext()) {
			boolean aliasFound = false;
			CommonTree dataAttributes = null;

			CommonTree selectItem = (CommonTree) ir.next();
			List itemChildren = selectItem.getChildren();
			Iterator itemIterator = (itemChildren != null ? itemChildren.iterator() : null);

			while (itemIterator != null && itemIterator.hasNext()) {
				CommonTree itemChild = (CommonTree) itemIterator.next();
				int type = itemChild.getType();
				if (947 == type) {
					aliasFound = true;
					break;
				}
				if (1009 == type) {
					dataAttributes = itemChild;
				}
			}

			CommonTree firstChild = (CommonTree) _adaptor.getChild(selectItem, 0);
			if (firstChild != null && firstChild.getType() == 709) {
				buildAliasForSelectItem(firstChild);
			} else {
				List exprChildren = (firstChild != null ? firstChild.getChildren() : null);
				Iterator exprIterator = (exprChildren != null ? exprChildren.iterator() : null);

				while (exprIterator != null && exprIterator.hasNext()) {
					CommonTree exprChild = (CommonTree) exprIterator.next();
					if (1009 == exprChild.getType()) {
						dataAttributes = exprChild;
					}
				}
			}

			aliasTree = createAndInsertAliasNode(selectItem, dataAttributes, aliasFound);
		}

		if (qColNode != null && aliasTree != null) {
			qColNode = (TDWalkerTree) _adaptor.dupTree(qColNode);
			qColNode.addChild(aliasTree);
		}

		return qColNode != null ? (TDWalkerTree) _adaptor.dupTree(qColNode) : null;
	}

	/*
	 * Returns the column name an alias stands for when the aliased select
	 * item is a plain (qualified) column.
	 */
	public String replaceIfAliasExpr(TDWalkerTree expr_node) {

		// Looks the expression's text up in the current query level's alias map. The aliased item
		// must be SELECT_ITEM(COMPOUND_EXPR(SUB_EXPR(column))) with one child at each level. A
		// bare identifier (945) gives its text, and a two-part OBJECT_NAME gives its second part,
		// so alias k for t.c gives c. An expression whose parent is an ALIAS_NAME, a missing map
		// or a non-matching shape gives null.
		String replace = null;
		String alia = null;

		HashMap<String, TDWalkerTree> aliasMap = getCurrentAliasToSelItemExpressionMap();

		TDWalkerTree columnExpr = null;

		if (expr_node != null
				&& 947 != ((TDWalkerTree) expr_node.getParent()).getType()
				&& aliasMap != null) {

			TDWalkerTree originalExpr = aliasMap.get(expr_node.getText());

			if (originalExpr != null
					&& originalExpr.getType() == 990
					&& originalExpr.getChildCount() == 1) {

				TDWalkerTree compoundExpr = (TDWalkerTree) originalExpr
						.getChild(0);

				if (compoundExpr.getChildCount() == 1
						&& compoundExpr.getType() == 1010) {

					TDWalkerTree subExpr = (TDWalkerTree) compoundExpr
							.getChild(0);
					int size = subExpr.getChildCount();
					if (size == 1
							&& subExpr.getType() == 1011) {
						columnExpr = (TDWalkerTree) subExpr.getChild(0);
						size = columnExpr.getChildCount();
					}

					if (columnExpr.getType() == 945) {
						alia = columnExpr.getText();
					} else if (columnExpr.getType() == 989 && size == 2) {
						alia = columnExpr.getChild(1).getText();
					}
				}
			}

			if (alia != null) {
				replace = alia;
			}
		}

		return replace;
	}

	private void replaceAliasExprWithSourceSubExpression(
			TDWalkerTree originalExpressionSubTree, HashMap<String, TDWalkerTree> map) {

	}

	/**
	 * The top map of the stack, or null when no query level is open.
	 */
	public HashMap<String, TDWalkerTree> getCurrentAliasToSelItemExpressionMap() {

		HashMap<String, TDWalkerTree> mp = null;

		if (_aliasToOrigExprMap != null && !_aliasToOrigExprMap.isEmpty()) {
			mp = _aliasToOrigExprMap.peek();
		}

		return mp;

	}

	/**
	 * Opens a query level with an empty map; add appends to the top of the Stack, just as push
	 * would.
	 */
	public void pushAliasToSelItemExpressionMapForCurrentQueryLevel() {

		if (_aliasToOrigExprMap == null) {
			_aliasToOrigExprMap = new Stack<HashMap<String, TDWalkerTree>>();
		}

		_aliasToOrigExprMap.add(new HashMap<String, TDWalkerTree>());

	}

	/**
	 * Closes the current level and returns its map. Stack.pop on an empty stack throws
	 * EmptyStackException, so each pop must follow a push.
	 */
	public HashMap<String, TDWalkerTree> popAliasToSelItemExpressionMapForCurrentQueryLevel() {

		HashMap<String, TDWalkerTree> mp = null;

		if (_aliasToOrigExprMap != null) {
			mp = _aliasToOrigExprMap.pop();
		}

		return mp;
	}

	/**
	 * Puts a space before a time-zone offset. A + is used when present; otherwise a - counts only
	 * when the last colon is followed by exactly three characters. The sign must lie past position
	 * 0 and have a colon after it. Example: '12:30:00+05:00' with its quotes has + at 9 and a
	 * colon at 12, giving '12:30:00 +05:00'. With - instead, the last colon at 12 plus 4 equals
	 * the length 16, so the same split happens.
	 */
	public String insertSpaceBeforeTZ(StringTemplate val) {

		String realVal = (val != null ? val.toString() : null);
		if (val != null) {
			int sIndx = -1;
			int len = realVal.length();
			sIndx = realVal.lastIndexOf("+");
			if (sIndx < 0) {
				int endIndx = realVal.lastIndexOf(":") + 4;
				if (endIndx == len) {
					sIndx = realVal.lastIndexOf("-");
				}
			}

			if (sIndx > 0 && realVal.indexOf(":", sIndx) > 0) {
				realVal = realVal.substring(0, sIndx) + " "
						+ realVal.substring(sIndx);
			}

		}

		return realVal;
	}

	/*
	 * A PARTITION BY without ORDER BY or windowing gets an ORDER BY on the
	 * first partition expression.
	 */
	public void createAndInsertOrderByIfNeeded(TDWalkerTree selectorExpr) {

		// Only for 1027 and 1026 nodes. The first child must have a 565 child and must lack both a
		// 193 (ASC) child and a 330 child. Then ORDER_BY(ASC(<copy of the first partition
		// argument>)) is placed right after the 580 child. The children after it are copied,
		// deleted from the end backwards and added again after the new node, so [P, X, Y] becomes
		// [P, ORDER_BY, X, Y].
		int nodeType = (selectorExpr != null ? selectorExpr.getType() : -911);

		ArrayList backupNodes = new ArrayList();

		if (selectorExpr != null
				&& (nodeType == 1027 || nodeType == 1026)) {

			TDWalkerTree maincompoundExpr = (TDWalkerTree) selectorExpr
					.getChild(0);

			TDWalkerTree b_OrderBy = (TDWalkerTree) maincompoundExpr
					.getFirstChildWithType(565);

			if (b_OrderBy != null) {

				int childCount = b_OrderBy.getChildCount();

				TDWalkerTree order_by = (TDWalkerTree) maincompoundExpr
						.getFirstChildWithType(193);

				if (order_by == null) {

					order_by = (TDWalkerTree) maincompoundExpr
							.getFirstChildWithType(330);
				}

				if (order_by == null) {

					TDWalkerTree orderBy_root_node = (TDWalkerTree) _adaptor
							.create(965,
									"ORDER_BY");

					TDWalkerTree _asc = (TDWalkerTree) _adaptor
							.create(193, "ASC");

					TDWalkerTree part_by = (TDWalkerTree) b_OrderBy
							.getFirstChildWithType(580);

					TDWalkerTree partArg = (TDWalkerTree) part_by
							.getChild(0);

					_asc.addChild((TDWalkerTree) _adaptor
							.dupTree(partArg));

					orderBy_root_node.addChild(_asc);

					orderBy_root_node.freshenParentAndChildIndexes();

					int pos = part_by.getChildIndex();

					pos = pos + 1;

					for (int x = pos; x < childCount; x++) {
						backupNodes
								.add((TDWalkerTree) _adaptor.dupTree((TDWalkerTree) b_OrderBy.getChild(x)));
					}

					for (int x = childCount - 1; x >= pos; x--) {
						b_OrderBy.deleteChild(x);
					}
					b_OrderBy.addChild(orderBy_root_node);

					for (int pno = 0; pno < backupNodes.size(); pno++) {
						b_OrderBy.addChild((Tree) backupNodes.get(pno));
					}

					b_OrderBy.freshenParentAndChildIndexes();

				}

			}
		}
	}

	/*
	 * Replaces qualified column names of the select items with the bare
	 * column names.
	 */
	public void removeQualification(TDWalkerTree newTree) {

		// Expects the select list as the node's first child. For each SELECT_ITEM,
		// cleanceExpression reduces a plain qualified column to its bare name, e.g. x.c1 to c1.
		if (newTree != null) {

			TDWalkerTree selectTree = (TDWalkerTree) newTree.getChild(0);

			int tdSelectListChildCount = selectTree.getChildCount();

			for (int selectChild = 0; selectChild < tdSelectListChildCount; selectChild++) {
				TDWalkerTree selectItem = (TDWalkerTree) selectTree
						.getChild(selectChild);

				if (selectItem.getType() == 990) {

					cleanceExpression(selectItem.getChild(0));
				}
			}

		}
	}

	/**
	 * Acts only when the SUB_EXPR has a single OBJECT_NAME child, which is replaced by a new
	 * identifier holding the text of its child 1. Any other shape is left as it is.
	 */
	private void cleanceExpression(Tree compoundExpr) {

		if (compoundExpr != null) {
			TDWalkerTree subCompExpr = (TDWalkerTree) compoundExpr.getChild(0);

			int subCompExprChildCt = subCompExpr.getChildCount();
			if (subCompExprChildCt == 1) {

				TDWalkerTree objNode = (TDWalkerTree) subCompExpr.getChild(0);

				if (objNode.getType() == 989) {

					TDWalkerTree colNode = (TDWalkerTree) objNode.getChild(1);
					TDWalkerTree colExpr = (TDWalkerTree) _adaptor.create(
							945, colNode.getText());

					subCompExpr.deleteChild(0);
					subCompExpr.addChild(colExpr);

				}

			}

		}
	}

	/**
	 * Skips five characters, the length of FROM plus a space, and splits the rest on commas. For
	 * every entry that has a space after its first character, the word before that space is
	 * compared with the table, ignoring case. Example: FROM a x, b finds a; the entry " b" starts
	 * with a space and is not tested.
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

	/**
	 * Looks through the children of currSelItem, the data-attributes node passed by
	 * buildAliasForSelectItem, for the last TITLE (524). Its first child is copied into a new
	 * ALIAS_NAME, which is added to aliasTree, the select item. Nothing happens when an alias was
	 * already found or there are no attributes. Returns null.
	 */
	private TDWalkerTree createAndInsertAliasNode(CommonTree aliasTree, CommonTree currSelItem,
			boolean aliasFound) {

		TDWalkerTree createdTree = null;

		if (!aliasFound && currSelItem != null) {

			List cld = currSelItem.getChildren();

			Iterator q_it = (cld != null ? cld.iterator() : null);

			CommonTree titleNode = null;

			while (q_it != null && q_it.hasNext()) {
				CommonTree q_i_T = (CommonTree) q_it.next();
				if (524 == q_i_T.getType()) {
					titleNode = q_i_T;
				}
			}

			// the title becomes the alias of the select item.
			if (titleNode != null) {

				CommonTree selectItem_aliasname = (CommonTree) _adaptor
						.create(947,
								"ALIAS_NAME");

				CommonTree a_id = (CommonTree) _adaptor.getChild(
						titleNode, 0);

				if (a_id != null) {

					CommonTree a_idNODE = (CommonTree) _adaptor
							.dupTree(a_id);

					_adaptor.addChild(selectItem_aliasname, a_idNODE);

					_adaptor.addChild(aliasTree, selectItem_aliasname);

				}
			}
		}

		return createdTree;

	}

	/**
	 * Renders one operand of a quantified predicate as a query. With isNested the result is SELECT
	 * item FROM (SELECT <children>), so only the chosen column is compared. Otherwise SELECT is
	 * prefixed only when the first child is not itself a SELECT. Children are rendered by
	 * getTreeText one per line, and a set operator's text is written once, after the first child.
	 */
	private String getSqlWithSelItem(TDWalkerTree oracleOperator,
			List selItemList, String selItem, boolean isNested) {

		StringBuilder buff = new StringBuilder();

		int parenthesisCloseTimesRequired = 0;
		boolean setopOnSubQuery = isSetOperator(oracleOperator.getType());

		if (isNested) {
			parenthesisCloseTimesRequired = 1;
			buff.append("SELECT ");
			buff.append(selItem);
			buff.append(" FROM ");
			buff.append("(SELECT ");

		} else if (((TDWalkerTree) selItemList.get(0)).getType() != 709) {

			buff.append("SELECT ");

		}

		for (Iterator iter = selItemList.iterator(); iter != null
				&& iter.hasNext();) {

			TDWalkerTree orig_tree = (TDWalkerTree) iter.next();

			buff.append(getTreeText(orig_tree));
			buff.append("\n");

			if (setopOnSubQuery) {
				buff.append(oracleOperator.getText());
				buff.append(" ");
				setopOnSubQuery = false;
			}

		}

		if (parenthesisCloseTimesRequired == 1) {
			buff.append(")");
		}

		return buff.toString();
	}

	/**
	 * Prefers the node's translated text. Otherwise a leaf gives its own text, and an inner node
	 * gives its own text, unless it is nil or of a virtual type, followed by its children's texts
	 * separated by spaces. Example: a virtual node over leaves a and b gives "a b".
	 */
	private String getTreeText(TDWalkerTree orig_tree) {

		String tree_text = null;
		String delimiter = " ";

		if (orig_tree != null) {

			tree_text = orig_tree.getTranslatedText();
			if (tree_text == null) {

				List childList = orig_tree.getChildren();

				int child_ct = (childList != null ? childList.size() : 0);

				if (childList == null || childList.size() == 0) {
					return orig_tree
							.toString();
				}

				StringBuffer buff = new StringBuffer();

				if (!orig_tree.isNil()
						&& checkIfRealTreeToken(orig_tree
								.getToken())) {

					buff.append(orig_tree.toString());
					buff.append(' ');
				}

				for (int index = 0; childList != null && index < child_ct; index++) {

					TDWalkerTree child = (TDWalkerTree) childList.get(index);

					if (index > 0) {
						buff.append(delimiter);
					}

					buff.append(getTreeText(child));
				}
				tree_text = buff.toString();
			}
		}

		return tree_text;
	}

	/**
	 * False when the token type appears in virtualTokens; the array is scanned linearly.
	 */
	private boolean checkIfRealTreeToken(Token token) {

		boolean result = true;
		int constantType = token.getType();

		for (int index = 0; index < virtualTokens.length; index++) {

			if (constantType == virtualTokens[index]) {
				result = false;
				break;

			}

		}

		return result;
	}

	/**
	 * Builds SELECT * FROM (statementRoot) <generated alias> WHERE .... The statement itself, not
	 * a copy, is moved into the wrapper after the TOP node (799) is deleted from its select list.
	 * Returns null when either argument is null; the statement must have a SELECT_LIST.
	 */
	protected TDWalkerTree buildWrapperSelect(TDWalkerTree statementRoot, TDWalkerTree whereClause) {

		TDWalkerTree wrapper = null;

		if (statementRoot != null && whereClause != null) {
			// SELECT * FROM (statement without TOP) alias WHERE ...
			TDWalkerTree select = (TDWalkerTree) _adaptor.create(709, "SELECT");
			TDWalkerTree selList = (TDWalkerTree) _adaptor.create(951, "SELECT_LIST");
			TDWalkerTree star = (TDWalkerTree) _adaptor.create(912, "*");
			TDWalkerTree from = (TDWalkerTree) _adaptor.create(397, "FROM");
			TDWalkerTree tableListItem = (TDWalkerTree) _adaptor.create(955, "TABLE_LIST_ITEM");
			TDWalkerTree selectExpr = (TDWalkerTree) _adaptor.create(950, "SELECT_EXPR");
			TDWalkerTree aliasName = (TDWalkerTree) _adaptor.create(947, "ALIAS_NAME");
			String nextAlias = _alias.getNextAlias();

			TDWalkerTree innerSelList = (TDWalkerTree) statementRoot.getFirstChildWithType(951);
			TDWalkerTree topNode = (TDWalkerTree) innerSelList.getFirstChildWithType(799);
			if (topNode != null) {
				_adaptor.deleteChild(innerSelList, topNode.getChildIndex());
			}

			aliasName.addChild((TDWalkerTree) _adaptor.create(945, nextAlias));
			selectExpr.addChild(statementRoot);
			selectExpr.addChild(aliasName);
			tableListItem.addChild(selectExpr);
			from.addChild(tableListItem);
			selList.addChild(star);
			select.addChild(selList);
			select.addChild(from);
			select.addChild(whereClause);
			wrapper = select;
		}

		return wrapper;
	}

	/**
	 * Gives WHERE(CONDITION_LIST(rownum <= n)) for the wrapper.
	 */
	private TDWalkerTree rewriteSimpleTopN(TDWalkerTree statementRoot, String topN) {

		TDWalkerTree where = null;

		if (statementRoot != null) {
			TDWalkerTree whereNode = (TDWalkerTree) _adaptor.create(856, "WHERE");
			TDWalkerTree condList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
			condList.addChild(getSimpleRowNumCondition(topN));
			whereNode.addChild(condList);
			where = whereNode;
		}

		return where;
	}

	/*
	 * rownum <= (SELECT CEIL(n / 100 * count(*)) FROM ... WHERE ...)
	 */
	private TDWalkerTree getPercentRowNumCondition(TDWalkerTree statementRoot, String percent) {

		// Example: TOP 10 PERCENT over 45 matching rows gives CEIL(10 / 100 * 45) = CEIL(4.5) = 5.
		// The counting query copies the statement's FROM and WHERE, so it counts the same rows.
		// The multiply node is created with type 912 and text *.
		TDWalkerTree select = (TDWalkerTree) _adaptor.create(709, "SELECT");
		TDWalkerTree selList = (TDWalkerTree) _adaptor.create(951, "SELECT_LIST");
		TDWalkerTree selItem = (TDWalkerTree) _adaptor.create(990, "SELECT_ITEM");
		TDWalkerTree countSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree count = (TDWalkerTree) _adaptor.create(79, "count");
		TDWalkerTree countStar = (TDWalkerTree) _adaptor.create(912, "*");
		TDWalkerTree aggregate = (TDWalkerTree) _adaptor.create(1026, "AGGREGATE_FUNCTION");
		TDWalkerTree systemFunction = (TDWalkerTree) _adaptor.create(1036, "SYSTEM_FUNCTION");
		count.addChild(countStar);
		aggregate.addChild(count);
		countSubExpr.addChild(aggregate);

		TDWalkerTree percentSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree percentConstant = (TDWalkerTree) _adaptor.create(1039, "NUMBER_CONSTANT");
		percentConstant.addChild((TDWalkerTree) _adaptor.create(905, percent));
		TDWalkerTree divide = (TDWalkerTree) _adaptor.create(914, "/");
		TDWalkerTree hundredSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree ceilArgument = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
		TDWalkerTree hundred = (TDWalkerTree) _adaptor.create(905, "100");
		percentSubExpr.addChild(percentConstant);
		TDWalkerTree hundredConstant = (TDWalkerTree) _adaptor.create(1039, "NUMBER_CONSTANT");
		hundredConstant.addChild(hundred);
		hundredSubExpr.addChild(hundredConstant);
		TDWalkerTree ceil = (TDWalkerTree) _adaptor.create(226, "CEIL");
		divide.addChild(percentSubExpr);
		divide.addChild(hundredSubExpr);
		TDWalkerTree multiply = (TDWalkerTree) _adaptor.create(912, "*");
		multiply.addChild(divide);
		multiply.addChild(countSubExpr);
		ceilArgument.addChild(multiply);
		ceil.addChild(ceilArgument);
		TDWalkerTree ceilSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		systemFunction.addChild(ceil);
		ceilSubExpr.addChild(systemFunction);

		TDWalkerTree from = (statementRoot != null ? (TDWalkerTree) statementRoot.getFirstChildWithType(397) : null);
		TDWalkerTree fromCopy = (from != null ? (TDWalkerTree) _adaptor.dupTree(from) : null);
		TDWalkerTree where = (statementRoot != null ? (TDWalkerTree) statementRoot.getFirstChildWithType(856) : null);
		TDWalkerTree whereCopy = (where != null ? (TDWalkerTree) _adaptor.dupTree(where) : null);

		TDWalkerTree rownumCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
		TDWalkerTree rownumSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree rownum = (TDWalkerTree) _adaptor.create(945, "rownum");
		TDWalkerTree selCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
		selCompound.addChild(ceilSubExpr);
		selItem.addChild(selCompound);
		selList.addChild(selItem);
		select.addChild(selList);
		select.addChild(fromCopy);
		select.addChild(whereCopy);

		TDWalkerTree lessOrEqual = (TDWalkerTree) _adaptor.create(918, "<=");
		rownumSubExpr.addChild(rownum);
		rownumCompound.addChild(rownumSubExpr);
		lessOrEqual.addChild(rownumCompound);
		lessOrEqual.addChild(select);
		return lessOrEqual;
	}

	/*
	 * rownum <= n
	 */
	private TDWalkerTree getSimpleRowNumCondition(String topN) {

		// Both operands are wrapped in COMPOUND_EXPR(SUB_EXPR(...)), the operand shape the other
		// comparisons built in this class use.
		TDWalkerTree rownumCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
		TDWalkerTree rownumSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree rownum = (TDWalkerTree) _adaptor.create(945, "rownum");
		TDWalkerTree valueCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
		TDWalkerTree valueSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
		TDWalkerTree valueConstant = (TDWalkerTree) _adaptor.create(1039, "NUMBER_CONSTANT");
		valueConstant.addChild((TDWalkerTree) _adaptor.create(905, topN));
		TDWalkerTree lessOrEqual = (TDWalkerTree) _adaptor.create(918, "<=");
		rownumSubExpr.addChild(rownum);
		rownumCompound.addChild(rownumSubExpr);
		valueSubExpr.addChild(valueConstant);
		valueCompound.addChild(valueSubExpr);
		lessOrEqual.addChild(rownumCompound);
		lessOrEqual.addChild(valueCompound);
		return lessOrEqual;
	}

	/**
	 * Gives WHERE(CONDITION_LIST(rownum <= counting subquery)) for the wrapper.
	 */
	private TDWalkerTree rewriteSimpleTopNPercent(TDWalkerTree statementRoot, String percent) {

		TDWalkerTree where = null;

		if (statementRoot != null) {
			TDWalkerTree whereNode = (TDWalkerTree) _adaptor.create(856, "WHERE");
			TDWalkerTree condList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
			condList.addChild(getPercentRowNumCondition(statementRoot, percent));
			whereNode.addChild(condList);
			where = whereNode;
		}

		return where;
	}

	/**
	 * Copies the first child of each ORDER BY item, in order; a null clause gives an empty list.
	 */
	private ArrayList<TDWalkerTree> getSortKeysFromOrderByClause(TDWalkerTree orderByClause) {

		ArrayList<TDWalkerTree> sortKeys = new ArrayList<TDWalkerTree>();
		List orderByItems = (orderByClause != null ? orderByClause.getChildren() : null);
		Iterator it = (orderByItems != null ? orderByItems.iterator() : null);

		while (it != null && it.hasNext()) {
			TDWalkerTree sortKey = (TDWalkerTree) ((TDWalkerTree) it.next()).getChild(0);
			sortKeys.add((TDWalkerTree) _adaptor.dupTree(sortKey));
		}

		return sortKeys;
	}

	/*
	 * WITH TIES: for each sort key, rows whose key is among the keys of the
	 * first n rows minus those of the first n-1 rows are kept in addition to
	 * the rownum condition.
	 */
	private TDWalkerTree getSimpleRowNumConditionWithTies(TDWalkerTree statementRoot, TDWalkerTree orderByClause,
			String topN, boolean isPercent) {

		// Example: TOP 3 WITH TIES ORDER BY s keeps rows with rownum <= 3, plus rows whose s is
		// among the s values of the first 3 rows MINUS those of the first 2. Each sort key gets
		// its own IN over a MINUS of two wrappers around statement copies that select only that
		// key. The copies keep the ORDER BY, so rownum counts rows in sort order. The INs are
		// OR-chained to the left and then OR-ed with the rownum condition. Without an ORDER BY,
		// the plain rownum condition is returned.
		TDWalkerTree condition = null;

		if (statementRoot != null) {
			if (orderByClause != null) {
				TDWalkerTree rowNumCondition;
				if (!isPercent) {
					rowNumCondition = getSimpleRowNumCondition(topN);
				} else {
					rowNumCondition = getPercentRowNumCondition(statementRoot, topN);
				}

				ArrayList inConditions = new ArrayList();
				ArrayList<TDWalkerTree> sortKeys = getSortKeysFromOrderByClause(orderByClause);
				int size = sortKeys.size();

				for (int i = 0; i < size; i++) {
					TDWalkerTree firstQuery = (TDWalkerTree) _adaptor.dupTree(statementRoot);
					TDWalkerTree firstSelList = (TDWalkerTree) firstQuery.getFirstChildWithType(951);
					TDWalkerTree firstSelItem = (TDWalkerTree) _adaptor.create(990, "SELECT_ITEM");
					// getChildren returns the live child list, so clearing it empties the copy's
					// select list before the key is added.
					firstSelList.getChildren().clear();

					TDWalkerTree secondQuery = (TDWalkerTree) _adaptor.dupTree(statementRoot);
					TDWalkerTree secondSelList = (TDWalkerTree) secondQuery.getFirstChildWithType(951);
					TDWalkerTree secondSelItem = (TDWalkerTree) _adaptor.create(990, "SELECT_ITEM");
					secondSelList.getChildren().clear();

					TDWalkerTree sortKey = sortKeys.get(i);
					TDWalkerTree sortKeyCopy = (TDWalkerTree) _adaptor.dupTree(sortKey);
					TDWalkerTree inOperand = (TDWalkerTree) _adaptor.dupTree(sortKey);

					TDWalkerTree firstWhere = (TDWalkerTree) _adaptor.create(856, "WHERE");
					// Copied while still empty, so the second WHERE is a separate node.
					TDWalkerTree secondWhere = (TDWalkerTree) _adaptor.dupTree(firstWhere);
					TDWalkerTree firstCondList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
					TDWalkerTree secondCondList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
					TDWalkerTree firstInnerCondList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
					TDWalkerTree secondInnerCondList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
					TDWalkerTree firstRownumCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
					TDWalkerTree firstRownumSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
					TDWalkerTree firstValueCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
					TDWalkerTree firstValueSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
					TDWalkerTree secondRownumCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
					TDWalkerTree secondRownumSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
					TDWalkerTree secondValueCompound = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
					TDWalkerTree secondValueSubExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
					TDWalkerTree firstRownum = (TDWalkerTree) _adaptor.create(945, "rownum");
					TDWalkerTree secondRownum = (TDWalkerTree) _adaptor.create(945, "rownum");

					// rownum <= n
					firstRownumSubExpr.addChild(firstRownum);
					firstRownumCompound.addChild(firstRownumSubExpr);
					TDWalkerTree firstValue = (TDWalkerTree) _adaptor.create(1039, "NUMBER_CONSTANT");
					firstValue.addChild((TDWalkerTree) _adaptor.create(905, topN));
					firstValueSubExpr.addChild(firstValue);
					firstValueCompound.addChild(firstValueSubExpr);
					TDWalkerTree lessOrEqual = (TDWalkerTree) _adaptor.create(918, "<=");
					lessOrEqual.addChild(firstRownumCompound);
					// For PERCENT, the right operand is the counting subquery, taken as child 1 of
					// a fresh percent condition. Both wrappers then compare rownum with the
					// computed row count.
					lessOrEqual.addChild(isPercent ? (TDWalkerTree) getPercentRowNumCondition(statementRoot, topN).getChild(1)
							: firstValueCompound);
					firstInnerCondList.addChild(lessOrEqual);

					// rownum < n
					secondRownumSubExpr.addChild(secondRownum);
					secondRownumCompound.addChild(secondRownumSubExpr);
					TDWalkerTree secondValue = (TDWalkerTree) _adaptor.create(1039, "NUMBER_CONSTANT");
					secondValue.addChild((TDWalkerTree) _adaptor.create(905, topN));
					secondValueSubExpr.addChild(secondValue);
					secondValueCompound.addChild(secondValueSubExpr);
					TDWalkerTree lessThan = (TDWalkerTree) _adaptor.create(920, "<");
					lessThan.addChild(secondRownumCompound);
					lessThan.addChild(isPercent ? (TDWalkerTree) getPercentRowNumCondition(statementRoot, topN).getChild(1)
							: secondValueCompound);
					secondInnerCondList.addChild(lessThan);

					firstCondList.addChild(firstInnerCondList);
					secondCondList.addChild(secondInnerCondList);
					firstWhere.addChild(firstCondList);
					secondWhere.addChild(secondCondList);

					firstSelItem.addChild(sortKey);
					firstSelList.addChild(firstSelItem);
					secondSelItem.addChild(sortKeyCopy);
					secondSelList.addChild(secondSelItem);

					TDWalkerTree minus = (TDWalkerTree) _adaptor.create(111, "MINUS");
					TDWalkerTree firstWrapper = buildWrapperSelect(firstQuery, firstWhere);
					TDWalkerTree secondWrapper = buildWrapperSelect(secondQuery, secondWhere);
					minus.addChild(firstWrapper);
					minus.addChild(secondWrapper);

					TDWalkerTree inCondition = (TDWalkerTree) _adaptor.create(923, "IN");
					inCondition.addChild(inOperand);
					inCondition.addChild(minus);
					inConditions.add(inCondition);
				}

				int inConditionCount = inConditions.size();
				TDWalkerTree orNode = (TDWalkerTree) _adaptor.create(928, "OR");

				if (inConditionCount > 0) {
					TDWalkerTree combined = (TDWalkerTree) inConditions.get(0);

					for (int i = 1; i < inConditionCount; i++) {
						TDWalkerTree nextOr = (TDWalkerTree) _adaptor.create(928, "OR");
						TDWalkerTree nextCondition = (TDWalkerTree) inConditions.get(i);
						nextOr.addChild(combined);
						nextOr.addChild(nextCondition);
						combined = nextOr;
					}

					orNode.addChild(combined);
					orNode.addChild(rowNumCondition);
				}

				condition = orNode;
			} else if (!isPercent) {
				condition = getSimpleRowNumCondition(topN);
			} else {
				condition = getPercentRowNumCondition(statementRoot, topN);
			}
		}

		if (condition != null) {
			System.out.println("simple with ties tree: " + condition.toStringTree());
		}

		return condition;
	}

	/**
	 * Wraps the ties condition for a row count n in WHERE(CONDITION_LIST(...)).
	 */
	private TDWalkerTree rewriteTopNWithTies(TDWalkerTree statementRoot, String topN, TDWalkerTree orderByClause) {

		TDWalkerTree where = null;

		if (statementRoot != null) {
			TDWalkerTree whereNode = (TDWalkerTree) _adaptor.create(856, "WHERE");
			TDWalkerTree condList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
			condList.addChild(getSimpleRowNumConditionWithTies(statementRoot, orderByClause, topN, false));
			whereNode.addChild(condList);
			where = whereNode;
		}

		return where;
	}

	/**
	 * Wraps the ties condition for a percentage in WHERE(CONDITION_LIST(...)).
	 */
	private TDWalkerTree rewriteTopNPercentWithTies(TDWalkerTree statementRoot, String percent,
			TDWalkerTree orderByClause) {

		TDWalkerTree where = null;

		if (statementRoot != null) {
			TDWalkerTree whereNode = (TDWalkerTree) _adaptor.create(856, "WHERE");
			TDWalkerTree condList = (TDWalkerTree) _adaptor.create(1002, "CONDITION_LIST");
			condList.addChild(getSimpleRowNumConditionWithTies(statementRoot, orderByClause, percent, true));
			whereNode.addChild(condList);
			where = whereNode;
		}

		return where;
	}

	/**
	 * True when the item contains, at any depth, an unflagged 1027 or 1026 node.
	 */
	private boolean checkSelectItemIsAggregateOrAnalyticalFn(TDWalkerTree selectItem) {

		boolean isFunction = false;
		TDWalkerTree aggregateFunction = null;

		if (selectItem != null) {
			TDWalkerTree analyticalFunction = getRootNodeForType(selectItem, 1027);
			if (analyticalFunction == null) {
				aggregateFunction = getRootNodeForType(selectItem, 1026);
			}
			if (analyticalFunction != null || aggregateFunction != null) {
				isFunction = true;
			}
		}

		return isFunction;
	}

	/*
	 * keepOnlyTarget == false: removes the first entity named like the
	 * target. keepOnlyTarget == true: removes all entities except the first
	 * one named like the target.
	 */
	private void deleteFromEntity(TDWalkerTree target, TDWalkerTree fromClause, boolean keepOnlyTarget) {

		// Names are compared ignoring case, using the table part of a qualified name. Example:
		// with FROM emp e, dept d and target emp, removal mode drops emp e and keep mode drops
		// dept d. A null target matches nothing, so keep mode then removes every item. Items are
		// removed through the live child iterator, and indexes are refreshed afterwards because
		// the remaining children's stored indexes are then stale.
		int targetType = (target != null ? target.getType() : -911);
		boolean targetSeen = false;
		String targetName = null;

		if (target != null) {
			if (targetType != 989) {
				targetName = target.getText();
			} else {
				targetName = target.getChild(1).getText();
			}
		}

		if (fromClause != null) {
			List fromItems = fromClause.getChildren();
			Iterator it = (fromItems != null ? fromItems.iterator() : null);

			while (it != null && it.hasNext()) {
				TDWalkerTree entity = (TDWalkerTree) ((TDWalkerTree) it.next()).getChild(0);
				TDWalkerTree entityName = (TDWalkerTree) entity.getChild(0);
				String text;

				if (entityName.getType() != 989) {
					text = entityName.getText();
				} else {
					text = entityName.getChild(1).getText();
				}

				if (!keepOnlyTarget && text.equalsIgnoreCase(targetName)) {
					it.remove();
					break;
				}

				if (keepOnlyTarget && (!text.equalsIgnoreCase(targetName) || targetSeen)) {
					it.remove();
				}

				if (text.equalsIgnoreCase(targetName)) {
					targetSeen = true;
				}
			}

			fromClause.freshenParentAndChildIndexes();
		}
	}

	/*
	 * SELECT * FROM (from clause without the target) WHERE ...
	 */
	private TDWalkerTree buildExistsQuery(TDWalkerTree target, TDWalkerTree fromClause, TDWalkerTree whereClause) {

		// The given FROM clause is changed: the first entity named like the target is removed, so
		// the caller passes a copy. A null WHERE is ignored by addChild.
		TDWalkerTree select = (TDWalkerTree) _adaptor.create(709, "SELECT");
		TDWalkerTree selList = (TDWalkerTree) _adaptor.create(951, "SELECT_LIST");
		selList.addChild((TDWalkerTree) _adaptor.create(912, "*"));
		select.addChild(selList);
		deleteFromEntity(target, fromClause, false);
		select.addChild(fromClause);
		select.addChild(whereClause);
		return select;
	}

	/**
	 * Replaces the first child, the item's expression, with a reference to the alias identifier;
	 * any alias child of the item is kept.
	 */
	private void replaceFunctionWithAlias(TDWalkerTree selectItem, TDWalkerTree aliasId) {

		if (selectItem != null && aliasId != null) {
			TDWalkerTree compoundExpr = (TDWalkerTree) _adaptor.create(1010, "COMPOUND_EXPR");
			TDWalkerTree subExpr = (TDWalkerTree) _adaptor.create(1011, "SUB_EXPR");
			subExpr.addChild(aliasId);
			compoundExpr.addChild(subExpr);
			selectItem.replaceChildren(0, 0, compoundExpr);
		}
	}

	/**
	 * True for types 89, 101, 111 and 160; 111 is the type created elsewhere with the text MINUS.
	 */
	private boolean isSetOperator(int oracleOperatorType) {

		boolean result;
		switch (oracleOperatorType) {

		case 89:
		case 101:
		case 111:
		case 160:
			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Two hex digits make one byte, the first digit being the high nibble; an odd trailing digit
	 * is ignored. Example: "4F80" gives 0x4F = 79 and 0x80 = 128. The range adjustment turns 128
	 * into -128, the same value the byte cast would give.
	 */
	private static byte[] hexToBytes(char[] hex) {

		int length = hex.length / 2;
		byte[] bytes = new byte[length];

		for (int i = 0; i < length; i++) {
			int value = Character.digit(hex[i * 2], 16) << 4 | Character.digit(hex[i * 2 + 1], 16);
			if (value > 127) {
				value -= 256;
			}
			bytes[i] = (byte) value;
		}

		return bytes;
	}

	private static byte[] hexToBytes(String hex) {
		return hexToBytes(hex.toCharArray());
	}

	/**
	 * Upper-cases the name and looks it up. The UTF-16 default applies only to a null name, and an
	 * unknown name gives null.
	 */
	private String getJavaEncodingForTeradataEncoding(String teradataCharSet) {

		String javaCharSet = "UTF-16";

		if (teradataCharSet != null) {
			javaCharSet = _td2JavaCharSet.get(teradataCharSet.toUpperCase());
		}

		return javaCharSet;
	}

	/**
	 * Strips every single quote from the value and the separator, then splits the value on the
	 * separator, which String.split treats as a regular expression. Each part is decoded as hex in
	 * the session character set, and the decoded parts are concatenated.
	 */
	private String getJavaStringFromUnicode(StringTemplate expr, String separator, StringTemplate sessionCharSet) {

		String result = null;

		if (expr != null && separator != null && sessionCharSet != null) {
			StringBuilder sBuilder = new StringBuilder();
			String[] parts = expr.toString().replace("'", "").split(separator.toString().replace("'", ""));

			for (int i = 0; i < parts.length; i++) {
				sBuilder.append(getJavaStringFromHex(new StringTemplate(parts[i]), sessionCharSet));
			}

			result = sBuilder.toString();
		}

		return result;
	}

	/**
	 * Debug output. Prints each node that TreeIterator yields, including its DOWN, UP and EOF
	 * navigation nodes, separated by spaces on one line.
	 */
	public void printStreamForTree(Tree ntree) {

		TreeIterator nt = new TreeIterator(ntree);
		while (nt != null && nt.hasNext()) {
			Object next = nt.next();

			System.out.print(next + " ");
		}

	}

	/**
	 * Source of generated alias names for derived tables and select items; created by getInstance
	 * and cleared by reset.
	 */
	private static AliasGenerator _alias;

	/**
	 * Template group loaded once per instance by the constructor; null when loading failed.
	 */
	private StringTemplateGroup _templates;

	private TDTranslationHelper() {

		// The resource path is relative to this class's package. A missing resource or an
		// unreadable group is only printed. The comment stack and start buffer are created after
		// the load, so they stay null too, and the comment methods that use them then throw
		// NullPointerException.
		InputStream _inputStream = getClass().getResourceAsStream(
				"templates/TDBaseTemplate.stg");

		InputStreamReader isr;

		try {
			isr = new InputStreamReader(_inputStream);

			_templates = new StringTemplateGroup(isr);
			isr.close();
			_hiddenTokens = new Stack<TreeMap<Integer, Token>>();
			this._startComment = new StringBuilder();
		} catch (Exception e) {
			System.out.println(Messages.getString("TDTranslationHelper.210"));
		}

	}

	/**
	 * Clears the start comment and sets the stop index to 0. This turns off the cut-off in
	 * trackCommentToken, and getOrphanComments emits no per-statement comment until setStopIndex
	 * gives a positive value.
	 */
	public void resetCommentInfrastructure() {
		_startComment = new StringBuilder();
		_stopIndex = 0;
	}

	/**
	 * A value of 0 or less turns off the cut-off in trackCommentToken, and a positive value also
	 * sets the upper bound used by getOrphanComments.
	 */
	public void setStopIndex(int stopIndex) {
		this._stopIndex = stopIndex;
	}

}
