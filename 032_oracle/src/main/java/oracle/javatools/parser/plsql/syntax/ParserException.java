package oracle.javatools.parser.plsql.syntax;

/** A failure of a lexer or parser, such as an operation it does not support. */
public class ParserException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ParserException(String message) {
    super(message);
  }
}
