/* Stand-in for the IDE platform's LineMap: the lines of a text, by 0-based number. */
package oracle.javatools.buffer;

public interface LineMap {
  int getLineCount();

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  int getLineFromOffset(int offset);
}
