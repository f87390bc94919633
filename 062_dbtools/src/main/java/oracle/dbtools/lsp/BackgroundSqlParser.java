/*
 * SQL and PL/SQL variant of the background parser. It parses from "sql_statements" with a partial
 * recognizer and evaluates sqlCodeLens.arbori, whose rules call connect() and table() on this
 * object. It also keeps the last failed command and its SQLException, so that publishDiagnostics()
 * can report the failure at the position the database gave.
 */
package oracle.dbtools.lsp;

import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.lsp.commands.CodeLens;
import oracle.dbtools.lsp.commands.sql.EstablishConnection;
import oracle.dbtools.lsp.dictionary.Catalog;
import oracle.dbtools.lsp.features.Diagnostic;
import oracle.dbtools.lsp.features.Position;
import oracle.dbtools.lsp.features.Range;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.jdbc.OracleDatabaseException;

class BackgroundSqlParser extends BackgroundParser {

  private SQLException exception = null;
  private ParseNode command;

  public BackgroundSqlParser(String input, String url, LanguageServer languageServer) {
    super(input, SqlEarley.partialRecognizer(), "sql_statements", url, languageServer);
  }

  @Override
  String label(ParseNode node) {
    String label = src.get(node.from).content;
    // The first two checks both label with the first token: once for SQL statements that are not
    // SQL*Plus commands, and once for SQL*Plus commands.
    if (node.contains("sql_statement") && !node.contains("sqlplus_command")) {
      return label;
    }
    if (node.contains("sqlplus_command")) {
      return label;
    }
    if (node.contains("subprg_body")) {
      // The label spans the node's first two tokens, for example "PROCEDURE p", so such a node
      // needs a second token.
      return text.substring(src.get(node.from).begin, src.get(node.from + 1).end);
    }
    if (node.contains("basic_d")) {
      return text.substring(src.get(node.from).begin, src.get(node.from + 1).end);
    }
    if (node.contains("prm_spec")) {
      return text.substring(src.get(node.from).begin, src.get(node.from + 1).end);
    }
    return null;
  }

  @Override
  String codeLensFile() {
    return "sqlCodeLens.arbori";
  }

  /**
   * This is the Parsed object of the evaluation that the current lens array belongs to.
   */
  private Parsed lensTarget;

  /** sqlCodeLens.arbori's rule: each CONNECT command of the parse gets an Establish Connection lens. */
  public void connect(Parsed target, Map<String, ParseNode> tuple) {
    // Each parse builds a new Parsed, so the first connect() of an evaluation starts from an empty
    // array and later calls append to it. Three CONNECT commands give arrays of size 1, 2 and 3,
    // each one copied and re-sorted.
    CodeLens[] lenses = target == lensTarget ? codeLens : new CodeLens[0];
    lensTarget = target;
    initCodeLens(lenses.length + 1);
    System.arraycopy(lenses, 0, codeLens, 0, lenses.length);
    setCodeLens(lenses.length, new EstablishConnection(tuple.get("node"), this));
    sortCodeLens();
  }

  /**
   * sqlCodeLens.arbori's rule: each table or view a statement names goes into the catalog of the
   * document's connection, where hover and definition look the word up.
   */
  public void table(Parsed target, Map<String, ParseNode> tuple) {
    Catalog catalog = getCatalog();
    if (catalog != null) {
      catalog.recordSymbol(tuple.get("node"), new String[] { "TABLE", "VIEW" }, this);
    }
  }

  public Diagnostic processException() {

    if (exception == null){
      return null;
    }

    // The error position the database reports is added to the failed command's first character;
    // without an OracleDatabaseException the diagnostic points at the command's start.
    int commandOffset = src.get(command.from).begin;
    int errorOffset = commandOffset;
    if (exception.getCause() instanceof OracleDatabaseException) {
      OracleDatabaseException exc = (OracleDatabaseException) exception.getCause();
      errorOffset += exc.getErrorPosition();
    }
    // The absolute offset is turned into a 0-based line and column, and the range is marked three
    // characters wide.
    int line = charPos2LineNo0(errorOffset);
    int offset = errorOffset - lineNo2CharPos0(line);

    Position start = new Position(line, offset);
    Position end = new Position(line, offset + 3);
    Range range = new Range(start, end);
    return new Diagnostic(range, exception.getMessage());
  }
  public void failedCommand( ParseNode command, Exception e ) {
    this.command = command;
    // The exception must be a SQLException, or the cast throws. A later failure replaces both the
    // command and the exception.
    this.exception = (SQLException)e;

  }

}
