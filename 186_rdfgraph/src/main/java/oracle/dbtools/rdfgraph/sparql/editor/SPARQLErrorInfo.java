/*
 * Immutable description of one SPARQL compile problem: its line, column, start and end offsets,
 * message and type. The type string drives the severity checks. It is compared case-insensitively
 * with the warning and fatal constants, and any other type makes both checks false.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

public final class SPARQLErrorInfo {

  private int _line = 0;
  private int _col = 0;
  private int _abs_offset_begin = 0;
  private int _abs_offset_end = 0;
  private String _errMsg = null;
  private String _errorType = null;
  /**
   * These strings equal the categories that SPARQLHighlightAddin registers margin mark colors for.
   */
  public static final String COMPILED_WITH_ERROR = "COMPILED_WITH_ERROR";
  public static final String COMPILED_WITH_WARNING = "COMPILED_WITH_WARNING";
  public static final String UNABLE_TO_COMPILE = "UNABLE_TO_COMPILE";

  public SPARQLErrorInfo(int lineNumber, int col, int startOffset, int endOffset,
      String errMsg) {
    // Without an explicit type, the problem is recorded as COMPILED_WITH_ERROR.
    this(lineNumber, col, startOffset, endOffset, errMsg, COMPILED_WITH_ERROR);
  }

  public SPARQLErrorInfo(int lineNumber, int col, int startOffset, int endOffset,
      String errMsg, String errorType) {
    _line = lineNumber;
    _col = col;
    _errMsg = errMsg;
    _errorType = errorType;
    _abs_offset_begin = startOffset;
    _abs_offset_end = endOffset;
  }

  public int getLineNumber() {
    return _line;
  }

  public int getColumn() {
    return _col;
  }

  public int getAbsolulteOffsetBegin() {
    return _abs_offset_begin;
  }

  public int getAbsolulteOffsetEnd() {
    return _abs_offset_end;
  }

  public String getErrorMessage() {
    // A null message comes back as an empty string, so callers never get null.
    return null == _errMsg ? "" : _errMsg;
  }

  public boolean isWarning() {
    boolean result = false;

    // A null type passed to the six-argument constructor makes this call throw
    // NullPointerException; the same holds for isFatal.
    if (_errorType.equalsIgnoreCase(COMPILED_WITH_WARNING)) {
      result = true;
    }
    return result;
  }

  public boolean isFatal() {
    boolean result = false;

    if (_errorType.equalsIgnoreCase(UNABLE_TO_COMPILE)) {
      result = true;
    }
    return result;
  }
}
