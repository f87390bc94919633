/*
 * Collects replacement strings keyed by offset ranges of the input, then either renders them
 * inline for diagnostics or applies them to a text buffer as one undoable edit. Both paths walk
 * the keys in map order, so fragments must not overlap and must sort in text order.
 */
package oracle.dbtools.arbori;

import java.util.TreeMap;

import javax.swing.undo.UndoableEdit;

import oracle.dbtools.util.Service;
import oracle.javatools.buffer.TextBuffer;

/**
 * Helper for collecting substitutions in Arbori interpretation.
 */
public class Replacements {
   /** The input. */
   private String input;

   public Replacements(String input) {
      this.input = input;
   }

   /**
    * Keys pair the start and end offsets of the replaced fragment.
    */
   private TreeMap<Long, String> substitutions = new TreeMap<Long, String>();

   /** Registers substitution. */
   public void put(int start, int end, String s) {
      // Registering the same range again overwrites the earlier string.
      substitutions.put(Service.lPair(start, end), s);
   }

   /**
    * lists substitutions. For diagnostic purposes
    */
   public String toString() {
      StringBuilder builder = new StringBuilder();
      int from = 0;
      for(long p: substitutions.keySet()) {
         int x = Service.lX(p);
         int y = Service.lY(p);
         // Copies the unchanged text between the previous fragment's end and this one's start.
         if (from < x) {
            builder.append(input.substring(from,x));
         }
         builder.append("\n---\n");
         builder.append(input.substring(x,y));
         builder.append("\n--->>>\n");
         builder.append(substitutions.get(p));
         builder.append("\n---\n");
         from = y;
      }
      builder.append(input.substring(from));
      return builder.toString();
   }

   /**
    * Applies substitutions to buffer.
    */
   public UndoableEdit modify(TextBuffer buffer) {
      // Grouping all removals and insertions lets endEdit return them as a single undo step.
      buffer.beginEdit();
      int delta = 0;
      for(long p: substitutions.keySet()) {
         int x = Service.lX(p);
         int y = Service.lY(p);
         String s = substitutions.get(p);
         buffer.remove(x + delta, y - x);
         buffer.insert(x + delta, s.toCharArray());
         // Each replacement shifts later offsets; replacing [1,2) with "[1,2)" adds 5-1=4, so
         // [11,12) is then edited at 15.
         delta += s.length() - y + x;
      }
      return buffer.endEdit();
   }

   public static void main(String argv[]) {
      Replacements r = new Replacements("0123456789012345");
      r.put(1, 2, "[1,2)");
      r.put(11, 12, "[11,12)");
      System.out.println(r.toString());
   }
}
