/*
 * Reads a SQL trace text file once and groups its lines into SqlCursor objects. The constructor
 * opens a reader in the IDE encoding. shred then walks the lines, starting a cursor at each
 * PARSING line, nesting recursive cursors by dependency level on a stack, and routing numbered
 * lines to the cursor with that number. Afterwards it merges equal cursors, sorts them by time and
 * closes the reader, so shred must run before the query and print methods see any cursors.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.util.IdeUtil;

public class TraceFile {
  private static final Logger LOGGER = Logger.getLogger(SqlCursor.class.getName());
  private File _file = null;
  private Reader _reader = null;
  private ArrayList<SqlCursor> _cursors = new ArrayList<SqlCursor>();
  private static final Pattern PATTERN = Pattern.compile("#([0-9]++)[: ]");

  public TraceFile(File file) {
    setFile(file);
  }

  private void setFile(File file) {
    this._file = file;
    try {
      // If opening fails the reader stays null, and a later shred call then logs a warning instead
      // of reading.
      _reader = new InputStreamReader(new FileInputStream(_file), IdeUtil.getIdeEncoding());
    } catch (FileNotFoundException fnfe) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, fnfe.getStackTrace()[0].toString(), fnfe);
    } catch (UnsupportedEncodingException uee) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, uee.getStackTrace()[0].toString(), uee);
    }
  }

  public String getFileName() {
    return _file.getAbsolutePath();
  }

  /**
   * Returns the cursor with the given number whose getTime is largest; on equal times the one
   * earliest in the list wins, and null comes back when no cursor has that number.
   */
  public SqlCursor getLatest(double cursInd) {
    SqlCursor latestCursor = null;

    for (SqlCursor cursor : _cursors) {
      if (latestCursor == null && cursor.getCursorNumber() == cursInd) {
        latestCursor = cursor;
      } else
      if (latestCursor != null && cursor.getCursorNumber() == cursInd && cursor.getTime() > latestCursor.getTime()) {
        latestCursor = cursor;
      }
    }
    return latestCursor;
  }

  /**
   * Returns the first cursor matching number, address and hash, not the latest one; a non-numeric
   * cursInd makes Long.parseLong throw NumberFormatException.
   */
  public SqlCursor getCursor(String cursInd, String sqlHash, String addr) {

    SqlCursor latestCursor = null;

    for (SqlCursor cursor : _cursors) {
      if (latestCursor == null && cursor.getCursorNumber() == Long.parseLong(cursInd) &&
          cursor.getAddr() != null && cursor.getAddr().equals(addr) && cursor.getSqlHash() != null && cursor.getSqlHash().equals(sqlHash)) {
        latestCursor = cursor;
      }

    }
    return latestCursor;
  }

  public void shred() {
    if (_reader == null) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot read " + _file.getAbsolutePath());
      return;
    }
    try {
      BufferedReader reader = new BufferedReader(_reader);
      String line;
      String prevLine;
      Stack stack = new Stack();
      SqlCursor prevCursor = null;
      SqlCursor curCursor = null;
      while ((line = reader.readLine()) != null) {
        if (line.startsWith("PARSING")) {
          SqlCursor cursor = new SqlCursor(line);
          // The stack holds the chain of open parents with a depth-0 cursor at the bottom, since a
          // push only starts after a clear. A deeper cursor met while the stack is empty is kept
          // in the list but attached to no parent.
          if (stack.size() > 0 && cursor.getDepLevel()>0) {
            int curDepLevel = ((SqlCursor)stack.peek()).getDepLevel();
            int newDepLevel = cursor.getDepLevel();
            // Example: with stack depths 0,1,2, a new depth-1 cursor pops 2 and 1 in the unwind
            // loop and becomes a child of the depth-0 cursor, while a new depth-2 cursor pops only
            // its sibling.
            if (curDepLevel == newDepLevel) {
              stack.pop();
            } else if (curDepLevel != (newDepLevel-1) && curDepLevel != newDepLevel) {
              // unwind to the parent level of the new cursor
              while(((SqlCursor)stack.peek()).getDepLevel() > (newDepLevel-1))
                stack.pop();
            }
            ((SqlCursor)stack.peek()).addRecursiveCursor(cursor);
            stack.push(cursor);
          } else if (cursor.getDepLevel()==0){
            stack.clear();
            stack.push(cursor);
          }
          prevCursor = curCursor;
          curCursor = cursor;
          _cursors.add(curCursor);
        } else if (curCursor != null && line.startsWith("=====================")) {
          prevCursor = curCursor;
          curCursor = null;
        } else {
          prevLine = line;
          if (line != null) {
            // PATTERN takes the digits after '#' when they are followed by a colon or a space, so
            // 'EXEC #3:c=0' routes to cursor 3.
            Matcher matcher = PATTERN.matcher(line);
            if (matcher.find()) {
              double cursorNumber = Double.parseDouble(matcher.group(1));
              boolean procesed = false;
              if (curCursor != null && curCursor.getCursorNumber() == cursorNumber) {
                procesed = true;
                curCursor.addEvent(line);
              } else {
                curCursor = getLatest(cursorNumber);
                if (curCursor != null) {
                  curCursor.addEvent(line);
                  procesed = true;
                }
              }
              if (!procesed) {
                LOGGER.info("LOSTCHILD:" + line);
                // A numbered line with no known cursor starts a bare cursor of that number, so
                // that later lines can find it.
                curCursor = new SqlCursor(cursorNumber);
                curCursor.addEvent(line);
                _cursors.add(curCursor);
              }

            } else if (curCursor != null) {
              // Lines without a cursor number go to the current cursor and are dropped when there
              // is none.
              curCursor.addEvent(line);
            }
          }
        }
      }
    } catch (FileNotFoundException fne) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, fne.getStackTrace()[0].toString(), fne);
    } catch (IOException ie) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
    }

    // Keeps only cursors that have a hash, merging each one through add into every equal kept
    // cursor instead of keeping duplicates.
    ArrayList<SqlCursor> newList = new ArrayList<SqlCursor>(_cursors.size() + 1);
    int ii = 0;
    for (SqlCursor cr : _cursors) {
      if (cr.getSqlHash() != null) {
        if (newList.size() == 0) {
          newList.add(cr);
        } else {
          boolean pres = false;
          for (SqlCursor t : newList) {
            if (cr.equals(t)) {
              pres = true;
              t.add(cr);
            }
          }
          if (!pres) {
            newList.add(cr);
          }
        }
      }
    }
    _cursors = newList;

    // Orders cursors ascending by getTime; equal times keep their list order because
    // Collections.sort is stable.
    Collections.sort(_cursors, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        Double time1 = ((SqlCursor)o1).getTime();
        Double time2 = ((SqlCursor)o2).getTime();
        return time1.compareTo(time2);
      }
    });

    try {
      _reader.close();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  public void print(PrintStream out) {
    ArrayList<SqlCursor> list = new ArrayList<SqlCursor>();
    list.clear();
    for (SqlCursor curSor : _cursors) {
      // Only depth-0 cursors start the printed trees, and deeper ones appear under their parents.
      if (curSor.getDepLevel() == 0)
        list.add(curSor);
    }
    printDep(list,0);
  }

  public void printDep(ArrayList<SqlCursor> list,int sp) {
    String sps = "-----------------------------------------";
    for (SqlCursor curSor : list) {
      // Indents by two dashes per level, so sp=2 gives '----'; the dash string has 41 characters,
      // so levels past 20 throw StringIndexOutOfBoundsException. A cursor with null SQL prints
      // only its indent, and its children are skipped.
      System.out.print(sps.substring(0,sp * 2));
      if (curSor.getSQL() != null) {
        System.out.println(curSor.getAddr() + ":" + curSor.getSQL().trim());
        if (curSor.getRecursiveCursors() != null) {
          printDep(curSor.getRecursiveCursors(),sp+1);
        }
      }
    }
  }

  public ArrayList<SqlCursor> getCursors() {
    // Returns the live list; shred replaces it, so a reference taken before shred keeps the
    // unmerged cursors.
    return _cursors;
  }

  public ArrayList<SqlCursor> getRecursiveCursors() {
    ArrayList<SqlCursor> list = new ArrayList<SqlCursor>();
    for (SqlCursor curSor : _cursors) {
      // Both filters skip cursors whose SQL is null or blank.
      if (curSor.getDepLevel() > 0 && curSor.getSQL() != null && curSor.getSQL().trim().length() > 0)
        list.add(curSor);
    }

    return list;
  }

  public ArrayList<SqlCursor> getNonRecursiveCursors() {
    ArrayList<SqlCursor> list = new ArrayList<SqlCursor>();
    for (SqlCursor curSor : _cursors) {
      if (curSor.getDepLevel() == 0 && curSor.getSQL() != null && curSor.getSQL().trim().length() > 0)
        list.add(curSor);
    }

    return list;
  }

  public static void main(String argv[]) {
    TraceFile tf = new TraceFile(new File(argv[0]));
    tf.shred();

    tf.print(System.out);
  }
}
