/*
 * Runs grammar-driven parser tests: a test script is parsed with a small Earley grammar read from
 * unitTest.grammar, and its parse forest is walked to find the test cases. A comment node sets the
 * current test number. An output node parses its SQL fragment with the parser under test and
 * prints the tree. An assertion node also builds an expected tree from numbered token ranges and
 * labels, then checks it against the actual parse, recording failures in failedTests for the
 * summary printed by test. The static initializer must finish first, because every walk compares
 * nodes against the symbol indexes it stores.
 */
package oracle.dbtools.parser.plsql;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parseable;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

public class UnitTest {
  /**
   * Number of the test being run, taken from the latest comment node in the script and used in
   * every report line.
   */
  static int testNo = 0;
  /**
   * Sorted set, so the summary lists test numbers in ascending order and a test that fails twice
   * is counted once.
   */
  private static TreeSet<Integer> failedTests = new TreeSet<Integer>();
  /**
   * Symbol indexes in the test grammar, -1 until the static initializer looks them up by name.
   */
  private static int output = -1, tree = -1, node = -1, range = -1, digits = -1, 
      label = -1, assertion = -1, query = -1, atest = -1, sql_fragment = -1, comment = -1;
  static Earley testParser = null;
  static Random random;
  /**
   * When true, parse corrupts one token of each fragment before parsing it.
   */
  protected static boolean introduceRandomError = false;
  
  static {
    try {
      // The identifier symbol also accepts double-quoted and backquoted strings, so quoted SQL
      // fragments in the script can fill identifier slots.
      testParser = new Earley(getRules()) {
        @Override
        protected boolean isIdentifier(int index, List<LexerToken> input, int ruleSymbol, Integer parentRule) {
          LexerToken tk = input.get(index);
          return (ruleSymbol == identifier && tk.type == Token.IDENTIFIER) ||
                 (ruleSymbol == identifier && tk.type == Token.DQUOTED_STRING) ||
                 (ruleSymbol == identifier && tk.type == Token.BQUOTED_STRING);
        }
      };
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Each name must be a symbol of the test grammar; a missing name makes get return null, which
    // throws when unboxed to int.
    output = testParser.symbolIndexes.get("output");
    tree = testParser.symbolIndexes.get("tree");
    assertion = testParser.symbolIndexes.get("assertion");
    query = testParser.symbolIndexes.get("query");
    atest = testParser.symbolIndexes.get("atest");
    node = testParser.symbolIndexes.get("node");
    range = testParser.symbolIndexes.get("range");
    label = testParser.symbolIndexes.get("label");
    digits = testParser.symbolIndexes.get("digits");
    sql_fragment = testParser.symbolIndexes.get("sql_fragment");
    comment = testParser.symbolIndexes.get("comment");
    
    random = new Random();
  }
  
  /**
   * The parser under test, kept apart from testParser, which only reads the test script.
   */
  static Parseable parser = SqlEarley.getInstance();

  public static void main(String[] args) throws Exception {

		test("unit.test");
  }

  public static void test(String text) throws Exception {

	    String source = Service.readFile(UnitTest.class, text);
	    // The backquote passed here is the same character that sql_fragment strips from fragment
	    // text.
	    List<LexerToken> input = LexerToken.parse(source, "`");
	    Visual v = null;
	    Matrix chart = new Matrix(testParser);
	    testParser.parse(input, chart);
	    // With atest as the start symbol, a null result means the whole script was derived, so the
	    // forest can be built and walked.
	    SyntaxError e = SyntaxError.checkSyntax(source, new String[] {"atest"}, input, testParser, chart);
	    // if there was an error, then report it and don't even try the Construct Phase.
	    if (e != null) {
	      // Draw the parsing chart
	      if (v!=null) v.draw(chart);
	      System.out.println("Syntax Error");
	      System.out.println("at line#" + e.line);
	      System.out.println(e.code);
	      System.out.println(e.marker);
	      System.out.println("Expected:  ");
	      for (String sug : e.getSuggestions()) {
	        System.out.print(sug + ',');
	      }
	      throw new Exception(">>>> syntactically invalid code fragment <<<<");
	    }
	    String sql = source;
	    ParseNode root = testParser.forest(input, chart);
	    atest(root, input, sql);
	    if (failedTests.size() == 0) {
	      System.out.println("*** ALL " + (testNo) + " TESTS are OK *** ---> ");
      } else {
        System.out.println("*** FAILED " + failedTests.size() + " tests *** ");
      }
	    // Prints the first ten failed numbers, then " ... ", then the ones after position size-10;
	    // with 25 failures, positions 16 to 24 follow the dots.
	    int abc = -1;
	    for (int t : failedTests) {
	      if (++abc < 10) {
	        System.out.print(t + ",");
	      } else {
	        if (abc == 10) {
	          System.out.print(" ... ");
	        }
	        if (failedTests.size() - 10 < abc) {
	          System.out.print("," + t);
	        }
	      }
	    }
	  }

	/**
	 * Grammar rules are parsed from the resource file into a sorted set of rule tuples for the
	 * Earley constructor.
	 */
	private static Set<RuleTuple> getRules() throws Exception {
		String g = Service.readFile(UnitTest.class, "unitTest.grammar");
		List<LexerToken> input = LexerToken.parse(g);
		ParseNode root = Grammar.parseGrammarFile(input, g);
		Set<RuleTuple> rules = new TreeSet<RuleTuple>();
		Grammar.grammar(root, input, rules);
		return rules;
	}

	/**
	 * Assertion and output nodes are handled without descending into them; a comment node updates
	 * testNo before its children are visited.
	 */
	private static void atest(ParseNode n, List<LexerToken> tx, String sq) throws Exception {
	
		if (n.contains(assertion)) {
			assertion(n, tx, sq);
			return;
		} else if (n.contains(output)) {
			// Only the first child of an output node is taken as the query to parse.
			Iterator<ParseNode> outerIter = n.children().iterator();
			if (outerIter.hasNext()) {
				ParseNode tmp = query(outerIter.next(), tx, sq);
				System.out.println("TEST#" + testNo + ":  ---> ");
				tmp.printTree();
			}
			return;
		}
	
		if (n.contains(comment)) {
	
			comment(n, tx, sq);
		}
	
		for (ParseNode cn : n.children()) {
			atest(cn, tx, sq);
		}
	}
	
	
	
	private static ParseNode comment(ParseNode n, List<LexerToken> tx, String sq) throws Exception {
		// The number is read from the source, from the start of the comment's third token to one
		// character before the end of its last token; text that is not an integer throws
		// NumberFormatException.
		testNo = Integer.parseInt(sq.substring(tx.get(n.from+2).begin, tx.get(n.to-1).end-1));
		return null;
	}




	private static ParseNode query(ParseNode n, List<LexerToken> tx, String sq) {
		return parse(sql_fragment(n, tx, sq));
	}
	
	private static ParseNode parse(String inputBillowSwell ) {
		List<LexerToken> input = LexerToken.parse(inputBillowSwell);
		
		if(introduceRandomError) {
			// Some random mutation of the input
			int position = random.nextInt(input.size() - 1);
			if(10 < position) {
				LexerToken token = input.get(position);
				token.type = Token.OPERATION;
				token.content = "';'";				
			}
		}

        return parser.parse(input);
	}
	

	/**
	 * Takes the exact source span of the node, strips one pair of double quotes and then one pair
	 * of backquotes, and pads with spaces, so `select 1` becomes " select 1 ".
	 */
	private static String sql_fragment(ParseNode n, List<LexerToken> tx, String sq) {
		String sql2 = sq.substring(tx.get(n.from).begin, tx.get(n.to - 1).end);
		if (sql2.charAt(0) == '"')
			sql2 = sql2.substring(1, sql2.length() - 1);
		if (sql2.charAt(0) == '`')
			sql2 = sql2.substring(1, sql2.length() - 1);
		return " " + sql2 + " ";
	}

	/**
	 * Children are read in order: a query child gives the actual tree t1, one-token "-", ">" or
	 * ";" separators are skipped, and a tree child gives the expected tree t2, which must be
	 * contained in t1.
	 */
	private static ParseNode assertion(ParseNode n, List<LexerToken> tx, String sq) throws Exception {
		ParseNode t1 = null;
		ParseNode t2 = null;
		Iterator<ParseNode> outerIter = n.children().iterator();
		while (true) {
			if (outerIter.hasNext()) {
				ParseNode cn = outerIter.next();
				if (cn.contains(query)) {
					t1 = query(cn, tx, sq);
				} else {
					if (cn.from + 1 == cn.to
							&& ("-".equals(cn.content(tx)) || ">".equals(cn.content(tx)) || ";".equals(cn.content(tx)))) {
						continue;
					}
					if (cn.contains(tree)) {
						t2 = tree(nodeList(cn, tx, sq));
					}
				}
			} else {
				if (!isSubtree(t2, t1)) {
					failedTests.add(testNo);
					System.out.println("TEST#" + testNo + ":  broken");
				}
				break;
			}
		}
		return null;
	}




	/**
	 * Links each pair where x strictly contains y only when no third node lies strictly between
	 * them; with spans [0,5), [0,2) and [1,2), [1,2) goes under [0,2), not [0,5).
	 */
	private static ParseNode tree(Set<ParseNode> nodeList) {
		for (ParseNode x : nodeList) {
			for (ParseNode y : nodeList) {
				if ((x.from < y.from && y.to <= x.to) || (x.from <= y.from && y.to < x.to)) {
					boolean isLeaf = true;
					for (ParseNode z : nodeList) {
						// The intermediate-node test is "x strictly contains z" AND "z strictly
						// contains y".
						if (((x.from < z.from && z.to <= x.to) || (x.from <= z.from && z.to < x.to))
								&& ((z.from < y.from && y.to <= z.to) || (z.from <= y.from && y.to < z.to))) {
							isLeaf = false;
							break;
						}
					}
					if (isLeaf)
						x.addTopLevel(y);
				}
			}
		}
		return root(nodeList);
	}




	/**
	 * Keeps the widest span seen; among equal spans the first in iteration order wins, and an
	 * empty set gives null.
	 */
	private static ParseNode root(Set<ParseNode> nodeList) {
		ParseNode root = null;
		for (ParseNode x : nodeList) {
			if (root == null)
				root = x;
			else if ((x.from < root.from && root.to <= x.to) || (x.from <= root.from && root.to < x.to)) {
				root = x;
			}
		}
		return root;
	}



	/**
	 * a is the expected node and b the actual one. Spans must match, labels are checked, and child
	 * counts must agree. Each expected child needs an actual child with the same span that matches
	 * recursively. The label check result is returned last, so a label mismatch fails the test
	 * even when the structure fits.
	 */
	private static boolean isSubtree(ParseNode a, ParseNode b) {

	    if(! (a.from == b.from && a.to == b.to)) {
	    	return false;
	    }
	    
	    boolean contentIsDifferent = contentIsSubsetWithOneExc(a, b);
	    if(!contentIsDifferent) {
			System.out.println("Different content at nodes [" + a.from + "," + a.to + ") and [" + b.from + "," + b.to + ")");
		}
	    
		// An expected leaf matches only an actual leaf; if the actual node has children, the
		// result is false.
		if (a.topLevel == null && b.children().size() == 0) {
			return contentIsDifferent;
		}
		if (a.topLevel == null) {
			return false;
		}
		if (a.topLevel.size() != b.children().size()) {
			if(contentIsDifferent) {
				System.out.println("Children count mismatch at nodes [" + a.from + "," + a.to + ") and [" + b.from + "," + b.to + ")");
				System.out.println("a.topLevel.size()=" + a.topLevel.size() + ", b.children().size()=" + b.children().size());
				for (ParseNode x : a.topLevel) {
					System.out.println(x.toString());
				}
				for (ParseNode x1 : b.children()) {
					System.out.println(x1.toString());
				}
			}
			return false;
		}
		for (ParseNode x : a.topLevel) {
			boolean foundSubtree = false;
			for (ParseNode x1 : b.children()) {
				if (x.from == x1.from && x.to == x1.to) {
					if(isSubtree(x, x1)) {
						foundSubtree = true;
						break;
					}
				}
			}
			if (!foundSubtree) {
				return false;
			}
		}
		return contentIsDifferent;
	}

	/**
	 * Both nodes must be LazyNode or neither. For lazy nodes, a null expected start token matches
	 * anything. Otherwise every expected symbol must appear in b's content in the same order. With
	 * a=[-1,5,7] and b=[3,5,9,7], the leading -1 is skipped, 5 matches index 1, and 7 matches
	 * index 3, giving true.
	 */
	private static boolean contentIsSubsetWithOneExc(ParseNode a, ParseNode b) {
		if((a instanceof LazyNode && !(b instanceof LazyNode)) || !(a instanceof LazyNode) && b instanceof LazyNode) {
			throw new AssertionError(a.getClass() + "!=" + b.getClass());
		}

		// If both are  LazyNode, compare the start tokens
		if (a instanceof LazyNode && b instanceof LazyNode) {
			String aString = ((LazyNode)a).startToken;
			if(aString == null) {
				return true;
			}
			return aString.equals(((LazyNode)b).startToken);
		}

		int j = 0, i = 0;
		if (a.content()[0] == -1)
			i++;
		outer: for (; i < a.content().length && j < b.content().length; i++, j++) {
			inner: for (; j < b.content().length; j++) {
				if (a.content()[i] == b.content()[j]) {
					break inner;
				}
			}
			if (j == b.content().length) {
				return false;
			}
		}
		return i >= a.content().length;
	}




	/**
	 * Gathers node children and, recursively, those of nested tree children into one sorted set,
	 * so nesting in the script does not affect the result.
	 */
	private static Set<ParseNode> nodeList(ParseNode n, List<LexerToken> input, String source) {
	    
		Set<ParseNode> nodeList = new TreeSet<ParseNode>();
	
	    Iterator<ParseNode> parentChildren = n.children().iterator();
	    ParseNode cn;
	    
		while(parentChildren.hasNext()) {
			cn = parentChildren.next();
			if (cn.contains(node)) {
				nodeList.add(node(cn, input, source));
			}
			if (cn.contains(tree)) {
				nodeList.addAll(nodeList(cn, input, source));
			}
		}
		if (nodeList == null)
			nodeList = null;

		return nodeList;
	}




	/**
	 * A range child yields a new node for that span: a ParseNode with -1 content when the parser
	 * is SqlEarley, otherwise a LazyNode with no start token. Otherwise, label tokens are added as
	 * content to the node built from the nested node child.
	 */
	private static ParseNode node(ParseNode n, List<LexerToken> input, String sq) {
		ParseNode node = null;
		if (n.contains(range)) {
			long range = range(n, input, sq);
			ParseNode ret;
			if(parser instanceof SqlEarley) {
				ret = new ParseNode(Service.lX(range), Service.lY(range), -1, -1, SqlEarley.getInstance());
			} else {
				ret = new LazyNode(Service.lX(range), null, input);
				ret.to = Service.lY(range);
			}
			return ret;
		}
		for (ParseNode cn : n.children()) {
			if (cn.contains(label)) {
				node.addContent(input.get(cn.from).content);
			} else if (cn.contains(UnitTest.node)) {
				node = node(cn, input, sq);
			}
		}
		if (node == null)
			node = null;
		return node;
	}


	/**
	 * The first digits child gives low and the second gives high. For example, 3 then 7 yields a
	 * node spanning tokens 3 to 7 through lX and lY. A missing number stays -1.
	 */
	private static long range(ParseNode n, List<LexerToken> tx, String sq) {
		int low = -1;
		int high = -1;
		Iterator<ParseNode> cns = n.children().iterator();
		ParseNode cn;
		outer: while (true) {
			if (!cns.hasNext()) {
				break outer;
			}
			cn = cns.next();
			if (cn.contains(digits)) {
				if (low == -1) {
					low = Integer.parseInt(tx.get(cn.from).content);
				} else {
					high = Integer.parseInt(tx.get(cn.from).content);
				}
			}
		}
		return Service.lPair(low, high);
	}

}
