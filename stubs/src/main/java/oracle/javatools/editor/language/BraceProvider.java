/* Stand-in for the IDE platform's BraceProvider: a part of a language support that tells which brace
   matches a brace of its document (the host's BraceMatchingPlugin asks it). */
package oracle.javatools.editor.language;

public interface BraceProvider {
  /** The offset of the brace matching the one at offset; -1 where no brace stands (one in a string or
   *  comment is none) or it has no match. */
  int findMatchingBrace(int offset);
}
