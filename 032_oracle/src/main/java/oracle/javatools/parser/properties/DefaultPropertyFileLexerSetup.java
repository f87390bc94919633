package oracle.javatools.parser.properties;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.mt.annotation.CodeSharingSafe;

/**
 * Default setup: a property definition ends at a newline, and a backslash
 * breaks a definition across lines.
 */
public class DefaultPropertyFileLexerSetup implements PropertyFileLexerSetup {
    
  public static final @CodeSharingSafe("StaticField") PropertyFileLexerSetup INSTANCE = new DefaultPropertyFileLexerSetup();
    
  @Override  public boolean isEndOfLineOfPropertyDefinition(char currentChar, ReadTextBuffer buffer, int nextPosition) {
    // Every newline ends a definition; the buffer and position are not examined.
    return currentChar == '\n';
  }

  @Override  public boolean isBreakInLineOfPropertyDefinition(char currentChar, ReadTextBuffer buffer, int nextPosition) {
    // Every backslash is a break, whatever follows it.
    return currentChar == '\\';
  }
}
