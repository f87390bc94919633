/* Stand-in for the IDE platform's ReadTextBuffer: read access to a text. */
package oracle.javatools.buffer;

public interface ReadTextBuffer {
  int getLength();

  String getString(int offset, int length);

  /** The character at offset (IndexOutOfBoundsException past the text). */
  char getChar(int offset);
}
