/* Stand-in for the IDE platform's EnvironOptions: the environment settings the code reads (line
   terminator, file encoding, the log window's options), read from system properties (ide.encoding, ide.line.terminator, ...). */
package oracle.ide.config;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnvironOptions {
  /** Line terminators: the platform's, CR LF, LF, CR. */
  public static final int PLATFORM = 0;
  public static final int CRLF = 1;
  public static final int LF = 2;
  public static final int CR = 3;

  private static final EnvironOptions INSTANCE = new EnvironOptions();
  private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

  public static EnvironOptions getInstance() {
    return INSTANCE;
  }

  public int getLineTerminator() {
    return Integer.getInteger("ide.line.terminator", PLATFORM);
  }

  public String getLineBreakSequence() {
    switch (getLineTerminator()) {
      case CRLF: return "\r\n";
      case LF: return "\n";
      case CR: return "\r";
      default: return System.lineSeparator();
    }
  }

  public String getEncoding() {
    return System.getProperty("ide.encoding", Charset.defaultCharset().name());
  }

  public boolean isSaveLogToFile() {
    return Boolean.getBoolean("ide.log.save");
  }

  /** The folder log files are written to; null (the work folder) unless ide.log.dir names one. */
  public java.net.URL getLogFilePrefix() {
    String dir = System.getProperty("ide.log.dir");
    try {
      return dir == null ? null : new java.io.File(dir).toURI().toURL();
    } catch (java.net.MalformedURLException e) {
      return null;
    }
  }

  public int getMaxLogLines() {
    return Integer.getInteger("ide.log.maxLines", 10000);
  }

  public void addChangeListener(ChangeListener l) {
    listeners.add(l);
  }

  public void removeChangeListener(ChangeListener l) {
    listeners.remove(l);
  }

}
