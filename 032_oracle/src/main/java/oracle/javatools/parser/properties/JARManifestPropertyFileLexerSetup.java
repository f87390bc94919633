package oracle.javatools.parser.properties;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * JAR manifest property definitions start at the beginning of a line and all continuation
 * lines start with a space.
 */
public class JARManifestPropertyFileLexerSetup implements PropertyFileLexerSetup {
  public static final @CodeSharingSafe("StaticField") PropertyFileLexerSetup INSTANCE = new JARManifestPropertyFileLexerSetup();

  @Override  public boolean isEndOfLineOfPropertyDefinition(char currentChar, ReadTextBuffer textBuffer, int nextPosition) {
    // A newline at the buffer's end, or one not followed by a space, ends the definition. The
    // length check must come first so getChar is never called at the end position.
    return currentChar == '\n' && (textBuffer.getLength() == nextPosition || textBuffer.getChar(nextPosition) != ' ');
  }

  @Override  public boolean isBreakInLineOfPropertyDefinition(char currentChar, ReadTextBuffer textBuffer,
                                                              int nextPosition) {
    // A newline followed by a space is a continuation, as in "Name: a" newline, space, "b"; this
    // is never true at the buffer's end.
    return currentChar == '\n' && textBuffer.getLength() != nextPosition && textBuffer.getChar(nextPosition) == ' ';
  }
}
