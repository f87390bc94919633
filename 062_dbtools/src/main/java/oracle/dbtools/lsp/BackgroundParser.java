/*
 * Keeps one open document's text parsed in the background for the language server. The constructor
 * parses once and starts a polling thread. updateText() nulls src and the other results, and
 * within about 100 ms the thread sees src == null and calls parse() again. parse() lexes the text,
 * fills an Earley matrix and forest, builds the line map, and then evaluates an Arbori program
 * compiled from the subclass's codeLensFile(). The program receives this object, and its rules
 * (such as BackgroundSqlParser.connect) add code lenses. Requests call waitForParsingFinish() or
 * waitForArboriFinish() first, then read src, lineMap and root to build symbols, ranges and
 * diagnostics. parse() and updateText() are synchronized, so a text change cannot interleave with
 * a running parse.
 */
package oracle.dbtools.lsp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.features.Diagnostic;
import oracle.dbtools.lsp.features.DocumentSymbol;
import oracle.dbtools.lsp.features.FoldingRange;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

public abstract class BackgroundParser {
  private static Logger logger = Logger.getLogger(BackgroundParser.class.getName());

  public Earley earley;
  String topSymbol;


  public BackgroundParser(String input, Earley earley, String topSymbol, String url, LanguageServer languageServer) {
    this.text = input;
    this.earley = earley;
    this.topSymbol = topSymbol;
    this.docUrl = url;
    this.languageServer = languageServer;
    init();
  }

  public String text = null;
  /**
   * The polling thread reads src without a lock; volatile makes the null written by updateText()
   * visible to it. A null src means a reparse is due.
   */
  public volatile List<LexerToken> src = null;
  public List<LexerToken> allSrc = null;
  public Matrix matrix = null;
  public ParseNode root = null;
  private int[] lineMap = null;
  public Program program = null;
  public CodeLens[] codeLens = null;
  /**
   * Lenses from the previous run are kept here so that sortCodeLens() can match new lenses against
   * them.
   */
  public CodeLens[] oldCodeLens = new CodeLens[0];
  public String docUrl;
  public LanguageServer languageServer;

  /**
   * The current array is saved as the old one before a new array is allocated. The new slots are
   * all null, and every slot must be filled before sortCodeLens() calls compareTo on it.
   */
  public void initCodeLens(int len) {
    if (codeLens != null) {
      oldCodeLens = codeLens;
    }
    if (oldCodeLens == null) {
      oldCodeLens = new CodeLens[0];
    }
    codeLens = new CodeLens[len];
  }

  public void setCodeLens(int index, CodeLens value) {
    codeLens[index] = value;
  }

  public void sortCodeLens() {
    for (int i = 0; i < codeLens.length; i++) {
      for (int j = 0; j < oldCodeLens.length; j++) {
        // Each new lens equal to an old one replaces that old entry, and the new array is then
        // sorted by the lenses' natural order.
        if (codeLens[i].compareTo(oldCodeLens[j]) == 0) {
          oldCodeLens[j] = codeLens[i];
        }
      }
    }
    Arrays.sort(codeLens);
  }

  /** if we are associated with a connection string
   *
   * @return optional URL for connection
   */
  public String getAssociatedConnstr() {
    return languageServer.getAssociatedConnstr(docUrl);
  }

  public Set<String> getOpenConnections() {
    return languageServer.getOpenConnections();
  }

  public boolean isAlive(String connStr) {
    return languageServer.isAlive(connStr);
  }

  public Catalog getCatalog() {
    return languageServer.getAssociatedCatalog(docUrl);
  }

  /**
   * Converts a 0-based line number to the character offset where that line starts, using the
   * lineMap built by parse().
   */
  public int lineNo2CharPos0(int line) {
    int ret = Service.lineNo2CharPos0(lineMap, line);
    if (ret < text.length() && text.charAt(ret) == '\r') return ret + 1;  // skip initial '\r' if any (an empty last line has no character)
    return ret;
  }
  public int lineNo2CharPos1(int line) {
    return lineNo2CharPos0(line - 1);
  }
  public int charPos2LineNo0(int pos) {
    return Service.charPos2LineNo0(lineMap, pos);
  }
  public int charPos2LineNo1(int pos) {
    return Service.charPos2LineNo1(lineMap, pos);
  }

  Set<FoldingRange> foldingRanges = new HashSet<FoldingRange>();
  public void addFoldingRange(ParseNode node) {
    int lineBegin = charPos2LineNo1( src.get(node.from).begin );
    int lineEnd = charPos2LineNo1( src.get(node.to-1).end );
    if (lineBegin + 2 < lineEnd) {
      foldingRanges.add(new FoldingRange(lineBegin-1, lineEnd-1));
    }
  }
  public void clearFoldingRanges() {
    // A new set replaces the old one, so a holder of the previous set keeps an unchanged snapshot.
    foldingRanges = new HashSet<FoldingRange>();
  }

  public synchronized void updateText(String newText) {
    // A null src is what makes the background thread reparse. codeLens is set to null so that
    // waitForArboriFinish() waits for the new evaluation, and the previous lenses are saved first.
    src = null;
    allSrc = null;
    matrix = null;
    root = null;
    if (codeLens != null) {
      oldCodeLens = codeLens;
    }
    codeLens = null;
    this.text=newText;
  }

  boolean quit = false;
  static int cnt = 0;
  int instance;
  /**
   * The first parse runs on the caller's thread, so results normally exist when the constructor
   * returns. A failure there is only printed, and the thread retries it.
   */
  private void init() {
    src = null;
    try {
      parse();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    try {
      // Each parser gets a number, which is used only in its thread name.
      instance = cnt++;
      Thread parsingThread = new Thread("Background Parser#" + instance) {
        public void run() {
          quit = false;
          while (!quit) {
            try {
              // The thread polls every 100 ms, and an interrupt just ends one sleep early.
              Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
            // The thread reparses only while src is null. A parse that fails after src has been
            // assigned is therefore not retried until the text changes again.
            if (src != null)
              continue;
            try {
              parse();
            }
            catch (Throwable e) {
              e.printStackTrace();
            }
          }
        }
      };
      parsingThread.start();
    }
    catch (IllegalThreadStateException ex) {
    }
  }

  /**
   * Parsing counts as done only when the token list, the matrix and the tree are all set;
   * updateText() clears all three.
   */
  public boolean isParsing() {
    return allSrc == null || matrix == null || root == null;
  }

  /**
   * Waits at most 20 × 100 ms, about two seconds, and returns false on timeout. It always sleeps
   * before checking, so the call takes at least 100 ms.
   */
  public boolean waitForParsingFinish() {
    for (int i=0; i<20; i++) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {}
      if (!isParsing()) {
        return true;
      }
    }
    return false;
  }

  /**
   * A non-null codeLens marks the end of Arbori evaluation, because parse() sets it to an empty
   * array when no rule filled it.
   */
  public boolean waitForArboriFinish() {
    for (int i=0; i<20; i++) {
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {}
      if (codeLens != null) {
        return true;
      }
    }
    return false;
  }

  public synchronized void parse() throws javax.script.ScriptException {
    // With no text, every result is cleared and the thread keeps calling parse() every 100 ms
    // until text arrives.
    if (text == null) {
      src = null;
      allSrc = null;
      matrix = null;
      root = null;
      codeLens = null;
      return;
    }

    long t1 = System.currentTimeMillis();

    // allSrc is lexed with the extra flag and src without it. The Earley parser, matrix and forest
    // all work on src.
    allSrc = LexerToken.parse(text, true);
    src = LexerToken.parse(text);
    matrix = new Matrix(earley);
    earley.parse(src, matrix);
    root = earley.forest(src, matrix);
    if (root == null) { // nothing recognized (or an empty text): an empty node at the start, so the parse is done and its errors reported
      root = new ParseNode(0, 0, -1, -1, earley);
    }
    lineMap = Service.lineMap(text);

    clearFoldingRanges();
    Parsed target = new Parsed(text, src, root);
    // The program is compiled from the codeLensFile() resource on the first parse only, and later
    // parses reuse it. If reading the resource fails, the method returns before evaluating, so
    // codeLens stays null for that parse.
    if (program == null) {
      program = new Program(earley, BackgroundParser.this) {};
      try {
        String prg = Service.readFile(LSP.class, codeLensFile());
        program.compile(prg);
      }
      catch (IOException e) {
        e.printStackTrace();
        return;
      }
    }
    if (getCatalog() != null) {
      getCatalog().cleanSymbols(BackgroundParser.this); // the symbols of this text's parse only
    }
    // The program is given this object, which lets its rules call back into it to add lenses,
    // folding ranges or catalog symbols.
    program.eval(target, BackgroundParser.this);

    if (codeLens == null) {
      codeLens = new CodeLens[0]; // mark that processing has finished
    }

    System.out.println("***** Background parser parser timing = " + (System.currentTimeMillis() - t1));
  }

  public Range nodeRange(ParseNode node) {
    if (node.from == 0 && node.to == 0) {
      Position start = new Position(0, 0);
      return new Range(start, start);
    }
    int pos = src.get(node.from).begin;
    int line = Service.charPos2LineNo1(lineMap, pos);
    int lineStart = Service.lineNo2CharPos1(lineMap, line);
    Position start = new Position(line-1, pos - lineStart);
    Position end = null;
    if (node.to == 0) {
      end = start;
    }
    else {
      // The end position is the end of the node's last token, at index to-1.
      pos = src.get(node.to - 1).end;
      line = Service.charPos2LineNo1(lineMap, pos);
      lineStart = Service.lineNo2CharPos1(lineMap, line);
      end = new Position(line-1, pos - lineStart);
    }
    return new Range(start, end);
  }

  public String tokenAt(int pos) {
    return src.get(pos).content;
  }

  /**
   * The URL is matched including a closing double quote, so a .dict or .arbori URL must arrive
   * still quoted. Anything else, including an unquoted URL, gets the SQL parser.
   */
  public static BackgroundParser factory(String input, String url, LanguageServer languageServer) throws IOException {
    if (url.endsWith(".dict\"")) {
      return new BackgroundDictParser(input, url, languageServer);
    }
    if (url.endsWith(".arbori\"")) {
      return new BackgroundArboriParser(input, url, languageServer);
    }
    return new BackgroundSqlParser(input, url, languageServer);
  }

  /**
   * Builds outline symbols recursively. A node with a label becomes a symbol whose children come
   * from recursing into its children. A node without a label contributes its descendants' symbols
   * directly, which flattens the tree.
   */
  List<DocumentSymbol> filter(ParseNode node) {
    if (src.isEmpty()) { // an empty text (or comments alone) has no symbols
      return new LinkedList<>();
    }
    int pos = src.get(node.from).begin;
    int line = Service.charPos2LineNo1(lineMap, pos);
    int lineStart = Service.lineNo2CharPos1(lineMap, line);
    Position start = new Position(line-1, pos - lineStart);

    // The symbol's range covers only the node's first token.
    Position end = new Position(line-1, src.get(node.from).end - lineStart);
    Range range = new Range(start, end);
    LinkedList<DocumentSymbol> ret = new LinkedList<>();
    String label = label(node);
    if (label != null) {
      DocumentSymbol ds = new DocumentSymbol(label, range, 12);
      for (ParseNode child : node.children()) {
        ds.addChildren(filter(child));
      }
      ret.add(ds);
    }
    else {
      for (ParseNode child : node.children()) {
        ret.addAll(filter(child));
      }
    }
    return ret;
  }

  ////////hook up LSP command execution
  public void documentBump(final OutputStream send) {
    languageServer.getLSP().documentBump(send, docUrl, this);
  }



  /**
   * The base class has no failed command to report; BackgroundSqlParser overrides this.
   */
  public Diagnostic processException() {
    return null;
  }
  public void failedCommand( ParseNode c, Exception e ) {

  }

  /**
   * SQL/plsql syntax check: calculate compilation error positions
   * @return diagnostics for the document
   */
  public PublishDiagnosticsParams publishDiagnostics() {
    SyntaxError err = src.isEmpty() ? null : SyntaxError.checkSyntax(text, new String[]{topSymbol}, src, earley, matrix); // an empty text (or comments alone) has no error
    Diagnostic exception = processException();

    if (err != null) {
      Position start = new Position(err.line, err.offset);
      // The syntax error is marked with a range three characters wide, starting at the reported
      // offset.
      Position end = new Position(err.line, err.offset + 3);

      // When both a syntax error and a command failure exist, both diagnostics are sent together.
      if (exception == null) {
        return new PublishDiagnosticsParams(docUrl,
                                            new Diagnostic(new Range(start, end), err.getDetailedMessage())
        );
      }
      else {
        return new PublishDiagnosticsParams(docUrl,
                                            new Diagnostic[] {
                                              new Diagnostic(new Range(start, end), err.getDetailedMessage()),
                                              exception
                                            }
        );
      }
    }
    else {
      if (exception != null) {
        return new PublishDiagnosticsParams(docUrl, exception);
      }
    }

    // An empty array is still published, which under the language server protocol clears the
    // document's earlier diagnostics.
    return new PublishDiagnosticsParams(docUrl, new Diagnostic[]{});
  }

  /**
   * Returns the outline label for a node, or null to leave the node out.
   */
  abstract String label(ParseNode node);
  abstract String codeLensFile();
}
