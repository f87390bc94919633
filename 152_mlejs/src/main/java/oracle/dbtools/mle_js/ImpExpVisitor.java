/*
 * Walks an ANTLR JavaScript parse tree and collects import statements, export declarations, error
 * nodes, and top-level function and class declarations into lists. Chosen nodes can then be turned
 * into nested maps ready for JSON output. A caller runs the visitor over the tree before reading
 * the lists, and nothing clears the lists between visits. The function and class visitors move an
 * export entry from the whole export declaration to the narrower declaration under it, and they do
 * not descend further into that node. Static helpers pull comments out of the token stream, match
 * imported names to wanted export names, parse JSON text and join source lines.
 */
package oracle.dbtools.mle_js;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.mle_js.antlr_base_js.JavaScriptParser;
import oracle.dbtools.mle_js.antlr_base_js.JavaScriptParserBaseVisitor;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ImpExpVisitor extends JavaScriptParserBaseVisitor<Value> {
	public static final String EXPORT_ITEMS_FROM_MODULE = "exportItemsFromModule";
	public static final String EXPORT_NAMESPACE_FROM_MODULE = "exportNamespaceFromModule";
	static final String EXPORT_ITEMS = "exportItems";
	public static final String IMPORT_NAMESPACE = "importNamespace";
	public static final String IMPORT_ITEMS = "importItems";
	public static final String EXPORT_POSSIBLE_IMPORT ="exportPossibleImport";

	/**
	 * Each list keeps nodes in the order the walk meets them. The export list is edited in place
	 * by the declaration visitors below.
	 */
	List<ParseTree> imports = new ArrayList<>();
	List<ParseTree> exports = new ArrayList<>();
	List<ErrorNode> errors = new ArrayList<>();
	List<ParseTree> functions = new ArrayList<>();
	List<ParseTree> classes = new ArrayList<>();
	List<ParseTree> varFunctions = new ArrayList<>();
	List<ParseTree> varClasses = new ArrayList<>();
	Set<ParseTree> used =new HashSet<>();

	/**
	 * Records the whole import statement, then keeps walking its children through the base
	 * visitor.
	 */
	public Value visitImportStatement(JavaScriptParser.ImportStatementContext ctx) {
		imports.add(ctx);
		return super.visitImportStatement(ctx);
	}

	/**
	 * The whole export declaration is added first. If a function or class is found beneath it,
	 * that visitor swaps this entry for the narrower node.
	 */
	@Override
	public Value visitExportDeclaration(JavaScriptParser.ExportDeclarationContext ctx) {
		exports.add(ctx);
		return super.visitExportDeclaration(ctx);
	}

	@Override
	public Value visitErrorNode(ErrorNode node) {
		errors.add(node);
		return super.visitErrorNode(node);
	}

	/**
	 * Climbs from the parent, not from ctx itself, and matches by simple-name suffix, so any class
	 * whose name ends with className counts. It returns null when no ancestor matches.
	 */
	static public ParserRuleContext getParentWithClass(ParserRuleContext ctx, String className) {
		ParseTree parent = ctx.getParent();
        while (parent != null) {
			String sname = parent.getClass().getSimpleName();
            if (sname.endsWith(className)) {
                return (ParserRuleContext) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
	
	/**
	 * Returns without calling super, so functions, classes and imports nested inside this function
	 * are never visited or recorded.
	 */
	@Override
	public Value visitFunctionDeclaration(JavaScriptParser.FunctionDeclarationContext ctx) {
		ParserRuleContext exportCtx = getParentWithClass(ctx, "ExportDeclarationContext");
		ParserRuleContext varCtx = getParentWithClass(ctx, "VariableDeclarationContext");
		// Under an export, the variable declaration (when present) or this node replaces the
		// export entry. For example, in `export const f = function(){}` the variable declaration
		// is kept in place of the export declaration.
		if (exportCtx != null) {
			exports.remove(exportCtx);
			if (varCtx!=null)	exports.add(varCtx);
			else				exports.add(ctx); 
			return Value.FALSE;
		}
		// Outside any variable declaration, only functions whose direct parent is a statement rule
		// are kept. Other placements are ignored.
		if (varCtx== null) {
			String sname = ctx.parent.getClass().getSimpleName();
			if (sname.endsWith("StatementContext")) {
				functions.add(ctx);
			}
		} else if (exportCtx == null) {
			functions.add(varCtx);
		}
		return Value.FALSE;
	}
	//	function expression declared in a parenthesis 
	// (function () { console.info("called in parenthesis"); return {}; })();
	@Override
	public Value visitFunctionExpression(JavaScriptParser.FunctionExpressionContext ctx) {
		ParserRuleContext exportCtx = getParentWithClass(ctx, "ExportDeclarationContext");
		ParserRuleContext varCtx = getParentWithClass(ctx, "VariableDeclarationContext");
		if (exportCtx != null) {
			exports.remove(exportCtx);
			if (varCtx!=null)	exports.add(varCtx);
			else				exports.add(ctx); 
			return Value.FALSE;
		}
		if (varCtx== null) {
			// The first child is cast to RuleContext. If its own first child is a function
			// declaration, that inner declaration is recorded instead of the whole expression.
			// Otherwise the expression itself is recorded.
			RuleContext firstChild = (RuleContext) ctx.getChild(0);
			boolean added = false;
			if (firstChild != null) {
				Object n = firstChild.getChild(0);
				boolean isRule  = n instanceof RuleContext;
				if (n != null&& isRule ) {
					String sname = n.getClass().getSimpleName();
					if (sname.endsWith("FunctionDeclarationContext")) {
						functions.add((ParseTree) n);
						added = true;
					}
				}
			}
			if (!added) functions.add(ctx);
		} else if (exportCtx == null) {
			functions.add(varCtx);
		}
		return Value.FALSE;
	}

	@Override
	public Value visitClassExpression(JavaScriptParser.ClassExpressionContext ctx) {
		ParserRuleContext exportCtx = getParentWithClass(ctx, "ExportDeclarationContext");
		ParserRuleContext varCtx = getParentWithClass(ctx, "VariableDeclarationContext");
		if (exportCtx != null) {
			exports.remove(exportCtx);
			if (varCtx!=null)	exports.add(varCtx);
			else				exports.add(ctx); 
			return Value.FALSE;
		}
		if (varCtx== null) {
			String sname = ctx.parent.getClass().getSimpleName();
			if (sname.endsWith("StatementContext")) {
				classes.add(ctx);
			}
		} else if (exportCtx == null) {
			classes.add(varCtx);
		}
		return Value.FALSE;
	}

	@Override
	public Value visitClassDeclaration(JavaScriptParser.ClassDeclarationContext ctx) {
		ParserRuleContext exportCtx = getParentWithClass(ctx, "ExportDeclarationContext");
		ParserRuleContext varCtx = getParentWithClass(ctx, "VariableDeclarationContext");
		if (exportCtx != null) {
			exports.remove(exportCtx);
			if (varCtx!=null)	exports.add(varCtx);
			else				exports.add(ctx); 
			return Value.FALSE;
		}
		if (varCtx== null) {
			String sname = ctx.parent.getClass().getSimpleName();
			if (sname.endsWith("StatementContext")) {
				classes.add(ctx);
			}
		} else if (exportCtx == null) {
			classes.add(varCtx);
		}
		return Value.FALSE;
	}


	/**
	 * A comment's text, the line it starts on, and how many lines it spans.
	 */
	static public class Comment {
		public String comment;
		public long startLine;
		public long lines;
	}

	/**
	 * Scans every token and, for the three listed token types, looks at the hidden tokens just
	 * before it. Only comment-typed hidden tokens are kept.
	 */
	static public Map<Long, Comment> getComments(CommonTokenStream tokens) {
		Map<Long, Comment> map = new Hashtable<Long, Comment> ();
		for (int index = 0; index < tokens.size(); index++) {
			final Token token = tokens.get(index);
			int tokenType = token.getType();
			// collect comments preceding tokens of these types, keyed by the comment's last line
			if (tokenType == 89 ||
					tokenType == 105 ||
					tokenType == 100
					) {
				List<Token> hiddenTokensToLeft = tokens.getHiddenTokensToLeft(index);
				if (hiddenTokensToLeft != null && hiddenTokensToLeft.size() > 0) {
					for (int i = 0; i < hiddenTokensToLeft.size(); i++) {
						int type = hiddenTokensToLeft.get(i).getType();
						if (isCommentType(type)) {
							Token tok = hiddenTokensToLeft.get(i);
							Comment comment = new Comment();
							comment.comment = tok.getText();
							comment.startLine = tok.getLine();
							comment.lines = comment.comment.lines().count();
							long last = comment.startLine + comment.lines - 1;
							// When two comments end on the same line, the later one overwrites the
							// earlier.
							map.put(last, comment);
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * getComments uses this to filter hidden tokens, and only types 2 and 3 pass.
	 */
	static boolean isCommentType(int type) {
		switch (type) {
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

	/**
	 * For each named import, the name is resolved with MLEJS_Util.getName and looked up in names.
	 * A match is cloned into exps. When the mapped name differs, the clone takes the mapped name,
	 * and the import's own name is kept as name_in_code.
	 */
	static public void resolveExportImportedItems(List<ExpNode> exps, List<ExpNode> imps, Map<String, String> names) {
		for (ExpNode n : imps) {
			try {
				if (n.name == null)	continue;
				String rname = MLEJS_Util.getName(n.name);
				String name = names.get(rname);
				if (name != null) {
					ExpNode copy = (ExpNode) n.clone();
					if (!n.name.equals(name)) {
						copy.name = name;
						copy.name_in_code = n.name;
					}
					exps.add(copy);
					// Removing the key means a later import with the same resolved name is not
					// added again. The caller's map is changed as a result.
					names.remove(rname);
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A shared reader factory built with no configuration, used by getJsonObject.
	 */
	static public  JsonReaderFactory JSF = Json.createReaderFactory (null);

	/**
	 * Encodes the text as UTF-8 and reads one JSON object. Any failure is printed and null is
	 * returned. The stream is closed by try-with-resources.
	 */
	static public JsonObject getJsonObject (String json) {
		JsonObject jdoc = null;
		try (InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8.name()))) {
			jdoc = JSF.createReader(stream).readObject();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jdoc;
	}
	
	/**
	 * start and stop are 1-based inclusive line numbers. For example, start 2 and stop 3 join
	 * lines.get(1) and lines.get(2) with no separator. Indexes past the end are skipped, and start
	 * greater than stop gives an empty string.
	 */
	static String getCode (List<String> lines, int start, int stop) {
		String res = "";
		for ( int i = start-1; i < stop; i++) {
			if ( i < lines.size())
				res += lines.get(i);
		}
		return res;
	}

	static public Map<String, Object> toMap (ParseTree tree){
		Map<String,Object> map = new LinkedHashMap<>();
		traverse(tree, map);
		return map;
	}

	/**
	 * A terminal becomes a map holding its token type and text. A rule node becomes a single key
	 * holding a list of child maps, in child order.
	 */
	static public void traverse(ParseTree tree, Map<String, Object> map) {
		if(tree instanceof TerminalNodeImpl) {
			Token token = ((TerminalNodeImpl)tree).getSymbol();
			map.put("type",  token.getType());
			map.put("text",  token.getText());
		} else {
			List<Map<String,Object>> children = new ArrayList<>();
			// The key is the class simple name without its trailing "Context", first letter
			// lowercased. For example, ImportStatementContext becomes "importStatement".
			String name = tree.getClass().getSimpleName().replaceAll("Context$", "");
			map.put( Character.toLowerCase(name.charAt(0)) + name.substring(1), children);
			for(int i=0;i<tree.getChildCount();++i){
				Map<String,Object>  nested = new LinkedHashMap<>();
				children.add(nested);
				traverse(tree.getChild(i), nested);
			}
		}
	}

	/**
	 * Builds an "imports" list and an "exports" list, filled with traverseAndCut so that function
	 * bodies are left out.
	 */
	static public Map<String, Object> toMap(List<ParseTree> imports, List<ParseTree> exports) {
		List<Map<String,Object>> imps = new ArrayList<>();
		List<Map<String,Object>> exps = new ArrayList<>();
		Map<String,Object>  map = new LinkedHashMap<>();
		map.put("imports", imps);
		map.put("exports", exps);
		for (ParseTree node: imports) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			imps.add(nested);
			traverseAndCut(node, nested);
		}
		for (ParseTree node: exports) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			exps.add(nested);
			traverseAndCut(node, nested);
		}
		return map;
	}

	/**
	 * Same as the two-list form, plus "functions" and "classes" lists, with keys kept in insertion
	 * order.
	 */
	static public Map<String, Object> toMap(List<ParseTree> imports, List<ParseTree> exports, List<ParseTree> functions, List<ParseTree> classes) {
		List<Map<String,Object>> imps = new ArrayList<>();
		List<Map<String,Object>> exps = new ArrayList<>();
		List<Map<String,Object>> funcs = new ArrayList<>();
		List<Map<String,Object>> classesList = new ArrayList<>();
		Map<String,Object>  map = new LinkedHashMap<>();
		map.put("imports", imps);
		map.put("exports", exps);
		map.put("functions", funcs);
		map.put("classes", classesList);
		for (ParseTree node: imports) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			imps.add(nested);
			traverseAndCut(node, nested);
		}
		for (ParseTree node: exports) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			exps.add(nested);
			traverseAndCut(node, nested);
		}
		for (ParseTree node: functions) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			funcs.add(nested);
			traverseAndCut(node, nested);
		}
		for (ParseTree node: classes) {
			Map<String,Object>  nested = new LinkedHashMap<>();
			classesList.add(nested);
			traverseAndCut(node, nested);
		}
		return map;
	}
	
	static public void traverseAndCut(ParseTree tree, Map<String, Object> map) {
		String name = tree.getClass().getSimpleName().replaceAll("Context$", "");
		// The names compared here are capitalised, such as "ClassElement", which is why the check
		// ignores case. These rules also get their first and last source line numbers.
		if ("classElement".equalsIgnoreCase(name) || "exportFromBlock".equalsIgnoreCase(name)) {
			if (tree instanceof ParserRuleContext ) {
				map.put("start",  ((ParserRuleContext)tree).start.getLine());
				map.put("stop",  ((ParserRuleContext)tree).stop.getLine());
			}
		}
		if(tree instanceof TerminalNodeImpl) {
			Token token = ((TerminalNodeImpl)tree).getSymbol();
			map.put("type",  token.getType());
			map.put("text",  token.getText());
			if (tree.getParent() instanceof  ParserRuleContext ) {
				ParserRuleContext prc = (ParserRuleContext) tree.getParent();
				// For terminals of these three token types, the line range of the enclosing rule
				// is stored on the terminal's map.
				if (89 == token.getType() ||
						100 == token.getType() ||
						60 == token.getType() ) {
					map.put("start",  prc.start.getLine());
					map.put("stop",  prc.stop.getLine());
				}
			}
		} else {
			List<Map<String,Object>> children = new ArrayList<>();
			// function bodies are left out of the map
			if ("FunctionBody".equalsIgnoreCase(name))	return;
			map.put( Character.toLowerCase(name.charAt(0)) + name.substring(1), children);
			for(int i=0;i<tree.getChildCount();++i){
				Map<String,Object>  nested = new LinkedHashMap<>();
				children.add(nested);
				traverseAndCut(tree.getChild(i), nested);
			}
		}
	}
	
}
