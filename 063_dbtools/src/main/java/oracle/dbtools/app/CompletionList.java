/*
 * Holds completion candidates in the order they were added, plus a position and the prefix token
 * being completed. Callers fill it with add and read it through size, first or the public fields.
 */
package oracle.dbtools.app;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;

public class CompletionList {
  public List<CompletionItem> entries;
  public int                  pos;
  public LexerToken           prefix;      // prefix provided for completion

  public CompletionList() {
    entries = new LinkedList<CompletionItem>();
  }
  
  public void add(CompletionItem item) {
    entries.add(item);
  }

  public String toString() {
    return entries.toString() + "\npos=" + pos;
  }
  
  public int size() {
    return entries.size();
  }
  
  /**
   * Throws IndexOutOfBoundsException when nothing was added, so check size first.
   */
  public CompletionItem first() {
    return entries.get(0);
  }
}
