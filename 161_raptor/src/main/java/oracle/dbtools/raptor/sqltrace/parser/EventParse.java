/*
 * Parses one PARSE trace line into cursor number, CPU, elapsed, I/O, miss, row, depth, optimizer
 * goal and timestamp values, exposed through the elapsed and resource event interfaces. The flow
 * matches EventFetch: trimPLH removes any plh= entry, the pattern is searched with find, and
 * groups one to eleven fill the fields in order. When nothing matches, the line is logged at
 * severe level and every getter returns zero.
 */
package oracle.dbtools.raptor.sqltrace.parser;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****************************************** 
 * PARSE #2:c=10000,e=754,p=0,cr=0,cu=0,mis=1,r=0,dep=1,og=1,tim=589049394375
 * 
 */
public class EventParse implements IElapsedEvent, IResourceEvent {

  private static final Logger LOGGER = Logger.getLogger(EventParse.class.getName());

  /**
   * The keys must appear in exactly this order with commas between them. Any extra key between og=
   * and tim= other than plh= makes the search fail.
   */
  private static final Pattern PATTERN =
    Pattern.compile("#([0-9]++):c=([0-9]++),e=([0-9]++),p=([0-9]++),cr=([0-9]++),cu=([0-9]++),mis=([0-9]++),r=([0-9]++),dep=([0-9]++),og=([0-9]++),tim=([0-9]++)");
  private double _curNum;
  private double _time;
  private double _optimizer;
  private double _misses;
  private double _rows;
  private double _depLevel;
  private double _logicalIO;
  private double _phyIO;
  private double _consisIO;
  private double _elapsed;
  private double _cpu;
  
  public EventParse(String line) {
    line = EventExecute.trimPLH(line);
    Matcher m = PATTERN.matcher(line);
    if (m.find()) {
      _curNum = Double.parseDouble(m.group(1));
      _cpu = Double.parseDouble(m.group(2));
      _elapsed = Double.parseDouble(m.group(3));
      _phyIO = Double.parseDouble(m.group(4));
      _consisIO = Double.parseDouble(m.group(5));
      _logicalIO = Double.parseDouble(m.group(6));
      _misses = Double.parseDouble(m.group(7));
      _rows = Double.parseDouble(m.group(8));
      _depLevel = Double.parseDouble(m.group(9));
      _optimizer = Double.parseDouble(m.group(10));
      _time = Double.parseDouble(m.group(11));
    } else {
      LOGGER.severe("no match for line:" + line);
    }
  }
  
  /**
   * Keys are written in input order, so the sample in main prints back exactly as given. A line
   * that failed to match prints as all zeros.
   */
  @Override
  public String toString() {
    //PARSE #51:c=10000,e=3613,p=0,cr=0,cu=0,mis=1,r=0,dep=0,og=0,tim=308762334929
    //EXEC #3:c=159,e=81,p=0,cr=14,cu=0,mis=0,r=9,dep=1,og=4,tim=592360478848
    //FETCH #51:c=4999,e=6561,p=12,cr=28,cu=0,mis=0,r=1,dep=0,og=4,tim=308762347701
    return String.format("PARSE #%d:c=%d,e=%d,p=%d,cr=%d,cu=%d,mis=%d,r=%d,dep=%d,og=%d,tim=%d", (long) _curNum, (long) _cpu, (long) _elapsed, (long) _phyIO, (long) _consisIO, (long) _logicalIO,
      (long) _misses, (long) _rows, (long) _depLevel, (long) _optimizer, (long) _time);
  }
  /**
   * A round-trip check that prints the sample and its reparsed form.
   */
  public static void main(String[] args) {
    String a = "PARSE #51:c=10000,e=3613,p=0,cr=0,cu=0,mis=1,r=0,dep=0,og=0,tim=308762334929";
    EventParse p = new EventParse(a);
    System.out.println("TEST:" + a);
    System.out.println("REST:" + p.toString());    
  }
  
  @Override
  public double getConsistantIO() {
    return _consisIO;
  }
  
  public double getCPU() {
    return _cpu;
  }
  
  public double getCursorNum() {
    return _curNum;
  }
  
  public double getDepLevel() {
    return _depLevel;
  }
  
  @Override
  public double getElapsed() {
    return _elapsed;
  }
  
  @Override
  public double getLogicalIO() {
    return _logicalIO;
  }
  
  @Override
  public double getCacheMisses() {
    return _misses;
  }
  
  public double getOptimizer() {
    return _optimizer;
  }
  
  @Override
  public double getPhysicalIO() {
    return _phyIO;
  }
  
  @Override
  public double getRows() {
    return _rows;
  }
  
  @Override
  public double getTime() {
    return _time;
  }



}
