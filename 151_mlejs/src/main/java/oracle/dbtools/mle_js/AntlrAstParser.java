/*
 * Turns JavaScript source into module metadata. The ANTLR JavaScript grammar lexes and parses the
 * code, and ImpExpVisitor collects imports, exports, functions and classes. Jackson writes that
 * map as pretty-printed JSON, which jakarta.json reads back so the nested parse-tree arrays can be
 * walked into ExpNode lists. parseJSON fixes the order: exports first; then named export lists
 * become a local-name-to-exported-name map that the function and class passes consume. Leftover
 * names become possible imports, and nameless nodes move to notResolved. Nodes pick up the comment
 * stored one position before their JSON start value; toJsonMetadata writes the lists back as
 * hand-built JSON text.
 */
package oracle.dbtools.mle_js;

import static oracle.dbtools.mle_js.ImpExpVisitor.JSF;
import static oracle.dbtools.mle_js.ImpExpVisitor.getCode;
import static oracle.dbtools.mle_js.MLEJS_Util.getName;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.mle_js.ExpNode.StringAdd;
import oracle.dbtools.mle_js.ImpExpVisitor.Comment;
import oracle.dbtools.mle_js.antlr_base_js.JavaScriptLexer;
import oracle.dbtools.mle_js.antlr_base_js.JavaScriptParser;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class AntlrAstParser {
	public static void main(String[] args) {

	}

	/**
	 * Returns null when the JSON walk fails or anything is thrown; the stack trace is printed
	 * instead of being rethrown.
	 */
	public static ModuleMetadata getModuleMetadataFromJS(String code) {
		try (InputStream stream = new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8.name()))) {
			JavaScriptLexer lexer = new JavaScriptLexer(CharStreams.fromStream(stream, StandardCharsets.UTF_8));
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			// The stream is filled completely so that the comment scan sees every token before the
			// parser is built on the same token stream.
			tokens.fill();
			Map<Long, Comment> comments = ImpExpVisitor.getComments(tokens);
			JavaScriptParser parser = new JavaScriptParser(tokens);
			ParseTree tree = parser.program();
			ImpExpVisitor visitor = new ImpExpVisitor();
			visitor.visit(tree);
			// The visitor's four collections go through an intermediate JSON string, and parseJSON
			// reads that string back as a jakarta JsonObject.
			Map<String, Object> map = ImpExpVisitor.toMap(visitor.imports, visitor.exports, visitor.functions,
					visitor.classes);
			ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
			String json = ow.writeValueAsString(map);
			List<ExpNode> exps = new ArrayList<>();
			List<ExpNode> imps = new ArrayList<>();
			List<ExpNode> notResolved = new ArrayList<>();
			List<String> lines = new ArrayList<>();
			// String.lines drops the line terminators, so each line gets the platform separator
			// back; code snippets cut by getCode therefore use that separator, not the source's
			// own.
			code.lines().forEach(x -> lines.add(x + System.lineSeparator()));
			if (parseJSON(json, exps, imps, notResolved, comments, lines) == null)
				return null;
			ModuleMetadata meta = new ModuleMetadata();
			meta.exports = exps;
			meta.imports = imps;
			meta.notResolved = notResolved;
			return meta;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes `"name":[`, then each node's toJson at one deeper tab level, separated by a comma and
	 * a newline, then a closing bracket at baseTab. For two nodes the output is the header, node
	 * one, a comma, node two, and the bracket; an empty list gives just the header and the
	 * bracket.
	 */
	static String listToJson(String name, List<ExpNode> exps, int baseTab) {
		StringAdd s = new StringAdd();
		s.addNL_Tabs("\"" + name + "\":" + "[", baseTab);
		boolean first = true;
		for (ExpNode exp : exps) {
			if (first) {
				s.addNL().addText(exp.toJson(baseTab + 1));
				first = false;
			} else {
				s.addText(",").addNL().addText(exp.toJson(baseTab + 1));
			}
		}
		s.addNL().addNL_Tabs("]", baseTab);
		return s.toString();
	}

	/**
	 * Passes null for the source lines, so no node gets a code snippet from this overload.
	 */
	public static JsonObject parseJSON(String str, List<ExpNode> exps, List<ExpNode> imps, List<ExpNode> notResolved,
			Map<Long, Comment> comments) {
		return parseJSON(str, exps, imps, notResolved, comments, null);
	}

	/**
	 * Fills the three lists passed in and returns the parsed document, or null after any failure.
	 * On failure the lists may already hold partial results.
	 */
	public static JsonObject parseJSON(String str, List<ExpNode> exps, List<ExpNode> imps, List<ExpNode> notResolved,
			Map<Long, Comment> comments, List<String> lines) {
		JsonObject jdoc = null;
		try (InputStream stream = new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8.name()))) {
			jdoc = JSF.createReader(stream).readObject();
			// processExports clears exps first, so any earlier contents of the list are lost.
			processExports(jdoc, exps, comments, lines);
			// "export { a as b }" lists are replaced by the declarations they refer to
			List<ExpNode> t = new ArrayList<>();
			// Maps each locally declared name to the name it is exported under. For example,
			// `export { f as g }` yields f to g, and `export { h }` yields h to h.
			Map<String, String> names = new Hashtable<>();
			for (ExpNode node : exps) {
				if ("exportItems".equals(node.type)) {
					t.add(node);
					addExportItems(node.expItems, names);
				}
			}
			// The raw exportItems nodes are dropped because the function and class passes below
			// add the declarations they name.
			if (t.size() > 0)
				exps.removeAll(t);
			// The function and class passes keep only declarations whose name is a key in names,
			// and they remove each key they use. Afterwards names holds only the exported names
			// not matched here.
			processFunctions(jdoc, exps, names, comments, lines);
			processClasses(jdoc, exps, names, comments, lines);
			// Every unmatched exported name becomes an exportPossibleImport node in notResolved,
			// and names is emptied.
			createPossibleImports(notResolved, names);
			processImports(jdoc, imps);
			// Runs last, so nodes that still have no name after all passes, such as
			// exportItemsFromModule or importItems, move from exps and imps to notResolved unless
			// isBuiltInModule says otherwise.
			processNotResolved(exps, notResolved);
			processNotResolved(imps, notResolved);
		} catch (Throwable e) {
			e.printStackTrace();
			jdoc = null;
		}
		return jdoc;
	}

	/**
	 * Collects the candidates first and removes them afterwards, so source is not modified while
	 * it is being iterated.
	 */
	static void processNotResolved(List<ExpNode> source, List<ExpNode> notResolved) {
		List<ExpNode> temp = new ArrayList<>();
		for (ExpNode node : source) {
			if (!node.isBuiltInModule() && node.name == null)
				temp.add(node);
		}
		source.removeAll(temp);
		notResolved.addAll(temp);
	}

	/**
	 * Each entry of the exports array is checked for exportDeclaration, functionDeclaration,
	 * variableDeclaration and classDeclaration in that order, and only the first key found is
	 * handled. No names map is passed, so every declaration is kept under its own name.
	 */
	static void processExports(JsonObject jdoc, List<ExpNode> exps, Map<Long, Comment> comments, List<String> lines) {
		exps.clear();
		JsonArray ja = jdoc.getJsonArray("exports");
		JsonArray ar;
		if (ja != null) {
			for (int i = 0, size = ja.size(); i < size; i++) {
				JsonObject job = ja.getJsonObject(i);
				ar = job.getJsonArray("exportDeclaration");
				if (ar != null)
					processExportDeclaration(ar, exps, comments, lines);
				else {
					ar = job.getJsonArray("functionDeclaration");
					if (ar != null) {
						ExpNode exp = processFunctionDeclaration(ar, exps, null, comments, lines, null);
						if (exp != null)
							exps.add(exp);
					} else {
						ar = job.getJsonArray("variableDeclaration");
						if (ar != null) {
							ExpNode exp = processVariableDeclaration(ar, exps, null, comments, lines);
							if (exp != null)
								exps.add(exp);
						} else {
							ar = job.getJsonArray("classDeclaration");
							if (ar != null) {
								ExpNode exp = processClass(ar, exps, null, comments, lines, null);
								if (exp != null)
									exps.add(exp);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The variable name is read from the first child's assignable identifier. With a names map,
	 * only variables that have an alias there are handled, and null is returned for the rest. A
	 * null vdecl also gives null.
	 */
	static ExpNode processVariableDeclaration(JsonArray vdecl, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines) {
		JsonArray jarr;
		if (vdecl != null) {
			String type = "var";
			String name = vdecl.getJsonObject(0).getJsonArray("assignable").getJsonObject(0)
					.getJsonArray("identifier").getJsonObject(0).getString("text");
			boolean process = names == null;
			String alias = null;
			if (names != null) {
				alias = names.get(name);
				process = alias != null;
			}
			if (process) {
				// A child at index 2 is the initializer, because `x = expr` has the children
				// assignable, "=" and expression; `let x;` has no such child and gives a plain var
				// node.
				JsonObject def = vdecl.size() > 2 ? vdecl.getJsonObject(2) : null;
				if (def == null) {
					ExpNode exp = new ExpNode();
					exp.type = type;
					exp.name = name;
					return exp;
				} else {
					jarr = def.getJsonArray("classExpression");
					if (jarr != null) {
						// The variable name goes along as varName, so the alias lookup and the
						// removal from names use the variable, not the class's own name. The type
						// is then overwritten to var_class.
						ExpNode exp = processClass(jarr, exps, names, comments, lines, name);
						if (exp != null) {
							exp.name = alias != null ? alias : name;
							exp.type = "var_class";
							return exp;
						}
					} else {
						jarr = def.getJsonArray("functionExpression");
						// An initializer that is neither a class nor a function expression, such
						// as `x = 5`, gives a plain var node under the name used in the code.
						if (jarr == null) {
							ExpNode exp = new ExpNode();
							exp.type = type;
							exp.name = name;
							return exp;
						} else {
							// The function's own name from the expression is replaced by the alias
							// or the variable name, and the type becomes var_function.
							ExpNode exp = processFunctionExpression(jarr, exps, names, comments, lines, name);
							if (exp != null) {
								exp.name = alias != null ? alias : name;
								exp.type = "var_function";
								return exp;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Child 0 of the export declaration is the export keyword, so the loop starts at 1. Each later
	 * child is either a declaration or an exportFromBlock.
	 */
	static void processExportDeclaration(JsonArray ar, List<ExpNode> exps, Map<Long, Comment> comments,
			List<String> lines) {
		JsonArray arf;
		JsonArray are;
		JsonArray decl;
		if (ar != null) {
			decl = null;
			for (int j = 1, count = ar.size(); j < count; j++) {
				JsonObject jo = ar.getJsonObject(j);
				decl = jo.getJsonArray("declaration");
				if (decl != null) {
					arf = decl.getJsonObject(0).getJsonArray("functionDeclaration");
					if (arf != null) {
						ExpNode exp = processFunctionDeclaration(arf, exps, null, comments, lines, null);
						if (exp != null)
							exps.add(exp);
					} else {
						arf = decl.getJsonObject(0).getJsonArray("variableStatement");
						if (arf != null) {
							JsonArray var = arf.getJsonObject(0).getJsonArray("variableDeclarationList");
							// Child 0 of the declaration list is the modifier and child 1 is the
							// first declarator. Only that first declarator is read, so `export
							// const a = 1, b = 2` yields just a.
							JsonArray vdecl = var.getJsonObject(1).getJsonArray("variableDeclaration");
							if (vdecl != null) {
								ExpNode exp = processVariableDeclaration(vdecl, exps, null, comments, lines);
								if (exp != null) {
									// Errors while reading the modifier are swallowed, so the node
									// is still added, only without a subtype.
									try {
										JsonObject job = var.getJsonObject(0);
										JsonArray var_m = job.getJsonArray("varModifier");
										if (var_m != null) {
											JsonValue val = (JsonValue) var_m.getJsonObject(0).get("text");
											if (val != null) {
												exp.subtype = val.toString();
												exp.subtype = getName(exp.subtype);
											} else {
												JsonArray valarr = var_m.getJsonObject(0).getJsonArray("let_");
												if (valarr != null) {
													exp.subtype = valarr.getJsonObject(0).getString("text");
													exp.subtype = getName(exp.subtype);
												}
											}
										} else {
											String vtype = var_m.getJsonObject(0).getString("text");
											exp.subtype = getName(vtype);
										}
									} catch (Exception e) {
									}
									exps.add(exp);
								}
							}
						} else {
							arf = decl.getJsonObject(0).getJsonArray("variableDeclaration");
							if (arf != null) {
								ExpNode exp = processVariableDeclaration(arf, exps, null, comments, lines);
								if (exp != null)
									exps.add(exp);
							} else {
								arf = decl.getJsonObject(0).getJsonArray("classDeclaration");
								if (arf != null) {
									ExpNode exp = processClass(arf, exps, null, comments, lines, null);
									if (exp != null)
										exps.add(exp);
								}
							}
						}
					}
				} else {
					// An export block holds either a moduleItems list, as in `export { a, b as c
					// }`, or a namespace form; each form gives one node that is added before its
					// fields are filled.
					decl = jo.getJsonArray("exportFromBlock");
					if (decl != null) {
						are = decl.getJsonObject(0).getJsonArray("moduleItems");
						if (are != null) {
							ExpNode exp = new ExpNode();
							exps.add(exp);
							exp.expItems = new ArrayList<>();
							exp.type = "exportItems";
							for (JsonValue p : are) {
								JsonArray po = ((JsonObject) p).getJsonArray("aliasName");
								if (po != null) {
									// An aliasName node has the children name, "as" and alias, so
									// more than two children means an alias is present. Items are
									// stored as text like "a as c", which addExportItems later
									// splits again.
									int pos = po.size();
									String name = po.getJsonObject(0).getJsonArray("identifierName").getJsonObject(0)
											.getJsonArray("identifier").getJsonObject(0).getString("text");
									if (pos > 2) {
										String alias = po.getJsonObject(2).getJsonArray("identifierName").getJsonObject(0)
												.getJsonArray("identifier").getJsonObject(0).getString("text");
										if (alias != null)
											name = name + " as " + alias;
									}
									exp.expItems.add(name);
								}
							}
							// If a second child with importFrom exists, its child 1 holds the
							// module text and the type changes to exportItemsFromModule. If that
							// child is missing, the exception is swallowed and the node stays
							// exportItems.
							try {
								JsonArray imp = decl.getJsonObject(1).getJsonArray("importFrom");
								if (imp != null) {
									exp.imp_name = imp.getJsonObject(1).getString("text");
									exp.imp_name = getName(exp.imp_name);
									exp.type = "exportItemsFromModule";
								}
							} catch (Exception e) {
							}
						} else {
							are = decl.getJsonObject(0).getJsonArray("importNamespace");
							if (are != null) {
								ExpNode exp = new ExpNode();
								exps.add(exp);
								exp.type = "exportNamespace";
								// The namespace node's scope is the text of its first token.
								exp.scope = are.getJsonObject(0).getString("text");
								try {
									JsonArray imp = decl.getJsonObject(1).getJsonArray("importFrom");
									if (imp != null) {
										exp.imp_name = imp.getJsonObject(1).getString("text");
										exp.imp_name = getName(exp.imp_name);
										exp.type = "exportNamespaceFromModule";
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Mirrors the export-block handling: each importStatement child after index 0 is either an
	 * item list or a namespace import. Nodes are appended to exps, the list passed in, which
	 * parseJSON gives as the imports list.
	 */
	static void processImports(JsonObject jdoc, List<ExpNode> exps) {
		JsonArray ja = jdoc.getJsonArray("imports");
		JsonArray ar;
		if (ja != null) {
			for (int i = 0, size = ja.size(); i < size; i++) {
				JsonObject job = ja.getJsonObject(i);
				ar = job.getJsonArray("importStatement");
				if (ar != null) {
					JsonArray are;
					JsonArray decl = null;
					for (int j = 1, count = ar.size(); j < count; j++) {
						JsonObject jo = ar.getJsonObject(j);
						decl = jo.getJsonArray("importFromBlock");
						if (decl != null) {
							are = decl.getJsonObject(0).getJsonArray("moduleItems");
							if (are != null) {
								ExpNode exp = new ExpNode();
								exps.add(exp);
								exp.expItems = new ArrayList<>();
								exp.type = "importItems";
								for (JsonValue p : are) {
									// The same name, "as", alias layout applies as for exports;
									// the items go into expItems as text like "a as b".
									JsonArray po = ((JsonObject) p).getJsonArray("aliasName");
									if (po != null) {
										int pos = po.size();
										String name = po.getJsonObject(0).getJsonArray("identifierName")
												.getJsonObject(0).getJsonArray("identifier").getJsonObject(0)
												.getString("text");
										if (pos > 2) {
											String alias = po.getJsonObject(2).getJsonArray("identifierName")
													.getJsonObject(0).getJsonArray("identifier").getJsonObject(0)
													.getString("text");
											if (alias != null)
												name = name + " as " + alias;
										}
										exp.expItems.add(name);
									}
								}
								try {
									JsonArray imp = decl.getJsonObject(1).getJsonArray("importFrom");
									if (imp != null) {
										exp.imp_name = imp.getJsonObject(1).getString("text");
										exp.imp_name = getName(exp.imp_name);
									}
								} catch (Exception e) {
								}
							} else {
								are = decl.getJsonObject(0).getJsonArray("importNamespace");
								if (are != null) {
									ExpNode exp = new ExpNode();
									exps.add(exp);
									exp.type = "importNamespace";
									exp.scope = are.getJsonObject(0).getString("text");
									try {
										// A namespace of more than two children has the form "*",
										// "as", identifier, so child 2 supplies the local alias.
										if (are.size() > 2) {
											exp.imp_alias = are.getJsonObject(2).getJsonArray("identifierName")
													.getJsonObject(0).getJsonArray("identifier").getJsonObject(0)
													.getString("text");
										}
									} catch (Throwable e) {
										e.printStackTrace();
									}
									try {
										JsonArray imp = decl.getJsonObject(1).getJsonArray("importFrom");
										if (imp != null) {
											exp.imp_name = imp.getJsonObject(1).getString("text");
											exp.imp_name = getName(exp.imp_name);
										}
									} catch (Exception e) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Entries are either plain function declarations or variable declarations, and the names map
	 * decides which are kept. A variable that holds a class can also end up here with type
	 * var_class.
	 */
	static void processFunctions(JsonObject jdoc, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines) {
		JsonArray ja = jdoc.getJsonArray("functions");
		if (ja != null) {
			for (int i = 0, size = ja.size(); i < size; i++) {
				JsonObject job = ja.getJsonObject(i);
				JsonArray arf = job.getJsonArray("functionDeclaration");
				if (arf != null) {
					ExpNode exp = processFunctionDeclaration(arf, exps, names, comments, lines, null);
					if (exp != null)
						exps.add(exp);
				} else {
					JsonArray vdecl = job.getJsonArray("variableDeclaration");
					if (vdecl != null) {
						ExpNode exp = processVariableDeclaration(vdecl, exps, names, comments, lines);
						if (exp != null)
							exps.add(exp);
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the wrapper kind: a functionDecl wraps a functionDeclaration, an
	 * anonymousFunctionDecl is passed on directly, and an arrowFunction goes to
	 * processArrowFunction. Any other shape gives null.
	 */
	static ExpNode processFunctionExpression(JsonArray arf, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines, String varName) {
		JsonArray arr;
		if (arf != null) {
			arr = arf.getJsonObject(0).getJsonArray("functionDecl");
			if (arr != null) {
				JsonArray decl = arr.getJsonObject(0).getJsonArray("functionDeclaration");
				if (decl != null) {
					return processFunctionDeclaration(decl, exps, names, comments, lines, varName);
				}
			} else {
				arr = arf.getJsonObject(0).getJsonArray("anonymousFunctionDecl");
				if (arr != null) {
					return processFunctionDeclaration(arr, exps, names, comments, lines, varName);
				} else {
					arr = arf.getJsonObject(0).getJsonArray("arrowFunction");
					if (arr != null) {
						return processArrowFunction(arr, exps, names, comments, lines, varName);
					}
				}
			}
		}
		return null;
	}

	static ExpNode processFunctionDeclaration(JsonArray arf, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines, String varName) {
		JsonArray identif;
		JsonArray par;
		if (arf != null) {
			// getFuncType skips an optional leading async token, so the identifier is expected
			// right after count. For `async function f`, count is 1 and the name is read from
			// child 2.
			FuncHelp hlp = getFuncType(arf);
			int start = hlp.start;
			int stop = hlp.stop;
			int k = hlp.count + 1;
			identif = arf.getJsonObject(k).getJsonArray("identifier");
			String name = "";
			// An anonymous function has no identifier there and keeps the empty name, so its alias
			// lookup falls to varName or to "".
			if (identif != null)
				name = identif.getJsonObject(0).getString("text");
			boolean process = names == null;
			String alias = null;
			if (names != null) {
				if (varName != null)
					alias = names.get(varName);
				else
					alias = names.get(name);
				process = alias != null;
			}
			if (process) {
				ExpNode exp = new ExpNode();
				exp.type = "function";
				if (hlp.async)
					exp.subtype = "async";
				if (alias != null) {
					exp.name = alias;
					exp.name_in_code = name;
				} else
					exp.name = name;
				// start and stop come from the function keyword token; without one they stay at
				// -1.
				Comment c = comments.get((long) (start - 1));
				if (c != null)
					exp.comment = c.comment;
				// Removing the matched key marks the name as consumed, so it is not later turned
				// into a possible import.
				if (names != null) {
					if (varName != null)
						names.remove(varName);
					else
						names.remove(name);
				}
				if (lines != null)
					exp.code = getCode(lines, start, stop);
				int arfs = arf.size();
				// Parameters are read only when the declaration has more than four children, and
				// they are taken from the first parameter list after the leading tokens.
				if (arfs > 4) {
					par = null;
					// The search starts after the leading tokens and stops at the first
					// formalParameterList found.
					for (int j = hlp.count + 1; j < arfs && par == null; j++)
						par = arf.getJsonObject(j).getJsonArray("formalParameterList");
					if (par != null) {
						exp.params = new ArrayList<>();
						for (JsonValue p : par) {
							JsonArray po = ((JsonObject) p).getJsonArray("formalParameterArg");
							if (po != null) {
								String pname = po.getJsonObject(0).getJsonArray("assignable").getJsonObject(0)
										.getJsonArray("identifier").getJsonObject(0).getString("text");
								ExpNode.Param param = new ExpNode.Param();
								param.name = pname;
								exp.params.add(param);
							}
						}
					}
				}
				return exp;
			}
		}
		return null;
	}

	/**
	 * Every arrow function is processed with an empty name and type function, and callers set the
	 * name. The names map is used only to remove varName.
	 */
	static ExpNode processArrowFunction(JsonArray arf, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines, String varName) {
		JsonArray par;
		int k = 0;
		if (arf != null) {
			// For `async (a, b) => a + b`, child 0 is the async text, child 1 holds the
			// parameters, and child 2 is the body whose start and stop are used.
			if (arf.getJsonObject(k).containsKey("text"))
				k++;
			JsonArray fparam = arf.getJsonObject(k).getJsonArray("arrowFunctionParameters");
			if (fparam != null)
				k++;
			// The position comes from the entry after a leading "async" token and the
			// parameters.
			int start = arf.getJsonObject(k).getInt("start");
			int stop = arf.getJsonObject(k).getInt("stop");
			boolean process = true;
			if (process) {
				ExpNode exp = new ExpNode();
				exp.name = "";
				exp.type = "function";
				Comment c = comments.get((long) (start - 1));
				if (c != null)
					exp.comment = c.comment;
				if (names != null && varName != null)
					names.remove(varName);
				if (lines != null)
					exp.code = getCode(lines, start, stop);
				// A parameter list is read only from a parenthesized parameter node.
				par = fparam != null && fparam.size() > 1 ? fparam.getJsonObject(1).getJsonArray("formalParameterList")
						: null;
				if (par != null) {
					exp.params = new ArrayList<>();
					for (JsonValue p : par) {
						JsonArray po = ((JsonObject) p).getJsonArray("formalParameterArg");
						if (po != null) {
							String pname = po.getJsonObject(0).getJsonArray("assignable").getJsonObject(0)
									.getJsonArray("identifier").getJsonObject(0).getString("text");
							ExpNode.Param param = new ExpNode.Param();
							param.name = pname;
							exp.params.add(param);
						}
					}
				}
				return exp;
			}

		}
		return null;
	}

	/**
	 * Mirrors processFunctions for classes: a class declaration is filtered through the names map,
	 * and a variable holding a class is forced to type var_class.
	 */
	static void processClasses(JsonObject jdoc, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines) {
		JsonArray ja = jdoc.getJsonArray("classes");
		if (ja != null) {
			for (int i = 0, size = ja.size(); i < size; i++) {
				JsonObject job = ja.getJsonObject(i);
				JsonArray arf = job.getJsonArray("classDeclaration");
				if (arf != null) {
					ExpNode exp = processClass(arf, exps, names, comments, lines, null);
					if (exp != null)
						exps.add(exp);
				} else {
					JsonArray jarr = job.getJsonArray("variableDeclaration");
					if (jarr != null) {
						ExpNode exp = processVariableDeclaration(jarr, exps, names, comments, lines);
						if (exp != null) {
							exp.type = "var_class";
							exps.add(exp);
						}
					}
				}
			}
		}
	}

	/**
	 * Child 0 is the class keyword and supplies start and stop. An identifier at child 1 is
	 * optional, and the classTail follows at k, which is 2 with a name and 1 without.
	 */
	static ExpNode processClass(JsonArray arf, List<ExpNode> exps, Map<String, String> names,
			Map<Long, Comment> comments, List<String> lines, String varName) {
		JsonArray identif;
		JsonArray par;
		if (arf != null) {
			int start = arf.getJsonObject(0).getInt("start");
			int stop = arf.getJsonObject(0).getInt("stop");
			int k = 1;
			String alias = null;
			identif = arf.getJsonObject(k).getJsonArray("identifier");
			String name = "";
			if (identif != null) {
				name = identif.getJsonObject(0).getString("text");
				k++;
			}
			boolean process = names == null;
			if (names != null) {
				if (varName != null)
					alias = names.get(varName);
				else
					alias = names.get(name);
				process = alias != null;
			}
			if (process) {
				ExpNode exp = new ExpNode();
				exp.type = "class";
				// With an alias, name holds the exported name and name_in_code keeps the
				// identifier used in the code.
				if (alias != null) {
					exp.name_in_code = name;
					exp.name = alias;
				} else
					exp.name = name;
				Comment c = comments.get((long) (start - 1));
				if (c != null)
					exp.comment = c.comment;
				if (names != null) {
					if (varName != null)
						names.remove(varName);
					else
						names.remove(name);
				}
				if (lines != null)
					exp.code = getCode(lines, start, stop);
				par = arf.getJsonObject(k).getJsonArray("classTail");
				if (par != null) {
					// JsonValue.toString returns the JSON form including quotes, hence the
					// comparison with a quoted "extends". The parent class is read from child 1 of
					// the tail.
					JsonValue val = (JsonValue) par.getJsonObject(0).get("text");
					if (val != null) {
						try {
							String txt = val.toString();
							if ("\"extends\"".equals(txt)) {
								String cname = par.getJsonObject(1).getJsonArray("identifierExpression").getJsonObject(0)
										.getJsonArray("identifier").getJsonObject(0).getString("text");
								exp.extendsClass = cname;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// methods is always created once a classTail exists, so such a class has a
					// non-null, possibly empty, methods list. properties is created only when the
					// first property appears.
					exp.methods = new ArrayList<>();
					JsonArray po;
					for (JsonValue p : par) {
						po = ((JsonObject) p).getJsonArray("classElement");
						if (po != null) {
							// Every element receives the class keyword's start and stop, so
							// element comment lookups use the class position.
							start = arf.getJsonObject(0).getInt("start");
							stop = arf.getJsonObject(0).getInt("stop");
							ExpNode elem = processClassElement(po, exps, comments, lines, start, stop);
							if (elem != null) {
								// Elements are sorted by the prefix of their type; any element
								// whose type starts with neither method nor property is dropped.
								if (elem.type.startsWith("method")) {
									if (exp.methods == null)
										exp.methods = new ArrayList<>();
									exp.methods.add(elem);
								} else if (elem.type.startsWith("property")) {
									if (exp.properties == null)
										exp.properties = new ArrayList<>();
									exp.properties.add(elem);
								}
							}
						}
					}
				}
				return exp;
			}
		}
		return null;
	}

	/**
	 * Leading modifiers are consumed first, then the element is tried as a method and otherwise as
	 * a property, starting at the child after the modifiers. Null input gives null.
	 */
	static ExpNode processClassElement(JsonArray arf, List<ExpNode> exps, Map<Long, Comment> comments, List<String> lines, int start,
			int stop) {
		if (arf != null) {
			FuncHelp fh = getClassElementSubType(arf);
			String ce_sub = fh.type;
			ExpNode exp = processMethod(arf, exps, comments, lines, start, stop, fh.count);
			if(exp == null)
				exp = procesProperty(arf, exps, comments, lines, start, stop, fh.count);
			if(exp != null) {
				// element modifiers come first, followed by the method's own subtype
				exp.subtype = ce_sub == null ? exp.subtype : (exp.subtype == null ? ce_sub : ce_sub+"_"+exp.subtype);
			}
			return exp;
		}
		return null;
	}
	
	/**
	 * The propertyName child is at startIndex and the initializer at startIndex + 2. A function or
	 * class initializer gives property_function or property_class; anything else gives a plain
	 * property node. Null is returned when no propertyName is there.
	 */
	static ExpNode procesProperty(JsonArray arf, List<ExpNode> exps, Map<Long, Comment> comments, List<String> lines, int start,
			int stop, int startIndex) {
		JsonArray mdef = arf.getJsonObject(startIndex).getJsonArray("propertyName");
		ExpNode exp = null;
		if (mdef != null) {
			int k = startIndex;
			String name = mdef.getJsonObject(0).getJsonArray("identifierName").getJsonObject(0)
					.getJsonArray("identifier").getJsonObject(0).getString("text");
			// skip the "=" token to reach the initializer
			k = k + 2;
			JsonObject job = arf.getJsonObject(k);
			JsonArray jar;
			if(job.containsKey("functionExpression")) {
				jar = job.getJsonArray("functionExpression");
				exp = processFunctionExpression(jar, exps, null, comments, lines, null);
			} else if(job.containsKey("classExpression")) {
				jar = job.getJsonArray("classExpression");
				exp = processClass(jar, exps, null, comments, lines, null);
			}
			if (exp != null) {
				// The nested node's type is kept as a suffix, and its name is replaced by the
				// property name.
				exp.type = "property"+(exp.type == null ? "" : ("_"+exp.type));
				if (name != null)
					exp.name = name;
			} else {
				exp = new ExpNode();
				exp.name = name;
				exp.type = "property";
			}
		}
		return exp;
	}

	/**
	 * getSubType skips the leading "#" or "*" tokens, and the child at that index decides the
	 * kind: a plain propertyName, or a setter or getter whose child 1 holds the property name.
	 * Setters and getters get the types method_setter and method_getter.
	 */
	static ExpNode processMethod(JsonArray arf, List<ExpNode> exps, Map<Long, Comment> comments, List<String> lines, int start,
			int stop, int startIndex) {
		JsonArray mdef = arf.getJsonObject(startIndex).getJsonArray("methodDefinition");
		if (mdef != null) {
			int k = 0;
			FuncHelp fh = getSubType(mdef);
			k = fh.count;
			String name = "";
			String typeExt = null;
			String subType = fh.type;
			JsonObject kind = mdef.getJsonObject(k);
			if (kind.containsKey("propertyName")) {
				name = kind.getJsonArray("propertyName").getJsonObject(0).getJsonArray("identifierName").getJsonObject(0)
						.getJsonArray("identifier").getJsonObject(0).getString("text");
			} else if (kind.containsKey("setter")) {
				name = kind.getJsonArray("setter").getJsonObject(1).getJsonArray("propertyName").getJsonObject(0)
						.getJsonArray("identifierName").getJsonObject(0).getJsonArray("identifier").getJsonObject(0)
						.getString("text");
				typeExt = "setter";
			} else if (kind.containsKey("getter")) {
				name = kind.getJsonArray("getter").getJsonObject(1).getJsonArray("propertyName").getJsonObject(0)
						.getJsonArray("identifierName").getJsonObject(0).getJsonArray("identifier").getJsonObject(0)
						.getString("text");
				typeExt = "getter";
			}
			ExpNode exp = new ExpNode();
			exp.type = "method";
			exp.subtype = subType;
			if(typeExt != null)
				exp.type += "_"+typeExt;
			exp.name = name;
			// start here is the enclosing class keyword position passed down from processClass, so
			// the comment found is the one before the class.
			Comment c = comments.get((long) (start - 1));
			if (c != null)
				exp.comment = c.comment;
			int arfs = mdef.size();
			// A parameter list sits two children after the name, past the opening parenthesis, so
			// it is read only when the definition is long enough to reach it.
			if (arfs > k + 2) {
				k += 2;
				JsonArray par = mdef.getJsonObject(k).getJsonArray("formalParameterList");
				if (par != null) {
					exp.params = new ArrayList<>();
					for (JsonValue p : par) {
						JsonArray po = ((JsonObject) p).getJsonArray("formalParameterArg");
						if (po != null) {
							String pname = po.getJsonObject(0).getJsonArray("assignable").getJsonObject(0)
									.getJsonArray("identifier").getJsonObject(0).getString("text");
							ExpNode.Param param = new ExpNode.Param();
							param.name = pname;
							exp.params.add(param);
						}
					}
				}
			}
			return exp;
		}
		return null;
	}

	/**
	 * Reads a metadata JSON text back into a new ModuleMetadata by way of JSONToPropertiesObject.
	 * Returns null and prints the stack trace on any failure.
	 */
	public static ModuleMetadata getModuleMetaDataFromJSON(String json) {
		try (InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8.name()))) {
			JsonObject jdoc = JSF.createReader(stream).readObject();
			ModuleMetadata obj = new ModuleMetadata();
			JSONToPropertiesObject tr = new JSONToPropertiesObject();
			tr.processProperties(obj, jdoc);
			return obj;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses the source and serializes the three lists; returns null when parsing produced no
	 * metadata.
	 */
	public static String getMetadataFromJS(String code) {
		ModuleMetadata meta = getModuleMetadataFromJS(code);
		if(meta != null) {
			String res = toJsonMetadata(meta.exports, meta.imports, meta.notResolved);
			return res;
		} else
			return null;
	}

	public static String getMetadataFromJS(ModuleMetadata meta) {
		if(meta != null) {
			String res = toJsonMetadata(meta.exports, meta.imports, meta.notResolved);
			return res;
		} else
			return null;
	}	

	/**
	 * Exports and imports are always written, even when empty. notResolved is written only when it
	 * has entries, and it must be non-null because size() is called on it.
	 */
	public static String toJsonMetadata(List<ExpNode> exps, List<ExpNode> imps, List<ExpNode> notResolved) {
		StringAdd s = new StringAdd();
		s.addText("{");
		s.addText(listToJson("exports", exps, 1));
		s.addText(",").addText(listToJson("imports", imps, 1));
		if(notResolved.size() > 0 )
			s.addText(",").addText(listToJson("notResolved", notResolved, 1));
		s.addNL().addText("}");
		return s.toString();
	}
	
	/**
	 * Wraps a single named list in braces, using the same layout as the three-list form.
	 */
	public static String toJsonMetadata(String name, List<ExpNode> list) {
		StringAdd s = new StringAdd();
		s.addText("{");
		s.addText(listToJson(name, list, 1));
		s.addNL().addText("}");
		return s.toString();
	}	

	/**
	 * For example, after `export { x as y }` with no function or class named x, the key x becomes
	 * name_in_code and y becomes name. Clearing names afterwards leaves the map empty for any
	 * later use.
	 */
	public static void createPossibleImports(List<ExpNode> notResolved, Map<String, String> names ) {
		for (Map.Entry<String, String> val : names.entrySet()) {
			ExpNode exp = new ExpNode();
			exp.type = "exportPossibleImport";
			exp.name_in_code = val.getKey();
			exp.name = val.getValue();
			notResolved.add(exp);
		} 
		names.clear();
	}

	/**
	 * Adds one var node per key of names, named by the key; the mapped values are not used.
	 */
	static void addExportedVars(List<ExpNode> exps, Map<String, String> names) {
		for (String key : names.keySet()) {
			ExpNode exp = new ExpNode();
			exps.add(exp);
			exp.type = "var";
			exp.name = key;
		}
	}

	/**
	 * Each item is stripped and split on " as " only when that text occurs after the start and
	 * yields exactly two parts. Otherwise the whole item maps to itself, so "f as g" gives f to g
	 * and "h" gives h to h. A repeated name overwrites the earlier entry.
	 */
	static void addExportItems(List<String> items, Map<String, String> names) {
		String name;
		String alias;
		if (items != null && items.size() > 0) {
			for (String item : items) {
				name = item.strip();
				alias = name;
				if (name.indexOf(" as ") > 0) {
					String[] parts = name.split(" as ");
					if (parts.length == 2) {
						name = parts[0];
						alias = parts[1];
					}
				}
				names.put(name, alias);
			}
		}
	}

	/**
	 * Walks the leading children while they carry a text token or an identifier, joining the known
	 * keywords and any identifier text with underscores. For static then async, the subtype is
	 * "static_async" and count is 2. Unknown text tokens are counted but add nothing to the
	 * subtype.
	 */
	static FuncHelp getClassElementSubType(JsonArray mdef) {
		if (mdef != null) {
			int k = 0;
			String subType = null;
			JsonObject kind = mdef.getJsonObject(k);
			for (; kind.containsKey("text") || kind.containsKey("identifier"); kind = mdef.getJsonObject(k)) {
				if (kind.containsKey("text")) {
					String val = kind.getString("text");
					String str = val.toString();
					if ("static".equals(str)) {
						subType = subType != null ? subType + "_static" : "static";
					} else if ("async".equals(str)) {
						subType = subType != null ? subType + "_async" : "async";
					} else if ("#".equals(str)) {
						subType = subType != null ? subType + "_private" : "private";
					} else if ("*".equals(str)) {
						subType = subType != null ? subType + "_generator" : "generator";
					}
				} else if (kind.containsKey("identifier")) {
					String val = kind.getJsonArray("identifier").getJsonObject(0).getString("text");
					subType = subType != null ? subType + "_" + val : val;
				}
				k++;
			}
			FuncHelp fh = new FuncHelp();
			fh.type = subType;
			fh.count = k;
			return fh;
		}
		return null;
	}

	// Reads the leading "async", "function" and "*" tokens; count is the index of the last one consumed
	static FuncHelp getFuncType(JsonArray arf) {
		// start and stop are taken only when the first token, or the one after async, is the
		// function keyword.
		FuncHelp hlp = new FuncHelp();
		int k = 0;
		String val = arf.getJsonObject(k).getString("text");
		if (val != null && "async".equalsIgnoreCase(val)) {
			hlp.async = true;
			k = 1;
		}
		if (k == 1) {
			val = arf.getJsonObject(k).getString("text");
		}
		if ("function".equalsIgnoreCase(val)) {
			hlp.start = arf.getJsonObject(k).getInt("start");
			hlp.stop = arf.getJsonObject(k).getInt("stop");
		}
		// If the next child carries no text, as an identifier child does, k steps back. count then
		// points at the last leading token, and the name is at count + 1.
		k++;
		JsonValue jv = (JsonValue) arf.getJsonObject(k).get("text");
		if (jv != null) {
			val = jv.toString();
			if ("*".equals(val)) {
				hlp.generator = true;
				k++;
			}
		} else
			k--;
		hlp.count = k;
		return hlp;
	}

	/**
	 * Counts the leading text tokens of a method definition, so count is the index of the first
	 * child without text, where the name or accessor sits. For `#foo()`, count is 1 and the
	 * subtype is "private".
	 */
	static FuncHelp getSubType(JsonArray mdef) {
		if (mdef != null) {
			int k = 0;
			String subType = null;
			JsonObject kind = mdef.getJsonObject(k);
			for (; kind.containsKey("text"); kind = mdef.getJsonObject(k)) {
				String val = kind.getString("text");
				String str = val.toString();
				if ("#".equals(str)) {
					subType = subType != null ? subType + "_private" : "private";
				} else if ("*".equals(str)) {
					subType = subType != null ? subType + "_private" : "generator";
				}
				k++;
			}
			FuncHelp fh = new FuncHelp();
			fh.type = subType;
			fh.count = k;
			return fh;
		}
		return null;
	}

	/**
	 * Carries results from the token-scanning helpers to their callers. count is the index used to
	 * find the next child, and start and stop stay at -1 when no function keyword was seen.
	 */
	static class FuncHelp {
		boolean async;
		boolean generator;
		boolean private_def;
		boolean static_def;
		String identifier;
		String type;
		int count = 0;
		int start = -1;
		int stop = -1;
	}

}
