/* Stand-in for the IDE platform's OffsetDescriptionProvider: describes the place at an offset
   (e.g. the enclosing method). */
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;

public interface OffsetDescriptionProvider {
  String getDescription(TextBuffer buffer, int offset);
}
