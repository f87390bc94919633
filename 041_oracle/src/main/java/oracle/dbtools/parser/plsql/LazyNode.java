package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;

/**
 * Key part in lazy parsing.
 *
 */
public class LazyNode extends ParseNode {
	/**
	 * Holds the first token's text; addContent overwrites it.
	 */
	public String startToken; // branch lacks startToken
	List<LexerToken> src;

	public LazyNode(int symbol, String startToken, List<LexerToken> src) {
		// The span is set later; until then from and to are -1.
		super(symbol, -1, -1, -1, null);
		this.startToken = startToken;
		this.src = src;
	}
	private ParseNode branch = null;

	public ParseNode getBranch() {
		return branch;
	}

	/**
	 * Adds the expanded branch, if any, to the children.
	 */
	@Override
	public List<ParseNode> children() {
		if (null == branch) {
			return super.children();
		}

		List<ParseNode> kids = new ArrayList<ParseNode>();

		kids.addAll(super.children());
		kids.add(branch);
		return kids;
	}

	@Override
	public ParseNode childAt(int from, int to) {
		if (branch == null) {
			return super.childAt(from, to);
		}
		// After expansion, lookups go to the fully parsed branch instead of the lazy children.
		return branch.childAt(from, to);
	}

	/**
	 * The lazy nodes among the direct children.
	 */
	public List<LazyNode> shallowChildren() {
		List<LazyNode> children = new ArrayList<LazyNode>();

		// Uses the parent's children, so an expanded branch is never included.
		for (ParseNode child : super.children()) {
			if (child instanceof LazyNode) {
				children.add((LazyNode) child);
			}
		}
		return children;
	}

	/**
	 * The lazy nodes reachable from here (and including itself).
	 */
	public List<LazyNode> shallowDescendants() {
		List<LazyNode> descendants = new ArrayList<LazyNode>();
		descendants.add(this);

		for (LazyNode lazy : shallowChildren()) {
			descendants.addAll(lazy.shallowDescendants());
		}
		return descendants;
	}

	/**
	 * The lazy nodes that contain the selected leaf.
	 */
	public List<LazyNode> shallowIntermediates(int i, int j) {
		List<LazyNode> nodes = new ArrayList<LazyNode>();
		// The node itself is only included when it covers [i, j); children are searched only when
		// they cover it too.
		if (from <= i && j <= to) {
			nodes.add(this);
		}
		for (LazyNode kid : shallowChildren()) {
			if (kid.from <= i && j <= kid.to) {
				nodes.addAll(kid.shallowIntermediates(i, j));
			}
		}
		return nodes;
	}

	/**
	 * The lazy parent of the selected leaf.
	 */
	public LazyNode shallowParent(int i, int j) {
		List<LazyNode> lazyIntermediates = shallowIntermediates(i, j);
		for (LazyNode intermediate : lazyIntermediates) {
			for (LazyNode kid : intermediate.shallowChildren()) {
				// Finds the intermediate whose direct lazy child spans exactly [i, j).
				if (kid.from == i && kid.to == j) {
					return intermediate;
				}
			}
		}
		return null;
	}

	/**
	 * The first lazy node without lazy children in this subtree
	 * covering [i, j).
	 */
	public LazyNode shallowLeaf(int i, int j) {
		List<LazyNode> lazyIntermediates = shallowIntermediates(i, j);
		for (LazyNode intermediate : lazyIntermediates) {
			if (0 == intermediate.shallowChildren().size()) {
				if (intermediate.from <= i && j <= intermediate.to) {
					return intermediate;
				}
			}
		}
		return null;
	}

	/**
	 * The innermost lazy node reached by descending through the children
	 * that cover [i, j).
	 */
	public LazyNode ancestor(int i, int j) {
		List<LazyNode> shallowChildren = shallowChildren();
		if (shallowChildren.size() == 0) {
			return this;
		}
		for (LazyNode kid : shallowChildren) {
			// The first covering child wins; when none covers [i, j), this node is the answer.
			if (kid.from <= i && j <= kid.to) {
				return kid.ancestor(i, j);
			}
		}
		return this;
	}

	@Override
	public boolean isAuxiliary() {
		return false;
	}

	@Override
	protected String toString(int indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			sb.append("  ");
		}
		sb.append("[" + from + "," + to + ") ");
		sb.append("  " + startToken);

		return sb.toString();
	}

	/**
	 * @return true if is like "IS" "AS" "BEFORE" "AFTER" "OF" -- keywords denoting upcoming parts.
	 */

	public boolean isAs() {
		return "is".equalsIgnoreCase(startToken) || "as".equalsIgnoreCase(startToken) || "before".equalsIgnoreCase(startToken) || "after".equalsIgnoreCase(startToken)
				|| "of".equalsIgnoreCase(startToken);
	}

	/**
	 * @return true if is like "PACKAGE" "TRIGGER" "FUNCTION" "PROCEDURE".
	 */

	public boolean isCompilationUnit() {
		return "package".equalsIgnoreCase(startToken) || "trigger".equalsIgnoreCase(startToken) || isProcedure();
	}

	/**
	 * @return true if is like "FUNCTION" "PROCEDURE".
	 */

	public boolean isProcedure() {
		return "function".equalsIgnoreCase(startToken) || "procedure".equalsIgnoreCase(startToken);
	}

	/**
	 * @return true if DML.
	 */
	public boolean isDML() {
		return isDML(null);
	}

	/**
	 * @return true if DML.
	 */
	public boolean isDML(String next) {
		// A following "(" or ";" rules out DML, so a keyword used as a name or a bare keyword is
		// not treated as a statement.
		return !"(".equals(next) && !";".equals(next) && (("insert".equalsIgnoreCase(startToken) || "update".equalsIgnoreCase(startToken) || "delete".equalsIgnoreCase(startToken)
                || "select".equalsIgnoreCase(startToken))
                || ("with".equalsIgnoreCase(startToken) 
                    && !"context".equalsIgnoreCase(next)) // ignore "with context"
                || ("cursor".equalsIgnoreCase(startToken) 
                    && !"is".equalsIgnoreCase(next) 
                    && !"as".equalsIgnoreCase(next)) // ignore 'cursor is'
                || "merge".equalsIgnoreCase(startToken)
				|| "fetch".equalsIgnoreCase(startToken));
	}

	/**
	 * @return true if is like "CREATE" "GRANT" "DROP" "COMMENT" etc.
	 */

	public boolean isDDL(String tail) {
		return "alter".equalsIgnoreCase(startToken) || "create".equalsIgnoreCase(startToken) || "grant".equalsIgnoreCase(startToken) || "drop".equalsIgnoreCase(startToken)
				|| "comment".equalsIgnoreCase(startToken) || ("administer".equalsIgnoreCase(startToken) && "key".equalsIgnoreCase(tail));
	}

	/**
	 * @return true if is like "IF" "FOR" "CASE" etc.
	 */

	boolean isControlStmt(LazyNode root) {
		String parentToken = "N/A";
		LazyNode parent = root.shallowParent(from, to);
		if (parent != null) {
			parentToken = parent.startToken;
		}
		return "if".equalsIgnoreCase(startToken) || "case".equalsIgnoreCase(startToken) || "for".equalsIgnoreCase(startToken) || "while".equalsIgnoreCase(startToken)
				|| ("loop".equalsIgnoreCase(startToken) && !"for".equalsIgnoreCase(parentToken) && !"while".equalsIgnoreCase(parentToken));
	}

	public boolean isStmt(LazyNode root) {
		if ("declare".equalsIgnoreCase(startToken)) {
			return true;
		}
		if ("begin".equalsIgnoreCase(startToken)) {
			LazyNode parent = root.shallowParent(from, to);
			if (parent == null) {
				return true;
			} else { // subroutine is no statement
				// A begin whose parent is declare or a function/procedure is the subroutine body,
				// not a separate statement.
				if (!"declare".equalsIgnoreCase(parent.startToken) && !parent.isProcedure()) {
					return true;
				}
			}
		}
		return isControlStmt(root) || isDML(null) || isDDL(null);
	}

	/**
	 * Branch up this lazy node.
	 * 
	 * @throws InterruptedException
	 */
	public void expandInterruptably() throws InterruptedException {
		expand(true);
	}

	public void expand() {
		try {
			expand(false);
		} catch (InterruptedException e) {
		}
	}

	public synchronized void expand(boolean canInterrupt) throws InterruptedException {
		// Expansion happens once; the method is synchronized, so concurrent callers wait and then
		// reuse the branch.
		if (null != branch) {
			return;
		}
		List<LexerToken> toks = new ArrayList<LexerToken>();
		int i = -1; // next token i
		for (LexerToken tok : src) {
			i++;

			// The interrupt flag is polled once per token, so large sources can be cancelled while
			// the slice is being copied.
			if (canInterrupt && Thread.interrupted()) {
				throw new InterruptedException();
			}

			// Only tokens in [from, to) are parsed, so positions in the branch start at 0.
			if (from <= i && i < to) {
				toks.add(tok);
			}
		}
		final SqlEarley fullParser = SqlEarley.fullRecognizer();
		Matrix fullMatrix = new Matrix(fullParser);
		fullParser.parse(toks, fullMatrix, canInterrupt ? new InterruptedException() : null);
		branch = fullParser.forest(toks, fullMatrix);
		// Shifts the branch positions back to whole-source positions, e.g. a node at [0,3) in a
		// slice starting at 40 becomes [40,43).
		branch.moveInterval(from);
	}

	/**
	 * @return The token span corresponding to this node.
	 */
	public List<LexerToken> getSrcFragment() {
		List<LexerToken> fragment = new ArrayList<LexerToken>();
		int i = -1; // next token i
		int firstOffset = 0;
		for (LexerToken tok : src) {
			i++;
			if (to <= i) {
				break;
			}
			if (from == i) {
				// Offsets are rebased so the fragment's first token begins at 0.
				firstOffset = tok.begin;
			}
			if (from <= i) {
				fragment.add(new LexerToken(tok.content, tok.begin - firstOffset, tok.end - firstOffset, tok.type));
			}
		}
		return fragment;
	}

	@Override
	public void addContent(String content) {
		this.startToken = content;
	}
}
