/*
 * Emits formatted output through a LineWrappingEmitter and can put a symbol's own saved text back
 * in place of what was printed for it. When a symbol with format bit 4 is entered, enter records
 * the buffer length and the text of the current line. When that same symbol is left, leave finds
 * where its output begins, cuts the buffer there, and appends the saved text plus any trailing
 * whitespace. Saved text of kind 89 that spans several lines is reindented through a
 * ReindentingEmitter. enter and leave must be called in pairs so that docDepth and the capture
 * state stay in step.
 */
package oracle.javatools.parser.java.v2.internal.format;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;

final class SavedTextEmitter extends Emitter {

  public SavedTextEmitter() {
  }

  /**
   * Each call copies the printer's current text into a new array text buffer.
   */
  public TextBuffer getOutputBuffer() {
    TextBuffer textBuffer = TextBufferFactory.createArrayTextBuffer();
    String text = toString();
    textBuffer.insert(0, text.toCharArray());
    return textBuffer;
  }

  public String toString() {
    return printer.getBuffer().toString();
  }

  /**
   * The printer and the reindenter are separate emitters, so each needs the driver too.
   */
  void setFormatDriver(FormatDriver formatter) {
    super.setFormatDriver(formatter);
    printer.setFormatDriver(formatter);
    reindenter.setFormatDriver(formatter);
  }

  void init(Sym self) {
    super.init(self);
    printer.init(self);
    reindenter.init(self);
  }

  /**
   * Tears down in the reverse order of init.
   */
  void fini(Sym self) {
    reindenter.fini(self);
    printer.fini(self);
    super.fini(self);
  }

  /**
   * Column, offset and wrapping calls all pass straight to the printer, whose buffer savedTextOff
   * may later rewrite.
   */
  boolean isWrapCapable() {
    return printer.isWrapCapable();
  }

  int getColumn() {
    return printer.getColumn();
  }

  int getColumnStamp() {
    return printer.getColumnStamp();
  }

  int getOffset() {
    return printer.getOffset();
  }

  void markWrapBoundary(int height) {
    printer.markWrapBoundary(height);
  }

  void clearWrapBoundaries() {
    printer.clearWrapBoundaries();
  }

  void forceLineWrapping() {
    printer.forceLineWrapping();
  }

  void performLineWrapping() {
    printer.performLineWrapping();
  }

  int getLastIndent() {
    return printer.getLastIndent();
  }

  boolean hasWrapBoundariesBefore(int stackHeight) {
    return printer.hasWrapBoundariesBefore(stackHeight);
  }

  void enter(Sym self) {
    // Skeleton symbols are skipped in both enter and leave, which keeps the docDepth increments
    // and decrements balanced.
    if (self.isSkeleton()) return;

    if (self.isFilter((byte) 112)) docDepth++;

    // Format bit 1 cancels any pending capture; an offset of -1 makes savedTextOff do nothing.
    if ((self.symFormat & 1) != 0) {
      savedTextOffset = -1;
    }

    else if (self.symKind == 89) {
      self.saveText();
    }

    // The capture starts before printer.enter, so the recorded offset comes before anything the
    // printer emits for this symbol.
    if ((self.symFormat & 4) != 0) {
      savedTextOn(self);
    }

    printer.enter(self);
  }

  void leave(Sym self) {
    if (self.isSkeleton()) return;

    if (self.isFilter((byte) 112)) docDepth--;

    // The printer leaves first, so its output for the symbol is already in the buffer when
    // savedTextOff replaces it.
    printer.leave(self);

    if ((self.symFormat & 4) != 0) {
      savedTextOff(self);
    }

    // Clearing symFormat means each flag acts only once for this symbol.
    self.symFormat = 0;
  }

  void emitIndent(int spaces) {
    printer.emitIndent(spaces);
  }

  void emit(String s) {
    printer.emit(s);
  }

  void emit(short tk) {
    printer.emit(tk);
  }

  void emit(char ch) {
    printer.emit(ch);
  }

  void insert(int offset, char ch) {
    printer.insert(offset, ch);
  }

  int newlinesEmitted() {
    return printer.newlinesEmitted();
  }

  /**
   * Set bookkeeping to help grab the saved text.
   * 
   * @param self The symbol whose saved text is tracked
   */
  private void savedTextOn(Sym self) {
    // Only lexical or doc-element kinds are captured. Inside a symbol with filter 112, only kind
    // 89 is captured, and kind 96 is never captured.
    if (!symKindIsLexical(self.symKind) && !symKindIsDocElement(self.symKind)) return;
    if (docDepth > 0 && self.symKind != 89) return;

    if (self.symKind == 96) return;

    StringBuffer buffer = printer.getBuffer();

    int length = buffer.length();
    savedTextOffset = length;
    savedTextSym = self;

    // Take measurement of the current line's header here; it is verified in savedTextOff
    int lineStart = LineWrappingEmitter.lastIndexOfNewline(buffer) + 1;
    // Example: buffer "x\n  foo" with the newline at index 1 gives a lineStart of 2 and a header
    // of "  foo".
    savedTextHeader = lineStart < length ? buffer.substring(lineStart) : "";
    savedTextHeaderOffset = lineStart;

    // Kept for getSavedText, which indents reindented lines to this column.
    savedTextColumn = printer.getColumn_forIndentationUse();

  }

  private void savedTextOff(Sym self) {
    if (savedTextOffset == -1) return;
    // Only the symbol that started the capture may end it.
    if (self != savedTextSym) return;

    //
    // Find the start of the saved text as well as its end.
    //

    StringBuffer buffer = printer.getBuffer();

    int headerLength = savedTextHeader.length();
    if (headerLength > 0) {
      // The header is compared with the text just before the recorded offset. If line wrapping
      // changed that text, the offset is moved past as many non-whitespace characters as the
      // header had. Example: header " a b" has two non-whitespace characters, so the scan starts
      // at the header offset and stops just after the second one.
      String compareText = buffer.substring(savedTextOffset - headerLength, savedTextOffset);

      // If the header has changed, relocate the offset by counting its
      // non-whitespace characters.
      if (!savedTextHeader.equals(compareText)) {
        int savedTextHeaderChars = 0;
        for (int ptr = 0; ptr < savedTextHeader.length(); ptr++)
          if (!Character.isWhitespace(savedTextHeader.charAt(ptr)))
            savedTextHeaderChars++;

        // Now skip past on the current form until that many non-white space
        // characters have been emitted.
        savedTextOffset = savedTextHeaderOffset;
        while (savedTextHeaderChars > 0) {
          if (!Character.isWhitespace(buffer.charAt(savedTextOffset)))
            savedTextHeaderChars--;
          savedTextOffset++;
        }
      }
    }

    //
    // Strip leading and trailing whitespace.
    //

    int length = buffer.length();

    int leading;
    // The leading index skips whitespace after the offset. The trailing index backs over trailing
    // whitespace but never goes past leading.
    for (leading = savedTextOffset; leading < length && Character.isWhitespace(buffer.charAt(leading)); leading++) {
    }

    int trailing;
    for (trailing = length; leading < trailing && Character.isWhitespace(buffer.charAt(trailing - 1)); trailing--) {
    }

    String savedTrailing = null;
    // Trailing whitespace is kept only when some non-whitespace text comes before it. It is put
    // back after the saved text.
    if (trailing != leading && trailing != length)
      savedTrailing = buffer.substring(trailing, length);

    int targetOffset = leading;

    String targetText = getSavedText(self);

    // Everything the printer emitted for the symbol, from its first non-whitespace character, is
    // dropped and replaced by the saved text.
    buffer.setLength(targetOffset);
    buffer.append(targetText);

    if (savedTrailing != null)
      buffer.append(savedTrailing);

    // The buffer tail was rewritten, so the printer's wrap boundaries are cleared, the capture is
    // ended, and printer.resetCounter is increased.
    printer.clearWrapBoundaries();
    savedTextOffset = -1;
    printer.resetCounter++;
  }

  private String getSavedText(Sym self) {
    String savedText = self.getText();
    // "\r\n" is replaced first so that a CRLF pair becomes one newline, not two.
    savedText = savedText.replace("\r\n", "\n");
    savedText = savedText.replace('\r', '\n');
    int firstNewline = savedText.indexOf('\n');

    // Reindent multi-line saved text
    if (self.symKind == 89 && firstNewline >= 0) {
      int indentation = savedTextColumn;
      int savedLength = savedText.length();
      reindenter.clear();
      String firstLine = savedText.substring(0, firstNewline);
      reindenter.emit(firstLine);
      reindenter.emit('\n');

      int prevNewline = firstNewline;
      while (prevNewline < savedLength) {
        int nextNewline = savedText.indexOf('\n', prevNewline + 1);
        if (nextNewline < 0) nextNewline = savedLength;
        String nextLine = savedText.substring(prevNewline + 1, nextNewline);

        // A line is reindented only if nothing but whitespace precedes
        // its first asterisk.
        boolean indentNextLine = false;
        int star = nextLine.indexOf('*');
        if (star >= 0) {
          indentNextLine = true;
          for (int i = 0; i < star; i++) {
            if (!Character.isWhitespace(nextLine.charAt(i))) {
              indentNextLine = false;
              break;
            }
          }
        }

        // Replace everything up to and including the asterisk
        if (indentNextLine) {
          reindenter.emitIndent(indentation, false);
          reindenter.emit(" *");

          String chompedLine = nextLine.substring(star + 1);
          reindenter.emit(chompedLine);
        }

        else {
          reindenter.emit(nextLine);
        }

        // A newline is emitted between lines but not after the last one, which keeps the original
        // count of line breaks.
        boolean notLastLine = nextNewline < savedLength;
        if (notLastLine) reindenter.emit('\n');
        prevNewline = nextNewline;
      }

      savedText = reindenter.toString();
    }
    return savedText;
  }

  private final LineWrappingEmitter printer = new LineWrappingEmitter();

  /**
   * A value of -1 means no capture is active.
   */
  private int savedTextOffset = -1;
  private Sym savedTextSym = null;
  private String savedTextHeader = "";
  private int savedTextHeaderOffset = -1;
  private int savedTextColumn = 0;

  private ReindentingEmitter reindenter = new ReindentingEmitter();

  /**
   * Counts how many entered symbols with filter 112 are still open, which limits savedTextOn to
   * kind 89 inside them.
   */
  private int docDepth = 0;
}
