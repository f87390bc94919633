package oracle.dbtools.parser.plsql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parseable;
import oracle.dbtools.util.Service;

/**
 * Parse all the lexer tokens using a stack.
 * 
 * It operates in 2 stages:
 * 
 * Stage 1: Stack based parser:
 * On seeing an opening word such as "declare", it
 * pushes a new parse node onto the stack. On seeing
 * an end condition such as "end" or ";", it pops a parse node off
 * and adds it as a top level child of the node below it.
 * 
 * Stage 2: Top level fix up:
 * A top level "create" node is combined with the compilation unit
 * following it, and a single child spanning the whole input
 * replaces the pseudo root.
 */
public class StackParser implements Parseable {

  private static StackParser instance = null;

  /**
   * Parsing keeps all its state in locals, so one instance serves every call.
   */
  public static StackParser getInstance() {
    if (instance == null) {
      instance = new StackParser();
    }
    return instance;
  }

  /**
   * Parse all the lexer tokens using a stack.
   */
  @Override
  public LazyNode parse(List<LexerToken> tok) {
    LinkedList<LazyNode> stack = new LinkedList<LazyNode>();
    LazyNode top = new LazyNode(0, "pseudo root", tok);
    top.to = tok.size();
    stack.add(top);

    LexerToken prevprev = null;
    LexerToken prev = null;

    LexerToken current = null;
    // Starts at -1 so that k is 0 once the first token becomes current.
    int k = -1;
    // The loop runs one token behind, so oneIter sees each token as current with the following
    // token as lookahead and k as the current token's index.
    for (LexerToken next : tok) {
      if (stack.size() == 0)
        break;
      if (current != null) {
        String text = current.content;
        // A token with no content stops the scan, and later tokens are never processed.
        if (text == null)
          break;
        LazyNode node = oneIter(tok, stack, prev, prevprev, next, k, text);
        // A non-null result means the pseudo root was popped, which aborts the parse.
        if (node != null) // error node
          return node;
      }
      prevprev = prev;
      prev = current;
      current = next;
      k++;
    }

    // The last token has no lookahead, so it is processed here with next as null.
    if (current != null) {
      String text = current.content;
      if (text != null && stack.size() != 0) {
        LazyNode node = oneIter(tok, stack, prev, prevprev, null, k, text);
        if (node != null) // error node
          return node;
      }
    }

    // combine root type create types where type still open.
    // Types really end with ; or / and any following create gets promoted
    // to type
    LazyNode createnode = null;
    // Pairs are collected first and merged afterwards, so the scan sees the original children.
    HashMap<LazyNode, LazyNode> combine = new HashMap<LazyNode, LazyNode>();
    int lastTo = -1;
    for (LazyNode n : top.shallowChildren()) {
      lastTo = n.to;
      // first create assumed to be create type or create array etc
      if ("create".equalsIgnoreCase(n.startToken)) {
        // A later create replaces an earlier one that found no compilation unit.
        createnode = n;
      } else if (createnode != null) {
        if (n.isCompilationUnit()) {
          // combine create type
          combine.put(createnode, n);
          createnode = null;
        }
      }
    }
    for (LazyNode cr : combine.keySet()) {
      LazyNode n = combine.get(cr);
      cr.addTopLevel(n);
      // The create node is extended to the end of the unit it absorbs.
      cr.to = n.to;
      top.topLevel.remove(n);
    }

    // tune top node: If we have exactly 1 child node spanning the
    // whole top node, then promote that to be top node.
    // Else, if there are no children, take the start token
    // from the first token.
    if (top.shallowChildren().size() == 0 && top.from < tok.size()) {
      top.startToken = tok.get(top.from).content;
    }
    if (top.shallowChildren().size() == 1) {
      // Promotion happens only when the single child covers exactly [from, to).
      for (LazyNode n : top.shallowChildren()) {
        if (n.from != top.from || n.to != top.to)
          continue;
        top = n;
      }
    }

    // what is left after the last child: add it if it is a DML statement
    if (-1 < lastTo && lastTo < top.to) {
      String text = tok.get(lastTo).content;
      LazyNode n = new LazyNode(lastTo, text, tok);
      n.to = tok.size();
      if (n.isDML(null))
        top.addTopLevel(n);
    }
    return top;
  }

  /*
   * Processes one token: depending on the token and the node on top of
   * the stack, it pushes a new node, pops the top node, or does nothing.
   * Returns an error node when the stack runs empty, otherwise null.
   */
  private static LazyNode oneIter(List<LexerToken> tok, LinkedList<LazyNode> stack, LexerToken prev,
      LexerToken prevprev, LexerToken next, int k, String text) {
    LazyNode cur = new LazyNode(k, text, tok);
    LazyNode top = stack.getLast();
    if (top == null) {
      return new LazyNode(k, "top==null", tok);
    }
    String nextText = next == null ? null : next.content;
    // && binds tighter than ||, so each alternative is its own push rule. DDL starts only a
    // statement, "with time/timestamp" and "for update" do not start DML, and a "for" after "open
    // x" does not start a node.
    if (cur.isDDL(nextText) && (prev == null || ";".equals(prev.content) || "/".equals(prev.content))
        && !top.isDDL(null) /* no nested create */ || cur.isAs() && top.isCompilationUnit()
        && !"external".equalsIgnoreCase(nextText) || cur.isCompilationUnit() /* nested create type... */
        && !top.isDDL(null) && !top.isDML(null) && !"(".equals(top.startToken) && (prev == null
            || !".".equals(prev.content)) /* No anon cursor foo := type_tab(); */
        && !(cur.isProcedure() && /* member or static procedures of a type */
            ("type".equals(top.startToken) &&
                (prev != null && ("member".equalsIgnoreCase(prev.content)
                    || "static".equalsIgnoreCase(prev.content)))))
        ||
        cur.isDML(nextText) && !top.isDML(null) && !"(".equals(top.startToken) && !top.isDDL(null) && !top.isAs()
            && !(prev != null && "with".equalsIgnoreCase(text)
                && ("time".equalsIgnoreCase(prev.content) || "timestamp".equalsIgnoreCase(prev.content)))
            && !(prev != null && "update".equalsIgnoreCase(text) && "for".equalsIgnoreCase(prev.content)) ||
        "declare".equalsIgnoreCase(text) && !top.isDDL(null) && !top.isAs() ||
        "begin".equalsIgnoreCase(text) && !top.isAs() && !top.isDDL(null) ||
        "if".equalsIgnoreCase(text) && prev != null && !"end".equalsIgnoreCase(prev.content)
            && !top.isDDL(null) ||
        "case".equalsIgnoreCase(text) && prev != null && !"end".equalsIgnoreCase(prev.content)
            && !top.isDDL(null) ||
        "loop".equalsIgnoreCase(text) && !top.isDML(null) && !top.isAs() && !"(".equals(top.startToken)
            && prev != null && !"end".equalsIgnoreCase(prev.content) && !top.isDDL(null) ||
        "type".equalsIgnoreCase(text) && top.isDDL(null)
            && !"replace".equals(prev.content)
            && !"create".equals(prev.content) /* "create" "or" "replace" type */
        ||
        "for".equalsIgnoreCase(text) && (prevprev == null || !"open".equalsIgnoreCase(prevprev.content))
            && !isPivot(top, tok)
            && !top.isDDL(null) && !top.isAs()
            && !"ORDINALITY".equalsIgnoreCase(nextText)
        || "while".equalsIgnoreCase(text) && !top.isDDL(null) ||
        "(".equals(text)

    ) {
      stack.add(cur);
    } else if ("update".equalsIgnoreCase(text) && prev != null && "for".equalsIgnoreCase(prev.content)
        && "for".equalsIgnoreCase(top.startToken)) {
      top.to = k;
      stack.removeLast();
      if (stack.size() == 0)
        return new LazyNode(0, "error", tok);
    } else if ("begin".equalsIgnoreCase(text) && top.isAs() || cur.isCompilationUnit() && /* prefer inner cu creates: */
        "create".equalsIgnoreCase(top.startToken)) {
      top.to = k;
      stack.removeLast();
      if (stack.size() == 0)
        return new LazyNode(0, "error", tok);
      stack.getLast().addTopLevel(top);
      stack.add(cur);
    } else if (";".equals(text) && top.isCompilationUnit() || ";".equals(text) && top.isDML(null) ||
        ";".equals(text) && top.isDDL(null) || "/".equals(text) && top.isDDL(null) ||
        ";".equals(text) && "if".equalsIgnoreCase(top.startToken) && prev != null
            && "if".equalsIgnoreCase(prev.content) ||
        ";".equals(text) && "for".equalsIgnoreCase(top.startToken) && prev != null
            && "loop".equalsIgnoreCase(prev.content) ||
        ";".equals(text) && "for".equalsIgnoreCase(top.startToken) && prevprev != null
            && "loop".equalsIgnoreCase(prevprev.content) ||
        ";".equals(text) && "while".equalsIgnoreCase(top.startToken) && prev != null
            && "loop".equalsIgnoreCase(prev.content) ||
        ";".equals(text) && "while".equalsIgnoreCase(top.startToken) && prevprev != null
            && "loop".equalsIgnoreCase(prevprev.content) ||
        ";".equals(text) && "declare".equalsIgnoreCase(top.startToken) && prev != null
            && "end".equalsIgnoreCase(prev.content) ||
        ";".equals(text) && "declare".equalsIgnoreCase(top.startToken) && prevprev != null
            && "end".equalsIgnoreCase(prevprev.content) ||
        "end".equalsIgnoreCase(text) && "case".equalsIgnoreCase(top.startToken) ||
        "end".equalsIgnoreCase(text) && "begin".equalsIgnoreCase(top.startToken) ||
        "end".equalsIgnoreCase(text) && "loop".equalsIgnoreCase(top.startToken) ||
        "end".equalsIgnoreCase(text) && "type".equalsIgnoreCase(top.startToken) ||
        "end".equalsIgnoreCase(text) && top.isAs() ||
        ")".equals(text)
            || prev != null && "language".equalsIgnoreCase(prev.content) && "java".equalsIgnoreCase(text)
                && top.isAs()
        ) {
      // "to" is exclusive, so k + 1 includes the closing token.
      top.to = k + 1;
      // For "begin" at 5 and "end" at 12 followed by ';', to becomes 14. The ';' is still
      // processed on the next call.
      if ("begin".equalsIgnoreCase(top.startToken) && next != null && next.content.equalsIgnoreCase(";"))
        top.to = k + 2; // include the following semicolon
      stack.removeLast();
      if (stack.size() == 0)
        return new LazyNode(k, "error", tok);
      stack.getLast().addTopLevel(top);
    }
    return null;
  }

  private static boolean isPivot(LazyNode pivot, List<LexerToken> tok) {
    // Looks at the token just before the "(" node.
    int i = pivot.from - 1;
    if (i < 0)
      return false;
    String content = tok.get(i).content;
    // UNPIVOT INCLUDE NULLS
    boolean foundPivot = content != null && content.toLowerCase().endsWith("pivot");
    // Handles "UNPIVOT INCLUDE NULLS (" by stepping from "nulls" back two tokens to the pivot
    // keyword.
    if ("nulls".equalsIgnoreCase(content) && !foundPivot) {
      i -= 2;
      if (i < 0)
        return false;
      content = tok.get(i).content;
      foundPivot = content != null && content.toLowerCase().endsWith("pivot");
    }
    return "(".equals(pivot.startToken) && 0 < pivot.from && foundPivot;
  }

  /**
   * Lexes and parses test.sql, printing memory use and timings,
   * checks that no two nodes partially overlap, and expands the procedures.
   * 
   * @param arg
   * @throws Exception
   */
  public static void main(String[] arg) throws Exception {

    String test = Service.readFile(StackParser.class, "test.sql");

    final Thread timer = Thread.currentThread();

    // Interrupts the main thread after 850 ms. This only sets its interrupt flag unless it is
    // blocked in an interruptible call.
    new Thread() {
      @Override
      public void run() {
        try {
          Thread.currentThread().sleep(850);
        } catch (InterruptedException e) {
        }
        timer.interrupt();
      }
    }.start();

    // Used heap is total minus free memory.
    long t0 = Runtime.getRuntime().totalMemory();
    long t1 = Runtime.getRuntime().freeMemory();
    System.out.println("mem=" + (t0 - t1));

    long t = System.currentTimeMillis();
    List<LexerToken> tok = LexerToken.parse(test);
    System.gc();
    long t0a = Runtime.getRuntime().totalMemory();
    long t1a = Runtime.getRuntime().freeMemory();
    System.out.println("lex mem=" + (t0a - t1a));
    long ta = System.currentTimeMillis();
    System.out.println("lex time = " + (ta - t));
    System.gc();

    LazyNode top = getInstance().parse(tok);

    long t0c = Runtime.getRuntime().totalMemory();
    long t1c = Runtime.getRuntime().freeMemory();
    System.out.println("parse mem=" + (t0c - t1c));
    long tc = System.currentTimeMillis();
    System.out.println("parse time = " + (tc - ta));

    HashSet<Long> hash = new HashSet<Long>();

    // check that no two nodes partially overlap
    for (ParseNode pn : top.descendants()) {
      for (long pair : hash) {
        int x = Service.lX(pair);
        int y = Service.lY(pair);
        if (pn.from < x && x < pn.to && pn.to < y || x < pn.from && pn.from < y && y < pn.to) {
          System.out.println("[x,y)=[" + x + "," + y + ")\n" + "[from,to)=" + "[" + pn.from + ","
              + pn.to + ")");
          long tt = System.currentTimeMillis();
          System.out.println("time = " + (tt - t));
          System.exit(0);
        }
      }
      hash.add(Service.lPair(pn.from, pn.to));
    }

    // The tree is printed only for small inputs.
    if (tok.size() < 1000)
      top.printTree();
    long tp = System.currentTimeMillis();
    for (ParseNode n : top.descendants()) {
      LazyNode node = (LazyNode) n;
      if (node.isProcedure())
        node.expand();
    }
    long te = System.currentTimeMillis();
    System.out.println("expand time = " + (te - tp));
  }

}
