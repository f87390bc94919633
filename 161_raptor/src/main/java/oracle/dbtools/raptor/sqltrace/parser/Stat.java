/*
 * Parses one execution-plan row line into numeric fields and the operation text, and lets rows be
 * linked into a tree through a child list. The constructor does all of the parsing with one
 * regular expression. The getters then expose the captured values, and addChild and getStats
 * manage the children that callers attach.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stat {
  private static final Logger LOGGER = Logger.getLogger(Stat.class.getName());
  /**
   * find() is used, so text before the '#', such as a leading 'STAT ', is skipped; op captures
   * greedily up to the last quote on the line.
   */
  private static final Pattern PATTERN =
    Pattern.compile("#([0-9]++) id=([0-9]++) cnt=([0-9]++) pid=([0-9]++) pos=([0-9]++) obj=([0-9]++) op='(.*)'");

  private double _curNum;
  private double _rows;
  private int _pid;
  private int _pos;
  private double _obj;
  private String _op;
  private int _id;
  private ArrayList<Stat> _stats = new ArrayList<Stat>();

  public Stat(String line) {
    Matcher matcher = PATTERN.matcher(line);
    if (matcher.find()) {
      _curNum = Double.parseDouble(matcher.group(1));
      // The digits-only groups are parsed as int here, so a value beyond int range throws
      // NumberFormatException out of the constructor.
      _id = Integer.parseInt(matcher.group(2));
      _rows = Double.parseDouble(matcher.group(3));
      _pid = Integer.parseInt(matcher.group(4));
      _pos = Integer.parseInt(matcher.group(5));
      _obj = Double.parseDouble(matcher.group(6));
      _op = matcher.group(7);
    } else {
      LOGGER.severe("no match for line:" + line);
    }
  }

  @Override
  public String toString() {
    // Example: the sample line in main parses to cursor 1, id 2, rows 0, pid 1, pos 1, obj 37 and
    // the full quoted text, and prints back with the same values.
    return String.format("STAT #%.0f id=%d cnt=%.0f pid=%d pos=%d obj=%.0f op='%s'", _curNum, _id, _rows, _pid,
                         _pos, _obj, _op);
  }

  static public void main(String argv[]) {
    String test = "STAT #1 id=2 cnt=0 pid=1 pos=1 obj=37 op='INDEX RANGE SCAN I_OBJ2 (cr=2 pr=0 pw=0 time=87 us)'";
    Stat stat = new Stat(test);
    System.out.println("TEST:" + test);
    System.out.println("REST:" + stat.toString());
  }

  public double getCursorNumber() {
    return _curNum;
  }

  public int getId() {
    return _id;
  }

  public double getObjectId() {
    return _obj;
  }

  public String getOperation() {
    return _op;
  }

  public int getPid() {
    return _pid;
  }

  public int getPosition() {
    return _pos;
  }

  public double getRows() {
    return _rows;
  }

  public void addChild(Stat stat) {
    _stats.add(stat);
  }

  public ArrayList<Stat> getStats() {
    return _stats;
  }
}
